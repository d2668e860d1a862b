package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.IPkMContextIds;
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
 * Preference page to configure the package repositories (http servers and local folders)
 * and whether subdirectories are included in the search.
 *
 */
public class RepositoriesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	//Different browse fields included in this preference page
	private UrlEditor  httpdirs;
	/**
	 * Created in createContents. performApply guards against them being null.
	 */
	private PathEditor folderList;
	private Button     subdirectories;
	

	//Saved values for the preferences
	private boolean 	   search_subdirectories;

	
	public RepositoriesPreferencePage() {
		super();
	}
	
	@Override
	public void dispose(){
		super.dispose();
	}
	
	@Override
	protected Control createContents(Composite parent){
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.HORIZONTAL_ALIGN_FILL);
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
		//Description
		Label repo_descr = new Label(composite, SWT.WRAP);
		repo_descr.setText("In this section you will be able to add, remove " +
				           "or change the priority order of the different " +
				           "Package Manager Repositories or local folders to " +
				           "search for packages.\n");
		// The width hint lets the wrapped description break into lines instead of stretching the
		// page.
		GridData dat= new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
		dat.widthHint = 300;
		repo_descr.setLayoutData(dat);
		
		//Composite for all dir servers
		Composite servers = new Composite(composite, SWT.NONE);
		servers.setLayout(new GridLayout(2, false));
		servers.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true, 3, 1));
		
		//UrlEditor
		httpdirs = new UrlEditor(PreferenceConstants.DOWNLOADPATH, "List of http servers", 
				servers);
		// Both editors are bound to the plug-in's store, so load, store and loadDefault use the
		// same values as the rest of the plug-in.
		httpdirs.setPreferenceStore(PackageManagerPlugin.getDefault().getPreferenceStore());
		
		//Local folders
		folderList = new PathEditor(PreferenceConstants.FOLDERS, "List of local folders", 
				"Browse", servers);
		folderList.setPreferenceStore(PackageManagerPlugin.getDefault().getPreferenceStore());
		
		//Include subdirectories
		subdirectories = new Button(servers, SWT.CHECK);
		subdirectories.setText("Include subdirectories");
				
		// The editors and the checkbox must exist before this point. The store is read into them
		// first, and then the checkbox is set from the saved field.
		initSavedValues();
		loadPageValues();
		
		composite.pack();
		composite.layout();
		
		
		//Help system help
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, IPkMContextIds.REPOSITORIES_PREFERENCES);		
		// The same help context is registered on the parent and on this page's composite.
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(composite, IPkMContextIds.REPOSITORIES_PREFERENCES);

		
		return composite;
	}
	
	/**
	 * This method is executed when clicking 'Ok' on the Preference Page.
	 */
	public boolean performOk() {
		performApply();
		return super.performOk();
	}
	
	/**
	 * This method is executed when 'Apply' is selected in the Preference Page.
	 */
	protected void performApply() {	
		// Each write is guarded, so apply skips any control that was never created.
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		
		//UrlEditor
		if(httpdirs != null) httpdirs.store();
		
		//Path
		if(folderList !=null) folderList.store();
		
		//Subdirectories
		if(subdirectories != null){
			store.setValue(PreferenceConstants.SUBDIRECTORIES, subdirectories.getSelection());	
		}			
	}
	
	/**
	 * Initializes the preference fields with the values from the plugin preference store
	 */
	protected void initSavedValues(){
		
		//UrlEditor
		httpdirs.load();
		//PathEditor
		folderList.load();
		
		//Subdirectories
		search_subdirectories = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SUBDIRECTORIES);
	}
	
	//Loads the plugin preference values with the ones in the plugin preference store and refresh the view
	protected void loadPageValues() {
		subdirectories.setSelection(search_subdirectories);
	}
	
	/**
	 * This method is executed when 'Restore Defaults' is pressed in the Preference Page.
	 */
	protected void performDefaults() {
		//Displays a warning to the user before performing the action
		Shell shell = new Shell();
		// Button 0 is "Yes" and is preselected; any other answer leaves the page unchanged.
		// Defaults are loaded only into the page, and the store changes on apply or OK.
		MessageDialog msgbox = new MessageDialog(shell, "Warning!", null,
				"This action will remove all the registered repositories except the default one." +
				        " Are you sure you want to continue?", MessageDialog.WARNING, new String[] 
                				{ "Yes", "No" }, 0);
		int answer = msgbox.open();
		if(answer==0) //Yes
		{
			// The editors take their defaults first; loadPageValues then sets the checkbox from
			// the default read into the field.
			initDefaults();
			loadPageValues();
			super.performDefaults();	
		}
	}
	
	protected void initDefaults() {
		
		//UrlEditor
		httpdirs.loadDefault();
		//PathEditor
		folderList.loadDefault(); 
		
		//Subdirectories
		search_subdirectories = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.SUBDIRECTORIES);
		
	}
	
	public void init(IWorkbench workbench) {
	   
	}
	
	public void setVisible(boolean visible){
		super.setVisible(visible);
	}
	
	
}
