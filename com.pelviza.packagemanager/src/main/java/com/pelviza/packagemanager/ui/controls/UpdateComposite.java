package com.pelviza.packagemanager.ui.controls;

import com.pelviza.packagemanager.Constants;
import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.core.FilesManager;
import com.pelviza.packagemanager.core.Installation;
import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Instances of this class implement a composite
 * in order to show the progress of the requested actions,
 * in this case, update and installation of packages.
 * 
 */
public class UpdateComposite extends Composite {

	/**
	 * Installation action
	 */
	public final static int INSTALL_ACTION = 0;
	
	/**
	 * Update action
	 */
	public final static int UPDATE_ACTION = 1;
	
	/**
	 * Wait action
	 */
	public final static int WAIT_ACTION = 2;
	
	/**
	 * Downloading action
	 */
	public final static int DOWNLOAD_ACTION = 3;
	
	/**
	 * Uninstall action
	 */
	public final static int UNINSTALL_ACTION = 4;
	
	/**
	 * Installed action (after the installation)
	 */
	public final static int INSTALLED_ACTION = 5;
	
	/**
	 * Not installed action (after the uninstallation)
	 */
	public final static int NOT_INSTALLED_ACTION = 6;
	
	/**
	 * Updated action (after the update)
	 */
	public final static int UPDATED_ACTION = 7;
	
	/**
	 * Error on process action (install, update o download)
	 */
	public final static int ERROR_ACTION = 8;
	
	final UpdateComposite current = this;
	private final MainDialog dialog;

	/**
	 * Static, so shared by every instance; cleared by clearelements.
	 */
	public static Hashtable<String,String> permissionsTable = new Hashtable<String,String>();
	public static Hashtable<String,String> linksTable = new Hashtable<String,String>();
	
	/**
	 * The widgets and state below are static, so a new composite overwrites those of the previous
	 * one.
	 */
	private static Composite cDownloads;
	private static Composite cMain;
	// Composite with the download table and the progress bars
	private static Composite cButtons;
	// Composite that contains the details and proceed buttons
	private Hashtable<Integer,Package> actions = new Hashtable<Integer,Package>();
	public static Table downloadtable;
	//Table that contains all the request to be done
	private static Package mypackage;
	// Temporal package to get the download info and to update the GUI
	private static Button proceed;
	private static Button test;
	private static Button details;
	public static ProgressBar[] mybars;
	public static TableEditor[] myeditors;
	// Progress bars and editor
	private static String[] myfilenames;
	private static String[] ids;

	private ArrayList listofactions;
	private static int downloaded = 0;
	/**
	 * 10240 bytes, that is 10 KiB per read.
	 */
	public static int BUFFER_SIZE = 10240;
	// Buffer for the download
	private Control detailsArea;
	private static Display display;

	final int time = 500;
	// time in millisecond for the progress bars and elements refresh
	public static String temp = "";
	private static boolean showdetails = false;
	public static Text text;
	// String and composite with the details

	/*
	 * Global variables used to download the files
	 */
	public static int numberoffiles = 0;
	// total number of files to download
	public static long sizeoffiles = 0;
	// total size of the files to download in Bytes	
	public static boolean uninstallerror = false;
	// flag to check if there was an uninstalling error
	public static boolean installerror = false;
	// flag to check if there was a downloading error
	
	private boolean finished = true;
	
	private static String[] httpSites;
	
	public static Label line_info;
	
	/** 
	 * Holds true when environment needs a restart during the installation/uninstallation process
	 * or will be when each installation/uninstallation process finishes. 
	 */
	private static boolean needsRestart = false;
	
	/** Warning message showed to the user when environment must be restarted. */
	private static String restartMessage = "";
	

	/**
	 * Constructor for UpdateComposite.
	 * @param parent
	 * @param dialog
	 * @param display
	 */
	public UpdateComposite(Composite parent, final MainDialog dialog, Display display) {

		super(parent,SWT.NONE);
		this.setLayout(new GridLayout());
		this.dialog = dialog;
		// The display is static; updateDisplay (called at the end of this constructor) needs it
		// set first.
		this.display = display;

		actions = dialog.getActionList();
		listofactions = dialog.getList();
		// Both arrays are sized from the dialog's action table and are rebuilt by filltable.
		mybars = new ProgressBar[actions.size()];
		myeditors = new TableEditor[actions.size()];

		cDownloads = new Composite(this, SWT.NONE);
		cDownloads.setLayout(new GridLayout(4,true));
		cDownloads.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		cMain = new Composite(cDownloads,SWT.NONE);
		cMain.setLayout(new GridLayout(1,true));
		cMain.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,4,1));

		Label mylabel = new Label(cMain,SWT.NONE);
		mylabel.setText("Package progress status:");
		
		downloadtable = new Table(cMain, SWT.BORDER | SWT.SINGLE);
		downloadtable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,4,1));
		downloadtable.setHeaderVisible(true);
		downloadtable.setLinesVisible(true);
		// Rows are deselected on every paint and every selection, so no row ever looks selected.
		downloadtable.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				downloadtable.deselectAll();
			}});
		downloadtable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				downloadtable.deselect(downloadtable.getSelectionIndex());
			}
		});

		
		TableColumn tc = new TableColumn(downloadtable,SWT.LEFT);
		tc.setText("ID");
		tc = new TableColumn(downloadtable,SWT.LEFT);
		tc.setText("Package");
		tc = new TableColumn(downloadtable,SWT.LEFT);
		tc.setText("Request");
		tc = new TableColumn(downloadtable,SWT.LEFT);
		tc.setText("Action");
		tc = new TableColumn(downloadtable,SWT.LEFT);
		tc.setText("Progress");
	
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(
				downloadtable);
		// The ID column gets zero weight and zero minimum width, so it takes no visible width
		// while the row text keeps the id. The Progress column takes 4 of the 7 weight units.
		tableLayout.addColumnData(new ColumnWeightData(0,0,false));
		tableLayout.addColumnData(new ColumnWeightData(1, 80, true));
		tableLayout.addColumnData(new ColumnWeightData(1, 100, true));
		tableLayout.addColumnData(new ColumnWeightData(1, 100, true));
		tableLayout.addColumnData(new ColumnWeightData(4, 200, true));
		downloadtable.layout();
		
		cButtons = new Composite(cDownloads,SWT.NONE);
		// Six grid columns: Details, Proceed and the status line spanning the other four.
		cButtons.setLayout(new GridLayout(6,false));
		cButtons.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,4,1));
		
		details = new Button(cButtons, SWT.PUSH | SWT.LEFT);
		details.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
		Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_EYE);
		details.setImage(icon);
		details.setText("Show Details");
		details.setToolTipText("Show/hide the output console.");
		details.setEnabled(true);
		details.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDetailsPressed();
			}
		});
		details.addMouseTrackListener(new MouseTrackListener() {	
			public void mouseHover(MouseEvent e) {

			}	
			public void mouseExit(MouseEvent e) {
				if(proceed.getEnabled())
					details.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				else
					details.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));		
			}	
			public void mouseEnter(MouseEvent e) {
				details.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				details.setEnabled(true);
			}
		});
		
		proceed = new Button(cButtons, SWT.PUSH | SWT.LEFT);
		proceed.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,1,1));
		icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PROCEED);
		proceed.setImage(icon);
		proceed.setToolTipText("Execute the queued actions.");
		proceed.setEnabled(true);
		proceed.setFocus();
		proceed.setText("Proceed");
		proceed.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleProceedPressed();
			}
		});
		
		line_info = new Label(cButtons, SWT.WRAP);
		GridData data = new GridData(SWT.FILL,SWT.FILL, true, false, 4, 1);
		data.horizontalIndent = 30;
		data.heightHint = 30;
		line_info.setLayoutData(data);
		line_info.setText("");
		
		updateDisplay();
		cMain.layout();
		filltable();
	}

	/**
	 * This method fill the download table. 
	 */
	public void filltable() {

		// Row k matches listofactions entry k. ids, myfilenames, mybars and myeditors use the same
		// index, and changePackageTableStatus relies on it. listofactions must not have more
		// entries than actions, since the arrays are sized from actions.
		if(!actions.isEmpty()) {
			mybars = new ProgressBar[actions.size()];
			myeditors = new TableEditor[actions.size()];
			myfilenames = new String[actions.size()];
			ids = new String[actions.size()];

			// Old rows are removed before the new ones are added.
			downloadtable.clearAll();
			downloadtable.setItemCount(0);

			for(int k=0;k<listofactions.size();k++){

				// Each progress bar ranges from 0 to 100 percent.
				ProgressBar bar = new ProgressBar(downloadtable, SWT.SMOOTH | SWT.RADIO);
				TableEditor editor = new TableEditor(downloadtable);
				bar.setMaximum(100);
				bar.setMinimum(0);
				String status = new String();

				TableItem ti = new TableItem(downloadtable, SWT.LEFT);
				// Entries of listofactions are the keys of the actions table.
				mypackage = actions.get(listofactions.get(k));
				ids[k] = String.valueOf(mypackage.getid());
				myfilenames[k] = mypackage.getfilename();

				// downloaded is static and is only reset by clearelements, so repeated calls keep
				// adding to it.
				if(mypackage.getstatus().toLowerCase().trim().equals(Constants.STATUS_INSTALLED.toLowerCase())){
					downloaded++;
				}
				bar.setSelection(0);
				status = " ";
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WAIT);
				ti.setText(new String[]{String.valueOf(mypackage.getid()),mypackage.getname(), mypackage.getrequest(), status});

				editor.grabVertical = true;
				editor.grabHorizontal = true;
				// Column 4 is the Progress column.
				editor.setEditor(bar, ti, 4);
				mybars[k] = bar;
				mybars[k].redraw();
				myeditors[k] = editor;
			}
		}
	}

	/**
	 * This method gets the action list from the dialog. 
	 */
	public void getActionList(){
		actions = dialog.getActionList();
		listofactions = dialog.getList();
	}


	/**
	 * This method cleans all the elements and array lists for the pane. 
	 */
	public void clearelements(){
		// Resets the shared static state between runs; mybars and myeditors become null, so
		// filltable must run before any row status changes.
		if(downloadtable != null && !downloadtable.isDisposed()){
			downloadtable.clearAll();
			downloadtable.setSelection(0);
		}
		if(detailsArea != null){
			detailsArea.dispose();
			detailsArea = null;
		}
		if(details != null && !details.isDisposed()){
			details.setText("<< Show Details");
		}
		if(permissionsTable != null && !permissionsTable.isEmpty())
			permissionsTable.clear();
		if(linksTable != null && !linksTable.isEmpty())
			linksTable.clear();
		if(text != null && !text.isDisposed()){
			text.setText("");
		}
		
		showdetails = false;

		mybars = null;
		myeditors = null;

		uninstallerror = false;
		installerror = false;
		
		httpSites = null;
		
		ids = null;
		myfilenames = null;

		sizeoffiles = 0;
		numberoffiles = 0;
		downloaded = 0;

		ids = null;
		mypackage = null;
		temp = "";
	}

	/**
	 * Disposes all the elements
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	
	/** 
	 * Creates the control composite to show
	 * the installation output.
	 * @param parent - Parent composite.
	 * @return Control composite.
	 */
	protected Control createDetailsArea(Composite parent) {
 
		Composite panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,4,1));
		// Matches the current table width and is 150 px tall.
		panel.setBounds(0, 0, this.downloadtable.getSize().x, 150);
		panel.setSize(this.downloadtable.getSize().x, 150);
		
		createDetailsViewer(panel);
		
		return panel;
	}

	
	/** 
	 * Creates the details viewer and font text.
	 * @param parent - Parent composite.
	 * @return Details text.
	 */
	protected Control createDetailsViewer(Composite parent) {
		//Create the output list
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.RADIO | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText("");
		// Restores the output buffered in temp while the area was hidden, then scrolls to the end.
		text.append(temp);
		text.setBounds(0, 10, this.downloadtable.getSize().x, 150);
		text.setTopIndex(text.getCharCount());
		text.addMouseTrackListener(new MouseTrackListener() {	
			public void mouseHover(MouseEvent e) {

			}	
			public void mouseExit(MouseEvent e) {
				if(finished)
					text.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				else
					text.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));		}	
			public void mouseEnter(MouseEvent e) {
				if(finished)
					text.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_IBEAM));
				else
					text.setCursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			}
		});
		return text;
	}
	
	/** 
	 * Adds text to the details viewer.
	 * @param message - Text message.
	 */
	public static void writeDetails(final String message){
		// While the details are shown, messages are appended on the UI thread. Otherwise they are
		// buffered in temp and appear when the area is next opened. Either way the last message
		// also goes to the status line.
		if(showdetails) {
			PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable(){
				public void run(){
					text.append(message+"\n");
					text.setTopIndex(text.getCharCount());
					text.redraw();
				}
			});
		} else
			temp = temp.concat(message+"\r\n");
	
		/* Write on the bottom text. */
		PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable(){
			public void run(){
				if(line_info!=null && !line_info.isDisposed()) {
					line_info.setText(message);
				}
			}
		});
	}
	
	/** 
	 * Updates the main display.
	 */
	public static void updateDisplay() {
		// Processes pending paints, so progress stays visible while long work runs on the UI
		// thread.
		display.update();
		// Keeps the details text as wide as the table and 150 px tall.
		if(showdetails && text != null)
			text.setSize(downloadtable.getSize().x, 150);
	}
	
	/**
	 * Executes the spining timer.
	 * @param time - Time to execute.
	 */
	public void executeSpiningTimer(final int time) {
		//Execute the runnable operation after the given time
		display.timerExec(time, new Runnable(){
			public void run(){
				
				String current_text = line_info.getText();
				
				// Cycles the leading character / - \ | /, so "/ Installing" becomes "-
				// Installing". Text without a spinner gets "- " in front.
				if(current_text.startsWith("/"))
					current_text = "-"+current_text.substring(1);
				else if(current_text.startsWith("-"))
					current_text = "\\"+current_text.substring(1);
				else if(current_text.startsWith("\\"))
					current_text = "|"+current_text.substring(1);
				else if(current_text.startsWith("|"))
					current_text = "/"+current_text.substring(1);
				else
					current_text = "- "+current_text.substring(0);
				
				final String message = current_text;
				PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable(){
					public void run(){
						line_info.setText(message);
					}
				});
				
				// Restart the timer:
				if(!finished)
					display.timerExec(time, this);
			}
		});
	}
	
	/** 
	 * Defines the functionality when the show details
	 * text button is pressed.
	 */
	public void handleDetailsPressed() {
		if(!showdetails){		
			detailsArea = createDetailsArea(cMain);
			Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_EYE_CLOSED);
			details.setImage(icon);
			details.setText("Hide  Details");
			cDownloads.layout();
			cDownloads.redraw();
			cMain.layout();
			showdetails = true;
		}else {
			// Saves the shown text in temp so reopening the details restores it.
			temp = text.getText();
			detailsArea.dispose();
			detailsArea = null;
			Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_EYE);
			details.setImage(icon);
			details.setText("Show Details");
			cDownloads.layout();
			cDownloads.redraw();
			cMain.layout();
			showdetails = false;
		}
	}
	
	/**
	 * Sets the needsRestart value.
	 * @param restart
	 */
	public static void setNeedsRestart(boolean restart) {
		// Reset to false before each queued action and checked after it.
		needsRestart = restart;
	}
	
	/**
	 * This method is called when the proceed button is pressed once the actions are scheduled.
	 * 
	 * It downloads the actions, calls to the install files method and performs a restart of the environment 
	 * if any of the packages needs it. Errors during the process are handled in the processes.
	 */
	private void handleProceedPressed() {

		// Buttons are disabled before the work starts. BusyIndicator runs the work synchronously
		// on the UI thread, which is why the code calls updateDisplay to repaint.
		enableButtons(false);

		BusyIndicator.showWhile(Display.getCurrent(), new Runnable(){
			public void run(){

				/* install all updates and install commands */
				finished = false;
				Package actionpackage;

				installerror = false;
				uninstallerror = false;
				
				fillHttpSites();
				
				// The bound is read once. ids[j] gives the package id of row j in table order, so
				// ids must hold at least initialSize entries.
				int initialSize = actions.size();
				for(int j=0;j<initialSize;j++){
					
					/* Prevents from changes occurred on a previous request. */
					setNeedsRestart(false);
					setRestartMessage("");
					
					actionpackage = actions.get(Integer.valueOf(ids[j]));

					if(actionpackage.getrequest().toLowerCase().trim().equals(Constants.REQUEST_INSTALL.toLowerCase())
							|| actionpackage.getrequest().toLowerCase().trim().equals(Constants.REQUEST_UPDATE.toLowerCase()) )
					{
						// A false result stops the remaining actions. An install error reported
						// through installerror still returns true here, but the next install or
						// uninstall then returns false and ends the loop.
						if (!performUpdateInstall(actionpackage, j))
							break;
					}else if(actionpackage.getrequest().toLowerCase().trim().equals(Constants.REQUEST_UNINSTALL.toLowerCase())){
						if (!performUninstall(actionpackage, j))
							break;
					}else{
						// Unknown requests are reported and skipped.
						writeDetails("Cannot recognize request of " + actionpackage.getname());
					}
					
					// A restart warns the user, sets the clean option, deletes the OSGi
					// configuration folder and restarts the workbench. The break then skips the
					// remaining actions. If any of this throws, the error is only printed and the
					// loop goes on.
					if (needsRestart) {
						try {
							MessageDialog.openWarning(new Shell(),"Warning", restartMessage + "\n" +
							"Environment must be restarted before continuing with the installation or uninstallation of other packages. " +
							"Not restarting now may result in the malfunction of the Package Manager or the environment.");
							
							/* Perform Software Update Administrator 'clean' functionality. */
							FilesManager.addCleanOption();
							FilesManager.deleteCompleteDir(new File(PackageManagerPlugin.getDigiESPPath() + "/configuration/org.eclipse.osgi"));
							
							PackageManagerPlugin.getDefault().getWorkbench().restart();

							getShell().dispose();
							break;
						} catch (Exception e) {
							System.err.println("Error while installing/uninstalling: " + e.getMessage());
						}
					}
				}
				System.out.println("Finished install/uninstall");
			
			}
		});
		try{
			// Stops the spinner timer. Proceed is enabled again only after an error, while
			// Continue and Cancel always are.
			finished = true;
			if(installerror || uninstallerror)
				proceed.setEnabled(true);
			dialog.getContinueButton().setEnabled(true);
			dialog.getCancelButton().setEnabled(true);
		}catch(Exception e){
			System.err.println("Error while installing/uninstalling: " + e.getMessage());
		}
	}
	
	/**
	 * List of http sites from the download path.
	 */
	private void fillHttpSites() {
		String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);
		// The download path holds sites separated by '*'; "a*b" gives {"a", "b"}. Empty tokens are
		// dropped, so "a**b" also gives two sites, and an empty preference gives an empty array.
		StringTokenizer st = new StringTokenizer(http, "*");
		int numberofsites = st.countTokens();
		httpSites = new String[numberofsites];
		
		for(int l = 0; l<numberofsites; l++){
			httpSites[l] = st.nextToken();
		}
	}
	
	/**
	 * Enable/disable the UpdateComposite buttons.
	 * 
	 * @param enable {@code true} to enable the buttons, {@code false} to disable them.
	 */
	private void enableButtons(boolean enable) {
		proceed.setEnabled(enable);
		dialog.getContinueButton().setEnabled(enable);
		dialog.getCancelButton().setEnabled(enable);
		updateDisplay();
	}
	
	/**
	 * Performs the steps to install or update a package.
	 * 
	 * @param actionpackage the {@link Package} to install or update
	 * @param index the index of the package in the queued actions
	 * @return {@code true} if the process ended successfully, {@code false} otherwise.
	 */
	private boolean performUpdateInstall(Package actionpackage, int index) {
		
		try {
			// An earlier error in this run makes every later action return false, which ends the
			// caller's loop.
			if(installerror || uninstallerror)
				return false;
			
			installerror = false;
			uninstallerror = false;

			// The row goes Downloading, Waiting, Installing or Updating, then Installed, Updated
			// or Error on process.
			changePackageTableStatus(actionpackage, index, DOWNLOAD_ACTION);

			Installation.downloadfile(index, actionpackage);
			changePackageTableStatus(actionpackage, index, WAIT_ACTION);
			// Installation's static state is reset before each package so nothing carries over
			// from the previous one.
			Installation.errorString = "";
			Installation.file_aborted = "";
			Installation.continue_installation = true;

			if(actionpackage.getrequest().toLowerCase().trim().equals(Constants.REQUEST_UPDATE.toLowerCase())){
				changePackageTableStatus(actionpackage, index, UPDATE_ACTION);
				writeDetails("Updating " + actionpackage.getname() + " package...");
			}else{
				changePackageTableStatus(actionpackage, index, INSTALL_ACTION);
				writeDetails("Installing " + actionpackage.getname() + " package...");
			}

			mybars[index].setSelection(0);
			mybars[index].redraw();
			updateDisplay();

			// The outcome is read from installerror afterwards, not only from exceptions.
			Installation.installPackage(actionpackage, index);

			if(!installerror){
				actionpackage.setstatus(Constants.STATUS_INSTALLED);
				// The request is read before setrequestnull so Updated and Installed can still be
				// told apart.
				String req = actionpackage.getrequest();
				actionpackage.setrequestnull();
				actionpackage.setintable(false);
				actionpackage.setinstalledversion(actionpackage.getversion());
				actions.remove(ids[index]);
				// Puts the updated package back under its numeric id.
				actions.put(Integer.valueOf(ids[index]), actionpackage);
				
				if(req.toLowerCase().trim().equals(Constants.REQUEST_UPDATE.toLowerCase()))
					changePackageTableStatus(actionpackage, index, UPDATED_ACTION);
				else
					changePackageTableStatus(actionpackage, index, INSTALLED_ACTION);

				// Only completed actions leave the dialog's list; failed ones stay queued.
				dialog.removeCompletedAction(actionpackage);
			}else{
				actionpackage.setstatus(Constants.STATUS_NOT_INSTALLED);
				actions.remove(ids[index]);
				actions.put(Integer.valueOf(ids[index]), actionpackage);
				changePackageTableStatus(actionpackage, index, ERROR_ACTION);
			}
			
			// Also true after an installerror; the next action stops the loop.
			return true;
			
		} catch(IOException ex) {

			PackageManagerPlugin.logError("Package " + actionpackage.getname() + " Installation error", ex);
			ex.printStackTrace();

			performInstallError(actionpackage, index, ex.getMessage());
			
			return false;
			
		} catch(Exception ex) {

			PackageManagerPlugin.logError("Package " + actionpackage.getname() + " Installation error", ex);
			ex.printStackTrace();

			performInstallError(actionpackage, index, ex.getMessage());

			return false;
		}
	}
	
	/**
	 * Performs the steps to uninstall a package.
	 * 
	 * @param actionpackage the {@link Package} to uninstall
	 * @param index the index of the package in the queued actions
	 * @return {@code true} if the process ended successfully, {@code false} otherwise.
	 */
	private boolean performUninstall(Package actionpackage, int index) {
		
		try {
			// Same stop rule as performUpdateInstall.
			if(uninstallerror || installerror)
				return false;
			installerror = false;
			uninstallerror = false;
			Installation.errorString = "";

			writeDetails("Uninstalling " + actionpackage.getname() + " package...");
			
			changePackageTableStatus(actionpackage, index, UNINSTALL_ACTION);
			updateDisplay();
			
			// The outcome is read from uninstallerror afterwards.
			Installation.uninstallPackage(actionpackage, index);

			if(!uninstallerror){
				actionpackage.setstatus(Constants.STATUS_NOT_INSTALLED);
				actionpackage.setrequestnull();
				actionpackage.setintable(false);
				actions.remove(ids[index]);
				actions.put(Integer.valueOf(ids[index]), actionpackage);
				changePackageTableStatus(actionpackage, index, NOT_INSTALLED_ACTION);

				dialog.removeCompletedAction(actionpackage);
			}else{
				// A failed uninstall keeps the package marked as installed.
				actionpackage.setstatus(Constants.STATUS_INSTALLED);
				actions.remove(ids[index]);
				actions.put(Integer.valueOf(ids[index]), actionpackage);
				changePackageTableStatus(actionpackage, index, ERROR_ACTION);
			}
			
			return true;
			
		} catch(Exception ex) {

			PackageManagerPlugin.logError("Package " + actionpackage.getname() + " Uninstallation error", ex);
			ex.printStackTrace();

			performUninstallError(actionpackage, index, ex.getMessage());
			
			return false;
		}
	}
	
	/**
	 * Updates the row related with the package of the specified index depending on the
	 * last executed action.
	 * 
	 * @param actionpackage the {@link Package} to update its information in the table
	 * @param index the index of the package in the queued actions
	 * @param action 	the last executed action: install, update, uninstall, wait, download or error
	 * 
	 * @see #INSTALL_ACTION
	 * @see #UPDATE_ACTION
	 * @see #INSTALLED_ACTION
	 * @see #NOT_INSTALLED_ACTION
	 * @see #UNINSTALL_ACTION
	 * @see #UPDATED_ACTION
	 * @see #WAIT_ACTION
	 * @see #DOWNLOAD_ACTION
	 * @see #ERROR_ACTION
	 */
	private void changePackageTableStatus(Package actionpackage, int index, int action) {
		/* Save the previous package info */		
		downloadtable.remove(index);
		
		// The row is removed and reinserted at the same index, so the progress bar must be
		// attached again to the new item.
		TableItem titem = new TableItem(downloadtable, SWT.LEFT, index);
		Image icon = null;
		// This local hides the static details text.
		String text = "";
		try{
			switch(action) {
			
				case UPDATED_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
					text = "Updated";
					break;
					
				case INSTALLED_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
					text = "Installed";
					break;
					
				case NOT_INSTALLED_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
					text = "Uninstalled";
					break;
					
				case INSTALL_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLING);
					text = "Installing";
					break;
					
				case UNINSTALL_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UNINSTALLING);
					text = "Uninstalling";
					break;
					
				case UPDATE_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATING);
					text = "Updating";
					break;
					
				case DOWNLOAD_ACTION:
					// This image is created on every call rather than taken from the shared
					// registry, so it is disposed together with the row.
					ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/downloading.png");
					Image downloading = descriptor.createImage();
					titem.addDisposeListener(e -> downloading.dispose());
					icon = downloading;
					text = "Downloading";
					break;
					
				case WAIT_ACTION:
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WAIT);
					text = "Waiting";
					break;
					
				case ERROR_ACTION:
					text = "Error on process";
					icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
					break;
			}
			
			titem.setText(new String[]{String.valueOf(actionpackage.getid()),actionpackage.getname(), actionpackage.getrequest(), text});
			titem.setImage(3, icon);
			
		} catch(Exception e) {
			e.printStackTrace();
			
		} finally{
			// Runs even if building the row fails, so the bar never stays on the removed item;
			// needs mybars and myeditors filled by filltable.
			myeditors[index].setEditor(mybars[index], titem, 4);
			mybars[index].redraw();
			downloadtable.redraw();
			updateDisplay();
		}
	}
	
	/**
	 * Controls an error during installation process. 
	 * @param actionpackage
	 * @param index
	 * @param errorMessage
	 */
	private void performInstallError(Package actionpackage, int index, String errorMessage) {
		
		// Setting the flag makes every following install or uninstall in this run stop.
		installerror = true;
		writeDetails(Installation.errorString);

		writeDetails("ERROR on " + actionpackage.getfilename()+
				" installation. Exception: " + errorMessage + ". Check log file for details.");

		actionpackage.setstatus(Constants.STATUS_NOT_INSTALLED);
		actions.remove(ids[index]);
		actions.put(Integer.valueOf(ids[index]), actionpackage);
		changePackageTableStatus(actionpackage, index, ERROR_ACTION);
	}
	
	/**
	 * Controls an error during uninstall process. 
	 * @param actionpackage
	 * @param index
	 * @param errorMessage
	 */
	private void performUninstallError(Package actionpackage, int index, String errorMessage) {
		
		// Setting the flag makes every following action in this run stop; the package stays marked
		// as installed.
		uninstallerror = true;
		writeDetails(Installation.errorString);
		
		writeDetails("ERROR on " + actionpackage.getfilename()+
				" uninstallation. Exception: " + errorMessage + ". Check log file for details.");
		
		actionpackage.setstatus(Constants.STATUS_INSTALLED);
		actions.remove(ids[index]);
		actions.put(Integer.valueOf(ids[index]), actionpackage);
		changePackageTableStatus(actionpackage, index, ERROR_ACTION);
	}
	
	/**
	 * Sets the restart message
	 * @param restartMsg
	 */
	public static void setRestartMessage(String restartMsg) {
		restartMessage = restartMsg;
	}
}
