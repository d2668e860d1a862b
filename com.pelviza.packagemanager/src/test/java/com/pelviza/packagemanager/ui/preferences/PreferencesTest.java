/*
 * Drives the preference dialog opened by the OpenSettings action: open selects a page by its node
 * id, ok applies and waits for the dialog to close, and add fills the License Keys fields. The
 * tests check the values saved to the plugin store and whether PackageManagerStartup's timer runs.
 * After each test the timer is stopped and the preferences these tests change go back to their
 * defaults, so no test relies on another's settings.
 */
package com.pelviza.packagemanager.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.PackageManagerStartup;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.actions.OpenSettings;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** The settings (Settings... action): General, Repositories and License Keys pages. */
public class PreferencesTest
{
	private final IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();

	@After
	public void restore()
	{
		UI.closeDialogs();
		PackageManagerStartup.stopTimer();
		// These are the keys the tests below write; downloadpathPreference is the one the
		// repositories test sets.
		for (String p : new String[] { "checkNewPreference", "checkTimerPreference", "timerPreference", "backupPreference",
				"downloadpathPreference" })
			store.setToDefault(p);
	}

	/** Opens the settings and selects the page of the node: "1" General, "1.2" License Keys, "1.3" Repositories. */
	private static Shell open(String node)
	{
		// The dialog is taken from the shell's data, and its tree is pointed at the node that the
		// preference manager finds for the given id.
		UI.async(() -> new OpenSettings().run(null));
		Shell prefs = UI.shell(PreferenceDialog.class);
		UI.exec(() -> {
			PreferenceDialog dialog = (PreferenceDialog) prefs.getData();
			dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(node)));
		});
		return prefs;
	}

	private static void ok(Shell prefs)
	{
		UI.press(prefs, "Apply and Close");
		UI.waitFor("the settings to close", prefs::isDisposed);
	}

	@Test
	public void generalSavesTheSearchTimerAndBackupSettingsAndStartsAndStopsTheTimer()
	{
		// Set true first so that the press below must turn it off.
		store.setValue("checkNewPreference", true);
		Shell prefs = open("1");
		UI.press(prefs, "Search for Packages on environment startup");
		UI.press(prefs, "Automatic Package search:");
		// Weekly is stored as 168, that is 7 times 24, so timerPreference counts hours.
		UI.press(prefs, "weekly");
		// Pressing the backup box leaves backupPreference false after Apply.
		UI.press(prefs, "Create backups before installing Packages.");
		ok(prefs);
		assertFalse(store.getBoolean("checkNewPreference"));
		assertTrue(store.getBoolean("checkTimerPreference"));
		assertEquals(168, store.getInt("timerPreference"));
		assertFalse(store.getBoolean("backupPreference"));
		assertTrue(PackageManagerStartup.isTimerRunning());

		prefs = open("1");
		// Unticking automatic search both clears checkTimerPreference and stops the running timer.
		UI.press(prefs, "Automatic Package search:");
		ok(prefs);
		assertFalse(store.getBoolean("checkTimerPreference"));
		assertFalse(PackageManagerStartup.isTimerRunning());
	}

	@Test
	public void generalRefusesATimerThatIsNotANumberOfDays()
	{
		Shell prefs = open("1");
		UI.press(prefs, "Automatic Package search:");
		UI.press(prefs, "Other:");
		Button other = UI.button(prefs, "Other:");
		// "1x" is not a whole number, so the page shows its error and "Apply and Close" turns off.
		UI.exec(() -> UI.find(other.getParent(), Text.class).setText("1x"));
		PreferenceDialog dialog = UI.sync(() -> (PreferenceDialog) prefs.getData());
		assertEquals("Please enter a valid time value", UI.sync(() -> ((IPreferencePage) dialog.getSelectedPage()).getErrorMessage()));
		Button ok = UI.button(prefs, "Apply and Close");
		assertFalse(UI.sync(ok::isEnabled));
		UI.press(prefs, "Cancel");
	}

	@Test
	public void repositoriesKeepASiteAddedWithTheUrlEditorAndRefuseAnEmptyOne()
	{
		Shell prefs = open("1.3");
		UI.press(prefs, "New...");
		Shell input = UI.shell("New Repository");
		Text url = UI.sync(() -> UI.find(input, Text.class));
		Button ok = UI.button(input, "OK");
		UI.exec(() -> {
			// Typing then clearing gives the field a change to blank, which must turn OK off and
			// show the blank-URL message.
			url.setText("x");
			url.setText("");
		});
		assertFalse(UI.sync(ok::isEnabled));
		assertNotNull(UI.showing(input, "Url can not be blank."));
		UI.exec(() -> url.setText("http://packages.example/repo"));
		UI.press(input, "OK");
		ok(prefs);
		assertEquals("http://packages.example/repo/*", store.getString("downloadpathPreference"));
	}

	/** Types the key into the three fields of the License Keys page and presses Add key; returns the error shown. */
	private static Shell add(Shell prefs, String... parts)
	{
		Button add = UI.button(prefs, "Add key");
		UI.exec(() -> {
			// The three key fields are the children at indexes 0, 2 and 4 of the Add key button's
			// parent.
			Control[] fields = add.getParent().getChildren();
			for (int i = 0; i < 3; i++)
				((Text) fields[2 * i]).setText(parts[i]);
		});
		UI.press(prefs, "Add key");
		return UI.shell("Error");
	}

	@Test
	public void licenceKeysListTheInstalledKeysAndRefuseANewKey()
	{
		Shell prefs = open("1.2");
		Table keys = UI.sync(() -> UI.find(prefs, Table.class));
		assertTrue(UI.column(keys, 0).contains(UI.KEY));
		Shell error = add(prefs, "ABCDE", "FGHIJ", "KLMNO");
		// The expected text ends with a closing curly quote, exactly as the dialog shows it.
		assertNotNull(UI.showing(error, "The Key entered is invalid. Please try again.\u201d"));
		UI.press(error, "OK");
		assertFalse(UI.column(keys, 0).contains("ABCDE-FGHIJ-KLMNO"));

		// This key is already among the registered ones, so the refusal is about the duplicate,
		// not about validity.
		error = add(prefs, "PMTST", "12345", "ABCDE");
		assertNotNull(UI.showing(error, "The entered key is already registered."));
		UI.press(error, "OK");
		UI.press(prefs, "Cancel");
	}
}
