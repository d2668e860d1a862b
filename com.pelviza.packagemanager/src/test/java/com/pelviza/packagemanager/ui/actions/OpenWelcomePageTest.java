/*
 * Drives the welcome dialog that the OpenWelcomePage action opens. open schedules the action and
 * returns the WelcomeDialog shell, while start fires the button that shares a parent with a titled
 * element. The tests check the window each button brings up, the showWelcome preference behind
 * "Open this dialog at startup", and the MD5SUMS.env file written under the environment path. The
 * last test calls MD5Utils.writeAllMd5Sums directly on a folder that does not exist.
 */
package com.pelviza.packagemanager.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.RepositoryServer;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;
import com.pelviza.packagemanager.ui.dialogs.WelcomeDialog;
import com.pelviza.packagemanager.ui.preferences.GeneralPreferencePage;
import com.pelviza.packagemanager.ui.preferences.KeysPreferencePage;
import com.pelviza.packagemanager.ui.preferences.RepositoriesPreferencePage;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** The welcome dialog (Welcome action): its buttons, "open at start-up" and the file database it generates. */
public class OpenWelcomePageTest
{
	/**
	 * The plugin's own store, so values written here remain for later tests; the first test ends
	 * with showWelcome switched back on.
	 */
	private final IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();

	@After
	public void closeDialogs()
	{
		UI.closeDialogs();
	}

	private static Shell open()
	{
		UI.async(() -> new OpenWelcomePage().run(null));
		return UI.shell(WelcomeDialog.class);
	}

	/** Presses the button of the welcome element with that title. */
	private static void start(Shell welcome, String title)
	{
		// Each welcome element groups its title with a button, so the button is looked up under
		// the title's parent and receives a Selection event directly.
		Control label = UI.showing(welcome, title);
		UI.async(() -> UI.find(label.getParent(), Button.class).notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	public void buttonsOpenWhatTheyNameAndOpenAtStartUpIsKept()
	{
		Shell welcome = open();
		// Each button title is paired with the preference page class that must be selected when
		// its dialog opens.
		Object[][] pages = { { "Configure Package Manager", GeneralPreferencePage.class },
				{ "Manage Registered License Keys", KeysPreferencePage.class },
				{ "Manage Packages Repositories", RepositoriesPreferencePage.class } };
		for (Object[] page : pages) {
			start(welcome, (String) page[0]);
			Shell prefs = UI.shell(PreferenceDialog.class);
			// The PreferenceDialog is read from the shell's data to ask which page it selected.
			assertEquals(page[1], UI.sync(() -> ((PreferenceDialog) prefs.getData()).getSelectedPage().getClass()));
			UI.press(prefs, "Cancel");
			// Each settings dialog must be gone before the next button is pressed.
			UI.waitFor("the settings to close", prefs::isDisposed);
		}
		start(welcome, "Open Backups Manager");
		UI.answer("Backups Manager", "Close");
		// Unticking the box writes showWelcome false at once, before the dialog is closed.
		UI.press(welcome, "Open this dialog at startup");
		UI.waitFor("showWelcome off", () -> !store.getBoolean("showWelcome"));
		start(welcome, "Start Package Manager now");
		// Opening the main dialog can first raise "File database missing.", which is dismissed on
		// every try until mydialog is set.
		UI.waitFor("the main dialog", () -> {
			UI.dismiss("File database missing.");
			return UI.sync(() -> OpenPackageManager.mydialog != null);
		});
		RepositoryServer.close(UI.shell(MainDialog.class));
		// Starting the Package Manager also closes the welcome dialog.
		UI.waitFor("the welcome dialog to close", welcome::isDisposed);

		Shell again = open();
		Button box = UI.button(again, "Open this dialog at startup");
		// The reopened dialog shows the stored false, so the box is unticked.
		assertFalse(UI.sync(box::getSelection));
		UI.press(again, "Open this dialog at startup");
		UI.press(again, "Close");
		UI.waitFor("showWelcome on", () -> store.getBoolean("showWelcome"));
	}

	@Test
	public void generatesTheFileDatabaseOfTheEnvironment() throws IOException
	{
		File env = new File(PackageManagerPlugin.getEnvironmentPath());
		File sums = new File(env, "package_manager/MD5SUMS.env");
		// Deleting the sums file first means the generate button must write it anew, and the
		// missing-database notice may appear before the success one.
		env.mkdirs();
		sums.delete();
		Files.writeString(new File(env, "hello.txt").toPath(), "hello\n");
		Shell welcome = open();
		start(welcome, "Generate environment file database");
		UI.waitFor("the file database", () -> {
			UI.dismiss("File database missing.");
			return UI.dismiss("File database generated");
		});
		// Each entry is a checksum, two spaces, the path relative to the environment with "./",
		// and two more spaces; anything after that is not checked.
		assertTrue(Files.readString(sums.toPath()).contains("b1946ac92492d2347c6235b4d2611184  ./hello.txt  "));
		UI.press(welcome, "Close");
	}

	@Test
	public void aFolderGoneWhileTheDatabaseIsWrittenIsSkipped()
	{
		StringWriter out = new StringWriter();
		// A folder that does not exist yields no output at all and no exception.
		MD5Utils.writeAllMd5Sums(new File(PackageManagerPlugin.getEnvironmentPath(), "gone"), new PrintWriter(out), "environment", new NullProgressMonitor());
		assertEquals("", out.toString());
	}
}
