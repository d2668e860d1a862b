package com.pelviza.packagemanager.preferences;

/**
 * Constant definitions for plugin preferences.
 */
public class PreferenceConstants {
	
	/**
	 * Variable to check if the plugin should launch at startup.
	 */
	public static final String STARTUP = "startupPreference";

	/**
	 * Variable to store the automatic backup preference.
	 */
	public static final String CREATEBACKUP = "backupPreference";
	
	/**
	 * Variable to store the maximum number of installation retries preference.
	 */
	public static final String RETRIES = "retriesPreference";

	/**
	 * Variable to store the path where to store downloaded files.
	 */
	public static final String DOWNLOADPATH = "downloadpathPreference";

	/**
	 * Variable to store the last day the plugin checked for new packages.
	 */
	public static final String LAST_DAY = "lastDayPreference";
	
	/**
	 * Variable to store the last month the plugin checked for new packages.
	 */
	public static final String LAST_MONTH = "lastMonthPreference";
	
	/**
	 * Variable to store the last year the plugin checked for new packages.
	 */
	public static final String LAST_YEAR = "lastYearPreference";
	
	/**
	 * Variable to check if the plugin should check for new packages at startup. 
	 */
	public static final String CHECK_NEW = "checkNewPreference";
	
	/**
	 * Variable to store the flag that indicates if the plugin should check for 
	 * new packages periodically.
	 */
	public static final String CHECK_TIMER = "checkTimerPreference";
	
	/**
	 * Variable to store the period of time (in hours) to check for new packages.
	 */
	public static final String TIMER = "timerPreference";

	/**
	 * Variable to store the list of local directories enabled to have local 
	 * packages. 
	 */
	public static final String FOLDERS = "localFoldersPreference";
	
	/**
	 * Variable to indicate if local directories should be checked recursively or 
	 * only the one selected.
	 */
	public static final String SUBDIRECTORIES = "subdirectoriesPreference";
	
	/**
	 * Variable to check if the HTTP connections must be made through a proxy server.
	 */
	public static final String HAS_PROXY = "hasProxyPreference";
	
	/**
	 * Variable to store the proxy server address.
	 */
	public static final String PROXY_SERVER = "proxyServerPreference";
	
	/**
	 * Variable to store the proxy server port.
	 */
	public static final String PROXY_PORT = "proxyPortPreference";
	
	/**
	 * Variable to check if the proxy server requires authentication.
	 */
	public static final String PROXY_NEED_AUTH = "proxyNeedAuthPreference";
	
	/**
	 * Variable to store the user to access the proxy server.
	 */
	public static final String PROXY_USER = "proxyUserPreference";

	/**
	 * Variable to store the password to access the proxy server.
	 */
	public static final String PROXY_PASS = "proxyPassPreference";

	/**
	 * Variable to check if the welcome page should be shown at startup.
	 */
	public static final String SHOW_WELCOME = "showWelcome";
}
