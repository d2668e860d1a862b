package com.pelviza.netos;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the vendor's NET+OS plug-in, which can't be had: only the members the
 * Package Manager calls. Each value is kept in this bundle's preferences; its default is the
 * system property "com.pelviza.netos.&lt;preference name&gt;" (e.g. -Dcom.pelviza.netos.netosVersion=...).
 */
public class NetOSPlugin extends AbstractUIPlugin
{
	private static NetOSPlugin plugin;

	public NetOSPlugin()
	{
		plugin = this;
	}

	public static NetOSPlugin getDefault()
	{
		return plugin;
	}

	public String getNetosVersionPreference()
	{
		return getPreference("netosVersion");
	}

	public String getNetosDirVersionPreference(String version)
	{
		return getPreference("netosDir" + version);
	}

	public String getCygwinDirVersionPreference(String version)
	{
		return getPreference("cygwinDir" + version);
	}

	private String getPreference(String name)
	{
		getPreferenceStore().setDefault(name, System.getProperty("com.pelviza.netos." + name, ""));
		return getPreferenceStore().getString(name);
	}
}
