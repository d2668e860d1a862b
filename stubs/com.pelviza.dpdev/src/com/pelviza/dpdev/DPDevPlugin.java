package com.pelviza.dpdev;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the vendor's DPDev plug-in, which can't be had: only the members the
 * Package Manager calls. Each value is kept in this bundle's preferences; its default is the
 * system property "com.pelviza.dpdev.&lt;preference name&gt;" (e.g. -Dcom.pelviza.dpdev.dpdevDir=...).
 */
public class DPDevPlugin extends AbstractUIPlugin
{
	private static DPDevPlugin plugin;

	public DPDevPlugin()
	{
		plugin = this;
	}

	public static DPDevPlugin getDefault()
	{
		return plugin;
	}

	public String getDPDevDirPreference()
	{
		return getPreference("dpdevDir");
	}

	public String getDefaultPythonInterpreter()
	{
		return getPreference("pythonInterpreter");
	}

	private String getPreference(String name)
	{
		getPreferenceStore().setDefault(name, System.getProperty("com.pelviza.dpdev." + name, ""));
		return getPreferenceStore().getString(name);
	}
}
