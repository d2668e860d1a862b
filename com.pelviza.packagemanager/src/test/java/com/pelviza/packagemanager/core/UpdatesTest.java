package com.pelviza.packagemanager.core;

import static com.pelviza.packagemanager.RepositoryServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.RepositoryServer;
import com.pelviza.packagemanager.UI;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The search for packages on the repository server, with the key's login, over HTTP and HTTPS. */
public class UpdatesTest extends RepositoryServer
{
	private static void site(String url)
	{
		PackageManagerPlugin.getDefault().getPreferenceStore().setValue("downloadpathPreference", url);
	}

	@Test
	public void listsTheKeysFolderAndAWrongLoginSeesNothing()
	{
		site(http);
		Shell main = openMain("No");
		List<String> names = names(main);
		assertTrue(names.toString(), names.containsAll(List.of("hello-tools", "hello-fix", "hello-docs")));
		// the product folder (del/) stays closed: the licence-key check refuses every key
		assertFalse(names.contains("hello-extra"));
		assertEquals("Not installed", status(main, "hello-tools"));

		setKey("PMTST-99999-ZZZZZ");
		UI.press(main, "Refresh");
		UI.waitFor("the list of a wrong login", () -> !names(main).contains("hello-tools"));
		assertFalse(names(main).contains("hello-extra"));
		close(main);
		setKey(UI.KEY);
	}

	@Test
	public void searchesAndDownloadsOverHttps()
	{
		site(https);
		Shell main = openMain("No");
		assertEquals("Not installed", status(main, "hello-docs"));
		request(main, "Request Install", "hello-docs");
		proceed(main);
		waitForResults("Installed");
		close(main);
		assertTrue(new File(env, "hello/doc/README.txt").isFile());
	}
}
