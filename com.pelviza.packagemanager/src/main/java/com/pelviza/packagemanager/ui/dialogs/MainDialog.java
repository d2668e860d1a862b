package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.IPkMContextIds;
import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.core.Updates;
import com.pelviza.packagemanager.internal.PackageTableContentProvider;
import com.pelviza.packagemanager.internal.PackageTableFilter;
import com.pelviza.packagemanager.internal.PackageTableLabelProvider;
import com.pelviza.packagemanager.internal.PackageTableSorter;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;
import com.pelviza.packagemanager.ui.preferences.GeneralPreferencePage;
import com.pelviza.packagemanager.ui.preferences.KeysPreferencePage;
import com.pelviza.packagemanager.ui.preferences.RepositoriesPreferencePage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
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
 * The package manager main dialog.
 */

public class MainDialog extends TitleAreaDialog {

	// Class attributes.
	private static final String SHELL_TITLE = "Package Manager";
	private static final String DIALOG_TITLE = "Package Manager";
	private static final String DIALOG_MESSAGE = "Welcome to Acme Package Manager, here you will be able to install or uninstall different Acme packages.";

	private static final Point DEFAULT_INITIAL_DIALOG_SIZE = new Point(940, 600);

	/**
	 * Custom ids above IDialogConstants.CLIENT_ID (1024) keep the base dialog's default OK and
	 * cancel handling from firing. buttonPressed routes them to handleOKPressed and
	 * handleCancelPressed instead.
	 */
	private static final int ID_OK_BUTTON = 1025;
	private static final int ID_CANCEL_BUTTON = 1026;

	private static final Image WARNING_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
	private static final Image ERROR_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ERROR);
	private static final Image VALID_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
	private static final Image SEARCH_INFO_IMAGE = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO_SEARCH);

	// Table columns attributes.
	private static final String[] COLUMN_NAMES = {"Id", "Name", "Status", "Size", "Type", "Description"};
	/**
	 * These arrays run parallel to COLUMN_NAMES and must keep the same length and order. The Id
	 * column has width 0, weight 0 and cannot be resized, so it stays hidden but can still be
	 * sorted.
	 */
	private static final int [] COLUMN_WIDTHS =  { 0,  180, 110, 60, 130, 200};
	private static final int[] COLUMN_WEIGHTS =  { 0, 1,  1, 1, 1, 4};
	private static final int [] COLUMN_ALIGNMENTS = { SWT.CENTER, SWT.LEFT, SWT.LEFT, SWT.RIGHT, SWT.LEFT, SWT.LEFT};
	private static final boolean [] COLUMN_RESIZEABLE = { false, true, true, true, true, true};
	// Other attributes.
	private final MainDialog current = this;
	private boolean automatic_open = false;

	private DescDialog mydescdialog;

	// Aux lists.
	private ArrayList<Package> dependency_packages = new ArrayList<Package>();
	private ArrayList<Package> second_dependency_packages = new ArrayList<Package>();
	private ArrayList actionList = new ArrayList();

	// Buttons.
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
	private Button show_upgradeable;
	private Button show_new;
	private Button show_compatible;
	private Button show_other;
	private Button cancel;
	private Button continuebutton;

	private int dialogWidth = 1024;
	private int dialogHeight = 650;

	// Labels.
	private Text filtertext;
	private Label textInfoLabel;
	private Label imageInfoLabel;

	// Package list and actions attributes.
	private Package showpackage = null;
	private Package actionpackage = null;

	// GUI attributes.
	private StackLayout sl = new StackLayout();
	private SashForm cDialog;
	private Composite cMain;
	private Composite cPackages;
	private Composite cRequest;
	private UpdateComposite cUpdate;
	private Table actions;
	private TableViewer packagesTable;

	// Tables information.
	private Hashtable<Integer,Package> myactions = new Hashtable<Integer,Package>();
	private Hashtable<Integer,Package> mypackages = new Hashtable <Integer,Package>();

	private boolean crossDependence = false;

	// Other attributes.
	private Display display;
	private String filterTemplate = "";

	private String initial_package="";
	private Point initialSize = DEFAULT_INITIAL_DIALOG_SIZE;
	
	// Package Table fonts.
	private Font boldFont;
	private Font italicFont;
	private Font boldItalicFont;
	
	// Package Table sorter.
	private PackageTableSorter sorter;

	/**
	 * Creates a new <code>MainDialog</code> object.
	 * 
	 * @param shell Parent <code>Shell</code>.
	 * @param style Dialog style.
	 * @param automatic If true and critical packages are found, they are requested and the dialog opens directly in the "Execute Actions" part.
	 */
	public MainDialog(Shell shell, int style, boolean automatic) {
		super(shell);
		setShellStyle(style);
		display=PackageManagerPlugin.getStandardDisplay();
		mypackages = Updates.getPackages();
		automatic_open = automatic;
	}

	/**
	 * Sets the initial size of the dialog.
	 * 
	 * @param size Initial size.
	 */
	public void setSize(Point size) {
		initialSize = size;
	}

	/*
	 * @see TitleAreaDialog#createButtonsForButtonBar(Composite)
	 * Customize the buttons bar.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		((GridLayout)parent.getLayout()).numColumns++;
		((GridLayout)parent.getLayout()).marginHeight = 5;
		((GridLayout)parent.getLayout()).verticalSpacing = 5;
		((GridLayout)parent.getLayout()).marginBottom = 5;
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each control added to the button bar needs its own extra column, hence the numColumns++
		// after each one.
		imageInfoLabel = new Label(parent, SWT.NONE);
		imageInfoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		((GridLayout)parent.getLayout()).numColumns++;

		textInfoLabel = new Label(parent, SWT.NONE);
		textInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridLayout)parent.getLayout()).numColumns++;

		Composite Buttons = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Starts at zero because each createButton call adds one column to its parent's
		// GridLayout.
		layout.numColumns = 0;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(0);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(0);
		Buttons.setLayout(layout);

		GridData buttonsData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		Buttons.setLayoutData(buttonsData);
		Buttons.setFont(parent.getFont());
		continuebutton = createButton(Buttons, ID_OK_BUTTON, "Continue", false);
		continuebutton.setEnabled(false);
		continuebutton.setToolTipText("Continue to the \"Execute Actions\" dialog.");

		cancel = createButton(Buttons, ID_CANCEL_BUTTON, "Close", false);
		cancel.setToolTipText("Close Package Manager.");
		
		// The filter is first applied here rather than in the dialog area, because applyFilter
		// writes to the info labels. Those labels exist only after the button bar is built, which
		// happens after createDialogArea.
		performStandardFilter();
		// A non-empty message from Updates takes priority over the package count. Any message
		// containing "error" in any case gets the error icon, and every other message gets the
		// warning icon.
		if (mypackages == null || mypackages.size() == 0 || !Updates.getInformationMessage().equals("")) {
			if (Updates.getInformationMessage().equals("")) {
				setInfoImage(VALID_INFO_IMAGE);
				setInfoText("No packages found.");
			} else {
				setInfoText(Updates.getInformationMessage());
				if (Updates.getInformationMessage().toLowerCase().contains("error"))
					setInfoImage(ERROR_INFO_IMAGE);
				else
					setInfoImage(WARNING_INFO_IMAGE);
			}
		} else {
			setInfoText(countPackagesToInstall() + " package(s) available to install.");
			setInfoImage(VALID_INFO_IMAGE);	
		}
	}

	/*
	 * @see TitleAreaDialog#buttonPressed(int)
	 * Process the pressed button and call the corresponding handle pressed.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_OK_BUTTON) {
			handleOKPressed();
		} else if (buttonId == ID_CANCEL_BUTTON) {
			handleCancelPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/*
	 * @see TitleAreaDialog#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	/**
	 * Creates the dialog's menu.
	 */
	protected void createmenu(Shell shell) {
		Menu menu = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menu);
		MenuItem file = new MenuItem(menu, SWT.CASCADE);
		file.setText("&File");
		Menu filemenu = new Menu(shell, SWT.DROP_DOWN);
		file.setMenu(filemenu);

		MenuItem closeItem = new MenuItem(filemenu, SWT.PUSH);
		closeItem.setText("&Close");
		Image image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ERROR);
		closeItem.setImage(image);

		MenuItem edit = new MenuItem(menu, SWT.CASCADE);
		edit.setText("&Edit");
		Menu editmenu = new Menu(shell, SWT.DROP_DOWN);
		edit.setMenu(editmenu);
		MenuItem preferences = new MenuItem (editmenu, SWT.PUSH);
		preferences.setText("&Preferences");
		image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PIN_EDITOR);
		preferences.setImage(image);

		MenuItem BManager = new MenuItem(editmenu, SWT.PUSH);
		BManager.setText("&Backups Manager");
		BManager.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				BackupManager backupsDialog = new BackupManager(getShell(), SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
				backupsDialog.open();
			}
		});
		image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_LAUNCH_BM);
		BManager.setImage(image);
		preferences.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				showPreferences();
			}
		});
		closeItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				cancelPressed();
			}
		});
		MenuItem help = new MenuItem(menu, SWT.CASCADE);
		help.setText("&Help");
		Menu helpmenu = new Menu(shell, SWT.DROP_DOWN);
		help.setMenu(helpmenu);
		MenuItem welcomeItem = new MenuItem(helpmenu, SWT.PUSH);
		welcomeItem.setText("Open &Welcome Page");
		welcomeItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				showWelcome();
			}
		});
		image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_HOME);
		welcomeItem.setImage(image);
		MenuItem helpContentsItem = new MenuItem(helpmenu, SWT.PUSH);
		helpContentsItem.setText("&Help Contents");
		helpContentsItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				showHelp();
			}
		});
		image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_HELP_CONTENTS);
		helpContentsItem.setImage(image);
		MenuItem aboutItem = new MenuItem(helpmenu, SWT.PUSH);
		aboutItem.setText("&About");
		aboutItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				AboutDialog about = new AboutDialog(getShell());
				about.open();
			}
		});
		image = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO_TSK);
		aboutItem.setImage(image);		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComp = (Composite)super.createDialogArea(parent);

		dialogComp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The running flag set in createDialogContent is cleared here, and the shared
				// lists are emptied when the dialog area goes away.
				OpenPackageManager.isrunning = false;
				myactions.clear();
				actionList.clear();
				mypackages.clear();
				if (actions != null && !actions.isDisposed())
					actions.clearAll();
				if (packagesTable != null && !packagesTable.getTable().isDisposed())
					packagesTable.getTable().clearAll();
				showpackage = null;
				actionpackage = null;
				if (cUpdate != null) {
					cUpdate.clearelements();
				}
			}
		});
		addContent(dialogComp);
		createmenu(getShell());
		addHelpContext(getShell());
		return dialogComp;
	}

	/**
	 * Adds the content area of the dialog.
	 * 
	 * @param dialogComp Composite where the dialog area content will be created.
	 */
	protected void addContent(Composite dialogComp) {
		// Create the top composite.
		Composite topComp = new Composite(dialogComp, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		topComp.setLayoutData(gd);
		topComp.setLayout(new GridLayout(1, true));

		// Print the title.
		setTitle(DIALOG_TITLE);

		setMessage(DIALOG_MESSAGE);

		// Create dialog's main panel.
		createDialogContent(topComp);

		// Add a separator between the title and the buttons bar.
		Label separator = new Label(topComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(gd);

		dialogComp.layout(true);
		applyDialogFont(dialogComp);

	}

	/**
	 * This method creates and populate the sash composite with the packages and the actions information.
	 * 
	 * @param parent Parent composite.
	 */
	protected void createDialogContent(Composite parent) {
		OpenPackageManager.isrunning = true;
		Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_MAIN_IMAGE);
		setTitleImage(icon);

		cMain = new Composite(parent, SWT.BORDER);
		cMain.setLayout(sl);
		cMain.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create main view dialog.
		cDialog = new SashForm(cMain, SWT.HORIZONTAL);
		cDialog.setLayoutData(new GridData(GridData.FILL_BOTH));

		cPackages = new Composite(cDialog, SWT.NONE);
		cPackages.setLayout(new GridLayout(6, false));
		cRequest = new Composite(cDialog, SWT.NONE);
		cRequest.setLayout(new GridLayout(1,false));

		createFilterGroup(cPackages);
		createActionsGroup(cRequest);
		createPackagesGroup(cPackages);

		// Switch the stacklayout to the main view of the package manager dialog.
		sl.topControl = cDialog;
		// Gives the packages side 71 parts and the request side 29 parts of the sash width.
		cDialog.setWeights(new int[] {71, 29});
		cMain.layout();
	}

	/**
	 * This method creates and populates the Filter Group, which allows to apply advanced search mode or
	 * apply basic filters.
	 * 
	 * @param parent Parent composite.
	 */
	private void createFilterGroup(Composite parent) {
		Group filter_group = new Group(parent, SWT.NONE);
		filter_group.setText("Filter Options");
		GridLayout gridLayout = new GridLayout(5, false);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
		filter_group.setLayout(gridLayout);
		filter_group.setLayoutData(gridData);

		// Add filter label and text box.
		Label filter = new Label(filter_group, SWT.NONE);
		filter.setText("Filter:");
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		filter.setLayoutData(gd);

		filtertext = new Text(filter_group, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		filtertext.setLayoutData(gd);
		filtertext.setToolTipText("Type here the name of the package.");
		filtertext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filterTemplate = filtertext.getText().trim();
				performStandardFilter();
			}
		});

		// Add advanced search button.
		Button advanced_search = new Button(filter_group, SWT.PUSH);
		advanced_search.setText("Advanced Search");
		advanced_search.setToolTipText("Go to the advanced package search mode.");
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		advanced_search.setLayoutData(data);
		advanced_search.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AdvancedSearch searchDialog = new AdvancedSearch(getShell(), "Advanced Package Search", current);
				searchDialog.open();
			}
		});

		// Add basic filter label.
		Label basic_filter = new Label(filter_group, SWT.NONE);
		basic_filter.setText("Basic filter:");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		basic_filter.setLayoutData(data);

		show_new = new Button(filter_group, SWT.CHECK);
		show_new.setText("Show only new");
		show_new.setToolTipText("When checked only new packages are displayed.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_new.setLayoutData(data);
		show_new.setSelection(false);
		show_new.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show installed" filter button.
		show_installed = new Button(filter_group, SWT.CHECK);
		show_installed.setText("Show installed");
		show_installed.setToolTipText("Show/hide installed packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_installed.setLayoutData(data);
		show_installed.setSelection(true);
		show_installed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show not installed" filter button.
		show_not_installed = new Button(filter_group, SWT.CHECK);
		show_not_installed.setText("Show not installed");
		show_not_installed.setToolTipText("Show/hide not installed packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_not_installed.setLayoutData(data);
		show_not_installed.setSelection(true);
		show_not_installed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show upgradeable" filter button.
		show_upgradeable = new Button(filter_group, SWT.CHECK);
		show_upgradeable.setText("Show upgradable");
		show_upgradeable.setToolTipText("Show/hide upgradable packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_upgradeable.setLayoutData(data);
		show_upgradeable.setSelection(true);
		show_upgradeable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		Label separator = new Label(filter_group, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		separator.setLayoutData(data);

		// Add advanced filters label.
		Label adv_filter = new Label(filter_group, SWT.NONE);
		adv_filter.setText("Advanced:");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		adv_filter.setLayoutData(data);

		// Create the "Show not-compatible" filter button.
		show_compatible = new Button(filter_group, SWT.CHECK);
		show_compatible.setText("Show not-compatible");
		show_compatible.setToolTipText("When checked not-compatible packages are displayed.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_compatible.setLayoutData(data);
		show_compatible.setSelection(false);
		show_compatible.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show updates" filter button.
		show_updates = new Button(filter_group, SWT.CHECK);
		show_updates.setText("Show updates");
		show_updates.setToolTipText("Show/hide update packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_updates.setLayoutData(data);
		show_updates.setSelection(true);
		show_updates.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show fixes" filter button.
		show_fixes = new Button(filter_group, SWT.CHECK);
		show_fixes.setText("Show fixes");
		show_fixes.setToolTipText("Show/hide patch and fix packages");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_fixes.setLayoutData(data);
		show_fixes.setSelection(true);
		show_fixes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show documents" filter button.
		show_notes = new Button(filter_group, SWT.CHECK);
		show_notes.setText("Show documents");
		show_notes.setToolTipText("Show/hide documentation packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1 ,1);
		show_notes.setLayoutData(data);
		show_notes.setSelection(true);
		show_notes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Empty label to complete the row.
		Label empt = new Label(filter_group, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1 ,1);
		empt.setLayoutData(data);

		// Create the "Show new contents" filter button.
		show_new_content = new Button(filter_group, SWT.CHECK);
		show_new_content.setText("Show new contents");
		show_new_content.setToolTipText("Show/hide new content packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1 ,1);
		show_new_content.setLayoutData(data);
		show_new_content.setSelection(true);
		show_new_content.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});

		// Create the "Show other packages" filter button.
		show_other = new Button(filter_group, SWT.CHECK);
		show_other.setText("Show other packages");
		show_other.setToolTipText("Show/hide other kind of packages.");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		show_other.setLayoutData(data);
		show_other.setSelection(true);
		show_other.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performStandardFilter();
			}
		});
	}

	/**
	 * This method creates and populates the Actions Group, which shows the action list,
	 * the remove actions and the clear all actions buttons.
	 * 
	 * @param parent Parent composite.
	 */
	private void createActionsGroup(Composite parent) {
		// Add main group.
		Group action_group = new Group(parent, SWT.NONE);
		action_group.setText("Package Requests");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
		action_group.setLayout(gridLayout);
		action_group.setLayoutData(gridData);

		Label remove_action_label = new Label(action_group, SWT.LEFT);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		remove_action_label.setLayoutData(data);
		remove_action_label.setText("Request list:");

		// Create the remove request from the action list button.
		remove_request = new Button(action_group, SWT.PUSH);
		data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_REMOVE);
		remove_request.setImage(icon);
		remove_request.setToolTipText("Removes the selected request from the request list.");
		remove_request.setText("Remove selected request");
		remove_request.setLayoutData(data);
		remove_request.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				if (actionpackage != null)
					removeaction(actionpackage, actions.getSelectionIndex());
				updateButtons();
			}
		});

		// Add the action list table.
		actions = new Table(action_group, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);

		// Set the layout data.
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		actions.setLinesVisible(true);
		actions.setHeaderVisible(true);

		// Create the columns.
		TableColumn actionid = new TableColumn(actions, SWT.CENTER);
		TableColumn actionname = new TableColumn(actions, SWT.CENTER);
		TableColumn actionaction = new TableColumn(actions, SWT.CENTER);

		actionid.setWidth(0);
		actionname.setText("Package name");
		actionname.setWidth(180);
		actionaction.setText("Request");
		actionaction.setWidth(55);

		actions.setLayoutData(data);
		actions.addListener(SWT.Selection, new Listener()	{
			public void handleEvent(Event event) {
				String text = "";
				if (actions.getSelectionIndex() != -1) {
					// The package id is read from the item's "TableItem {id}" representation.
					TableItem[] selection = actions.getSelection();
					// The item's text is split at "{" and "}", so "TableItem {42}" yields 42. This
					// relies on refreshactiontable writing the id as the first column.
					text = selection[0].toString();
					StringTokenizer st = new StringTokenizer(text, "{");
					st.nextToken();
					text = st.nextToken();
					st = new StringTokenizer(text, "}");
					text = st.nextToken();
					text.trim();
					if (text != null && text != "") {
						actionpackage = myactions.get(Integer.valueOf(text));
					}
				}
			}
		});

		// Create the Clean action list button.
		clear_table = new Button(action_group, SWT.RIGHT | SWT.PUSH);
		clear_table.setText("Remove all requests");
		clear_table.setToolTipText("Removes all install/uninstall requests from the list");
		clear_table.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		clear_table.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent e) {
				myactions.clear();
				actions.clearAll();
				actions.setItemCount(0);
				actionList.clear();
				initial_package="";
				dependency_packages.clear();
				second_dependency_packages.clear();
				actionpackage = null;
				if (mypackages != null) {
					// Every package's in-table flag and request are reset, so each one can be
					// requested again.
					Iterator<Integer> it = mypackages.keySet().iterator();
					while (it.hasNext()) {
						Package myPackage = mypackages.get(it.next());
						myPackage.setintable(false);
						myPackage.setrequestnull();
					}
				}
				updateButtons();
			}
		});
	}

	/**
	 * This method creates and populates the Packages group with the package table and its buttons.
	 * 
	 * @param parent Parent composite.
	 */
	private void createPackagesGroup(Composite parent) {
		Group packages_group = new Group(parent, SWT.NONE);
		packages_group.setText("Packages");
		GridLayout gridLayout = new GridLayout(4, false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 2);
		packages_group.setLayout(gridLayout);
		packages_group.setLayoutData(gridData);

		createPackageTable(packages_group);

		// Create the Install package button.
		install_package = new Button(packages_group, SWT.PUSH);
		Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALL);
		install_package.setImage(icon);
		install_package.setToolTipText("Request the \"Installation\" or \"Update\" of the selected package.");
		install_package.setEnabled(false);
		install_package.setText(" Request Install ");
		setButtonLayoutData(install_package);

		install_package.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A package already in the request table is skipped. "Outdated" becomes an Update
				// request and any other status becomes Install.
				if ( showpackage != null  && !showpackage.getintable()) {
					if ( showpackage.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase())) {
						showpackage.setrequest("Update");
					}
					else {
						showpackage.setrequest("Install");
					}
					addaction(showpackage);
				}
				updateButtons();
			}
		});

		// Create the Uninstall package button.
		uninstall_package = new Button(packages_group, SWT.PUSH);
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UNINSTALL);
		uninstall_package.setImage(icon);
		uninstall_package.setToolTipText("Request the \"Uninstallation\" of the selected package.");
		uninstall_package.setEnabled(false);
		uninstall_package.setText("Request Uninstall");
		setButtonLayoutData(uninstall_package);

		uninstall_package.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (showpackage != null	&&	!showpackage.getintable()) {
					showpackage.setrequest("Uninstall");
					addaction(showpackage);
				}
				updateButtons();
			}
		});

		// Create the select package info button.
		package_info = new Button(packages_group, SWT.PUSH);
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INFO);
		package_info.setImage(icon);
		package_info.setToolTipText("Show detailed information about the selected package.");
		package_info.setEnabled(false);
		package_info.setText("Package information");
		setButtonLayoutData(package_info);

		package_info.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)	{
				performShowPackageInfo();
			}
		});

		// Create the refresh button.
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
				refreshPackages();
				updateButtons();
				performStandardFilter();
			}
		});
	}
	
	/**
	 * This method creates and populates the list of packages.
	 * 
	 * @param parent Parent composite.
	 */
	private void createPackageTable(Composite parent) {
		packagesTable = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.RESIZE);
		packagesTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		
		createFontsForTable();

		packagesTable.setContentProvider(new PackageTableContentProvider());
		packagesTable.setLabelProvider(new PackageTableLabelProvider(italicFont, boldFont, boldItalicFont));

		packagesTable.getTable().setHeaderVisible(true);
		packagesTable.getTable().setLinesVisible(true);

		// Create the layout of the table columns.
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(packagesTable.getTable());
		// Create one table column for each entry of COLUMN_NAMES.
		TableColumn[] tableColumns = new TableColumn[COLUMN_NAMES.length];
		for (int i = 0; i < COLUMN_NAMES.length; i++) {
			tableColumns[i] = new TableColumn(packagesTable.getTable(), COLUMN_ALIGNMENTS[i]);
			tableColumns[i].setText(COLUMN_NAMES[i]);
			tableLayout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i], COLUMN_WIDTHS[i], COLUMN_RESIZEABLE[i]));
		}
		
		createTableSorter(tableColumns);

		packagesTable.getTable().addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				performShowPackageInfo();
			}
		});

		packagesTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// The placeholder strings added by applyFilter are not Package objects, so
				// selecting them clears showpackage.
				if (!packagesTable.getSelection().isEmpty()) {
					Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
					if (obj instanceof Package) {
						showpackage = (Package)obj;
					} else 
						showpackage = null;
				} else
					showpackage = null;
				updateButtons();
			}
		});

		packagesTable.setInput(mypackages);
		packagesTable.getTable().layout();
	}
	
	/**
	 * This method creates the fonts for the Packages Table
	 * depending on the package type.
	 */
	private void createFontsForTable() {
		// Each getFontData() call gives a separate FontData, so setting one style does not affect
		// the other two.
		FontData boldData = packagesTable.getTable().getFont().getFontData()[0];
		FontData italicData = packagesTable.getTable().getFont().getFontData()[0];
		FontData boldItalicData = packagesTable.getTable().getFont().getFontData()[0];
		boldData.setStyle(SWT.BOLD);
		italicData.setStyle(SWT.ITALIC);
		boldItalicData.setStyle(SWT.BOLD | SWT.ITALIC);
		boldFont = new Font(getShell().getDisplay(), boldData);
		italicFont = new Font(getShell().getDisplay(), italicData);
		boldItalicFont = new Font(getShell().getDisplay(), boldItalicData);
	}
	
	/**
	 * This method creates the Packages Table sorter and assigns the different
	 * types of comparators for all the columns.
	 *
	 * @param tableColumns a <code>TableColumn[]</code> with all the table columns.
	 */
	private void createTableSorter(TableColumn[] tableColumns) {
		Comparator<Object> nameComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Package)o1).getname().compareTo(((Package)o2).getname());
			}
		};
		Comparator<Object> sizeComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// The last two characters are dropped before parsing, so "1500KB" sorts after
				// "90KB" by number rather than as text. A size without a two-character suffix
				// throws NumberFormatException.
				Integer size1 = Integer.valueOf(((Package)o1).getsize().substring(0,((Package)o1).getsize().length()-2));
				Integer size2 = Integer.valueOf(((Package)o2).getsize().substring(0,((Package)o2).getsize().length()-2));
				return size1.compareTo(size2);
			}
		};
		Comparator<Object> statusComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Package)o1).getstatus().compareTo(((Package)o2).getstatus());
			}
		};
		Comparator<Object> typeComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Package)o1).gettypename().compareTo(((Package)o2).gettypename());
			}
		};
		Comparator<Object> idComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// The id is boxed so that compareTo can be used. The other id is autoboxed.
				return Integer.valueOf(((Package)o1).getid()).compareTo(((Package)o2).getid());
			}
		};
		Comparator<Object> descriptionComparator = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Package)o1).getminidesc().compareTo(((Package)o2).getminidesc());
			}
		};
		// The comparator order must match COLUMN_NAMES: Id, Name, Status, Size, Type, Description.
		sorter = new PackageTableSorter(packagesTable, tableColumns,
				new Comparator[] {idComparator,nameComparator,statusComparator,sizeComparator,typeComparator,descriptionComparator});
		packagesTable.setSorter(sorter);
	}

	/**
	 * This method update the state of the buttons (install and uninstall)
	 * accordingly if there is a selected package or not. Also disables or enables the continue button
	 * depending to see if there are actions in the action list.
	 */
	private void updateButtons()	{
		if ( showpackage != null ) {
			if ( showpackage.getstatus().trim().toLowerCase().equals("Outdated".toLowerCase()))
				install_package.setText("Request Update");
			else
				install_package.setText(" Request Install ");
			// "Outdated" packages can be both updated and uninstalled. Status is compared after
			// trim and case folding, and both actions also require getMatchs().
			install_package.setEnabled(   ( showpackage.getstatus().trim().toLowerCase().equals("Outdated".toLowerCase()) || showpackage.getstatus().trim().toLowerCase().equals("Not installed".toLowerCase()) ) && (showpackage.getMatchs()));
			uninstall_package.setEnabled( (showpackage.getstatus().trim().toLowerCase().equals("Outdated".toLowerCase()) || showpackage.getstatus().trim().toLowerCase().equals("Installed".toLowerCase())) && (showpackage.getMatchs()));
			package_info.setEnabled(true);
		}
		else {
			packagesTable.getTable().deselectAll();
			uninstall_package.setEnabled(false);
			install_package.setEnabled(false);
			package_info.setEnabled(false);
		}
		if (!actionList.isEmpty())
			continuebutton.setEnabled(true);
		else continuebutton.setEnabled(false);
	}

	/*
	 * @see TitleAreaDialog#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(SHELL_TITLE);
		newShell.setMinimumSize(dialogWidth, dialogHeight);
		// Keeps the update text as wide as the download table. All of UpdateComposite's static
		// widgets are checked, since they may be missing or disposed.
		ControlListener resizeListener = new ControlListener() {
			public void controlResized(ControlEvent e) {
				if (cUpdate != null && !cUpdate.isDisposed() && UpdateComposite.text != null && !UpdateComposite.text.isDisposed())
					UpdateComposite.text.setBounds(0, 10, UpdateComposite.downloadtable.getSize().x, UpdateComposite.text.getSize().y);
			}
			public void controlMoved(ControlEvent e) {}

		};
		newShell.addControlListener(resizeListener);
	}

	/**
	 * Gets the dialog's title.
	 * 
	 * @return The title.
	 */
	protected String getShellTitle() {
		return SHELL_TITLE;
	}

	/*
	 * @see Window#getInitialSize()
	 */
	protected Point getInitialSize() {
		return initialSize;
	}

	/*
	 * @see Dialog#cancelPressed()
	 */
	protected void handleCancelPressed() {
		mypackages.clear();
		myactions.clear();
		actionList.clear();
		showpackage = null;
		actionpackage=null;
		if (cUpdate != null)
			cUpdate.clearelements();
		OpenPackageManager.isrunning = false;
		cancelPressed();
	}

	/**
	 * Goes to the "Execute Actions" or back to the main dialog page
	 * when any action been requested.
	 */
	protected void handleOKPressed() {
		// Continue and Back share this button. A new UpdateComposite is built each time the
		// execute view is entered.
		if (sl.topControl == cDialog) {
			cUpdate = new UpdateComposite(cMain, this, display);
			sl.topControl = cUpdate;

			continuebutton.setText("Back");
			continuebutton.setToolTipText("Back to the Package Manager main dialog.");
			if (UpdateComposite.line_info != null && !UpdateComposite.line_info.isDisposed())
				UpdateComposite.line_info.setText("The above list contains your actions request list. If everything is correct press the Proceed button to commit the changes.");
			if (UpdateComposite.text != null && !UpdateComposite.text.isDisposed())
				UpdateComposite.text.setText("");
			if (UpdateComposite.temp != null)
				UpdateComposite.temp = "";
			setInfoImage(VALID_INFO_IMAGE);
			setInfoText(String.valueOf(actionList.size())+" actions to be processed.");
			cMain.layout();

			cUpdate.handleDetailsPressed();
		} else {
			// cUpdate is set to null after clearing, so the resize and dispose listeners skip it
			// until it is built again.
			sl.topControl = cDialog;
			cUpdate.clearelements();
			cUpdate = null;
			install_package.setEnabled(false);
			uninstall_package.setEnabled(false);
			continuebutton.setText("Continue");
			continuebutton.setToolTipText("Continue to the \"Execute Actions\" dialog.");
			updateButtons();
			cMain.layout();
		}
	}

	/**
	 * Adds an action to the package manager list.
	 * Requires a package to add to the action list.
	 * 
	 * @param add_package a <code>Package</code> with the package information.
	 */
	public void addaction(Package add_package) {

		String[] idlist;
		Package tmppackage;

		// The first package passed in marks the top of the recursion. Nested calls for
		// dependencies only collect into dependency_packages, and the request list is committed
		// only when control returns to this package.
		if ( initial_package.equals("")) {

			initial_package = add_package.getname();
		}

		if ( add_package.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) || add_package.getrequest().toLowerCase().trim().equals("Update".toLowerCase()) ) {
			if ( add_package.getdependences() != null) {
				Integer[] dependences = add_package.getdependences();
				idlist = new String[mypackages.size()];

				for ( int j=0; j < dependences.length ; j++ ) {
					Enumeration e = mypackages.keys();

					for (int i=0; i <= mypackages.size(); i++ )
						if ( e.hasMoreElements()) {
							idlist[i]=e.nextElement().toString();
							tmppackage = mypackages.get(Integer.valueOf(idlist[i]));
							if ( tmppackage.getid() == dependences[j].intValue()) {
								if (  tmppackage.getstatus().toLowerCase().equals("Not installed".toLowerCase()) || tmppackage.getstatus().toLowerCase().equals("Outdated".toLowerCase())) {
									// The depends counter grows every time this package is found
									// as a dependency, including repeat visits.
									tmppackage.depends++;
									// Request the dependency only if it is not already requested or in the request list.
									if ((tmppackage.getrequest()==null || (!tmppackage.getrequest().toLowerCase().equals("Install".toLowerCase()) && !tmppackage.getrequest().toLowerCase().equals("Update".toLowerCase()))) && !tmppackage.getintable()) {
										if ( tmppackage.getstatus().toLowerCase().equals("Not installed".toLowerCase() )) {
											tmppackage.setrequest("Install");
										}
										else {
											tmppackage.setrequest("Update");
										}
										if (!dependency_packages.contains(tmppackage)) {
											// Dependencies are put at the front before recursing
											// into them. For A needing B and B needing C, the list
											// ends as C, B, A: dependencies first and the
											// requested package last.
											dependency_packages.add(0,tmppackage);
										}
										addaction(tmppackage);
									}
								}
								else {
									// A dependency that is already installed but sits in the
									// request table is being removed. That conflict is reported
									// once the recursion returns to the initial package.
									if ( tmppackage.getintable()) {
										second_dependency_packages.add(tmppackage);
									}
								}
							}
						}
				}
			}
			else {
				if ( !initial_package.equals(add_package.getname()) ) {
					if ( !dependency_packages.contains(add_package) ) {
						dependency_packages.add(add_package);
					}
				}
			}
			boolean add_to_list = true;

			if (initial_package.equals(add_package.getname())) {
				String chained_dependences="";
				String seconddependmessage="";
				for (int b=0;b<dependency_packages.size();b++) {
					if ( chained_dependences.equals(""))
						chained_dependences = dependency_packages.get(b).getname();
					else
						chained_dependences = chained_dependences + ", " + dependency_packages.get(b).getname();
				}

				for (int h=0;h<second_dependency_packages.size();h++) {
					if ( seconddependmessage.equals(""))
						seconddependmessage = second_dependency_packages.get(h).getname();
					else
						seconddependmessage = seconddependmessage + ", " + second_dependency_packages.get(h).getname();
				}
				if ( !seconddependmessage.equals("")) {
					MessageDialog.openWarning(getShell(), "Warning!", "You cannot install "+add_package.getname()+" as the packages "+seconddependmessage+" that you are going to remove are required. Remove them from request list first.");
					add_to_list = false;
				}
				else if ( !chained_dependences.equals("")) {
					MessageDialog.openWarning(getShell(), "Warning!", add_package.getname()+" needs the following packages: "+chained_dependences+". They will be automatically installed.");
					add_to_list = true;
				}
				if ( add_to_list ) {
					dependency_packages.add(add_package);

					// Every collected package gets its request set again from its status: "Not
					// installed" becomes Install and anything else becomes Update.
					for (int t=0; t < dependency_packages.size() ; t++ ) {
						Package temppack = dependency_packages.get(t);
						if ( temppack.getstatus().toLowerCase().equals("Not installed".toLowerCase())) {
							temppack.setrequest("Install");
						}
						else
							temppack.setrequest("Update");
						//Add packages
						myactions.put(temppack.getid	(), temppack);
						actionList.add(Integer.valueOf(temppack.getid()));
						temppack.setintable(true);
						//Update packages
						mypackages.remove(Integer.valueOf(temppack.getid()));
						mypackages.put(temppack.getid(), temppack);
						showpackage = temppack;
					}
				}
				// The chain state is reset whether the request was committed or refused, so the
				// next request starts a fresh chain.
				second_dependency_packages.clear();
				dependency_packages.clear();
				initial_package="";
			}
			refreshactiontable();
		}
		else {
			//Remove package
			String newmessage="",newmessage2="";
			idlist = new String[mypackages.size()];
			ArrayList<Package> crossDependencies = new ArrayList<Package>();
			Enumeration e = mypackages.keys();

			for (int i=0; i <= mypackages.size(); i++ ) {
				if (e.hasMoreElements()) {
					idlist[i]=e.nextElement().toString();
					Package pack = new Package();
					pack = mypackages.get(Integer.valueOf(idlist[i]));
					if ( pack.getstatus().toLowerCase().trim().equals("Installed".toLowerCase()) || pack.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase())) {
						if (pack.getdependences() != null) {
							Integer[] dependences = pack.getdependences();
							for ( int x= 0 ; x < dependences.length ; x++ )
								if ( dependences[x].intValue() == add_package.getid() && !pack.getintable()) {
									Integer[] ourPackDepends = add_package.getdependences();
									boolean depends = false;
									if (ourPackDepends != null) {
										for (int u=0; u < ourPackDepends.length; u++) {
											if (pack.getid() == ourPackDepends[u].intValue())
												depends = true;
										}
									}
									// An installed dependent blocks the removal unless the package
									// being removed also depends on it. Such a mutual pair is
									// collected in crossDependencies and queued for uninstall as
									// well, instead of being reported.
									if (!depends) {
										if ( newmessage.trim().equals("") )
											newmessage = pack.getname();
										else
											newmessage = newmessage + ", " + pack.getname();
									} else if (!crossDependencies.contains(pack) && !crossDependence) {
										crossDependencies.add(pack);
									}
								}

						}
					}
					else {
						// For packages that are not installed, a dependent blocks only if it is
						// already in the request table, meaning it was requested for install or
						// update.
						if (pack.getdependences() != null) {
							Integer[] dependences = pack.getdependences();
							for ( int x= 0 ; x < dependences.length ; x++ ) {
								if ( dependences[x].intValue() == add_package.getid()) {
									if ( pack.getintable()) {
										if ( newmessage2.trim().equals("")) {
											newmessage2 = pack.getname();	
										}
										else {
											newmessage2 = newmessage2 + ", " + pack.getname();
										}
									}
								}
							}
						}
					}
				}
			}
			if (newmessage2.trim().equals("") && newmessage.trim().equals("") && !crossDependence) {
				crossDependence = true;
				for (int k=0; k < crossDependencies.size(); k++) {
					Package tmp = crossDependencies.get(k);
					// The lower-case request text still matches, because every request comparison
					// lowercases both sides.
					tmp.setrequest("Uninstall".toLowerCase());
					addaction(tmp);
					// A cross-dependent that did not make it into the request table was itself
					// blocked. It is added to newmessage, which stops this package from being
					// queued too.
					if (!tmp.getintable()) {
						tmp.setrequestnull();
						if ( newmessage.trim().equals("") )
							newmessage = tmp.getname();
						else
							newmessage = newmessage + ", " + tmp.getname();
					}
				}
				crossDependence = false;
			}
			// The package is queued only when neither list of blockers has any names in it.
			if ( newmessage2.trim().equals("") &&  newmessage.trim().equals("")) {
				myactions.put(add_package.getid(), add_package);
				add_package.setintable(true);
				mypackages.remove(Integer.valueOf(add_package.getid()));
				actionList.add(Integer.valueOf(add_package.getid()));
				mypackages.put(add_package.getid(), add_package);
				showpackage = add_package;
				refreshactiontable();
			}
			else {
				if ( newmessage2.trim().equals("")) {
					MessageDialog.openWarning(getShell(), "Warning!","You are trying to uninstall package "+add_package.getname()+", but the installed packages "+newmessage+" require it. Please remove these first."); 
				}
				else if (  newmessage.trim().equals("")) {
					MessageDialog.openWarning(getShell(), "Warning!","You are trying to uninstall package "+add_package.getname()+", but packages "+newmessage2+" require it. Please remove these from the request list first."); 
				}
				else {
					MessageDialog.openWarning(getShell(), "Warning!","You are trying to uninstall package "+add_package.getname()+", but installed packages "+newmessage+" require it. Also packages "+newmessage2+" that are to be installed require it. Please remove these first."); 
				}
			}
			
			// The uninstall path resets the same chain state as the install path.
			second_dependency_packages.clear();
			dependency_packages.clear();
			initial_package="";
		}
	}

	/**
	 * Refresh the request list with the updated information of the packages.
	 */
	public void refreshactiontable()
	{
		// The table is rebuilt in actionList order. The hidden first column holds the id that the
		// selection handler reads back.
		actions.removeAll();
		actions.setItemCount(0);
		Package temppackage;
		for (int k=0; k < actionList.size() ; k++ ) {
			temppackage = myactions.get(actionList.get(k));
			TableItem ti;
			ti = new TableItem(actions, SWT.LEFT);
			ti.setText(new String[] { String.valueOf(temppackage.getid()), temppackage.getname(), temppackage.getrequest()});
		}
	}

	/**
	 * This method removes an action from the list, unless other requested
	 * actions depend on it.
	 * 
	 * @param remove_package a <code>Package</code> with the package information.
	 * @param indice Index of the selected request in the request list.
	 */
	public void removeaction(Package remove_package, int indice) {

		Package tmppackage;
		String[] idlist;

		// An install or update request can be withdrawn only while no other install or update
		// request in myactions lists this package as a dependency.
		if ( remove_package.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) || remove_package.getrequest().toLowerCase().trim().equals("Update".toLowerCase()) ) {

			Enumeration e = myactions.keys();
			idlist = new String[myactions.size()];
			String message ="";

			// The loop runs one step past the table size, but hasMoreElements stops it at the last
			// key.
			for ( int i=0; i <= myactions.size() ; i++ ) {
				if ( e.hasMoreElements() ) {
					idlist[i] = e.nextElement().toString();
					tmppackage = myactions.get(Integer.valueOf(idlist[i]));
					if (( tmppackage.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) || tmppackage.getrequest().toLowerCase().trim().equals("Update".toLowerCase())) && tmppackage.getdependences() != null) {
						Integer[] dependences = tmppackage.getdependences();
						for (int x= 0 ; x < dependences.length ; x++ ) {
							if ( dependences[x].intValue() == remove_package.getid()) {
								if (message.trim().equals("")) {
									message = tmppackage.getname();
								}
								else
									message =  message + ", " + tmppackage.getname();
							}
						}
					}
				}
			}
			if ( message.trim().equals("") ) {
				myactions.remove(Integer.valueOf(remove_package.getid()));
				actionList.remove(Integer.valueOf(remove_package.getid()));
				remove_package.setintable(false);
				remove_package.setrequest(null);
				mypackages.remove(Integer.valueOf(remove_package.getid()));
				mypackages.put(remove_package.getid(), remove_package);
				actionpackage = null;
				refreshactiontable();
			}
			else {
				MessageDialog.openWarning(getShell(), "Warning!", "You are trying to remove "+remove_package.getname()+" from the request list. First you must remove the following packages from the action list: "+message);
			}
		}
		else {
			// An uninstall request can be withdrawn only while none of this package's own
			// dependencies are requested for uninstall. Otherwise it would be kept without them.
			String message = "";
			if ( remove_package.getdependences() != null ) {
				Integer[] dependences = remove_package.getdependences();

				Enumeration e = myactions.keys();
				idlist = new String[myactions.size()];

				for ( int i=0; i <= myactions.size(); i++ )
					if ( e.hasMoreElements() ) {
						idlist[i] = e.nextElement().toString();
						tmppackage = myactions.get(Integer.valueOf(idlist[i]));
						if ( tmppackage.getrequest().toLowerCase().trim().equals("Uninstall".toLowerCase()) ) {
							for (int j=0; j < dependences.length ; j++)
								if ( dependences[j].intValue() == tmppackage.getid()) {
									if (message.trim().equals("")) {
										message = tmppackage.getname();
									}
									else {
										message = message + ", " + tmppackage.getname();
									}
								}
						}
					}
			}
			if ( message.trim().equals("")) {
				myactions.remove(Integer.valueOf(remove_package.getid()));
				actionList.remove(Integer.valueOf(remove_package.getid()));
				remove_package.setintable(false);
				remove_package.setrequest(null);
				mypackages.remove(Integer.valueOf(remove_package.getid()));
				mypackages.put(remove_package.getid(), remove_package);
				actionpackage = null;
				refreshactiontable();
			}
			else {
				MessageDialog.openWarning(getShell(), "Warning!","You are trying to remove "+remove_package.getname()+" from the request list. First you must remove the following packages from the action list: "+message);
			}
		}
	}
	
	/**
	 * This method removes a completed package from the Packages
	 * and Actions lists and it is set as not new.
	 * 
	 * @param remove a <code>Package</code> with the package information.
	 */
	public void removeCompletedAction(Package remove) {
		myactions.remove(Integer.valueOf(remove.getid()));
		actionList.remove(Integer.valueOf(remove.getid()));
		mypackages.remove(Integer.valueOf(remove.getid()));
		// Clearing the new mark removes the package from the "Show only new" view.
		remove.setNew(false);
		mypackages.put(remove.getid(), remove);
		refreshactiontable();
		performStandardFilter();
	}

	/**
	 * Sets the size of the dialog.
	 * 
	 * @param dialogWidth Width of the dialog.
	 * @param dialogHeight Height of the dialog.
	 * @param minimunWidht Minimum width of the dialog.
	 * @param minimunHeight Minimum height of the dialog.
	 */
	public void setSize(int dialogWidth, int dialogHeight, int minimunWidht, int minimunHeight) {
		// The larger of the requested and minimum sizes is used, so setSize(800, 500, 1024, 650)
		// gives 1024x650.
		if ( minimunWidht > dialogWidth ) {this.dialogWidth = minimunWidht;}
		else {this.dialogWidth = dialogWidth;}
		if ( minimunHeight > dialogHeight ) {this.dialogHeight=minimunHeight;}
		else {this.dialogHeight=dialogHeight;}
	}

	/**
	 * This method creates the standard filter template (standard search) and 
	 * updates the filter view with the current packages.
	 * 
	 * @see #applyFilter(ViewerFilter)
	 */
	public void performStandardFilter() {
		PackageTableFilter filter = new PackageTableFilter(current);
		applyFilter(filter);
	}
	
	/**
	 * This method update the filter view with the given filter.
	 * 
	 * @param filter a <code>ViewerFilter</code>.
	 */
	public void applyFilter(ViewerFilter filter) {
		if (packagesTable == null) return;
		packagesTable.resetFilters();
		packagesTable.addFilter(filter);
		packagesTable.refresh();
		setInfoImage(SEARCH_INFO_IMAGE);
		// A placeholder row is added when the filter matches nothing or there are no packages at
		// all.
		if (mypackages.size() != 0) {
			setInfoText("Filter returned " + String.valueOf(packagesTable.getTable().getItemCount()) + " packages.");
			if (packagesTable.getTable().getItemCount() == 0)
				packagesTable.add(new String("0 packages (filtered)"));
		} else {
			setInfoText("No packages available to install.");
			packagesTable.add(new String("No packages available"));
		}
	}

	/**
	 * Gets the action list hash information.
	 * 
	 * @return The action current action list.
	 */
	public Hashtable<Integer,Package> getActionList() {
		return myactions;
	}

	/**
	 * Gets the arraylist of packages that are going to be installed o uninstalled.
	 * 
	 * @return The packages that are going to be installed o uninstalled.
	 */
	public ArrayList getList() {
		return actionList;
	}

	/*
	 * @see Window#initializeBounds()
	 */
	protected void initializeBounds() {
		Point size = getInitialSize();
		Point location = getInitialLocation(size);
		// The stored size only grows here. With the default 940x600 initial size and 1024x650
		// fields, the shell opens at 1024x650.
		if ( size.x > dialogWidth) {dialogWidth = size.x;}
		if ( size.y > dialogHeight ) {dialogHeight = size.y;}
		getShell().setBounds(getConstrainedShellBounds(new Rectangle(location.x, location.y, dialogWidth, dialogHeight)));
	}

	/**
	 * This method contains the jface preference dialog creation
	 * to create the "Preferences" dialog.
	 */
	private void showPreferences() {
		PreferenceManager mgr = new PreferenceManager();
		IPreferencePage page = new GeneralPreferencePage();
		page.setTitle("Update Manager preferences");
		// Repositories ("3") and License Keys ("2") are children of node "1", and the dialog opens
		// on that node.
		IPreferenceNode node = new PreferenceNode("1", page);
		mgr.addToRoot(node);

		page = new RepositoriesPreferencePage();
		page.setTitle("Repositories");
		node = new PreferenceNode("3", page);
		mgr.addTo("1", node);

		page = new KeysPreferencePage();
		page.setTitle("License Keys");
		node = new PreferenceNode("2", page);
		mgr.addTo("1", node);

		Shell shell = PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
		PreferenceDialog dialog = new PreferenceDialog(shell, mgr);
		dialog.setSelectedNode("1");
		dialog.create();
		dialog.open();
	}

	/**
	 * Refresh the package list with the updated information of the installed programs.
	 */ 
	public void refreshPackages() {
		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Retrieving package list...", IProgressMonitor.UNKNOWN);
				Updates.retrievePackageList(monitor);
				// The progress service runs this runnable on a worker thread, so the filter and
				// critical-package check are sent to the display thread.
				PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
					public void run() {
						checkCritical();
						performStandardFilter();
					}
				});
				// Packages whose id is still in actionList get their in-table flag set again after
				// the list has been retrieved.
				checkRequest();
				// setInfoImage and setInfoText pass their work to the display thread themselves,
				// so they can be called from here.
				if (!Updates.getInformationMessage().equals("")) {
					setInfoImage(WARNING_INFO_IMAGE);
					setInfoText(Updates.getInformationMessage());
				}	
				monitor.done();
			}
		};
		runWithProgress(runnableWithProgress);
		cMain.layout();
	}

	/**
	 * This method contains the procedure to open the help contents in the browser.
	 */
	private void showHelp() {
		PlatformUI.getWorkbench ().getHelpSystem ().displayHelpResource("/com.pelviza.packagemanager.doc/html/toc.html");
	}

	/**
	 * This method is used to open the "Welcome to Package Manager" page.
	 */
	private void showWelcome () {
		WelcomeDialog welcome = new WelcomeDialog( new Shell( getShell()),new int[]{WelcomeDialog.COMPONENT_PREFERENCES, WelcomeDialog.COMPONENT_KEYS, WelcomeDialog.COMPONENT_REPOSITORIES, WelcomeDialog.COMPONENT_MD5, WelcomeDialog.COMPONENT_BACKUPS, WelcomeDialog.COMPONENT_HELP});
		welcome.open();
	}

	/**
	 * This method is used for checking that the packages that exists in the user action
	 * list still exists actually in the package tree.
	 */
	private void checkRequest() {
		// The keys are copied first because the loop removes and re-puts entries. Iterating the
		// live Hashtable key set while doing that would throw ConcurrentModificationException.
		Iterator<Integer> it = new ArrayList<Integer>(mypackages.keySet()).iterator();
		while (it.hasNext()) {
			Package temppack = mypackages.get(it.next());
			//Search on action list
			boolean found = false;
			for (int j=0; j < actionList.size() && !found ; j++) {
				if ( temppack.getid()== ((Integer)actionList.get(j)).intValue()) {
					found = true;
					temppack.setintable(true);
					mypackages.remove(Integer.valueOf(temppack.getid()));
					mypackages.put(temppack.getid(),temppack);
				}
			}
		}
	}

	/**
	 * This method check if there are critical packages that
	 * are not installed.
	 */
	private void checkCritical() {
		ArrayList<Package> criticalPackages = new ArrayList<Package>();
		if (mypackages!=null) {
			Enumeration en = mypackages.keys();
			while (en.hasMoreElements()) {
				Package temp = mypackages.get(en.nextElement());
				// A package is a candidate only if its status is not "Installed", its relevance is
				// exactly "CRITICAL" (case-sensitive), getMatchs() is true and it is not already
				// requested.
				if ( !temp.getstatus().toLowerCase().trim().equals("Installed".toLowerCase()) && temp.getRelevance().equals("CRITICAL") && temp.getMatchs() && !actionList.contains(Integer.valueOf(temp.getid()))) {
					criticalPackages.add(temp);
				}
			}
			if (criticalPackages.size() != 0) {
				// In interactive mode the user confirms with "Yes" (index 0). In automatic mode
				// every candidate is queued and the dialog jumps straight to the execute view.
				if (!automatic_open) {
					String packageNames = criticalPackages.get(0).getname();
					for (int i=1; i < criticalPackages.size(); i++)
						packageNames = packageNames + ", " + criticalPackages.get(i).getname();
					MessageDialog addPackages = new MessageDialog(getShell(), "New Critical Packages", null,
							"The following new CRITICAL packages were found: "+packageNames+".\nDo you want to add them to the request list?",MessageDialog.WARNING,new String[]{"Yes", "No"}, 0);
					int retCode = addPackages.open();
					if ( retCode == 0) {
						for (int f=0; f < criticalPackages.size(); f++) {
							criticalPackages.get(f).setrequest("Install".toLowerCase());
							if (!criticalPackages.get(f).getintable())
								addaction(criticalPackages.get(f));
						}
						updateButtons();
					}
				} else {
					for (int i=0; i < criticalPackages.size(); i++) {
						criticalPackages.get(i).setrequest("Install".toLowerCase());
						addaction(criticalPackages.get(i));
					}
					updateButtons();
					cUpdate = new UpdateComposite(cMain, this, display);
					sl.topControl = cUpdate;
					continuebutton.setText("Back");
					// This path reads UpdateComposite.line_info without the null check that
					// handleOKPressed uses.
					UpdateComposite.line_info.setText("The above list contains your actions request list. If everything is correct press the Proceed button to commit the changes.");
					continuebutton.setToolTipText("Back to the Package Manager main dialog.");
					setInfoImage(VALID_INFO_IMAGE);
					setInfoText(String.valueOf(actionList.size())+" actions to be processed.");
					cMain.layout();
					cUpdate.handleDetailsPressed();
				}
			}
		}
	}
	
	/**
	 * This method set the image provided to be displayed next to the information text.
	 * 
	 * @param img an <code>Image</code> to be displayed.
	 */
	public void setInfoImage(final Image img) {
		// syncExec lets these setters be called from the progress worker thread.
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				imageInfoLabel.setImage(img);
			}
		});
	}
	
	/**
	 * This method set the text information provided to be displayed next to the information image.
	 * 
	 * @param text a <code>String</code> with the text information. 
	 */
	public void setInfoText(final String text) {
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				textInfoLabel.setText(text);
			}
		});
	}

	/*
	 * @see Window#open()
	 */
	public int open() {
		create();
		getShell().open();
		// The check runs after the shell is visible, so its prompts have a shown parent and the
		// automatic switch happens before the user acts. super.open() then skips create() because
		// the shell already exists.
		checkCritical();
		return super.open();
	}
	
	/**
	 * This method open the package info dialog to display detailed information
	 * about the selected package.
	 */
	private void performShowPackageInfo() {
		if (showpackage != null) {
			mydescdialog = new DescDialog(getShell(), showpackage.getname()+ " information", current, showpackage, false);
			mydescdialog.open();
		}
	}

	/**
	 * This method returns the number of compatible packages that can be
	 * installed or updated.
	 * 
	 * @return An <code>int</code> with the number of available packages.
	 */
	private int countPackagesToInstall() {
		if (mypackages == null || mypackages.size() == 0)
			return 0;
		int found = 0;
		Iterator it = mypackages.keySet().iterator();
		while ( it.hasNext() ) {
			Package myPackage = mypackages.get(it.next());
			if ((myPackage.getstatus().toLowerCase().equals("not installed")  || myPackage.getstatus().toLowerCase().equals("outdated")) && myPackage.getMatchs()) {
				found ++;
			}
		}
		return found;
	}

	/**
	 * Run a given long running operation in the main thread display with a progress monitor dialog.
	 * 
	 * @param op Operation to be run.
	 */
	private void runWithProgress(final IRunnableWithProgress op) {
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					// The operation is forked and cannot be cancelled. A failure inside it shows
					// an error dialog, and an interrupt is only printed.
					PlatformUI.getWorkbench().getProgressService().run(true, false, op); 
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					MessageDialog.openError(getShell(), "ERROR", "Error retrieving the package list.");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}


	//GETTERS //

	/**
	 * Returns the "Continue" button of the main dialog.
	 * 
	 * @return The "Continue" button.
	 */
	public Button getContinueButton() {
		return continuebutton;
	}

	/**
	 * Returns the "Cancel" button of the main dialog.
	 * 
	 * @return The "Cancel" button.
	 */
	public Button getCancelButton() {
		return cancel;
	}

	/**
	 * Returns the package list including all the available packages.
	 * 
	 * @return The package list.
	 */
	public Hashtable<Integer,Package> getPackageList() {
		return mypackages;
	}
	
	/**
	 * Returns the status of the "Show new" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchNew() {
		return show_new.getSelection();
	}

	/**
	 * Returns the status of the "Show not-compatible" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchCompatible() {
		return show_compatible.getSelection();
	}

	/**
	 * Returns the status of the "Installed" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchInstalled() {
		return show_installed.getSelection();
	}

	/**
	 * Returns the status of the "Show not installed" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchUninstalled() {
		return show_not_installed.getSelection();
	}

	/**
	 * Returns the status of the "Show upgradeable" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchUpgradable() {
		return show_upgradeable.getSelection();
	}

	/**
	 * Returns the status of the "Show new contents" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchNewApplication() {
		return show_new_content.getSelection();
	}

	/**
	 * Returns the status of the "Show documents" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchDocumentation() {
		return show_notes.getSelection();
	}

	/**
	 * Returns the status of the "Show fixes" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchFixes() {
		return show_fixes.getSelection();
	}

	/**
	 * Returns the status of the "Show updates" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchUpdates() {
		return show_updates.getSelection();
	}

	/**
	 * Returns the status of the "Show other packages" button from the filter group.
	 * 
	 * @return <code>True</code> if the button is toggle, <code>False</code> otherwise.
	 */
	public boolean getSearchOther() {
		return show_other.getSelection();
	}
	
	/**
	 * Returns the basic filter template.
	 * 
	 * @return The basic filter template.
	 */
	public String getSearchTemplate() {
		return filterTemplate;
	}
	
	/*
	 * @see Dialog#addHelpContext(Composite)
	 * Adds the corresponding help context identifier to the dialog buttons.
	 */
	protected void addHelpContext(Composite parent) {
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp
		(parent,IPkMContextIds.PACKAGE_MANAGER_MAIN);
	}

}
