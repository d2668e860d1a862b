/*
 * A workbench-window action whose run builds a preference dialog from scratch and opens it on the
 * active shell. The dialog holds three pages: the general page at the root under id "1", and the
 * repositories and license key pages attached beneath it as children. The other delegate methods
 * are empty, so the action ignores both the selection and the window it is given.
 */
package com.pelviza.packagemanager.ui.actions;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.ui.preferences.GeneralPreferencePage;
import com.pelviza.packagemanager.ui.preferences.KeysPreferencePage;
import com.pelviza.packagemanager.ui.preferences.RepositoriesPreferencePage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/* 
 * Provides the action to open the package manager plugin settings.
 *
 */
public class OpenSettings implements IWorkbenchWindowActionDelegate {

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
		showPreferences();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) { }
	
	/**
	 * Opens the preferences page with all the plugin settings.
	 */
	public void showPreferences(){
		// A new manager and new page instances are built on each call, so dialogs opened one after
		// another share no page state.
		PreferenceManager mgr = new PreferenceManager();
		IPreferencePage page = new GeneralPreferencePage();
		page.setTitle("Update Manager preferences");
		IPreferenceNode node = new PreferenceNode("1", page);
		// The root node must be added before the addTo calls below, since addTo looks up the
		// parent by the id "1".
		mgr.addToRoot(node);
		page = new RepositoriesPreferencePage();
		page.setTitle("Repositories");
		// Node ids serve only as lookup keys: repositories gets "3" and license keys gets "2", and
		// both are attached under "1".
		node = new PreferenceNode("3", page);
		mgr.addTo("1", node);
		page = new KeysPreferencePage();
		page.setTitle("License Keys");
		node = new PreferenceNode("2", page);
		mgr.addTo("1", node);
		Shell shell = PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
		PreferenceDialog dialog = new PreferenceDialog(shell, mgr);
		// Selecting "1" makes the general page the one shown when the dialog opens.
		dialog.setSelectedNode("1");
		dialog.create();
		dialog.open();
	}

}
