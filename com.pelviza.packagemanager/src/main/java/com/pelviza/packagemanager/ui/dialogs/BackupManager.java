package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.Constants;
import com.pelviza.packagemanager.IPkMContextIds;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.BackupFile;
import com.pelviza.packagemanager.core.BackupPackage;
import com.pelviza.packagemanager.core.FilesManager;
import com.pelviza.packagemanager.ui.BackupContentProvider;
import com.pelviza.packagemanager.ui.BackupLabelProvider;
import com.pelviza.packagemanager.ui.UIImages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 
 * Package Manager backups manager implementation class.
 *
 * @see BackupPackage
 */
public class BackupManager extends TrayDialog {

	/**
	 * Root of the tree input. It is set to null by getInitialInput() when there are no backups,
	 * and rebuilt by checkFolder(). Code that walks it must check for null first.
	 */
	public BackupPackage invisibleRoot = new BackupPackage("");
	
	/* This hashtable will contain all the backups from the backups folder */
	private Hashtable<String, BackupPackage> packages = new Hashtable<String, BackupPackage>();
	
	/* Actions for buttons and trees. */
	private Button remove;
	private Button restore;
	private Button restoreAll;
	private Button removeAll;
	private Button selectAll;
	private Button deselectAll;
	
	private TreeViewer backups;
	
	/* Backup's information labels. */
	private Label nameValue;
	private Label dateValue;
	private Label timeValue;
	
	/* Dimensions for the dialog */
	public int dialogWidth;
	public int dialogHeight;
	
	/* Backups' folders. */
	/** Folder for ESP dir */
	private File espBackupFolder;
	/** Folder for environment PATH */
	private File environmentBackupFolder;
	/** Folder for Cygwin or Python */
	private File cygwinOrPythonBackupFolder;
	
	private Text path;
	private Text desc;
	
	private ToolItem expand;
	private ToolItem collapse;
	private ToolItem refresh;
	
	private Composite cMain;
	private Composite cTree;
	private Composite description;
	private Composite cButtons;
	
	private SashForm rightPart;
	
	/* Close button ID. */
	protected final int ID_CANCEL_BUTTON = 1026;
	
	/* Shell title for the dialog. */
	protected final String SHELL_TITLE = "Backups Manager";
	
	/* Array list to store the files checked by the user. */
	private ArrayList<Object> selFiles;
	
	private ImageRegistry imageRegistry = JFaceResources.getImageRegistry();

		
	/**
	 * Backups Manager dialog contructor.
	 *
	 * @param parentShell The parent shell of this dialog.
	 * @param style The shell style of this dialog.
	 */
	public BackupManager(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Set the title
		newShell.setText(SHELL_TITLE);
		// Set the window size
		newShell.setSize(530, 450);
		// The minimum size equals the initial size, so the shell can grow but not shrink.
		newShell.setMinimumSize(530, 450);
		
		/* Place the dialog as close to the center as possible */
		Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = display.getPrimaryMonitor();
	    Rectangle bounds = primary.getBounds();
	    Rectangle rect = newShell.getBounds();
	    // This centres the shell on the primary monitor. Example: bounds x=0, width 1920 and shell
	    // width 530 give x = (1920-530)/2 = 695.
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    newShell.setLocation(x, y);
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button close = createButton(parent, ID_CANCEL_BUTTON, "Close", false);
		close.setEnabled(true);
	}
	
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_CANCEL_BUTTON) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	
	/**
	 * Creates the components of the dialog area.
	 */
	protected Control createDialogArea(Composite parent) {
		// Set the layout for the parent composite.
		GridData data = new GridData(GridData.FILL_BOTH);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		parent.setLayoutData(data);
		parent.setLayout(gridLayout);
		
		// Holds the checked backup files as BackupFile data. It is reset every time the area is
		// built. remove, restore and both "all" actions act on it.
		selFiles = new ArrayList<Object>();
		
		/* Get backups from the Backups folders and add them to the packages tree. */
		espBackupFolder = new File(PackageManagerPlugin.getDigiESPPath() + Constants.PKM_FOLDER + "/" + Constants.BACKUPS_FOLDER);
		if (espBackupFolder.exists())
			getBackups(espBackupFolder, "esp");
		environmentBackupFolder = new File(PackageManagerPlugin.getEnvironmentPath() + Constants.PKM_FOLDER + "/" + Constants.BACKUPS_FOLDER);
		if (environmentBackupFolder.exists())
			getBackups(environmentBackupFolder, "environment");
		// Only PLAT_NET_OS_WIN and the PLAT_DPD_* platforms have a third backup folder. On other
		// platforms cygwinOrPythonBackupFolder stays null, and checkFolder() likewise skips it.
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			cygwinOrPythonBackupFolder = new File(PackageManagerPlugin.getCygwinPath() + Constants.PKM_FOLDER + "/" + Constants.BACKUPS_FOLDER);
			if (cygwinOrPythonBackupFolder.exists())
				getBackups(cygwinOrPythonBackupFolder, "cygwin");
			break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			cygwinOrPythonBackupFolder = new File(PackageManagerPlugin.getPythonPath() + Constants.PKM_FOLDER + "/" + Constants.BACKUPS_FOLDER);
			if (cygwinOrPythonBackupFolder.exists())
				getBackups(cygwinOrPythonBackupFolder, "python");
			break;
		default:
			break;
		}
		
		cMain = new Composite(parent, SWT.FILL);
		data = new GridData(GridData.FILL_BOTH);
		gridLayout = new GridLayout(2, false);
		cMain.setLayoutData(data);
		cMain.setLayout(gridLayout);
		cMain.setBounds(0, 0, 500, 400);

		Label top = new Label(cMain, SWT.NONE);
		top.setText("Package Backups:");
		top.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1));
		
		SashForm comp = new SashForm(cMain, SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(data);	
		comp.SASH_WIDTH = 5;
		
		cTree = new Composite(comp, SWT.LEFT);
		data = new GridData(GridData.FILL_BOTH);
		gridLayout = new GridLayout(2, false);
		cTree.setLayoutData(data);
		cTree.setLayout(gridLayout);
		
		rightPart = new SashForm(comp, SWT.VERTICAL);
		data = new GridData(GridData.FILL_BOTH);
		gridLayout = new GridLayout(1, false);
		rightPart.setLayoutData(data);
		rightPart.setLayout(gridLayout);
		
		description = new Composite(rightPart, SWT.TOP);
		data = new GridData(GridData.FILL_BOTH);
		gridLayout = new GridLayout(2, false);
		description.setLayoutData(data);
		description.setLayout(gridLayout);
		
		cButtons = new Composite(rightPart, SWT.TOP);
		data = new GridData(GridData.FILL_BOTH);
		gridLayout = new GridLayout(2, true);
		cButtons.setLayoutData(data);
		cButtons.setLayout(gridLayout);
		// Toolbar
		Composite toolbarComp= new Composite(cTree, SWT.LEFT);
		toolbarComp.setLayout(new ToolbarLayout());
		toolbarComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
		createToolbar(toolbarComp);
		
		// Location Bar
		createLocationBar(toolbarComp);
				
		backups = new TreeViewer(cTree, SWT.BORDER | SWT.CHECK | SWT.SINGLE);
		backups.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 10));
		   		
		backups.setContentProvider(new BackupContentProvider());
		backups.setLabelProvider(new BackupLabelProvider());
		
		try {
			// getInitialInput() returns null when no backups were found, which leaves the tree
			// empty.
			backups.setInput(getInitialInput());
		} catch (Exception except) {
			PackageManagerPlugin.debugPrintStackTrace(except);
		}
		
		backups.getTree().addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						// SWT.CHECK in event.detail means the checkbox was toggled. Any other
						// detail is a plain selection, which only updates the info panel.
						String string = event.detail == SWT.CHECK ? "Checked" : "Selected";
						if (string.equals("Checked")) {
							TreeItem tmp = (TreeItem)event.item;
							// Items with children are packages; leaves are files.
							if (tmp.getItemCount() > 0) {
								if (tmp.getChecked()) {
									// A whole Backup Package is checked.
									tmp.setExpanded(true);
									// TreeViewer creates child items only for expanded nodes.
									// Expanding and refreshing first makes sure getItem(i) exists
									// for every file.
									backups.refresh(tmp.getData());
										for (int i = 0; i < tmp.getItemCount(); i++) {
											tmp.getItem(i).setChecked(true);
											// Check if the item is a dir or a file.
											if (tmp.getItem(i).getData() instanceof BackupFile) {
												// Removing first keeps each file in selFiles only
												// once, even if it was already checked on its own.
												selFiles.remove(tmp.getItem(i).getData());
												selFiles.add(tmp.getItem(i).getData());
											}
										}	
								} else {
									for (int i = 0; i < tmp.getItemCount(); i++) {
										tmp.getItem(i).setChecked(false);
										// Check if the item is a dir or a file.
										if (tmp.getItem(i).getData() instanceof BackupFile) {
											selFiles.remove(tmp.getItem(i).getData());
										}
									}
								}
								// End of BackupPackage check.	
							} else {
								// Only a single file of the BackupPackage is checked.
								if (tmp.getChecked()) {
									// Only BackupFile data is recorded, so selFiles holds files
									// only.
									if (tmp.getData() instanceof BackupFile) {
										tmp.setChecked(true);
										selFiles.add(tmp.getData());
										}
									} else {
										if (tmp.getData() instanceof BackupFile) {
											tmp.setChecked(false);
											selFiles.remove(tmp.getData());
										}
									}	
								// End of Single file check.
								}
							// End of checked element.
							} else {
								if (event.item.getData() instanceof BackupFile) {				
									// An empty restore path is taken to mean a whole package is
									// selected. Its data is then read as a BackupPackage for the
									// package-level info.
									BackupFile tmpFile = (BackupFile)event.item.getData();						
									// Get the Restore path to be stored on the text field.
									if (tmpFile.getRestorePath().equals("")) {
										BackupPackage bP = (BackupPackage)event.item.getData();
										// Get the description of the entire Backup Package for the text field.
										String descript = getBackupDescription(bP.getPath());
										if (descript != null)
											desc.setText(descript);
										else
											desc.setText("The Backup Package has not any description.");
										
										path.setText("Select a file of this Backup Package to see its restore path.");
										nameValue.setText(getBackupParam(bP.getPath(), "name") + " Backup");
										dateValue.setText(getBackupParam(bP.getPath(), "date"));
										timeValue.setText(getBackupParam(bP.getPath(), "time"));
									} else {
										path.setText(tmpFile.getRestorePath());
										// Get the description of the entire Backup Package for the text field.
										String descript = getBackupDescription(tmpFile.getParent().getPath());
										if (descript != null)
											desc.setText(descript);
										else
											desc.setText("The Backup Package has not any description.");
										
										nameValue.setText(getBackupParam(tmpFile.getParent().getPath(), "name") + " Backup");
										dateValue.setText(getBackupParam(tmpFile.getParent().getPath(), "date"));
										timeValue.setText(getBackupParam(tmpFile.getParent().getPath(), "time"));									
									}
								}
							}
							// Enable the actions only when at least one file is checked.
							if (selFiles.isEmpty()) {
								remove.setEnabled(false);
								restore.setEnabled(false);
							} else {
								remove.setEnabled(true);
								restore.setEnabled(true);
							}
						}
					});
				}
			});
		
		Font bold = parent.getFont();
		// Bold variant of the parent's first font. The resource manager is tied to parent, so the
		// font is disposed with it.
		Font f = new LocalResourceManager(JFaceResources.getResources(), parent).createFont(FontDescriptor.createFrom(bold.getFontData()[0].getName(),bold.getFontData()[0].getHeight(), SWT.BOLD));
		
		Label name = new Label(description, SWT.NONE);
		name.setText("Name:");
		name.setFont(f);
		
		nameValue = new Label(description, SWT.NONE);
		nameValue.setText("");
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		nameValue.setLayoutData(data);
		
		Label date = new Label(description, SWT.NONE);
		date.setText("Date created:");
		date.setFont(f);
		
		dateValue = new Label(description, SWT.NONE);
		dateValue.setText("");
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		dateValue.setLayoutData(data);
		
		Label time = new Label(description, SWT.NONE);
		time.setText("Time created:");
		time.setFont(f);
		
		timeValue = new Label(description, SWT.NONE);
		timeValue.setText("");
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		timeValue.setLayoutData(data);
		
		Label descr = new Label(description, SWT.NONE);
		descr.setText("Description:");
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		descr.setLayoutData(data);
		descr.setFont(f);
		
		desc = new Text(description, SWT.MULTI | SWT.V_SCROLL |
				SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
		desc.setLayoutData(data);
		// The trailing newlines give the empty field some height at first.
		desc.setText("Click on any Backup Package to see its description.\n\n\n\n");
		
		Label restorePath = new Label(description, SWT.NONE);
		restorePath.setText("Restore path:");
		restorePath.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		restorePath.setFont(f);
		
		path = new Text(description, SWT.MULTI | SWT.V_SCROLL |
				SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		path.setLayoutData(data);
		path.setEditable(false);
		path.setText("Click on a file of any Backup Package to see its restore path.\n");
			
		/* Buttons for the options of managing the backups. */ 
		Label empty1 = new Label(cButtons, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);		
		empty1.setLayoutData(data);
		
		remove = new Button(cButtons, SWT.PUSH);
		remove.setText("Remove selected");
		remove.setToolTipText("Remove the selected/checked backup files.");
		remove.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		remove.setEnabled(false);
		
		remove.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				ArrayList<String> files = new ArrayList<String>();
				for (int i = 0; i < selFiles.size(); i++) {
					BackupFile fi = (BackupFile)selFiles.get(i);
					files.add(fi.getFileName());
				}
				BackupsDetailsDialog bDiag = new BackupsDetailsDialog(getShell(), "Removing information", "You are about to remove some backups, are you sure you want to continue?", imageRegistry.get("dialog_question_image"), files);
				int answer = bDiag.open();
				
				// Any answer other than OK leaves the backups untouched.
				if (answer == IDialogConstants.OK_ID) {
					IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							// The task length is the number of files, and each file reports
							// worked(1).
							monitor.beginTask("Removing backups ...", selFiles.size());
							/* Remove the backup files that have been checked. */
							for (int i = 0; i < selFiles.size(); i++) {
								BackupFile bF = (BackupFile)selFiles.get(i);
								monitor.subTask("Removing " + bF.getFilePath());
								FilesManager.removeBackup(bF.getFilePath());
								monitor.worked(1);
								
								BackupPackage bP = bF.getParent();
								// After each file, its package folder is passed to
								// deleteEmptyDir(), so an emptied package folder does not stay
								// behind.
								File path = new File(bP.getPath());
								FilesManager.deleteEmptyDir(path);
							}
							monitor.done();
						}
					};
					// Run the Backups removing process in a progress dialog.
					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell()) {
	        			protected Image getImage() {
	        				ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/remove_backup.png");
	        				// The image is bound to the progress shell and disposed when it
	        				// closes.
	        				return new LocalResourceManager(JFaceResources.getResources(), getShell()).createImage(descriptor);
	        			}
	        			
	        		};
	        		dialog.setOpenOnRun(true);
	        		// run(true, false, ...) below forks a worker thread and cannot be cancelled.
	        		// That thread reads selFiles, and the modal progress dialog keeps the tree
	        		// from changing it meanwhile.
	        		dialog.setCancelable(false);
					// This is deferred until the current listener has returned, so the
					// confirmation dialog is fully closed first.
					Display.getCurrent().asyncExec(new Runnable() {
						public void run() {
							try {
								dialog.run(true, false, runnableWithProgress);
							} catch (InvocationTargetException exc) {
								PackageManagerPlugin.debugPrintln("Error opening the progress dialog.");
								PackageManagerPlugin.debugPrintStackTrace(exc);
							} catch (InterruptedException e) {
								PackageManagerPlugin.debugPrintln("Error, progress dialog interrumped.");
							}
							
							// Removed files are still in the tree model, so the tree is rebuilt
							// from disk.
							checkFolder();
						}
					});	
				}		
			}
		});
		
		restore = new Button(cButtons, SWT.PUSH);
		restore.setText("Restore selected");
		restore.setToolTipText("Restore the selected/checked backups.");
		restore.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		restore.setEnabled(false);
		
		restore.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				ArrayList<String> files = new ArrayList<String>();
				for (int i = 0; i < selFiles.size(); i++) {
					BackupFile fi = (BackupFile)selFiles.get(i);
					files.add(fi.getFileName());
				}
				BackupsDetailsDialog bDiag = new BackupsDetailsDialog(getShell(), "Restoring information", "You are about to restore some backups, are you sure you want to continue?", imageRegistry.get("dialog_question_image"), files);
				int answer = bDiag.open();
				
				if (answer == IDialogConstants.OK_ID) {
					IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Restoring backups ...", selFiles.size());
							/* Restore the backup files that have been checked. */
							for (int i = 0; i < selFiles.size(); i++) {
								BackupFile bF = (BackupFile)selFiles.get(i);
								monitor.subTask("Restoring "+bF.getRestorePath());
								
								// The package's target selects which base path the file is
								// restored under. An unknown target is treated as "environment".
								String base = bF.getParent().getTarget();
								if (base.equals("esp"))
									FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "esp");
								else if (base.equals("environment"))
									FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "environment");
								else if (base.equals("cygwin"))
									FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "cygwin");
								else if (base.equals("python"))
									FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "python");
								else
									FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "environment");
								monitor.worked(1);
							}
							monitor.done();
						}
					};	
					// Run the Backups restoring process in a progress dialog.
					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell()) {
	        			protected Image getImage() {
	        				ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/restore_backup.png");
	        				return new LocalResourceManager(JFaceResources.getResources(), getShell()).createImage(descriptor);
	        			}
	        			
	        		};
	        		dialog.setOpenOnRun(true);
	        		dialog.setCancelable(false);
					Display.getCurrent().asyncExec(new Runnable() {
						public void run() {
							try {
								dialog.run(true, false, runnableWithProgress);
							} catch (InvocationTargetException exc) {
								PackageManagerPlugin.debugPrintln("Error opening the progress dialog.");
								PackageManagerPlugin.debugPrintStackTrace(exc);
							} catch (InterruptedException e) {
								PackageManagerPlugin.debugPrintln("Error, progress dialog interrumped.");
							}
							
							// A restore leaves the backups on disk, so only the checks are
							// cleared.
							deselect();
						}
					});
				}
			}
			
		});
		
		removeAll = new Button(cButtons, SWT.PUSH);
		removeAll.setText("Remove all");
		removeAll.setToolTipText("Remove all the backup files.");
		removeAll.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		removeAll.setEnabled(true);
		
		removeAll.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				// With no backups, nothing happens.
				if (!packages.isEmpty()) {
					// selFiles is replaced with every file of every package, whatever was checked.
					// The tree checkboxes are not updated.
					selFiles.clear();
					Enumeration en = packages.elements();
					while (en.hasMoreElements()) {
						BackupPackage bP = (BackupPackage)en.nextElement();
						for (int i = 0; i < bP.getFiles().length; i++) {
							BackupFile bF = bP.getFiles()[i];
							selFiles.add(bF);
						}
					}
					ArrayList<String> files = new ArrayList<String>();
					for (int i = 0; i < selFiles.size(); i++) {
						BackupFile fi = (BackupFile)selFiles.get(i);
						files.add(fi.getFileName());
					}
					BackupsDetailsDialog bDiag = new BackupsDetailsDialog(getShell(), "Removing information", "You are about to remove some backups, are you sure you want to continue?", imageRegistry.get("dialog_question_image"), files);
					int answer = bDiag.open();
					
					if (answer == IDialogConstants.OK_ID) {
						IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask("Removing backups ...", selFiles.size());
								/* Remove the backup files that have been checked. */
								for (int i = 0; i < selFiles.size(); i++) {
									BackupFile bF = (BackupFile)selFiles.get(i);
									monitor.subTask("Removing " + bF.getFilePath());
									FilesManager.removeBackup(bF.getFilePath());
									monitor.worked(1);
									
									BackupPackage bP = bF.getParent();
									File path = new File(bP.getPath());
									FilesManager.deleteEmptyDir(path);
								}
								monitor.done();
							}
						};
						// Run the Backups removing process in a progress dialog.
						final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell()) {
		        			protected Image getImage() {
		        				ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/remove_backup.png");
		        				return new LocalResourceManager(JFaceResources.getResources(), getShell()).createImage(descriptor);
		        			}
		        			
		        		};
		        		dialog.setOpenOnRun(true);
		        		dialog.setCancelable(false);
						Display.getCurrent().asyncExec(new Runnable() {
							public void run() {
								try {
									dialog.run(true, false, runnableWithProgress);
								} catch (InvocationTargetException exc) {
									PackageManagerPlugin.debugPrintln("Error opening the progress dialog.");
									PackageManagerPlugin.debugPrintStackTrace(exc);
								} catch (InterruptedException e) {
									PackageManagerPlugin.debugPrintln("Error, progress dialog interrumped.");
								}
								
								checkFolder();
							}
						});			
					}				
				}
			}
		});
		
		restoreAll = new Button(cButtons, SWT.PUSH);
		restoreAll.setText("Restore all");
		restoreAll.setToolTipText("Restore all the backups.");
		restoreAll.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		restoreAll.setEnabled(true);
		
		restoreAll.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				if (!packages.isEmpty()) {
					selFiles.clear();
					Enumeration en = packages.elements();
					while (en.hasMoreElements()) {
						BackupPackage bP = (BackupPackage)en.nextElement();
						for (int i = 0; i < bP.getFiles().length; i++) {
							BackupFile bF = bP.getFiles()[i];
							selFiles.add(bF);
						}
					}
					ArrayList<String> files = new ArrayList<String>();
					for (int i = 0; i < selFiles.size(); i++) {
						BackupFile fi = (BackupFile)selFiles.get(i);
						files.add(fi.getFileName());
					}
					BackupsDetailsDialog bDiag = new BackupsDetailsDialog(getShell(), "Restoring information", "You are about to restore some backups, are you sure you want to continue?", imageRegistry.get("dialog_question_image"), files);
					int answer = bDiag.open();
					
					if (answer == IDialogConstants.OK_ID) {
						IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask("Restoring backups ...", selFiles.size());
								/* Restore the backup files that have been checked. */
								for (int i = 0; i < selFiles.size(); i++) {
									BackupFile bF = (BackupFile)selFiles.get(i);
									monitor.subTask("Restoring "+bF.getRestorePath());
									
									String base = bF.getParent().getTarget();
									if (base.equals("esp"))
										FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "esp");
									else if (base.equals("environment"))
										FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "environment");
									else if (base.equals("cygwin"))
										FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "cygwin");
									else if (base.equals("python"))
										FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "python");
									else
										FilesManager.restoreBackup(bF.getFilePath(), bF.getRestorePath(), "environment");
									monitor.worked(1);
								}
								monitor.done();
							}
						};	
						// Run the Backups restoring process in a progress dialog.
						final ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell()) {
		        			protected Image getImage() {
		        				ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/restore_backup.png");
		        				return new LocalResourceManager(JFaceResources.getResources(), getShell()).createImage(descriptor);
		        			}
		        			
		        		};
		        		dialog.setOpenOnRun(true);
		        		dialog.setCancelable(false);
						Display.getCurrent().asyncExec(new Runnable() {
							public void run() {
								try {
									dialog.run(true, false, runnableWithProgress);
								} catch (InvocationTargetException exc) {
									PackageManagerPlugin.debugPrintln("Error opening the progress dialog.");
									PackageManagerPlugin.debugPrintStackTrace(exc);
								} catch (InterruptedException e) {
									PackageManagerPlugin.debugPrintln("Error, progress dialog interrumped.");
								}
								
								deselect();
							}
						});	
					}			
				}
			}
			
		});
		
		/* Buttons for selecting and deselecting the backups. */
		selectAll = new Button(cTree, SWT.PUSH);
		selectAll.setText("Select All");
		selectAll.setToolTipText("Select/check all the backups.");
		selectAll.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		selectAll.setEnabled(false);
		
		selectAll.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				// invisibleRoot is null when there are no backups.
				if (invisibleRoot == null)
					return;
				selFiles.clear();
				// Expand all the tree to perform the check correctly.
				for (int h = 0; h < invisibleRoot.getFiles().length; h++) {
					// Item h is assumed to exist for each of the root's children, in the same
					// order. The tree is expanded first so child items exist.
					TreeItem ti = backups.getTree().getItem(h);
					ti.setExpanded(true);
				}
				if (!packages.isEmpty())
					backups.refresh();
				for (int i = 0; i < invisibleRoot.getFiles().length; i++) {
					TreeItem ti = backups.getTree().getItem(i);
					ti.setChecked(true);
					
					for (int j = 0; j < ti.getItemCount(); j++) {
						// Every child's data is added, without the BackupFile check the checkbox
						// listener applies.
						selFiles.add(ti.getItem(j).getData());
						ti.getItem(j).setChecked(true);
					}
					// Collapse the tree.
					ti.setExpanded(false);
				}
				restore.setEnabled(true);
				remove.setEnabled(true);
			}
			
		});
		
		deselectAll = new Button(cTree, SWT.PUSH);
		deselectAll.setText("Deselect All");
		deselectAll.setToolTipText("Deselect/uncheck all the backups.");
		deselectAll.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		deselectAll.setEnabled(false);
		
		deselectAll.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				deselect();
			}
			
		});
		
		/* Disable the tree selections. */
		backups.getTree().deselectAll();
		// "Select All" and "Deselect All" are enabled only if backups existed when the dialog
		// opened. checkFolder() does not change them.
		if (!packages.isEmpty()) {
			backups.refresh();
			selectAll.setEnabled(true);
			deselectAll.setEnabled(true);
		}
		
		backups.getTree().layout();
		
		// Equal halves for the tree and the right side. The info panel gets 4/5 of the right side
		// and the buttons 1/5.
		comp.setWeights(new int[] {3, 3});
		rightPart.setWeights(new int[] {4, 1});
		rightPart.layout();
		cMain.layout();
		
		// The help context is set on the dialog shell, so F1 anywhere in it opens the backups
		// manager help.
		addHelpContext(getShell());

		return cMain;
	}
	
	
	/**
	 * Returns the specified parameter of the Backup given as an argument.<br>
	 * The Backup parameter could be one of the following:<br>
	 * - "name"<br>
	 * - "date"<br>
	 * - "time"<br><br>
	 * 
	 * NOTE: Use lower cases when introducing the variables above as "data" argument.
	 * 
	 * @param folder Backup directory to ask for the required parameter.
	 * @param data Backup parameter to return.
	 * @return Backup parameter or null if an unknown parameter is requested.
	 */
	public String getBackupParam(String folder, String data) {
		// The folder name must look like name;date+HH.MM.SS. Example: "mypkg;D+13.45.07" gives
		// name "mypkg", date "D" and time "13:45:07". A missing token throws
		// NoSuchElementException.
		String time = null;
		String name = null;
		String date = null;
		
		// Get the name of the Backup.
		String directory = null;
		// The last path separator depends on the OS: '/' on Linux and Mac, '\' otherwise.
		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
			directory = folder.substring(folder.lastIndexOf("/") +1, folder.length());
		else
			directory = folder.substring(folder.lastIndexOf("\\") +1, folder.length());
		StringTokenizer st = new StringTokenizer(directory, ";"); 
		name = st.nextToken();
		// Get the date of the Backup.
		String dateTime = st.nextToken();
		StringTokenizer st2 = new StringTokenizer(dateTime, "+");
		date = st2.nextToken();
		// Get the time of the backup.
		time = st2.nextToken();
		StringTokenizer st3 = new StringTokenizer(time, ".");
		// The dots in the folder name become colons for display.
		time = st3.nextToken() + ":" + st3.nextToken() + ":" + st3.nextToken();
		
		// All three parts are parsed whatever is asked for, so a malformed name fails even for
		// "name".
		if (data.equals("name")) {
			return name;
		}
		if (data.equals("date")) {
			return date;
		}
		if (data.equals("time")) {
			return time;
		}
		return null;
	}
	
	
	/**
	 *  Gets the description of the Backup directory passed as an argument.
	 *  @param folder The directory of the Backup we want to know the description of.
	 *  
	 *  @return The description of the Backup directory passed as an argument 
	 *  or null if the Backup hasn't got a description or we didn't find the _info file.
	 */
	public String getBackupDescription(String folder) {
		String descript = null;
		// The info file sits next to the package folder, named after it with "_info" appended.
		File info = new File(folder+"_info");
		if (!info.exists())
			return null;
		
		String line = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(info));
			try (br) {
				while ((line = br.readLine()) != null) {
					// Lines starting with '#' are skipped.
					if (!line.startsWith("#")) {
						StringTokenizer st = new StringTokenizer(line, ":");
						int number = st.countTokens();
						// A line with no ':' separated fields is appended only after a description
						// has started. An empty line adds a bare newline.
						if ((number == 0) || (number == 1)) {
							if ((descript != null) && (line.equals(""))) {
								descript = descript + "\n";
							} else if (descript != null)
								descript = descript + "\n" + line;
						} else {
							// Keys are matched trimmed and case-insensitively. A later
							// "description:" line starts the text again. Example: "Description:
							// Foo" then "bar" gives "Foo\nbar".
							String data = st.nextToken().trim().toLowerCase();
							if (data.equals("description"))
								descript = line.substring(line.indexOf(":") + 1).trim();
							else if (descript != null)
								descript = descript + "\n" + line;
						}
					}
				}
				br.close();
				return descript;
			} catch (IOException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
				return null;
			}
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;
		}			
	}
	
	
	/**
	 * Returns the initial input used by the content provider for displaying
	 * the backup packages tree.
	 * 
	 * @return invisibleRoot returns the packages tree, or null if there are no backups.
	 */
	private Object getInitialInput() {
		// Prepare invisibleRoot which will store all the backups data.
		if (!packages.isEmpty()) {
			// This must run on a fresh root. checkFolder() makes one, because calling it again on
			// the same root would add every package twice.
			Enumeration en = packages.elements();
			while (en.hasMoreElements()) {
				invisibleRoot.addFile((BackupPackage)en.nextElement());
			}
		} else
			invisibleRoot = null;
		return invisibleRoot;
	}
	
	
	/**
	 * This method gets the backups from the specified base path (there are three backups
	 * folders in three different locations, you must pass a folder as an argument each
	 * time you call this method and call it three times to store all the backups). When
	 * this method ends, all the backups are stored in the "packages" HashTable, correctly
	 * grouped in BackupPackage instances named with the package names.
	 * 
	 * @param path File that indicates the base path of the backups folder.
	 * @param target Target of the backup, which may be one of the following:
	 * - "esp"
	 * - "environment"
	 * - "cygwin"
	 * - "python"
	 */
	private void getBackups(File path, String target) {
		/* Check if there is a folder in the backups folder. */
		if (path.exists()) {
			// Only directories become packages; plain files at the top level are ignored. A
			// missing folder is skipped, but path itself must not be null.
			File[] bPackages = path.listFiles();
			/* Check if the folder is empty. */
			if (bPackages.length != 0) {
				for (int i = 0; i < bPackages.length; i++) {
					/* Create a BackupPackage for each backup folder. */
					if (bPackages[i].isDirectory()) {
						BackupPackage tmp = new BackupPackage(bPackages[i].getName());
						// Set the corresponding target of the BackupPackage
						if (target.equals("esp"))
							tmp.setTarget("esp");
						else if (target.equals("environment"))
							tmp.setTarget("environment");
						else if (target.equals("cygwin"))
							tmp.setTarget("cygwin");
						else if (target.equals("python"))
							tmp.setTarget("python");
						else
							tmp.setTarget("environment");
						// Set the path property for the BackupPackage
						tmp.setPath(bPackages[i].toString());
						/* Get all the files of each backup package. */
						tmp = getAllFiles(tmp, bPackages[i].getAbsolutePath(), target);
						// Packages are keyed by folder name. A later folder with the same name,
						// e.g. from another base folder, replaces the earlier one.
						packages.put(tmp.getName(), tmp);
					}
				}
			}
		}
	}
	
	
	/**
	 * Recursive method to get all the files contained in a BackupPackage object
	 * given as an argument.
	 * 
	 * @param pack BackupPackage instance to look for all its files.
	 * @param path Path of the backup package.
	 * @param target Target of the backup, used to build the restore paths.
	 * @return Instance of the BackupPackage with all the files.
	 */
	private BackupPackage getAllFiles(BackupPackage pack, String path, String target) {	
		// Nested directories are walked recursively and flattened into the one package.
		File backupsPath = new File(path);
		File[] children = backupsPath.listFiles();
		
		for (int i = 0; i < children.length; i++) {
			if (children[i].exists()) {
				/* Check if the child it's a file. */
				if (children[i].isFile()) {
					BackupFile file;
					if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
						file = new BackupFile(children[i].toString().substring(children[i].toString().lastIndexOf("/") +1));
					else
						file = new BackupFile(children[i].toString().substring(children[i].toString().lastIndexOf("\\") +1));
					// The restore path is the target's base path plus the part of the file path
					// after "<package name>/". Example: base B and ".../pkg/sub/a.txt" give B +
					// "sub/a.txt".
					file.setFilePath(children[i].toString());
					// Set the path for restore the file.
					file.setRestorePath(PackageManagerPlugin.getBasePath(target) + children[i].toString().substring(children[i].toString().indexOf(pack.getName()) + pack.getName().length() +1));
					pack.addFile(file);
				} else {
				/* If the child it's a directory.*/				
					pack = getAllFiles(pack, children[i].getAbsolutePath(), target);
				}
			}
		}
		return pack;
	}
	
	
	/**
	 * Create a toolbar on the given parent composite with the expand, collapse
	 * and refresh actions of the backups tree.
	 * 
	 * @param parent
	 *            the parent toolbar composite
	 * @return the created ToolBar widget
	 */
	private ToolBar createToolbar(Composite parent) {
		ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.LEFT);
		// The images are tied to the toolbar and disposed with it.
		LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources(), toolbar);
		
		expand = new ToolItem(toolbar, SWT.NONE);
		expand.setImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_EXPANDALL)));
		expand.setToolTipText("Expand the backup packages tree.");
		expand.setDisabledImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.DLCL_EXPANDALL)));
		expand.setHotImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_EXPANDALL)));
		expand.setToolTipText("Expand all");
        expand.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		backups.expandAll();
        	}
        });
		
        collapse = new ToolItem(toolbar, SWT.NONE);
        collapse.setToolTipText("Collapse the backup packages tree.");
        collapse.setImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_COLLAPSEALL)));
        collapse.setDisabledImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.DLCL_COLLAPSEALL)));
        collapse.setHotImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_COLLAPSEALL)));
        collapse.setToolTipText("Collapse all");
        collapse.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		backups.collapseAll();
        	}
        });
        
        ToolItem separator1 = new ToolItem(toolbar, SWT.SEPARATOR);
        separator1.setText("");

        refresh = new ToolItem(toolbar, SWT.NONE);
        refresh.setToolTipText("Refresh the backup packages tree.");
        refresh.setImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_REFRESH)));
        refresh.setDisabledImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.DLCL_REFRESH)));
        refresh.setHotImage(images.createImage(PackageManagerPlugin.getImageDescriptor(UIImages.ELCL_REFRESH)));
        refresh.setToolTipText("Refresh the backups tree, all selections will be lost.");
        refresh.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		checkFolder();
        		desc.setText("Click on any Backup Package to see its description.");
				path.setText("Click on a file of any Backup Package to see its restore path.");
        	}
        });
        
        ToolItem separator2 = new ToolItem(toolbar, SWT.SEPARATOR);
        separator2.setText("");
        return toolbar;
	}
	
	
	/**
	 * This method performs a new check in the Backups folders to see if there are
	 * any new changes about the backups.
	 */
	private void checkFolder() {
		// This rebuilds everything from disk. All checks, the selection list and the restore path
		// text are lost, and remove/restore are disabled.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				remove.setEnabled(false);
				restore.setEnabled(false);
				path.setText("");
				if (invisibleRoot != null) {
					backups.remove(invisibleRoot);
					invisibleRoot.removeChilds();
				}

				backups.refresh();
				// A new root is needed because getInitialInput() may have set the field to null,
				// and the old root's children were removed.
				invisibleRoot = null;
				invisibleRoot = new BackupPackage("");
				invisibleRoot.removeChilds();
				selFiles.clear();
				backups.getTree().removeAll();
				backups.refresh(invisibleRoot);
				packages.clear();
				// The folders are re-read without an exists() check here; getBackups() skips
				// missing ones itself.
				getBackups(espBackupFolder, "esp");
				getBackups(environmentBackupFolder, "environment");
				switch (PackageManagerPlugin.getPlatform()) {
				case PackageManagerPlugin.PLAT_NET_OS_WIN:
					getBackups(cygwinOrPythonBackupFolder, "cygwin");
					break;
				case PackageManagerPlugin.PLAT_DPD_WIN:
				case PackageManagerPlugin.PLAT_DPD_UNIX:
				case PackageManagerPlugin.PLAT_DPD_MAC_OS:
					getBackups(cygwinOrPythonBackupFolder, "python");
					break;
				default:
					break;
				}
				try {
					backups.setInput(getInitialInput());
				} catch (Exception e) {
					PackageManagerPlugin.debugPrintStackTrace(e);
				}
				if (!packages.isEmpty()) {
					backups.refresh();					
				}
			}
		});
	}
	
	
	/**
	 * Method to unselect all the backup files. 
	 */
	private void deselect() {
		// Nothing is checked when there are no backups.
		if (invisibleRoot == null)
			return;
		selFiles.clear();
		// Expand all the tree to perform the check correctly.
		for (int h = 0; h < invisibleRoot.getFiles().length; h++) {
			// Items are expanded so the child TreeItems exist before they are unchecked.
			TreeItem ti = backups.getTree().getItem(h);
			ti.setExpanded(true);
		}
		if (!packages.isEmpty())
			backups.refresh();
		for (int i = 0; i < invisibleRoot.getFiles().length; i++) {
			TreeItem ti = backups.getTree().getItem(i);
			ti.setChecked(false);
						
			for (int j = 0; j < ti.getItemCount(); j++) {
				selFiles.remove(ti.getItem(j).getData());
				ti.getItem(j).setChecked(false);
			}
			// Collapse the tree.
			ti.setExpanded(false);
		}
		restore.setEnabled(false);
		remove.setEnabled(false);
	}
	
	/**
	 * Add help context to the dialog.
	 * @param parent Parent composite to add a help context.
	 */
	protected void addHelpContext(Composite parent) {
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, IPkMContextIds.BACKUPS_MANAGER);
	}
	

	/**
	 * Creates an empty location bar toolbar on the given composite.
	 * @param parent Parent composite of the location bar.
	 * @return the created ToolBar widget
	 */
	private ToolBar createLocationBar(Composite parent) {
		return new ToolBar(parent, SWT.FLAT);
	}	
	
	
	/**
	 * Layout placing the toolbar controls in a single row, with the last control
	 * aligned to the right and any Combo taking the remaining width.
	 */
	public class ToolbarLayout extends Layout {
		
		private static final int SPACING = 5;
		private static final int EXTRA_BUSY_SPACING = 2; // space around the busy icon
		private static final int MARGIN = 2;
				
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
			// With a fixed height hint, both hints are returned unchanged.
			if (hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);
			
			// The preferred height is the tallest child plus 4 px, two MARGIN px above and below.
			Control[] children = composite.getChildren();
			int h = 0;
			int size= children.length;
			for (int i= 0; i < size; i++) {
				h= Math.max(h, children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			}
			return new Point(wHint, h + 4);
		}

		protected void layout(Composite composite, boolean force) {
			Control[] children = composite.getChildren();

			Rectangle r = composite.getClientArea();
			int size= children.length;
			
			Point [] sizes= new Point[size];
			for (int i= 0; i < size; i++)
				sizes[i]= children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
			
			// fit-height
			int h= r.height - 4;

			// The last child is pinned to the right edge. At least one child is required. In this
			// dialog it is the location bar.
			int busy= size - 1;
			// Controls are centred vertically. Example: client height 28 gives h=24, so a 16 px
			// child sits at y = 2 + (24-16)/2 = 6.
			children[busy].setBounds(r.x + r.width - MARGIN - sizes[busy].x, r.y + MARGIN + (h - sizes[busy].y) / 2, sizes[busy].x, sizes[busy].y);
			
			// compute width for location field
			int combo= -1;
			// Width left for a Combo: the client width minus the margins, the spacing between
			// children, the pinned last child and every non-Combo child.
			int tw= r.width - 2 * MARGIN - (size - 1) * SPACING - sizes[size - 1].x - MARGIN;
			for (int i= 0; i < size - 1; i++) {
				if (children[i] instanceof Combo)
					combo= i;
				else
					tw-= sizes[i].x;
			}
			// A Combo, if present, stretches to fill the remaining width; other controls keep
			// their preferred width.
			if (combo >= 0)
				sizes[combo].x= tw;
			
			// place controls from left to right
			int x= MARGIN;
			// The remaining controls are placed left to right, SPACING px apart.
			for (int i= 0; i < size - 1; i++) {
				children[i].setBounds(r.x + x, r.y + MARGIN + (h - sizes[i].y) / 2, sizes[i].x, sizes[i].y);
				x+= SPACING + sizes[i].x;
			}
		}
	}
	
}
