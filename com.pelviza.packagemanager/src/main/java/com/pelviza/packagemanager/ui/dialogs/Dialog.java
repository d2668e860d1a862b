/*
 * Builds and runs the package manager window: a title-area dialog whose main view is a sash with a
 * filterable package table on the left and a request list on the right, stacked over an update
 * view that appears after Continue. Package data lives in static fields shared by the class:
 * mypackages maps every known package by id, while myactions and actionList hold the queued
 * requests, so the dispose listener and Close empty them for the next instance. A table selection
 * sets showpackage, the request buttons pass it to addaction or removeaction, which walk
 * dependency ids, may call themselves or refuse with a warning, and finish through
 * refreshactiontable. Every checkbox and the filter text rebuild the package table through filter,
 * and refreshPackages reloads the map from Updates before refiltering. open creates the widgets
 * before checkCritical runs, since that method uses the Continue button and the info labels.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.core.Updates;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.preferences.PackageManagerPreferencePage;
import com.pelviza.packagemanager.ui.preferences.PackageManagerPreferencePage2;
import com.pelviza.packagemanager.ui.preferences.PackageManagerPreferencePage3;

import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Replaces the base OK and Cancel buttons with custom ids so Continue swaps views instead of
 * closing. Most widget and data fields are static, so a second instance of this class would share
 * the same tables, maps and layout.
 */
public class Dialog extends TitleAreaDialog {
	/**
	 * Lets the anonymous listeners reach this dialog, as in current.getShell() when the search and
	 * description dialogs are opened.
	 */
	final Dialog current= this;
	
	// True if the PM will be opened automatically (when no connection is made 
	// at start, or when critical packages are in the server repositories
	private boolean automatic_open = false; 
		
	/**
	 * Holds the last description dialog opened; each Package information press or double click
	 * replaces it with a new one.
	 */
	private DescDialog mydescdialog;
	/**
	 * Working list for one addaction chain: dependencies to be queued together with the package
	 * the user asked for, kept in install order, with deeper dependencies nearer the front. The
	 * call for the initial package empties it when it finishes.
	 */
	private ArrayList<Package> dependency_packages = new ArrayList<Package>();
	/**
	 * Dependencies that are neither Not installed nor Outdated but already sit in the request
	 * list; any entry here stops the initial package from being queued. Filled during an addaction
	 * chain and emptied at its end.
	 */
	private ArrayList<Package> second_dependency_packages = new ArrayList<Package>();
		
	private Button show_installed;
	private Button show_not_installed;
	private Button show_updates;	
	private Button clear_table;
	private Button show_fixes;
	private Button show_new_content;
	private Button show_notes;
	private Button install_package;
	private Button uninstall_package;
	private Button remove_request;
	private Button refresh;	
	private Button package_info;
	
	/**
	 * Last trimmed text typed into the filter box; every refilter passes it again, so ticking a
	 * checkbox keeps the name filter in force.
	 */
	private String filterTemplate = "";

	// Keeps the initial package added by the user that set 
	// the dependencies of the package that is checked
	private String initial_package = "";	
	/**
	 * Each filter call disposes the previous three fonts after clearing the table rows and stores
	 * its new set here; close disposes the last set after the shell is gone.
	 */
	private Font[] filterFonts; // Fonts of the rows made by the last filter
	
	// SIZE settings
	public int dialogWidth = 1024;
	/**
	 * Together with dialogWidth, used as the shell's minimum size in configureShell and as its
	 * starting size in initializeBounds, which first raises both to the initial size when that is
	 * larger.
	 */
	public int dialogHeight = 650;
	
	// Variables used in the advanced package search
	public Text filtertext;
	/**
	 * The checkbox fields are read directly by every filter call; this one admits packages whose
	 * status text is Outdated.
	 */
	public Button show_upgradeable;
	/**
	 * When checked, only packages whose getNew() is true pass the filter; unchecked, new and old
	 * packages both pass.
	 */
	public Button show_new;
	/**
	 * When checked, the filter stops requiring getMatchs(), so matching and non-matching packages
	 * both pass; unchecked, only matching packages are listed.
	 */
	public Button show_compatible;
	/**
	 * Admits packages of type 4, whose type column shows the package's own type name instead of a
	 * fixed label.
	 */
	public Button show_other;
	/**
	 * The Close button; it carries ID_CANCEL_BUTTON, so buttonPressed sends it to
	 * handleCancelPressed.
	 */
	public Button cancel;
	/**
	 * Enabled on the main view only while actionList holds at least one id; handleOKPressed
	 * switches its label between Continue and Back as it swaps views.
	 */
	public Button continuebutton;

	/**
	 * Ids (as Integer) of queued packages in the order they were queued. refreshactiontable lists
	 * rows in this order and looks each id up in myactions, so every id here must also be a key of
	 * myactions; addaction, removeaction, removeCompletedAction and Remove all requests update
	 * both together.
	 */
	public ArrayList actionList = new ArrayList();
	
	// The following are used in the AdvancedSearch class
	public Label textInfoLabel;
	/**
	 * Both info labels are made in createButtonsForButtonBar during create; setInfoText and
	 * setInfoImage dereference them, so they cannot run before the button bar exists.
	 */
	public Label imageInfoLabel;

	// Variables used to keep the selected package and 
	// selected action
	private static Package showpackage = null;
	/**
	 * showpackage is the package picked in the package table and actionpackage the one picked in
	 * the request list. filter sets showpackage to null whenever it rebuilds the table;
	 * removeaction and Remove all requests set actionpackage to null.
	 */
	private static Package actionpackage = null;
			
	/**
	 * Stacks cDialog and, after Continue, cUpdate inside cMain; only topControl is visible, and
	 * handleOKPressed tests it to decide which way to switch.
	 */
	private static StackLayout sl = new StackLayout();
	private static Composite cMain; // Main composite for Packages and Actions
	private static SashForm cDialog; // Sash holding the Packages and Actions sides
	private static Composite cPackages; // Left side with the Packages table 
	private static Composite cRequest; // Right side of the composite "cDialog" with the Actions table
	/**
	 * Created on Continue or by an automatic critical check and set back to null on Back; several
	 * methods test it for null before calling clearelements.
	 */
	private static UpdateComposite cUpdate;
	/**
	 * Refilled by refreshPackages from the DOWNLOADPATH preference, one entry per '*'-separated
	 * site, each ending in '/'.
	 */
	private static String[] httpSites;
	
	// Collection of selected packages when the process button is pressed
    private static Hashtable<Integer, Package> myactions = new Hashtable<Integer, Package>();
    
	/**
	 * Rebuilt in place by filter, which returns the table it was given, so assigning the result
	 * back leaves this reference pointing at the same widget.
	 */
	public static Table packagetable;  // Table of packages
	/**
	 * Three columns: a zero-width id column, the package name and the request text. Keeping the id
	 * as column 0 text lets the MouseDown listener read it back from the row.
	 */
	private static Table actions; // Selected packages for installation
	
	// Collection of packages showed in the Packages table
	public static Hashtable<Integer, Package> mypackages = new Hashtable<Integer, Package>();

	/**
	 * Static flags mirrored from some checkboxes by their listeners; the filter calls in this
	 * class read the checkbox states themselves, not these flags.
	 */
	public static boolean checkinstalled = true;
    public static boolean checkfixes = true;
    public static boolean checknotes = true;
    public static boolean checknew = true;
    public static boolean searchdaterange = false;
    public static boolean searchperdate = false;
    public static boolean searchbeforedate = false;
    public static boolean searchafterdate = false;

    // To avoid a crossDependency conflict
    private boolean crossDependence = false; 
    
    // Variables to know what type of packages to show
    public static boolean checkuninstalled = true;
    /**
     * checkuninstalled and checkupdates follow the Show not installed and Show updates checkboxes
     * in the same way.
     */
    public static boolean checkupdates = true;
    
    // Default dialog size: 
	protected final Point DEFAULT_INITIAL_DIALOG_SIZE = new Point(940,600);

	// BUTTON ID's
	protected final int ID_OK_BUTTON = 1025;
	/**
	 * Custom ids, distinct from the standard OK and Cancel ids, so buttonPressed routes them to
	 * handleOKPressed and handleCancelPressed and the base class never closes the dialog when
	 * Continue is pressed.
	 */
	protected final int ID_CANCEL_BUTTON = 1026;
			
    // PackageManager time images:
    protected final Image WARNING_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
    /**
     * Info-line images: the warning one goes with a message from Updates, the valid one with
     * counts, and the search one is set by each filter call.
     */
    protected final Image ERROR_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ERROR);
    protected final Image VALID_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
    protected final Image SEARCH_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO_SEARCH);
    
    /**
     * Set only by the four-argument constructor, from the workbench display; handleOKPressed and
     * checkCritical pass it to each new UpdateComposite.
     */
    protected Display display;
 
	// strings for the Shell title, dialog title and dialog subtitle (message), as well as the icon displayed
	protected String SHELL_TITLE = "Package Manager";  
	/**
	 * SHELL_TITLE is read in configureShell and DIALOG_TITLE with DIALOG_MESSAGE in addContent,
	 * both during create, so the setters only take effect when called before the dialog is
	 * created.
	 */
	protected String DIALOG_TITLE = "Package Manager";
	protected String DIALOG_MESSAGE = "Welcome to Digi ESP Package Manager, here you will be able to install or uninstall" +
									  " different Digi packages.";
	protected String DIALOG_MESSAGE2 = "Hola don pepito.";
	
	// Initial size for the dialog
	protected Point initialSize = DEFAULT_INITIAL_DIALOG_SIZE;
	boolean valid = false;
	
	static boolean created = false;
	
	/**
	 * Constructor	
	 * @param parentShell the parent shell
	 */
	public Dialog(Shell parentShell) 
	{
		// Passing getShellStyle() back keeps the default style. This constructor leaves display
		// unset and mypackages as it is, so the package table shows whatever the static map
		// already holds.
		super(parentShell);
		
		setShellStyle(getShellStyle());
	}
	
	/**
	 * Constructor
	 * @param parentShell the parent shell
	 */
	public Dialog(Shell parentShell, int shellStyle, Hashtable packages, boolean open_automatically)
	{
		// Unlike the one-argument constructor, this one sets the style from the caller and fills
		// display and the package map.
		super(parentShell);
		setShellStyle(shellStyle);
		
		// Get the display for the Update Manager
		display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
		
		// Stores the caller's Hashtable reference in the static field, so later clears and edits
		// through mypackages change that same object until refreshPackages points the field at
		// another map.
		mypackages = packages;
		// When true, checkCritical queues critical packages without asking and jumps straight to
		// the update view.
		automatic_open = open_automatically; 
	}
	
	/** 
	 * Configures the title of the dialog
	 * @param title Title of the dialog
	 */
	public void setShellTitle(String title){
		SHELL_TITLE = title;
	}
	
	/**
	 * Configures the title of the Dialog
	 * @param dialogTitle Title
	 */
	public void setDialogTitle(String dialogTitle){
		DIALOG_TITLE = dialogTitle;
	}	
	
	/**
	 * Configures the Message that appears just on top of the client area
	 * @param message Message
	 */
	public void setDialogMessage(String message){
		DIALOG_MESSAGE = message;
	}	
	
	/**
	 * Configures the size of the dialog
	 * @param size Size
	 */
	public void setSize(Point size){
		// initialSize feeds getInitialSize; initializeBounds raises dialogWidth and dialogHeight
		// to it when it is larger, so a smaller size here has no effect on the opening size.
		initialSize = size;
	}
    
    /**
     * Creates the buttons in the button area. Overrides parent createButtonsForButtonBar
     * to set custom button texts
     */
    protected void createButtonsForButtonBar(Composite parent) 
    {
    	((GridLayout)parent.getLayout()).numColumns++;
    	
		((GridLayout)parent.getLayout()).marginHeight = 5;
		((GridLayout)parent.getLayout()).verticalSpacing = 5;
		((GridLayout)parent.getLayout()).marginBottom = 5;
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
				
		// The button bar's GridLayout starts at zero columns in JFace and gains one column per
		// child; the three increments in this method give one column each to the image label, the
		// text label and the Buttons composite.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		imageInfoLabel = new Label (parent, SWT.NONE);
		imageInfoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		((GridLayout)parent.getLayout()).numColumns++;
		textInfoLabel = new Label (parent, SWT.NONE);
		textInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		((GridLayout)parent.getLayout()).numColumns++;
		Composite Buttons = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		// Starts at zero because createButton adds a column for each button it makes, leaving two
		// equal columns for Continue and Close.
		layout.numColumns = 0;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(0);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(0);		
		Buttons.setLayout(layout);
		
		GridData data2  = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		Buttons.setLayoutData(data2);		
		Buttons.setFont(parent.getFont());
    	
		// Continue button
	    continuebutton = createButton(Buttons, ID_OK_BUTTON, "Continue", false);    

		// Stays disabled until a request is queued; the request and remove buttons recompute it
		// from actionList.
		continuebutton.setEnabled(false);
		continuebutton.setToolTipText("Continue to the \"Execute Actions\" dialog.");
		
		// Cancel button
		cancel = createButton(Buttons, ID_CANCEL_BUTTON, "Close", false);
		cancel.setToolTipText("Close Package Manager.");
		
		// All packages are shown on startup
		if( mypackages != null && mypackages.size() != 0 ){
			// With packages loaded, a non-empty message from Updates takes the place of the count;
			// e.g. 42 packages and an empty message give '42 packages found.' with the valid
			// image.
			if( Updates.getInformationMessage().equals("") ){
				setInfoText(String.valueOf(mypackages.size()) + " packages found.");
				setInfoImage(VALID_INFO_IMAGE);
			} else {
				setInfoText(Updates.getInformationMessage());
				setInfoImage(WARNING_INFO_IMAGE);
			}		
		} else {
			// With no packages, an empty message from Updates gives 'No packages found.' with the
			// valid image; any other message is shown with the warning image.
			if(Updates.getInformationMessage().equals("")){
				setInfoImage(VALID_INFO_IMAGE);
				setInfoText("No packages found.");
			} else {
				setInfoText(Updates.getInformationMessage());
				if( Updates.getInformationMessage().toLowerCase().contains("error") )
					setInfoImage(WARNING_INFO_IMAGE);
				else
					setInfoImage(WARNING_INFO_IMAGE);
			}
		}
	}
    
    /**
     * Handles when the button is pressed. Overrides parent buttonPressed
     * to use custom IDs
     * @param id Button ID that was pressed
     */
    protected void buttonPressed(int id) 
    {
	    // Continue never closes the dialog; it toggles views in handleOKPressed. Ids other than
	    // the two custom ones fall back to the base behaviour.
	    if (id == ID_OK_BUTTON) 
	    { 
	    	handleOKPressed();
	    } else if (id == ID_CANCEL_BUTTON) 
	    {
	    	handleCancelPressed();
	    } else 
	    {
	    	super.buttonPressed(id);
	    }
    }	
 
    /**
	 * Creates and returns the contents of this dialog (except for the 
	 * button bar).
	 */
	protected Control createContents(Composite parent) 
	{
        return super.createContents(parent);
	}    

	/**
	 * Creates the menu options
	 * @param shell Shell where the menu will be created
	 */
	protected void createmenu(Shell shell) {
		
			// Builds a menu bar with File, Edit and Help cascades on the given shell;
			// createDialogArea calls it after the content is built.
			Menu menu = new Menu (shell, SWT.BAR);
			Menu submenu;
			
			shell.setMenuBar (menu);
		    MenuItem file = new MenuItem (menu, SWT.CASCADE);
		    file.setText ("&File");
		    
		    Menu filemenu = new Menu (shell, SWT.DROP_DOWN);
		    file.setMenu (filemenu);
	
		    MenuItem closeItem = new MenuItem (filemenu, SWT.PUSH);
		    closeItem.setText ("&Close");
		
		    Image imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ERROR);
		    closeItem.setImage(imag);
		    
		    MenuItem edit = new MenuItem (menu, SWT.CASCADE);
		    edit.setText ("&Edit");
		    
		    submenu = new Menu (shell, SWT.DROP_DOWN);
		    edit.setMenu (submenu);
		
		    MenuItem preferences = new MenuItem (submenu, SWT.PUSH);
		    preferences.setText ("&Preferences");
		    
		    imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PIN_EDITOR);
		    preferences.setImage(imag);
		    
		    MenuItem BManager = new MenuItem (submenu, SWT.PUSH);
		    BManager.setText ("&Backups Manager");
		    BManager.addListener (SWT.Selection, new Listener () {
				public void handleEvent (Event event) {
					// The Backups Manager opens on a new top-level Shell, not as a child of this
					// dialog's shell, with close, minimise, maximise and resize styles.
					BackupManager BM = new BackupManager (new Shell(), SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
					BM.open();
				}
			});
		    
		    imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_LAUNCH_BM);
		    BManager.setImage(imag);
		    
		    preferences.addListener (SWT.Selection, new Listener ()
		    {
		        public void handleEvent (Event e)
		        {
		            showPreferences();			            
		        }
		    });
		    
		    closeItem.addListener (SWT.Selection, new Listener () 
		    {
		        public void handleEvent (Event e)
		        {
		            // File > Close calls cancelPressed directly and skips handleCancelPressed, so
		            // the shared state is then emptied only by the dispose listener in
		            // createDialogArea.
		            cancelPressed();
		        }
		    });
		
		    MenuItem help = new MenuItem (menu, SWT.CASCADE);
		    help.setText ("&Help");
		    submenu = new Menu (shell, SWT.DROP_DOWN);
		    help.setMenu (submenu);
		    
		    MenuItem helpContentsItem = new MenuItem (submenu, SWT.PUSH);
		    helpContentsItem.setText ("&Help Contents");
		    helpContentsItem.addListener (SWT.Selection, new Listener () 
		    {
		        public void handleEvent (Event e)
		        {
		            showHelp();
		        }
		    });
		    
		    imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_HELP_CONTENTS);
		    helpContentsItem.setImage(imag);
		    
		    MenuItem aboutItem = new MenuItem (submenu, SWT.PUSH);
		    aboutItem.setText ("&About");
		    
		    aboutItem.addListener (SWT.Selection, new Listener () {
				public void handleEvent (Event e) {
					AboutDialog about = new AboutDialog(new Shell());
					about.open();   	
				   }
			});
		    
		    imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO_TSK);
		    aboutItem.setImage(imag);
	}
    
    /**
     * Creates the elements that check the package manager. Overrides parent createDialogArea
     * to set custom tray elements
     */
    protected Control createDialogArea(final Composite parent) 
    {
        Composite dialogComp = (Composite)super.createDialogArea(parent);
        
        // The tables, maps and selections are static and outlive the dialog; this listener empties
        // them, clears the update view and marks the manager as not running when the dialog area
        // is disposed, so the next instance starts from nothing.
        dialogComp.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
	
				OpenPackageManager.isrunning = false;
				
				// Resetting HashTables
				myactions.clear();
			    actionList.clear();
				// Empties whatever map mypackages refers to at this point: the one passed to the
				// constructor, or the one Updates.getPackages() returned after a refresh.
				mypackages.clear();
				
				if ( actions != null && !actions.isDisposed() )
					actions.clearAll();
			    
			    if(packagetable != null && !packagetable.isDisposed())
			    	packagetable.clearAll();
			    
			    showpackage = null;
				actionpackage = null;
			    
			    if (cUpdate != null)
			    	cUpdate.clearelements();
			}        	
        });
        
		addContent(dialogComp);

		// The menu goes on this dialog's shell, which already exists here because create builds
		// the shell before the contents.
		this.createmenu(this.getShell());
					   
		return dialogComp;
	}
    
    protected void addContent(Composite dialogComp) {
        // Wraps the content in a one-column grid that fills vertically; the title and message come
        // from the fields at this moment.
        Composite topComp = new Composite(dialogComp,SWT.NONE);
		GridData gd = new GridData(SWT.FILL,SWT.FILL,false,true);
		topComp.setLayoutData(gd);
		topComp.setLayout(new GridLayout(1,true));
        setTitle(DIALOG_TITLE);
        setMessage(DIALOG_MESSAGE);
        
        // Adding the rest of the dialog content
        createDialogContent(topComp);
   
        // Creating the separator
        Label separator = new Label(topComp,SWT.HORIZONTAL | SWT.SEPARATOR);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        separator.setLayoutData(gd);   
        
        // Lays out the area, then applyDialogFont sets the dialog font on the whole widget tree
        // below it.
        dialogComp.layout(true);
        applyDialogFont(dialogComp);  
	}
    
    /**
     * Creates the rest of the dialog tray elements
     * @param parent Parent composite
     */
    protected void createDialogContent(final Composite parent) 
    {		    	
    	// PM is running
    	OpenPackageManager.isrunning = true;
		
    	Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_MAIN_IMAGE);
    	setTitleImage(icon);
    	
    	/**** Main composite ****/
        cMain = new Composite(parent,SWT.BORDER);
        cMain.setLayout(sl);
        cMain.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        /**** Dialog composite ****/
        cDialog = new SashForm(cMain, SWT.HORIZONTAL);
        cDialog.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Left side Composite of the main dialog (Packages table)
        cPackages = new Composite(cDialog,SWT.NONE);
        cPackages.setLayout(new GridLayout(6,false));

        cPackages.addControlListener(new ControlListener(){
			public void controlResized(ControlEvent e) {
			}
			public void controlMoved(ControlEvent e) {
			}        	
        });
        
        // Right side composite of the main dialog (Actions table)
        cRequest = new Composite(cDialog, SWT.NONE);
        cRequest.setLayout(new GridLayout(1,false));

        cRequest.addControlListener(new ControlListener(){
			public void controlResized(ControlEvent e) {
			}
			public void controlMoved(ControlEvent e) {
			}        	
        });
        
        /*********************************************************************************
         * Filter Options group
         *********************************************************************************/
        GridData data;
        Group filter_group = new Group(cPackages, SWT.NONE);
        filter_group.setText("Filter Options");
        
        // Five columns: a caption label in the first and four controls per row after it. The
        // filter text spans three columns with Advanced Search in the last, and a blank label pads
        // the final row so its two checkboxes line up under the others.
        GridLayout gridLayout= new GridLayout(5, false);
    	GridData gridData= new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
	    
    	filter_group.setLayout(gridLayout);
    	filter_group.setLayoutData(gridData);

        Label filter = new Label(filter_group,SWT.NONE);
		filter.setText("Filter:");
		GridData gd = new GridData(SWT.FILL,SWT.CENTER,false,false,1,1);
		filter.setLayoutData(gd);

		filtertext = new Text(filter_group,SWT.SINGLE | SWT.BORDER); 			
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);	
		
		filtertext.setLayoutData(gd);
		filtertext.setToolTipText("Type here the name of the package.");
		filtertext.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Stores the trimmed text so later checkbox changes reuse it. With name false,
				// contains true and description false, a package passes when its lower-cased name
				// contains the lower-cased text, e.g. 'net' matches 'Network Tools'; an empty text
				// lets every name through.
				filterTemplate = filtertext.getText().trim();
				// Argument order: installed, not installed, name, contains, description, fix,
				// update, feature (new content), document, before, after, two dates, only new,
				// show not-compatible, upgradeable, other. The date checks are always off from
				// this dialog.
				packagetable = filter(filterTemplate, packagetable, 
						show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
						show_fixes.getSelection(), show_updates.getSelection(), 
						show_new_content.getSelection(), show_notes.getSelection(),
						false, false, "", "", 
						show_new.getSelection(), show_compatible.getSelection(), 
						show_upgradeable.getSelection(), show_other.getSelection());
				showpackage = null;
			}        	
        });
		
		Button advanced_search = new Button(filter_group, SWT.PUSH);
		advanced_search.setText("Advanced Search");
		advanced_search.setToolTipText("Go to the advanced package search mode.");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		advanced_search.setLayoutData(data);		
		advanced_search.setEnabled(false); // AdvancedSearch now filters only MainDialog's table
		advanced_search.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				AdvancedSearch searchDialog = new AdvancedSearch(current.getShell(), "Advanced Package Search", null);
				searchDialog.open();
			}
			
		});
		
		Label basic_filter = new Label(filter_group,SWT.NONE);
		basic_filter.setText("Basic filter:");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		basic_filter.setLayoutData(data);
		
		show_new = new Button(filter_group, SWT.CHECK);
		show_new.setText("Show only new");
		show_new.setToolTipText("When checked only new packages are displayed.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_new.setLayoutData(data);
		// Unchecked by default, so new and old packages are listed together.
		show_new.setSelection(false);	
		show_new.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				showpackage = null;
				packagetable = filter(filterTemplate, packagetable, 
						show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
						show_fixes.getSelection(), show_updates.getSelection(), 
						show_new_content.getSelection(), show_notes.getSelection(),
						false, false, "", "", 
						show_new.getSelection(), show_compatible.getSelection(), 
						show_upgradeable.getSelection(), show_other.getSelection());
			}
		});
	
		show_installed = new Button(filter_group, SWT.CHECK);
		show_installed.setText("Show installed");
		show_installed.setToolTipText("Show/hide installed packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_installed.setLayoutData(data);
		show_installed.setSelection(true);	
		show_installed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				// Each checkbox listener resets showpackage because the rebuilt table keeps no
				// selection, then refilters with all current checkbox states; both branches make
				// the same call and differ only in the static flag they set.
				if (show_installed.getSelection()==true) {
					checkinstalled = true;
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(), 
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checkinstalled = false;
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});
		
		show_not_installed = new Button(filter_group, SWT.CHECK);
		show_not_installed.setText("Show not installed");
		show_not_installed.setToolTipText("Show/hide not installed packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_not_installed.setLayoutData(data);
		show_not_installed.setSelection(true);	
		show_not_installed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				if (show_not_installed.getSelection()==true) {
					checkuninstalled = true;
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checkuninstalled = false;
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});
		
		show_upgradeable = new Button(filter_group, SWT.CHECK);
		show_upgradeable.setText("Show upgradable");
		show_upgradeable.setToolTipText("Show/hide upgradable packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_upgradeable.setLayoutData(data);
		show_upgradeable.setSelection(true);	
		show_upgradeable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {	
				
				if (show_upgradeable.getSelection()==true) {
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					showpackage = null;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});
		
		Label separator = new Label(filter_group,SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		separator.setLayoutData(data);
				
		Label adv_filter = new Label(filter_group,SWT.NONE);
		adv_filter.setText("Advanced:");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		adv_filter.setLayoutData(data);		
		
		show_compatible = new Button(filter_group, SWT.CHECK);
		show_compatible.setText("Show not-compatible");
		show_compatible.setToolTipText("When checked not-compatible packages are displayed.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_compatible.setLayoutData(data);
		// Unchecked by default, so the table starts with only packages whose getMatchs() is true.
		show_compatible.setSelection(false);	
		show_compatible.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {					
				if (show_compatible.getSelection()==true) {
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});
		
		show_updates = new Button(filter_group, SWT.CHECK);
		show_updates.setText("Show updates");
		show_updates.setToolTipText("Show/hide update packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_updates.setLayoutData(data);
		show_updates.setSelection(true);	
		show_updates.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {			 
								
				if (show_updates.getSelection()==true) {
					checkupdates = true;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checkupdates = false;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});	
		
		show_fixes = new Button(filter_group, SWT.CHECK);
		show_fixes.setText("Show fixes");
		show_fixes.setToolTipText("Show/hide patch and fix packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_fixes.setLayoutData(data);
		show_fixes.setSelection(true);	
		show_fixes.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {	
	
				if (show_fixes.getSelection()==true) {
					checkfixes = true;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checkfixes = false;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});	
		
		show_notes = new Button(filter_group, SWT.CHECK);
		show_notes.setText("Show documents");
		show_notes.setToolTipText("Show/hide documentation packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_notes.setLayoutData(data);
		show_notes.setSelection(true);	
		show_notes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {	
							
				if (show_notes.getSelection()==true) {
					checknotes = true;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checknotes = false;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});	
	
		// Placeholder in the first column so the last two checkboxes sit under the ones above.
		Label empt = new Label(filter_group,SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		empt.setLayoutData(data);
		
		show_new_content = new Button(filter_group, SWT.CHECK);
		show_new_content.setText("Show new contents");
		show_new_content.setToolTipText("Show/hide new content packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_new_content.setLayoutData(data);
		show_new_content.setSelection(true);	
		show_new_content.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	
				if (show_new_content.getSelection()==true) {
					checknew = true;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					checknew = false;
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});	
		
		show_other = new Button(filter_group, SWT.CHECK);
		show_other.setText("Show other packages");
		show_other.setToolTipText("Show/hide other kind of packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_other.setLayoutData(data);
		show_other.setSelection(true);	
		show_other.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {	
				
				if (show_other.getSelection()==true) {
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				} else {
					packagetable = filter(filterTemplate, packagetable, 
							show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
							show_fixes.getSelection(), show_updates.getSelection(), 
							show_new_content.getSelection(), show_notes.getSelection(),
							false, false, "", "",
							show_new.getSelection(), show_compatible.getSelection(), 
							show_upgradeable.getSelection(), show_other.getSelection());
				}
			}
		});	
				
		/*********************************************************************************
		 * Execute group (Request list)
		 *********************************************************************************/
	    Group action_group = new Group(cRequest, SWT.NONE);
	    action_group.setText("Package Requests");
	    
	    gridLayout= new GridLayout();
	    gridLayout.numColumns = 3;
		gridData= new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
		action_group.setLayout(gridLayout);
		action_group.setLayoutData(gridData);
						
		Label remove_action_label = new Label(action_group,SWT.LEFT);
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		remove_action_label.setLayoutData(data);
		remove_action_label.setText("Request list:");
		
		remove_request = new Button(action_group, SWT.PUSH);	
		data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_REMOVE);
		remove_request.setImage(icon);
		remove_request.setToolTipText("Removes the selected request from the request list.");
		remove_request.setText("Remove selected request");
		remove_request.setLayoutData(data);
		remove_request.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	
			public void widgetSelected(SelectionEvent e) {
				// Needs a row picked in the request list first. removeaction may refuse with a
				// warning, and either way the Continue state is recomputed from actionList.
				if( actionpackage != null ){
					removeaction(actionpackage, actions.getSelectionIndex());
				}
				if (!actionList.isEmpty()) 
					continuebutton.setEnabled(true);
				else
					continuebutton.setEnabled(false);
			}
			
		});
		
		actions = new Table (action_group, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        actions.setLinesVisible (true);
		actions.setHeaderVisible (true);
		
		TableColumn actionid = new TableColumn(actions, SWT.CENTER);
		TableColumn actionname = new TableColumn (actions, SWT.CENTER);
        TableColumn actionaction = new TableColumn (actions, SWT.CENTER);
	    
        // Zero width hides the id, which is still the column 0 text and so appears in the row's
        // toString.
        actionid.setWidth(0);
        actionname.setText ("Package name");
        actionname.setWidth(180);
        actionaction.setText("Request");
        actionaction.setWidth(55);

        actions.setLayoutData(data);
        // Splitting on '{' and then '}' reduces a string such as 'TableItem {17}' to '17', the
        // hidden first column's id, which then looks up the picked package in myactions.
        actions.addListener (SWT.MouseDown, new Listener () {
			public void handleEvent (Event event) {
				String text = "";
				
				if(actions.getSelectionIndex()!=-1) {
					TableItem [] selection = actions.getSelection();
					text = selection[0].toString();
					
					// The item text looks like "TableItem {id}"
					StringTokenizer st = new StringTokenizer(text, "{");
					text = st.nextToken();
					text = st.nextToken();
					st = new StringTokenizer(text, "}");
					text = st.nextToken();
					text = text.trim();
					if(text!=null && text !="") 
						actionpackage = myactions.get(Integer.valueOf(text));
				}
			}
		});
        
        clear_table = new Button(action_group, SWT.PUSH | SWT.RIGHT);
        clear_table.setText("Remove all requests");
        clear_table.setToolTipText("Removes all install/uninstall requests from the list");
        clear_table.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        clear_table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Resets all request state together: the map, list and rows of requests, the
				// addaction working lists, and the intable mark and request on every known
				// package, so no package still looks queued.
				myactions.clear();
				actions.clearAll();
				actions.setItemCount(0);
				actionList.clear();
				initial_package = "";
				dependency_packages.clear();
				second_dependency_packages.clear();

				continuebutton.setEnabled(false);
				actionpackage = null;
				
				// Walks every id in the package map and clears both marks on each package.
				if(mypackages!=null){
					Enumeration en = mypackages.keys();
					
					while( en.hasMoreElements() ){
						int packid = (Integer) en.nextElement();
						
						mypackages.get(packid).setintable(false);
						mypackages.get(packid).setrequestnull();			
					}
				}				
            }
		});

        /*********************************************************************************
		 * Primary Table (Packages)
		 *********************************************************************************/
	    Group packages_group = new Group(cPackages, SWT.NONE);
        packages_group.setText("Packages");
        
        //use a gridLayout to layout the form
		gridLayout=new GridLayout(4,false);
		
		//set the layout data for this composite to make the  
		//groupbox span all 4 columns and fill the horizontal space
		gridData= new GridData(SWT.FILL, SWT.FILL, true, true, 4, 2);
		packages_group.setLayout(gridLayout);
		packages_group.setLayoutData(gridData);
		 
		
        // The table spans the group's four columns and is created before the four buttons, which
        // therefore take the row below it.
        packagetable = createPackageList(packages_group);
		
		install_package = new Button(packages_group, SWT.PUSH);	
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALL);
		install_package.setImage(icon);
		install_package.setToolTipText("Request the \"Installation\" or \"Update\" of the selected package.");
		// Disabled until a row is selected; the table's selection listener enables it according to
		// the package status and getMatchs().
		install_package.setEnabled(false);
		install_package.setText(" Request Install ");
		setButtonLayoutData(install_package);
		
		install_package.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	
			public void widgetSelected(SelectionEvent e) {
				// A package already in the request list is skipped. Outdated status, compared
				// case-insensitively after trimming, makes an Update request and any other status
				// an Install request, before addaction checks dependencies.
				if( showpackage != null && !showpackage.getintable()){
					if( showpackage.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase()) )
						showpackage.setrequest("Update");
					else
						showpackage.setrequest("Install");
					
					addaction(showpackage);
				}
				
				if (!actionList.isEmpty()) 
					continuebutton.setEnabled(true);
				else
					continuebutton.setEnabled(false);
			}
			
		});
        
		uninstall_package = new Button(packages_group, SWT.PUSH);	
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UNINSTALL);
		uninstall_package.setImage(icon);
		uninstall_package.setToolTipText("Request the \"Uninstallation\" of the selected package.");
		uninstall_package.setEnabled(false);
		uninstall_package.setText("Request Uninstall");
		setButtonLayoutData(uninstall_package);

		
		uninstall_package.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	
			public void widgetSelected(SelectionEvent e) {
				// Sets an Uninstall request; addaction then looks for packages that still need
				// this one and may refuse with a warning instead of queuing it.
				if( showpackage != null && !showpackage.getintable()){
					showpackage.setrequest("Uninstall");
					addaction(showpackage);
				}
				
				if (!actionList.isEmpty()) 
					continuebutton.setEnabled(true);
				else
					continuebutton.setEnabled(false);
			}
			
		});

		package_info = new Button(packages_group, SWT.PUSH);	
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO);
		package_info.setImage(icon);
		package_info.setToolTipText("Show detailed information about the selected package.");
		package_info.setEnabled(true);
		package_info.setText("Package information");
		setButtonLayoutData(package_info);
		
		package_info.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	
			public void widgetSelected(SelectionEvent e) {
				if( showpackage != null ){
					mydescdialog = new DescDialog(current.getShell(), 
							showpackage.getname() + " information", null, showpackage, true);
					mydescdialog.setBlockOnOpen(true);
					mydescdialog.open();
				}
			}
		});     
        
		refresh = new Button(packages_group, SWT.PUSH);	
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_REFRESH);
		refresh.setImage(icon);
		refresh.setText("Refresh");
		refresh.setToolTipText("Refresh the Package Table from the repositories.");
		setButtonLayoutData(refresh);
		refresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		refresh.setEnabled(true);
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// true reloads on the UI thread under a busy cursor and refilters the table in
				// place, instead of opening a progress dialog.
				refreshPackages(true);
            }
        });
        
		// The main view shows first; the packages side gets 71 parts of the sash width and the
		// requests side 29.
		sl.topControl = cDialog;
		cDialog.setWeights(new int[] {71,29});

		cMain.layout();
    }

    /**
     * Creates the list of packages for the main table
     * @param parent The parent composite holding the table
     * @return The packages table.
     */
    private Table createPackageList(Composite parent)
    {    	
		// Single-selection table whose rows show id, name, status, size, type and short
		// description; the layout below keeps the id column at zero width.
		final Table t = new Table(parent, SWT.SINGLE | SWT.RESIZE | SWT.FULL_SELECTION |
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        t.setEnabled(true);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        t.setLayoutData(gd);
		FontData fd = t.getFont().getFontData()[0];
		FontData fd2 = t.getFont().getFontData()[0];
		FontData fd3 = t.getFont().getFontData()[0];
		
		// The three derived fonts mark rows: new and not matching gets bold italic, new alone
		// bold, not matching alone italic, and every other row keeps the table font.
		fd.setStyle(SWT.BOLD);
		fd2.setStyle(SWT.ITALIC);
		fd3.setStyle(SWT.BOLD | SWT.ITALIC);
		final Font boldFont = new Font(this.getShell().getDisplay(), fd);
		final Font italicFont = new Font(this.getShell().getDisplay(), fd2);
		final Font boldItalicFont = new Font(this.getShell().getDisplay(), fd3);
		
		TableColumn tableid = new TableColumn (t, SWT.CENTER);
        tableid.setText ("ID");
		
        TableColumn namecolumn = new TableColumn (t, SWT.LEFT);		
        namecolumn.setText ("Name");
        // Header click sorts by name with an insertion sort that moves rows: for each row i it
        // finds the first earlier row j that collates after it, makes a copy at index j, disposes
        // the old row and re-reads the items. E.g. names C, A, B become A, C, B after i = 1 and A,
        // B, C after i = 2.
        namecolumn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// sort column 1
				TableItem[] items = t.getItems();
				// The collator follows the default locale, so the order follows local alphabetic
				// rules rather than raw character codes.
				Collator collator = Collator.getInstance(Locale.getDefault());
				for (int i = 1; i < items.length; i++) {
					String value1 = items[i].getText(1);
					for (int j = 0; j < i; j++) {
						String value2 = items[j].getText(1);
						if (collator.compare(value1, value2) < 0) {
							// Copies all six column texts because the old row is disposed below;
							// the font and relevance icon are rebuilt from mypackages, looked up
							// by the id in column 0.
							String[] values = {items[i].getText(0), items[i].getText(1),
								items[i].getText(2), items[i].getText(3), items[i].getText(4),
								items[i].getText(5)
							};
							// Inserting at index j puts the copy before row j; the row count is
							// back to what it was once the old row is disposed.
							TableItem item = new TableItem(t, SWT.NULL, j);
							item.setText(values);
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() && 
									!mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(boldItalicFont);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() ){
								item.setFont(boldFont);
							}
							else if( !mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(italicFont);
							}
							// Set the image of the relevance
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
								item.setImage(1,icon);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
								item.setImage(1,icon);
							}
							// Disposed only after its texts are copied and its id has been read;
							// the status and type icons below come from the copied values.
							items[i].dispose();
							// Set the image of the Status
							Image icon = null;
							// Status icon: Installed and Outdated each have their own icon and any
							// other status gets the not-installed one.
							if (values[2].toLowerCase().trim().equals("Installed".toLowerCase())){
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
								item.setImage(2,icon);
							}
							else if (values[2].toLowerCase().trim().equals("Outdated".toLowerCase()))
							{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
								item.setImage(2,icon);
							}
							else{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
								item.setImage(2,icon);
							}
							// Set the image of the Type
							Image imag = null;
							// The type icon is chosen from the displayed type text, lower-cased
							// and trimmed; a type-4 package whose own type name matches none of
							// these four texts gets the generic package icon.
							if (values[4].toLowerCase().trim().equals("new content")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
							}
							else if (values[4].toLowerCase().trim().equals("patch/fix")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
							}
							else if (values[4].toLowerCase().trim().equals("update")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
							}
							else if (values[4].toLowerCase().trim().equals("document")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
							}
							else{
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
							}
							item.setImage(4,imag);
							
							// The array still holds the disposed row, so it is re-read before the
							// break moves on to the next i, which is the next unsorted row.
							items = t.getItems();
							break;
						}
					}
				}
			}
		});		
	    
        TableColumn statuscolumn = new TableColumn (t, SWT.LEFT);		
        statuscolumn.setText ("Status");
        // Sorts by status text with the same insertion sort, so rows come in collator order such
        // as Installed, Not installed, Outdated.
        statuscolumn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// sort column 2
				TableItem[] items = t.getItems();
				Collator collator = Collator.getInstance(Locale.getDefault());
				for (int i = 1; i < items.length; i++) {
					String value1 = items[i].getText(2);
					for (int j = 0; j < i; j++) {
						String value2 = items[j].getText(2);
						if (collator.compare(value1, value2) < 0) {
							String[] values = {items[i].getText(0), items[i].getText(1),
								items[i].getText(2), items[i].getText(3), items[i].getText(4),
								items[i].getText(5)
							};
							TableItem item = new TableItem(t, SWT.NULL, j);
							item.setText(values);
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() && 
									!mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(boldItalicFont);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() ){
								item.setFont(boldFont);
							}
							else if( !mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(italicFont);
							}
							// Set the image of the relevance
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
								item.setImage(1,icon);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
								item.setImage(1,icon);
							}
							items[i].dispose();
							// Set the image of the Status
							Image icon = null;
							if (values[2].toLowerCase().trim().equals("Installed".toLowerCase())){
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
								item.setImage(2,icon);
							}
							else if (values[2].toLowerCase().trim().equals("Outdated".toLowerCase()))
							{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
								item.setImage(2,icon);
							}
							else{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
								item.setImage(2,icon);
							}
							// Set the image of the Type
							Image imag = null;
							if (values[4].toLowerCase().trim().equals("new content")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
							}
							else if (values[4].toLowerCase().trim().equals("patch/fix")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
							}
							else if (values[4].toLowerCase().trim().equals("update")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
							}
							else if (values[4].toLowerCase().trim().equals("document")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
							}
							else{
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
							}
							item.setImage(4,imag);
							
							items = t.getItems();
							break;
						}
					}
				}
			}
		});	
	    
        TableColumn sizecolumn = new TableColumn (t, SWT.RIGHT);		
        sizecolumn.setText ("Size");
        // Sorts by size with the same row-moving insertion sort but largest first: a row moves
        // before the first earlier row with a smaller number.
        sizecolumn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// sort column 3
				TableItem[] items = t.getItems();
				for (int i = 1; i < items.length; i++) {
					// Drops the last two characters and parses the rest as an int, so each size
					// text must be an integer followed by exactly two more characters; e.g. 1500
					// followed by two letters compares as 1500. Any other form makes
					// Integer.valueOf throw NumberFormatException.
					String value1 = items[i].getText(3).substring(0, items[i].getText(3).length() - 2);
					int number1 = Integer.valueOf(value1);
					for (int j = 0; j < i; j++) {
						String value2 = items[j].getText(3).substring(0, items[j].getText(3).length() - 2);
						int number2 = Integer.valueOf(value2);
						// Strictly greater, so rows with equal sizes keep their relative order.
						if (number1 > number2) {
							String[] values = {items[i].getText(0), items[i].getText(1),
								items[i].getText(2), items[i].getText(3), items[i].getText(4),
								items[i].getText(5)
							};
							TableItem item = new TableItem(t, SWT.NULL, j);
							item.setText(values);
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() && 
									!mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(boldItalicFont);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() ){
								item.setFont(boldFont);
							}
							else if( !mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(italicFont);
							}
							// Set the image of the relevance
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
								item.setImage(1,icon);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
								item.setImage(1,icon);
							}
							items[i].dispose();
							// Set the image of the Status
							Image icon = null;
							if (values[2].toLowerCase().trim().equals("Installed".toLowerCase())){
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
								item.setImage(2,icon);
							}
							else if (values[2].toLowerCase().trim().equals("Outdated".toLowerCase()))
							{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
								item.setImage(2,icon);
							}
							else{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
								item.setImage(2,icon);
							}
							// Set the image of the Type
							Image imag = null;
							if (values[4].toLowerCase().trim().equals("new content")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
							}
							else if (values[4].toLowerCase().trim().equals("patch/fix")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
							}
							else if (values[4].toLowerCase().trim().equals("update")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
							}
							else if (values[4].toLowerCase().trim().equals("document")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
							}
							else{
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
							}
							item.setImage(4,imag);
							
							items = t.getItems();
							break;
						}
					}
				}
			}
		});	
	    
        TableColumn typecolumn = new TableColumn (t, SWT.LEFT);		
        typecolumn.setText ("Type");
        typecolumn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// sort column 4 alphabetically
				TableItem[] items = t.getItems();
				// Same insertion sort as the name column, on the type text.
				Collator collator = Collator.getInstance(Locale.getDefault());
				for (int i = 1; i < items.length; i++) {
					String value1 = items[i].getText(4);
					for (int j = 0; j < i; j++) {
						String value2 = items[j].getText(4);
						if (collator.compare(value1, value2) < 0) {
							String[] values = {items[i].getText(0), items[i].getText(1),
								items[i].getText(2), items[i].getText(3), items[i].getText(4),
								items[i].getText(5)
							};
							TableItem item = new TableItem(t, SWT.NULL, j);
							item.setText(values);
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() && 
									!mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(boldItalicFont);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getNew() ){
								item.setFont(boldFont);
							}
							else if( !mypackages.get(Integer.valueOf(items[i].getText(0))).getMatchs() ){
								item.setFont(italicFont);
							}
							// Set the image of the relevance
							if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
								item.setImage(1,icon);
							}
							else if( mypackages.get(Integer.valueOf(items[i].getText(0))).getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
								Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
								item.setImage(1,icon);
							}
							items[i].dispose();
							// Set the image of the Status
							Image icon = null;
							if (values[2].toLowerCase().trim().equals("Installed".toLowerCase())){
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
								item.setImage(2,icon);
							}
							else if (values[2].toLowerCase().trim().equals("Outdated".toLowerCase()))
							{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
								item.setImage(2,icon);
							}
							else{
								icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
								item.setImage(2,icon);
							}
							// Set the image of the Type
							Image imag = null;
							if (values[4].toLowerCase().trim().equals("new content")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
							}
							else if (values[4].toLowerCase().trim().equals("patch/fix")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
							}
							else if (values[4].toLowerCase().trim().equals("update")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
							}
							else if (values[4].toLowerCase().trim().equals("document")){
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
							}
							else{
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
							}
							item.setImage(4,imag);
							
							items = t.getItems();
							break;
						}
					}
				}
			}           	
        });    
	    
        TableColumn desccolumn = new TableColumn (t, SWT.LEFT | SWT.H_SCROLL);		
        desccolumn.setText ("Description");

        t.setHeaderVisible (true);
        t.setLinesVisible (true);

        // Initial fill: rows are added in the map's key enumeration order, so the table starts
        // unsorted until a header is clicked.
        if( mypackages != null && mypackages.size() != 0 ){
			String[] idlist;
			idlist = new String[mypackages.size()];
			Enumeration e = mypackages.keys();
			
			int i;
			// Runs size + 1 times; the hasMoreElements check makes the last pass do nothing, so
			// idlist is never indexed at its length.
			for( i = 0; i <= mypackages.size(); i++ ){
				if( e.hasMoreElements() ){
					idlist[i] = e.nextElement().toString();
					Package mypackage = mypackages.get(Integer.valueOf(idlist[i]));
					// Only packages with getMatchs() true are listed here; non-matching ones
					// appear only after a filter call with Show not-compatible checked.
					if( mypackage.getMatchs() ){
						String type = "";
						Image imag = null;
						
						TableItem ti;
						ti = new TableItem (t, SWT.LEFT);
						
						if( mypackage.getNew() && !mypackage.getMatchs() ){
							ti.setFont(boldItalicFont);
						}
						else if( mypackage.getNew() ){
							ti.setFont(boldFont);
						}
						else if( !mypackage.getMatchs() ){
							ti.setFont(italicFont);
						}
						
						// Maps the numeric type to its column text and icon: 0 New Content, 1
						// Patch/Fix, 2 Update, 3 Document, 4 the package's own type name; any
						// other value leaves the text empty and no icon.
						switch ( mypackage.gettype() ) {
							case 0:
								type = "New Content";	
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
								break;
							case 1:
								type = "Patch/Fix";
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
								break;
							case 2:
								type = "Update";
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
								break;
							case 3:
								type = "Document";
								imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
								break;
					        case 4:
					        	type = mypackage.gettypename();
					        	imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
					        	break;
							default:
								break;
						}									
						
						// The id is stored as item data as well as column 0 text; the selection
						// listeners in this class read it back from the column text.
						ti.setData("packageId", mypackage.getid());
						ti.setText (new String[] { String.valueOf(mypackage.getid()), mypackage.getname(), mypackage.getstatus() , 
								mypackage.getsize(), type, mypackage.getminidesc() });
						ti.setImage(4, imag);
						
						// Relevance CRITICAL or RECOMMENDED, compared case-insensitively, puts its
						// icon in the name column; any other value leaves the name without an
						// icon.
						if( mypackage.getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
							Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
							ti.setImage(1,icon);
						}
						else if( mypackage.getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
							Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
							ti.setImage(1,icon);
						}
							
						if (mypackage.getstatus().toLowerCase().trim().equals("Installed".toLowerCase())){
							Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
							ti.setImage(2,icon);
						}
						else if (mypackage.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase()))
						{
							Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
							ti.setImage(2,icon);
						}
						else{
							Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
							ti.setImage(2,icon);
						}
					}
				}
			}
		}        
        else {
        	TableItem ti;
        	
			// Placeholder row with an empty column 0, which the selection listener recognises and
			// deselects.
			ti = new TableItem (t, SWT.LEFT);
			ti.setText(1, "No packages available");
			ti.setFont(italicFont);        	
        }
	          
		    // ColumnWeightData takes weight, minimum width and resizable: the id column gets
		    // weight 0 and width 0 so it stays hidden, the next four have fixed minimums, and the
		    // description column takes weight 4.
		    AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(t); 
			// Packing the description column first makes the table's preferred width p.x include
			// that column's full text; p.x then becomes the column's minimum, after its current
			// width is set to 1.
			desccolumn.pack();
			Point p = t.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			desccolumn.setWidth(1);
			tableLayout.addColumnData(new ColumnWeightData(0, 0, false));
			tableLayout.addColumnData(new ColumnWeightData(1, 180, true));
			tableLayout.addColumnData(new ColumnWeightData(1, 110, true));
			tableLayout.addColumnData(new ColumnWeightData(1, 60, true));
			tableLayout.addColumnData(new ColumnWeightData(1, 130, true));
			tableLayout.addColumnData(new ColumnWeightData(4, p.x, true));
			t.layout();

		    // Double click opens the description of the package set by the last selection event;
		    // nothing happens when none is set.
		    t.addListener (SWT.MouseDoubleClick, new Listener () {
			public void handleEvent (Event e) {
				
				if( showpackage != null ){
					mydescdialog = new DescDialog(new Shell(), showpackage.getname() + " information",
							null, showpackage, true);
					mydescdialog.setBlockOnOpen(true);
					mydescdialog.open();
				}				
			}
		});
	    
	    // Reads the id from the row the same way as the request list does, sets showpackage, then
	    // enables the request buttons by status; e.g. an Outdated matching package enables both
	    // and relabels install as Request Update.
	    t.addSelectionListener(new SelectionAdapter()  {
	    	public void widgetSelected(SelectionEvent e)
			{
			
					String text = "";
					
					if(t.getSelectionIndex()!=-1) {
						
						TableItem [] selection = t.getSelection();
						text = selection[0].toString();
						
						// The item text looks like "TableItem {id}"
						StringTokenizer st = new StringTokenizer(text, "{");
						text = st.nextToken();
						text = st.nextToken();
						st = new StringTokenizer(text, "}");
						// 'TableItem {}' leaves '}' as the second token, which marks the
						// placeholder row with its empty id; the selection is then dropped.
						if (text.equals("}")) {
							showpackage = null;
							t.deselectAll();
						} 
						else {
							text = st.nextToken();
							text = text.trim();
							if(text!=null && text !="") 
								showpackage = mypackages.get(Integer.valueOf(text));
							
							// A package that does not match has both request buttons disabled
							// whatever its status.
							if( showpackage != null ){
								if( showpackage.getstatus().trim().toLowerCase().equals("Installed".toLowerCase()) ){
									// install is disabled; uninstall only when the package matches
									if( showpackage.getMatchs() ){
										install_package.setEnabled(false);
										uninstall_package.setEnabled(true);
									}else{
										install_package.setEnabled(false);
										uninstall_package.setEnabled(false);
									}
								} else if( showpackage.getstatus().trim().toLowerCase().equals("Outdated".toLowerCase()) ){
									// both buttons enabled only if the package matches
									install_package.setText("Request Update");
									if( showpackage.getMatchs() ){
										install_package.setEnabled(true);
										uninstall_package.setEnabled(true);
									} else {
										install_package.setEnabled(false);
										uninstall_package.setEnabled(false);
									}
								} else {
									install_package.setText(" Request Install ");
									if( showpackage.getMatchs() ){
										install_package.setEnabled(true);
										uninstall_package.setEnabled(false);
									} else {
										install_package.setEnabled(false);
										uninstall_package.setEnabled(false);
									}
								} 
							} else {
								// An id that is no longer in mypackages clears the selection
								// instead of leaving a row selected with no package behind it.
								t.deselectAll();
							}
						}
					}
			}
		});
		
		return t;   	
    }

	/**
	 * Configures the shell according to the current size, shell title, dialog title,
	 * and position
	 * @param newShell New shell to configure
	 */
	protected void configureShell(Shell newShell) {
		
		// Runs while create builds the shell, before contents and bounds; the minimum size uses
		// dialogWidth and dialogHeight as they are then, before initializeBounds may raise them.
		super.configureShell(newShell);
		newShell.setText(SHELL_TITLE);
		newShell.setMinimumSize(dialogWidth, dialogHeight);
	   
		// Keeps the update text as wide as the download table when the shell is resized
		ControlListener resizeListener = new ControlListener(){

			public void controlResized(ControlEvent e) {
				// Acts only while the update view exists and both widgets are live; the text keeps
				// its height and its y of 10.
				if(cUpdate!=null && !cUpdate.isDisposed()){
					if(UpdateComposite.text!=null && !UpdateComposite.text.isDisposed())
						UpdateComposite.text.setBounds(0, 10, UpdateComposite.downloadtable.getSize().x, UpdateComposite.text.getSize().y);
				}
			}

			public void controlMoved(ControlEvent e) {
			}
		};

		newShell.addControlListener(resizeListener);
	}
	
	/**
	 * Returns the title of the TitleAreaDialog shell
	 * @return Shell title
	 */
	protected String getShellTitle() {
		return SHELL_TITLE;
	}
	    
    /**
     * Closes the dialog
     * @return True if the dialog was closed
     */
    public boolean close()
    {	    	    	    	    	    	    	    	    	
    	// Disposes the filter fonts after super.close, so the rows that use them are already gone
    	// with the shell.
    	boolean closed = super.close();
    	if (filterFonts != null)
    		for (Font old : filterFonts)
    			old.dispose();
    	return closed;
    }
    	
	/**
	 * Returns initial size of the dialog.
	 * @return Point object with initial size
	 */
	protected Point getInitialSize() {
		return initialSize;
	}
	
	/**
	 * Method that executes when the cancel button is pressed
	 */
	protected void handleCancelPressed()
	{
		// Empties the shared request state and the update view before closing; cancelPressed then
		// sets the CANCEL return code and closes the dialog.
		mypackages.clear();
		myactions.clear();
		actionList.clear();
		showpackage = null;
		actionpackage = null;

		if( cUpdate != null )
			cUpdate.clearelements();
		
		// PackageManager finished running
		OpenPackageManager.isrunning = false;
		
		cancelPressed();		
	}
	
	/**
	 * Method that executes when the ok button is pressed
	 */
	protected void handleOKPressed()
    {
		// From the main view, builds a new UpdateComposite over the current requests and shows it;
		// from the update view, discards that composite and returns to the main view.
		if(sl.topControl == cDialog){
			cUpdate = new UpdateComposite(cMain, this, display);
			sl.topControl = cUpdate;
			continuebutton.setText("Back");
			continuebutton.setToolTipText("Back to the Package Manager main dialog.");
			
			if( UpdateComposite.line_info!=null && !UpdateComposite.line_info.isDisposed())
				UpdateComposite.line_info.setText("The above list contains your actions request list. If everything is correct press the Proceed button to commit the changes.");
			
			if( UpdateComposite.text!=null && !UpdateComposite.text.isDisposed())
				UpdateComposite.text.setText("");
			
			if( UpdateComposite.temp!=null )
				UpdateComposite.temp = "";
			
			setInfoImage(VALID_INFO_IMAGE);
			// e.g. three queued ids give '3 actions to be processed.'
			setInfoText(String.valueOf(actionList.size()) + " actions to be processed.");
			
			cMain.layout();
			
			cUpdate.handleDetailsPressed();
		}
		else {
			sl.topControl = cDialog;
			cUpdate.clearelements();
			
		    cUpdate = null;
			// Both request buttons start disabled again until a row is selected in the package
			// table.
			install_package.setEnabled(false);
			uninstall_package.setEnabled(false);
			
			continuebutton.setText("Continue");
			continuebutton.setToolTipText("Continue to the \"Execute Actions\" dialog.");
			// Continue is re-enabled only when requests remain in actionList.
			if (!actionList.isEmpty())
				continuebutton.setEnabled(true);
			else
				continuebutton.setEnabled(false);
			
			cMain.layout();
		}
			
    }

	/**
	 * Queues a package after checking dependencies. It may call itself for each dependency to
	 * install or for each cross-dependent package to uninstall, and may refuse with a warning
	 * instead of queuing; the static request state is changed only on success.
	 */
	public void addaction (Package add_package) {

		int i;
		
		// The first call of a chain records the name of the package the user asked for; nested
		// calls find it set, and only the call for that name queues the collected packages.
		if( initial_package.equals("") )
			initial_package = add_package.getname();			
		
		// Any request other than Install or Update, compared lower-cased and trimmed, takes the
		// uninstall path, which always ends with a return.
		if( !add_package.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) &&
			!add_package.getrequest().toLowerCase().trim().equals("Update".toLowerCase()) ){
			// Uninstall request: check which packages still need the current one
			ArrayList<Package> crossDependencies = new ArrayList<Package>();
			String message = "";
			String message2 = "";
			
			String[] idlist;
			idlist = new String[mypackages.size()];
			Enumeration e = mypackages.keys();
			
			// Scans every known package for ones that list this package's id among their
			// dependences.
			for( i = 0; i <= mypackages.size(); i++ ){
				if( e.hasMoreElements() ){
					idlist[i] = e.nextElement().toString();
					
					Package tmppackage = new Package();
					tmppackage = mypackages.get(Integer.valueOf(idlist[i]));
					
					// A dependent that is neither Installed nor Outdated only blocks when it is
					// itself in the request list; its name goes into message2.
					if( !tmppackage.getstatus().toLowerCase().trim().equals("Installed".toLowerCase()) &&
						!tmppackage.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase()) ){
						// Requested packages that depend on the current one
						if( tmppackage.getdependences() != null ){
							Integer[] dependences = tmppackage.getdependences();
							for(int j=0; j<dependences.length; j++){
								if( dependences[j].intValue() == add_package.getid() && tmppackage.getintable() ){
									if(message2.trim().equals("")) message2 = tmppackage.getname();
									else message2 = message2.concat(", " + tmppackage.getname());
								}
							}
						}
					} else if( tmppackage.getdependences() != null ){
						// Installed packages that depend on the current one
						Integer[] dependences = tmppackage.getdependences();
						for(int j=0; j<dependences.length; j++){
							// An Installed or Outdated dependent not in the request list blocks
							// the uninstall and goes into message, unless this package also
							// depends on it; such a mutual pair is collected in crossDependencies
							// for joint removal.
							if( dependences[j].intValue() == add_package.getid() && !tmppackage.getintable() ){
								Integer[] ourPackDepends = add_package.getdependences();
								boolean depends = false;
								if( ourPackDepends != null ){
									for(int u=0; u<ourPackDepends.length; u++){
										if( tmppackage.getid() == ourPackDepends[u].intValue() )
											depends = true;
									}
								}
								if( !depends ){
									if(message.trim().equals("")) message = tmppackage.getname();
									else message = message.concat(", " + tmppackage.getname());
								} else if( !crossDependencies.contains(tmppackage) && !crossDependence ){
									crossDependencies.add(tmppackage);
								}
							}
						}
					}
				}
			}
			
			// Only when nothing blocks and no cross pass is running: each mutual partner gets a
			// nested uninstall call while crossDependence is true, so that call does not start a
			// cross pass back. E.g. installed A and B depend on each other; uninstalling A queues
			// B first, then A. A partner the nested call could not queue lands in message.
			if( message2.trim().equals("") && message.trim().equals("") && !crossDependence ) { // checking cross dependences
				crossDependence = true;
				for( int k=0; k < crossDependencies.size(); k++ ){
					Package tmp = crossDependencies.get(k);
					// The lower-case request still takes the uninstall path, since every
					// comparison lower-cases it.
					tmp.setrequest("Uninstall".toLowerCase());	
					addaction(tmp);
					if( !tmp.getintable() ){
						tmp.setrequestnull();
						if( message.trim().equals("") ) message = tmp.getname();
						else message = message.concat(", " + tmp.getname());
					}
				}					
				crossDependence = false;
			}
			
			// Nothing blocks: the package is recorded in myactions and actionList, marked as
			// queued and made the current package.
			if( message2.trim().equals("") && message.trim().equals("") ) {
				myactions.put(add_package.getid(), add_package);
				add_package.setintable(true);		
				mypackages.remove(Integer.valueOf(add_package.getid()));
				actionList.add(add_package.getid());
				mypackages.put(add_package.getid(), add_package);					
				showpackage = add_package;
				
				refreshactiontable();
			} else if ( message2.trim().equals("") ) {
				// The three warnings separate installed dependents (message), requested dependents
				// (message2) and both.
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You are trying to uninstall package "+ add_package.getname()+ 
						", but the installed packages "+ message +" require it. Please remove these first." );
			} else if ( message.trim().equals("") ) {
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You are trying to uninstall package "+ add_package.getname()+ 
						", but packages "+ message2 +" require it. Please remove these from the request list first."  );						
			} else {
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You are trying to uninstall package "+ add_package.getname()+ 
						", but installed packages "+ message + " require it. Also packages "+ message2 +" that are to be installed require it. Please remove these first."  );						
			}
			
			// Every call on the uninstall path, nested cross calls included, ends by clearing the
			// chain state.
			second_dependency_packages.clear();
			dependency_packages.clear();
			initial_package = ""; 
			return;
		}
		
		// checking dependency packages only when request is for an installation
		if( add_package.getdependences() != null ){

			Package tmppackage;
			// For each dependency id, scans all packages for the one with that id.
			Integer[] dependences = add_package.getdependences();
			String[] idlist;
			idlist = new String[mypackages.size()];
			
			for(int j=0; j < dependences.length; j++){
				Enumeration e = mypackages.keys();
				
				for( i = 0; i <= mypackages.size(); i++ ){
					if( e.hasMoreElements() ){
						idlist[i] = e.nextElement().toString();
						tmppackage = mypackages.get(Integer.valueOf(idlist[i]));
						
						if( tmppackage.getid() == dependences[j].intValue() ){
							
							// A dependency whose status is neither Not installed nor Outdated but
							// which already sits in the request list is recorded as a blocker.
							if( !tmppackage.getstatus().toLowerCase().equals("Not installed".toLowerCase()) &&
								!tmppackage.getstatus().toLowerCase().equals("Outdated".toLowerCase()) ) {
								if(tmppackage.getintable())
									second_dependency_packages.add(tmppackage);
							} else {
								// We accumulate this counter, and after knowing how many 
								// times a package needs these dependences is added to the array
								tmppackage.depends++;	
																	
								// A dependency still to install or update that has no Install or
								// Update request and is not queued gets one, goes to the front of
								// dependency_packages and is visited by a nested call, so its own
								// dependencies end up even further forward.
								if( (tmppackage.getrequest()==null || 
									!tmppackage.getrequest().toLowerCase().equals("Install".toLowerCase()) && 
								 	!tmppackage.getrequest().toLowerCase().equals("Update".toLowerCase())) && 
								 	!tmppackage.getintable() ){
									if( tmppackage.getstatus().toLowerCase().equals("Not installed".toLowerCase()) ){
										tmppackage.setrequest("Install");
									} else {
										tmppackage.setrequest("Update");
									}											
									// To add packages depending other...
									if(!dependency_packages.contains(tmppackage))
										dependency_packages.add(0,tmppackage);
									
									// to install them if another package depends on them too
									addaction(tmppackage);
								}
							}
						}
					}
				}
				
			}
		} else if( !initial_package.equals(add_package.getname()) && !dependency_packages.contains(add_package) ){
			// A package with no dependences that is neither the initial one nor already listed is
			// appended to the chain.
			dependency_packages.add(add_package);
		}
		
		boolean add_to_list = true;

		// Only the call for the initial package settles the chain; nested calls fall through to
		// refreshactiontable without queuing anything.
		if( initial_package.equals(add_package.getname()) ){ 
			
			String chained_dependences = "";
			int b, h;
			for (b=0; b<dependency_packages.size(); b++){
				if (chained_dependences.equals(""))
					chained_dependences = dependency_packages.get(b).getname();
				else
					chained_dependences = chained_dependences + ", " + dependency_packages.get(b).getname();
			}
			
			String seconddependmessage="";
			for (h=0; h<second_dependency_packages.size(); h++){
				if (seconddependmessage.equals(""))
					seconddependmessage = second_dependency_packages.get(h).getname();
				else
					seconddependmessage = seconddependmessage + ", " + second_dependency_packages.get(h).getname();
			}
			
			// Any blocker stops the whole chain from being queued; without one, a non-empty chain
			// is announced before it is queued with the initial package.
			if( !seconddependmessage.equals("") ){
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You cannot install "+ add_package.getname() + " as the packages "+seconddependmessage+
						" that you are going to remove are required. Remove them from request list first.");
				add_to_list = false;
			} else if( !chained_dependences.equals("") ){
				MessageDialog.openWarning(this.getShell(), "Warning!",
						add_package.getname() + " needs the following packages: " + chained_dependences +
						". They will be automatically installed.");
				add_to_list = true;
			}
			
			Package temppack;
			
			if( add_to_list ){
				// Dependencies come before the initial package: A needing B, and B needing C,
				// gives C, B, A, queued in that order.
				dependency_packages.add(add_package);
				for ( i=0; i<dependency_packages.size(); i++){
					temppack = dependency_packages.get(i);
					// Status Not installed, compared lower-cased without trimming, gets Install
					// and any other status Update.
					if( temppack.getstatus().toLowerCase().equals("Not installed".toLowerCase()) )
						temppack.setrequest("Install");
					else
						temppack.setrequest("Update");
				
					myactions.put(temppack.getid(), temppack);
					actionList.add(temppack.getid());
					temppack.setintable(true);
					
					mypackages.remove(Integer.valueOf(temppack.getid()));
					mypackages.put(temppack.getid(), temppack);
					
					showpackage = temppack;				
				}
			}
			
			second_dependency_packages.clear();
			dependency_packages.clear();
			initial_package = ""; 
		}
		
		// Runs on every call, nested or not, so the request list is redrawn after each.
		refreshactiontable();
	}
	
	/**
	 * Refreshes the Actions Table with the current request list
	 */
	public void refreshactiontable() 
	{
		// Rebuilds every row from scratch in actionList order; each id must be a key of myactions
		// or getid() is called on null.
		actions.removeAll();
		actions.setItemCount(0);
		for(int k = 0; k < actionList.size(); k++) {
			Package temppackage = myactions.get(actionList.get(k));
			TableItem ti;
			ti = new TableItem (actions, SWT.LEFT);
		    // The id goes into the hidden first column so the row's toString carries it back to
		    // the MouseDown listener.
		    ti.setText (new String[] { String.valueOf(temppackage.getid()), temppackage.getname() , temppackage.getrequest()});
		}
	}

	/**
	 * Method that executes when the remove button is pressed
     * @param remove_package package to be removed
     * @param indice position in table to delete
	 */	
	public void removeaction(Package remove_package, int indice) {
		String[] idlist;
		int i, j;

		// Taking back an Install or Update request is refused while another queued Install or
		// Update lists this package among its dependences.
		if(remove_package.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) ||
			remove_package.getrequest().toLowerCase().trim().equals("Update".toLowerCase()) 	){
			idlist = new String[myactions.size()];
			Enumeration e = myactions.keys();
			String message = "";
			
			for( i = 0; i <= myactions.size(); i++ ){
				if( e.hasMoreElements() ){
					idlist[i] = e.nextElement().toString();
					Package tmppackage = myactions.get(Integer.valueOf(idlist[i]));
					if( (tmppackage.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) ||
						tmppackage.getrequest().toLowerCase().trim().equals("Update".toLowerCase())) && 
						tmppackage.getdependences() != null ) {
						Integer[] dependences = tmppackage.getdependences();
						for( j=0; j < dependences.length; j++){
							if( dependences[j].intValue() == remove_package.getid()){
								if(message.trim().equals("")) message = tmppackage.getname();
								else message = message.concat(", " + tmppackage.getname());
							}
						}
					}
				}
			}			
			
			// No blockers: the request leaves myactions and actionList and the package's queued
			// mark and request are cleared.
			if( message.trim().equals("") ) {	
				myactions.remove(Integer.valueOf(remove_package.getid()));
				// Integer.valueOf selects ArrayList.remove(Object), removing the id by value
				// rather than the element at that index; e.g. removing id 2 from [5, 2] leaves
				// [5].
				actionList.remove(Integer.valueOf(remove_package.getid()));
				remove_package.setintable(false);
				remove_package.setrequest(null);
				mypackages.remove(Integer.valueOf(remove_package.getid()));
				mypackages.put(remove_package.getid(), remove_package);
				actionpackage = null;
				refreshactiontable();
			} else {
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You are trying to remove "+ remove_package.getname()+ 
						" from the request list. First you must remove the following packages from the action list: "+ 
						message);						
			}
		} else {	
			// Taking back an Uninstall request is refused while any of this package's own
			// dependencies is queued for uninstall.
			String message = "";
				
			// Before removing we must verify if the package has dependences inside 
			// our action list which should be removed before
			if (remove_package.getdependences()!=null){

				Package tmppackage;		
				Integer[] dependences = remove_package.getdependences();
				idlist = new String[myactions.size()];
				Enumeration e = myactions.keys();
				for( i = 0; i <= myactions.size(); i++ ){
					if( e.hasMoreElements() ){
						idlist[i] = e.nextElement().toString();
						tmppackage = myactions.get(Integer.valueOf(idlist[i]));
						
						if( tmppackage.getrequest().toLowerCase().trim().equals("Uninstall".toLowerCase())  ) {
							for( j = 0; j < dependences.length; j++){
								if(dependences[j].intValue() == tmppackage.getid()){
									if(message.trim().equals("")) message = tmppackage.getname();
									else message = message.concat(", " + tmppackage.getname());
								}
							}
						}
					}
				}
			}
			
			if( message.trim().equals("") ) {
				myactions.remove(Integer.valueOf(remove_package.getid()));
				actionList.remove(Integer.valueOf(remove_package.getid()));
				remove_package.setintable(false);
				remove_package.setrequest(null);
				mypackages.remove(Integer.valueOf(remove_package.getid()));
				mypackages.put(remove_package.getid(), remove_package);
				actionpackage = null;
				refreshactiontable();
			} else {
				MessageDialog.openWarning(this.getShell(), "Warning!",
						"You are trying to remove "+ remove_package.getname()+ 
						" from the request list. First you must remove the following packages from the action list: "+ 
						message);						
			}
		}
	}
	
    /**
     * Removes a package from the table of actions, given the ID of the package.
     * (No dependence checking is performed)
     * @param remove_package Package to remove
     */
	public void removeCompletedAction(Package remove_package){

		// No dependency checks: drops the request, clears the new flag so the row is no longer
		// marked new, and rebuilds the package table with the current checkbox states.
		myactions.remove(Integer.valueOf(remove_package.getid()));
		actionList.remove(Integer.valueOf(remove_package.getid()));
		mypackages.remove(Integer.valueOf(remove_package.getid()));
		remove_package.setNew(false);
		mypackages.put(remove_package.getid(), remove_package);
		
		refreshactiontable();
		packagetable = filter(filterTemplate, packagetable, 
				show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
				show_fixes.getSelection(), show_updates.getSelection(), 
				show_new_content.getSelection(), show_notes.getSelection(),
				false, false, "", "", 
				show_new.getSelection(), show_compatible.getSelection(), 
				show_upgradeable.getSelection(), show_other.getSelection());
	}


	 /**
     * Changes the size of the dialog
     * @param dialogWidth Dialog width (pixels)
     * @param dialogHeight Dialog height (pixels)
     * @param minimunWidht Minimum dialog width (pixels)
     * @param minimunHeight Minimum dialog height (pixels)
     */
    public void setSize(int dialogWidth, int dialogHeight, int minimunWidht, int minimunHeight) 
    {    	    	    	    	
    	// Each dimension takes the larger of the requested and the minimum value, e.g. (800, 500,
    	// 1024, 600) gives 1024 by 600.
    	if (minimunWidht > dialogWidth) 
    		this.dialogWidth = minimunWidht;
    	else
    		this.dialogWidth  = dialogWidth;
    	
    	if (minimunHeight > dialogHeight) 
    		this.dialogHeight = minimunHeight;
    	else
    		this.dialogHeight = dialogHeight;
    }

	/**
	 * Clears the given table and refills it with the packages from mypackages that pass every
	 * enabled test, then reports the count in the info line; it returns the same table it was
	 * given.
	 */
	public Table filter(String filter, Table table, 
			boolean installed, boolean uninstalled, boolean name, boolean contains, boolean description, 
			boolean fix, boolean update, boolean feature, 
			boolean document, boolean before, boolean after, 
			String date1, String date2, boolean showonlynew, 
			boolean showcompatible, boolean upgradeable, boolean other){
		int i;
		table.removeAll();
		table.setItemCount(0);
		String[] idlist;
		// New fonts are derived from the table font on each call so every row built here uses this
		// call's set.
		FontData fd = table.getFont().getFontData()[0];
		FontData fd2 = table.getFont().getFontData()[0];
		FontData fd3 = table.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		fd2.setStyle(SWT.ITALIC);
		fd3.setStyle(SWT.BOLD | SWT.ITALIC);
		
		// The old fonts are disposed only after removeAll, so no remaining row still uses them.
		if (filterFonts != null)
			for (Font old : filterFonts)
				old.dispose();
		
		final Font boldFont = new Font(this.getShell().getDisplay(), fd);
		final Font italicFont = new Font(this.getShell().getDisplay(), fd2);
		final Font boldItalicFont = new Font(this.getShell().getDisplay(), fd3);
		filterFonts = new Font[] { boldFont, italicFont, boldItalicFont };
		// Ids are copied out first; the tests then visit packages in key enumeration order, so
		// filtered rows come unsorted.
		idlist = new String[mypackages.size()];
		Enumeration e = mypackages.keys();
		for( i = 0; i < mypackages.size(); i++ ){
			if( e.hasMoreElements() )
				idlist[i] = e.nextElement().toString();
		}
		if( mypackages.size() != 0 ){
			for( i = 0; i < mypackages.size(); i++ ){
				Package temppack;
				temppack = mypackages.get(Integer.valueOf(idlist[i]));
				// A package must pass, in order: only-new, compatibility, status, type, date and
				// text tests. The status text must be Installed, Not installed or Outdated with
				// the matching flag on; any other status never passes.
				boolean stringok, dateok;
				
				// The package passes unless a before/after date check fails
				dateok = true;
				
				// Showing only new compatible packages or all packages
				if( (temppack.getNew() && showonlynew) || !showonlynew ) {

					// Showing only compatible packages or all packages
					if( ((temppack.getMatchs() && !showcompatible)) || showcompatible ){
						
						// Showing installed or not installed packages
						if( (installed && temppack.getstatus().toLowerCase().trim().equals("Installed".toLowerCase())) || (uninstalled && temppack.getstatus().toLowerCase().trim().equals("Not installed".toLowerCase())) || 
								(upgradeable && temppack.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase())) ){
							
							// Showing only selected types of packages
							if ((feature && temppack.gettype() == 0) || (fix && temppack.gettype() == 1) || (update && temppack.gettype() == 2) || 
									(document && temppack.gettype() == 3) || (other && temppack.gettype() == 4)) {
								// Types 0 to 4 need feature, fix, update, document and other
								// respectively; date checks use checkbefore with date1 and
								// checkafter with date2.
								if (before) 
									dateok = checkbefore(date1, temppack.getdate());
								if (after)
									dateok = checkafter(date2, temppack.getdate());
								if (dateok) {
									stringok = true;
									
									// If is diferent from a null string or an empty string then we analyse it's equal to filter
									if ((filter != null) && (!filter.equals(""))) {
										// Text modes: name needs an exact case-insensitive match,
										// contains a substring of the name, description a
										// substring of the full description. With none selected a
										// non-empty filter rejects everything, while an empty or
										// null filter passes every package.
										if (name) {
											if (!temppack.getname().toLowerCase().trim().equals(filter.toLowerCase().trim()))
												stringok = false;
										} else {
										if (contains) {
											if (!temppack.getname().toLowerCase().trim().contains(filter.toLowerCase().trim()))
												stringok = false;
										} else {
											if (description) {
												if (!temppack.getdesc().toLowerCase().trim().contains(filter.toLowerCase().trim()))
													stringok = false;
											} else
														stringok = false;
											}
										}
									}
									if (stringok) {

										TableItem ti;
										ti = new TableItem (table, SWT.LEFT);
										
										if( temppack.getNew() && !temppack.getMatchs() ){
											ti.setFont(boldItalicFont);
										}
										else if( temppack.getNew() ){
											ti.setFont(boldFont);
										}
										else if( !temppack.getMatchs() ){
											ti.setFont(italicFont);
										}
										
										String type = "";
										Image imag = null;
										
										// Same type mapping as the initial fill, except that type
										// 4 uses the generic package image.
										switch ( temppack.gettype() ) {
										case 0:
											type = "New Content";
											imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
											break;
										case 1:
											type = "Patch/Fix";
											imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
											break;
										case 2:
											type = "Update";
											imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
											break;
										case 3:
											type = "Document";
											imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
											break;
										case 4:
											type = temppack.gettypename();
											imag = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_GEN_PACKAGE);
											break;
										}
									
										ti.setText (new String[] { String.valueOf(temppack.getid()) ,temppack.getname(), temppack.getstatus(), temppack.getsize(), type, temppack.getminidesc() });
										ti.setImage(4, imag);
										
										if (temppack.getstatus().toLowerCase().trim().equals("Installed".toLowerCase())){
											Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
											ti.setImage(2,icon);
										}
										else if (temppack.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase()))
										{
											Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
											ti.setImage(2,icon);
										}
										else{
											Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
											ti.setImage(2,icon);
										}
										if( temppack.getRelevance().toLowerCase().equals("CRITICAL".toLowerCase()) ){
											Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
											ti.setImage(1,icon);
										}
										else if( temppack.getRelevance().toLowerCase().equals("RECOMMENDED".toLowerCase()) ){
											Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
											ti.setImage(1,icon);
										}
									}
								}
							}							
						}
					}
				}
			}
			
			// Set the image of the search filter and filter message
			setInfoImage(SEARCH_INFO_IMAGE);			
			// A zero count still gets a placeholder row, whose empty column 0 the selection
			// listener treats as no package.
			if (table.getItemCount() == 0) {
				TableItem ti;
				
				ti = new TableItem (table, SWT.LEFT);
				ti.setText(1, "0 packages (filtered)");
				ti.setFont(italicFont);
				setInfoText("Filter returned 0 packages.");
			} else {
				setInfoText("Filter returned " + String.valueOf(table.getItemCount()) + " packages.");
			}
		}
		else{
			// Select "No packages" in table
			TableItem ti;
			ti = new TableItem (table, SWT.LEFT);
			ti.setText(1, "No packages available");
			ti.setFont(italicFont);
			// Set the image of the filter and filter message 
			setInfoImage(SEARCH_INFO_IMAGE);			
			setInfoText("0 packages found.");
		}
		// Any previous selection went with the old rows.
		showpackage = null;
		return table;
	}
		
	public Hashtable<Integer, Package> getActionList ()
	{
		// Returns the live static map itself, so callers see and change the same requests.
		return myactions;
	}
	
	public ArrayList getList ()
	{
		// Returns the live list of queued ids in queue order.
		return actionList;
	}
	
	/**
	 * Initialises the size and location of the shell.
	 */
	protected void initializeBounds() {
		// With the defaults, the initial 940 by 600 is smaller than 1024 by 650, so the shell
		// opens at 1024 by 650; getConstrainedShellBounds then fits it onto the display.
		Point size= getInitialSize();
		Point location= getInitialLocation(size);
		
		if( size.x > dialogWidth ) dialogWidth = size.x;
		if( size.y > dialogHeight ) dialogHeight = size.y;
		
		getShell().setBounds(
				getConstrainedShellBounds(new Rectangle(location.x, location.y, dialogWidth, dialogHeight)));
	}
	
	/**
	 * Opens the Preferences dialog
	 */
	public void showPreferences()
	{
		// Builds a one-off preference tree: the update manager page at root id '1', with
		// Repositories (id '3') and License Keys (id '2') added as its children in that order.
		PreferenceManager mgr = new PreferenceManager();
		IPreferenceNode node;

		IPreferencePage page = new PackageManagerPreferencePage();
		page.setTitle("Update Manager preferences");
		node = new PreferenceNode("1", page);
		mgr.addToRoot(node);
		page = new PackageManagerPreferencePage2();
		page.setTitle("Repositories");
		node = new PreferenceNode("3", page);
		mgr.addTo("1", node);
		page = new PackageManagerPreferencePage3();
		page.setTitle("License Keys");
		node = new PreferenceNode("2", page);
		mgr.addTo("1", node);

		// The preference dialog is parented to whichever shell is active on the workbench display.
		Shell shell= PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
		PreferenceDialog dialog= new PreferenceDialog(shell, mgr);
		
		// Opens with the root page selected.
		dialog.setSelectedNode("1");
		dialog.create();
		dialog.open();	
	}
	
	/**
	 * Downloads the list of packages:
	 * - Connects to the repositories, checks the available packages for the 
	 *   current platform and configuration, then classifies the packages.
	 * - Checks the installed packages on the platform itself.
	 * - Checks which package in the repository is new (a package that was never installed before).
	 * @param silence when true, refreshes under a busy cursor and updates the table instead of showing a progress dialog
	 */
	public void refreshPackages(boolean silence){

		// Retrieve the available packages from the repository and retrieve the installed packages on the system.
		mypackages.clear();
		// Progress version of the reload, used when silence is false; the ProgressMonitorDialog
		// runs it in a forked thread.
		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress(){

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				mypackages.clear();
				String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);
				// The preference holds site addresses separated by '*'; each gets a trailing '/'
				// when missing, e.g. 'a*b/' gives 'a/' and 'b/'.
				StringTokenizer st = new StringTokenizer(http, "*");
				int numberofsites = st.countTokens();
				httpSites = new String[numberofsites];
				
				for (int l=0; l<numberofsites; l++) {
					String nextUrl = st.nextToken();
					//check whether the URL ends in "/"
					if( !nextUrl.endsWith("/") ) nextUrl += "/";
					httpSites[l] = nextUrl;
				}
				
				// Three units of work; cancellation is checked between steps and ends the task
				// early without touching the package map further.
				monitor.beginTask("Checking for new updates...", 3);
				monitor.subTask("Connecting to updates site...");
				if (monitor.isCanceled()){
					PackageManagerPlugin.debugPrintln("Monitor canceled");
					monitor.done();
					return ;
				}
				monitor.worked(1);
				if (monitor.isCanceled()){
					PackageManagerPlugin.debugPrintln("Monitor canceled");
					monitor.done();
					return ;
				}
				monitor.subTask("Retrieving package list...");
				Updates.retrievePackageList(monitor); // also checks the installed packages
				// mypackages now refers to the map Updates returns, no longer the one passed to
				// the constructor.
				mypackages = Updates.getPackages();
				monitor.worked(1);
				if (monitor.isCanceled()){
					PackageManagerPlugin.debugPrintln("Monitor canceled");
					monitor.done();
					return ;
				}
				
				Updates.computeNewPackages();
				checkCritical();

				monitor.worked(1);
				monitor.done();
			}		
		};		
		
		ProgressMonitorDialog pmDialog = new ProgressMonitorDialog(new Shell()){
			  @Override
				protected Image getImage() {
					return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WORLD);
				}		  
			};

		// Only this branch shows a progress dialog; it does not rebuild the package table itself.
		if (!silence) {
			try {
					pmDialog.setOpenOnRun(true);
					pmDialog.setCancelable(true);
					// fork and cancelable are both true, so the work runs off the UI thread and
					// the dialog's Cancel sets the monitor's cancel flag.
					pmDialog.run(true, true, runnableWithProgress);
			}
			catch (InvocationTargetException e) {
				// A failure inside the runnable arrives wrapped in InvocationTargetException; the
				// running flag is also cleared.
				MessageDialog.openError(new Shell(), "ERROR", "Error opening the dialog.");
				PackageManagerPlugin.debugPrintStackTrace(e);
				OpenPackageManager.isrunning = false;
			} catch (InterruptedException e1) {	
				MessageDialog.openError(new Shell(), "ERROR", "Dialog interrumped.");
			}	
		} 
		else {
			// Silent version: runs on the UI thread under a busy cursor, so it can rebuild the
			// table directly.
			BusyIndicator.showWhile(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), 		
					new Runnable () {
						public void run()
						{
							mypackages.clear();
							String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);
							StringTokenizer st = new StringTokenizer(http, "*");
							int numberofsites = st.countTokens();
							httpSites = new String[numberofsites];
							
							for (int l=0; l<numberofsites; l++) {
								String nextUrl = st.nextToken();
								//check whether the URL ends in "/"
								if( !nextUrl.endsWith("/") ) nextUrl += "/";
								httpSites[l] = nextUrl;
							}
							
							Updates.retrievePackageList(null); // also checks the installed packages
							mypackages = Updates.getPackages();
								
							Updates.computeNewPackages();
							
							// The table is emptied and refiltered from the new map; checkRequest
							// then re-marks packages whose ids are still queued.
							packagetable.clearAll();
					    	packagetable.setItemCount(0);
					    	showpackage = null;
					    	packagetable = filter(filterTemplate, packagetable, show_installed.getSelection(), show_not_installed.getSelection(), false, true, false, 
					    			show_fixes.getSelection(), show_updates.getSelection(), 
									show_new_content.getSelection(), show_notes.getSelection(),
									false, false, "", "",
									show_new.getSelection(), show_compatible.getSelection(), 
									show_upgradeable.getSelection(), show_other.getSelection());

					    	// mark the packages that are already in the request list
					    	checkRequest();
		  				 	 				    	
							// A message from Updates replaces the filter's count in the info line.
							if( !Updates.getInformationMessage().equals("") ){
								setInfoImage(WARNING_INFO_IMAGE);
								setInfoText(Updates.getInformationMessage());
							}	
					    	
							checkCritical();
						}						    		
		    		}
				);
		}
		 cMain.layout(); //lays out the dialog
	}	
	
	/**
	 * Function which checks a date given a specific day. 
	 * Return false if after comparing it's not before than the initial date.
	 * @param date given time to be checked in format "day/month/year"
	 * @param packagedate package date to be checked in format "day/month/year"
	 * @return true if successful, false if date not before
	 */
	public boolean checkbefore(String date, String packagedate){
	
		// Both strings must be day/month/year with three integer parts; fewer parts make nextToken
		// throw NoSuchElementException and non-numeric parts make parseInt throw
		// NumberFormatException.
		StringTokenizer st1 = new StringTokenizer(date,"/");
		StringTokenizer st2 = new StringTokenizer(packagedate,"/");
		String day, month, year; 
		String packday, packmonth, packyear;
		
		day = st1.nextToken();
		month = st1.nextToken();
		year = st1.nextToken();
		packday = st2.nextToken();
		packmonth = st2.nextToken();
		packyear = st2.nextToken();
		
		// Compares year, then month, then day, inclusively: with limit day 15 and month 6, a
		// package from day 15 of month 6 in the same year gives true, and one from month 7 gives
		// false.
		if( Integer.parseInt(packyear)==Integer.parseInt(year) ){
			if( Integer.parseInt(packmonth)==Integer.parseInt(month) ){
				if ( Integer.parseInt(packday)<=Integer.parseInt(day) ) return true;
				else return false;
			} else if ( Integer.parseInt(packmonth)<Integer.parseInt(month) ) return true;
			else return false;
		}
		else if ( Integer.parseInt(packyear)<Integer.parseInt(year)  ) return true;
		else return false;
	}
	
	/**
	 * Function which checks a date given a specific day. 
	 * Return false if after comparing it's not after than the initial date.
	 * @param date given time to be checked in format "day/month/year"
	 * @param packagedate package date to be checked in format "day/month/year"
	 * @return true if successful, false if date not after
	 */
	public boolean checkafter(String date, String packagedate){
		StringTokenizer st1 = new StringTokenizer(date,"/");
		StringTokenizer st2 = new StringTokenizer(packagedate,"/");
		String day, month, year; 
		String packday, packmonth, packyear;
		
		day = st1.nextToken();
		month = st1.nextToken();
		year = st1.nextToken();
		packday = st2.nextToken();
		packmonth = st2.nextToken();
		packyear = st2.nextToken();
	
		// Mirror of checkbefore with the comparisons reversed, still inclusive: a package day
		// equal to the limit day in the same month and year gives true.
		if( Integer.parseInt(packyear)==Integer.parseInt(year) ){
			if( Integer.parseInt(packmonth)==Integer.parseInt(month) ){
				if ( Integer.parseInt(packday)>=Integer.parseInt(day) ) return true;
				else return false;
			} else if ( Integer.parseInt(packmonth)>Integer.parseInt(month) ) return true;
			else return false;
		}
		else if ( Integer.parseInt(packyear)>Integer.parseInt(year)  ) return true;
		else return false;
	}
	
	/**
	 * Display the help, documentation and tutorials
	 */
	public void showHelp()
	{
		// Opens the table-of-contents page of the documentation plug-in through the workbench help
		// system.
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.pelviza.packagemanager.doc/html/toc.html");
	}
	
	/**
	 * Checks which packages on the server's site are already on the 'Request list'
	 * (they have been added by the user) and marks them as such.
	 * Meant to be used after refreshPackages.
	 */
	public void checkRequest(){
		
		String[] idlist;
		// Re-marks as queued every package in the map whose id is in actionList; e.g. with
		// actionList [4, 9], packages 4 and 9 get setintable(true) and the others keep their
		// state.
		idlist = new String[mypackages.size()];
		Enumeration e = mypackages.keys();
		
		for( int h = 0; h < mypackages.size(); h++){
			if( e.hasMoreElements() )
				idlist[h] = e.nextElement().toString();
		}		
		
		for( int i = 0; i < idlist.length; i++){
			Package temppack = mypackages.get(Integer.valueOf(idlist[i]));	
			boolean found = false;
			
			// found stops the inner scan at the first matching id.
			for( int j = 0; j < actionList.size() && !found; j++)
			{
				// if the idnumber is the same is a pack that the user 
				// selected to install...
				if( temppack.getid() == ((Integer)actionList.get(j)).intValue() )
				{
					found = true;
					temppack.setintable(true);
					mypackages.remove(Integer.valueOf(temppack.getid()));
					mypackages.put(temppack.getid(), temppack);
				}
			}
		}
	}
	
	/**
	 * Looks for critical packages that are not installed and adds them to the request list,
	 * asking the user first unless the dialog was opened automatically
	 */
	public void checkCritical(){

		// A package counts when its status is not Installed, its relevance is exactly 'CRITICAL'
		// (case-sensitive here) and it matches; Outdated packages therefore count too.
		ArrayList<Package> criticalPackages = new ArrayList<Package>();
		
		if( mypackages!=null ){
			Enumeration en = mypackages.keys();
			
			while( en.hasMoreElements() ){
				Package temp = mypackages.get(en.nextElement());
				
				if( !temp.getstatus().toLowerCase().trim().equals("Installed".toLowerCase()) && temp.getRelevance().equals("CRITICAL") && temp.getMatchs() ){
					criticalPackages.add(temp);
				}			
			}
			
			if( criticalPackages.size()!= 0 ){
				
				// Opened automatically: every critical package is queued without asking and the
				// dialog jumps to the update view, as handleOKPressed does on Continue.
				if( automatic_open ){
					
					for(int i=0; i < criticalPackages.size(); i++){
						// The lower-case request still takes addaction's install path, since its
						// comparisons lower-case the request.
						criticalPackages.get(i).setrequest("Install".toLowerCase());
						addaction(criticalPackages.get(i));
					}
					
					if ( !actionList.isEmpty() ) 
						continuebutton.setEnabled(true);
					else
						continuebutton.setEnabled(false);

					cUpdate = new UpdateComposite(cMain, this, display);
					sl.topControl = cUpdate;
					continuebutton.setText("Back");
					UpdateComposite.line_info.setText("The above list contains your actions request list. If everything is correct press the Proceed button to commit the changes.");
					continuebutton.setToolTipText("Back to the Package Manager main dialog.");
					setInfoImage(VALID_INFO_IMAGE);
					setInfoText(String.valueOf(actionList.size()) + " actions to be processed.");					
					cMain.layout();
					
					cUpdate.handleDetailsPressed();
				}
				else{
					// Names are joined with ', ', e.g. 'A, B' for two packages.
					String packageNames = criticalPackages.get(0).getname();
					for(int i=1; i < criticalPackages.size(); i++){
						packageNames = packageNames + ", " + criticalPackages.get(i).getname();
					}			
					
					// Buttons Yes and No; Yes sits at index 0, is the default, and is what open
					// returns when pressed.
					MessageDialog addPackages = new MessageDialog(new Shell(), 
							"New Critical Packages",
							null,
							 "The following new CRITICAL packages were found: "+ packageNames +".\nDo you want to add them to the request list?",
							 MessageDialog.WARNING,
							 new String[] {"Yes","No"},
							 0);
					
					int retCode = addPackages.open();
					
					if( retCode == 0 ){
					
						for(int i=0; i < criticalPackages.size(); i++){
							criticalPackages.get(i).setrequest("Install".toLowerCase());
							// Packages already in the request list are skipped here, while the
							// automatic path queues each one without this check.
							if( !criticalPackages.get(i).getintable() )
								addaction(criticalPackages.get(i));
						}
						
						if ( !actionList.isEmpty() ) 
							continuebutton.setEnabled(true);
						else
							continuebutton.setEnabled(false);					
					}
				}
			}
		}
	}
	
	/**
	 * Sets the image of the text
	 * @param img New image of the message
	 */
	public void setInfoImage(Image img)
	{
		// Needs imageInfoLabel, which createButtonsForButtonBar makes during create.
		imageInfoLabel.setImage(img);
	}
	
	/** 
	 * Sets the message to be displayed
	 * @param text New message to be displayed
	 */
	public void setInfoText(String text)
	{
		textInfoLabel.setText(text);
	}	
	
	/**
	 * Opens the dialog window
	 * @return The return code
	 */
	public int open() 
	{
		// create builds the shell and widgets so checkCritical can use the buttons and info labels
		// over a visible window; super.open then finds the shell already created, opens it and
		// runs the event loop when blocking.
		create();
		getShell().open();
		checkCritical(); // Check if there are critical packages to be installed
		return super.open();
	}	 	
}
