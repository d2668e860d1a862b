package com.pelviza.xbee;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the vendor's XBee plug-in, which can't be had: only the members the
 * Package Manager calls. Each value is kept in this bundle's preferences; its default is the
 * system property "com.pelviza.xbee.&lt;preference name&gt;" (e.g. -Dcom.pelviza.xbee.xbeeDir=...).
 */
public class XBeePlugin extends AbstractUIPlugin
{
	private static XBeePlugin plugin;

	public XBeePlugin()
	{
		plugin = this;
	}

	public static XBeePlugin getDefault()
	{
		return plugin;
	}

	public String getXBeeDirPreference()
	{
		return getPreference("xbeeDir");
	}

	private String getPreference(String name)
	{
		getPreferenceStore().setDefault(name, System.getProperty("com.pelviza.xbee." + name, ""));
		return getPreferenceStore().getString(name);
	}
}
