package com.pelviza.packagemanager.ui.actions;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.core.Updates;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;
import com.pelviza.packagemanager.ui.dialogs.NewPackageDialog;
import com.pelviza.packagemanager.utils.DateUtils;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/* 
 * Provides the action to open the Package Manager main dialog.
 *
 */
public class OpenPackageManager implements IWorkbenchWindowActionDelegate {

	/**
	 * True while the main dialog is open (set by the dialog itself).
	 */
	public static boolean isrunning = false;

	/**
	 * The main dialog while it is open.
	 */
	public static MainDialog mydialog = null;

	/**
	 * Attempts left to generate the file database while the interpreter is not configured.
	 */
	private int retries;

	public void dispose() { }

	public void init(IWorkbenchWindow window) { }

	public void selectionChanged(IAction action, ISelection selection) { }

	/*
	 * Only one instance of the Package Manager can run at the same time: generates the file
	 * database, then opens the main dialog.
	 */
	public void run(IAction action) {
		// The flag is static and set by the dialog, so a second action run while the dialog is
		// open is refused.
		if (isrunning) {
			MessageDialog.openError(PackageManagerPlugin.getStandardDisplay().getActiveShell(),
					"Package Manager already running",
					"Package Manager is already running. " +
					"Only one running instance of the tool is allowed.");
			return;
		}
		try {
			// Reset on every run. With 6 the post-decrement allows six reschedules 5 s apart, so
			// there are at most seven runs and about 30 s of waiting.
			retries = 6;
			final Job md5Job = MD5Utils.generateMd5Table(true);
			md5Job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// Try again 5 seconds later, a few times at most
					if (event.getResult().getMessage().contains("Interpreter is not properly configured!") && retries-- > 0) {
						md5Job.cancel();
						md5Job.schedule(5000);
					} else {
						// The dialog must be created on the UI thread, so it is opened through the
						// display and the listener waits for it.
						PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
							public void run() {
								performOpenMainDialog(new Shell(), false);
							}
						});
					}
				}
			});
			md5Job.schedule();
		} catch (Exception e) {
			PackageManagerPlugin.logError("Error generating the MD5SUMS file", e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
	}

	/**
	 * Returns a new, unscheduled job that fetches the package list of every repository.
	 */
	public static Job getOpenPackageManagerJob() {
		// The caller decides when to schedule the job.
		return new Job("Looking for packages...") {
			protected IStatus run(IProgressMonitor monitor) {
				Updates.retrievePackageList(monitor);
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Stores today as the date of the last search for new packages.
	 */
	public static void storeDate() {
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		// DateUtils must return numeric strings, or parseInt throws NumberFormatException.
		store.setValue(PreferenceConstants.LAST_DAY, Integer.parseInt(DateUtils.getDay()));
		store.setValue(PreferenceConstants.LAST_MONTH, Integer.parseInt(DateUtils.getMonth()));
		store.setValue(PreferenceConstants.LAST_YEAR, Integer.parseInt(DateUtils.getYear()));
	}

	/**
	 * Fetches the package list and opens the main dialog; returns when it is closed.
	 * Runs in the UI thread.
	 * 
	 * @param shell Parent shell.
	 * @param automatic If true, the critical packages found are requested at once.
	 */
	public static void performOpenMainDialog(Shell shell, boolean automatic) {
		try {
			// Forked and cancelable, so retrieval runs off the UI thread while the progress dialog
			// stays responsive. A failure or cancel is only logged, and the main dialog opens
			// anyway.
			new ProgressMonitorDialog(shell).run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					Updates.retrievePackageList(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			PackageManagerPlugin.logError("Error retrieving the package list", e);
		} catch (InterruptedException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		// mydialog refers to the dialog only while open() runs and is cleared once it returns.
		mydialog = new MainDialog(shell, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE, automatic);
		mydialog.open();
		mydialog = null;
	}

	/**
	 * Searches for new packages and, when some are found, asks whether to open the Package
	 * Manager now, not at all (the search date is stored) or later (the search runs again
	 * after the chosen minutes).
	 */
	public static IStatus searchNewPackages(IProgressMonitor monitor) {
		Updates.retrievePackageList(monitor);
		final ArrayList<Package> newPackages = Updates.computeNewPackages();
		// No new packages means no prompt at all.
		if (newPackages.size() == 0)
			return Status.OK_STATUS;
		String message = newPackages.size() + " new packages were found.";
		for (Package p : newPackages) {
			// This match is exact and case-sensitive.
			if ("CRITICAL".equals(p.getRelevance())) {
				message = newPackages.size() + " new packages were found, some of them CRITICAL.";
				break;
			}
		}
		final String text = message + " Do you want to open the Package Manager?";
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				int answer = new NewPackageDialog(new Shell(), newPackages, text).open();
				// The dialog result -1 opens the manager, 0 stores today's date, and any other
				// value is a delay in minutes. For example, 30 reschedules the search in 1800000
				// ms; the long literal keeps the product from overflowing int.
				if (answer == -1) {
					// Skipped when the main dialog is already open.
					if (!isrunning)
						performOpenMainDialog(new Shell(), true);
				} else if (answer == 0) {
					storeDate();
				} else {
					PackageManagerPlugin.getDefault().getSearchNewPackagesJob().schedule(answer * 60000L);
				}
			}
		});
		return Status.OK_STATUS;
	}
}
