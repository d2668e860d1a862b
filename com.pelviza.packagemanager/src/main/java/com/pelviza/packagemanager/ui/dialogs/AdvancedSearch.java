/*
 * Collects advanced package search criteria and hands them to the main dialog: filter text with a
 * match mode, status and type checkboxes, and optional before/after dates. The checkboxes start
 * from the main dialog's current settings. On Search, the ticked date fields are validated, then a
 * PackageTableAdvancedFilter built from this dialog goes to the main dialog's applyFilter.
 * Listeners mirror the filter text, dates and match mode into fields. The status, type and
 * date-checkbox getters read the widgets directly, so they need createDialogArea to have run and
 * the widgets to still exist. The dialog stays open after Search and closes only through Close.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.internal.PackageTableAdvancedFilter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Represents an advanced search dialog associated to main dialog.
 */
public class AdvancedSearch extends MessageDialog {

	/**
	 * Button ids used by createButtonsForButtonBar and dispatched on in buttonPressed, so the two
	 * places must agree.
	 */
	private static final int ID_OK_BUTTON	 		 = 0;
	private static int ID_CANCEL_BUTTON 			 = 1;	
	
	/**
	 * Possible values of searchAccuracy, set by the three match radio buttons and read through
	 * getSearchAccuracy.
	 */
	public static final int SEARCH_ACCURANCY_NAME 	 = 0;
	public static final int SEARCH_ACCURANCY_DESCRIPTION = 1;
	public static final int SEARCH_ACCURANCY_CONTAINS 	 = 2;
	/**
	 * Checked by dates_are_ok: two-digit day 01 to 31, two-digit month 01 to 12, four-digit year
	 * starting 19 or 20, separated by slashes. A day typed as "5" instead of "05" fails the match.
	 */
	private static final String Date_format 		 = "(0[1-9]|[12][0-9]|3[01])[/](0[1-9]|1[012])[/](19|20)\\d\\d"; 
	
	private MainDialog mydialog;	
	private Button newapp;
	private Button document;
	private Button fix;
	private Button update;
	private Button beforedate;
	private Button afterdate;
	private Button installed;
	private Button uninstalled;
	private Button upgradeable;
	private Button exactname;
	private Button other;
	private Button contains;
	private Button description;
	private Button bclear;
	private Button searchnew;
	private Button compatible;
	private Text filtertext;
	private Text datetext1;
	private Text datetext2;	
	/**
	 * Starts empty, so getSearchTemplate returns an empty string if the user never types in the
	 * filter field.
	 */
	private String filtertemplate = "";
	/**
	 * Mirror the before and after date text fields, seeded with today's date in createDialogArea
	 * and updated by their modify listeners.
	 */
	private String date1;
	private String date2;
	/**
	 * Zero-padded parts of today's date, used as the default text of both date fields.
	 */
	private String actualday;
	private String actualmonth;
	private String actualyear;
	/**
	 * Matches the Contains radio, which is preselected at creation.
	 */
	private int searchAccuracy = SEARCH_ACCURANCY_CONTAINS;				
	private String title;	

	/**
	 * Construct a new instance of AdvancedSearch.
	 * @param parentShell The parent shell. Hold to main dialog.
	 * @param dialogTitle The dialog title.
	 * @param dialog The previous component of this dialog -> main dialog.
	 */
	public AdvancedSearch(Shell parentShell, String dialogTitle, MainDialog dialog) {
		// Passes no image, an empty message, kind 0 and no button labels, because the buttons come
		// from the createButtonsForButtonBar override instead.
		super(parentShell, dialogTitle, null, "", 0, new String[0], 0);
		this.title = dialogTitle;
		this.mydialog = dialog;
	}

	@Override
	protected Control createDialogArea(Composite parent) {		
				
		//GET ACTUAL DATE INFORMATION		
		Calendar cal = new GregorianCalendar();
		int year = cal.get(Calendar.YEAR);		
		// Calendar.MONTH is zero-based, hence the +1 when the month string is built below.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// Pads to two digits so the default date text matches Date_format; day 7 becomes "07".
		if (day<10){
			this.actualday = "0" + String.valueOf(day);					
        }else{
        	this.actualday = String.valueOf(day);        
        }
		
		// Converts the zero-based month and pads it; month index 0 becomes "01", index 10 becomes
		// "11".
		if ((month + 1)<10){
			this.actualmonth = "0" + String.valueOf(month + 1);					
        }else{
        	this.actualmonth = String.valueOf(month + 1);        
        }		
		this.actualyear = String.valueOf(year);
				
		//MAIN CONTAINER		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();	
		layout.marginHeight = 0;
		layout.marginWidth = 0;	
		// Four columns: the header and the date group span all four, the two top checkboxes take 1
		// and 3, and the status and type groups take 2 each.
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		
		//FILTER TEXT FIELD		
		Composite header = new Composite(composite, SWT.NONE);		
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;		
		// First header row: label (1) + text field (3) + Clear (2) fill six columns; the Match
		// label and three radios follow on the next row.
		layout.numColumns = 6;
		layout.makeColumnsEqualWidth = false;
		header.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		header.setLayoutData(gd);
		
		Label filter = new Label(header, SWT.NONE);
		filter.setText("Filter:");
		gd = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		filter.setLayoutData(gd);
		
		filtertext = new Text(header, SWT.SINGLE | SWT.BORDER);		
		filtertext.setToolTipText("Write here your search template text.");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		filtertext.setLayoutData(gd);
		// Keeps filtertemplate in step with the field, so getSearchTemplate returns a plain string
		// instead of reading the widget.
		filtertext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filtertemplate = filtertext.getText();
			}
		});		
		
		bclear = new Button(header, SWT.PUSH);
		bclear.setToolTipText("Clear the search template text.");	
		bclear.setText("Clear");
		bclear.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true,2, 1));		
		bclear.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets the cached template and the field together; setText also fires the modify
				// listener, which stores the same empty text.
				filtertemplate = "";
				filtertext.setText("");
			}
		});
		ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/clear.png");
		@SuppressWarnings("unused")
		Image icon = descriptor.createImage();
		
		Label match = new Label(header, SWT.NONE);
		match.setText("Match:");
		match.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		
		exactname = new Button(header, SWT.RADIO);
		exactname.setText("Exact name");
		exactname.setToolTipText("Match with packages exact name");
		exactname.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));		
		exactname.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A radio group fires selection for both the button losing and the one gaining
				// selection, so only the newly selected button may write searchAccuracy.
				if(exactname.getSelection())
					searchAccuracy = SEARCH_ACCURANCY_NAME;				
				
			}
		});
		
		contains = new Button(header, SWT.RADIO);
		contains.setText("Contains");
		contains.setToolTipText("Search in the packages name.");
		contains.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		// Preselected to agree with the initial searchAccuracy value.
		contains.setSelection(true);
		contains.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(contains.getSelection())
					searchAccuracy = SEARCH_ACCURANCY_CONTAINS;
				
			}
		});
		
		description = new Button(header, SWT.RADIO);
		description.setText("Description");
		description.setToolTipText("Search in the packages description text.");
		description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));		
		description.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(description.getSelection())
					searchAccuracy = SEARCH_ACCURANCY_DESCRIPTION;				
				
			}
		});	

		//SEARCH IN NEW PACKAGES CHECK BUTTON		
		searchnew = new Button(composite, SWT.CHECK);
		searchnew.setText("Search only in new packages");	
		// Seeded from the main dialog, so reopening shows the last used choices.
		searchnew.setSelection(mydialog.getSearchNew());
		searchnew.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		//SEARCH NOT-COMPATIBLE PACKAGES CHECK BUTTON
		compatible = new Button(composite, SWT.CHECK);
		compatible.setText("Search not-compatible packages");	
		compatible.setToolTipText("Search in not-compatible packages.");
		compatible.setSelection(mydialog.getSearchCompatible());
		compatible.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));	
		
		//******CREATE THE FILTER GROUP	
		
		//PACKAGE STATUS
		Group status_filter = new Group(composite, SWT.NONE);
		status_filter.setText("Package status");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true, 2, 1);
		status_filter.setLayout(gridLayout);
		status_filter.setLayoutData(gridData);
		
		//INSTALLED PACKAGES CHECKBOX		
		Label img1 = new Label(status_filter, SWT.NONE);
		// Shared images from PackageManagerImages; each status row is an icon label followed by
		// its checkbox in the two-column group.
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);		
		img1.setImage(icon);		
		
		installed = new Button(status_filter, SWT.CHECK);
		installed.setText("Search installed packages");
		installed.setToolTipText("Search in installed packages.");
		installed.setSelection(mydialog.getSearchInstalled());		
		installed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		
		//UNINSTALLED PACKAGES CHECKBOX		
		Label img2 = new Label(status_filter, SWT.NONE);
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);		
		img2.setImage(icon);		
		
		uninstalled = new Button(status_filter, SWT.CHECK);
		uninstalled.setText("Search not installed packages");
		uninstalled.setToolTipText("Search in not installed packages.");
		uninstalled.setSelection(mydialog.getSearchUninstalled());		
		uninstalled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));		
		
		//OUTDATED PACKAGES CHECKBOX
		Label img9 = new Label(status_filter, SWT.NONE);
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);		
		img9.setImage(icon);		
		
		upgradeable = new Button(status_filter, SWT.CHECK);
		upgradeable.setText("Search upgradable packages");
		upgradeable.setToolTipText("Search in outdated packages.");
		upgradeable.setSelection(mydialog.getSearchUpgradable());		
		upgradeable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));		
		
		//PACKAGE TYPE
		Group type_filter = new Group(composite, SWT.NONE);
		type_filter.setText("Package type");
    	gridLayout = new GridLayout();
		// Four columns hold two icon and checkbox pairs per row, so the five package types fill
		// three rows, the last with one pair.
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = false;
		final GridData gridData2 = new GridData(SWT.LEFT, SWT.FILL, true, true, 2, 1);
		type_filter.setLayout(gridLayout);
		type_filter.setLayoutData(gridData2);
	
		//PACKAGE TYPE NEW CHECKBOX		
		Label img3 = new Label(type_filter, SWT.NONE);		
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);		
		img3.setImage(icon);		
		
		newapp = new Button(type_filter, SWT.CHECK);
		newapp.setText("New content");
		newapp.setToolTipText("Search in \"New Content\" packages.");
		newapp.setSelection(mydialog.getSearchNewApplication());
				
		//PACKAGE TYPE DOCUMENTATION CHECBOX
		Label img4 = new Label(type_filter, SWT.NONE);		
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);		
		img4.setImage(icon);		
		
		document = new Button(type_filter, SWT.CHECK);
		document.setText("Documentation");
		document.setToolTipText("Search in \"Documentation\" packages.");
		document.setSelection(mydialog.getSearchDocumentation());
		
		//PACKAGE TYPE FIX CHECKBOX		
		Label img5 = new Label(type_filter, SWT.NONE);		
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);		
		img5.setImage(icon);		

		fix = new Button(type_filter, SWT.CHECK);
		fix.setText("Patch/Fix");
		fix.setToolTipText("Search in \"Patch and Fix\" packages.");
		fix.setSelection(mydialog.getSearchFixes());
		
		//PACKAGE TYPE UPDATE CHECKBOX	
		Label img6 = new Label(type_filter, SWT.NONE);		
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);		
		img6.setImage(icon);		
		
		update = new Button(type_filter, SWT.CHECK);
		update.setText("Updates");
		update.setToolTipText("Search in \"Update\" packages.");
		update.setSelection(mydialog.getSearchUpdates());
		
		//PACKAGE TYPE OTHER CHECKBOX
		Label img7 = new Label(type_filter, SWT.NONE);		
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_GEN_PACKAGE);		
		img7.setImage(icon);		
		
		other = new Button(type_filter, SWT.CHECK);
		other.setText("Other");
		other.setToolTipText("Search in other kind of packages.");
		other.setSelection(mydialog.getSearchOther());
		
		//DATE FILTER
		Group date_filter = new Group(composite, SWT.NONE);
		date_filter.setText("Date Filter");
		gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		gridLayout.makeColumnsEqualWidth = false;
		final GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, true, 4,1);
		date_filter.setLayout(gridLayout);	    	
		date_filter.setLayoutData(gridData3);
		   
	    //BEFORE DATE
		beforedate = new Button(date_filter, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);			
		beforedate.setLayoutData(gridData);
		beforedate.setToolTipText("Search in packages released before this date.");
		beforedate.setText("Before date:");
		beforedate.setSelection(false);
		beforedate.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The date field is editable only while its checkbox is ticked, and dates_are_ok
				// checks a date only when that box is ticked.
				if(beforedate.getSelection()){					
					datetext1.setEnabled(true);
				}else{					
					datetext1.setEnabled(false);
				}
			}
		});		
		
		datetext1 = new Text(date_filter, SWT.SINGLE | SWT.BORDER);
		// Defaults to today as dd/mm/yyyy, built from the padded parts, so an untouched date
		// passes validation.
		datetext1.setText( this.actualday + "/" + this.actualmonth + "/" + this.actualyear);
		datetext1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,1,1));
		datetext1.setEnabled(false);	
		// Ten characters is exactly the length of dd/mm/yyyy.
		datetext1.setTextLimit(10);
		datetext1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				date1 = datetext1.getText();			
			}
		});	
		
		// Required because the text was set before the modify listener was added, so the listener
		// never saw the default value.
		this.date1 = this.datetext1.getText();	
		
		//AFTER DATE
		afterdate = new Button(date_filter, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);			
		afterdate.setLayoutData(gridData);
		afterdate.setToolTipText("Search in packages released after this date.");
		afterdate.setText("After date:");
		afterdate.setSelection(false);
		afterdate.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same enabling rule as the before-date checkbox, applied to the after-date field.
				if(afterdate.getSelection())
					datetext2.setEnabled(true);
				else
					datetext2.setEnabled(false);
			}
		});		
		
		datetext2 = new Text(date_filter, SWT.SINGLE | SWT.BORDER);
		datetext2.setText( this.actualday + "/" + this.actualmonth + "/" + this.actualyear);
		datetext2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,1,1));
		datetext2.setEnabled(false);	
		datetext2.setTextLimit(10);
		datetext2.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				date2 = datetext2.getText();			
			}
		});	
		
		// Seeds date2 explicitly for the same reason as date1.
		this.date2 = this.datetext2.getText();	
		
		Label dateformat = new Label(date_filter, SWT.NONE);
		dateformat.setText("(Format: dd/mm/yyyy)");
		
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Does not call super.buttonPressed, so Search keeps the dialog open and only
		// handleCancelPressed closes it.
		if(buttonId == ID_OK_BUTTON)	
			handleOKPressed();
		else if(buttonId == ID_CANCEL_BUTTON)
			handleCancelPressed();
	}	
	
    @Override
	protected void configureShell(Shell shell) {
        super.configureShell(shell);        
        if (this.title != null)
            shell.setText(this.title);        
    }
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Search is the default button, so pressing Enter runs handleOKPressed.
		createButton(parent, ID_OK_BUTTON, "Search", true);
		createButton(parent, ID_CANCEL_BUTTON, "Close", false);
	}	
	
	/**
	 * Handle the <code>OK</code> button pressed case.
	 */
	protected void handleOKPressed() {
		//CHECK THE DATES ARE OK
		if ( !dates_are_ok() ) {
			// An invalid date shows the error and returns without building or applying a filter,
			// leaving the dialog open for correction.
			MessageDialog.openError(getShell(), "Date error", "Some of the dates are erroneus, please fix it and try again");				
			//WRONG DATE SO... EXIT IMMEDIATELLY
		}else{			
			// The filter receives this dialog itself.
			PackageTableAdvancedFilter filter = new PackageTableAdvancedFilter(this);
			this.mydialog.applyFilter(filter);
			
		}
	}
	
	/**
	 * Handle the <code>CANCEL</code> button pressed case.
	 */
	protected void handleCancelPressed() {
		this.close();
	}
	
	private boolean dates_are_ok(){
		// Compiled on every call; the pattern is then tested only against dates whose checkbox is
		// ticked, and an unticked date is never rejected.
		Pattern p = Pattern.compile(Date_format);
		if(this.beforedate.getSelection()){
			Matcher m = p.matcher(this.date1);
			
			if (!m.matches()){
				return false;
			}
		}
		if(this.afterdate.getSelection()){
			Matcher m = p.matcher(this.date2);
			
			if (!m.matches()){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Reads the live checkbox state; calling it after the dialog's widgets are disposed would
	 * fail.
	 */
	public boolean getSearchNew(){
		return this.searchnew.getSelection();
	}
	
	public boolean getSearchCompatible(){
		return this.compatible.getSelection();
	}
	
	public boolean getSearchInstalled(){
		return this.installed.getSelection();
	}
	
	public boolean getSearchUninstalled(){
		return this.uninstalled.getSelection();
	}
	
	public boolean getSearchUpgradable(){
		return this.upgradeable.getSelection();
	}
	
	public boolean getSearchNewApplication(){
		return newapp.getSelection();
	}	
	
	public boolean getSearchDocumentation(){
		return document.getSelection();
	}	
	
	public boolean getSearchFixes(){
		return fix.getSelection();
	}	
	
	public boolean getSearchUpdates(){
		return update.getSelection();
	}
	
	public boolean getSearchOther(){
		return other.getSelection();
	}
	
	/**
	 * Returns the cached text, which stays readable after the widgets are gone.
	 */
	public String getSearchTemplate(){
		return filtertemplate;
	}	
	
	public boolean getSearchBeforeDate(){
		return beforedate.getSelection();
	}
	
	public boolean getSearchAfterDate(){
		return afterdate.getSelection();
	}
	
	/**
	 * Returns the cached string even when the before-date box is unticked, so check
	 * getSearchBeforeDate first.
	 */
	public String getDateBefore(){
		return date1;
	}
	
	public String getDateAfter(){
		return date2;
	}
	
	/**
	 * One of the SEARCH_ACCURANCY_ constants.
	 */
	public int getSearchAccuracy(){
		return searchAccuracy;		
	}	

}
