/*
 * Builds the dialog page that lists queued package actions in a table, with one progress bar per
 * row, and runs them when Proceed is pressed. The constructor lays out the widgets and calls
 * filltable, which fills the row-indexed arrays mybars, myeditors, myfilenames and ids. The
 * Proceed handler reads those arrays, so filltable must have run first. On Proceed, a first pass
 * downloads packages whose status is Not installed or Outdated, and a second pass installs,
 * updates or uninstalls each row in order, rebuilding that row's status cell after each step. Most
 * state is static: the table, the bars, the error flags and the console buffer temp. writeDetails
 * and updateDisplay are public static and work on that shared state, and clearelements resets it
 * between uses.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Installation;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class UpdateComposite extends Composite
{
    final UpdateComposite current = this;

    /**
     * Owning dialog; it supplies the action table and key order, and its continuebutton and cancel
     * buttons are disabled during a run and re-enabled afterwards.
     */
    private final Dialog dialog;
    /**
     * Shared tables that clearelements empties; nothing in this class adds entries to them.
     */
    public static Hashtable<String,String> permissionsTable = new Hashtable<String,String>();
    public static Hashtable<String,String> linksTable = new Hashtable<String,String>();

    /**
     * Layout nesting: cDownloads is a four-column grid holding cMain (label, table and, when
     * shown, the console panel) and cButtons (the button row and status label).
     */
    private static Composite cDownloads;
    private static Composite cMain;
    private static Composite cButtons;

    // Dialog controls
    private Hashtable<Integer,com.pelviza.packagemanager.core.Package> actions = new Hashtable<Integer,com.pelviza.packagemanager.core.Package>();
    /**
     * Five columns (ID, Package, Request, Action, Progress); column 4 carries the row's progress
     * bar through a TableEditor rather than text.
     */
    public static Table downloadtable;

    /**
     * Package of the row being built in filltable; it holds only the last row once filling ends.
     */
    private static com.pelviza.packagemanager.core.Package mypackage;

    // Dialog buttons
    private static Button proceed;
    private static Button test;
    private static Button details;
    /**
     * mybars and myeditors are indexed by table row; each editor pins the bar with the same index
     * into column 4 of that row's item.
     */
    public static ProgressBar[] mybars;
    public static TableEditor[] myeditors;
    /**
     * Filled in filltable at the same row index as the bars; ids[k] holds the package id as text
     * and is turned back into an Integer key with Integer.valueOf when actions is read.
     */
    private static String[] myfilenames;
    private static String[] ids;
    /**
     * Keys of actions in display order; filltable walks it to assign row indexes, so it must have
     * no more entries than actions, whose size sets the array lengths.
     */
    private ArrayList listofactions;
    /**
     * Count of rows whose package status was Installed when filltable ran; clearelements sets it
     * back to zero.
     */
    private static int downloaded  = 0;
    public static int BUFFER_SIZE = 10240;


    // details
    private Control detailsArea;
    //task bar monitoring
    private static Display display;
    final int time = 500;

    /**
     * Console text kept while the console is hidden; createDetailsViewer copies it into the Text,
     * and hiding the console copies the Text back into it.
     */
    public static String temp = "";
    /**
     * True while the console is visible; it decides whether writeDetails appends to the Text or to
     * temp.
     */
    private static boolean showdetails = false;
    public static Text text;

    // calculate total size of files to be dowloaded
    public static int numberoffiles = 0;
    public static long sizeoffiles = 0;

    /**
     * Set during a run when an install or uninstall fails; the loop checks both at the start of
     * each action and stops the run if either is true.
     */
    public static boolean uninstallerror = false;
    public static boolean installerror = false;
    /**
     * False only while the Proceed run is in progress; it picks the console cursor and decides
     * whether the spinner timer schedules another tick.
     */
    private boolean finished = true;

    /**
     * Download sites taken from the DOWNLOADPATH preference on each run.
     */
    private static String[] httpSites;
    /**
     * Single-line status label under the buttons; every writeDetails call replaces its text with
     * the latest message.
     */
    public static Label line_info;

    /**
     * Create a new update dialog composite
     */
    public UpdateComposite(Composite parent, Dialog dialog, Display display)
    {
        super(parent, SWT.NONE);
        this.setLayout(new GridLayout());

        this.dialog = dialog;
        UpdateComposite.display = display;
        // Replaces the initial empty table with the dialog's actions; the arrays sized from it
        // below are rebuilt by filltable when actions is not empty.
        actions = dialog.getActionList();

        listofactions = dialog.getList();

        mybars = new ProgressBar[actions.size()];
        myeditors = new TableEditor[actions.size()];

        // Add composite
        cDownloads = new Composite(this,SWT.NONE);
        // Four equal columns; cMain and cButtons each span all four so they stack full width.
        cDownloads.setLayout(new GridLayout(4, true));
        cDownloads.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Main composite
        cMain = new Composite(cDownloads, SWT.NULL);
        cMain.setLayout(new GridLayout(1, true));
        cMain.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,4,1));

        Label mylabel = new Label(cMain,SWT.NONE);
        mylabel.setText("Package progress status:");

        downloadtable = new Table(cMain, SWT.BORDER | SWT.SINGLE);
        downloadtable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,4,1));

        downloadtable.setHeaderVisible(true);
        downloadtable.setLinesVisible(true);
        // Clears any selection on every repaint, so rows never stay highlighted and the table
        // reads as a status list.
        downloadtable.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                downloadtable.deselectAll();
            }
        });

        downloadtable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Undoes a click selection at once, for the same reason as the paint listener
                // above.
                downloadtable.deselect(downloadtable.getSelectionIndex());

            }
        });

        TableColumn tc = new TableColumn(downloadtable, SWT.LEFT);
        tc.setText("ID");
        tc = new TableColumn(downloadtable, SWT.LEFT);
        tc.setText("Package");
        tc = new TableColumn(downloadtable, SWT.LEFT);
        tc.setText("Request");
        tc = new TableColumn(downloadtable, SWT.LEFT);
        tc.setText("Action");
        tc = new TableColumn(downloadtable, SWT.LEFT);
        tc.setText("Progress");


        // ColumnWeightData takes weight, minimum width and resizable. The ID column gets weight 0,
        // width 0 and is not resizable, so it stays hidden. Extra width goes 1:1:1:4 to Package,
        // Request, Action and Progress: with 700 spare pixels, Progress gets 400 and the others
        // 100 each, above their 80 or 100 minimums.
        final AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(downloadtable);
        tableLayout.addColumnData(new ColumnWeightData(0, 0, false));
        tableLayout.addColumnData(new ColumnWeightData(1, 80, true));
        tableLayout.addColumnData(new ColumnWeightData(1, 100, true));
        tableLayout.addColumnData(new ColumnWeightData(1, 100, true));
        tableLayout.addColumnData(new ColumnWeightData(4, 200, true));

        downloadtable.layout();

        // Pad composite
        cButtons = new Composite(cDownloads, SWT.NULL);
        // Six columns of unequal width; line_info later spans four of them next to the two
        // buttons.
        cButtons.setLayout(new GridLayout(6, false));
        cButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false, 4, 1));


        details = new Button(cButtons, SWT.PUSH | SWT.LEFT);
        details.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_EYE);
        details.setImage(icon);
        details.setText("Show Details");
        details.setToolTipText("Show/hide the output console.");
        details.setEnabled(true);
        details.addSelectionListener(new SelectionListener(){

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                handleDetailsPressed();

            }

        });
        details.addMouseTrackListener(new MouseTrackListener(){

            @Override
            public void mouseEnter(MouseEvent e) {
                // Entering the button always shows the arrow cursor and re-enables the button,
                // even during a run.
                details.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_ARROW));
                details.setEnabled(true);


            }

            @Override
            public void mouseExit(MouseEvent e) {
                // On exit the cursor shows whether a run is in progress: Proceed is disabled while
                // running, so the wait cursor appears then. Each call creates a new Cursor.
                if(proceed.getEnabled()){
                    details.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_ARROW));
                }else{
                    details.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_WAIT));
                }
            }

            @Override
            public void mouseHover(MouseEvent e) {
            }

        });


        proceed = new Button(cButtons, SWT.PUSH | SWT.LEFT);
        proceed.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PROCEED);
        proceed.setImage(icon);
        proceed.setToolTipText("Execute the queued actions.");
        proceed.setEnabled(true);
        proceed.setFocus();
        proceed.setText("Proceed");
        proceed.addSelectionListener(new SelectionListener(){

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Proceed, Continue and Cancel are disabled first so the run cannot be started
                // twice or the dialog left while actions are running.
                proceed.setEnabled(false);
                dialog.continuebutton.setEnabled(false);
                dialog.cancel.setEnabled(false);

                // Flushes the disabled-button paint before the busy cursor appears.
                updateDisplay();
                // BusyIndicator.showWhile runs the Runnable on the calling UI thread and shows the
                // busy cursor meanwhile, so the UI does not repaint on its own; the updateDisplay
                // calls inside force progress to show.
                BusyIndicator.showWhile(Display.getCurrent(), new Runnable(){

                    @Override
                    public void run() {
                        // Flags are reset per run, so an error from an earlier run does not block
                        // this one.
                        finished = false;
                        installerror = false;
                        uninstallerror = false;
                        // The preference holds sites separated by '*': "siteA*siteB" gives
                        // httpSites {"siteA","siteB"}, and an empty preference gives a zero-length
                        // array.
                        String http=PackageManagerPlugin.getDefault().getPreferenceStore().getString(
                                PreferenceConstants.DOWNLOADPATH);
                        StringTokenizer st = new StringTokenizer(http, "*");
                        int numberofsites = st.countTokens();
                        httpSites = new String[numberofsites];
                        for (int l = 0; l <numberofsites;l++){
                            httpSites[l] = st.nextToken();
                        }

                        // Download pass. Row i corresponds to ids[i] as set by filltable, and the
                        // status test is trimmed and case-insensitive, so " outdated" also
                        // matches.
                        for(int i =0; i < actions.size(); i++){
                            com.pelviza.packagemanager.core.Package downloadpackage = actions.get(Integer.valueOf(ids[i]));
                            if((downloadpackage.getstatus().toLowerCase().trim().equals("Not installed".toLowerCase())) || (downloadpackage.getstatus().toLowerCase().trim().equals("Outdated".toLowerCase()))){
                                // Given the row index, so the download can be tied to this row and
                                // its progress bar.
                                Installation.downloadfile(i, downloadpackage);

                                // The row is replaced by removing it and inserting a new item at
                                // the same index. The editor must then be re-attached to the new
                                // item, or the bar would stay tied to the removed one.
                                downloadtable.remove(i);
                                TableItem titem= new TableItem(downloadtable, SWT.LEFT, i);
                                Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WAIT); // by default
                                titem.setText(new String[] {String.valueOf(downloadpackage.getid()),downloadpackage.getname(), downloadpackage.getrequest(), "Waiting"});
                                titem.setImage(3,icon);
                                myeditors[i].setEditor(mybars[i], titem, 4);
                                mybars[i].redraw();
                                // The bar goes back to 0 so the install pass below starts from an
                                // empty bar.
                                mybars[i].setSelection(0);
                                mybars[i].redraw();
                                downloadtable.redraw();
                                updateDisplay();
                            }
                        }

                        Image icon;
                        TableItem titem;
                        //Now we can download and install the packages...
                        int initialSize = actions.size();
                        for(int j =0; j < initialSize; j++){ //for all packages on the table
                            com.pelviza.packagemanager.core.Package actionpackage = actions.get(Integer.valueOf(ids[j]));
                            // Install and Update share one path; only the row label, icon and
                            // console message differ.
                            if(actionpackage.getrequest().toLowerCase().trim().equals("Install".toLowerCase()) || actionpackage.getrequest().toLowerCase().trim().equals("Update".toLowerCase())){ //Install option was selected
                                try {
                                    // An earlier failed install ends the run here without touching
                                    // the remaining rows; a failed uninstall clears its own flag,
                                    // so it does not.
                                    if ((installerror)||(uninstallerror))
                                        return;
                                    installerror = false;
                                    uninstallerror = false;
                                    // Clears the shared error text and abort markers in
                                    // Installation before each package, so messages from the
                                    // previous package are not reported again.
                                    Installation.errorString = "";
                                    Installation.file_aborted = "";
                                    Installation.continue_installation = true;
                                    downloadtable.remove(j); // remove the old entries..
                                    if(actionpackage.getrequest().toLowerCase().trim().equals("Update".toLowerCase())){
                                        icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATING);
                                        titem = new TableItem(downloadtable, SWT.LEFT, j);
                                        titem.setText(new String[] {String.valueOf(actionpackage.getid()), actionpackage.getname(), actionpackage.getrequest(), "Updating"});
                                        titem.setImage(3,icon);
                                        myeditors[j].setEditor(mybars[j], titem, 4);
                                        mybars[j].redraw();
                                        downloadtable.redraw();
                                        updateDisplay();
                                        writeDetails("Updating " + actionpackage.getname() + " package...");
                                    }else{
                                        icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLING);
                                        titem = new TableItem(downloadtable, SWT.LEFT, j);
                                        titem.setText(new String[] {String.valueOf(actionpackage.getid()), actionpackage.getname(), actionpackage.getrequest(), "Installing"});
                                        titem.setImage(3,icon);
                                        myeditors[j].setEditor(mybars[j], titem, 4);
                                        mybars[j].redraw();
                                        downloadtable.redraw();
                                        updateDisplay();
                                        writeDetails("Installing " + actionpackage.getname() + " package...");

                                    }
                                    updateDisplay();

                                    // Runs the install for row j; failure is reported either by
                                    // setting installerror or by throwing, and both cases are
                                    // handled below.
                                    Installation.installPackage(actionpackage, j);
                                    if(!installerror) { //no install error
                                        try{
                                            // On success the package is marked Installed, its
                                            // request is cleared, it is flagged as out of the
                                            // table, and its installed version takes the current
                                            // version.
                                            actionpackage.setstatus("Installed");
                                            // The request is saved before setrequestnull clears
                                            // it, so the row can still say Updated or Installed.
                                            String req=actionpackage.getrequest();
                                            actionpackage.setrequestnull();
                                            actionpackage.setintable(false);
                                            actionpackage.setinstalledversion(actionpackage.getversion());
                                            actions.remove(ids[j]);
                                            actions.put(Integer.valueOf(ids[j]), actionpackage);
                                            downloadtable.remove(j);
                                            titem = new TableItem(downloadtable, SWT.LEFT, j);
                                            icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
                                            if(req.toLowerCase().trim().equals("Update".toLowerCase())){
                                                titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(),req,"Updated"});
                                            }else{
                                                titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), req, "Installed"});
                                            }
                                            titem.setImage(3,icon);
                                            myeditors[j].setEditor(mybars[j], titem, 4);
                                            mybars[j].redraw();
                                            downloadtable.redraw();
                                            updateDisplay();
                                            // Lets the dialog drop the finished action from its
                                            // queue; failed actions skip this and stay queued.
                                            dialog.removeCompletedAction(actionpackage);
                                        } catch(Exception e) {return;}
                                    } else { // installation went wrong
                                        // Failure without an exception leaves the package Not
                                        // installed and marks the row "Error on process"; the next
                                        // loop pass sees installerror and ends the run.
                                        actionpackage.setstatus("Not installed");
                                        actions.remove(ids[j]);
                                        actions.put(Integer.valueOf(ids[j]), actionpackage);
                                        downloadtable.remove(j);
                                        titem = new TableItem(downloadtable, SWT.LEFT, j);
                                        icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
                                        titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), actionpackage.getrequest(), "Error on process"});
                                        titem.setImage(3,icon);
                                        myeditors[j].setEditor(mybars[j], titem, 4);
                                        mybars[j].redraw();
                                        downloadtable.redraw();
                                        updateDisplay();
                                    }
                                }
                                catch (IOException e){
                                    PackageManagerPlugin.logError("Package " + actionpackage.getname() + " Installation error", e);
                                    e.printStackTrace();
                                    installerror = true;
                                    writeDetails(Installation.errorString);
                                    writeDetails("ERROR on " + actionpackage.getfilename() + " installation. Exception: " + e.getMessage() + ". Check log file for details.");
                                    PackageManagerPlugin.debugPrintStackTrace(e);
                                    actionpackage.setstatus("Not installed");
                                    actions.remove(ids[j]);
                                    actions.put(Integer.valueOf(ids[j]), actionpackage);
                                    downloadtable.remove(j);
                                    titem = new TableItem(downloadtable, SWT.LEFT, j);
                                    icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
                                    titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), actionpackage.getrequest(), "Error on process"});
                                    titem.setImage(3,icon);
                                    myeditors[j].setEditor(mybars[j], titem, 4);
                                    mybars[j].redraw();
                                    downloadtable.redraw();
                                    updateDisplay();
                                    return;
                                }
                                catch (Exception ex){
                                    // Same reporting as for IOException; the inner try makes any
                                    // failure during the reporting itself end the run without a
                                    // further report.
                                    try{
                                    PackageManagerPlugin.logError("Package " + actionpackage.getname() + " Installation error", ex);
                                    ex.printStackTrace();
                                    installerror = true;
                                    writeDetails(Installation.errorString);
                                    writeDetails("ERROR on " + actionpackage.getfilename() + " installation. Exception: " + ex.getMessage() + ". Check log file for details.");
                                    PackageManagerPlugin.debugPrintStackTrace(ex);
                                    actionpackage.setstatus("Not installed");
                                    actions.remove(ids[j]);
                                    actions.put(Integer.valueOf(ids[j]), actionpackage);
                                    downloadtable.remove(j);
                                    titem = new TableItem(downloadtable, SWT.LEFT, j);
                                    icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
                                    titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), actionpackage.getrequest(), "Error on process"});
                                    titem.setImage(3,icon);
                                    myeditors[j].setEditor(mybars[j], titem, 4);
                                    mybars[j].redraw();
                                    downloadtable.redraw();
                                    updateDisplay();
                                    return;
                                }
                                catch(Exception e){return;}
                                }
                            }else if(actionpackage.getrequest().toLowerCase().trim().equals("Uninstall".toLowerCase())){
                                // An earlier install failure also blocks uninstalls.
                                if ((uninstallerror)||(installerror)) return;
                                installerror = false;
                                uninstallerror = false;
                                // Only errorString is reset here; file_aborted and
                                // continue_installation are reset only on the install path.
                                Installation.errorString = "";
                                downloadtable.remove(j); // remove the old entries..
                                icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UNINSTALLING);
                                titem = new TableItem(downloadtable, SWT.LEFT, j);
                                titem.setText(new String[] {String.valueOf(actionpackage.getid()), actionpackage.getname(), "Uninstall", "Uninstalling"});
                                titem.setImage(3,icon);
                                myeditors[j].setEditor(mybars[j], titem, 4);
                                mybars[j].redraw();
                                downloadtable.redraw();
                                updateDisplay();
                                writeDetails("Uninstalling " + actionpackage.getname() + " package...");
                                updateDisplay();
                                // Runs the uninstall for row j; failure is reported only through
                                // uninstallerror, since this call is not inside a try.
                                Installation.uninstallPackage(actionpackage, j);
                                if (!uninstallerror){
                                    // On success the package becomes Not installed, its request
                                    // and in-table flag are cleared, and the dialog drops the
                                    // action.
                                    actionpackage.setstatus("Not installed");
                                    actionpackage.setrequestnull();
                                    actionpackage.setintable(false);
                                    actions.remove(ids[j]);
                                    actions.put(Integer.valueOf(ids[j]), actionpackage);
                                    downloadtable.remove(j);
                                    titem = new TableItem(downloadtable, SWT.LEFT, j);
                                    icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
                                    titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), "Uninstall", "Uninstalled"});
                                    titem.setImage(3,icon);
                                    myeditors[j].setEditor(mybars[j], titem, 4);
                                    mybars[j].redraw();
                                    downloadtable.redraw();
                                    updateDisplay();
                                    dialog.removeCompletedAction(actionpackage);
                                }else{
                                    // On failure the package stays Installed and the row shows
                                    // "Error on process". The flag is cleared at the end, so the
                                    // following actions still run.
                                    actionpackage.setstatus("Installed");
                                    actions.remove(ids[j]);
                                    actions.put(Integer.valueOf(ids[j]), actionpackage);
                                    downloadtable.remove(j);
                                    titem = new TableItem(downloadtable, SWT.LEFT, j);
                                    icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
                                    titem.setText(new String[] {String.valueOf(actionpackage.getid()),actionpackage.getname(), actionpackage.getrequest(), "Error on process"});
                                    titem.setImage(3,icon);
                                    myeditors[j].setEditor(mybars[j], titem, 4);
                                    mybars[j].redraw();
                                    downloadtable.redraw();
                                    updateDisplay();
                                    uninstallerror = false;
                                }
                            }else{
                              // Requests other than Install, Update or Uninstall are only
                              // reported; the row is left as it was.
                              writeDetails("Cannot recognize request of " + actionpackage.getname());
                            }
                        }
                    }});

                try{
                    // showWhile has already returned, so the run is over. Proceed is re-enabled
                    // only after an error, leaving it disabled after a clean run, while Continue
                    // and Cancel always come back.
                    finished = true;
                    if ((installerror) || (uninstallerror))
                        proceed.setEnabled(true);
                    dialog.continuebutton.setEnabled(true);
                    dialog.cancel.setEnabled(true);

                }catch(Exception ex){return;}
            }



        });


        // Wrapping status label spanning four of the six button-row columns, indented 30 pixels
        // with a 30-pixel height hint, so longer messages wrap inside a fixed strip.
        line_info = new Label(cButtons, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true,false, 4, 1);
        data.horizontalIndent = 30;
        data.heightHint = 30;
        line_info.setLayoutData(data);
        line_info.setText("");


        updateDisplay();

        cMain.layout();

        // Fills the rows last, after the table and its column layout exist.
        this.filltable();

    }

    //Inserts all the packages into the table.
    public void filltable(){
        // With an empty action table nothing changes and the arrays from the constructor stay.
        // Otherwise every row-indexed array is rebuilt and the table emptied. Each key in
        // listofactions then gets a row in that order: for keys [7, 3], row 0 shows package 7 with
        // ids[0] = "7" and row 1 shows package 3 with ids[1] = "3".
        if(!actions.isEmpty()){
            mybars = new ProgressBar[actions.size()]; //a progress bar for every entry
            myeditors = new TableEditor[actions.size()];
            myfilenames = new String[actions.size()];
            ids = new String[actions.size()];

            downloadtable.clearAll();
            downloadtable.setItemCount(0);
            for (int k = 0; k < listofactions.size(); k++){
                ProgressBar bar = new ProgressBar(downloadtable, SWT.SMOOTH | SWT.RESIZE);
                TableEditor editor = new TableEditor(downloadtable);
                // Bars run from 0 to 100, so progress is set as a percentage.
                bar.setMaximum(100);
                bar.setMinimum(0);
                String status = new String();
                TableItem ti= new TableItem(downloadtable, SWT.LEFT);
                mypackage = actions.get(listofactions.get(k));
                ids[k] = String.valueOf(mypackage.getid());
                myfilenames[k] = mypackage.getfilename();
                if(mypackage.getstatus().toLowerCase().trim().equals("Installed".toLowerCase())){
                    // Counts rows already installed, using the same trimmed, case-insensitive
                    // status test as the run loop.
                    downloaded++;
                }
                bar.setSelection(0);
                status = " ";
                PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WAIT); // by default
                ti.setText(new String[] {String.valueOf(mypackage.getid()),mypackage.getname(), mypackage.getrequest(), status});
                // Both grab flags make the bar fill the whole Progress cell instead of keeping its
                // preferred size.
                editor.grabVertical=true;
                editor.grabHorizontal=true;
                editor.setEditor(bar, ti, 4);
                mybars[k] = bar;
                mybars[k].redraw(); // added to repaint the progress bar
                myeditors[k] = editor;
            }
        }

    }


    /**
     * Gets the selected actions list.
     */
    public void getActionList(){
        // Refreshes the action table and order from the dialog; the rows are not rebuilt until
        // filltable is called again.
        actions = dialog.getActionList();
        listofactions = dialog.getList();
    }

    public void clearelements(){
        // Resets the page and all static run state. Because mybars, myeditors and ids are set to
        // null, filltable must run again before another Proceed.
        if (downloadtable!=null &&!downloadtable.isDisposed()) {
            downloadtable.clearAll();
            downloadtable.setSelection(0);
        }
        if (detailsArea != null){
            detailsArea.dispose();
            detailsArea = null;
        }
        if (details != null && !details.isDisposed())
            details.setText("<< Show Details");
        if ((permissionsTable != null)&&(!permissionsTable.isEmpty()))
            permissionsTable.clear();
        if ((linksTable!=null)&&(!linksTable.isEmpty()))
            linksTable.clear();
        if (text!=null && !text.isDisposed())
            text.setText("");
        // Returning showdetails to false makes writeDetails buffer into temp again, which temp=""
        // below starts empty.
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
        temp="";
    }

    /**
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
    }




    /**
     * Creates a text in the output console window.
     * @see createDetailsViewer(Composite)
     */
    protected Control createDetailsArea(Composite parent) {

        // The panel spans all four columns, is as wide as the table at this moment and 150 pixels
        // high; the Text inside is sized the same way.
        Composite panel = new Composite(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL,SWT.CENTER,true,false,4,1);
        panel.setLayoutData(data);
        panel.setBounds(0,0,downloadtable.getSize().x,150);
        panel.setSize(downloadtable.getSize().x, 150);
        createDetailsViewer(panel);

        return panel;
    }


    /**
    * Creates the text field for scrolling; inserts the output collected so far.
    */
   protected Control createDetailsViewer(Composite parent){
       // Read-only, wrapping, multi-line console with a vertical scroll bar.
       text = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY | SWT.RESIZE);
       text. setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
       text.setText("");
       // Restores everything buffered in temp while the console was hidden, so no messages are
       // lost across hide and show.
       text.append(temp);
       text.setBounds(0,10,downloadtable.getSize().x,150);
       text.setTopIndex(text.getCharCount()); // scroll to the bottom of the message

       text.addMouseTrackListener(new MouseTrackListener(){

           @Override
           public void mouseEnter(MouseEvent e) {
               // The I-beam cursor appears only when no run is active; during a run the wait
               // cursor is kept over the console.
               if(finished){
                   text.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_IBEAM));
               }else{
                   text.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_WAIT));
               }


           }

           @Override
           public void mouseExit(MouseEvent e) {
               if(finished){
                   text.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_ARROW));
               }else{
                   text.setCursor(new Cursor(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), SWT.CURSOR_WAIT));
               }
           }

           @Override
           public void mouseHover(MouseEvent e) {
           }

       });
       return text;

   }



   /**
    * When the console is visible, the message is appended to the Text on the workbench display
    * through syncExec, which waits until the UI thread has run it. When hidden, it is added to
    * temp with "\r\n". In both cases line_info then shows the latest message. When showdetails is
    * true, text must already exist.
    */
   public static void writeDetails(String message){ // appends message to sub-viewer
       if ( showdetails){
           PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable()
           {
               public void run()
               {
                   text.append(message + "\n");
                   text.setTopIndex(text.getCharCount()); // scroll to the bottom of the message
                   text.redraw();
               }
           });
       }else{
           temp=temp.concat(message + "\r\n");
       }
       PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable()
       {
           public void run()
           {
               if (line_info!=null && !line_info.isDisposed())
                   line_info.setText(message);
           }
       });
   }

   public static void updateDisplay(){
       // Display.update paints pending damage without handling other events, which is what lets
       // row changes appear during the blocking run.
       display.update();
       // Keeps the console as wide as the table after layout changes, at the fixed 150-pixel
       // height.
       if (showdetails && text != null){
           text.setSize(downloadtable.getSize().x, 150);
       }
   }
   /**
    * update task console (last line)
    *
    * @param time interval in which it is excuted
    */
   public void executeSpiningTimer(final int time){

       // Runs once after time milliseconds. It turns the first character of line_info through /,
       // -, \, | in that order: "/ Installing" becomes "- Installing". Text not starting with one
       // of these gets "- " in front. The tick reschedules itself while finished is false, so the
       // spinner stops at the first tick after a run ends.
       display.timerExec(time, new Runnable() {
           public void run() {
        	   PackageManagerPlugin.debugPrintln("ENTROOO EN EL TIMEEEEEEEERRRRRRRR");
               String current_text = line_info.getText();
               if (current_text.startsWith("/"))
                   current_text = "-" + current_text.substring(1);
               else if (current_text.startsWith("-"))
                   current_text = "\\" + current_text.substring(1);
               else if (current_text.startsWith("\\"))
                   current_text = "|" + current_text.substring(1);
               else if (current_text.startsWith("|"))
                   current_text = "/" + current_text.substring(1);
               else
                   current_text = "- " +  current_text.substring(0);
               final String message = current_text;
               {
                   // The timer already runs on the display thread, so syncExec here runs the label
                   // update at once.
                   PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable()
                   {
                       public void run()
                       {
                           line_info.setText(message);
                       }
                   });
               }

               if(!finished)
                   display.timerExec(time, this);
           }
       });

   }

   /**
    * Shows or hides the output console.
    * @see createDetailsArea(Composite)
    */
     public void handleDetailsPressed() {
           // Toggles the console. Showing builds the panel under the table from temp. Hiding first
           // saves the Text contents back into temp so the next show restores them. Both paths
           // re-lay out cDownloads and cMain so the table gives up or regains the panel's space.
           if (!showdetails) {
               detailsArea = createDetailsArea(cMain);
               Image icon = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_EYE_CLOSED);
               details.setImage(icon);
               details.setText("Hide  Details");
               cDownloads.layout();
               cDownloads.redraw();
               cMain.layout();
               showdetails = true;
           }
           else {
               // Must run before dispose, because the Text's contents are gone once the panel is
               // disposed.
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

}
