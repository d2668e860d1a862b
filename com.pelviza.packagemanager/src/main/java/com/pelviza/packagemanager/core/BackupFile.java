/*
 * Holds one backed-up file's name, path, owning package and restore location, and shows the file
 * name as its text form.
 */
package com.pelviza.packagemanager.core;

public class BackupFile {

	private String fileName;
	private String filePath;
	private BackupPackage parent;
	/**
	 * Starts empty rather than null, so getRestorePath returns an empty string until a path is
	 * set.
	 */
	private String restorePath = "";
	
	/**
	 * Leaves parent and filePath null until their setters run.
	 */
	public BackupFile(String file)
	{
		fileName = file;
	}
	
	public BackupFile(String file, BackupPackage r)
	{
		fileName = file;
		parent = r;
	}
	
	public BackupPackage getParent()
	{
		return parent;
	}
	
	public void setParent(BackupPackage p)
	{
		parent = p;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName(String name)
	{
		fileName = name;
	}
	
	public void setFilePath(String path)
	{
		filePath = path;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public void setRestorePath(String path)
	{
		restorePath = path;
	}
	
	public String getRestorePath()
	{
		return restorePath;
	}
	
	@Override
	public String toString() {
		return getFileName();
	}

}
