/*
 * Registers the defaults that the plugin's preference store falls back to for any key with no
 * stored value. The store is fetched through the plugin singleton, so this needs the plugin
 * instance to exist when the runtime calls it. Explicitly stored user values are not touched.
 */
package com.pelviza.packagemanager.preferences;

import com.pelviza.packagemanager.PackageManagerPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Constructor.
	 */
	public PreferenceInitializer() {}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Get preference storage.
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		
		// Set default values.
		store.setDefault(PreferenceConstants.STARTUP, false);
		store.setDefault(PreferenceConstants.CREATEBACKUP, true);
		// Unlike the other numeric defaults, the retry count is given as the string "5" rather
		// than an int.
		store.setDefault(PreferenceConstants.RETRIES, "5");
		store.setDefault(PreferenceConstants.DOWNLOADPATH, "");
		store.setDefault(PreferenceConstants.FOLDERS, "");
		// The day, month and year parts all default to zero until a value is stored.
		store.setDefault(PreferenceConstants.LAST_DAY, 0);
		store.setDefault(PreferenceConstants.LAST_MONTH, 0);
		store.setDefault(PreferenceConstants.LAST_YEAR, 0);
		store.setDefault(PreferenceConstants.CHECK_NEW, true);
		store.setDefault(PreferenceConstants.CHECK_TIMER, false);
		store.setDefault(PreferenceConstants.TIMER, 24);
		store.setDefault(PreferenceConstants.SUBDIRECTORIES, true);
		// The proxy is off by default, and the server, user and password stay empty until the user
		// fills them in.
		store.setDefault(PreferenceConstants.HAS_PROXY, false);
		store.setDefault(PreferenceConstants.PROXY_SERVER, "");
		store.setDefault(PreferenceConstants.PROXY_PORT, 8080);
		store.setDefault(PreferenceConstants.PROXY_USER, "");
		store.setDefault(PreferenceConstants.PROXY_PASS, "");
		store.setDefault(PreferenceConstants.PROXY_NEED_AUTH, false);
		store.setDefault(PreferenceConstants.SHOW_WELCOME, true);
	}

}
