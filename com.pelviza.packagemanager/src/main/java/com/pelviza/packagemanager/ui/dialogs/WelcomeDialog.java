package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.controls.WelcomeElement;
import com.pelviza.packagemanager.ui.preferences.GeneralPreferencePage;
import com.pelviza.packagemanager.ui.preferences.KeysPreferencePage;
import com.pelviza.packagemanager.ui.preferences.RepositoriesPreferencePage;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class WelcomeDialog extends Dialog {

	private static final String DIALOG_TITLE = "Package Manager Welcome Page";

	private static final String WELCOME_TITLE = "Welcome to Package Manager";
	private static final String WELCOME_TEXT = "This page will help you getting started with Package Manager";
	private static final String DESCRIPTION = "Package Manager is a Digi feature that manages all the different software," +
			" documentation, updates and patch packages to keep Digi development environment updated." +
			" It allows you to choose which packages you want to install or uninstall.\n\n" +
			"For this purpose, Package Manager requires an environment file database to determine which files are original" +
			" and which ones have been updated. This database will be automatically generated in case it is not found.";

	// Preferences pages IDs.
	private static final int GENERAL_PAGE = 1;
	private static final int KEYS_PAGE = 2;
	private static final int REPOSITORIES_PAGE = 3;

	/* Welcome components IDs. */
	public static final int COMPONENT_OPEN = 0;
	public static final int COMPONENT_HELP = 1;
	public static final int COMPONENT_KEYS = 2;
	public static final int COMPONENT_REPOSITORIES = 3;
	public static final int COMPONENT_MD5 = 4;
	public static final int COMPONENT_BACKUPS = 5;
	public static final int COMPONENT_PREFERENCES = 6;

	/**** Dialog width. ****/
	private int dialogWidth = 550;

	/**** Dialog components. ****/
	private Composite mainComposite;

	private Font titleFont;
	private Font boldFont;

	private Button openOnStartup;

	/**** Dialog attributes. ****/
	private int[] components;

	/**
	 * Attempts left to generate the file database while the interpreter is not configured.
	 */
	private int retries;

	/**
	 * Constructor.
	 * Shows the default dialog components.
	 * 
	 * @param parentShell Parent shell to display this dialog on its top layer.
	 */
	public WelcomeDialog(Shell parentShell) {
		this(parentShell, null);
	}

	/**
	 * Constructor.
	 * Creates a new Welcome Dialog allowing to define, through the variable components,
	 * which Package Manager features to show when building the dialog.
	 * 
	 * @param parentShell Parent shell to display this dialog on its top layer.
	 * @param components Package Manager features to show.
	 */
	public WelcomeDialog(Shell parentShell, int[] components) {
		super(parentShell);
		this.components = components;
		// A null list selects all seven features. The array is kept as given, and its order, not
		// the id values, sets the order on screen.
		if (this.components == null)
			this.components = new int[] {
					COMPONENT_OPEN,
					COMPONENT_PREFERENCES,
					COMPONENT_KEYS,
					COMPONENT_REPOSITORIES,
					COMPONENT_MD5,
					COMPONENT_BACKUPS,
					COMPONENT_HELP  
			};
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).numColumns++;
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		// The extra column above holds the check box. Unequal column widths let it take the free
		// space while the button keeps its own width.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Add check button.
		openOnStartup = new Button(parent, SWT.CHECK);
		openOnStartup.setText("Open this dialog at startup");
		openOnStartup.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		// The initial state comes from the stored preference.
		openOnStartup.setSelection(PackageManagerPlugin.getDefault()
				.getPreferenceStore().getBoolean(PreferenceConstants.SHOW_WELCOME));
		openOnStartup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Written on every toggle rather than on close, so the choice is kept however the
				// dialog is dismissed.
				PackageManagerPlugin.getDefault()
				.getPreferenceStore().setValue(PreferenceConstants.SHOW_WELCOME, openOnStartup.getSelection());

			}
		});

		((GridLayout)parent.getLayout()).numColumns++;
		// The Close button carries the Cancel id, so closing through it ends the dialog with the
		// cancel return code.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);

		// The button bar is built after the dialog area, so all content exists here. The height is
		// computed from the wrapped content at the fixed width of 550.
		getShell().setSize(getShell().computeSize(dialogWidth, SWT.DEFAULT));

		// Center opening dialog.
		Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = getShell().getBounds();
		// Centers on the primary monitor, not on the parent shell. For example, a 1920x1080
		// monitor at 0,0 and a 550x400 shell give x = 685 and y = 340.
		int x = bounds.x + (bounds.width - rect.width)/2;
		int y = bounds.y + (bounds.height - rect.height)/2;
		getShell().setLocation(x, y);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Create fonts.
		FontData fd = parent.getFont().getFontData()[0];
		// The FontData copy is changed in place, so the order matters. The bold font keeps the
		// parent's height, and the title font is the same bold face at height 14.
		fd.setStyle(SWT.BOLD);
		boldFont = new Font(getShell().getDisplay(), fd);
		fd.setHeight(14);
		titleFont = new Font(getShell().getDisplay(), fd);

		// Create main composite.
		mainComposite = new Composite(parent, SWT.NONE);
		// Both fonts are created by this dialog and are not released by SWT on their own. They are
		// freed together with the composite whose labels use them.
		mainComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
				titleFont.dispose();
			}
		});
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create page header.
		createHeader(mainComposite);

		// Create components.
		createComponents(mainComposite);

		// Horizontal separator.
		Label separator = new Label(mainComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Apply font to main composite.
		mainComposite.layout(true);
		applyDialogFont(mainComposite);

		return mainComposite;
	}

	// ----- Methods that build the page. ----- //

	/**
	 * Creates the header content on first page.
	 * 
	 * @param parent The Composite inside which to create the header.
	 */
	private void createHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(new GridLayout(2, false));
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Header title.
		Label titleLabel = new Label(header, SWT.NONE);
		titleLabel.setText(WELCOME_TITLE);
		// Title and separator span both columns of the header grid.
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		titleLabel.setFont(titleFont);

		// Header separator.
		Label separator = new Label(header, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.verticalIndent = 7;
		separator.setLayoutData(data);

		// Header image.
		Label imageLabel = new Label(header, SWT.BORDER);
		imageLabel.setImage(PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ABOUT));
		// The image spans two rows, so the description and version labels sit beside it in the
		// second column.
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));

		// Header text.
		Label descriptionLabel = new Label(header, SWT.WRAP);
		descriptionLabel.setText(DESCRIPTION);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		descriptionLabel.setLayoutData(data);

		Label versionLabel = new Label(header, SWT.WRAP);
		versionLabel.setText("Digi Package Manager\nVersion: " + PackageManagerPlugin.getVersion());
		versionLabel.setFont(boldFont);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		versionLabel.setLayoutData(data);
	}

	/**
	 * Creates Package Manager features.
	 * 
	 * @param parent The Composite inside which to create the features.
	 */
	private void createComponents(Composite parent) {
		// Features title.
		Label featuresLabel = new Label(parent, SWT.NONE);
		featuresLabel.setText("Which action do you want to perform?:");
		featuresLabel.setFont(boldFont);

		// Create features keeper Composite.
		Composite componentsComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 30;
		layout.marginLeft = 30;
		componentsComposite.setLayout(layout);
		componentsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Build components.
		for (int i = 0; i < components.length; i++)
			createComponent(componentsComposite, components[i]);
	}

	/**
	 * Creates a new feature for this welcome dialog.
	 * 
	 * @param parent The Composite inside which to create the feature.
	 * @param component The id of the feature to be built.
	 */
	private void createComponent(Composite parent, int component) {
		// An id with no case here, including any value outside 0 to 6, builds nothing.
		switch (component) {
		case COMPONENT_OPEN:
			createOpenComponent(parent);
			break;
		case COMPONENT_HELP:
			createHelpComponent(parent);
			break;
		case COMPONENT_KEYS:
			createKeysComponent(parent);
			break;
		case COMPONENT_REPOSITORIES:
			createRepositoriesComponent(parent);
			break;
		case COMPONENT_MD5:
			createMD5Component(parent);
			break;
		case COMPONENT_BACKUPS:
			createBackupsComponent(parent);
			break;
		case COMPONENT_PREFERENCES:
			createPreferencesComponent(parent);
		default:
			break;
		}
	}

	/**
	 * Creates the 'Open Package Manager' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createOpenComponent(Composite parent) {
		new WelcomeElement(parent,
				"Start Package Manager now",
				"Open Package Manager and start working with the tool.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_OPEN)) {
			@Override
			public void executeAction() {
				openPackageManager();
			}
		};
	}

	/**
	 * Creates the 'Open Preferences Page' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createPreferencesComponent(Composite parent) {
		new WelcomeElement(parent,
				"Configure Package Manager",
				"Open Package Manager general preferences page to configure Package Manager general options.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_PREFERENCES)) {
			@Override
			public void executeAction() {
				showPreferences(GENERAL_PAGE);
			}
		};
	}

	/**
	 * Creates the 'Open Keys Preferences Page' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createKeysComponent(Composite parent) {
		new WelcomeElement(parent,
				"Manage Registered License Keys",
				"Open Package Manager license keys preferences page to manage registered license keys and unlock new packages.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_KEYS)) {
			@Override
			public void executeAction() {
				showPreferences(KEYS_PAGE);
			}
		};
	}

	/**
	 * Creates the 'Open Repositories Preferences Page' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createRepositoriesComponent(Composite parent) {
		new WelcomeElement(parent,
				"Manage Packages Repositories",
				"Open Package Manager repositories preferences page to manage packages repositories.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_REPOSITORIES)) {
			@Override
			public void executeAction() {
				showPreferences(REPOSITORIES_PAGE);
			}
		};
	}

	/**
	 * Creates the 'Open Package Manager Help' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createHelpComponent(Composite parent) {
		new WelcomeElement(parent,
				"Open Package Manager Help",
				"Learn more about the tool by opening Package Manager Documentation.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_HELP)) {
			@Override
			public void executeAction() {
				showHelp();
			}
		};
	}

	/**
	 * Creates the 'Generate md5 Table' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createMD5Component(Composite parent) {
		new WelcomeElement(parent,
				"Generate environment file database",
				"Generate the required file database to determine which files are original and which ones have been updated.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_MD5)) {
			@Override
			public void executeAction() {
				generateMD5();
			}
		};
	}

	/**
	 * Creates the 'Open Backups Manager' feature in this welcome dialog. 
	 * 
	 * @param parent The Composite inside which to create the feature.
	 */
	private void createBackupsComponent(Composite parent) {
		new WelcomeElement(parent,
				"Open Backups Manager",
				"Manage generated backups of installed packages by opening Backups Manager tool.",
				PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_WELCOME_BACKUPS)) {
			@Override
			public void executeAction() {
				openBackupsManager();
			}
		};
	}

	// ----- Methods that implement the actions for each component of the dialog. ----- //

	/**
	 * Shows the Update Manager general Preferences Page.
	 * 
	 * @param selectedPage Page to show.
	 */
	@SuppressWarnings("restriction")
	private void showPreferences(int selectedPage) {
		// A new manager and new page instances are built on every call, so no page state carries
		// over between openings.
		PreferenceManager mgr = new PreferenceManager();
		IPreferencePage page = new GeneralPreferencePage();
		page.setTitle("Update Manager preferences");
		// Node ids are the page constants as strings. The value passed to setSelectedNode below
		// must equal one of them to pick that page.
		IPreferenceNode node = new PreferenceNode(String.valueOf(GENERAL_PAGE), page);
		mgr.addToRoot(node);

		page = new RepositoriesPreferencePage();
		page.setTitle("Repositories");
		node = new PreferenceNode(String.valueOf(REPOSITORIES_PAGE), page);
		// Repositories and License Keys are added as children of the general node, which they find
		// by its id string.
		mgr.addTo(String.valueOf(GENERAL_PAGE), node);

		page = new KeysPreferencePage();
		page.setTitle("License Keys");
		node = new PreferenceNode(String.valueOf(KEYS_PAGE), page);
		mgr.addTo(String.valueOf(GENERAL_PAGE), node);

		PreferenceDialog dialog = new PreferenceDialog(getShell(), mgr);
		dialog.setSelectedNode(String.valueOf(selectedPage));
		dialog.create();
		dialog.open();
	}

	/**
	 * Shows the help documentation of Update Manager.
	 */
	@SuppressWarnings("restriction")
	private void showHelp() {
		PlatformUI.getWorkbench().getHelpSystem()
		.displayHelpResource("/com.pelviza.packagemanager.doc/html/toc.html");
	}

	/**
	 * Launches the tool that generates the file environment table required by
	 * PackageManager in order to determine which files are from the original environment
	 * and which ones are modified or added.
	 */
	private void generateMD5() {
		try {
			// Both launching actions reset this shared counter to 6. The check below is a
			// post-decrement, so the job can be rescheduled six times: at most seven runs and
			// about 30 seconds of added waiting.
			retries = 6;
			final Job md5Job = MD5Utils.generateMd5Table(true);
			md5Job.addJobChangeListener(new IJobChangeListener() {
				public void sleeping(IJobChangeEvent event) {}
				public void scheduled(IJobChangeEvent event) {}
				public void running(IJobChangeEvent event) {}
				// Runs on a job thread, not the UI thread. The message test comes first, so the
				// counter only drops when the result names the unconfigured interpreter. Any other
				// failure ends here with no dialog, and only an OK result shows the success
				// message.
				public void done(IJobChangeEvent event) {
					// Try again 5 seconds later, a few times at most
					if (event.getResult().getMessage().contains(
							"Interpreter is not properly configured!") && retries-- > 0) {
						// Reschedules this same job 5000 ms later rather than building a new one,
						// so this listener stays attached and also sees the next run.
						md5Job.cancel();
						md5Job.schedule(5000);
					} else if (event.getResult().isOK()) {
						// The message dialog must be opened on the UI thread, so it is handed to
						// the display and this job thread waits until it is dismissed.
						PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(),
										"File database generated",
										"File database was correctly generated");
							}
						});
					}
				}
				public void awake(IJobChangeEvent event) {}
				public void aboutToRun(IJobChangeEvent event) {}
			});
			md5Job.schedule();
			// The progress dialog is parented to whichever shell is active, which need not be this
			// dialog.
			PlatformUI.getWorkbench().getProgressService().showInDialog(
					PackageManagerPlugin.getStandardDisplay().getActiveShell(), md5Job);
		} catch (GeneralSecurityException e) {
			PackageManagerPlugin.logError("Error generating MD5 sum of a file", e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		} catch (IOException e) {
			PackageManagerPlugin.logError("There was an input/output error generating the MD5SUMS file", e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
	}

	/**
	 * Opens the backups manager tool.
	 */
	private void openBackupsManager() {
		BackupManager backupsDialog = new BackupManager(getShell(),
				SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		backupsDialog.open();
	}

	/**
	 * Opens up Package Manager.
	 */
	private void openPackageManager() {
		try {
			retries = 6;
			final Job md5Job = MD5Utils.generateMd5Table(true);
			md5Job.addJobChangeListener(new IJobChangeListener() {
				public void sleeping(IJobChangeEvent event) {}
				public void scheduled(IJobChangeEvent event) {}
				public void running(IJobChangeEvent event) {}
				// Same retry rule as in generateMD5, but every other outcome, including an error
				// result or used-up retries, still goes on to open Package Manager.
				public void done(IJobChangeEvent event) {
					// Try again 5 seconds later, a few times at most
					if (event.getResult().getMessage().contains("Interpreter is not properly configured!") && retries-- > 0) {
						md5Job.cancel();
						md5Job.schedule(5000);
					} else {
						performOpen();
					}
				}
				public void awake(IJobChangeEvent event) {}
				public void aboutToRun(IJobChangeEvent event) {}
			});
			md5Job.schedule();
		} catch (GeneralSecurityException e) {
			PackageManagerPlugin.logError("Error generating MD5 sum of a file", e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		} catch (IOException e) {
			PackageManagerPlugin.logError("There was an input/output error generating the MD5SUMS file", e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
	}

	/**
	 * Performs the process of showing Package Manager dialog.
	 * Only one instance of Update Manager can run at the same time.
	 */
	private void performOpen() {
		// Reached from the job's done callback, so the UI work is moved onto the display thread,
		// and syncExec blocks the job thread until it finishes.
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				// Only one main dialog may run at a time. The flag belongs to OpenPackageManager,
				// not to this dialog.
				if (!OpenPackageManager.isrunning) {
					OpenPackageManager.performOpenMainDialog(
							new Shell(WelcomeDialog.this.getShell()), 
							false);
					// The welcome dialog is closed only after the call that opens the main dialog
					// returns.
					close();	
				} else {
					MessageDialog.openError(WelcomeDialog.this.getShell(), 
							"Package Manager already running", 
							"Package Manager is already running. " +
							"Only one running instance of the tool is allowed.");
				}
			}
		});
	}
}
