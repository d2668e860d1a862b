package com.pelviza.packagemanager.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.core.Updates;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class OpenPackageManagerTest
{
	@Test
	public void listsALocalFolderRepositoryAndRefusesASecondOpen() throws Exception
	{
		File repo = Files.createTempDirectory("localrepo").toFile();
		Files.write(new File(repo, "demo_7_info").toPath(), String.join("\n", "ID: 7", "Name: demo",
				"Version: 1.0", "Date: 01/02/2010", "Type: New content", "Target: environment",
				"Platform: el", "Relevance: RECOMMENDED", "Filename: demo.dipk", "Size: 12KB",
				"Minidescription: A demo", "Description: A demo package", "Dependences: none",
				"Revision: -1").getBytes());
		Files.write(new File(repo, "demo.dipk").toPath(), new byte[] { 0 });
		PackageManagerPlugin.getDefault().getPreferenceStore().setValue("localFoldersPreference", repo.getPath());

		UI.async(() -> new OpenPackageManager().run(null));
		UI.waitFor("the main dialog", () -> {
			UI.dismiss("File database missing.");
			return OpenPackageManager.mydialog != null;
		});
		Shell shell = UI.shell(com.pelviza.packagemanager.ui.dialogs.MainDialog.class);
		Package demo = Updates.getPackages().get(7);
		assertEquals("Not installed", demo.getstatus());
		UI.waitFor("the demo row", () -> "Not installed".equals(UI.sync(() -> {
			for (TableItem item : UI.find(shell, Table.class).getItems())
				if (item.getText(1).equals("demo"))
					return item.getText(2);
			return null;
		})));

		UI.async(() -> new OpenPackageManager().run(null));
		Shell refused = UI.shell("Package Manager already running");
		UI.exec(() -> refused.close());
		UI.exec(() -> OpenPackageManager.mydialog.close());
		UI.waitFor("the main dialog to close", () -> OpenPackageManager.mydialog == null);
		assertFalse(OpenPackageManager.isrunning);
	}

}
