/*
 * Builds one in-memory table of packages from repository sites, local folders and what is already
 * installed, and marks each entry as compatible, installed, outdated or new. retrievePackageList
 * drives a whole refresh. It clears the table and reads the site list and license keys. It scans
 * local folders, then queries each site once per key under a personal path and once under the
 * key's own path. Last, it merges the installed packages of each target and flags new entries by
 * date. All state is static and shared: the package table keyed by id, the keys, a per-run list of
 * unreachable sites and the last user message. checkProxy must run before any connection, and keys
 * must be loaded before installed packages are merged, because recovering a missing info file
 * queries the sites again with those keys.
 */
package com.pelviza.packagemanager.core;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.utils.HttpsUtils;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

import java.util.Base64;

/**
 * Holds no instance state, so a refresh replaces what every caller of getPackages and
 * getInformationMessage sees.
 */
public class Updates {
	/**
	 * Keyed by the numeric "id" from each info file; an id holds a single Package, and
	 * addPackageToTable keeps the one with the highest version.
	 */
	private static Hashtable<Integer, Package> serverpackages = new Hashtable<Integer, Package>();
	/**
	 * Replaced on every refresh by KeysUtils.read_keys; each value supplies both the personal
	 * directory name and the login used for Basic authentication.
	 */
	private static Hashtable<String, Key> installedKeys = new Hashtable<String, Key>();
	/**
	 * Sites whose connectivity test failed during the current refresh; cleared at its start so a
	 * site that fails once is skipped by every later lookup in the same run.
	 */
	private static ArrayList<String> blackList = new ArrayList<String>();
	/**
	 * Last message meant for the user; later assignments overwrite earlier ones, so for example
	 * the missing-keys text replaces the no-repositories text.
	 */
	private static String informationMessage = "";
	
	/**
	 * Returns false only when the monitor is canceled at one of its checkpoints, leaving whatever
	 * was already added in the table; true does not mean any site was reached.
	 */
	public static boolean retrievePackageList(IProgressMonitor monitor){
		if (monitor != null) monitor.subTask("Looking for packages...");
		// Cleared before the first cancel check so a canceled run never leaves entries from an
		// earlier run behind.
		clearPackages();
		
		if (monitor != null && monitor.isCanceled()) {
			PackageManagerPlugin.debugPrintln("Monitor canceled");
			monitor.done();
			return false;
		}

		// Refresh the target ESP and Environment versions.
		PackageManagerPlugin.refreshVersions();
		
		// Reset so a message from the previous refresh does not survive a run that hits no
		// problem.
		informationMessage = "";
		
		//Clear before using it
		blackList.clear();
		
	    //check if need to set proxy
		checkProxy();
		
		/*
		 * Retrieve the configured remote repositories:
		 */
		String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);

		
		// Only sets the message; the run continues, and with zero sites the remote loops simply do
		// nothing.
		if ((http.equals("")) && !localRepositoryExists()){
			informationMessage  = "Updates not available. There are no configured repositories. Add one or more repositories from Package Manager Preferences Page.";
		}
		

		
		StringTokenizer lt = new StringTokenizer(http, "*");
	    int numberofsites = lt.countTokens();
	    String[] httpSites = new String[numberofsites];
	    String nextUrl;
	    for(int l = 0; l < numberofsites; l++){
	    	nextUrl = lt.nextToken();
	    	if (!nextUrl.endsWith("/")){
	    		nextUrl = nextUrl + "/";
	    	}
	    	httpSites[l] = nextUrl;
	    }
		
	    // A null result is replaced by an empty table below so the key loops and
	    // getInfoFileFromServer iterate over nothing instead of failing.
	    installedKeys = KeysUtils.read_keys();
	    
	    if(installedKeys == null){
	    	informationMessage = "Updates not available. No license keys registered. Register one or more keys from Package Manager Preferences Page.";
	    	installedKeys = new Hashtable<String, Key>();
	    }
	    
	    /* Retrieve local packages */
	    getLocalPackages(monitor);
	    
		if (monitor != null && monitor.isCanceled()) {
			PackageManagerPlugin.debugPrintln("Monitor canceled");
			monitor.done();
			return false;
		}	
	    
	    /* Retrieve personal packages */
	    getpersonalPackages(httpSites, monitor);
	    
		if (monitor != null && monitor.isCanceled()) {
			PackageManagerPlugin.debugPrintln("Monitor canceled");
			monitor.done();
			return false;
		}	
		
	    getServerPackages(httpSites, monitor);
	    
		if (monitor != null && monitor.isCanceled()) {
			PackageManagerPlugin.debugPrintln("Monitor canceled");
			monitor.done();
			return false;
		}
	    
	    if (monitor != null) monitor.subTask("Checking installed packages...");
	    
		/* Check installed packages depending on the OS */
	    putInstalledPackages("esp");
	    putInstalledPackages("environment");
	    // One extra target depends on the platform: "cygwin" for PLAT_NET_OS_WIN and "python" for
	    // the three PLAT_DPD constants. Installed packages are merged after local and remote ones
	    // so their versions can be compared with what the repositories offer.
	    switch (PackageManagerPlugin.getPlatform()){
		case PackageManagerPlugin.PLAT_NET_OS_WIN:
	    	putInstalledPackages("cygwin");
	    	break;
		case PackageManagerPlugin.PLAT_DPD_WIN:
		case PackageManagerPlugin.PLAT_DPD_UNIX:
		case PackageManagerPlugin.PLAT_DPD_MAC_OS:
	    	putInstalledPackages("python");
	    	break;
	    default:
	    	break;
	    }
	    
		if (monitor != null && monitor.isCanceled()) {
			PackageManagerPlugin.debugPrintln("Monitor canceled");
			monitor.done();
			return false;
		}
	    
	    if (monitor != null) monitor.subTask("Updating package table...");
	    
	    // The returned list is not used here; the call matters for the new flag it sets on each
	    // table entry.
	    computeNewPackages();
	    
	    return true;
	}
	
	/**
	 * FOLDERS is split on ':' on Linux and macOS and on ';' elsewhere, matching each platform's
	 * path-list separator; each folder gets a trailing separator before being scanned. An empty
	 * preference means nothing to scan.
	 */
	private static void getLocalPackages(IProgressMonitor monitor){
		String folders = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.FOLDERS);
		String[] localFolders;
	    StringTokenizer lt;
		if (folders.equals("")){
			/* User didn't configure any local package repositories*/
			return;
		}
		
	    if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
	    	lt = new StringTokenizer(folders, ":");
	    } else {
	    	lt = new StringTokenizer(folders, ";");
		}
	    
	    
	    int numberofsites = lt.countTokens();
	    localFolders = new String[numberofsites];
	    
	    for(int i = 0; i < numberofsites; i++){
	    	localFolders[i] = lt.nextToken();
	    	if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
	    		if (!localFolders[i].endsWith("/")){ 
	    			localFolders[i] = localFolders[i] + "/";
	    		}
    		} else {
	    		if (!localFolders[i].endsWith("\\")){ 
	    			localFolders[i] = localFolders[i] + "\\";
	    		}
    		}
	    }
	    
	    for(int j = 0; j < localFolders.length; j++){
	    	File localFolder = new File(localFolders[j]);
	    	addPackagesFromDirectory(localFolder, monitor);
	    }
	}
	
	/**
	 * For every key, looks under site + key value + "/", so the key string itself names the
	 * personal directory. A canceled monitor returns at once with a partial table; the caller
	 * checks the monitor again right after.
	 */
	private static void getpersonalPackages(String[] httpSites, IProgressMonitor monitor){
	    Iterator<String> it = installedKeys.keySet().iterator();
	    while (it.hasNext()){
	        Key myKey = installedKeys.get(it.next());
	    	String key = myKey.getKey();
	    	String path = key+"/";
		    	for (int g = 0; g < httpSites.length ; g++){
					if (!(blackList.contains(httpSites[g]))){
		    			if (monitor != null && monitor.isCanceled()) return;
		    			if (monitor != null) monitor.subTask("Looking for personal packages using "+myKey.getMiniDescription());
			    		PackageManagerPlugin.debugPrintln("Looking for personal packages in " + httpSites[g] +path);
			    		// canConnect downloads the site root once per key; a failure blacklists
			    		// the site so later keys, getServerPackages and info-file recovery skip
			    		// it.
			    		if (canConnect(httpSites[g])){
			    			PackageManagerPlugin.debugPrintln("Connection to "+ httpSites[g]+ " succeed.");
			    			// hide=true keeps the key-based path out of the invalid-URL debug
			    			// message.
			    			ArrayList<URL> packUrls = getServerUrls(httpSites[g], path, key, true);
			    			retrievePackagesFromURLs(packUrls, myKey);
			    		} else {
    						PackageManagerPlugin.debugPrintln("Connection to "+ httpSites[g]+ " failed, adding this server to black list...");
    						blackList.add(httpSites[g]);
    					}
					} else {
	    				PackageManagerPlugin.debugPrintln("Server " + httpSites[g]+ " is black listed.");
	    			}
		    	}
	    }
	}
	
	/**
	 * Keys whose path is null or the literal "none" are skipped; the others are looked up under
	 * site + path on every site not blacklisted.
	 */
	private static void getServerPackages(String[] httpSites, IProgressMonitor monitor){
	    Iterator<String> it = installedKeys.keySet().iterator();
	    while (it.hasNext()){
	        Key tmpKey = installedKeys.get(it.next());
	    	String path = tmpKey.getPath();
	    	if(path != null && !path.equals("none")){
		    	for (int g = 0; g < httpSites.length ; g++){
	    			if (monitor != null && monitor.isCanceled()) return;
	    			if (monitor != null) monitor.subTask("Looking for packages using "+tmpKey.getMiniDescription());
		    		PackageManagerPlugin.debugPrintln("Looking for packages in " + httpSites[g] +path);
		    		if (!(blackList.contains(httpSites[g]))){
		    	    	if (canConnect(httpSites[g])){
		    	    		PackageManagerPlugin.debugPrintln("Connection to "+ httpSites[g]+ " succeed");
		    	    		// hide=false lets the full URL appear in the invalid-URL debug
		    	    		// message.
		    	    		ArrayList<URL> packUrls = getServerUrls(httpSites[g], path, tmpKey.getKey(), false);
		    	    		retrievePackagesFromURLs(packUrls, tmpKey);
		    			} else {
		    				PackageManagerPlugin.debugPrintln("Connection to "+ httpSites[g]+ " failed, adding this server to black list...");
		    				blackList.add(httpSites[g]);
		    			}
		    		} else {
	    				PackageManagerPlugin.debugPrintln("Server " + httpSites[g]+ " is black listed.");
	    			}
		    	}
	    	}
	    }
	}
	
	
	/**
	 * Only listing entries ending in "_info" or "_info.txt" are fetched; other links are ignored.
	 * Each one is read with the key's Basic login through the http or https handler, chosen by URL
	 * prefix, and any other scheme is skipped.
	 */
	private static void retrievePackagesFromURLs(ArrayList<URL> packUrls, Key key){
    	if ((packUrls == null) || (packUrls.size() ==0 )){ 
    		return;
    	} else {
        	Iterator<URL> it = packUrls.iterator();
	    	while (it.hasNext()){
	    		URL myUrl = it.next();
	    		if(myUrl.toString().endsWith("_info") || myUrl.toString().endsWith("_info.txt")){
	    			String[] login = getLoginValues(key.getKey());
	    			String logininfo = login[0] + ":" + login[1];
	    			// The HTTP Basic scheme sends base64 of "user:password"; getLoginValues
	    			// supplies both parts from the key.
	    			String encoding = Base64.getEncoder().encodeToString(logininfo.getBytes());
	    			Package pack = null;
	    			
					if (myUrl.toString().startsWith("http:")){
						pack = getPackageFromURL(myUrl, encoding);
					} else if (myUrl.toString().startsWith("https:")){
						pack = HttpsUtils.getPackageFromURL(myUrl, encoding);
					}
					// A null result means the fetch or parse failed, and nothing is added for that
					// URL.
					if (pack != null) {
						addPackageToTable(pack);
					}
	    		} 
	    	}
    	}
	}
	
	/**
	 * Sends the Basic login, parses the response into a new Package, stores the encoding and URL
	 * on it so a later download can reuse them, then sets its compatibility. Any IOException is
	 * logged and null is returned.
	 */
	private static Package getPackageFromURL(URL url, String encoding)
	{
		Package pack = null;
	    try 
	    {
	        URLConnection urlC = url.openConnection();
			// Installs the proxy authenticator before the stream is opened, so a proxy challenge
			// during getInputStream can be answered.
			setProxyLogin(urlC);
			urlC.setDefaultUseCaches(false);
			urlC.setUseCaches (false);
	        urlC.setDoInput(true);
	        urlC.setRequestProperty ("Authorization", "Basic " + encoding );

	        pack = new Package();
	        // Passing a null file makes readInfoFile read from the stream.
	        readInfoFile(pack, urlC.getInputStream(), null);
	        pack.setencoding(encoding);
	        pack.seturl(url);
	        checkCompatibility(pack);

	        return pack;
	    } catch (IOException e) 
	    {
	    	PackageManagerPlugin.logError("Error reading information of package " + url, e);
	    	PackageManagerPlugin.debugPrintln("Cannot open connection with " + url.toString());
			PackageManagerPlugin.debugPrintStackTrace(e);
	    }
	    return null;
	}
	
	/**
	 * For each entry of the target's packagelist, finds its description in three steps. First a
	 * cached "<name>_<id>_info" in package_manager/temp, then the repositories, and last the
	 * control file inside the downloaded archive. The last step writes the cache so the next
	 * refresh takes the first step. IOException while reading the list is only logged.
	 */
	private static void putInstalledPackages(String target){
    	String packagesPath = PackageManagerPlugin.getBasePath(target) + "package_manager" + "/" + "temp" + "/";
		try {
	    	ArrayList<InstalledPackage> installedPackages = getInstalledPackages(target);
	    	if (installedPackages.size() !=0 ){
				for (int i = 0; i < installedPackages.size();i++){
					// The description file of the package is in the temporal directory. If it's not, first try to retrieve it from the
					// server and if the server is not available try to extract it. 
					
					File packageFile = new File(packagesPath + installedPackages.get(i).getFileName());
					// For name "foo" and id "12" this is <base>package_manager/temp/foo_12_info.
					File infoFile = new File(packagesPath + installedPackages.get(i).getName()+"_"+installedPackages.get(i).getID()+"_info");
			    	// Scratch directory the archive is extracted into; removed again after a
			    	// successful read.
			    	File packageDir = new File(packagesPath+installedPackages.get(i).getName()+"/");
					
					if (infoFile.exists()){
						Package pack = new Package();
						readInfoFile(pack, null, infoFile);
						checkCompatibility(pack);
						pack.setstatus("Installed");
						addInstalledPackageToTable(pack);
					} else {
						Package pack = new Package();
						// Information file is not in the temporal directory, ask the server
						// for its information file and rebuild it
						getInfoFileFromServer(pack, infoFile);
						
						// getInfoFileFromServer writes this file only when some reachable site
						// lists a matching name, so existence is checked again.
						if (infoFile.exists()){
							readInfoFile(pack, null, infoFile);
							checkCompatibility(pack);
							pack.setstatus("Installed");
							addInstalledPackageToTable(pack);
						} else if (packageFile.exists()){
							try {
								Extract.extractFile(packageFile.toString(), packageDir.toString());
							    	File control = null;
							    	// Only regular files can be the control archive, so
							    	// subdirectories of the extraction are left out.
							    	File[] children = packageDir.listFiles(new FileFilter() {
										@Override
										public boolean accept(File pathName) {
											return pathName.isFile();
										}
									});
							    	// The separator must match the one File.toString uses on this
							    	// platform for the name cut below to work.
							    	String separator ="";
							    	if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
							    		separator = "/";
							    	} else {
							    		separator = "\\";
							    	}

							    	for (int t = 0; t < children.length; t++){
							    		// Compares the seven characters after the last separator
							    		// with "control", so both "control" and "control.tar.gz"
							    		// qualify; when several match, the last one listed wins. A
							    		// name shorter than seven characters makes substring
							    		// throw, which the catch below reports as an extraction
							    		// failure.
							    		if (children[t].toString().substring(children[t].toString().lastIndexOf(separator)+1, children[t].toString().lastIndexOf(separator)+8).equals("control")){
							    			control = new File(children[t].toString());
							    		}
							    	}
								if (!control.exists()){
									PackageManagerPlugin.debugPrintln("ERROR: CONTROL file of package "+ installedPackages.get(i).getName()+" is missing");
									// Returning here also stops processing of every later
									// installed package of this target.
									return;
								}
								Extract.extractFile(control.toString(), packageDir.toString()+"/control/");
								File controlFile = null;
								boolean contin = true;
								// The control file may be named "control" or "control.txt"; the
								// first one found is used.
								controlFile =  new File(packagesPath + installedPackages.get(i).getName()+"/"+"control"+"/"+"control");
								if (controlFile.exists()){
									contin = true;
								} else {
									controlFile =  new File(packagesPath + installedPackages.get(i).getName()+"/"+"control"+"/"+"control.txt");
									if (controlFile.exists()){
										contin = true;
									} else {
										contin = false;
									}
								}
								
								if (contin){
									pack.setstatus("Installed");
									readInfoFile(pack, null, controlFile);
									// The info file is regenerated from the parsed control data so
									// later refreshes hit the cached branch.
									FilesManager.generateInfoFile(infoFile, pack);
									checkCompatibility(pack);
									addInstalledPackageToTable(pack);
									boolean success = FilesManager.deleteDir(packageDir);
									if (!success){
										PackageManagerPlugin.debugPrintln("WARNING: Cannot delete extracted files of "+installedPackages.get(i).getName());
									}
								} else {
									PackageManagerPlugin.debugPrintln("ERROR: Control file is missing");
								}
							} catch(Exception e){
								PackageManagerPlugin.debugPrintln("ERROR: Cannot extract "+packageFile);
								PackageManagerPlugin.debugPrintStackTrace(e);
							}
						} else {
							PackageManagerPlugin.debugPrintln("ERROR: Package File "+installedPackages.get(i).getName()+" is missing");
						}
					}
				}
	    	}
		} catch(IOException e){
			PackageManagerPlugin.debugPrintln("Cannot retrieve installed packages");
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
	}

	/**
	 * Reads packagelist.txt on Windows and packagelist on Linux and macOS. Each space-separated
	 * line is "name id" or "name id filename"; the two-token form defaults the file name to name +
	 * ".dipk", e.g. "foo 12" gives foo.dipk. Lines with another token count are ignored, and a
	 * missing file yields an empty list.
	 */
	private static ArrayList<InstalledPackage> getInstalledPackages(String target) throws IOException
	{
		ArrayList<InstalledPackage> packageList = new ArrayList<InstalledPackage>();
		String installedPath = PackageManagerPlugin.getBasePath(target);
		File fSourceStore;
		if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){ 
			fSourceStore = new File(installedPath+"package_manager"+"/"+"packagelist"+ ".txt");
		} else {
			fSourceStore = new File(installedPath+"package_manager"+"/"+"packagelist");
		}
		if (fSourceStore.exists())
		{
			// Open packagelist to check installed packages
			FileReader frStore = new FileReader(fSourceStore);
			BufferedReader brStore = new BufferedReader(frStore);
			String incomming = "";
			boolean bSearch = true;

			// Parse packagelist
			while (bSearch)
			{
				incomming = brStore.readLine();
				if (incomming == null) 
				{
					// The readers are closed once readLine reports end of file, which also ends
					// the loop.
					brStore.close(); frStore.close();
					bSearch = false;
				}
				else
				{
					StringTokenizer st = new StringTokenizer(incomming, " ");
					if (st.countTokens() == 2)
					{
						String name = st.nextToken();
						String id = st.nextToken();
						InstalledPackage inst = new InstalledPackage(name, id, name+".dipk");
						packageList.add(inst);
					}else if (st.countTokens() == 3)
					{
						String name = st.nextToken();
						String id = st.nextToken();
						String filename = st.nextToken();
						InstalledPackage inst = new InstalledPackage(name, id, filename);
						packageList.add(inst);
					}
				}
			}
			return packageList;
		}
		else
		{
			return packageList;			
		}
	}
	
	/**
	 * Returns true only when a GET of the site root returns a non-empty body; any IOException
	 * returns false. Two recognized error messages also set informationMessage for the user.
	 */
	public static boolean canConnect(String pURL)
	{
	    StringBuffer sb = new StringBuffer();

	    try {
	        URL u = new URL(pURL);
	        HttpURLConnection huc = (HttpURLConnection)u.openConnection();
	        huc.setDefaultUseCaches (false);
	        huc.setUseCaches (false);
	        setProxyLogin(huc);
	        huc.setRequestMethod("GET");
	        // setFollowRedirects is static and applies to every HttpURLConnection created
	        // afterwards in the JVM, not just this one.
	        HttpURLConnection.setFollowRedirects(true);
	        huc.connect();

	        BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
	        int b = 0;
	        // The body is read only to learn whether it is empty; its content is never inspected.
	        while ((b=br.read()) != -1) {
	            sb.append((char)b);
	        }
	        br.close();

	        huc.disconnect();
	    } 
	    catch(IOException e) {
	    	PackageManagerPlugin.logError("Unable to open connection to " + pURL, e);
	    	PackageManagerPlugin.debugPrintln("Unable to open connection: " + e.getMessage());
	    	if (e.getMessage().contains("Proxy returns \"HTTP/1.0 405 Method Not Allowed\""))
	    		informationMessage = "Error retrieving packages. Your proxy doesn't support SSL connection.";
	    	else if (e.getMessage().contains("Server returned HTTP response code: 400"))
	    		informationMessage = "Error retrieving packages. Server not valid";
	        return false;
	    }

	    if(sb.length()!=0)
	    {
	        return true;
	    }
	    else
	    {
	        return false;
	    }

	}
	    
	
	/**
	 * The user name is the whole key; the password is eight characters taken from key positions 3,
	 * 7, 14, 0, 4, 13, 9 and 15. The key needs at least 16 characters or substring throws. For
	 * "ABCDEFGHIJKLMNOP" the password is "DHOAENJP".
	 */
	private static String[] getLoginValues(String key){
		String[] values = new String[2];
		String user = key;
		String pass = key.substring(3, 4)+key.substring(7, 8)+key.substring(14, 15)+key.substring(0, 1)+key.substring(4, 5)+key.substring(13, 14)+key.substring(9, 10)+key.substring(15, 16);
		values[0] = user;
		values[1] = pass;
		return values;
	}
	

	
	/**
	 * Lists the files available at the given server path, using the login derived from the key.
	 * 
	 * @param server
	 * @param path
	 * @return the list of URLs found, or null on error
	 */
	private static ArrayList<URL> getServerUrls(String server, String path, String key, boolean hide){
		ArrayList<URL> packUrls = null;
		if (!server.endsWith("/")){
			server = server.concat("/");
		}
		
    	String[] login = getLoginValues(key);
    	String logininfo = login[0] + ":" + login[1];
    	String encoding = Base64.getEncoder().encodeToString(logininfo.getBytes());
    	
		try {
			// The scheme of the site decides the handler; a site starting with neither "http:" nor
			// "https:" gives null without any connection.
			if(server.startsWith("http:")){
				packUrls = getHttpFiles(server+path, encoding);
			} else if (server.startsWith("https:")){
				packUrls = HttpsUtils.getHttpsFiles(server +path, encoding);
			} else {
				if (hide){
					PackageManagerPlugin.debugPrintln("Error, url not valid "+server);
				}else{
					PackageManagerPlugin.debugPrintln("Error, url not valid "+server+path);
				}
				return null;
			}
		} catch (Exception e) {
			if (hide){
				PackageManagerPlugin.debugPrintln("Error, cannot connect with "+server+path+" "+e.getMessage());
			}else{
				PackageManagerPlugin.debugPrintln("Error, cannot connect with "+server+path+" "+e.getMessage());
			}
			return null;
		} 
		
		return packUrls;
	}
	
	/**
	 * Lists the links of an http server directory page, following a "document has moved" redirect.
	 * @param givenurl
	 * @param encoding
	 */
	private static ArrayList<URL> getHttpFiles(String givenurl, String encoding) throws Exception {
		ArrayList<URL> packUrls = new ArrayList<URL>();
		URL serverURL = new URL(givenurl);
		URLConnection urlC = serverURL.openConnection();
		setProxyLogin(urlC);
		urlC.setDefaultUseCaches(false);
		urlC.setUseCaches (false);
        urlC.setDoInput(true);
        urlC.setRequestProperty ("Authorization", "Basic " + encoding );
        
        BufferedReader in = new BufferedReader(new InputStreamReader(urlC.getInputStream()));	
 	    
 	    String inputLine;
        while ((inputLine = in.readLine()) != null) {
	    	PackageManagerPlugin.debugPrint(inputLine);
			if(inputLine.contains("href") && !inputLine.contains("DIR")){
				if(inputLine.contains("The document has moved")){
					// Nine characters skip past the opening anchor up to and including its quote,
					// and the cut ends at the quote before '>'.
					String urlRedirected = inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("\">"));
					System.out.println("Redirected to " + inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("\">")));
					return getHttpFiles(urlRedirected, encoding);
				}
				// Six characters skip "href" plus the following '=' and quote, so for <a
				// href="foo_info"> the name is "foo_info".
				int ind = inputLine.indexOf("href")+6;
	        	String substring = inputLine.substring(ind);
		    	String filename = substring.substring(0, substring.indexOf("\""));
	        	// Plain string concatenation, so names resolve inside the listed directory only
	        	// when the page URL ends with '/'.
	        	packUrls.add(new URL(serverURL+filename));
	        } else if (inputLine.contains("HREF") && !inputLine.contains("DIR")){
		    	int ind = inputLine.indexOf("HREF")+6;
	        	String substring = inputLine.substring(ind);
		    	String filename = substring.substring(0, substring.indexOf("\""));
	        	packUrls.add(new URL(serverURL+filename));
	        }
        }
        
        in.close();
        
        return packUrls;
	}
	
	
	
	/**
	 * Compares each non-installed package's "day/month/year" date with the LAST_DAY, LAST_MONTH
	 * and LAST_YEAR preferences. A later year or month, or the same month on or after the stored
	 * day, sets new to true; anything older sets it false. The returned list holds only new
	 * packages that also match.
	 */
	public static ArrayList<Package> computeNewPackages(){
		int day = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_DAY);
		int month = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_MONTH);
		int year = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.LAST_YEAR);
		
		ArrayList<Package> newPackages = new ArrayList<Package>();
		
		/* Go through the list and compare the last update date of each package with the last date 
		 * saved in the preferences page. If it's a new package then marks it as new and adds it
		 * to the returned list when it matches.
		 */
		Enumeration<Integer> en = serverpackages.keys();
		Package temp;
		while(en.hasMoreElements())
		{
			temp = serverpackages.get(en.nextElement());
			String date = temp.getdate();
			// The date must contain three numeric parts separated by '/', or parsing throws out of
			// this method.
			StringTokenizer st1 = new StringTokenizer(date, "/");
			int packageDay = Integer.parseInt(st1.nextToken());
			int packageMonth = Integer.parseInt(st1.nextToken());
			int packageYear = Integer.parseInt(st1.nextToken());	
			// Status is compared ignoring case and surrounding spaces, so installed entries keep
			// whatever new flag they already had.
			if (!(temp.getstatus().toLowerCase().trim()).equals(("Installed").toLowerCase())){
				if (packageYear > year){
					temp.setNew(true);
					serverpackages.remove(temp.getid());
					serverpackages.put(temp.getid(), temp);
					if (temp.getMatchs()){
						newPackages.add(temp);
					}
				} else if (packageYear == year)
				{
					if (packageMonth == month)
					{
						if (packageDay >= day)
						{
							if (temp.getMatchs()){
								temp.setNew(true);
								serverpackages.remove(temp.getid());
								serverpackages.put(temp.getid(), temp);
								newPackages.add(temp);
							} else {
								temp.setNew(true);
								serverpackages.remove(temp.getid());
								serverpackages.put(temp.getid(), temp);
							}
						} else
						{
							temp.setNew(false);
							serverpackages.remove(temp.getid());
							serverpackages.put(temp.getid(), temp);
						}
					} else if (packageMonth > month)
					{
						temp.setNew(true);
						serverpackages.remove(temp.getid());
						serverpackages.put(temp.getid(), temp);
						if (temp.getMatchs()){
							newPackages.add(temp);
						}
					} else
					{
						temp.setNew(false);
						serverpackages.remove(temp.getid());
						serverpackages.put(temp.getid(), temp);
					}
				} else
				{
					temp.setNew(false);
					serverpackages.remove(temp.getid());
					serverpackages.put(temp.getid(), temp);
				}
			}
		}
		
		return newPackages;
	}
	
	/**
	 * Selects entries that are not installed, whose relevance is exactly "CRITICAL"
	 * (case-sensitive), and that match this installation.
	 */
	public static ArrayList<Package> getCriticalPackages(){
		ArrayList<Package> criticalPackages = new ArrayList<Package>();
		Enumeration<Integer> en = serverpackages.keys();
		Package temp;
		while(en.hasMoreElements())
		{
			temp = serverpackages.get(en.nextElement());
			if (!(temp.getstatus().toLowerCase().trim()).equals(("Installed").toLowerCase())){
				if((temp.getRelevance().equals("CRITICAL")) && (temp.getMatchs())){
					criticalPackages.add(temp);
				}
			}
		}
		return criticalPackages;
	}

	/**
	 * Go through the provided directory adding the packages in that directory, and in all its
	 * subdirectories if the 'subdirectoriesPreference' preference is set, to the static
	 * serverpackages Hashtable.
	 * 
	 * @param dir - The dir passed to be parsed for packages
	 */
	private static void addPackagesFromDirectory(File dir, IProgressMonitor monitor){
		PackageManagerPlugin.debugPrintln("Looking for packages in local folder " + dir.toString());
		
		if (monitor != null && monitor.isCanceled()) return;
		if (monitor != null) monitor.subTask("Looking for local packages at "+dir.toString());
		File[] files = dir.listFiles();
		
		if (files != null && files.length > 0) {
			for (int g = 0; g < files.length; g++) {
				File child = new File(files[g].getAbsolutePath());
				if (child.isFile()) {
					if (child.toString().endsWith("_info") || child.toString().endsWith("_info.txt")) {
						Package Pack = new Package();
						readInfoFile(Pack, null, child);
						Pack.setLocalFolder(dir.toString());
						checkCompatibility(Pack);
						addPackageToTable(Pack);
					}
				} else if (child.isDirectory() && PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SUBDIRECTORIES)) {
					addPackagesFromDirectory(child, monitor);
				}
			}
		}
	}
	
	/**
	 * True whenever the FOLDERS preference is non-empty; the listed folders are not checked for
	 * existence.
	 */
	private static boolean localRepositoryExists(){
	    boolean exist = false;
		String folders = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.FOLDERS);
		if (folders.equals("")) {
			exist = false;
		} else {
			exist = true;
		}
		return exist;
	}
	
	/**
	 * First requires the package platform ("el", "netos", "dpdev", "xbee" or "android") to have
	 * its tool installed; otherwise the reason is "os". Then it checks by target. "esp" needs an
	 * exact version match, "environment" asks the plugin, and "cygwin" and "python" only need
	 * their files present. Any other target leaves the match unchanged.
	 */
	public static void checkCompatibility( Package Pack ){
		
		if ((PackageManagerPlugin.isLinux() && Pack.getPlatform().equals("el") && PackageManagerPlugin.isDELInstalled()) ||
				(PackageManagerPlugin.isWindows() && Pack.getPlatform().equals("netos") && PackageManagerPlugin.isNETOSInstalled()) ||
				(Pack.getPlatform().equals("dpdev") && PackageManagerPlugin.isDPDInstalled()) || 
				(Pack.getPlatform().equals("xbee") && PackageManagerPlugin.isXBeeInstalled()) ||
				(Pack.getPlatform().equals("android") && PackageManagerPlugin.isAndroidInstalled())){
			if (Pack.getTarget().equals("esp")){
				if (Pack.getVersions() != null){
					// A platform version of 0 means no version constraint, so only the required
					// files decide the match.
					if (Pack.getPlatformVersion()==0){
						Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
						if (!Pack.getMatchs()){
							Pack.setIncompatibilityReason("files");
						}
					} else {
						float espVersion = PackageManagerPlugin.activeESPVersion;
						// An active ESP version of 0 is treated as unknown, and the package fails
						// with reason "version".
						if (espVersion != 0){
							Float[] versions = Pack.getVersions();
							boolean version_match = false;
							for (int h = 0; h < versions.length; h++){
								// The boxed version unboxes to float and is compared with ==, so
								// only an exactly equal float counts as the same version.
								if (versions[h] == espVersion){
									version_match = true;
									int pack_rev = Pack.getRevision();
									// A revision of -1 accepts any revision; any other value must
									// equal the active ESP revision.
									if (pack_rev == -1){
										Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
										if (!Pack.getMatchs()){
											Pack.setIncompatibilityReason("files");
										}
									} else if (pack_rev == PackageManagerPlugin.activeESPRevision){
										Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
										if (!Pack.getMatchs()){
											Pack.setIncompatibilityReason("files");
										}
									} else {
										Pack.setMatchs(false);
										Pack.setIncompatibilityReason("revision");
									}
								}
							}
							if (!version_match){
								Pack.setMatchs(false);
								Pack.setIncompatibilityReason("version");
							}
						} else {
							Pack.setMatchs(false);
							Pack.setIncompatibilityReason("version");
						}
					}
				} else {
					Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
					if (!Pack.getMatchs()){
						Pack.setIncompatibilityReason("files");
					}
				}


				
			} else if (Pack.getTarget().equals("environment")) {
				if (Pack.getVersions() != null) {
					if (Pack.getPlatformVersion()!=0){
						Float[] versions = Pack.getVersions();
						boolean version_match = false;
						for (int h = 0; h < versions.length; h++){
							// Unlike the "esp" branch, compatibility here is decided by the plugin
							// rather than exact equality, and the loop stops at the first
							// compatible version.
							if (PackageManagerPlugin.checkVersionCompatible(versions[h])){
								version_match = true;
								if (Pack.getRevision() == -1){
									Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
									if (!Pack.getMatchs()){
										Pack.setIncompatibilityReason("files");
									}
								} else if (PackageManagerPlugin.checkRevisionCompatible(Pack.getRevision())) {
									Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
									if (!Pack.getMatchs()){
										Pack.setIncompatibilityReason("files");
									}
								} else {
									Pack.setMatchs(false);
									Pack.setIncompatibilityReason("revision");
								}
								break;
							}
						}
						if (!version_match){
							Pack.setMatchs(false);
							Pack.setIncompatibilityReason("version");
						}
					} else {
						Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
						if (!Pack.getMatchs()){
							Pack.setIncompatibilityReason("files");
						}
					}
				} else {
					Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
					if (!Pack.getMatchs()){
						Pack.setIncompatibilityReason("files");
					}
				}
			} else if (Pack.getTarget().equals("cygwin")) {
				Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
				if (!Pack.getMatchs()){
					Pack.setIncompatibilityReason("files");
				}
			} else if (Pack.getTarget().equals("python")) {
				Pack.setMatchs(FilesManager.checkFilesExistence(Pack));
				if (!Pack.getMatchs()){
					Pack.setIncompatibilityReason("files");
				}
			} 


			
		} else {
			Pack.setMatchs(false);
			Pack.setIncompatibilityReason("os");
		}
	}


	
	
	/**
	 * Reads the package information, from the given file or else from the given stream, and stores
	 * all the information that may be used during the process in the Package object.
	 * 
	 * @param Pack - Package that receives the information
	 * @param is - Stream to read when no file is given
	 * @param file - Info file corresponding to the needed package
	 */
	public static void readInfoFile(Package Pack, InputStream is, File file)
	{
		
		String line = "";
		BufferedReader br = null;

		if (file != null){
			try {
				br = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (is != null){
			InputStreamReader reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
		}

		// A malformed number stops parsing at that line, leaving the fields read so far in the
		// Package.
		try {
			while((line = br.readLine()) != null)
		    {
				StringTokenizer st = new StringTokenizer(line, ":");
				if (!st.hasMoreTokens())
					continue;
				String data = st.nextToken().trim().toLowerCase();
				if (data.equals("name"))
				{
					Pack.setname(st.nextToken().trim());
				} else if (data.equals("version"))
				{
					Pack.setversion(st.nextToken().trim());
				} else if (data.equals("size"))
				{
					Pack.setsize(st.nextToken().trim());
				} else if (data.equals("date"))
				{
					Pack.setdate(st.nextToken().trim());
				} else if (data.equals("revision"))
				{
					Pack.setRevision(Integer.valueOf(st.nextToken().trim()));
				} else if (data.equals("platform"))
				{
					Pack.setPlatform(st.nextToken().trim());
				} else if (data.equals("relevance"))
				{
					Pack.setRelevance(st.nextToken().trim());
				} else if (data.equals("rootfs"))
				{
					Pack.setrootfs(st.nextToken().trim());
				} else if (data.equals("installedsize"))
				{
					Pack.setinstalledsize(st.nextToken().trim());
				} else if (data.equals("description"))
				{
					Pack.setdesc(st.nextToken().trim());
				} else if (data.equals("neededfiles"))
				{
					Pack.setNecessaryFiles(st.nextToken().trim());
				} 
					else if (data.equals("minidescription"))
				{
					Pack.setminidesc(st.nextToken().trim());
				}
				else if (data.equals("filename"))
				{
					Pack.setfilename(st.nextToken().trim());
				}
				else if (data.equals("id"))
				{
					Pack.setid(Integer.valueOf(st.nextToken().trim()));
				}
				else if (data.equals("rootdir"))
				{
					Pack.setRootDir(st.nextToken().trim());
				}
				else if (data.equals("category"))
				{
					Pack.setcategory(st.nextToken().trim());
				}
				else if (data.equals("checksum"))
				{
					Pack.setChecksum(st.nextToken().trim());
				} else if (data.equals("target"))
				{
					Pack.setTarget(st.nextToken().trim());
				} else if (data.equals("platformversion"))
				{
					// A comma-separated list of floats, e.g. "5.1, 5.2" becomes {5.1f, 5.2f}.
					String versions = st.nextToken();
					StringTokenizer st1 = new StringTokenizer(versions,",");
					int numbofversions = st1.countTokens();
					Float[] allversions = new Float[numbofversions];
					for (int u = 0; u < numbofversions; u++){
						allversions[u] = Float.valueOf(st1.nextToken().trim()).floatValue();
					}
					Pack.setVersions(allversions);
				}
				else if (data.equals("type"))
				{
					// Maps the type text to a code: "new content" 0, "fix" 1, "update" 2,
					// "documentation" 3, and anything else 4; the lowercased text is kept as the
					// type name.
					String type = st.nextToken().toLowerCase().trim();
					if (type.equals("new content"))
					{
						Pack.settype(0);
						Pack.settypename(type);
					} else if (type.equals("fix"))
					{
						Pack.settype(1);
						Pack.settypename(type);
					} else if (type.equals("update"))
					{
						Pack.settype(2);
						Pack.settypename(type);
					} else if (type.equals("documentation"))
					{
						Pack.settype(3);
						Pack.settypename(type);
					} else
					{
						Pack.settype(4);
						Pack.settypename(type);
					}
				} else if (data.equals("dependences"))
				{
					// A comma-separated list of package ids, e.g. "3,7" becomes {3, 7}; "none" as
					// the first entry clears the dependences instead.
					String dependences = st.nextToken();
					StringTokenizer dt = new StringTokenizer(dependences, ",");
					int number = dt.countTokens();
					Integer[] mydependences = new Integer[number];
					data = dt.nextToken().trim().toLowerCase();
					if (data.equals("none"))
					{
						Pack.setdependencesnull();
					} else 
					{
						mydependences[0] = Integer.valueOf(data);
						for (int j = 1 ; j < number; j++)
						{
							mydependences[j] = Integer.valueOf(dt.nextToken().toLowerCase().trim());
						}
						Pack.setdependences(mydependences);
					}
				}	
		    }
			br.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches every non-blacklisted site, using each key that has a path, for a listing entry
	 * ending in the info file's name with or without ".txt". It writes the first match to infoFile
	 * and returns. Because retrievePackagesFromURLs also runs on each listing, the whole listing
	 * is added to the table as well.
	 */
	private static void getInfoFileFromServer(Package pack, File infoFile){
    	// The bare file name, e.g. "foo_12_info", and its ".txt" variant are what listing URLs are
    	// matched against.
    	String infoFile1 = infoFile.toString().substring(infoFile.toString().lastIndexOf(File.separator)+1);
    	String infoFile2 = infoFile.toString().substring(infoFile.toString().lastIndexOf(File.separator)+1) + ".txt";
		Package pack1;
		
    	String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);
		
		if (!(http.equals(""))){

		    
			StringTokenizer lt = new StringTokenizer(http, "*");
		    int numberofsites = lt.countTokens();
		    String[] httpSites = new String[numberofsites];
		    for(int l = 0; l < numberofsites; l++){
		    	String nextUrl = lt.nextToken();
		    	if (!nextUrl.endsWith("/")){
		    		nextUrl = nextUrl + "/";
		    	}
		    	httpSites[l] = nextUrl;
		    }
			
			Iterator<String> it = installedKeys.keySet().iterator();
		    while (it.hasNext()){
		        Key tmp = installedKeys.get(it.next());
		    	String path = tmp.getPath();
		    	if(path != null && !path.equals("none")){
			    	for (int g = 0; g < httpSites.length; g++){
						if	(!(blackList.contains(httpSites[g]))){ 
					    	if (canConnect(httpSites[g])){
				    			ArrayList<URL> packUrls = getServerUrls(httpSites[g], path, tmp.getKey(), false);
								/* Retrieve the packages from the list received.
								 */
								retrievePackagesFromURLs(packUrls, tmp);
								
						    	if ((packUrls == null) || (packUrls.size() ==0 )){ 
						    		continue;
						    	} else {
						        	Iterator<URL> it2 = packUrls.iterator();
							    	while (it2.hasNext()){
							    		URL myUrl = it2.next();
							    		if(myUrl.toString().endsWith(infoFile1) || myUrl.toString().endsWith(infoFile2) ){
							    			String[] login1 = getLoginValues(tmp.getKey());
							    			String logininfo = login1[0] + ":" + login1[1];
							    			String encoding = Base64.getEncoder().encodeToString(logininfo.getBytes());
											
											if (myUrl.toString().startsWith("http:")){
												pack1 = getPackageFromURL(myUrl, encoding);
											} else {
												pack1 = HttpsUtils.getPackageFromURL(myUrl, encoding);
											}
											FilesManager.generateInfoFile(infoFile, pack1);
							    			return;
							    		} 
							    	}
						    	}			    			
					    	}
						}
			    	}
		    	}
		    }

		}
	}
	
	/**
	 * Sets JVM-wide system properties, so every later connection in the process uses or drops the
	 * proxy; when no proxy is configured, the host and port become empty strings.
	 */
	public static void checkProxy() {
		if (PackageManagerPlugin.isProxyConfigured()) {
			System.getProperties().put( "proxySet", "true" );
			System.getProperties().put( "proxyHost", PackageManagerPlugin.getProxyServerPreference() );
			System.getProperties().put( "proxyPort", PackageManagerPlugin.getProxyPortPreference() );
		} else {
			System.getProperties().put( "proxySet", "false" );
			System.getProperties().put( "proxyHost", "" );
			System.getProperties().put( "proxyPort", "" );
		}
	}
	
	/**
	 * Installs a process-wide default Authenticator with the proxy credentials, which answers
	 * every later authentication request in the JVM, not just this connection's.
	 */
	public static void setProxyLogin(Object connection) {
		if (PackageManagerPlugin.isProxyConfigured() && PackageManagerPlugin.getProxyAuthNeededPreference()){
			Authenticator.setDefault(new ProxyAuthenticator(PackageManagerPlugin.getProxyUserPreference(), PackageManagerPlugin.getProxyPassPreference()));
		}
	}
	
	/**
	 * A new id is inserted directly. For a known id the new package replaces the old only if its
	 * version, parsed as a float, is strictly greater. An existing "1.2" therefore keeps out a
	 * later "1.10", since 1.10 is less than 1.2 as a float. Versions must parse as floats.
	 */
	private static void addPackageToTable(Package pack) {
		if(!serverpackages.containsKey(pack.getid())){
			serverpackages.put(pack.getid(), pack);
			PackageManagerPlugin.debugPrintln("Package found: " + pack.getname());
		} else {
			float version_new_package = Float.parseFloat(pack.getversion());
			float version_old_package = Float.parseFloat(serverpackages.get(pack.getid()).getversion());
			if (version_new_package > version_old_package) {
				serverpackages.remove(pack.getid());
				serverpackages.put(pack.getid(), pack);
			}
			PackageManagerPlugin.debugPrintln("Package found: " + pack.getname() + " already in table.");
		}
	}
	
	/**
	 * An id no repository offered is inserted as is, with its installed version equal to its own.
	 * For a known id, equal version text marks it "Installed". A lower installed version marks it
	 * "Outdated", e.g. 1.5 installed against 2.0 offered, and a higher one marks it "Installed".
	 */
	private static void addInstalledPackageToTable(Package pack) {
		if(!serverpackages.containsKey(pack.getid())){
			serverpackages.put(pack.getid(), pack);
			serverpackages.get(pack.getid()).setinstalledversion(serverpackages.get(pack.getid()).getversion());
		} else {
			if ((pack.getversion().toLowerCase().trim()).equals(serverpackages.get(pack.getid()).getversion().toLowerCase().trim())){
				serverpackages.get(pack.getid()).setstatus("Installed");
				serverpackages.get(pack.getid()).setinstalledversion(serverpackages.get(pack.getid()).getversion());
			} else {
				if (Float.parseFloat(pack.getversion()) < Float.parseFloat((serverpackages.get(pack.getid()).getversion()))){
					serverpackages.get(pack.getid()).setstatus("Outdated");
					serverpackages.get(pack.getid()).setinstalledversion(pack.getversion());
				} else {
					serverpackages.get(pack.getid()).setstatus("Installed");
					serverpackages.get(pack.getid()).setinstalledversion(pack.getversion());
				}
			}
		}
	}
	
    /**
     * Returns the same proxy user and password for every authentication request; the password must
     * not be null when a request arrives.
     */
    public static class ProxyAuthenticator extends Authenticator {

        private String user, password;

        public ProxyAuthenticator(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user, password.toCharArray());
        }
    }
	
	/**
	 * Returns the shared table itself, so callers see later changes and the next refresh clears it
	 * under them.
	 */
	public static Hashtable<Integer, Package> getPackages() {
		if (serverpackages==null){
			serverpackages = new Hashtable<Integer, Package>();
		}
		return serverpackages;
	}
	
	/**
	 * Empties the table in place so references obtained from getPackages stay valid.
	 */
	private static void clearPackages(){
		if(serverpackages!=null){
			serverpackages.clear();
		}
	}
	
	/**
	 * Empty when the last refresh recorded no problem for the user.
	 */
	public static String getInformationMessage(){
		return informationMessage;
	}
}
