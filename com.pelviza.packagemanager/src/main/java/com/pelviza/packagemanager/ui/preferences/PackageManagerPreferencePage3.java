/*
 * Shows the installed licence keys in a two-column table, lets the user remove a selected custom
 * key, and registers new keys typed as three five-character groups. createContents builds the
 * widgets, then initSavedValues fills the installedKeys map and the table from
 * KeysUtils.read_keys. The map and the table rows are kept in step by hand, keyed by the key text
 * shown in column 0: every add puts into both, and every removal takes from both. validatekey
 * checks a new key against the table, against Keyverify and against the features already
 * installed, then fetches it from a download site or builds it locally. performApply and performOk
 * write the map out through save_keys, and performDefaults resets the page to the product key
 * alone.
 */
package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.packagemanager.core.Keyverify;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Licence Key page.
 * Enable user to add-remove licence keys
 */
public class PackageManagerPreferencePage3 extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Set by performApply from check_empty and by save_keys, which sets it false when the keys
	 * file can't be created; when it is false, performOk returns false and refreshes the dialog
	 * buttons.
	 */
	private boolean valid = true;
	private Text key_descr;
	private Text key1;
	private Text key2;
	private Text key3;
	private Button removekey;
	private Button validate;
 	private Table keystable ;
	/**
	 * Keyed by the key string that also appears in column 0 of keystable, because selection and
	 * removal look entries up by that cell text. initSavedValues replaces the whole map.
	 */
	private Hashtable<String, Key> installedKeys = new Hashtable<String, Key>();
	private Composite tablecomp;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		// Most children below span all three columns, so this grid acts mainly as a vertical
		// stack.
		GridLayout layout = new GridLayout(3, false);  //3 columns
		composite.setLayout(layout);
		GridData gridData;
		
		//header
		 final Composite headers=new Composite(composite, SWT.NONE);
		 headers.setLayout(new GridLayout(3,false));
		 GridData dat=new GridData(SWT.FILL,SWT.CENTER,true,false,3,1);
		 headers.setLayoutData(dat);
		  
		 ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/keys_image.png");		 
		 // A fresh Image is created each time the page contents are built.
		 Image icon=descriptor.createImage();
		 
		 final Label image = new Label(headers, SWT.NONE);
		 image.setImage(icon);		
		 gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		 image.setLayoutData(gridData);	 
		 
		 Label la_descr = new Label(headers, SWT.WRAP);
		 la_descr.setText("Here you can see your currently installed keys. These keys enable the availability of additional features.\nYou may add more keys by using the form below.");
		 dat=new GridData(SWT.FILL,SWT.FILL,true,false,2,1);
		 la_descr.setLayoutData(dat);
		
		 
		 // background Current key group box
		 tablecomp = new Composite(composite, SWT.NONE); 
		 tablecomp.setLayout(new GridLayout(1,false));
		 gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		 tablecomp.setLayoutData(gridData);	 
		 
		Label currentkeys = new Label(tablecomp, SWT.LEFT);
		currentkeys.setText("Current keys and features:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		currentkeys.setLayoutData(gridData);

		// SINGLE selection means getSelectionIndex reports at most one row. Column widths are set
		// later by refreshScrolls, not here.
		keystable = new Table (tablecomp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		keystable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		TableColumn keys = new TableColumn (keystable, SWT.LEFT);
		keys.setText ("Keys");
		TableColumn features = new TableColumn (keystable, SWT.LEFT);
		features.setText ("Features");
		keystable.setHeaderVisible (true);
		keystable.setLinesVisible (true);
		
		keystable.addSelectionListener(new SelectionListener () {		
			public void widgetDefaultSelected(SelectionEvent e) {			
			}		
			public void widgetSelected(SelectionEvent e) {
				// An index of -1 means no row is selected, and the else branch then disables
				// removal.
				if (keystable.getSelectionIndex()!=-1) {					
					//check if we select SEE, default license or a custom one
					String key = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString("PRODUCT_KEY").toUpperCase();					
					// Looks up the Key by the text in column 0 of the selected row.
					Key tmp = installedKeys.get(keystable.getItem(keystable.getSelectionIndex()).getText(0));					
					String shortcut=tmp.getShortCut();
					boolean is_basic=false;
					// On Linux and on Windows, one specific shortcut each marks the basic key. On
					// any other OS is_basic stays false.
					if (System.getProperty("os.name").toUpperCase().indexOf("LINUX")!=-1) {
						if (shortcut.equals("DgEmLnx")) is_basic=true;						
					}
					if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS")!=-1) {
						if (shortcut.equals("DgNetOs")) is_basic=true;
					}
					//can only remove custom keys (not SEE or default products)
					if ((key.equals(keystable.getItem(keystable.getSelectionIndex()).getText(0).trim().toUpperCase()) )||(is_basic)) {
						removekey.setEnabled(false);
					} else {
						removekey.setEnabled(true);
					}
					if (tmp!=null) {
						// A description equal to "none" is treated as missing and replaced by a
						// fixed message.
						if (!tmp.getDescription().equals("none")) { 							
							key_descr.setText(tmp.getDescription());
						} else {
							key_descr.setText("There is not any description available for this key");
						}
					} else {
						key_descr.setText("There is not any description available for this key");
					}
				} else {
					removekey.setEnabled(false);
				}
				
			}		
		});
				
		//End current key group box
		
		// background key description group box
		Composite description_comp = new Composite(composite, SWT.NONE);
		description_comp.setLayout(new GridLayout(1, false));
		description_comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));		
		
		Label description = new Label(description_comp, SWT.NONE);
		description.setText("Key description:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		description.setLayoutData(gridData);
		
		// Read-only and wrapping, so only the selection listener and the status messages change
		// its text. The starting "\n\n" makes its preferred height cover several lines before any
		// description is shown.
		key_descr=new Text(description_comp,SWT.WRAP|SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);	
		gridData = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);		
		key_descr.setText("\n\n");		
		key_descr.setLayoutData(gridData);						
		//End key description group box
		
		//Add delete key button
		 removekey = new Button(composite,SWT.PUSH);
		 removekey.setText("Remove key");
		 removekey.setToolTipText("Remove/unregister the selected license key");
		 gridData = new GridData(SWT.END, SWT.CENTER, false, false, 3, 1);
		 removekey.setLayoutData(gridData);
		 // Starts disabled; the table selection listener enables it only for a removable row.
		 removekey.setEnabled(false);
		 removekey.addSelectionListener(new SelectionAdapter() {
		 public void widgetSelected(SelectionEvent e) {
			 if (keystable.getSelectionIndex()!=-1) {
				 // removekey runs only if the user confirms; cancelling leaves the table and the
				 // map unchanged.
				 boolean confirm=MessageDialog.openConfirm(new Shell(), "Confirm", "Are you sure you want to remove the selected key?");
				 if (confirm)removekey();
			 }
		 	}
		 });
		  
		 //Separator
		 Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);  
		 gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		 separator.setLayoutData(gridData); 
		  
		 
		 //Add new key
		 Label new_key = new Label(composite, SWT.LEFT);
		 new_key.setText("New Key registration:");
		 gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		 new_key.setLayoutData(gridData);		
		 	
		 Composite key_comp = new Composite(composite, SWT.NONE);
		 // Seven columns hold the three key fields, two dash labels, a spacer label and the Add
		 // button, in that order.
		 key_comp.setLayout(new GridLayout(7, false));
		 key_comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
					
		 key1 = new Text(key_comp,SWT.BORDER);
		 gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		 key1.setLayoutData(gridData);
		 // With a five-character limit, a length of 5 means the field is full, and the listener
		 // below uses that to move focus to the next field.
		 key1.setTextLimit(5);
		 key1.addModifyListener(new ModifyListener() {
			 public void modifyText(ModifyEvent e) {  
				 // Every edit also goes through check_key_camps, so Add is enabled only while all
				 // three fields are full.
				 if (key1.getText().length()==5) key2.setFocus();
				 check_key_camps();
			 }
		 });	 
		 Label sp1 = new Label(key_comp, SWT.NONE);
		 sp1.setText("-");
		 gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		 sp1.setLayoutData(gridData);
		   
		 key2 = new Text(key_comp,SWT.BORDER);
		 gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		 key2.setLayoutData(gridData);
		 key2.setTextLimit(5);
		 key2.addModifyListener(new ModifyListener() {
			 public void modifyText(ModifyEvent e) {  
				 if (key2.getText().length()==5) key3.setFocus();
				 else if (key2.getText().length()==0) key1.setFocus();
				 check_key_camps();
			 }
		 });
		 Label sp2 = new Label(key_comp, SWT.NONE);
		 sp2.setText("-");
		 gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		 sp2.setLayoutData(gridData);
		 
		 key3 = new Text(key_comp,SWT.BORDER);
		 gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		 key3.setLayoutData(gridData);
		 key3.setTextLimit(5);
		 key3.addModifyListener(new ModifyListener() {
			 public void modifyText(ModifyEvent e) {  
				 // A full third field moves focus to the Add button, so pressing Enter or Space
				 // can submit straight away.
				 if (key3.getText().length()==5) validate.setFocus();
				 else  if (key3.getText().length()==0) key2.setFocus();
				 check_key_camps();
			 }
		 });
		 
		//call validate code
		 Label empty1 = new Label(key_comp, SWT.NONE);
		 empty1.setText("   ");
		 gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		 empty1.setLayoutData(gridData);
		  
		 validate = new Button(key_comp,SWT.PUSH);  		 
		 validate.setText("Add key");
		 validate.setToolTipText("Add/register this key.");
		 gridData = new GridData(SWT.END, SWT.FILL, false, true, 1, 1);
		 validate.setLayoutData(gridData);
		 // Starts disabled until check_key_camps sees three full fields.
		 validate.setEnabled(false);
		 validate.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 // Uppercases and joins the groups with dashes, so "ab12c", "dEf34" and "x9y8z"
				 // become "AB12C-DEF34-X9Y8Z", 17 characters. That is the form validatekey
				 // compares with the table text.
				 String entered_key=new String (key1.getText().toUpperCase()+"-"+key2.getText().toUpperCase()+"-"+key3.getText().toUpperCase());				 
				 validatekey(entered_key);
			 }
		 });		
		
		 //End New Key background
		
		//initialize with saved/default values
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				initSavedValues();
				loadPageValues();
			}
		});

		
		composite.pack();
		composite.layout();
		
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// performApply sets valid, so it must run before the check.
		performApply();
		if (valid)
			return super.performOk();
		// Assumes the page is hosted in a PreferenceDialog, since the cast would fail otherwise.
		PreferenceDialog dialog = (PreferenceDialog)getContainer();
		dialog.updateButtons();
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		// The fields are null until createContents has run, so there is nothing to check or save
		// yet.
		if ((key1==null)&&(key2==null)&&(key3==null)) return;
		
		// check_empty returns false when all three fields hold a complete key that has not been
		// added yet.
		valid = check_empty();
		if (valid==true) {
			save_keys();
		} else {
			// Choosing Yes runs validatekey before saving, and choosing No saves without the typed
			// key. Either way valid ends true, so OK can close the dialog.
			boolean confirm = MessageDialog.openConfirm(new Shell(), "Warning", "There is a key in the key field, do you want to try validate that key?");
			if (confirm) {
				String enteredkey  = new String(key1.getText().toUpperCase()+"-"+key2.getText().toUpperCase()+"-"+key3.getText().toUpperCase());
				validatekey(enteredkey);
				save_keys();
				valid=true;
			} else {
				save_keys();
				valid=true;
			} 
		}	
	}

	/**
	 * Initializes this preference page using the saved keys
	 */
	protected void initSavedValues() {
		// read_keys may return null, which is handled below with an empty map. Rows are added in
		// Hashtable enumeration order, which need not match the order in which keys were stored.
		installedKeys = KeysUtils.read_keys();
		if (installedKeys!=null) {
			Enumeration en = installedKeys.keys();
			while (en.hasMoreElements()) {
				Key tmp = (Key)installedKeys.get(en.nextElement());
				TableItem ti = new TableItem(keystable, SWT.LEFT);
				ti.setText(new String[]{tmp.getKey(),tmp.getMiniDescription()});
			}
		} else {
			installedKeys = new Hashtable<String,Key>();
		}
		// The description area shows a prompt when keys exist and a notice when the table is
		// empty.
		if (keystable.getItemCount()!=0) {
			key_descr.setText("Select a key from the table to see its description.\n\n");
		} else {
			key_descr.setText("There is not any installed key.\n\n");
		}
		// Column widths depend on the rows just added, so they are recomputed after filling.
		refreshScrolls();
	}

	/**
	 * Sets the values of the fields to be those currently in the
	 * preference store.
	 */
	protected void loadPageValues() {
		// nothing to do
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Button index 0 is "Yes". Any other result, including closing the dialog, leaves the keys
		// untouched.
		MessageDialog msgbox = new MessageDialog(new Shell(),"Warning!",null,"This action will remove all the registered license keys except the product's original. Are you sure you want to continue?",MessageDialog.WARNING,new String[] {"Yes","No"},0);
    	int answer=msgbox.open();
    	if (answer==0) {
			// initialize the default preferences
			initDefaults();
			loadPageValues();
			// Every row was just recreated, so nothing is selected and Remove must be disabled.
			removekey.setEnabled(false);
			if (keystable.getItemCount()!=0) {
				key_descr.setText("Select a key from the table to see its description.\n\n");
			} else {
				key_descr.setText("There is not any installed key.\n\n");
			}
			super.performDefaults();
    	}
	}

	/**
	 * Initializes states of the controls using default values
	 * from the preference store.
	 */
	protected void initDefaults() {
		// Clears both the table and the map; only the default product key is put back, and only if
		// that default is non-empty.
		keystable.removeAll();		
		installedKeys.clear();
		if (!PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString("PRODUCT_KEY").equals("")) {
			String key=PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString("PRODUCT_KEY").toUpperCase();
			// The preference holds download sites separated by '*'; for example, "siteA*siteB"
			// gives two sites, which are tried in that order.
			String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
			if (!http.equals(""))  {
				//create the array of paths
				StringTokenizer  lt = new StringTokenizer(http,"*");
				int numberofsites  = lt.countTokens();
				String []  httpSites = new String  [ numberofsites  ];
				for  (int l=0;l< numberofsites;l++){
					httpSites[l]=lt.nextToken();
				}
				Key basic_key=null;
				int index=0;
				// Stops at the first site that returns a Key, and adds that key to both the map
				// and the table.
				while ((basic_key==null)&&(index<httpSites.length)) {
					basic_key=KeysUtils.get_server_key(key, httpSites[index]);
					if (basic_key!=null) {
						installedKeys.put(basic_key.getKey(), basic_key);
						//refresh table
						addKeyToTable(key,basic_key.getMiniDescription());
					}
					index++;
				}
				//if no server returned the key, it is built locally
				if (basic_key==null) {
					// Built from the product key string alone when no site returned it.
					basic_key=new Key(key);				
					installedKeys.put(basic_key.getKey(), basic_key);
					//refresh table
					addKeyToTable(key,basic_key.getMiniDescription());
				}
			} else {
				Key basic_key=new Key(key);
				installedKeys.put(basic_key.getKey(), basic_key);
				//refresh table
				addKeyToTable(key,basic_key.getMiniDescription());
			}	
		} 
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		
	}

	/**
	 * Returns true when the fields do not hold a complete key, and false only when all three
	 * contain five characters. The null checks cover calls made before createContents.
	 */
	private boolean check_empty() {
		boolean valid = true;		
		if ((key1!=null)&&(key1.getText().length()==5)&&(key2!=null)&&(key2.getText().length()==5)&&(key3!=null)&&(key3.getText().length()==5)) {
			valid=false; //not empty			
		} else {
			valid=true;
		}
		return valid;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	/**
	 * Refresh the scrollbars after the table has been setup
	 * from the preference list
	 */
	public void refreshScrolls() {	
		// A new layout is attached on every call. Column 1 is packed first so that computeSize
		// gives a width covering the longest feature text, which then becomes column 1's minimum.
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(keystable);
		keystable.getColumn(1).pack();
		Point p = keystable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		//X weight 1 and always resizable with 150 minimum
		tableLayout.addColumnData(new ColumnWeightData(1,150, true));
		//X width to fit all items even the biggest one
		tableLayout.addColumnData(new ColumnWeightData(3,p.x, true));
		keystable.layout();
	}

	private void removekey() {
		if (keystable.getSelectionIndex()!=-1) {		
		
			// The map entry is removed before the row, because the selection index still has to
			// point at that row to read its key text.
			installedKeys.remove(keystable.getItem(keystable.getSelectionIndex()).getText(0));		
			keystable.remove(keystable.getSelectionIndex());
			refreshScrolls();
			if (installedKeys.size()!=0) {
				key_descr.setText("Select a key from the table to see its description.\n\n");
			} else {			
				key_descr.setText("There is not any installed key.");
			}
		}		
		// Disabled on every path, since the selected row is gone or there was none.
		removekey.setEnabled(false);
	}

	private void validatekey(String enteredkey) {
		String key = enteredkey;
		//first we check if we already have added that key
		Boolean isvalid = true;
		// Compares with every row's key text, so a typed key that is already listed shows an error
		// and clears the fields. The loop does not stop at the first match.
		for (int i=0;i<keystable.getItemCount();i++) {
			if (enteredkey.equals(keystable.getItem(i).getText(0))) {
				isvalid = false;
				MessageDialog.openError(getShell(), "Error", "The entered key is already registered.");
				key1.setText("");
				key2.setText("");
				key3.setText("");		
			} 
		}
		// Seventeen is the length of three five-character groups plus two dashes.
		if (enteredkey.length()<17) {
			isvalid = false;
			MessageDialog.openError(getShell(), "Error", "The entered key is not valid.");			
		}
		
		//Try to verify the key		
		if (isvalid==true) {
			// call verify function for each key type until one matches
			int h = 0;
			int k=0;
			// Tries key types 0 to 16 until Keyverify returns something other than 0, and only a
			// result of 1 is accepted below. On exit k is one past the matching type; a match at
			// type 3 leaves k at 4, hence k-1 below.
			while ((k<17)&&(h==0)){
				h = Keyverify.verify(4,new String[] { "-t", Integer.toString(k), "-s", enteredkey } );								
				k++;
			}
				
			if (h==1) {
				//check feature table for repeated ones		
				String feature=Keyverify.get_feature(k-1);
				// The shortcut of the matched type is what decides whether the feature is already
				// installed.
				String shortcut=Keyverify.get_shortcut(k-1);
				boolean isvalid2=true;				
				// At most one installed key per shortcut is allowed, so a second key for the same
				// feature is rejected.
				Enumeration en = installedKeys.keys();
				while (en.hasMoreElements()) {
					Key tmp = installedKeys.get(en.nextElement());
					if (tmp.getShortCut().equals(shortcut)) isvalid2=false;
				}
				if (isvalid2) {
					String http;
					// On Linux one feature is refused for this OS; the else branch covers every
					// other OS and refuses a different feature.
					if (System.getProperty("os.name").toUpperCase().indexOf("LINUX")!=-1) {
						if (feature.equals("NET+OS")) {
							MessageDialog.openError(getShell(), "Error", "The entered key is not valid for your Operating System.");							
							return;
						}		
						 // Sites are tried in order as in initDefaults. A key returned by a server
						 // keeps that server's mini description, while a key built locally is
						 // labelled with the feature reported by Keyverify.
						 http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
						 if (!http.equals(""))  {
								//create the array of paths
								StringTokenizer  lt = new StringTokenizer(http,"*");
								int numberofsites  = lt.countTokens();
								String []  httpSites = new String  [ numberofsites  ];
								for  (int l=0;l< numberofsites;l++){
									httpSites[l]=lt.nextToken();
								}
								int i=0;
								Key tmp=null;
								while ((tmp==null)&&(i<httpSites.length)) {
									tmp=KeysUtils.get_server_key(key, httpSites[i]);
									if (tmp!=null) {
										installedKeys.put(tmp.getKey(), tmp);
										//refresh table
										addKeyToTable(key,tmp.getMiniDescription());
									}
									i++;
								}
								//if no server returned the key, it is built locally
								if (tmp==null) {
									tmp=new Key(key);
									tmp.setMiniDescription(feature);
									installedKeys.put(tmp.getKey(), tmp);
									//refresh table
									addKeyToTable(key,feature);
								}
						 } else {
							//normal(not SSE) key
							Key tmp=new Key(key);
							tmp.setMiniDescription(feature);
							installedKeys.put(tmp.getKey(), tmp);
							//refresh table
							addKeyToTable(key,feature);
						 }
						// The fields are cleared only after a key is added; the OS rejections
						// above return early and leave the typed text in place.
						key1.setText("");
						key2.setText("");
						key3.setText("");		
					} else {
						if (feature.equals("JSK Digi EL")) {
							MessageDialog.openError(getShell(), "Error", "The entered key is not valid for your Operating System.");												
							return;
						}				
						 http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
						 if (!http.equals(""))  {
								//create the array of paths
								StringTokenizer  lt = new StringTokenizer(http,"*");
								int numberofsites  = lt.countTokens();
								String []  httpSites = new String  [ numberofsites  ];
								for  (int l=0;l< numberofsites;l++){
									httpSites[l]=lt.nextToken();
								}
								int i=0;
								Key tmp=null;
								while ((tmp==null)&&(i<httpSites.length)) {
									tmp=KeysUtils.get_server_key(key, httpSites[i]);
									if (tmp!=null) {
										installedKeys.put(tmp.getKey(), tmp);
										//refresh table
										addKeyToTable(key,tmp.getMiniDescription());
									}
									i++;
								}
								//if no server returned the key, it is built locally
								if (tmp==null) {
									tmp=new Key(key);
									tmp.setMiniDescription(feature);
									installedKeys.put(tmp.getKey(), tmp);
									//refresh table
									addKeyToTable(key,feature);
								}
						 } else {
							//normal(not SSE) key
							Key tmp=new Key(key);
							tmp.setMiniDescription(feature);
							installedKeys.put(tmp.getKey(), tmp);
							//refresh table
							addKeyToTable(key,feature);
						 }
						key1.setText("");
						key2.setText("");
						key3.setText("");		
					}							
				} else {
					// The typed text is kept so the user can correct it.
					MessageDialog.openError(getShell(), "Error", "There already exists a registered key with the same feature.");									
				}
			} else {				
				MessageDialog.openError(getShell(), "Error", "The entered key is not valid, please make sure you have copied it well and try again");
			}		
		}
	}


	/**
	 * Adds only the table row; callers must also put the Key into installedKeys to keep the two in
	 * step. Columns are resized after each row.
	 */
	public void addKeyToTable(String key, String feature) {
		TableItem ti =new TableItem(keystable, SWT.LEFT);       
		ti.setText(new String[]{key,feature});
		refreshScrolls();
	}

	/**
	 * Enables Add exactly when all three fields hold five characters, the same condition
	 * check_empty tests.
	 */
	public void check_key_camps() {
		if ((key1.getText().length()==5)&&(key2.getText().length()==5)&&(key3.getText().length()==5)) {
			validate.setEnabled(true);
		} else {
			validate.setEnabled(false);			
		} 
	}

	public void save_keys() {		
		// The keys file is created first; if that fails, no key is written and valid becomes
		// false, which makes performOk keep the dialog open unless performApply resets it
		// afterwards.
		boolean suceed = KeysUtils.create_keys_file();
		if (suceed) {
			Enumeration en = installedKeys.keys();
			while (en.hasMoreElements()) {
				// Each Key in the map is written once, in enumeration order.
				Key tmp=installedKeys.get(en.nextElement());
				KeysUtils.write_key(tmp);
			}
		} else {
			MessageDialog.openError(getShell(), "Error creating file", "Couldn't save keys information, please check your environment folder permissions.");
			valid=false;
		}
	}

}
