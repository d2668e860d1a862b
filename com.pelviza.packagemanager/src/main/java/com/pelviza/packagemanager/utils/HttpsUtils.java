package com.pelviza.packagemanager.utils;

import com.pelviza.packagemanager.Constants;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Updates;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 *  This class allows to work with pages with https content
 *  (the server's certificate and host name are checked as the JVM does by default).
 *
 */
public class HttpsUtils{
	
	/** URL Connection **/
	private static URLConnection urlConn;
	
	/**
	 * Method to get the file names of the packages in a given repository address
	 * @param givenurl: String url
	 * @return ArrayList of URLs with the package URLs inside the given repository
	 * @throws Exception
	 */
	public static ArrayList<URL> getHttpsFiles(String givenurl, String encoding)
	throws Exception {
		
		ArrayList<URL> packUrls = new ArrayList<URL>();
		String inputLine, inputLine2;
		
		URL url = new URL(givenurl);
		urlConn = url.openConnection();
		urlConn.setDoInput(true);
		
		//Network "proxy"
		Updates.setProxyLogin(urlConn);
		
		//Password authentication
		urlConn.setRequestProperty(Constants.HTML_AUTHORIZATION, Constants.HTML_BASIC_AUTH + encoding);
		
		//Caches allowed or not
		urlConn.setUseCaches(false);
		
		BufferedReader in =
			new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		while ((inputLine = in.readLine()) != null) {
			PackageManagerPlugin.debugPrintln(inputLine);
			// Only the first link on a line is taken, and lines containing HTML_DIR_LABEL are
			// skipped. The lowercase marker is tested first, so a line with both forms uses it.
			if (inputLine.contains(Constants.HTML_HREF) && !inputLine.contains(Constants.HTML_DIR_LABEL)) {
				if (inputLine.contains("The document has moved")) {
					// A moved-page line restarts the listing at the address it links to; URLs
					// gathered so far are dropped and only the new listing is returned.
					String urlRedirected = inputLine.substring(inputLine.indexOf(Constants.HTML_LINK_START) + 9, inputLine.indexOf(Constants.HTML_LINK_END));
					System.out.println("Redirected to " + inputLine.substring(inputLine.indexOf(Constants.HTML_LINK_START) + 9, inputLine.indexOf(Constants.HTML_LINK_END)));
					//Start again with the new address
					
				    return getHttpsFiles(urlRedirected, encoding);
				}
				
				int ind = inputLine.indexOf(Constants.HTML_HREF) + 6;
				inputLine2 = inputLine.substring(ind);
				String filename = inputLine2.substring(0, inputLine2
						.indexOf("\""));
				packUrls.add(new URL(url + filename));
			} else if(inputLine.contains(Constants.HTML_HREF_CAPITAL) && !inputLine.contains(Constants.HTML_DIR_LABEL)){
				int ind = inputLine.indexOf(Constants.HTML_HREF_CAPITAL) + 6;
				inputLine2 = inputLine.substring(ind);
				String filename = inputLine2.substring(0, inputLine2
						.indexOf("\""));
				packUrls.add(new URL(url + filename));
			}
		}

		in.close();
		
		return packUrls;
	}
	
	
	/**
	 * Method to get an information of a web package under several
	 * security conditions
	 * @param url: URL of the package to get information from
	 * @return package with the information read
	 */
	public static com.pelviza.packagemanager.core.Package getPackageFromURL(URL url, String encoding){
		// Returns null after logging on any exception, including one thrown by checkCompatibility,
		// so callers must handle a null package.
		try{
			URLConnection urlCon = url.openConnection();
			
			//Proxy if existing
			Updates.setProxyLogin(urlCon);
			
			urlCon.setDoInput(true);
			urlCon.addRequestProperty(Constants.HTML_ACCEPT, Constants.HTML_CONTENT);
			
			//Password authentication if needed (directly for urls because 
			//it is not a key file)
			urlCon.setRequestProperty(Constants.HTML_AUTHORIZATION, Constants.HTML_BASIC_AUTH + encoding);
			
			//Allow caches
			urlCon.setUseCaches(true);
			
	
			com.pelviza.packagemanager.core.Package pack = new com.pelviza.packagemanager.core.Package();
			Updates.readInfoFile(pack, urlCon.getInputStream(), null);
			//Add the encoding and the url if it's ok
			pack.setencoding(encoding);
			pack.seturl(url);
			//Check compatibility of the package
			Updates.checkCompatibility(pack);
			
			 
			return pack;
			
		}catch(Exception e){
			PackageManagerPlugin.logError("Error reading information of package "+url, e);
			PackageManagerPlugin.debugPrintln("Cannot open connection with " + url);
			PackageManagerPlugin.debugPrintStackTrace(e);
			
			return null;
		}
	}
}
