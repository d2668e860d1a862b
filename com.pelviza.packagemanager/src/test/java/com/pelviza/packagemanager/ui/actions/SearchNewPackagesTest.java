/*
 * Schedules the plugin's search-new-packages job against a local repository and drives the dialogs
 * it raises. Before each test the start-up search must have stored a year; then the last-search
 * date is set far in the past so the repository's packages count as new. After each test storeDate
 * writes the current date and localFoldersPreference goes back to its default. The tests cover the
 * details dialogs and the "Remind me later...", No and Yes answers.
 */
package com.pelviza.packagemanager.ui.actions;

import static com.pelviza.packagemanager.RepositoryServer.close;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;

import java.io.IOException;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The automatic search for new packages ("Checking for new packages...") and the new-packages dialog. */
public class SearchNewPackagesTest
{
	/**
	 * A repository line reads id, name, category, date DD/MM/YYYY, priority, a needed package's id
	 * or none, and description.
	 */
	private static final String ALPHA = "11|alpha|New content|01/02/2010|RECOMMENDED|none|First tool";
	private final IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();

	/** The last search was on 1 January 2000 (once the start-up search has stored its date). */
	@Before
	public void lastSearchIn2000()
	{
		// Waiting for the start-up search keeps it from overwriting the date set below.
		UI.waitFor("the date of the start-up search", () -> store.getInt("lastYearPreference") != 0);
		store.setValue("lastDayPreference", 1);
		store.setValue("lastMonthPreference", 1);
		store.setValue("lastYearPreference", 2000);
	}

	@After
	public void lastSearchToday()
	{
		UI.closeDialogs();
		// Writing the current date replaces the past date that lastSearchIn2000 set.
		OpenPackageManager.storeDate();
		store.setToDefault("localFoldersPreference");
	}

	private static Shell search()
	{
		PackageManagerPlugin.getDefault().getSearchNewPackagesJob().schedule();
		return UI.shell("New packages found");
	}

	@Test
	public void findsNewPackagesListsTheirDetailsAndRemindsLater() throws IOException
	{
		UI.repository(ALPHA, "13|gamma|Documentation|01/01/2015|RECOMMENDED|none|Guide");
		Shell found = search();
		// The count 2 comes from the two repository lines, both dated after the stored date.
		assertNotNull(UI.showing(found, "2 new packages were found. Do you want to open the Package Manager?"));
		UI.press(found, "Details...");
		Shell list = UI.shell("New Packages details");
		Table table = UI.sync(() -> UI.find(list, Table.class));
		assertEquals(Set.of("alpha", "gamma"), Set.copyOf(UI.column(table, 1)));
		UI.select(table, 1, "alpha");
		UI.press(list, "Package details...");
		Shell details = UI.shell("alpha information");
		assertNotNull(UI.showing(details, "First tool"));
		// A package opened from the new-packages list cannot be requested from its details window.
		assertNull(UI.showing(details, "Request Install"));
		UI.press(details, "Close");
		UI.press(list, "Close");

		UI.press(found, "Remind me later...");
		UI.answer("Remind later...", "Ok");
		// Remind later reschedules the job; once it is found sleeping it is cancelled so it cannot
		// fire during later tests, and cancel on a job that is not running returns true, which
		// ends the wait.
		UI.waitFor("the search to be scheduled again", () -> {
			for (Job job : Job.getJobManager().find(null))
				if (job.getName().equals("Checking for new packages...") && job.getState() == Job.SLEEPING)
					return job.cancel();
			return false;
		});
	}

	@Test
	public void noStoresTheDateSoTheSamePackagesAreNotProposedAgain() throws Exception
	{
		UI.repository(ALPHA);
		UI.press(search(), "No");
		// Answering No stores a new search date, replacing the stored year.
		UI.waitFor("the date of the search", () -> store.getInt("lastYearPreference") != 2000);
		Job again = PackageManagerPlugin.getDefault().getSearchNewPackagesJob();
		again.schedule();
		// With the date now stored, alpha is no longer new, so the job must end within the minute
		// instead of waiting on a dialog.
		assertTrue("searched without a dialog", again.join(60000, null));
	}

	@Test
	public void yesOpensThePackageManagerWithTheCriticalPackagesRequested() throws IOException
	{
		UI.repository(ALPHA, "21|patch|Fix|01/03/2010|CRITICAL|none|Security patch");
		Shell found = search();
		// A single CRITICAL package among the found ones changes the question's wording.
		assertNotNull(UI.showing(found, "2 new packages were found, some of them CRITICAL. Do you want to open the Package Manager?"));
		UI.press(found, "Yes");
		Shell main = UI.shell(MainDialog.class);
		UI.button(main, "Back");
		// Only id 21, the CRITICAL patch, is requested; alpha (11) stays out of the action list.
		assertEquals(Set.of(21), UI.sync(() -> OpenPackageManager.mydialog.getActionList().keySet()));
		close(main);
	}
}
