/*
 * A workbench-window action whose run creates a welcome dialog parented to the active shell of the
 * plugin's standard display and opens it. The other delegate methods do nothing.
 */
package com.pelviza.packagemanager.ui.actions;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.ui.dialogs.WelcomeDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/* 
 * Provides the action to open the plugin welcome page.
 *
 */
public class OpenWelcomePage implements IWorkbenchWindowActionDelegate {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() { }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) { }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// A new dialog is built on each run. The shell comes from getStandardDisplay, whereas
		// OpenSettings takes it from the workbench display.
		WelcomeDialog dialog = new WelcomeDialog(PackageManagerPlugin.getStandardDisplay().getActiveShell());
		dialog.open();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) { }

}
