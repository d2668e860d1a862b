package com.pelviza.lxnetes;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the vendor's Linux Networked Embedded Software plug-in, which can't be had: only the members the
 * Package Manager calls. Each value is kept in this bundle's preferences; its default is the
 * system property "com.pelviza.lxnetes.&lt;preference name&gt;" (e.g. -Dcom.pelviza.lxnetes.lxnetesDir=...).
 */
public class LxnetesPlugin extends AbstractUIPlugin
{
	private static LxnetesPlugin plugin;

	public LxnetesPlugin()
	{
		plugin = this;
	}

	public static LxnetesPlugin getDefault()
	{
		return plugin;
	}

	public String getLxNETESDirPreference()
	{
		return getPreference("lxnetesDir");
	}

	public String getToolchinDirPreference()
	{
		return getPreference("toolchainDir");
	}

	private String getPreference(String name)
	{
		getPreferenceStore().setDefault(name, System.getProperty("com.pelviza.lxnetes." + name, ""));
		return getPreferenceStore().getString(name);
	}
}
