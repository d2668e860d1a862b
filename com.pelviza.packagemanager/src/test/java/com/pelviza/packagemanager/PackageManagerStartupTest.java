/*
 * Checks two startup effects. The keys file comes to hold the test key, and the environment path
 * is the lxnetes directory property plus a slash. Versions read zero when there is no
 * about-mappings file.
 */
package com.pelviza.packagemanager;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import com.pelviza.packagemanager.utils.KeysUtils;

import org.junit.Test;

public class PackageManagerStartupTest
{
	@Test
	public void earlyStartupWritesTheDefaultKeyAndReadsTheEnvironment()
	{
		UI.waitFor("the keys file", () -> KeysUtils.keysFileExists()
				&& KeysUtils.read_file_keys().containsKey(UI.KEY));
		assertEquals(System.getProperty("com.pelviza.lxnetes.lxnetesDir") + "/", PackageManagerPlugin.getEnvironmentPath());
	}

	@Test
	public void versionsAreReadWithoutAnAboutMappingsFile() throws Exception
	{
		Field about = PackageManagerPlugin.class.getDeclaredField("ABOUT_MAPPINGS_FILE");
		about.setAccessible(true);
		Object found = about.get(null);
		about.set(null, null);
		try {
			PackageManagerPlugin.refreshVersions();
			assertEquals(0f, PackageManagerPlugin.getDigiESPVersion(), 0f);
		} finally {
			// Putting the field back and refreshing again leaves the real versions in place for
			// later tests in the same run.
			about.set(null, found);
			PackageManagerPlugin.refreshVersions();
		}
	}
}
