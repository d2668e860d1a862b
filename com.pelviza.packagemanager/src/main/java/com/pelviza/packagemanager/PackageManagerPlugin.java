package com.pelviza.packagemanager;

import com.pelviza.android.AndroidPlugin;
import com.pelviza.dpdev.DPDevPlugin;
import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.netos.NetOSPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.xbee.XBeePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PackageManagerPlugin extends AbstractUIPlugin 
{
	/**
	 * Constants. This defines the different operative systems
	 * with which the application works.
	 */
	/**
	 * Operative system NET+OS/Windows.
	 */
	public static final int PLAT_NET_OS_WIN		=	0;
	/**
	 * Operative system NET+OS/linux.
	 */
	public static final int PLAT_DEL_UNIX		=	1;
	/**
	 * Operative system DPDev/Windows.
	 */
	public static final int PLAT_DPD_WIN		=	3;
	/**
	 * Operative system DPDev/linux.
	 */
	public static final int PLAT_DPD_UNIX		=	4;
	/**
	 * Operative system DPDev/Mac OS.
	 */
	public static final int PLAT_DPD_MAC_OS		=	5;
	/**
	 * Operative system Xbee/Windows.
	 */
	public static final int PLAT_XBEE_WIN		=	6;
	/**
	 * Operative system Android/Windows.
	 */
	public static final int PLAT_ANDROID_WIN    = 	7;
	/**
	 * Operative system Android/linux.
	 */
	public static final int PLAT_ANDROID_UNIX   = 	8;
	/**
	 * Operative system Android/MacOS.
	 */
	public static final int PLAT_ANDROID_MAC_OS = 	9;

	/**
	 * Group 1 is "major.minor" and group 3 is the third part, each one or two digits. For example,
	 * "5.7.3-b" gives group 1 "5.7" and group 3 "3", and "5.7" gives group 3 null. Because group 1
	 * is later parsed as a float, "5.10" and "5.1" both become 5.1.
	 */
	private static final String VERSION_EXPRESSION = "([\\d]{1,2}\\.[\\d]{1,2})(\\.([\\d]{1,2}).*)?";
	
	//The shared instance.
	private static PackageManagerPlugin plugin;
	
	public static Hashtable<String, String> md5table = new Hashtable<String, String>();
	
	/* Plug-in version */
	private static String VERSION = "";

	
	/**
	 * Variable that stores the version of the environment
	 */
	public static float activeEnvironmentVersion = 0;
	
	/**
	 * Variable that stores the version of the Digi ESP
	 */
	public static float activeESPVersion = 0;
	
	/**
	 * Variable that stores the revision of the environment
	 */
	public static int activeEnvironmentRevision = 0;
	
	/**
	 * Variable that stores the revision of the Digi ESP
	 */
	public static int  activeESPRevision = 0;
	
	/**
	 * Variable that stores the path of the environment
	 */
	public static String activeEnvironmentPath = "";
	
	/**
	 * Variable that stores the path of the Digi ESP
	 */
	public static String activeESPPath = "";
	
	/**
	 * Plugin id
	 */
	public static final String PLUGIN_ID = "com.pelviza.packagemanager";
	
	/**
	 * Linux Networked Embedded Software Plugin ID
	 */
	private static final String LXNETES_PLUGIN_ID = "com.pelviza.lxnetes";
	
	/**
	 * Net + OS Plugin ID
	 */
	private static final String NETOS_PLUGIN_ID = "com.pelviza.netos";
	
	/**
	 * DPDev Plugin ID
	 */
	private static final String DPDEV_PLUGIN_ID = "com.pelviza.dpdev";
	
	/**
	 * XBee Plugin ID
	 */
	private static final String XBEE_PLUGIN_ID = "com.pelviza.xbee";
	
	/**
	 * Android Development Plugin ID
	 */
	private static final String ANDROID_PLUGIN_ID = "com.pelviza.android";
	
	/**
	 * String used to identify the Networked Embedded Software version
	 */
	public static final String DIGIEL_PATTERN = ".*(DigiEL-(\\d\\.\\d))(.*)";
	
	/**
	 * Absolute path to about.mappings file.
	 */
	private static String ABOUT_MAPPINGS_FILE;
	
	// Locates the about.mappings file of the plug-in matching the current platform.
	static
	{
		// This runs once, when the class is loaded. ABOUT_MAPPINGS_FILE stays null if no platform
		// matches or the bundle has no such file. Readers of the about file then return 0.
		Bundle bundle = null;
		
		switch(PackageManagerPlugin.getPlatform()) 
		{
			case PackageManagerPlugin.PLAT_NET_OS_WIN:
				bundle = Platform.getBundle(NETOS_PLUGIN_ID);
				break;
				
			case PackageManagerPlugin.PLAT_DEL_UNIX:
				bundle = Platform.getBundle(LXNETES_PLUGIN_ID);
				break;
				
			case PackageManagerPlugin.PLAT_DPD_WIN:
			case PackageManagerPlugin.PLAT_DPD_UNIX:
			case PackageManagerPlugin.PLAT_DPD_MAC_OS:
				bundle = Platform.getBundle(DPDEV_PLUGIN_ID);
				break;
				
			case PackageManagerPlugin.PLAT_XBEE_WIN:
				bundle = Platform.getBundle(XBEE_PLUGIN_ID);
				break;
				
	        case PackageManagerPlugin.PLAT_ANDROID_WIN:
	        case PackageManagerPlugin.PLAT_ANDROID_UNIX:
	        case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
				bundle = Platform.getBundle(ANDROID_PLUGIN_ID);
				break;
		}
		
		try {
			if (bundle != null)
				ABOUT_MAPPINGS_FILE = getFileDirPath(bundle, Constants.ABOUT_MAPPINGS_FILE);
		} catch (IOException exc) {
			// At class-load time the shared instance may not be set yet, so this can print nothing
			// and the failure passes silently.
			debugPrintStackTrace(exc);
		}
	}
	
	/**
	 * The constructor.
	 */
	public PackageManagerPlugin() 
	{
		super();
		// The platform creates this instance. Static helpers rely on it through getDefault().
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		
		// Save plugin's version.
		VERSION = String.valueOf(getDefault().getBundle().getHeaders().get("Bundle-Version"));
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
		// After stop, getDefault() returns null, so the debug helpers go quiet and log calls fail.
		plugin = null;
	}
	
	/**
	 * Returns the platform/operative system used.
	 * 
	 * <p>Returned values can be:
	 * <ul>
	 * <li> NET+OS/Windows: {@link Integer#toString(PackageManagerPlugin#PLAT_NET_OS_WIN)}. </li>
	 * <li> Linux/Desktop: {@link Integer#toString(PackageManagerPlugin#PLAT_DEL_UNIX)}. </li>
	 * <li> DPDev/Windows: {@link Integer#toString(PackageManagerPlugin#PLAT_DPD_WIN)}. </li>
	 * <li> DPDev/Linux: {@link Integer#toString(PackageManagerPlugin#PLAT_DPD_UNIX)}. </li>
	 * <li> DPDev/Mac OS: {@link Integer#toString(PackageManagerPlugin#PLAT_DPD_MAC_OS)}. </li>
	 * <li> Xbee/Windows: {@link Integer#toString(PackageManagerPlugin#PLAT_XBEE_WIN)}. </li>
	 * <li> Android/Windows: {@link Integer#toString(PackageManagerPlugin#PLAT_ANDROID_WIN)}. </li>
	 * <li> Android/Linux: {@link Integer#toString(PackageManagerPlugin#PLAT_ANDROID_UNIX)}. </li>
	 * <li> Android/MacOS: {@link Integer#toString(PackageManagerPlugin#PLAT_ANDROID_MAC_OS)}. </li>
	 * <li> If no operative system is running: -1.</li>
	 * </ul>
	 */
	public static int getPlatform()
	{
		// The first match wins, so the order of these tests decides the platform when several
		// plug-ins are installed. For example, Windows with both NET+OS and DPDev gives
		// PLAT_NET_OS_WIN, and Linux with both lxnetes and DPDev gives PLAT_DEL_UNIX. No test
		// returns the value 2.
		if (isWindows() && isNETOSInstalled())
			return PLAT_NET_OS_WIN;
		else if (isLinux() && isDELInstalled())
			return PLAT_DEL_UNIX;
		else if (isLinux() && isDPDInstalled())
			return PLAT_DPD_UNIX;
		else if (isWindows() && isDPDInstalled())
			return PLAT_DPD_WIN;
		else if (isMACOS() && isDPDInstalled())
			return PLAT_DPD_MAC_OS;
		else if (isWindows() && isXBeeInstalled())
			return PLAT_XBEE_WIN;
		else if (isWindows() && isAndroidInstalled())
			return PLAT_ANDROID_WIN;
		else if (isLinux() && isAndroidInstalled())
			return PLAT_ANDROID_UNIX;
		else if (isMACOS() && isAndroidInstalled())
			return PLAT_ANDROID_MAC_OS;
		else
			return -1;			
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static PackageManagerPlugin getDefault() 
	{
		return plugin;
	}
	
	public Job getSearchNewPackagesJob() 
	{
		// Each call returns a new job that has not been scheduled. The caller schedules it.
		return new Job("Checking for new packages...") {             
			protected IStatus run(IProgressMonitor monitor) {
				return OpenPackageManager.searchNewPackages(monitor);
			}
		};
	}
	
	/**
	 * Finds path to active environment depending on operative system
	 */
	private static String findEnvironmentPath()
	{
		switch (getPlatform())
		{
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			return getNETOSEnvironmentPath();			
		case PackageManagerPlugin.PLAT_DEL_UNIX:
			return getDELEnvironmentPath();
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			return getDPDEnvironmentPath();
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			return getXBeeEnvironmentPath();
        case PackageManagerPlugin.PLAT_ANDROID_WIN:
        case PackageManagerPlugin.PLAT_ANDROID_UNIX:
        case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
        	return getAndroidEnvironmentPath();
		default:
			return "";
		}
	}
	
	/**
	 * Finds version of active environment depending on operative system
	 */
	private static float findEnvironmentVersion()
	{
		switch (getPlatform())
		{
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			return getNETOSEnvironmentVersion();
		case PackageManagerPlugin.PLAT_DEL_UNIX:
			return getDELEnvironmentVersion();
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			return getDPDEnvironmentVersion();
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			return getXBeeEnvironmentVersion();
        case PackageManagerPlugin.PLAT_ANDROID_WIN:
        case PackageManagerPlugin.PLAT_ANDROID_UNIX:
        case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
        	return getAndroidEnvironmentVersion();
		default:
			return 0.0f;
		}
	}

	/**
	 * Finds revision to active environment depending on operative system
	 */
	private static int findEnvironmentRevision()
	{
		switch (getPlatform())
		{
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			return getNETOSEnvironmentRevision();
		case PackageManagerPlugin.PLAT_DEL_UNIX:
			return getDELEnvironmentRevision();
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
			return getDPDEnvironmentRevision();
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			return getXBeeEnvironmentRevision();
        case PackageManagerPlugin.PLAT_ANDROID_WIN:
        case PackageManagerPlugin.PLAT_ANDROID_UNIX:
        case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
        	return getAndroidEnvironmentRevision();
		default:
			return 0;
		}
	}
	
	
	/**
	 * Finds path to active Digi ESP
	 */
	private static String findESPPath()
	{
		String espPath = "";
		if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
		{
			espPath = Platform.getInstallLocation().getURL().getPath();
			if(!espPath.endsWith("/"))
			{
				espPath +="/";
			}
		}
		else
		{
			// On Windows, the URL path is passed through File to get native separators, a trailing
			// backslash is ensured, and the drive letter is upper-cased. For example, "c:\esp"
			// becomes "C:\esp\".
			URL url = Platform.getInstallLocation().getURL();
			File file = new File(url.getPath());
			espPath = file.getAbsolutePath();
			if(!espPath.endsWith("\\") && !espPath.endsWith("/"))
			{
				//Adding \ to the path, if it does not exist previously
				espPath += "\\";
			}
			// Paths that still start with '/' have no drive letter, so their case is left alone.
			if (!espPath.startsWith("/"))
			{
				//Make the drive letter uppercase
				espPath =  espPath.substring(0, 1).toUpperCase()+espPath.substring(1);
			}
		}

		return espPath;
	}
	
	/**
	 * Finds the version to active Digi ESP
	 */
	private static float findESPVersion()
	{
		// The header selects the about.mappings entry for each product. "0" is used for NET+OS,
		// "1" for XBee, and "2" for the rest, including when no platform is detected.
		String header = "2";
		switch (getPlatform())
		{
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			header = "0";
			break;
		case PackageManagerPlugin.PLAT_DEL_UNIX:
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			header = "2";
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			header = "1";
			break;
		default:
			break;
		}
		return readVersionFromAbout(header);
	}
	
	/**
	 * Finds the revision to active Digi ESP
	 */
	private static int findESPRevision()
	{
		// The header is chosen the same way as in findESPVersion, so that version and revision
		// come from the same entry.
		String header = "2";
		switch (getPlatform())
		{
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
			header = "0";
			break;
		case PackageManagerPlugin.PLAT_DEL_UNIX:
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
		case PackageManagerPlugin.PLAT_ANDROID_WIN:
		case PackageManagerPlugin.PLAT_ANDROID_UNIX:
		case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
			header = "2";
			break;
		case PackageManagerPlugin.PLAT_XBEE_WIN:
			header = "1";
			break;
		default:
			break;
		}
		return (int)readRevisionFromAbout(header);
	}
	
	/**
	 * Method to get environment path
	 */
	private static String getDELEnvironmentPath()
	{
		String path = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		if(!path.endsWith("/"))
		{
			path += "/";
		}
		return path;
	}
	
	/**
	 * Method to get environment version
	 */
	private static float getDELEnvironmentVersion()
	{
		float version = 0f;
		File versionFile = new File(activeEnvironmentPath+Constants.DOC_EL_FOLDER+"/"+Constants.VERSION_FILE);
		
		if(versionFile.exists())
		{
			return readVersionFromFile(versionFile, "toolchain");
		}
		else
		{
			//Try to detect by invoking toolchain
			try {
		    	// Without a version file, the version is taken from the output of the toolchain
		    	// compiler run with "-v".
		    	Process p = Runtime.getRuntime().exec(new String[] {LxnetesPlugin.getDefault().getToolchinDirPreference()+"/arm-linux-gcc", "-v"});
		    	debugPrintln("Executing: "+LxnetesPlugin.getDefault().getToolchinDirPreference()+"/arm-linux-gcc -v");
		        try {

		    		// The version text is read from the error stream. It is drained completely
		    		// before waitFor, so the process cannot stall on a full pipe.
		    		InputStream s = p.getErrorStream();

					int c = -1;
			    		String message = "";

					while ((c = s.read()) != -1) {
						message += (char) c;
						debugPrint((char) c);
					}
		        	int errno = p.waitFor();
		        	if(errno == 0){
		        		// The first space-separated token that matches DIGIEL_PATTERN gives the
		        		// version. For example, a token containing "DigiEL-5.2" gives 5.2. A
		        		// non-zero exit code, or no matching token, leaves 0.
		        		StringTokenizer st = new StringTokenizer(message, " ");
						int numtokens = st.countTokens();
						boolean found = false;
						for(int i = 0; i < numtokens && !found; i++)
						{
							String messag = st.nextToken().trim();
							Pattern pattern = Pattern.compile(DIGIEL_PATTERN);
							Matcher matcher =  pattern.matcher(messag);
							if(matcher.matches())
							{
								found = true;
								String ver = matcher.group(2);
								version = Float.valueOf(ver);
							}
						}
		        	}
		        	
		      	} catch (InterruptedException e) {
		      		debugPrintStackTrace(e);
		      	} finally {
		      		// The process is destroyed in every case, including after an interrupt.
		      		p.destroy();
		      	}

			} catch (IOException e) {
				logError("Error: " + e.getMessage(), e);
				e.printStackTrace();
			}
		}
  	    return version;
	}

	/**
	 * Method to get environment revision
	 */
	private static int getDELEnvironmentRevision()
	{
		// The version can come from the toolchain, but the revision has no such fallback. Without
		// the version file it is 0.
		File versionFile = new File(activeEnvironmentPath+Constants.DOC_EL_FOLDER+"/"+Constants.VERSION_FILE);
		
		if(versionFile.exists())
		{
			return (int) readRevisionFromFile(versionFile, "toolchain");
		}
		return 0;
	}
	
	/**
	 * Method to get environment path
	 */
	private static String getNETOSEnvironmentPath()
	{
		String netos_value = null;
		// Any failure, including a missing preference value, is logged and gives an empty path.
		try 
		{
			String netosVersion = NetOSPlugin.getDefault().getNetosVersionPreference();
			netos_value = NetOSPlugin.getDefault().getNetosDirVersionPreference(netosVersion);
			
			if ( !netos_value.endsWith("\\")) 
				netos_value += "\\";
			
			netos_value = netos_value.replace("/", "\\");
		} 
		catch(Exception e)
		{
			logError("Error while getting NET+OS path",e);
			netos_value = "";
		}
		return netos_value;
	}
	
	/**
	 * Method to get environment version
	 */
	private static float getNETOSEnvironmentVersion()
	{
		float version = 0f;
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_NETOS_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return readVersionFromFile(versionTextFile, "version");
		}
		else
		{
			File versionFile = new File(activeEnvironmentPath+Constants.README_FILE);
			if(versionFile.exists())
			{
				try (FileReader frStore = new FileReader(versionFile);
						BufferedReader brStore = new BufferedReader(frStore)) {
					String incomming = "";
					boolean bSearch = true;
					while(bSearch)
					{
						try {
							incomming = brStore.readLine();
							if(incomming == null)
							{
								brStore.close();
								frStore.close();
								bSearch = false;
							}
							else
							{
								incomming = incomming.trim();
								// The NET+OS version comes from the first readme line that
								// contains NETOS_ENTRY. Its last space-separated word must be a
								// plain number such as "7.5".
								if(incomming.contains(Constants.NETOS_ENTRY))
								{	
									bSearch = false;
									brStore.close();
									frStore.close();
									StringTokenizer st = new StringTokenizer(incomming, " ");
									int num = st.countTokens();
									for(int i = 0; i < num-1; i++)
									{
										st.nextToken();
									}
									String inco = st.nextToken();
									version = Float.valueOf((inco.trim()));
								}
							}
						} catch (IOException e) {
							debugPrintStackTrace(e);
							return 0f;
						}		
					}
				} catch (IOException e) {
					debugPrintStackTrace(e);
					return 0f;
				}
			}
		}		
		return version;
	}
	
	/**
	 * Method to get environment revision
	 */
	private static int getNETOSEnvironmentRevision()
	{
		int rev = 0;
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_NETOS_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return (int) readRevisionFromFile(versionTextFile, "version");
		}
		else
		{
			File versionFile = new File(activeEnvironmentPath+Constants.README_FILE);
			if(versionFile.exists())
			{
				try (FileReader frStore = new FileReader(versionFile);
						BufferedReader brStore = new BufferedReader(frStore)) {
					String incomming = "";
					boolean bSearch = true;
					while(bSearch)
					{
						try {
							incomming = brStore.readLine();
							if(incomming == null)
							{
								brStore.close();
								frStore.close();
								bSearch = false;
							}
							else
							{
								incomming = incomming.trim();
								// The revision is the third dot-separated part of the last word on
								// the BUILD_ENTRY line. For example, "7.5.2" gives 2, and "7.5"
								// gives 0.
								if(incomming.contains(Constants.BUILD_ENTRY))
								{	
									bSearch = false;
									brStore.close();
									frStore.close();
									StringTokenizer st = new StringTokenizer(incomming, " ");
									int num = st.countTokens();
									for(int i = 0; i < num-1; i++)
									{
										st.nextToken();
									}
									String versionReaded = st.nextToken();
									st = new StringTokenizer(versionReaded, ".");
									if(st.countTokens() > 2)
									{
										st.nextToken();
										st.nextToken();
										rev = Integer.valueOf(st.nextToken());
									}
									else
									{
										rev = 0;
									}
								}
							}
						} catch (IOException e) {
							debugPrintStackTrace(e);
							return 0;
						}		
					}
				} catch (IOException e) {
					debugPrintStackTrace(e);
					return 0;
				}
			}
		}		
		return rev;
	}
	
	/**
	 * Method to get environment path
	 */
	private static String getDPDEnvironmentPath()
	{
	    // The trailing separator is added before the separators are normalised. So on non-Windows,
	    // "/opt/dpdev" becomes "/opt/dpdev\" and then "/opt/dpdev/".
	    String dpdevValue = DPDevPlugin.getDefault().getDPDevDirPreference();
	    
	    if (!dpdevValue.endsWith("\\") && !dpdevValue.endsWith("/")) 
	    	dpdevValue += "\\";
	    
	    if(isWindows()) {
			dpdevValue = dpdevValue.replace("/", "\\");
		}
		// Validation to automatic change of separator in the path.
		else {
			dpdevValue = dpdevValue.replace("\\", "/");
		}
	    
	    return dpdevValue;
	}
	
	/**
	 * Method to get environment version
	 */
	private static float getDPDEnvironmentVersion()
	{
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_DPDEV_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return readVersionFromFile(versionTextFile, "version");
		}
		return 0.0f;
	}
	
	/**
	 * Method to get environment revision
	 */
	private static int getDPDEnvironmentRevision()
	{
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_DPDEV_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return (int) readRevisionFromFile(versionTextFile, "version");
		}
		return 0;
	}
	
	/**
	 * Method to get environment path
	 */
	private static String getXBeeEnvironmentPath()
	{
	    // This follows the same order as the DPDev path: add a trailing separator, then normalise
	    // it to the OS style.
	    String xbeeValue = XBeePlugin.getDefault().getXBeeDirPreference();
	    
	    if (!xbeeValue.endsWith("\\") && !xbeeValue.endsWith("/")) 
	    	xbeeValue += "\\";
	    
	    if(isWindows()) {
			xbeeValue = xbeeValue.replace("/", "\\");
		}
		// Validation to automatic change of separator in the path.
		else {
			xbeeValue = xbeeValue.replace("\\", "/");
		}
	    
	    return xbeeValue;
	}
	
	/**
	 * Method to get environment version
	 */
	private static float getXBeeEnvironmentVersion()
	{
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_XBEE_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return readVersionFromFile(versionTextFile, "version");
		}
		return 0.0f;
	}
	
	/**
	 * Method to get environment revision
	 */
	private static int getXBeeEnvironmentRevision()
	{
		File versionTextFile = new File(activeEnvironmentPath+Constants.DOC_XBEE_FOLDER+"/"+Constants.VERSION_FILE);
		if(versionTextFile.exists())
		{
			return (int) readRevisionFromFile(versionTextFile, "version");
		}
		return 0;
	}
	
	/**
	 * Method to get Android environment path
	 */
	private static String getAndroidEnvironmentPath()
	{
		// This follows the same order as the DPDev path: add a trailing separator, then normalise
		// it to the OS style.
		String androidPath = AndroidPlugin.getDefault().getAndroidDirPreference();
		if (!androidPath.endsWith("\\") && !androidPath.endsWith("/"))
			androidPath += "\\";
		
		if (isWindows())
			androidPath = androidPath.replace("/", "\\");
		else
			androidPath = androidPath.replace("\\", "/");
		
		return androidPath;
	}
	
	/**
	 * Method to get Android environment version
	 */
	private static float getAndroidEnvironmentVersion()
	{
		File versionTextFile = new File(activeEnvironmentPath + Constants.DOC_ANDROID_FOLDER + "/" + Constants.VERSION_FILE);
		if(versionTextFile.exists())
			return readVersionFromFile(versionTextFile, "version");
		return 0.0f;
	}
	
	/**
	 * Method to get environment revision
	 */
	private static int getAndroidEnvironmentRevision()
	{
		File versionTextFile = new File(activeEnvironmentPath + Constants.DOC_ANDROID_FOLDER + "/" + Constants.VERSION_FILE);
		if(versionTextFile.exists())
			return (int) readRevisionFromFile(versionTextFile, "version");
		return 0;
	}
	
	/**
	 * Returns the environment version from a field in a external file
	 * @param versionFile The file to read
	 * @param variable The name of the field to read
	 */
	private static float readVersionFromFile(File versionFile, String variable)
	{
		return readVersionAndRevisionFromFile(versionFile, variable, true);
	}
	
	/**
	 * Returns the environment revision from a field in a external file
	 * @param versionFile The file to read
	 * @param variable The name of the field to read
	 */
	private static float readRevisionFromFile(File versionFile, String variable)
	{
		return readVersionAndRevisionFromFile(versionFile, variable, false);
	}

	/**
	 * Returns the environment version or revision from a field in a external file
	 * @param versionFile The file to read
	 * @param variable The name of the field to read
	 * @param readVersion If the version (true) or the revision (false) is read
	 */
	private static float readVersionAndRevisionFromFile(File versionFile, String variable, boolean readVersion)
	{
		// Only lines that start with the field name are used, and this is a prefix match. The text
		// after the first '=' must match VERSION_EXPRESSION, and other lines are skipped. Reading
		// goes on to the end of the file, so the last matching line wins. For example,
		// "version=5.7.3" gives version 5.7 and revision 3, and "version=5.7" gives revision 0. A
		// missing file or a read error gives 0.
		float value = 0;
		try (FileReader frStore = new FileReader(versionFile);
				BufferedReader brStore = new BufferedReader(frStore)) {
			String incomming = "";
			boolean bSearch = true;
			while(bSearch)
			{
				try {
					incomming = brStore.readLine();
					if(incomming == null)
					{
						brStore.close();
						frStore.close();
						bSearch = false;
					}
					else
					{
						if(incomming.startsWith(variable))
						{	
							StringTokenizer st = new StringTokenizer(incomming, "=");
							
							st.nextToken();
							
							String versionLong = st.nextToken();	
							Pattern versionPattern = Pattern.compile(PackageManagerPlugin.VERSION_EXPRESSION);
							Matcher versionMatcher = versionPattern.matcher(versionLong.trim());
							if (!versionMatcher.matches())
								continue;
							
							if (readVersion)
								value = Float.valueOf(versionMatcher.group(1));
							else
							{
								if (versionMatcher.group(3) == null)
									value = 0.0f;
								else
									value = Integer.valueOf(versionMatcher.group(3));
							}
						}
					}
				} catch (IOException e) {
					debugPrintStackTrace(e);
					return 0f;
				}		
			}
		} catch (IOException e) {
			debugPrintStackTrace(e);
			return 0f;
		}
		return value;
	}
	
	
	/**
	 * Returns the environment version from a field in the esp about file
	 * @param header The platform
	 */
	private static float readVersionFromAbout(String header)
	{
		return readVersionAndRevisionFromAbout(header, true);
	}
	
	/**
	 * Returns the environment revision from a field in the esp about file
	 * @param header The platform
	 */
	private static float readRevisionFromAbout(String header)
	{
		return readVersionAndRevisionFromAbout(header, false);
	}
	
	/**
	 * Returns the environment version or revision from a field in the esp about file
	 * @param header The platform
	 * @param readVersion If the version (true) or the revision (false) is read
	 */
	private static float readVersionAndRevisionFromAbout(String header, boolean readVersion)
	{
		// The about file is searched for lines that start with the header, and this is a prefix
		// match. The last matching line wins. With header "0", the version is the third
		// space-separated word after '='. With "1" or "2", it is the whole text after '='. Any
		// other header gives 0.
		float value = 0;
		
		File aboutFile = ABOUT_MAPPINGS_FILE == null ? null : new File(ABOUT_MAPPINGS_FILE);
		if(aboutFile != null && aboutFile.exists())
		{
			FileReader frStore;
			BufferedReader brStore;
			try {
				frStore = new FileReader(aboutFile);
				brStore = new BufferedReader(frStore);
				String incomming = "";
				boolean bSearch = true;
				while(bSearch)
				{
					try 
					{
						incomming = brStore.readLine();
						if(incomming == null)
						{
							brStore.close();
							frStore.close();
							bSearch = false;
						}
						else
						{
							if(incomming.startsWith(header))
							{	
								StringTokenizer st = new StringTokenizer(incomming, "=");
								
								//First it's the Header
								st.nextToken();
								
								String versionLong = "";
								
								if(header.equals("0"))
								{
									String chain = st.nextToken();
									st = new StringTokenizer(chain, " ");
									st.nextToken();
									st.nextToken();
									versionLong = st.nextToken();
								}
								else if(header.equals("2") || header.equals("1"))
								{
									//Now it has reached to version
									versionLong = st.nextToken();
								}
								else
								{
									return 0.0f;
								}

								// "5.7" gives version 5.7 and revision 0. "5.7.3" gives version
								// 5.7 and revision 3. Any other count of dot-separated parts
								// leaves the value as it was.
								StringTokenizer st2 = new StringTokenizer(versionLong, ".");
								int num = st2.countTokens();
								
								if (readVersion)
								{
									if(num == 2)
									{
										value = Float.valueOf(versionLong.trim());
									}
									else if (num == 3)
									{
										value = Float.valueOf(versionLong.trim().substring(0, versionLong.trim().lastIndexOf(".")));
									}
								}
								else
								{
									if(num == 3)
									{
										st2.nextToken();
										st2.nextToken();
										value = Integer.valueOf(st2.nextToken());
									}
									else 
									{
										value = 0.0f;
									}
								}
							}
						}
					} catch (IOException e) {
						debugPrintStackTrace(e);
						return 0f;
					}		
				}
			} catch (FileNotFoundException e) {
				debugPrintStackTrace(e);
				return 0f;
			}
		}
		return value;
	}

	/**
	 * Returns plug-in version.
	 * 
	 * @return The plug-in version.
	 */
	public static String getVersion() {
		return VERSION;
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) 
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}	

	/**
	 * Finds a file in a plugin using a path
	 * 
	 * @param bundle
	 *            The plugin in which the resource is in
	 * @param relativePath
	 *            The path to the resource inside the plugin
	 * @return The path of the file inside the plugin
	 * @throws IOException
	 */
	public static String getFileDirPath(Bundle bundle, String relativePath)
			throws IOException {
		// Returns null when the bundle has no resource at relativePath. Otherwise it returns the
		// path of a local file URL for that resource.
		Path path = new Path(relativePath);
		URL url = Platform.find(bundle, path);

		if (url == null)
			return null;

		URL localUrl = Platform.asLocalURL(url);
		return localUrl.getFile();
	}
	
	/**
	 * Used as a substitute for System.out.println that only prints
	 * while debugging
	 */
	public static void debugPrintln(Object k)
	{
		// Nothing is printed before the plug-in is constructed, after stop, or when debugging is
		// off.
		if(PackageManagerPlugin.getDefault() == null) {
			return;
		}
		if(PackageManagerPlugin.getDefault().isDebugging()){ 
			System.out.println(k);
		}
	}
	
	/**
	 * Used as a substitute for System.out.print that only prints
	 * while debugging
	 */
	public static void debugPrint(Object k)
	{
		if(PackageManagerPlugin.getDefault() != null && PackageManagerPlugin.getDefault().isDebugging()){ 
			System.out.print(k);
		}
	}
	
	/**
	 * Used as a substitute for e.printStackTrace() that only prints
	 * while debugging
	 */
	public static void debugPrintStackTrace(Exception e)
	{
		if(PackageManagerPlugin.getDefault() != null && PackageManagerPlugin.getDefault().isDebugging()){
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Logs a message into the default log.
	 * 
	 * @param msg
	 *            The message to log
	 */
	public static void log(String msg){
		// This needs the shared instance. Calling it before construction or after stop throws a
		// NullPointerException.
		getDefault().getLog().log(
				new Status(IStatus.INFO, PLUGIN_ID, 1, "** " + msg,
						null));
	}

	/**
	 * Logs an error into the default log.
	 * 
	 * @param msg
	 *            The message to log
	 * @param e
	 *            The exception related with the error
	 */	
	public static void logError(String msg, Throwable e) {
		// This also needs the shared instance to be non-null.
		getDefault().getLog().log(
				new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "** "
						+ msg, e));
	}
	
	/****
	 * 
	 *  Methods to get proxy configuration
	 * 
	 */

	/** Check if have proxy configured
	 * @return A boolean value that indicate, if have set the proxy configuration
	 */
	public static boolean isProxyConfigured(){
		// All proxy getters read the preference store of the shared instance, so the plug-in must
		// be active.
		return PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.HAS_PROXY);
	}

	/** Get the proxy server
	 * @return A string value with the proxy server configured
	 */
	public static String getProxyServerPreference() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_SERVER);
	}

	/** Get the proxy port
	 * @return A string value with the proxy port configured
	 */
	public static String getProxyPortPreference() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PORT);
	}

	/**
	 * Get the proxy web auth username
	 * @return A string with the auth username, necesary to enter into the configured proxy.
	 */
	public static String getProxyUserPreference() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_USER);
	}

	/**
	 * Get the proxy web auth password
	 * @return A string with the auth password, necesary to enter into the configured proxy.
	 */
	public static String getProxyPassPreference() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PROXY_PASS);
	}

	/**
	 * Get if the proxy connection is protected by auth, i.g.: if the proxy need a login/password to acces the web pages
	 * @return True if a login/pass acces is needed, or false other case.
	 */
	public static Boolean getProxyAuthNeededPreference() {
		return PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PROXY_NEED_AUTH);
	}	
	
	/**
	 * Order matters here: the environment version and revision lookups build their file paths from
	 * activeEnvironmentPath, so the path must be assigned first. Otherwise they read a stale or
	 * empty path and fall back to 0.
	 */
	private static void populateEnvironmentVersions()
	{
		activeEnvironmentPath = findEnvironmentPath();
		activeEnvironmentVersion = findEnvironmentVersion();
		activeEnvironmentRevision = findEnvironmentRevision();
		activeESPPath = findESPPath();
		activeESPVersion = findESPVersion();
		activeESPRevision = findESPRevision();
	}
	
	/**
	 * This is the only public way to fill the active path, version and revision fields. Until it
	 * is called, the getters return "" and 0.
	 */
	public static void refreshVersions() {
		populateEnvironmentVersions();
	}
	
	/**
	 * Unknown targets fall back to the environment path.
	 */
	public static String getBasePath(String target)
	{
		String base;
		if(target.equals(Constants.TARGET_ESP)){
			base = getDigiESPPath();
		}
		else if (target.equals(Constants.TARGET_TOOLCHAIN) || target.equals(Constants.TARGET_EMBEDDED) || target.equals(Constants.TARGET_ENVIRONMENT)) {
			base = getEnvironmentPath();
		}
		else if(target.equals(Constants.TARGET_CYGWIN)) {
			base = getCygwinPath();
		}
		else if(target.equals(Constants.TARGET_PYTHON)){
			base = getPythonPath();
		}
		else {
			base = getEnvironmentPath();
		}

		return base;
	}
	
	public static String getEnvironmentPath()
	{
		return activeEnvironmentPath;
	}

	public static float getEnvironmentVersion()
	{
		return activeEnvironmentVersion;
	}

	public static int getEnvironmentRevision()
	{
		return activeEnvironmentRevision;
	}

	public static String getDigiESPPath()
	{
		return activeESPPath;
	}

	public static float getDigiESPVersion()
	{
		return activeESPVersion;
	}

	public static int getDigiESPRevision()
	{
		return activeESPRevision;
	}

	/**
	 * The result always uses backslashes and ends with one, whatever the OS.
	 */
	public static String getCygwinPath() {
		String cygwin_value = null;
		String netosVersion = NetOSPlugin.getDefault().getNetosVersionPreference();
		cygwin_value = NetOSPlugin.getDefault().getCygwinDirVersionPreference(netosVersion);
		
		if ( !cygwin_value.endsWith("\\")) {
			cygwin_value += "\\";
		}
		
		cygwin_value = cygwin_value.replace("/", "\\");
		
		return cygwin_value;
	}
	
	public static String getPythonPath() {
		
		String pythonValue = DPDevPlugin.getDefault().getDefaultPythonInterpreter();
		
		if(pythonValue != null && pythonValue.length() != 0) {
			// On Windows, the result is the directory that contains the interpreter, ending with a
			// backslash. Elsewhere, it is the interpreter path itself, with forward slashes and no
			// trailing separator added.
			if (isWindows()) {
				pythonValue = new File(pythonValue).getParent();
				if(!pythonValue.endsWith("\\") && !pythonValue.endsWith("/")) {
				    pythonValue += "\\";
				}
				pythonValue = pythonValue.replace("/", "\\");
			}
			else {
				pythonValue = pythonValue.replace("\\", "/");
			}
		}
		else {
			// A null or empty interpreter preference gives "".
			pythonValue = "";
		}
		
		return pythonValue;
	}

	public static boolean checkVersionCompatible(float version)
	{
		// This is an exact float comparison. Values parsed from the same text compare equal, and
		// "5.10" and "5.1" also compare equal.
		if(activeEnvironmentVersion == version)
			return true;
		else
			return false;
	}
	
	public static boolean checkRevisionCompatible(int revision)
	{
		if(activeEnvironmentRevision == revision)
			return true;
		else
			return false;
	}
	
	/** Check if NET+OS is installed.
	 * @return A boolean value indicating if NET+OS is installed (true) or not (false)
	 */
	public static boolean isNETOSInstalled()
	{
		Bundle bundle = Platform.getBundle(NETOS_PLUGIN_ID);
		if(bundle == null) {
			return false;
		}
		
		// RESOLVED, STARTING, STOPPING and ACTIVE count as installed. A bundle that is only
		// INSTALLED, with its dependencies unresolved, does not count.
		switch(bundle.getState()) {
			case Bundle.INSTALLED:
			case Bundle.UNINSTALLED:
				return false;
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.RESOLVED:
			case Bundle.ACTIVE:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Check if the Linux Networked Embedded Software is installed
	 * @return A boolean value indicating if the Linux Networked Embedded Software is installed (true) or not (false)
	 */
	public static boolean isDELInstalled()
	{
		Bundle bundle = Platform.getBundle(LXNETES_PLUGIN_ID);
		if(bundle == null) {
			return false;
		}
		
		switch(bundle.getState()) {
			case Bundle.INSTALLED:
			case Bundle.UNINSTALLED:
				return false;
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.RESOLVED:
			case Bundle.ACTIVE:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Check if the DPDEV is installed.
	 * 
	 * @return A boolean indicating if DPDEV is installed (true) or not
	 * (false).
	 */
	public static boolean isDPDInstalled() {
		Bundle bundle = Platform.getBundle(DPDEV_PLUGIN_ID);
		if (bundle == null)
			return false;

		switch (bundle.getState()) {
			case Bundle.INSTALLED:
			case Bundle.UNINSTALLED:
				return false;
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.RESOLVED:
			case Bundle.ACTIVE:
				return true;
			default:
				return false;
		}
	}
	
	/** Check if the Android Developer plugin is installed
	 * @return A boolean value indicating if the Android Developer plugin is installed (true) or not (false)
	 */
	public static boolean isAndroidInstalled()
	{
		Bundle bundle = Platform.getBundle(ANDROID_PLUGIN_ID);
		if(bundle == null) {
			return false;
		}
		
		switch(bundle.getState()) {
			case Bundle.INSTALLED:
			case Bundle.UNINSTALLED:
				return false;
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.RESOLVED:
			case Bundle.ACTIVE:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Check if the Xbee plugin is installed
	 * @return A boolean value indicating if the Xbee plugin is installed (true) or not (false)
	 */
	public static boolean isXBeeInstalled()
	{
		Bundle bundle = Platform.getBundle(XBEE_PLUGIN_ID);
		if(bundle == null) {
			return false;
		}
		
		switch(bundle.getState()) {
			case Bundle.INSTALLED:
			case Bundle.UNINSTALLED:
				return false;
			case Bundle.STARTING:
			case Bundle.STOPPING:
			case Bundle.RESOLVED:
			case Bundle.ACTIVE:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Method for checked the operative system in execution
	 */
	public static boolean isWindows() {
		// This is a case-insensitive substring test on the "os.name" system property.
		String os = System.getProperty("os.name");
		if (os.toUpperCase().indexOf("WINDOWS") != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Method for checked the operative system in execution
	 */
	public static boolean isLinux() {
		String os = System.getProperty("os.name");
		if (os.toUpperCase().indexOf("LINUX") != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Method for checked the operative system in execution is MacOS
	 */
	public static boolean isMACOS() {
		String os = System.getProperty("os.name");
		if (os.toUpperCase().indexOf("MAC OS") != -1)
			return true;
		else
			return false;
	}
	
	public static Display getStandardDisplay()
	{
		// Display.getCurrent() is non-null only on a UI thread. Other threads get the default
		// display.
		Display display = Display.getCurrent();
		if(display == null)
		{
		  display = Display.getDefault();
		}
		return display;
	}
	

	
	/**
	 * Function to get the version and the revision of the feature installed. The feature is passed as a String and the function will find if it was installed and return its version
	 * @param featureID The ID of the feature to search for
	 * @param readRevision If we want to read the revision (true) or the version (false)
	 */
	private static float getFeatureVersionAndRevision(String featureID, boolean readRevision)
	{
		// A version with three dot parts, such as "1.2.3", gives version 1.2 and revision 3. Two
		// parts give that version and revision 0. Other part counts leave the value as it was.
		Float value = 0f;
		String version;
		
		IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
		if (providers != null) 
		{
			for (IBundleGroupProvider provider : providers) 
			{
				IBundleGroup[] bundleGroups = provider.getBundleGroups();
				for (IBundleGroup group : bundleGroups) 
				{
					if(group.getIdentifier().equals(featureID))
					{
						version = group.getVersion();
						StringTokenizer st2 = new StringTokenizer(version, ".");
						int num = st2.countTokens();
						if(!readRevision)
						{
							if(num == 2)
							{
								value = Float.valueOf(version.trim());
							}
							else if (num == 3)
							{
								value = Float.valueOf(version.trim().substring(0, version.lastIndexOf(".")));
							}
						}
						else
						{
							if(num == 3)
							{
								st2.nextToken();
								st2.nextToken();
								value = Float.valueOf(st2.nextToken());
							}
							else 
							{
								value = 0.0f;
							}
						}
					}
				}
			}
		}
		return value;
	}

}
