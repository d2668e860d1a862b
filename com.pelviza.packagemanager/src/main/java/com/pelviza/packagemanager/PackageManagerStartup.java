package com.pelviza.packagemanager;

import com.pelviza.packagemanager.core.FilesManager;
import com.pelviza.packagemanager.core.Updates;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.dialogs.WelcomeDialog;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.packagemanager.utils.MD5Utils;
import com.pelviza.packagemanager.utils.TimerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Timer;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;

/**
 * Runs once at workbench startup. It refreshes versions, clears the clean option and seeds the
 * product keys. It then either schedules the welcome page or regenerates the MD5SUM table and
 * starts the package search when that finishes.
 */
public class PackageManagerStartup implements IStartup {

	private static final int WELCOME_DELAY = 1;
	/**
	 * Shared counter of reschedules left for the MD5 job. It is reset to 6 before each scheduling,
	 * so up to 7 runs and about 30 s of waiting.
	 */
	private static int retries = 6;

    public void earlyStartup() {
    	// refresh the versions
    	PackageManagerPlugin.refreshVersions();

		FilesManager.removeCleanOption();
    	
		// Add supported products to preferences
		addDefaultKeys();
		
		// Check if the welcome dialog should be displayed
		if(shouldShowWelcome())
			scheduleWelcome(WELCOME_DELAY);
		else {	
			try {
				// Write/Overwrite MD5SUM file
				retries = 6;
				// The listener is attached before schedule() so that the done event of the first
				// run is not missed.
				final Job md5Job = MD5Utils.generateMd5Table(true);
				
				md5Job.addJobChangeListener(new IJobChangeListener() {
					public void aboutToRun(IJobChangeEvent event) {}
					public void awake(IJobChangeEvent event) {}
					public void done(IJobChangeEvent event) {
						// On the interpreter-not-configured result, this waits 5 s on the thread
						// delivering the event and reschedules. Any other result, or no retries
						// left, falls through to the package search.
						if (event.getResult().getMessage().contains("Interpreter is not properly configured!")) {
							if(retries > 0) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {}
								retries--;
								md5Job.cancel();
								md5Job.schedule();
								// Returning here keeps the search from starting until the last run
								// of the MD5 job is done.
								return;
							}
						}
						startPackageSearch();
					}			
					public void running(IJobChangeEvent event) {}
					public void scheduled(IJobChangeEvent event) {}
					public void sleeping(IJobChangeEvent event) {}
				});
				
				md5Job.schedule();
			} catch (GeneralSecurityException e) {
				// Log error and print StackTrace in debug mode
				PackageManagerPlugin.logError("Error generating MD5 sum of a file", e);
				PackageManagerPlugin.debugPrintStackTrace(e);
			} catch (IOException e) {
				// Log error and print StackTrace in debug mode
				PackageManagerPlugin.logError("There was an input/output error generating the MD5SUMS file", e);
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}
    }
    
    private void startPackageSearch() {
		// done() arrives on a job thread, so the preference checks and the search start are moved
		// to the UI thread.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run() 
			{
				boolean autorun =  PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_NEW);
				boolean timerSearch =  PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CHECK_TIMER);
				// With CHECK_NEW set, a search runs now. Without it, a search runs only when
				// CHECK_TIMER is set and the interval has passed. The timer starts whenever
				// CHECK_TIMER is set; with neither set, nothing happens.
				if (autorun)
				{
					//Search at startup
					searchForNewPackages();
					if (timerSearch)
					{
						//Run timer
						startTimer();
					}
				}
				else
				{
					if (timerSearch)
					{
						//Search if the time is exceeded.
						if (TimerUtils.checkTimeExceeded())
						{
							searchForNewPackages();
						}	
						//Run timer
						startTimer();
					}
				}	
			}
		});

	}

	/**
	 * Swing timer that is its own listener. Ticks run on the Swing event thread, not the SWT UI
	 * thread.
	 */
	static class SearchTimer extends Timer implements ActionListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionevent)
		{
			searchTimerAction();
		}

		public SearchTimer(int delay)
		{
			// `this` cannot be passed to the super constructor, so the listener is registered
			// right after it.
			super(delay, null);
			this.addActionListener(this);
		}
	}

	/**
	 * One timer for the whole plugin, created on first start and reused after stopTimer().
	 */
	private static SearchTimer timer;
    public static void startTimer() {
		if (timer == null)
		{
			//Create timer to check every 5 min
			timer = new SearchTimer(300000);
		}
		timer.start();
	}
    
	public static void stopTimer()
	{
		if (timer != null)
		{
			timer.stop();
		}
	}
	
	public static boolean isTimerRunning()
	{
		if (timer == null)
			return false;
		
		return timer.isRunning();
	}
	
	private static void searchTimerAction()
	{
		// The tick rate and the search interval are independent. A tick searches only when
		// TimerUtils reports the interval exceeded.
		if (TimerUtils.checkTimeExceeded())
		{
			searchForNewPackages();
		}
	}
	
	private static void searchForNewPackages()
	{
		// When the package manager is closed, a search job runs and the date is recorded only when
		// its result is Status.OK_STATUS by identity. When it is open, its dialog is refreshed and
		// the date is recorded at once.
		if (!OpenPackageManager.isrunning)
		{
			Job checkNewJob = PackageManagerPlugin.getDefault().getSearchNewPackagesJob();
			checkNewJob.addJobChangeListener(new IJobChangeListener()
			{
				public void aboutToRun(IJobChangeEvent event) {}
				public void awake(IJobChangeEvent event) { }
				public void done(IJobChangeEvent event) {
					if (event.getResult() == Status.OK_STATUS)
					{
						updateDate();
					}
				}			
				public void running(IJobChangeEvent event) { }
				public void scheduled(IJobChangeEvent event) {
				}
				public void sleeping(IJobChangeEvent event) {}
			});
			checkNewJob.schedule();				
		}
		else
		{
			if (OpenPackageManager.mydialog != null)
			{
				OpenPackageManager.mydialog.refreshPackages();
			}
			updateDate();

		}
	}

	// This method adds the default keys of the preference store
	private void addDefaultKeys(){
		// Retrieve Preference store
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		// Check first if there is a default key in preference store				
		if(!"".equals(store.getDefaultString("PRODUCT_KEY"))){
			// Check if the common location file already exists and add it if it does not
			String keys = store.getDefaultString("PRODUCT_KEY");  
			StringTokenizer st = new StringTokenizer(keys, ";");
			int i;
			String key;
			i = st.countTokens();
			// Without a keys file, the file is created and every token is added in upper case.
			// With one, the default value is added only when no installed key matches it, ignoring
			// case and surrounding spaces. A null table counts as no match.
			if(KeysUtils.keysFileExists()==false){
				//Creates the keys_list file
				KeysUtils.create_keys_file();
				for(int j=0; j<i;j++){
					key = st.nextToken().toUpperCase();
					String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
					addKey(http, key);
				}
			} else{
				// Check if the key is already added
				key = store.getDefaultString("PRODUCT_KEY").toUpperCase();	
				String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
				// Load the list of already installed keys if the key already exists
				// only add it in case it is not the same
				Hashtable<String, Key> installedKeys = KeysUtils.read_file_keys();
				boolean addKey = true;
				if(installedKeys!=null){
					// check if any of the keys under that section is the same as the key you are adding
					// in case it is, do not add the key				
					Iterator<String> it = installedKeys.keySet().iterator();
					while(it.hasNext()){
						if (it.next().toString().trim().toUpperCase().equals(key.trim().toUpperCase()))
							addKey = false;
					}				 
				}else
					addKey = true;

				if(addKey)
					addKey(http, key);

			}
		}
	}

	/**
	 * The download path holds '*'-separated sites, tried in order, for example "a*b" tries a and
	 * then b. The first site returning a key wins. With no sites, or no site knowing the key, a
	 * bare Key is written.
	 */
	private void addKey(String http, String key){
		// Always write the key in the common location file		
		if(!http.equals("")){
			StringTokenizer lt = new StringTokenizer(http,"*");
			int numberofsites = lt.countTokens();
			String[] httpSites = new String[numberofsites];
			for(int l=0; l<numberofsites; l++)
				httpSites[l] = lt.nextToken();
			// Add the key to the list
			// find out if the key exists in any of the sites, if so add that product key/auth key
			// If you find a key, add it.
			Key basic_key = null;
			int index = 0;
			// index only advances on a miss, so the loop ends at the first key found or after the
			// last site.
			while (basic_key == null && index < httpSites.length)
			{
				basic_key= KeysUtils.get_server_key(key, httpSites[index]);
				if(basic_key!=null)
					KeysUtils.write_key(basic_key);
				else
					index++;
			}
			if (basic_key == null){
				basic_key = new Key(key);
				KeysUtils.write_key(basic_key);
			}
		}
		else
		{
			// No download sites: add the key on its own
			Key basic_key = new Key(key);
			KeysUtils.write_key(basic_key);					
		}		
	}
	
	private boolean shouldShowWelcome() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SHOW_WELCOME);
	}

	/**
	 * The delay is in seconds; 1 gives timerExec 1000 ms. The open-package-manager job runs as a
	 * system job, and when it is done the welcome dialog may be shown.
	 */
	private void scheduleWelcome(final int seconds) {
		PackageManagerPlugin.getStandardDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
				// Display.timerExec must be called on the UI thread, hence the asyncExec around
				// it.
				display.timerExec(seconds * 1000, new Runnable() {
					public void run() {
						Job searchJob = OpenPackageManager.getOpenPackageManagerJob();
						searchJob.setName("Launching Package Manager welcome page...");
						searchJob.setUser(false);
						searchJob.addJobChangeListener(new IJobChangeListener() {
							public void aboutToRun(IJobChangeEvent event) {}
							public void awake(IJobChangeEvent event) {}
							public void done(IJobChangeEvent event) {
								// The preference is read again because it can change while the job
								// runs.
								if (shouldShowWelcome()){
									boolean show = false;
									IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
									int year = store.getInt(PreferenceConstants.LAST_YEAR);
									// The dialog shows when LAST_YEAR is non-zero, or otherwise
									// when critical packages were found.
									show = (year != 0);
									if (!show){
										//Make a last check to show the welcome only when some packages have been found
										show = Updates.getCriticalPackages().size() > 0;
									}
									// The date is stored whether or not the dialog is shown.
									OpenPackageManager.storeDate();
									if (show)
										performWelcome();
								}
							}
							public void running(IJobChangeEvent event) {}
							public void scheduled(IJobChangeEvent event) {}
							public void sleeping(IJobChangeEvent event) {}						
						});
						searchJob.schedule();
					}
				});
			}}
		);
	}
	
	private void performWelcome() {
		// Job listeners run off the UI thread. syncExec opens the dialog on the UI thread and
		// holds this thread until the runnable returns.
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell activeShell = PackageManagerPlugin.getStandardDisplay().getActiveShell();
				WelcomeDialog dialog = new WelcomeDialog(activeShell, new int[]{WelcomeDialog.COMPONENT_OPEN,WelcomeDialog.COMPONENT_PREFERENCES,WelcomeDialog.COMPONENT_HELP});
				dialog.open();
			}

		});
	}

	/**
	 * Records a search with the configured TIMER hours.
	 */
	private static void updateDate() {
		int hours =  PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.TIMER);
		TimerUtils.create_timer_file(hours);
	}

}
