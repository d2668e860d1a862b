package com.pelviza.packagemanager;

import static org.junit.Assert.assertEquals;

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
}
