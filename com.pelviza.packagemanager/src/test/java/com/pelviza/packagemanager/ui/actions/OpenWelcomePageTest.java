package com.pelviza.packagemanager.ui.actions;

import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.dialogs.WelcomeDialog;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class OpenWelcomePageTest
{
	@Test
	public void opensTheWelcomeDialog()
	{
		UI.async(() -> new OpenWelcomePage().run(null));
		Shell shell = UI.shell(WelcomeDialog.class);
		UI.exec(() -> shell.close());
	}
}
