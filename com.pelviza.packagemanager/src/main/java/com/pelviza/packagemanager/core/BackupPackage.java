/*
 * Holds a backed-up package as a named node that owns a list of child BackupFile entries, and
 * turns a stored name of the form "name;date+hh.mm.ss" into a readable label.
 */
package com.pelviza.packagemanager.core;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BackupPackage extends BackupFile {
	
	private ArrayList<BackupFile> files;
	private String path = "";
	private String name = "";
	private String target = "";

	public BackupPackage(String packageName)
	{
		super(packageName);
		name = packageName;
		files = new ArrayList<BackupFile>();
	}
	
	public void setTarget(String target){
		this.target = target;
	}
	
	public String getTarget(){
		return target;
	}
	
	public void setPath(String p)
	{
		path = p;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setName(String n)
	{
		name = n;
	}
	
	/**
	 * Sets this package as the child's parent after adding it, so the child can reach its owner.
	 */
	public void addFile(BackupFile child)
	{
		files.add(child);
		child.setParent(this);
	}
	
	public void removeFile(BackupFile child)
	{
		files.remove(child);
	}
	
	public void removeChilds()
	{
		files.clear();
	}

	/**
	 * True as soon as one child file has been added.
	 */
	public boolean hasSections()
	{
		if (files.size() > 0)
		{
			return true;
		}
		return false;
	}
	
	public BackupFile[] getFiles()
	{
		return files.toArray(new BackupFile[files.size()]);
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * For example, "pkg;d+10.20.30" gives "pkg (d 10:20:30)". A name missing any of these
	 * separators throws NoSuchElementException.
	 */
	public String getCompleteName()
	{
		StringTokenizer st = new StringTokenizer(name, ";");
		String firstName = st.nextToken();
		String dateTime = st.nextToken();
		StringTokenizer st2 = new StringTokenizer(dateTime, "+");
		String date = st2.nextToken();
		String time = st2.nextToken();
		StringTokenizer st3 = new StringTokenizer(time, ".");
		time = st3.nextToken() + ":" + st3.nextToken()+ ":" + st3.nextToken();
		return firstName +" (" + date + " " + time + ")";
	}
}
