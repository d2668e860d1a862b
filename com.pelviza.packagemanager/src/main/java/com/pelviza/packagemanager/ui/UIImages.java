/*
 * Holds the relative paths of the toolbar icons. Each path joins a common root folder, a subfolder
 * and a file name. Every icon has a dlcl16 and an elcl16 variant with the same file name, so the
 * two paths differ only in the subfolder.
 */
package com.pelviza.packagemanager.ui;

/**
 * Class with the paths of the UI images.
 */
public class UIImages {
	
	/**
	 * The root ends with a slash, as do both subfolders, so joining them gives for example
	 * "icons/full/dlcl16/collapseall.gif" with no extra separator.
	 */
	private static final String pathPreffix = "icons/full/";
	private static final String DLCL = "dlcl16/";
	private static final String ELCL = "elcl16/";

	/**
	 * These are built only from string literals and constants, so each is itself a compile-time
	 * constant and gets inlined into the classes that use it.
	 */
	public static final String DLCL_COLLAPSEALL = pathPreffix + DLCL + "collapseall.gif";
	public static final String DLCL_EXPANDALL = pathPreffix + DLCL + "expandall.gif";
	public static final String DLCL_DELETE = pathPreffix + DLCL + "delete_co.gif";
	public static final String DLCL_GO = pathPreffix + DLCL + "nav_go.gif";
	public static final String DLCL_HOME = pathPreffix + DLCL + "nav_home.gif";
	public static final String DLCL_STOP = pathPreffix + DLCL + "nav_stop.gif";
	public static final String DLCL_REFRESH = pathPreffix + DLCL + "nav_refresh.gif";
	public static final String ELCL_COLLAPSEALL = pathPreffix + ELCL + "collapseall.gif";
	public static final String ELCL_EXPANDALL = pathPreffix + ELCL + "expandall.gif";
	public static final String ELCL_DELETE = pathPreffix + ELCL + "delete_co.gif";
	public static final String ELCL_GO = pathPreffix + ELCL + "nav_go.gif";
	public static final String ELCL_HOME = pathPreffix + ELCL + "nav_home.gif";
	public static final String ELCL_STOP = pathPreffix + ELCL + "nav_stop.gif";
	public static final String ELCL_REFRESH = pathPreffix + ELCL + "nav_refresh.gif";

}
