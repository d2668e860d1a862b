/*
 * Builds the Package Manager preference page and moves its settings between the plug-in's
 * preference store and the widgets. createContents lays out read-only install paths, a
 * startup-search option, an automatic-search timer with period choices, a backup option and proxy
 * settings, then calls initSavedValues and loadPageValues to fill them. Every listener calls
 * validatePage, which sets the shared valid flag, the error message and the page validity.
 * performApply writes the widget states to the store and starts or stops the timer only while
 * valid is true, and performOk refuses to close otherwise. performDefaults reuses the same path,
 * with initDefaults supplying store defaults in place of saved values.
 */
package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.PackageManagerStartup;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.utils.DateUtils;
import com.pelviza.packagemanager.utils.TimerUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Preference page of the Package Manager.
 * <p>
 * The preferences are stored in the preference store that belongs to the main plug-in class.
 * </p>
 */

public class PackageManagerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Option widgets for the startup search, the timer and its period radio buttons, and backups;
	 * performApply reads their selections when storing.
	 */
	private Button checkNew;
	private Button checkTimer;
	private Button daily;
	private Button weekly;
	private Button monthly;
	private Button backups;
	private Button custom_time;
	
	private Button hasProxy;
	private Button needAuth;
	/**
	 * Read-only path fields; netos and cygwin are created only on Windows with NET+OS installed,
	 * dpdev and python only on Windows without it, and on other systems they are never created, so
	 * every use repeats the same os.name and isNETOSInstalled test.
	 */
	private Text installationPath;
	private Text custom_text;	
	private Text cygwin;
	private Text netos;
	private Text python;
	private Text dpdev;
	
	private Text proxyServer,  proxyUser, proxyPass, proxyPort;
	private Label proxyServerLabel, proxyPortLabel, proxyUserLabel, proxyPassLabel;
	
	/**
	 * Values held between the store and the widgets: initSavedValues or initDefaults fill them and
	 * loadPageValues copies them into the controls.
	 */
	private boolean check_new;
	private boolean check_timer; 
	private boolean create_backups;
	/**
	 * Result of the last validatePage run; performApply stores nothing and performOk returns false
	 * while it is false. It starts true, so the page counts as valid before any check has run.
	 */
	private boolean valid = true;
	
	private boolean has_proxy, proxy_need_auth;
	private String digiPath, dayText, monthText, yearText, 
					netos_value, cygwin_value, python_value, dpdev_value,
					proxy_server, proxy_user, proxy_pass, proxy_port;
	
	/**
	 * Custom period pattern, matched against the whole text: one to three digits, so "7", "007"
	 * and "365" match while "", "-1", "1.5" and "1000" do not.
	 */
	private final String time_format = "(?:(\\d){1,3}+)";  //$NON-NLS-1$
	
	/**
	 * Period in hours as read from the store; loadPageValues maps 24, 168 and 744 to the preset
	 * buttons and shows any other value in the custom field.
	 */
	private int timer;
	
	private Group timerGroup;
	
	/**
	 * Period in hours computed by performApply; it is not reset, so if no radio button is selected
	 * the previous value is written again, and it starts at 0.
	 */
	private int selected = 0;
	/**
	 * Warning text shown only while the backup option is unchecked.
	 */
	private FormText warning;

	public PackageManagerPreferencePage() {
		super();
	}
	
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Creates all widgets before loading any values, because loadPageValues at the end assumes
	 * each of them exists. The Windows-only path fields are the only controls that may be absent.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;		
		composite.setLayoutData(data);
		
		// Three columns: labels take one, text fields span the remaining two, and full-width rows
		// span all three.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		
		Label digiInstall = new Label(composite, SWT.NONE);
		digiInstall.setText("Digi ESP path: "); //$NON-NLS-1$
		GridData dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		digiInstall.setLayoutData(dat);
		
		installationPath = new Text(composite, SWT.READ_ONLY);		
		dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);	
		installationPath.setLayoutData(dat);	
		
		// os.name is upper-cased and searched for WINDOWS; initSavedValues, initDefaults,
		// loadPageValues and setVisible use the same test, so values are set only on widgets
		// created here.
		if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {  //$NON-NLS-1$//$NON-NLS-2$
			if(PackageManagerPlugin.isNETOSInstalled()) {			
				Label netosinstall = new Label(composite, SWT.NONE);
				netosinstall.setText("NET+OS path: "); //$NON-NLS-1$
				dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				netosinstall.setLayoutData(dat);
				
				netos = new Text(composite, SWT.READ_ONLY);		
				dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);	
				netos.setLayoutData(dat);	
				
				Label cygwininstall = new Label(composite, SWT.NONE);
				cygwininstall.setText("Cygwin path: "); //$NON-NLS-1$
				dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				cygwininstall.setLayoutData(dat);
				
				cygwin = new Text(composite, SWT.READ_ONLY);		
				dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);	
				cygwin.setLayoutData(dat);	
			}else {
				Label dpdevInstall = new Label (composite, SWT.NONE);
				dpdevInstall.setText("Digi Python path: "); //$NON-NLS-1$
				dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				dpdevInstall.setLayoutData(dat);
				
				dpdev = new Text (composite, SWT.READ_ONLY);		
				dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);	
				dpdev.setLayoutData(dat);
				
				Label pythonInstall = new Label(composite, SWT.NONE);
				pythonInstall.setText("Python path: "); //$NON-NLS-1$
				dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				pythonInstall.setLayoutData(dat);
				
				python = new Text (composite, SWT.READ_ONLY);		
				dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);	
				python.setLayoutData(dat);
			}
		}

		checkNew = new Button(composite, SWT.CHECK);
		checkNew.setText("Search for new packages on Digi ESP startup"); //$NON-NLS-1$	
		checkNew.setToolTipText("When checked, the Package Manager will search for new packages in background mode everytime Digi ESP starts."); //$NON-NLS-1$
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);	
		checkNew.setLayoutData(dat);	
		
		Label lastVisit = new Label(composite, SWT.NONE);
		
		// Date of the last search; an unset int preference reads as 0, so year 0 is shown as never
		// searched.
		int day = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_DAY);
		int month = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_MONTH);
		int year = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_YEAR);
		
		// Zero-pads the day to two digits, e.g. 5 becomes "05" while 12 stays "12".
		if(day<10)
			dayText = "0"+String.valueOf(day); //$NON-NLS-1$
		else
			dayText = String.valueOf(day);
		
		monthText = DateUtils.getMonthName(month);
		yearText = String.valueOf(year);
		
		if(year!=0)
			lastVisit.setText("Last time you searched for new packages was on: "+ dayText + " " + monthText + " " + yearText + ".");  //$NON-NLS-1$//$NON-NLS-2$
		else
			lastVisit.setText("You have never search for new packages.");  //$NON-NLS-1$
		
		lastVisit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		// Derives an italic variant from the first FontData of the page font and uses it for the
		// last-search label only.
		FontData fd = this.getFont().getFontData()[0];
		fd.setStyle(SWT.ITALIC);
		Font italic = new Font(this.getShell().getDisplay(), fd);
		lastVisit.setFont(italic);
		
		checkTimer = new Button(composite, SWT.CHECK);
		checkTimer.setText("Automatic package search: "); //$NON-NLS-1$	
		checkTimer.setToolTipText("Check this option to make automatic package search every selected period of time."); //$NON-NLS-1$
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);	
		checkTimer.setLayoutData(dat);	
		
		// Enables the period buttons to follow the timer checkbox; the custom text is editable
		// only while both the checkbox and the Other button are selected, and the page is
		// validated again because the custom value is checked only in that state.
		checkTimer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				weekly.setEnabled(checkTimer.getSelection());
				monthly.setEnabled(checkTimer.getSelection());
				daily.setEnabled(checkTimer.getSelection());		
				custom_time.setEnabled(checkTimer.getSelection());

				if(custom_time.getSelection() && checkTimer.getSelection())
					custom_text.setEnabled(true);
				else
					custom_text.setEnabled(false);
				
				validatePage();
			}
		});
		
		timerGroup = new Group(composite, SWT.NONE);
		timerGroup.setText("Check frequency"); //$NON-NLS-1$
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		timerGroup.setLayoutData(dat);
		// Four columns: daily takes one and weekly spans three, which fills the first row, so
		// monthly, Other, the custom text and the days label make up the second.
		timerGroup.setLayout(new GridLayout(4, false));
		
		daily = new Button (timerGroup, SWT.RADIO);
		daily.setText("daily"); //$NON-NLS-1$
		daily.setToolTipText("Search for new packages every day"); //$NON-NLS-1$
		daily.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		
		weekly = new Button (timerGroup, SWT.RADIO);
		weekly.setText("weekly"); //$NON-NLS-1$
		weekly.setToolTipText("Search for new packages every week"); //$NON-NLS-1$
		weekly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		weekly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		
		monthly = new Button (timerGroup, SWT.RADIO);
		monthly.setText("monthly"); //$NON-NLS-1$
		monthly.setToolTipText("Search for new packages every month."); //$NON-NLS-1$
		monthly.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		
		custom_time = new Button (timerGroup, SWT.RADIO);		
		custom_time.setText("Other: "); //$NON-NLS-1$
		custom_time.setToolTipText("Check this option to specify a custom amount of minutes to make automatic package searchs."); //$NON-NLS-1$
		// SWT radio buttons also send a selection event when they lose selection, so choosing
		// another period runs this handler too and disables the custom text.
		custom_time.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				if(custom_time.getSelection())
					custom_text.setEnabled(true);
				else
					custom_text.setEnabled(false);	
				
				validatePage();
			}
		});
		
		custom_text = new Text (timerGroup, SWT.BORDER);
		custom_text.setEnabled(false);
		custom_text.setText(""); //$NON-NLS-1$
		// Three characters matches the three-digit limit in time_format.
		custom_text.setTextLimit(3);
		custom_text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each edit revalidates, so the error message updates while typing.
		custom_text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		// The custom value means days; performApply multiplies it by 24 to store hours.
		Label daysLabel = new Label(timerGroup, SWT.NONE);
		daysLabel.setText("days"); //$NON-NLS-1$
		
		Composite servers = new Composite(composite, SWT.NONE);
		servers.setLayout(new GridLayout(2, false));		
		servers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		backups = new Button(servers, SWT.CHECK);
		backups.setText("Create backups before installing packages."); //$NON-NLS-1$	
		backups.setToolTipText("When enabled, Package Manager will make backups of the files that will be replaced or modified in the packages installation processes."); //$NON-NLS-1$
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		backups.setLayoutData(data);
		// Shows the warning while backups are off and hides it while they are on.
		backups.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				warning.setVisible(!backups.getSelection());
				validatePage();
			}
		});
		
		warning = new FormText(servers, SWT.WRAP);
		StringBuffer buf = new StringBuffer();
		buf.append("<form>"); //$NON-NLS-1$
		buf.append("<p>"); //$NON-NLS-1$		
		buf.append("<span color=\"red\" font=\"bold\">Warning:</span> Disabling this option prevents the user from restoring the system to a previous state. It is highly recommended to leave this option enabled."); //$NON-NLS-1$
		buf.append("</p>"); //$NON-NLS-1$
		buf.append("<p> </p>"); //$NON-NLS-1$
		buf.append("</form>"); //$NON-NLS-1$
		// Parses the markup as form tags without turning URLs into links; the "red" and "bold"
		// keys used in the span are registered with setColor and setFont below.
		warning.setText(buf.toString(), true, false);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		warning.setLayoutData(data);
		warning.setHyperlinkSettings(new HyperlinkSettings(servers.getDisplay()));
		warning.setFont("bold", new Font(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), "sans-serif", 10, SWT.BOLD)); //$NON-NLS-1$ //$NON-NLS-2$
		warning.setColor("red", new Color(PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), 136, 12, 12)); //$NON-NLS-1$
		// This layout data replaces the one set just above; the width hint limits the preferred
		// width so the wrapping text breaks into lines instead of widening the page.
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = 200;
		warning.setLayoutData(data);
		
		Group proxy = new Group(composite, SWT.NONE);
		proxy.setText("Proxy Settings"); //$NON-NLS-1$
		// Four columns: the two checkboxes span the full row, Host and Port with their fields
		// share one row, and User and Password with their fields share the next.
		proxy.setLayout(new GridLayout(4, false));
		proxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		hasProxy = new Button(proxy, SWT.CHECK);
		hasProxy.setText("I use proxy to connect to internet."); //$NON-NLS-1$
		// Checking the proxy box enables host, port and the authentication box, and also the user
		// and password fields only if authentication is already checked. Unchecking disables every
		// proxy control but keeps each checkbox selection.
		hasProxy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(hasProxy.getSelection()){
					proxyServerLabel.setEnabled(true);
					proxyServer.setEnabled(true);
					proxyPortLabel.setEnabled(true);
					proxyPort.setEnabled(true);
					needAuth.setEnabled(true);
					
					if(needAuth.getSelection()){
						proxyUserLabel.setEnabled(true);
						proxyUser.setEnabled(true);
						proxyPassLabel.setEnabled(true);
						proxyPass.setEnabled(true);
					}
				}else {
					proxyServerLabel.setEnabled(false);
					proxyServer.setEnabled(false);
					proxyPortLabel.setEnabled(false);
					proxyPort.setEnabled(false);
					needAuth.setEnabled(false);
					proxyUserLabel.setEnabled(false);
					proxyUser.setEnabled(false);
					proxyPassLabel.setEnabled(false);
					proxyPass.setEnabled(false);
				}	
				validatePage();
			}
		});
		hasProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		proxyServerLabel = new Label(proxy, SWT.NONE);	
		proxyServerLabel.setText("Host: "); //$NON-NLS-1$
		proxyServerLabel.setEnabled(false);
		
		proxyServer = new Text (proxy, SWT.BORDER);
		proxyServer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		proxyServer.setEnabled(false);
		proxyServer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
		proxyPortLabel = new Label(proxy, SWT.RIGHT);	
		proxyPortLabel.setText("Port: "); //$NON-NLS-1$
		proxyPortLabel.setEnabled(false);
		proxyPortLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		proxyPort = new Text (proxy, SWT.BORDER);
		proxyPort.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		// validatePage only requires the port to be non-empty; the limit caps its length at six
		// characters.
		proxyPort.setTextLimit(6);
		proxyPort.setEnabled(false);
		proxyPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		needAuth = new Button(proxy, SWT.CHECK);
		needAuth.setText("My proxy requires authentication"); //$NON-NLS-1$
		needAuth.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(needAuth.getSelection()){
					proxyUserLabel.setEnabled(true);
					proxyUser.setEnabled(true);
					proxyPassLabel.setEnabled(true);
					proxyPass.setEnabled(true);
				}else {
					proxyUserLabel.setEnabled(false);
					proxyUser.setEnabled(false);
					proxyPassLabel.setEnabled(false);
					proxyPass.setEnabled(false);
				}	
				validatePage();
			}
		});
		needAuth.setEnabled(false);
		needAuth.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		proxyUserLabel = new Label(proxy, SWT.NONE);	
		proxyUserLabel.setText("User: "); //$NON-NLS-1$
		proxyUserLabel.setEnabled(false);
		
		proxyUser = new Text (proxy, SWT.BORDER);
		proxyUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		proxyUser.setEnabled(false);
		proxyUser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		proxyPassLabel = new Label(proxy, SWT.NONE);	
		proxyPassLabel.setText("Password: "); //$NON-NLS-1$
		proxyPassLabel.setEnabled(false);
		
		// SWT.PASSWORD masks the typed characters.
		proxyPass = new Text (proxy, SWT.PASSWORD | SWT.BORDER);
		proxyPass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		proxyPass.setEnabled(false);
		proxyPass.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		// Fills the fields from the store and then copies them into the widgets; this does not
		// call validatePage, so valid keeps its previous value.
		initSavedValues();
		loadPageValues();
		
		composite.pack();
		composite.layout();		
		
		return composite;
	}
	
	/**
	 * Stores through performApply first; when valid is false nothing has been stored and returning
	 * false keeps the dialog open.
	 */
	public boolean performOk() {
		performApply();
		if(valid)
			return super.performOk();
		else
			return false;
	}
	
	/**
	 * Writes the widget states to the store, recomputes the period in hours and starts or stops
	 * the background timer. Nothing happens while valid is false.
	 */
	protected void performApply() {

		if(valid){
			IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();

			store.setValue(PreferenceConstants.CHECK_NEW, checkNew.getSelection());
			store.setValue(PreferenceConstants.CHECK_TIMER, checkTimer.getSelection());
			store.setValue(PreferenceConstants.CREATEBACKUP, backups.getSelection());

			// Timer period in hours
			if(daily.getSelection()) 
				selected = 24;
			else if(weekly.getSelection())
				selected = 168;
			else if(monthly.getSelection())
				selected = 744;	
			else if(custom_time.getSelection()){
				// An empty custom field or text failing time_format stores 1 hour; a valid "3"
				// stores 3 * 24 = 72 hours. The text can be invalid here because validatePage
				// checks it only while the timer checkbox is checked.
				if(!custom_text.getText().equals("")) { //$NON-NLS-1$
					boolean correct = checkTime();
					if(correct)
						selected = Integer.parseInt(custom_text.getText()) * 24;
					else
						selected = 1;
				}else
					selected = 1;
			}

			// The period is stored even when the timer is off, so the chosen frequency is shown
			// again next time.
			store.setValue(PreferenceConstants.TIMER, selected );
			
			// Writes the period through TimerUtils and starts the timer only if it is not running;
			// a running timer is not restarted here.
			if(checkTimer.getSelection()) {
				TimerUtils.create_timer_file(selected);
				if(!PackageManagerStartup.isTimerRunning()) {
					PackageManagerStartup.startTimer();
				}
			}else {
				// Stops the timer whenever the timer option is unchecked and logs whether it still
				// runs afterwards.
				PackageManagerPlugin.debugPrintln("Stopping timer ..."); //$NON-NLS-1$
				PackageManagerStartup.stopTimer();
				PackageManagerPlugin.debugPrintln("Timer running " + PackageManagerStartup.isTimerRunning()); //$NON-NLS-1$
			}
			
			if(hasProxy.getSelection())
				store.setValue(PreferenceConstants.HAS_PROXY, true);
			else
				store.setValue(PreferenceConstants.HAS_PROXY, false);
			
			if(needAuth.getSelection())
				store.setValue(PreferenceConstants.PROXY_NEED_AUTH, true);
			else
				store.setValue(PreferenceConstants.PROXY_NEED_AUTH, false);
			
			// Proxy entries are stored trimmed, and they are stored even while the proxy or
			// authentication box is unchecked, so they reappear when the box is checked again.
			store.setValue(PreferenceConstants.PROXY_SERVER, proxyServer.getText().trim());
			store.setValue(PreferenceConstants.PROXY_PORT, proxyPort.getText().trim());
			
			store.setValue(PreferenceConstants.PROXY_USER, proxyUser.getText().trim());
			store.setValue(PreferenceConstants.PROXY_PASS, proxyPass.getText().trim());
		}
	}
	
	/**
	 * Reads the saved values from the store into the fields; the install paths come from
	 * PackageManagerPlugin, and only the pair matching the Windows and NET+OS branch is read.
	 */
	protected void initSavedValues() {
		check_new = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_NEW);
		check_timer = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_TIMER);
		create_backups = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CREATEBACKUP);

		digiPath = PackageManagerPlugin.getDigiESPPath();
		if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) { //$NON-NLS-1$//$NON-NLS-2$
			if(PackageManagerPlugin.isNETOSInstalled()) {			
				netos_value = PackageManagerPlugin.getEnvironmentPath();
				cygwin_value = PackageManagerPlugin.getCygwinPath();
			}else {
				dpdev_value = PackageManagerPlugin.getEnvironmentPath();
				python_value = PackageManagerPlugin.getPythonPath();
			}
		}
		
		timer = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.TIMER);
		
		proxy_need_auth = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PROXY_NEED_AUTH);
		proxy_server = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_SERVER);
		proxy_user = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_USER);
		proxy_pass = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PASS);
		proxy_port = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PORT);
		
		has_proxy = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.HAS_PROXY);
	}
	
	/**
	 * Copies the fields into the widgets; it needs the widgets from createContents and fields
	 * already filled by initSavedValues or initDefaults. It sets enablement to match the
	 * checkboxes but does not validate.
	 */
	protected void loadPageValues() {
		
		installationPath.setText(digiPath);
		
		checkNew.setSelection(check_new);
		checkTimer.setSelection(check_timer);
		backups.setSelection(create_backups);
		warning.setVisible(!create_backups);
		
		// Maps the stored hours back to a choice: 24, 168 and 744 select daily, weekly and
		// monthly. Any other value selects Other and shows whole days when it is at least 24, e.g.
		// 72 gives "3" and 100 gives "4", or the raw number below 24, e.g. the 1-hour fallback
		// shows "1" and an unset 0 shows "0".
		switch(timer){
			case 24:
				daily.setSelection(true);
				weekly.setSelection(false);
				monthly.setSelection(false);	
				custom_time.setSelection(false);
				custom_text.setText(""); //$NON-NLS-1$
				break;
			case 168:
				daily.setSelection(false);
				weekly.setSelection(true);
				monthly.setSelection(false);	
				custom_time.setSelection(false);
				custom_text.setText(""); //$NON-NLS-1$
				break;
			case 744:
				daily.setSelection(false);
				weekly.setSelection(false);
				monthly.setSelection(true);
				custom_time.setSelection(false);
				custom_text.setText(""); //$NON-NLS-1$
				break;
			default:
				daily.setSelection(false);
				weekly.setSelection(false);
				monthly.setSelection(false);
				
				if(timer >= 24)
					custom_text.setText(String.valueOf(timer/24));
				else
					custom_text.setText(String.valueOf(timer));
				
				custom_time.setSelection(true);				
		}
		
		// Same enablement rule as the timer checkbox listener.
		weekly.setEnabled(checkTimer.getSelection());
		monthly.setEnabled(checkTimer.getSelection());
		daily.setEnabled(checkTimer.getSelection());
			
		custom_time.setEnabled(checkTimer.getSelection());
		
		if(custom_time.getSelection() && checkTimer.getSelection())
			custom_text.setEnabled(true);
		else
			custom_text.setEnabled(false);		

		// Follows the same branch that created the path fields, so only existing widgets are
		// written.
		if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) { //$NON-NLS-1$//$NON-NLS-2$
			if(PackageManagerPlugin.isNETOSInstalled()) {			
				netos.setText(netos_value);
				cygwin.setText(cygwin_value);
			}else {
				dpdev.setText(dpdev_value);
				python.setText(python_value);
			}
		}
		
		proxyServer.setText(proxy_server);
		proxyUser.setText(proxy_user);
		proxyPass.setText(proxy_pass);
		proxyPort.setText(proxy_port);
		
		// With a proxy, host, port and the authentication box are enabled; user and password are
		// enabled below only if authentication is also set. Without a proxy, every proxy control
		// is disabled.
		if(has_proxy){
			hasProxy.setSelection(true);
			proxyServerLabel.setEnabled(true);
			proxyServer.setEnabled(true);
			proxyPortLabel.setEnabled(true);
			proxyPort.setEnabled(true);
			needAuth.setEnabled(true);
		}else{
			hasProxy.setSelection(false);
			proxyServerLabel.setEnabled(false);
			proxyServer.setEnabled(false);
			proxyPortLabel.setEnabled(false);
			proxyPort.setEnabled(false);
			proxyUserLabel.setEnabled(false);
			proxyUser.setEnabled(false);
			proxyPassLabel.setEnabled(false);
			proxyPass.setEnabled(false);
			needAuth.setEnabled(false);
		}
		
		// The authentication box keeps its stored state even when disabled, and the credential
		// fields are enabled only when both the proxy and authentication flags are true.
		if(proxy_need_auth){
			needAuth.setSelection(true);
			if(has_proxy){
				proxyUserLabel.setEnabled(true);
				proxyUser.setEnabled(true);
				proxyPassLabel.setEnabled(true);
				proxyPass.setEnabled(true);
			}
		}else{
			needAuth.setSelection(false);
		}
	}
	
	/**
	 * Loads the defaults into the fields and widgets without writing the store; that happens only
	 * on Apply or OK. validatePage runs last because the defaults can produce an invalid state,
	 * such as a proxy with an empty host.
	 */
	protected void performDefaults() {
		initDefaults();
		loadPageValues();
		super.performDefaults();
		validatePage();
	}
	
	/**
	 * Takes store defaults for the options, timer and proxy entries, but reads the install paths
	 * from their current values, and has_proxy comes from PackageManagerPlugin.isProxyConfigured,
	 * not from a store default.
	 */
	protected void initDefaults() {	
		check_new = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CHECK_NEW);
		check_timer = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CHECK_TIMER);
		create_backups = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CREATEBACKUP);
	
		timer = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultInt(PreferenceConstants.TIMER);

		digiPath = PackageManagerPlugin.getDigiESPPath();
		if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) { //$NON-NLS-1$//$NON-NLS-2$
			if(PackageManagerPlugin.isNETOSInstalled()) {			
				netos_value = PackageManagerPlugin.getEnvironmentPath();
				cygwin_value = PackageManagerPlugin.getCygwinPath();
			}else {
				dpdev_value = PackageManagerPlugin.getEnvironmentPath();
				python_value = PackageManagerPlugin.getPythonPath();
			}
		}
		
		has_proxy = PackageManagerPlugin.isProxyConfigured();
			
		proxy_server = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_SERVER);
		proxy_port = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_PORT);
		proxy_user = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_USER);
		proxy_pass = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_PASS);
		proxy_need_auth = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.PROXY_NEED_AUTH);
	}

	/**
	 * Nothing to set up; the store is reached through PackageManagerPlugin.getDefault wherever it
	 * is needed.
	 */
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * Returns whether the whole custom text matches time_format, e.g. "30" is true and "30d" or ""
	 * is false.
	 */
	private boolean checkTime(){
		boolean valid=true;
		Pattern p = Pattern.compile(time_format);
		Matcher m = p.matcher(custom_text.getText());
		
		if (!m.matches())
			valid = false;
		
		return valid;
	}
	
	/**
	 * Each time the page is shown, reads the install paths again and refreshes their fields,
	 * following the same Windows and NET+OS branch used when they were created.
	 */
	public void setVisible(boolean visible){
		super.setVisible(visible);
		if(visible) {
			digiPath = PackageManagerPlugin.getDigiESPPath();
			installationPath.setText(digiPath);
			if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) { //$NON-NLS-1$//$NON-NLS-2$
				if(PackageManagerPlugin.isNETOSInstalled()) {			
					netos_value = PackageManagerPlugin.getEnvironmentPath();
					cygwin_value = PackageManagerPlugin.getCygwinPath();
					netos.setText(netos_value);
					cygwin.setText(cygwin_value);
				}else {
					dpdev_value = PackageManagerPlugin.getEnvironmentPath();
					python_value = PackageManagerPlugin.getPythonPath();
					dpdev.setText(dpdev_value);
					python.setText(python_value);
				}
			}
		}	
	}

	/**
	 * Checks run in order and the first failure sets its message, clears valid and stops. The
	 * order is the custom period (only while the timer and Other are both selected), then proxy
	 * host and port (only while the proxy box is checked), then user and password (only while
	 * authentication is also checked). For example, with the proxy checked and an empty host, the
	 * host message is shown and the port is not examined.
	 */
	private void validatePage(){
		if(checkTimer.getSelection() && custom_time.getSelection()){
			valid=checkTime();
			if (!valid){
				setErrorMessage("Please enter a valid time value");//$NON-NLS-1$
				valid = false;
				setValid(valid);
				return;
			}
		}
		
		if(hasProxy.getSelection()){			
			if(proxyServer.getText().equals("")){ //$NON-NLS-1$
				setErrorMessage("Please enter the proxy host name"); //$NON-NLS-1$
				valid = false;
				setValid(valid);
				return;
			}
			
			if(proxyPort.getText().equals("")){ //$NON-NLS-1$
				setErrorMessage("Please enter the proxy port"); //$NON-NLS-1$
				valid = false;
				setValid(valid);
				return;
			}
			
			if(needAuth.getSelection()){
				if(proxyUser.getText().equals("")){ //$NON-NLS-1$
					setErrorMessage("Please enter the proxy login user"); //$NON-NLS-1$
					valid = false;
					setValid(valid);
					return;
				}
				
				if(proxyPass.getText().equals("")){ //$NON-NLS-1$
					setErrorMessage("Please enter the proxy login password"); //$NON-NLS-1$
					valid = false;
					setValid(valid);
					return;
				}
			}			
		}
		
		// Every check passed, so the message is cleared and the page and flag are marked valid.
		setErrorMessage(null);	
		setValid(true);
		valid=true;	
	}
}
