package com.pelviza.android;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the vendor's Android Development plug-in, which can't be had: only the members the
 * Package Manager calls. Each value is kept in this bundle's preferences; its default is the
 * system property "com.pelviza.android.&lt;preference name&gt;" (e.g. -Dcom.pelviza.android.androidDir=...).
 */
public class AndroidPlugin extends AbstractUIPlugin
{
	private static AndroidPlugin plugin;

	public AndroidPlugin()
	{
		plugin = this;
	}

	public static AndroidPlugin getDefault()
	{
		return plugin;
	}

	public String getAndroidDirPreference()
	{
		return getPreference("androidDir");
	}

	private String getPreference(String name)
	{
		getPreferenceStore().setDefault(name, System.getProperty("com.pelviza.android." + name, ""));
		return getPreferenceStore().getString(name);
	}
}
