package com.pelviza.packagemanager.core;

/**
 * One line of the installed-packages list: name, id and archive file name.
 */
public class InstalledPackage {

	private String name;
	private String id;
	private String filename;

	public InstalledPackage(String name, String id, String filename){
		this.name = name;
		this.id = id;
		this.filename = filename;
	}

	public String getName(){
		return name;
	}

	public String getID(){
		return id;
	}

	public String getFileName(){
		return filename;
	}
}
