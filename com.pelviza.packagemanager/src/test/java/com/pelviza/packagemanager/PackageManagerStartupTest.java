package com.pelviza.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.utils.KeysUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PackageManagerStartupTest
{
	@Test
	public void earlyStartupWritesTheDefaultKeyAndReadsTheEnvironment()
	{
		assertEquals(Bundle.ACTIVE, PackageManagerPlugin.getDefault().getBundle().getState());
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		assertTrue(store.getDefaultBoolean("showWelcome"));
		assertEquals(24, store.getDefaultInt("timerPreference"));
		UI.waitFor("the keys file", () -> KeysUtils.keysFileExists()
				&& KeysUtils.read_file_keys().containsKey(UI.KEY));
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.pelviza.lxnetes").getState());
		assertEquals(System.getProperty("com.pelviza.lxnetes.lxnetesDir") + "/", PackageManagerPlugin.getEnvironmentPath());
	}
}
