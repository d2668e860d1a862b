/*
 * Holds a version string with an optional path and revision, which stay null when a shorter
 * constructor omits them and can be set later through the setters.
 */
package com.pelviza.packagemanager.core;

public class EnvironmentVersion {
	private String version;
	private String revision;
	private String path;

	public EnvironmentVersion(String version){
		this.version = version;
	}

	public EnvironmentVersion(String version, String path){
		this.version = version;
		this.path = path;
	}
	
	/**
	 * Arguments come in the order version, path, revision, not the order the fields are declared.
	 */
	public EnvironmentVersion(String version, String path, String revision){
		this.version = version;
		this.path = path;
		this.revision = revision;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	
	public String getVersion(){
		return version;
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public String getPath(){
		return path;
	}

	public void setrevision(String revision){
		this.revision = revision;
	}
	
	public String getRevision(){
		return revision;
	}

}
