/*
 * Exercises the main dialog on a local-folder repository of three packages written before each
 * test: alpha, beta that needs alpha, and gamma filed as documentation. Widgets are reached
 * through a labelled button's parent, such as the filter text beside Advanced Search and the
 * requests table beside "Remove all requests". Package names are read from column 1 of these
 * tables. The tests cover text and checkbox filtering, column sorting, advanced search with date
 * bounds, details windows, the requests list with its dependency rules, Refresh, and the About
 * dialog.
 */
package com.pelviza.packagemanager.ui.dialogs;

import static com.pelviza.packagemanager.RepositoryServer.close;
import static com.pelviza.packagemanager.RepositoryServer.names;
import static com.pelviza.packagemanager.RepositoryServer.openMain;
import static com.pelviza.packagemanager.RepositoryServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Finding packages, their details, the requests and the About dialog, in the main dialog on a local folder. */
public class MainDialogTest
{
	@Before
	public void repository() throws IOException
	{
		// Beta's sixth field, 11, is alpha's id, which is what makes beta depend on alpha; the
		// others need nothing.
		UI.repository("11|alpha|New content|01/02/2010|RECOMMENDED|none|First tool",
				"12|beta|Fix|15/06/2012|RECOMMENDED|11|Fix of the alpha tool",
				"13|gamma|Documentation|01/01/2015|RECOMMENDED|none|Guide of the tool");
	}

	@After
	public void closeDialogs()
	{
		UI.closeDialogs();
	}

	private static Table requests(Shell main)
	{
		Button clear = UI.button(main, "Remove all requests");
		return UI.sync(() -> UI.find(clear.getParent(), Table.class));
	}

	@Test
	public void findsPackagesByTextCheckBoxAndAdvancedSearchAndSortsThem()
	{
		Shell main = openMain(null);
		Button advanced = UI.button(main, "Advanced Search");
		Text filter = UI.sync(() -> UI.find(advanced.getParent(), Text.class));
		// "al" matches alpha alone; the filter is cleared again before the checkbox test.
		UI.exec(() -> filter.setText("al"));
		assertEquals(List.of("alpha"), names(main));
		UI.exec(() -> filter.setText(""));
		// Toggling Show documents hides gamma, the Documentation package; the second press brings
		// it back before the advanced search.
		UI.press(main, "Show documents");
		assertEquals(Set.of("alpha", "beta"), Set.copyOf(names(main)));
		UI.press(main, "Show documents");

		// the description contains "tool" and the date is in 2011-2013
		UI.press(main, "Advanced Search");
		Shell search = UI.shell("Advanced Package Search");
		UI.exec(() -> UI.find(search, Text.class).setText("tool"));
		// All three descriptions contain "tool", so the date bounds alone must leave beta.
		UI.press(search, "Description");
		UI.press(search, "Before date:");
		UI.press(search, "After date:");
		Button before = UI.button(search, "Before date:");
		UI.exec(() -> {
			// The date fields are found by position among the Before date button's siblings: index
			// 1 holds the before bound, index 3 the after bound.
			Control[] dates = before.getParent().getChildren();
			((Text) dates[1]).setText("31/12/2013");
			((Text) dates[3]).setText("01/01/2011");
		});
		UI.press(search, "Search");
		assertEquals(List.of("beta"), names(main));
		UI.press(search, "Close");

		// "a" occurs in every name, so all three rows are there to sort.
		UI.exec(() -> filter.setText("a"));
		Table table = UI.sync(() -> UI.find(main, Table.class));
		// The first Selection on the name column sorts ascending and the second reverses it.
		UI.exec(() -> table.getColumn(1).notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("alpha", "beta", "gamma"), names(main));
		UI.exec(() -> table.getColumn(1).notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("gamma", "beta", "alpha"), names(main));
		close(main);
	}

	@Test
	public void advancedSearchRefusesAWrongDate()
	{
		Shell main = openMain(null);
		UI.press(main, "Advanced Search");
		Shell search = UI.shell("Advanced Package Search");
		UI.press(search, "After date:");
		Button after = UI.button(search, "After date:");
		// Day 32 does not exist, so Search shows "Date error" and the list keeps all three
		// packages.
		UI.exec(() -> ((Text) after.getParent().getChildren()[3]).setText("32/01/2011"));
		UI.press(search, "Search");
		UI.answer("Date error", "OK");
		assertEquals(3, names(main).size());
		UI.press(search, "Close");
		close(main);
	}

	@Test
	public void detailsShowThePackageAndRequestIt()
	{
		Shell main = openMain(null);
		Table table = UI.sync(() -> UI.find(main, Table.class));
		UI.select(table, 1, "beta");
		UI.press(main, "Package information");
		Shell details = UI.shell("beta information");
		// The details show the description, the date and, for beta, the needed package by its name
		// rather than its id.
		assertNotNull(UI.showing(details, "Fix of the alpha tool"));
		assertNotNull(UI.showing(details, "15/06/2012"));
		assertNotNull(UI.showing(details, "alpha"));
		UI.press(details, "Close");

		UI.select(table, 1, "alpha");
		UI.press(main, "Package information");
		// Request Install from the details window adds the package, and one request is enough to
		// enable Continue.
		UI.press(UI.shell("alpha information"), "Request Install");
		assertEquals(List.of("alpha"), UI.column(requests(main), 1));
		Button proceed = UI.button(main, "Continue");
		assertTrue(UI.sync(proceed::isEnabled));
		close(main);
	}

	@Test
	public void requestsProposeTheMissingDependencyAndAreRemovedOneOrAll()
	{
		Shell main = openMain(null);
		request(main, "Request Install", "beta");
		Shell warning = UI.shell("Warning!");
		// Requesting beta names alpha as missing and adds it to the list ahead of beta.
		assertNotNull(UI.showing(warning, "beta needs the following packages: alpha. They will be automatically installed."));
		UI.press(warning, "OK");
		Table requests = requests(main);
		assertEquals(List.of("alpha", "beta"), UI.column(requests, 1));
		UI.select(requests, 1, "beta");
		// Removing beta leaves alpha; "Remove all requests" empties the list and disables Continue
		// again.
		UI.press(main, "Remove selected request");
		assertEquals(List.of("alpha"), UI.column(requests, 1));
		UI.press(main, "Remove all requests");
		assertEquals(List.of(), UI.column(requests, 1));
		Button proceed = UI.button(main, "Continue");
		assertFalse(UI.sync(proceed::isEnabled));
		close(main);
	}

	@Test
	public void removesTheRequestChosenWithTheKeyboard()
	{
		Shell main = openMain(null);
		Table requests = requests(main);
		request(main, "Request Install", "beta");
		UI.answer("Warning!", "OK");
		// setSelection alone sends no Selection event in SWT, so the event is fired by hand with
		// the chosen row as its item.
		UI.exec(() -> {
			requests.setSelection(1);
			Event e = new Event();
			e.item = requests.getItem(1);
			requests.notifyListeners(SWT.Selection, e);
		});
		UI.press(main, "Remove selected request");
		assertEquals(List.of("alpha"), UI.column(requests, 1));
		close(main);
	}

	@Test
	public void refreshInAutomaticModeKeepsTheCriticalRequestOnce() throws IOException
	{
		UI.repository("21|patch|Fix|01/03/2010|CRITICAL|none|Security patch");
		// Opened with true, as the test name's automatic mode, which requests the CRITICAL patch
		// on its own.
		UI.async(() -> OpenPackageManager.performOpenMainDialog(null, true));
		Shell main = UI.shell(MainDialog.class);
		UI.press(main, "Back");
		Button proceed = UI.button(main, "Continue");
		Button refresh = UI.button(main, "Refresh");
		// After Refresh the patch is listed once, not twice, and the proceed button keeps its
		// Continue label.
		UI.exec(() -> refresh.notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("patch"), UI.column(requests(main), 1));
		assertEquals("Continue", UI.sync(proceed::getText));
		close(main);
	}

	@Test
	public void refreshWithNoRepositoryShowsWhy()
	{
		Shell main = openMain(null);
		// The repository setting is emptied after the dialog opened, so only the refresh sees no
		// repositories.
		PackageManagerPlugin.getDefault().getPreferenceStore().setValue("localFoldersPreference", "");
		UI.exec(() -> OpenPackageManager.mydialog.refreshPackages());
		assertNotNull(UI.showing(main, "Updates not available. There are no configured repositories. "
				+ "Add one or more repositories from Package Manager Preferences Page."));
		close(main);
	}

	@Test
	public void aRequestThatAnotherNeedsIsNotRemoved()
	{
		Shell main = openMain(null);
		request(main, "Request Install", "beta");
		UI.answer("Warning!", "OK");
		Table requests = requests(main);
		UI.select(requests, 1, "alpha");
		// Alpha is still needed by beta, so removal is refused with a warning naming beta and both
		// requests stay.
		UI.press(main, "Remove selected request");
		Shell warning = UI.shell("Warning!");
		assertNotNull(UI.showing(warning, "You are trying to remove alpha from the request list. "
				+ "First you must remove the following packages from the action list: beta"));
		UI.press(warning, "OK");
		assertEquals(List.of("alpha", "beta"), UI.column(requests, 1));
		close(main);
	}

	@Test
	public void aboutShowsTheVersionAndTheInstalledKeys()
	{
		Shell main = openMain(null);
		UI.menu(main, "Help", "About");
		Shell about = UI.shell("About Package Manager");
		// The expected version is the one in the plugin bundle's manifest; the keys table's first
		// column must hold the registered key.
		String version = PackageManagerPlugin.getDefault().getBundle().getVersion().toString();
		assertTrue(UI.sync(() -> UI.find(about, StyledText.class).getText()).contains("Version: " + version));
		assertTrue(UI.column(UI.sync(() -> UI.find(about, Table.class)), 0).contains(UI.KEY));
		UI.press(about, "OK");
		close(main);
	}
}
