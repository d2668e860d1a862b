/*
 * Builds a preference page for the package manager's sources: a list of http server URLs, a list
 * of local folders and an include-subdirectories checkbox, all kept in the plug-in's preference
 * store. createContents creates the editors and then fills them from the store through
 * initSavedValues and loadPageValues, which must run after the widgets exist. performApply and
 * performOk write the editors and the checkbox back. performDefaults asks for confirmation and, on
 * Yes, puts the store's defaults into the page without saving them until the user applies.
 */
package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.controls.UrlEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PathEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can be accessed directly via the preference store.
 */

public class PackageManagerPreferencePage2
	extends PreferencePage
	implements IWorkbenchPreferencePage {

	private UrlEditor httpdirs;
	private PathEditor folderList;
	private Button subdirectories;

	/**
	 * Holds the checkbox state read from the store or from its default; loadPageValues copies it
	 * into the button.
	 */
	private boolean search_subdirectories;

	/**
	 * The constructor
	 */
	public PackageManagerPreferencePage2() {
		super();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#dispose()
	 * 
	 */
	public void dispose() {
		super.dispose();

	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 * 
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
		
		Label repo_descr = new Label(composite, SWT.WRAP);
		repo_descr.setText("In this section you will be able to add, remove or change the priority order of the different Package Manager repositories or local folders to search for packages.\n");
		// Spans three rows, and the width hint gives the wrapping label a preferred width of 300
		// pixels so the long text wraps instead of widening the page.
		GridData dat = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
		dat.widthHint = 300;
		repo_descr.setLayoutData(dat);

		//group servers
		Composite servers = new Composite(composite, SWT.NONE);
		servers.setLayout(new GridLayout(2, false));
		servers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		// Both editors are given the plug-in's preference store, which their later load,
		// loadDefault and store calls work on.
		httpdirs = new UrlEditor(PreferenceConstants.DOWNLOADPATH, "List of http servers", servers);
		httpdirs.setPreferenceStore(PackageManagerPlugin.getDefault().getPreferenceStore());
		
		folderList = new PathEditor(PreferenceConstants.FOLDERS, "List of local folders", "Browse", servers);
		folderList.setPreferenceStore(PackageManagerPlugin.getDefault().getPreferenceStore());

		subdirectories = new Button(servers, SWT.CHECK);
		subdirectories.setText("Include subdirectories");
		
		// Loading must follow widget creation, because initSavedValues calls load on the editors
		// and loadPageValues sets the checkbox.
		initSavedValues();
		loadPageValues();

		composite.pack();
		composite.layout();

		return composite;
	}

	public boolean performOk() {
		performApply();
		return super.performOk();
	}

	/**
	 * These fields are set only in createContents, so the null checks skip writing when the page's
	 * controls were never created.
	 */
	protected void performApply() {
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		if (httpdirs != null)
			httpdirs.store();
		
		if (folderList != null)
			folderList.store();
		
		if (subdirectories != null)
			store.setValue(PreferenceConstants.SUBDIRECTORIES, subdirectories.getSelection());
   }
   
   protected void initSavedValues() {
		httpdirs.load();
		folderList.load();
		search_subdirectories = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SUBDIRECTORIES);
   }
   
   protected void loadPageValues() {
		subdirectories.setSelection(search_subdirectories);
   }

   protected void performDefaults() {
	   // Button index 0 is "Yes" and is also the default; any other result, including closing the
	   // dialog, leaves the page unchanged.
	   MessageDialog msgbox = new MessageDialog(new Shell(), "Warning!", null, "This action will remove all the registered repositories except the default one. Are you sure you want to continue?", MessageDialog.WARNING, new String[] {"Yes", "No"}, 0);
	   int answer = msgbox.open();
	   if(answer == 0){
		   initDefaults();
		   loadPageValues();
		   super.performDefaults();
	   }
   }
   
   /**
    * Puts the defaults only into the editors and the field; nothing is written to the store until
    * performApply runs.
    */
   protected void initDefaults() {
	   httpdirs.loadDefault();
	   folderList.loadDefault();
	   
	   search_subdirectories = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.SUBDIRECTORIES);
   }


	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 * 
	 */
	public void init(IWorkbench workbench) {
	}
	
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
	}

}
