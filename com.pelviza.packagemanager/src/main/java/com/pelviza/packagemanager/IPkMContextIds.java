package com.pelviza.packagemanager;

/**
 * Interface with global context ids. Global context ids have a valid prefix.
 */
public interface IPkMContextIds {

	public 	final static String PREFIX = "com.pelviza.packagemanager.";
	
	public final static String PACKAGE_MANAGER_MAIN = PREFIX + "package_manager_main";
	
	public final static String GENERAL_PREFERENCES = PREFIX + "general_preferences";	
	
	public final static String REPOSITORIES_PREFERENCES = PREFIX + "repository_preferences";
	
	public final static String KEYS_PREFERENCES = PREFIX + "key_preferences";
	
	public final static String BACKUPS_MANAGER = PREFIX + "backups_manager";
	
}
