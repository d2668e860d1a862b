/*
 * Opens the main dialog on a one-package local repository and waits for that package's row. It
 * then runs the action a second time, which must be refused with a dialog while the first is
 * showing. Finally it checks that isrunning is cleared once the main dialog closes.
 */
package com.pelviza.packagemanager.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelviza.packagemanager.RepositoryServer;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.core.Updates;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class OpenPackageManagerTest
{
	@Test
	public void listsALocalFolderRepositoryAndRefusesASecondOpen() throws Exception
	{
		UI.repository("7|demo|New content|01/02/2010|RECOMMENDED|none|A demo package");

		Shell shell = RepositoryServer.openMain(null);
		// The repository line starts with id 7, the key under which getPackages holds the demo
		// package.
		assertEquals("Not installed", Updates.getPackages().get(7).getstatus());
		UI.waitFor("the demo row", () -> "Not installed".equals(RepositoryServer.status(shell, "demo")));

		// The refusal dialog is what the action shows when a main dialog is already open.
		UI.async(() -> new OpenPackageManager().run(null));
		Shell refused = UI.shell("Package Manager already running");
		UI.exec(() -> refused.close());
		RepositoryServer.close(shell);
		assertFalse(OpenPackageManager.isrunning);
	}
}
