/*
 * Builds the workbench preference page for the package manager. It shows read-only install paths
 * for the current platform, the startup and periodic package search options, the backup option and
 * the proxy settings. createContents lays out the widgets, then initSavedValues copies the stored
 * preferences into staging fields and loadPageValues pushes those fields into the widgets;
 * performDefaults runs the same load from initDefaults instead. Every widget listener calls
 * validatePage, which sets both the page's valid state and the valid field that performApply
 * checks before writing the widgets back to the preference store and starting or stopping the
 * search timer. setVisible refreshes the path fields each time the page is shown.
 */
package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.IPkMContextIds;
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
import org.eclipse.swt.events.SelectionListener;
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
 * Keeps each widget in a field so the listeners, loadPageValues and performApply can reach it
 * after createContents returns; the lower-case fields stage values between the preference store
 * and the widgets.
 */
public class GeneralPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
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
	 * Read-only path shown in the first row, labelled for CodeWarrior on the XBee platform and for
	 * Digi ESP on all others.
	 */
	private Text installationPath;
	private Text custom_text;
	/**
	 * Only the path texts that match the current platform are created; the others stay null, so
	 * every use of them sits behind the same platform switch.
	 */
	private Text cygwin;
	private Text netos;
	private Text python;
	private Text dpdev;
	private Text xbee;
	private Text android;
	private Text proxyServer;
	private Text proxyUser;
	private Text proxyPass;
	private Text proxyPort;
	private Label proxyServerLabel;
	private Label proxyPortLabel;
	private Label proxyUserLabel;
	private Label proxyPassLabel;
	
	private boolean check_new;
	private boolean check_timer;
	private boolean create_backups;
	/**
	 * Mirrors the page's valid state as last set by validatePage; it starts false, and
	 * performApply writes nothing while it is false.
	 */
	private boolean valid = false;
	private boolean has_proxy;
	private boolean proxy_need_auth;
	
	private String digiPath;
	private String dayText;
	private String monthText;
	private String yearText;
	private String netos_value;
	private String cygwin_value;
	private String python_value;
	private String dpdev_value;
	private String xbee_value;
	private String android_value;
	private String proxy_server;
	private String proxy_user;
	private String proxy_pass;
	private String proxy_port;
	
	/**
	 * One to three digits with a possessive quantifier; checkTime needs a full match, so "5" and
	 * "120" pass while "", "-1", "1.5" and "1000" fail.
	 */
	private final String time_format = "(?:(\\d){1,3}+)";
	
	/**
	 * Search period in hours as read from the store; loadPageValues maps 24, 168 and 744 to the
	 * daily, weekly and monthly buttons and any other value to the custom field.
	 */
	private int timer;
	private Group timerGroup;
	/**
	 * Period in hours that performApply stores; when no frequency button is selected it keeps the
	 * value from the previous apply, starting at 0.
	 */
	private int selected = 0;
	
	private FormText warning;

	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		/* Create the general composite. */
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		// Three columns: each path row puts its label in one cell and its text across the other
		// two, while checkboxes, the date label and the groups span all three.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		/* Create the elements in the general composite. */
		Label digiInstall = new Label(composite, SWT.NONE);
		GridData dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		digiInstall.setLayoutData(dat);
		// Only the label wording depends on the platform; the path itself always comes from
		// getDigiESPPath.
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			digiInstall.setText("CodeWarrior IDE path: ");
			break;
		default:
			digiInstall.setText("Digi ESP path: ");
			break;
		}
		installationPath = new Text(composite, SWT.READ_ONLY);
		dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		installationPath.setLayoutData(dat);
		
		// Adds the platform's extra path rows; platforms not listed here get no extra row.
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			Label netosinstall = new Label(composite, SWT.NONE);
			netosinstall.setText("NET+OS path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			netosinstall.setLayoutData(dat);
			netos = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			netos.setLayoutData(dat);
			Label cygwininstall = new Label(composite, SWT.NONE);
			cygwininstall.setText("Cygwin path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			cygwininstall.setLayoutData(dat);
			cygwin = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			cygwin.setLayoutData(dat);
			break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			Label dpdevInstall = new Label(composite, SWT.NONE);
			dpdevInstall.setText("Digi ESP for Python path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			dpdevInstall.setLayoutData(dat);
			dpdev = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			dpdev.setLayoutData(dat);
			Label pythonInstall = new Label(composite, SWT.NONE);
			pythonInstall.setText("Default Python Interpreter Path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			pythonInstall.setLayoutData(dat);
			python = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			python.setLayoutData(dat);
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			Label xbeeInstall = new Label(composite, SWT.NONE);
			xbeeInstall.setText("XBee API path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			xbeeInstall.setLayoutData(dat);
			xbee = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			xbee.setLayoutData(dat);
			break;
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			Label androidInstall = new Label(composite, SWT.NONE);
			androidInstall.setText("Digi ESP for Android path: ");
			dat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			androidInstall.setLayoutData(dat);
			android = new Text(composite, SWT.READ_ONLY);
			dat = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			android.setLayoutData(dat);
			break;
		}
		checkNew = new Button(composite, SWT.CHECK);
		checkNew.setText("Search for Packages on environment startup");
		checkNew.setToolTipText("When checked, the Package Manager will " +
				"search for Packages in background mode everytime environment starts.");
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		checkNew.setLayoutData(dat);
		
		/* Create the label which shows the last search date */
		Label lastVisit = new Label(composite, SWT.NONE);
		// The last search date is stored as three separate integers for day, month and year.
		int day = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_DAY);
		int month = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_MONTH);
		int year = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_YEAR);
		
		// Pads single-digit days, so a stored day 5 is shown as "05" before the month name and
		// year.
		if (day < 10) 
			dayText = "0" + String.valueOf(day);
		else
			dayText = String.valueOf(day); 
		
		monthText = DateUtils.getMonthName(month);
		yearText = String.valueOf(year);
		// A year of 0, which is what getInt returns when nothing was stored, is treated as no
		// search yet.
		if(year != 0)
			lastVisit.setText("Last time you searched for Packages was on: " + dayText + " " + monthText + " " + yearText + ".");
		else
			lastVisit.setText("You have never search for Packages.");
		lastVisit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		// Derives an italic variant of the page font; SWT fonts are not freed with the widgets
		// that use them, so the dispose listener releases it together with the label.
		FontData fd = getFont().getFontData()[0];
		fd.setStyle(SWT.ITALIC);
		Font italic = new Font(getShell().getDisplay(), fd);
		lastVisit.setFont(italic);
		lastVisit.addDisposeListener(e -> italic.dispose());
		
		/* Automatic Package check option */
		checkTimer = new Button(composite, SWT.CHECK);
		checkTimer.setText("Automatic Package search: ");
		checkTimer.setToolTipText("Check this option to make automatic " +
				"Package search every selected period of time.");
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		checkTimer.setLayoutData(dat);
		// Enables the four frequency buttons only while automatic search is on; the custom day
		// count is editable only when both this box and Other are selected.
		checkTimer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				weekly.setEnabled(checkTimer.getSelection());
				monthly.setEnabled(checkTimer.getSelection());
				daily.setEnabled(checkTimer.getSelection());
				custom_time.setEnabled(checkTimer.getSelection());				
				if (custom_time.getSelection() && checkTimer.getSelection())
					custom_text.setEnabled(true);
				else
					custom_text.setEnabled(false);
				validatePage();
			}
		});
		timerGroup = new Group(composite, SWT.NONE);
		timerGroup.setText("Check frequency");
		dat = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		timerGroup.setLayoutData(dat);
		// Four columns: daily shares the first row with weekly, which spans the other three, and
		// the second row holds monthly, Other, the day count text and its unit label.
		timerGroup.setLayout(new GridLayout(4, false));
		
		daily = new Button(timerGroup, SWT.RADIO);
		daily.setText("daily");
		daily.setToolTipText("Search for Packages every day");
		// The frequency radios only revalidate, because performApply reads the choice back from
		// the buttons themselves.
		daily.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				validatePage();
			}
			
		});
		weekly = new Button(timerGroup, SWT.RADIO);
		weekly.setText("weekly");
		weekly.setToolTipText("Search for Packages every week");
		weekly.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		weekly.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				validatePage();
			}
			
		});
		monthly = new Button(timerGroup, SWT.RADIO);
		monthly.setText("monthly");
		monthly.setToolTipText("Search for Packages every month.");
		monthly.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				validatePage();
			}
			
		});
		custom_time = new Button(timerGroup, SWT.RADIO);
		custom_time.setText("Other: ");
		custom_time.setToolTipText("Check this option to specify a custom amount of minutes to make automatic " +
				"Package searchs.");
		custom_time.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			// SWT radio buttons also report a selection event when they lose the selection, so
			// picking another frequency disables the day count through this listener.
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (custom_time.getSelection())
					custom_text.setEnabled(true);
				else
					custom_text.setEnabled(false);
				validatePage();
			}

		});
		custom_text = new Text(timerGroup, SWT.BORDER);
		custom_text.setEnabled(false);
		custom_text.setText("");
		// Three characters matches the three digits that time_format allows, so the largest entry
		// is 999 days.
		custom_text.setTextLimit(3);
		custom_text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Revalidating on every keystroke makes the error message and the OK state follow the text
		// as it is typed.
		custom_text.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage();
			}
			
		});
		Label daysLabel = new Label(timerGroup, SWT.NONE);
		daysLabel.setText("days");
		
		// Two-column holder for the backup checkbox with the warning text below it.
		Composite servers = new Composite(composite, SWT.NONE);
		servers.setLayout(new GridLayout(2,false));
		servers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		backups = new Button(servers, SWT.CHECK);
		backups.setText("Create backups before installing Packages.");
		backups.setToolTipText("When enabled, Package Manager will make backups of the files that " +
				"will be replaced or modified in the Packages installation processes.");
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		backups.setLayoutData(data);
		backups.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The warning is shown exactly when backups are turned off, matching what
				// loadPageValues sets on load.
				warning.setVisible(!backups.getSelection());
				validatePage();
			}
			
		});
		warning = new FormText(servers, SWT.WRAP);
		// FormText markup: the span refers to the colour key "red" and the font key "bold", which
		// setColor and setFont register below.
		StringBuffer buf = new StringBuffer();
		buf.append("<form>");
		buf.append("<p>");
		buf.append("<span color=\"red\" font=\"bold\">Warning:</span> Disabling this option prevents the user from restoring the system to a previous state. It is highly recommended to leave this option enabled."); //$NON-NLS-1$
		buf.append("</p>"); //$NON-NLS-1$
		buf.append("<p> </p>");
		buf.append("</form>");
		// Parses the string as form tags and leaves any URLs in it unexpanded.
		warning.setText(buf.toString(), true, false);		 
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		warning.setLayoutData(data);
		warning.setHyperlinkSettings(new HyperlinkSettings(servers.getDisplay()));
		// The bold font and the dark red colour are native resources of the display, so the
		// dispose listener below frees both with the FormText.
		Font font = new Font (PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), "sans-serif", 10, SWT.BOLD);
		warning.setFont("bold", font);
		Color red = new Color (PackageManagerPlugin.getDefault().getWorkbench().getDisplay(), 136, 12, 12);
		warning.setColor("red", red);
		warning.addDisposeListener(e -> {
			font.dispose();
			red.dispose();
		});
		// This layout data replaces the one set above; its 200-pixel width hint bounds the
		// preferred width so the wrapped warning does not widen the page.
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = 200;
		warning.setLayoutData(data);
		
		/* Proxy information Group */
		Group proxy = new Group(composite, SWT.NONE);
		proxy.setText("Proxy Settings");
		// Four columns: host label, host, port label and port on one row, user and password pairs
		// on another, with both checkboxes spanning all four.
		proxy.setLayout(new GridLayout(4, false));
		proxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		/* Proxy host and port */
		hasProxy = new Button(proxy, SWT.CHECK);
		hasProxy.setText("I use proxy to connect to internet.");
		// Turning the proxy on enables host, port and the authentication box, and the user and
		// password fields only if authentication is already ticked; turning it off disables all of
		// them, so the login fields cannot stay editable under a disabled checkbox.
		hasProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if(hasProxy.getSelection()) {
					proxyServerLabel.setEnabled(true);
					proxyServer.setEnabled(true);
					proxyPortLabel.setEnabled(true);
					proxyPort.setEnabled(true);
					needAuth.setEnabled(true);
					if(needAuth.getSelection()) {
						proxyUserLabel.setEnabled(true);
						proxyUser.setEnabled(true);
						proxyPassLabel.setEnabled(true);
						proxyPass.setEnabled(true);
					}
				} else {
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
		proxyServerLabel.setText("Host: ");
		proxyServerLabel.setEnabled(false);
		proxyServer = new Text(proxy, SWT.BORDER);
		proxyServer.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage();
			}
		});
		proxyServer.setEnabled(false);
		proxyServer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		proxyPortLabel = new Label(proxy, SWT.RIGHT);
		proxyPortLabel.setText("Port: ");
		proxyPortLabel.setEnabled(false);
		proxyPortLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		proxyPort = new Text(proxy, SWT.BORDER);
		proxyPort.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage();
			}
		});
		// Caps the port at six characters; validatePage only checks that it is not empty, and
		// performApply stores it as a trimmed string.
		proxyPort.setTextLimit(6);
		proxyPort.setEnabled(false);
		proxyPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		/* Require authentication checkbox */
		needAuth = new Button(proxy, SWT.CHECK);
		needAuth.setText("My proxy requires authentication");
		// Enables the login fields only while authentication is ticked; this box itself is enabled
		// only while the proxy box is ticked.
		needAuth.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (needAuth.getSelection()) {
					proxyUserLabel.setEnabled(true);
					proxyUser.setEnabled(true);
					proxyPassLabel.setEnabled(true);
					proxyPass.setEnabled(true);
				} else {
					proxyUserLabel.setEnabled(false);
					proxyUser.setEnabled(false);
					proxyPassLabel.setEnabled(false);
					proxyPass.setEnabled(false);
				}
				validatePage();
			}
		});
		// Starts disabled; loadPageValues enables it when a proxy is stored.
		needAuth.setEnabled(false);
		needAuth.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		/* User name fields */
		proxyUserLabel = new Label(proxy, SWT.NONE);
		proxyUserLabel.setText("User: ");
		proxyUserLabel.setEnabled(false);
		proxyUser = new Text(proxy, SWT.BORDER);
		proxyUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		proxyUser.setEnabled(false);
		proxyUser.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage();
			}
		});
		/* Password fields */
		proxyPassLabel = new Label(proxy, SWT.NONE);
		proxyPassLabel.setText("Password: ");
		proxyPassLabel.setEnabled(false);
		// The password text masks its characters.
		proxyPass = new Text(proxy, SWT.BORDER | SWT.PASSWORD);
		proxyPass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		proxyPass.setEnabled(false);
		proxyPass.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage();
			}
		});
		
		// initSavedValues must run first because loadPageValues only copies the staged fields into
		// widgets, and both need every widget above to exist already.
		initSavedValues();
		loadPageValues();
		composite.pack();
		composite.layout();
		
		/* Register help contexts */
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(
				parent, IPkMContextIds.GENERAL_PREFERENCES);
		
		return composite;
	}
	
	@Override
	public boolean performOk() {
		// Saves through performApply before the base class closes the page, so OK and Apply write
		// the same values.
		performApply();
		
		return super.performOk();
	}
	
	@Override
	//Apply the changes to the preference store.
	protected void performApply() {
		// Nothing is written unless validatePage last passed; valid starts false and only
		// validatePage sets it.
		if (valid == true) {
			//Get preference store and set preference changes.
			IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
			store.setValue(PreferenceConstants.CHECK_NEW, checkNew.getSelection());
			store.setValue(PreferenceConstants.CHECK_TIMER, checkTimer.getSelection());
			store.setValue(PreferenceConstants.CREATEBACKUP, backups.getSelection());
			// Converts the chosen frequency to hours: daily is 24, weekly 7 × 24 = 168, monthly 31
			// × 24 = 744.
			if(daily.getSelection())
				selected = 24;
			else if(weekly.getSelection())
				selected = 168;
			else if(monthly.getSelection())
				selected = 744;
			else if (custom_time.getSelection())
			{
				// A custom entry of "5" days passes checkTime and is stored as 5 × 24 = 120 hours,
				// while an empty or non-numeric entry falls back to 1 hour; entering "7" stores
				// 168, which the next load shows as weekly.
				if(!custom_text.getText().equals(""))
				{
					boolean correct = checkTime();
					if(correct)
						selected = Integer.parseInt(custom_text.getText())*24;
					else
						selected = 1;
				}
				else
					selected = 1;
			}
			// Stored in hours, the same unit that loadPageValues reads back into timer.
			store.setValue(PreferenceConstants.TIMER, selected);
			if (checkTimer.getSelection())
			{
				// With automatic search on, the period goes to TimerUtils.create_timer_file and
				// the timer is started only if it is not already running; with it off, the timer
				// is stopped.
				TimerUtils.create_timer_file(selected);
				if(!PackageManagerStartup.isTimerRunning())
					PackageManagerStartup.startTimer();
			}
			else
			{
				PackageManagerStartup.stopTimer();
			}
			
			// Both proxy flags are stored from their checkboxes even when the boxes are disabled.
			if (hasProxy.getSelection())
				store.setValue(PreferenceConstants.HAS_PROXY, true);
			else
				store.setValue(PreferenceConstants.HAS_PROXY, false);
			
			if (needAuth.getSelection())
				store.setValue(PreferenceConstants.PROXY_NEED_AUTH, true);
			else
				store.setValue(PreferenceConstants.PROXY_NEED_AUTH, false);
			
			// All four proxy texts are stored trimmed, and they are stored even when the proxy or
			// authentication is off, so they come back on the next load.
			store.setValue(PreferenceConstants.PROXY_SERVER, proxyServer.getText().trim());
			store.setValue(PreferenceConstants.PROXY_PORT, proxyPort.getText().trim());
			store.setValue(PreferenceConstants.PROXY_USER, proxyUser.getText().trim());
			store.setValue(PreferenceConstants.PROXY_PASS, proxyPass.getText().trim());
		}
	}

	/**
	 * Initializes the values which get loaded into the page when it
	 * is initially loaded, using the values found in the preference store. 
	 */
	protected void initSavedValues() {
		/* Store a reference to each preference store value. */
		check_new = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_NEW);
		check_timer = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_TIMER);
		create_backups = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CREATEBACKUP);
		// The install paths are read from the plugin rather than the store, and only the values
		// whose widgets exist on this platform are filled.
		digiPath = PackageManagerPlugin.getDigiESPPath();
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			netos_value = PackageManagerPlugin.getEnvironmentPath();
			cygwin_value = PackageManagerPlugin.getCygwinPath();
			break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			dpdev_value = PackageManagerPlugin.getEnvironmentPath();
			python_value = PackageManagerPlugin.getPythonPath();
			break;
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			android_value = PackageManagerPlugin.getEnvironmentPath();
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			xbee_value = PackageManagerPlugin.getEnvironmentPath();
			break;
		}
		// TIMER holds hours, as written by performApply.
		timer = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.TIMER);
		proxy_need_auth = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PROXY_NEED_AUTH);
		proxy_server = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_SERVER);
		proxy_user = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_USER);
		proxy_pass = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PASS);
		proxy_port = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PORT);
		has_proxy = PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.HAS_PROXY);
	}
	
	/**
	 * Loads the values to be displayed in the page
	 */
	protected void loadPageValues() {
		/* Put the values into each of the appropriate widgets. */
		installationPath.setText(digiPath);
		checkNew.setSelection(check_new);
		checkTimer.setSelection(check_timer);
		backups.setSelection(create_backups);
		// Shows the backup warning only when backups are off, as the backups listener does on
		// later clicks.
		warning.setVisible(!create_backups);
		// Selects the radio for a known period; any other value falls to the custom field, where
		// 120 hours shows as 120 / 24 = 5, 30 hours as 1 by integer division, and a value under
		// 24, such as 1, as it is.
		switch(timer)
		{
		case 24:
			daily.setSelection(true);
			weekly.setSelection(false);
			monthly.setSelection(false);
			custom_time.setSelection(false);
			custom_text.setText("");
			break;
		case 168:
			daily.setSelection(false);
			weekly.setSelection(true);
			monthly.setSelection(false);
			custom_time.setSelection(false);
			custom_text.setText("");
			break;
		case 744:
			daily.setSelection(false);
			weekly.setSelection(false);
			monthly.setSelection(true);
			custom_time.setSelection(false);
			custom_text.setText("");
			break;
		default:
			daily.setSelection(false);
			weekly.setSelection(false);
			monthly.setSelection(false);
			if(timer>=24)
				custom_text.setText(String.valueOf(timer/24));
			else
				custom_text.setText(String.valueOf(timer));
			custom_time.setSelection(true);
			break;
		}
		// The frequency buttons follow the automatic search box, as in its listener.
		weekly.setEnabled(checkTimer.getSelection());
		monthly.setEnabled(checkTimer.getSelection());
		daily.setEnabled(checkTimer.getSelection());
		custom_time.setEnabled(checkTimer.getSelection());
		
		// The day count is editable only with both automatic search and Other selected.
		if (custom_time.getSelection() && checkTimer.getSelection())
			custom_text.setEnabled(true);
		else
			custom_text.setEnabled(false);
		
		// Uses the same platform switch as createContents, so it only touches path texts that were
		// created.
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			netos.setText(netos_value);
			cygwin.setText(cygwin_value);
			break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			dpdev.setText(dpdev_value);
			python.setText(python_value);
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			xbee.setText(xbee_value);
			break;
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			android.setText(android_value);
			break;
		}
		proxyServer.setText(proxy_server);
		proxyUser.setText(proxy_user);
		proxyPass.setText(proxy_pass);
		proxyPort.setText(proxy_port);
		// Enables the host, port and authentication widgets only when a proxy is stored, and
		// disables all proxy fields otherwise.
		if (has_proxy) {
			hasProxy.setSelection(true);
			proxyServerLabel.setEnabled(true);
			proxyServer.setEnabled(true);
			proxyPortLabel.setEnabled(true);
			proxyPort.setEnabled(true);
			needAuth.setEnabled(true);
		} else {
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
		// The login fields are enabled only when both authentication and a proxy are stored; with
		// a proxy but no authentication they keep the disabled state set at creation or by the
		// proxy listener.
		if (proxy_need_auth) {
			needAuth.setSelection(true);
			if (has_proxy) {
				proxyUserLabel.setEnabled(true);
				proxyUser.setEnabled(true);
				proxyPassLabel.setEnabled(true);
				proxyPass.setEnabled(true);
			}
		} else {
			needAuth.setSelection(false);
		}
	}
	
	@Override
	//Load the default values of the preferences in the page.
	protected void performDefaults() {
		// Loads the store defaults into the staging fields and the widgets, then revalidates so
		// the error message and both valid flags match them; the store is only changed by a later
		// Apply or OK.
		initDefaults();
		loadPageValues();
		super.performDefaults();
		validatePage();
	}
	
	/** 
	 * Initializes the values which get loaded into the page,
	 * using the default values found in the preference store.
	 */
	protected void initDefaults() {
		/* Store a reference to each default preference store value. */
		check_new = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CHECK_NEW);
		check_timer = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CHECK_TIMER);
		create_backups = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.CREATEBACKUP);
		timer = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultInt(PreferenceConstants.TIMER);
		// Paths are read from the plugin here too, so restoring defaults shows the current paths.
		digiPath = PackageManagerPlugin.getDigiESPPath();
		switch (PackageManagerPlugin.getPlatform()) {
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			netos_value = PackageManagerPlugin.getEnvironmentPath();
			cygwin_value = PackageManagerPlugin.getCygwinPath();
			break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			dpdev_value = PackageManagerPlugin.getEnvironmentPath();
			python_value = PackageManagerPlugin.getPythonPath();
			break;
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			android_value = PackageManagerPlugin.getEnvironmentPath();
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			xbee_value = PackageManagerPlugin.getEnvironmentPath();
			break;
		}
		// Proxy defaults replace the staged values, including host, port, user and password texts.
		has_proxy = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.HAS_PROXY);
		proxy_server = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_SERVER);
		proxy_port = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_PORT);
		proxy_user = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_USER);
		proxy_pass = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString(PreferenceConstants.PROXY_PASS);
		proxy_need_auth = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PreferenceConstants.PROXY_NEED_AUTH);
	}
	
	@Override
	public void init(IWorkbench workbench) {}
	
	/**
	 * Checks the validity of the inserted number
	 * @return true if the format is correct
	 */
	private boolean checkTime() {
		// Compiles time_format on each call and needs the whole text to match, so an empty field
		// fails.
		boolean valid = true;
		Pattern p = Pattern.compile(time_format);
		Matcher m = p.matcher(custom_text.getText());
		if(!m.matches())
			valid = false;
		return valid;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Each time the page is shown, re-reads the install paths from the plugin and displays
		// them, so the page shows the plugin's current values rather than those read in
		// createContents.
		super.setVisible(visible);
		if (visible) {
			digiPath = PackageManagerPlugin.getDigiESPPath();
			installationPath.setText(digiPath);
			// Same platform switch as createContents, so only the created path texts are updated.
			switch (PackageManagerPlugin.getPlatform()) {
			case PackageManagerPlugin.PLAT_NET_OS_WIN:
				netos_value = PackageManagerPlugin.getEnvironmentPath();
				cygwin_value = PackageManagerPlugin.getCygwinPath();
				netos.setText(netos_value);
				cygwin.setText(cygwin_value);
				break;
			case PackageManagerPlugin.PLAT_DPD_WIN:
			case PackageManagerPlugin.PLAT_DPD_UNIX:
			case PackageManagerPlugin.PLAT_DPD_MAC_OS:
				dpdev_value = PackageManagerPlugin.getEnvironmentPath();
				python_value = PackageManagerPlugin.getPythonPath();
				dpdev.setText(dpdev_value);
				python.setText(python_value);
				break;
			case PackageManagerPlugin.PLAT_XBEE_WIN:
				xbee_value = PackageManagerPlugin.getEnvironmentPath();
				xbee.setText(xbee_value);
				break;
			case PackageManagerPlugin.PLAT_ANDROID_WIN:
			case PackageManagerPlugin.PLAT_ANDROID_UNIX:
			case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
				android_value = PackageManagerPlugin.getEnvironmentPath();
				android.setText(android_value);
				break;
			}
		}
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure: the custom day count (only when
	 * automatic search and Other are both selected), then, with a proxy, host and port, then, with
	 * authentication, user and password; each failure shows its message and clears both the page's
	 * valid state and the valid field.
	 */
	private void validatePage() {
		// The day count is checked only when it is in use, so bad text in a disabled field does
		// not block the page.
		if(checkTimer.getSelection() && custom_time.getSelection())
		{
			valid = checkTime();
			if(!valid)
			{
				setErrorMessage("Please enter a valid time value");
				valid = false;
				setValid(false);
				return;
			}
		}
		if (hasProxy.getSelection()) {
			if (proxyServer.getText().equals("")) {
				setErrorMessage("Please enter the proxy host name");
				valid = false;
				setValid(false);
				return;
			}
			if (proxyPort.getText().equals("")) {
				setErrorMessage("Please enter the proxy port");
				valid = false;
				setValid(false);
				return;
			}
			// User and password are required only with authentication ticked; the checks look for
			// empty text, so spaces alone pass.
			if (needAuth.getSelection()) {
				if (proxyUser.getText().equals("")) {
					setErrorMessage("Please enter the proxy login user");
					valid = false;
					setValid(false);
					return;
				}
				if (proxyPass.getText().equals("")) {
					setErrorMessage("Please enter the proxy login password");
					valid = false;
					setValid(false);
					return;
				}
			}
		}
		// Every check passed, so the error message is cleared and both valid flags are set, which
		// lets performApply write the page.
		setErrorMessage(null);
		setValid(true);
		valid = true;
	}
}
