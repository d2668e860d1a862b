/*
 * Holds one reserved word with its description, short description, path and shortcut as mutable
 * strings, set by a constructor or setters and read back through getters.
 */
package com.pelviza.packagemanager.utils;

/**
 * This class creates Key objects which content the plugins description
 * reserved words found in the file, their meaning and their usability
 *
 */
public class Key {
	
	private String key;
	private String description;
	private String path;
	private String shortcut;
	private String minidescription;
	
	/**
	 * Arguments come as key, path, description, short description, shortcut, an order unlike the
	 * field order, so callers must match positions.
	 */
	public Key(String key, String path, String desc, String minidesc, String shortcut){
		this.key = key;
		this.path = path;
		this.description = desc;
		this.shortcut = shortcut;
		this.minidescription = minidesc;
	}
	
	/**
	 * Fields other than the key start as the text "none", so getters return that marker rather
	 * than null until a setter replaces it.
	 */
	public Key(String key){
		this.key = key;
		this.path="none";
		this.description="none";
		this.minidescription="none";
		this.shortcut = "none";
	}
	
	/**
	 * All five fields, the key included, start as "none".
	 */
	public Key(){
		this.key="none";
		this.path="none";
		this.description="none";
		this.minidescription="none";
		this.shortcut = "none";
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public void setMiniDescription(String minidesc){
		this.minidescription = minidesc;
	}
	
	public void setPath(String path){
		this.path =path;
	}
	
	public void setShortCut(String shortcut){
		this.shortcut = shortcut;
	}
	
	public String getKey(){
		return key;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getMiniDescription(){
		return minidescription;
	}
	
	public String getPath(){
		return path;
	}
	
	public String getShortCut(){
		return shortcut;
	}
	
}
