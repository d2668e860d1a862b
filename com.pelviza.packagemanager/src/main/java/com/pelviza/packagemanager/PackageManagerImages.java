/*
 * Maps image keys to icon paths and hands out one shared SWT Image per key from the plug-in's
 * image registry. Each public constant is initialised through add, which records the key's path in
 * FILES while static initialisation runs, so the map is complete before any getImage call can use
 * the class. getImage first asks the registry, and only on a miss registers a descriptor built
 * from the recorded path, letting the registry create and later dispose the image. The key strings
 * themselves are the registry keys, so other code putting the same string into that registry
 * shares the entry.
 */
package com.pelviza.packagemanager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Shared images of the plug-in, kept in the plug-in's image registry.
 * The images are disposed with the plug-in: callers must not dispose them.
 */
public class PackageManagerImages
{
	/** Icon file of each image key. */
	private static final Map<String, String> FILES = new HashMap<String, String>();

	/**
	 * Static initialisers run in textual order, so FILES, declared above, already exists when this
	 * first add runs; moving FILES below the constants would make add throw NullPointerException.
	 * Repeating a key in a later line would silently replace its path, since HashMap.put
	 * overwrites.
	 */
	public static final String IMG_OBJ_ABOUT = add("IMG_OBJ_ABOUT", "about.bmp");
	public static final String IMG_OBJ_BLUE_BALL = add("IMG_OBJ_BLUE_BALL", "blue_ball.png");
	public static final String IMG_OBJ_CRITICAL_PACKAGE = add("IMG_OBJ_CRITICAL_PACKAGE", "critical_package.png");
	public static final String IMG_OBJ_DOCUMENT = add("IMG_OBJ_DOCUMENT", "document.png");
	public static final String IMG_OBJ_ERROR = add("IMG_OBJ_ERROR", "error.png");
	public static final String IMG_OBJ_EYE = add("IMG_OBJ_EYE", "eye.png");
	public static final String IMG_OBJ_EYE_CLOSED = add("IMG_OBJ_EYE_CLOSED", "eye_closed.png");
	public static final String IMG_OBJ_FILE = add("IMG_OBJ_FILE", "file.png");
	public static final String IMG_OBJ_FIXES = add("IMG_OBJ_FIXES", "fixes.png");
	public static final String IMG_OBJ_GEN_PACKAGE = add("IMG_OBJ_GEN_PACKAGE", "gen_package.png");
	public static final String IMG_OBJ_HELP_CONTENTS = add("IMG_OBJ_HELP_CONTENTS", "help_contents.png");
	public static final String IMG_OBJ_HOME = add("IMG_OBJ_HOME", "home.png");
	public static final String IMG_OBJ_INFO = add("IMG_OBJ_INFO", "info.png");
	public static final String IMG_OBJ_INFO_SEARCH = add("IMG_OBJ_INFO_SEARCH", "info_search.png");
	public static final String IMG_OBJ_INFO_TSK = add("IMG_OBJ_INFO_TSK", "info_tsk.png");
	public static final String IMG_OBJ_INSTALL = add("IMG_OBJ_INSTALL", "install.png");
	public static final String IMG_OBJ_INSTALLED = add("IMG_OBJ_INSTALLED", "installed.png");
	public static final String IMG_OBJ_INSTALLING = add("IMG_OBJ_INSTALLING", "installing.png");
	public static final String IMG_OBJ_LAUNCH_BM = add("IMG_OBJ_LAUNCH_BM", "launch_bm.png");
	public static final String IMG_OBJ_MAIN_IMAGE = add("IMG_OBJ_MAIN_IMAGE", "main_image.png");
	public static final String IMG_OBJ_NEW = add("IMG_OBJ_NEW", "new.png");
	public static final String IMG_OBJ_NOT_INSTALLED = add("IMG_OBJ_NOT_INSTALLED", "notinstalled.png");
	public static final String IMG_OBJ_PACKAGE = add("IMG_OBJ_PACKAGE", "package.png");
	public static final String IMG_OBJ_PIN_EDITOR = add("IMG_OBJ_PIN_EDITOR", "pin_editor.png");
	public static final String IMG_OBJ_PROCEED = add("IMG_OBJ_PROCEED", "proceed.png");
	public static final String IMG_OBJ_RECOMMENDED_PACKAGE = add("IMG_OBJ_RECOMMENDED_PACKAGE", "recommended_package.png");
	public static final String IMG_OBJ_REFRESH = add("IMG_OBJ_REFRESH", "refresh.png");
	public static final String IMG_OBJ_REMOVE = add("IMG_OBJ_REMOVE", "remove.png");
	public static final String IMG_OBJ_UNINSTALL = add("IMG_OBJ_UNINSTALL", "uninstall.png");
	public static final String IMG_OBJ_UNINSTALLING = add("IMG_OBJ_UNINSTALLING", "uninstalling.png");
	public static final String IMG_OBJ_UPDATES = add("IMG_OBJ_UPDATES", "updates.png");
	public static final String IMG_OBJ_UPDATING = add("IMG_OBJ_UPDATING", "updating.png");
	public static final String IMG_OBJ_WAIT = add("IMG_OBJ_WAIT", "wait.png");
	public static final String IMG_OBJ_WELCOME_OPEN = add("IMG_OBJ_WELCOME_OPEN", "welcome_open.png");
	public static final String IMG_OBJ_WELCOME_PREFERENCES = add("IMG_OBJ_WELCOME_PREFERENCES", "welcome_preferences.png");
	public static final String IMG_OBJ_WELCOME_KEYS = add("IMG_OBJ_WELCOME_KEYS", "welcome_keys.png");
	public static final String IMG_OBJ_WELCOME_REPOSITORIES = add("IMG_OBJ_WELCOME_REPOSITORIES", "welcome_repositories.png");
	public static final String IMG_OBJ_WELCOME_HELP = add("IMG_OBJ_WELCOME_HELP", "welcome_help.png");
	public static final String IMG_OBJ_WELCOME_MD5 = add("IMG_OBJ_WELCOME_MD5", "welcome_md5.png");
	public static final String IMG_OBJ_WELCOME_BACKUPS = add("IMG_OBJ_WELCOME_BACKUPS", "welcome_backups.png");
	public static final String IMG_OBJ_WORLD = add("IMG_OBJ_WORLD", "world.png");

	/**
	 * Maps an image key to its icon file.
	 * @param key The image key
	 * @param file The icon file name in the icons folder
	 * @return The key
	 */
	private static String add(String key, String file)
	{
		// The stored path is relative: add("IMG_OBJ_HOME", "home.png") stores "icons/home.png",
		// which getImage later passes to PackageManagerPlugin.getImageDescriptor.
		FILES.put(key, "icons/" + file);
		// Returning the key unchanged lets each constant be declared and registered in one
		// expression.
		return key;
	}

	/**
	 * Returns the shared image of the given key, loading it on first use.
	 * @param key One of the IMG_OBJ_ keys
	 * @return The image, or null when the key is unknown
	 */
	public static Image getImage(String key)
	{
		// The registry belongs to the plug-in instance, so the plug-in must be active; a null from
		// getDefault makes this line throw NullPointerException.
		ImageRegistry registry = PackageManagerPlugin.getDefault().getImageRegistry();
		Image image = registry.get(key);
		// Only a miss for a known key loads anything; an unknown key falls through and returns
		// null instead of throwing.
		if (image == null && FILES.containsKey(key))
		{
			// Registering a descriptor instead of an Image lets the registry own the image it
			// creates, which is why callers must not dispose it.
			registry.put(key, PackageManagerPlugin.getImageDescriptor(FILES.get(key)));
			// This second lookup creates the Image from the descriptor, so later calls return at
			// the first lookup without loading again.
			image = registry.get(key);
		}
		return image;
	}
}
