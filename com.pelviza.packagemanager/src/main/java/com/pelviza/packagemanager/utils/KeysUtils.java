/*
 * Keeps a local text file of key records and fills in their descriptions from remote sites.
 * read_keys is the main entry point. It takes the sites from the DOWNLOADPATH preference and lists
 * the key values in the local file. It then asks the sites in turn for their 'keys_description'
 * listing until one answers, and matches each local key to a server record by the shortcut that
 * getKeyShortCut derives through Keyverify. The file and the server listing share one record
 * layout: a 'field ** value' line opens a record, further such lines fill it, and a line starting
 * with '#' closes it. create_keys_file and write_key produce that layout, and sites that fail go
 * into the static blackList, which read_keys clears and consults.
 */
package com.pelviza.packagemanager.utils;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Keyverify;
import com.pelviza.packagemanager.core.Updates;
import com.pelviza.packagemanager.preferences.PreferenceConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * All members are static, and blackList is the state carried between calls.
 */
public class KeysUtils
{
	/**
	 * Opening characters of an HTML page. A server line starting with this marks the response as a
	 * page rather than a key listing, and from then on lines are only scanned for a redirect link.
	 */
	private static final String HTML_DOC_TYPE = "<!DOCTYPE";
	/**
	 * Option flags passed to Keyverify.verify in getKeyShortCut, together with the probed type
	 * index and the key.
	 */
	private static final String TYPE_PARAMETER = "-t";
	private static final String SERIAL_PARAMETER = "-s";
	/**
	 * Shortcut names indexed by the Keyverify type that accepted a key. getKeyShortCut returns the
	 * entry at the index of the first type whose verify result is non-zero, so this order must
	 * follow the type numbering it probes.
	 */
	static final String[] product_shortcut_keys_array = 
		{"DgEmLnx", "DgPyDFM", "FeaTuR2","FeaTuR3", "DgNetOs",
		"FeaTuR4","FeaTuR5","FeaTuR6","FeaTuR7","FeaTuR8","FeaTuR9",
		"FeaTu10","FeaTu11","FeaTu12","FeaTu13","FeaTu14","FeaTu15"};
	/**
	 * Sites that failed in getServerKeys or get_server_key. read_keys skips any site listed here,
	 * and it empties the list at the start of each call.
	 */
	private static ArrayList<String> blackList = new ArrayList<String>();

	/**
	 * Read both the local keys and server keys and merge them and return
	 * an Hashtable
	 * @return Hashtable containing the keys
	 */
	public static Hashtable<String, Key> read_keys()
	{
		// Each pass starts with no blacklisted site, so a server that failed during an earlier
		// call gets another try.
		blackList.clear();
		// Proxy settings are checked before any server connection below is opened.
		Updates.checkProxy();
		String downloadPath = PackageManagerPlugin.getDefault()
				.getPreferenceStore().getString(
						PreferenceConstants.DOWNLOADPATH);

		Hashtable<String,Key> instkeys = null;
		// With no sites configured, the local file alone is the result, including the descriptions
		// stored in it.
		if (downloadPath.equals("")) 
		{
			instkeys = read_file_keys();
			return instkeys;
		} 
		else 
		{
			// Sites are separated by '*', and each gets a trailing '/' so that 'keys_description'
			// can be appended directly. For example, 'a*b/' gives 'a/' and 'b/'.
			StringTokenizer tokenizer = new StringTokenizer(downloadPath, "*");
			int numberofsites = tokenizer.countTokens();
			String[] httpSites = new String[numberofsites];
			for (int siteIndex = 0; siteIndex < numberofsites; siteIndex++) 
			{
				String nextUrl = tokenizer.nextToken();
				if (!nextUrl.endsWith("/")) 
				{
					nextUrl += "/";
				}
				httpSites[siteIndex] = nextUrl;
			}

			// Only the key values are taken from the file here; their descriptions come from the
			// server. A missing file, or a file with no key lines, makes the method return null.
			String[] keyList = get_file_keys();
			if (keyList != null)
			{
				int index = 0;
				ArrayList<Key> serverKeys = null;
				// Tries the sites in order and stops at the first one that returns a list. A site
				// whose response has only comment lines yields null, so the next site is tried.
				while(serverKeys == null && index < httpSites.length)
				{
					if(!blackList.contains(httpSites[index]))
					{
						serverKeys = getServerKeys(httpSites[index]);
					}
					else
					{
						PackageManagerPlugin.debugPrintln("Keys server "+httpSites[index]+ " is black listed.");
					}
					if(serverKeys == null)
					{
						index++;
					}
				}
				
				// Every site failed or was skipped, so the method falls back to the records stored
				// in the local file.
				if(serverKeys != null)
				{
					instkeys = new Hashtable<String,Key>();
					for(int i=0;i<keyList.length;i++)
					{
						// Starts with only the key value. A key with no matching server record
						// therefore ends up with no shortcut, path or descriptions.
						Key tmpKey = new Key(keyList[i]);
						String shortcut = KeysUtils.getKeyShortCut(keyList[i]);

						// Every server record is checked, so when several records share the
						// shortcut, the fields of the last one win. A null shortcut matches
						// nothing, because equals(null) is false.
						for(int j=0; j< serverKeys.size();j++)
						{
							
							if(serverKeys.get(j).getShortCut().equals(shortcut))
							{
								tmpKey.setShortCut(shortcut);
								tmpKey.setPath(serverKeys.get(j).getPath());
								tmpKey.setDescription(serverKeys.get(j).getDescription());
								tmpKey.setMiniDescription(serverKeys.get(j).getMiniDescription());
							}
						}

						// Keyed by the key value, so a value listed twice in the file keeps a
						// single entry.
						instkeys.put(keyList[i],tmpKey);	
					}

					return instkeys;
				}
				else
				{
					instkeys = read_file_keys();
					return instkeys;
				}
			}
			else
			{
				return null;
			}
		}
	}
	/**
	 * Read the keys from the local keys file
	 * @return the local keys hashtable
	 */
	public static Hashtable<String, Key> read_file_keys()
	{
		String incomming = "";
		Hashtable<String,Key> keys = new Hashtable<String,Key>();
		File keysFile = getKeysFile();
		// A missing file yields null rather than an empty table.
		if (!keysFile.exists()) { return null; }
		try 
		{
			FileReader frStore = new FileReader(keysFile);
			BufferedReader brStore = new BufferedReader(frStore);
			boolean bSearch = true;
			while (bSearch) 
			{
				try
				{
					incomming = brStore.readLine();
					if (incomming == null) 
					{
						brStore.close();
						frStore.close();
						bSearch = false;
						continue;
					}
					// Lines starting with '#' are comments, and they also close a record.
					if(!incomming.startsWith("#"))
					{
						// StringTokenizer treats '**' as a set of delimiter characters, so any run
						// of '*' splits the line. For example, 'key ** ABC' gives the field 'key'
						// and the value 'ABC' after trimming. A value that contains '*' keeps only
						// the part before its first '*'.
						StringTokenizer st = new StringTokenizer(incomming, "**");
						String field = st.nextToken().trim().toLowerCase();
						String value = st.nextToken().trim();
						// A 'key' line opens a record. Any other field that appears outside a
						// record is ignored.
						if (field.equals("key")) 
						{
							Key tmp = new Key(value);
							incomming = brStore.readLine();

							// Reads the record's fields until a '#' line or the end of the file,
							// skipping unknown field names. The closing '#' line is consumed here,
							// which is harmless because it is a comment.
							while(!(incomming == null || incomming.startsWith("#")))
							{
								st = new StringTokenizer(incomming, "**");
								field = st.nextToken().trim().toLowerCase();
								value = st.nextToken().trim();

								if (field.equals("shortcut")) 
								{
									tmp.setShortCut(value);
								}
								else if (field.equals("description")) 
								{
									tmp.setDescription(value);
								}
								else if (field.equals("minidescription")) 
								{
									tmp.setMiniDescription(value);
								}
								else if (field.equals("path")) 
								{
									tmp.setPath(value);
								}
								incomming = brStore.readLine();
							}
							// The end of the file was reached inside the record, so the reader is
							// closed and the outer loop stops once this record is stored.
							if (incomming == null) 
							{
								brStore.close();
								frStore.close();
								bSearch = false;
							}
							// A later record with the same key value replaces an earlier one.
							keys.put(tmp.getKey(), tmp);

						}			
					}
				}
				catch (IOException e) 
				{
					MessageDialog.openError(new Shell(),"Error", "There was an input/output error with file "+ keysFile.getAbsolutePath());
					PackageManagerPlugin.debugPrintStackTrace(e);
					return null;
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			MessageDialog.openError(new Shell(),"Error", "Error, file not found: "+ keysFile.getAbsolutePath());
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;
		}

		return keys;
	}
	/**
	 * Returns the key values listed in the local keys file
	 * @return An array of keys, or null if there are none.
	 */
	public static String[] get_file_keys()
	{

		String incomming = "";
		// Scratch array for the key values. Only the first index slots are copied into the result
		// at the end.
		String[] keys = new String[999];
		File keysFile = getKeysFile();
		int index = 0;
		if (!keysFile.exists()) { return null; }
		try 
		{
			FileReader frStore = new FileReader(keysFile);
			BufferedReader brStore = new BufferedReader(frStore);
			boolean bSearch = true;
			while (bSearch) 
			{
				try 
				{
					incomming = brStore.readLine();
					if (incomming == null) 
					{
						brStore.close();
						frStore.close();
						bSearch = false;
						continue;
					}
					if(!incomming.startsWith("#"))
					{
						StringTokenizer st = new StringTokenizer(incomming, "**");
						String field = st.nextToken().trim().toLowerCase();
						String value = st.nextToken().trim();
						// Only the values of 'key' lines are collected, in file order. The other
						// lines of each record are passed over one by one because their first
						// field is not 'key'.
						if (field.equals("key")) 
						{
							keys[index] = value;  
							index++;
						}			
					}
				}
				catch (IOException e) 
				{
					MessageDialog.openError(new Shell(),"Error", "There was an input/output error with file "+ keysFile.getAbsolutePath());
					PackageManagerPlugin.debugPrintStackTrace(e);
					return null;
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			MessageDialog.openError(new Shell(),"Error", "Error, file not found: "+ keysFile.getAbsolutePath());
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;
		}
		// An existing file with no key lines returns null, just as a missing file does, so callers
		// cannot tell these two cases apart.
		if (index == 0)
		{
			return null;
		}
		else
		{
			String[] installed_keys = new String[index];
			for(int i=0;i<index;i++)
			{
				installed_keys[i] = keys[i];
			}
			return installed_keys;
		}

	}
	/**
	 * Get all the keys from the server
	 * @param server
	 * @return Array List containing all the keys
	 */
	private static ArrayList<Key> getServerKeys(String server)
	{
		// Stays null until a non-comment line of a key listing is seen. An empty or comment-only
		// response therefore returns null, and read_keys moves on to the next site.
		ArrayList<Key> keys = null;
		String inputLine;    
		// Set once a line starts with the HTML doctype. After that, lines are only searched for a
		// redirect link and are never parsed as key fields.
		boolean redirected = false; 
		try 
		{
			// The listing is read from the 'keys_description' resource under the site. The site
			// must therefore end with '/', which read_keys ensures.
			URL serverurl = new URL( server +"keys_description");

			// HTTPS connects directly, and any exception while reading blacklists the site. Plain
			// HTTP is checked with Updates.canConnect first, and a read failure after that check
			// is only logged.
			if(serverurl.toString().startsWith("https:"))
			{
				 BufferedReader in;
				try 
				{
					URLConnection urlC = serverurl.openConnection();
					Updates.setProxyLogin(urlC);
					urlC.setDoInput(true);
					urlC.addRequestProperty("Accept", "text/html");
					urlC.setUseCaches(true);
					// setFollowRedirects is a static setting that applies to all HTTP connections
					// in the JVM.
					HttpsURLConnection.setFollowRedirects(true);
				
					in = 
						new BufferedReader(
								new InputStreamReader(
										urlC.getInputStream()));
					while ((inputLine = in.readLine()) != null)
					{
						if(inputLine.startsWith(HTML_DOC_TYPE) || redirected)
						{
							redirected = true;
							if(inputLine.contains("<a href="))
							{//found the href directive
								// The offset 9 skips '<a href=' (8 characters) plus the opening
								// quote. The new base is the text from there up to
								// 'keys_description', keeping its trailing '/', and the recursive
								// call reads the listing again from that base.
								String url_redirected = inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("keys_description"));
								System.out.println("Redirected to " + inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("\">")));
								return getServerKeys(url_redirected);
							}
						}  
						else
						{
							if(!inputLine.startsWith("#"))
							{
								if(keys==null)
								{
									keys = new ArrayList<Key>();
								}
								StringTokenizer st = new StringTokenizer(inputLine, "**");
								String field = st.nextToken().trim().toLowerCase();
								String value = st.nextToken().trim();
								// A 'shortcut' line opens a server record, and the lines that
								// follow up to a '#' line fill its description, mini description
								// and path. Other fields outside a record are ignored.
								if (field.equals("shortcut")) 
								{
									Key key = new Key();
									key.setShortCut(value);

									inputLine = in.readLine();
									while(!(inputLine == null || inputLine.startsWith("#")))
									{
										st = new StringTokenizer(inputLine, "**");
										field = st.nextToken().trim().toLowerCase();
										value = st.nextToken().trim();

										if (field.equals("description")) 
										{
											key.setDescription(value);
										}
										else if (field.equals("minidescription")) 
										{
											key.setMiniDescription(value);
										}
										else if (field.equals("path")) 
										{
											key.setPath(value);
										}
										inputLine = in.readLine();
									}
									// The record is added even when no fields followed, so a
									// server key may carry only its shortcut.
									keys.add(key);
								}	
							}
						}
					}
					in.close();
					return keys;
				}
				catch (Exception e) 
				{
					String surl = serverurl.toString();
					PackageManagerPlugin.logError(
							"Error connecting to " +surl+ " to retrieve keys information.", e);
					PackageManagerPlugin.debugPrintln(
							"Connection to "+ surl+" to retrieve keys information failed. "+e.getMessage());
					PackageManagerPlugin.debugPrintln("Adding server " +surl+" to black list...");
					// Adds the server string this call received. For a redirected call, that is
					// the redirect base rather than the configured site.
					blackList.add(server);
					return null;
				}
			}
			else
			{
				// A plain HTTP site that fails the connection check is blacklisted without any
				// attempt to read from it.
				if( Updates.canConnect(serverurl.toString()))
				{
					PackageManagerPlugin.debugPrintln("Connection to "+ serverurl+" to retrieve keys information succeed.");
					try 
					{
						HttpURLConnection.setFollowRedirects(true);
						URLConnection urlC = serverurl.openConnection();
						Updates.setProxyLogin(urlC);
						urlC.setDoInput(true);
						InputStream in = urlC.getInputStream();
						InputStreamReader reader = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(reader);
						String line = "";
						while((line = br.readLine()) != null)
						{
							if(line.startsWith(HTML_DOC_TYPE) || redirected)
							{
								redirected = true;
								if(line.contains("<a href="))
								{//found the href directive
									String url_redirected = line.substring(line.indexOf("<a href=")+9, line.indexOf("keys_description"));
									System.out.println("Redirected to " + line.substring(line.indexOf("<a href=")+9, line.indexOf("\">")));
									return getServerKeys(url_redirected);
								}
							}  
							else
							{
								if(!line.startsWith("#"))
								{
									if(keys==null)
									{
										keys = new ArrayList<Key>();
									}
									StringTokenizer st = new StringTokenizer(line, "**");
									String field = st.nextToken().trim().toLowerCase();
									String value = st.nextToken().trim();
									if (field.equals("shortcut")) 
									{
										Key key = new Key();
										key.setShortCut(value);

										line = br.readLine();
										while(!(line == null || line.startsWith("#")))
										{
											st = new StringTokenizer(line, "**");
											field = st.nextToken().trim().toLowerCase();
											value = st.nextToken().trim();

											if (field.equals("description"))
											{
												key.setDescription(value);;
											}
											else if (field.equals("minidescription")) 
											{
												key.setMiniDescription(value);
											}
											else if (field.equals("path"))
											{
												key.setPath(value);
											}

											line = br.readLine();
										}
										keys.add(key);
									}	
								}
							}
						}
						return keys;
					}
					catch (IOException e) 
					{	
						String surl = serverurl.toString();
						PackageManagerPlugin.debugPrintln("Connection to "+ surl+" to retrieve keys information failed. "+e.getMessage());
						return null;
					}
				}
				else
				{
					PackageManagerPlugin.debugPrintln("Connection to "+ serverurl+" to retrieve keys information failed.");
					PackageManagerPlugin.debugPrintln("Adding server " +server+" to black list...");
					blackList.add(server);
					return null;
				}
			}

		}
		catch (MalformedURLException e) 
		{
			// Raised by new URL before any connection is made, so the site is not blacklisted in
			// this case.
			MessageDialog.openError(new Shell(),"Error", "Error malformed url "+ server+"keys_description");
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;

		}    
	}
	
	/**
	 * This method is called to get the information of a key from the server.This will get the extra information of the key
	 * such as description and short cut. 
	 * @param keytofind The key to find it's extra information.
	 * @param server The server location.
	 * @return The key for the specific server and with all its information.
	 */
	public static Key get_server_key(String keytofind, String server)
	{
		String inputLine;
		// Returned holding only its key value when the listing has no record for its shortcut.
		Key key = new Key(keytofind);
		boolean redirected = false;    
		try 
		{
			URL serverurl = new URL(server + "keys_description");

			if(serverurl.toString().startsWith("https:"))
			{
				BufferedReader in;
				try 
				{
					URLConnection urlC = serverurl.openConnection();
					Updates.setProxyLogin(urlC);
					urlC.setDoInput(true);
					urlC.addRequestProperty("Accept", "text/html");
					urlC.setUseCaches(true);
					HttpsURLConnection.setFollowRedirects(true);
					in = new BufferedReader(
							new InputStreamReader(
									urlC.getInputStream()));
					boolean search = true;

					// The server record is found through the shortcut derived from the key, not
					// through the key itself.
					String shortcut = getKeyShortCut(keytofind);
					if(shortcut == null)
					{
						MessageDialog.openError(new Shell(),"Error", "Error, the shorcut of the key "+keytofind+" was returned as null");
					}

					// search turns false after the first matching record, which ends the loop at
					// its next check. Later records with the same shortcut are therefore ignored.
					while ((inputLine = in.readLine()) != null && search)
					{//while there are lines to read on the input stream
						if(inputLine.startsWith(HTML_DOC_TYPE) || redirected)
						{
							redirected = true;
							if(inputLine.contains("<a href="))
							{//found the href directive
								String url_redirected = inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("keys_description"));
								System.out.println("Redirected to " + inputLine.substring(inputLine.indexOf("<a href=")+9, inputLine.indexOf("\">")));
								// The redirected lookup carries the same key, and its result
								// replaces this one entirely.
								return get_server_key(keytofind, url_redirected);
							}
						}  
						else
						{
							if(!inputLine.startsWith("#"))
							{
								StringTokenizer st = new StringTokenizer(inputLine, "**");
								String field = st.nextToken().trim().toLowerCase();
								String value = st.nextToken().trim();
								if ((field.equals("shortcut") && shortcut.equals(value))) 
								{
									key.setShortCut(shortcut);
									inputLine = in.readLine();
									while(!(inputLine == null || inputLine.startsWith("#")))
									{
										st = new StringTokenizer(inputLine, "**");
										field = st.nextToken().trim().toLowerCase();
										value = st.nextToken().trim();

										if (field.equals("description")) 
										{
											key.setDescription(value);
										}
										else if (field.equals("minidescription")) 
										{
											key.setMiniDescription(value);
										}
										else if (field.equals("path")) 
										{
											key.setPath(value);
										}
										inputLine = in.readLine();
									}
									search = false;
								}						
							}
						}
					}
					in.close();
					return key;
				}
				catch (Exception e) 
				{
					String surl = serverurl.toString();
					PackageManagerPlugin.debugPrintln("Connection to "+ surl+" to retrieve information about key "+keytofind+" failed. "+e.getMessage());
					PackageManagerPlugin.debugPrintln("Adding server " +surl+" to black list...");
					// Unlike getServerKeys, this failure is only printed for debugging, not logged
					// as an error, before the site is blacklisted.
					blackList.add(server);
					return null;
				}
			}
			else
			{
				if(Updates.canConnect(serverurl.toString()))
				{
					PackageManagerPlugin.debugPrintln("Connection to "+ serverurl+" to retrieve information about key "+keytofind+" succeed.");
					try 
					{
						HttpURLConnection.setFollowRedirects(true);
						URLConnection urlC = serverurl.openConnection();
						Updates.setProxyLogin(urlC);
						urlC.setDoInput(true);
						InputStream in = urlC.getInputStream();
						InputStreamReader reader = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(reader);
						
						String line = "";
						boolean search = true;
						String shortcut = getKeyShortCut(keytofind);
						if(shortcut == null)
						{
							MessageDialog.openError(new Shell(),"Error", "Error, the shorcut of the key "+keytofind+" was returned as null");
						}
						while ((line = br.readLine()) != null && search)
						{
							if(line.startsWith(HTML_DOC_TYPE) || redirected)
							{
								redirected = true;
								if(line.contains("<a href="))
								{//found the href directive
									String url_redirected = line.substring(line.indexOf("<a href=")+9, line.indexOf("keys_description"));
									System.out.println("Redirected to " + line.substring(line.indexOf("<a href=")+9, line.indexOf("\">")));
									return get_server_key(keytofind, url_redirected);
								}
							}  
							else
							{
								if(!line.startsWith("#"))
								{
									StringTokenizer st = new StringTokenizer(line, "**");
									String field = st.nextToken().trim().toLowerCase();
									String value = st.nextToken().trim();
									if ((field.equals("shortcut") && shortcut.equals(value))) 
									{
										key.setShortCut(shortcut);
										line = br.readLine();
										while(!(line == null || line.startsWith("#")))
										{
											st = new StringTokenizer(line, "**");
											field = st.nextToken().trim().toLowerCase();
											value = st.nextToken().trim();

											if (field.equals("description"))
											{
												key.setDescription(value);
											}
											else if (field.equals("minidescription")) 
											{
												key.setMiniDescription(value);
											}
											else if (field.equals("path")) 
											{
												key.setPath(value);
											}
											line = br.readLine();
										}
										search = false;
									}
								}
							}
						}
					}
					catch (IOException e) 
					{
						String surl = serverurl.toString();
						PackageManagerPlugin.debugPrintln("Connection to "+ surl+" to retrieve information about key "+keytofind+" failed. "+e.getMessage());
						return null;
					}
				}
				else
				{
					PackageManagerPlugin.debugPrintln("Connection to "+ serverurl+" to retrieve information about key "+keytofind+" failed.");
					PackageManagerPlugin.debugPrintln("Adding server " +server+" to black list...");
					blackList.add(server);
					return null;	
				}
			} 
		}
		catch (MalformedURLException e) 
		{
			MessageDialog.openError(new Shell(),"Error", "Error malformed url "+ server+"keys_description");
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;
		}
		// Reached by the plain HTTP branch after reading, because the HTTPS branch returns from
		// inside its try block.
		return key;
	}
	
	/**
	 * Get the key shortcut
	 * @param key the key
	 * @return the key short cut or null if not found
	 */
	private static String getKeyShortCut(String key) 
	{
		// Probes the Keyverify types 0 to 16 in order, passing the key as the serial, and stops at
		// the first non-zero result. index ends one past the accepted type: if type 2 is accepted,
		// the loop exits with index 3, and entry 2, 'FeaTuR2', is returned.
		int index = 0;
		int result = 0;
		while(index < 17 && result == 0)
		{
			result = Keyverify.verify(4, new String[]{TYPE_PARAMETER, Integer.toString(index), SERIAL_PARAMETER, key});
			index++;
		}
		if(!(index-1 ==15 && result == 0))
		{
			return product_shortcut_keys_array[index-1];
		}
		else
		{
			return null;
		}	
	}
	/**
	 * Returns the extra information of a key from the local keys file.
	 * @param key the key
	 * @return the key with the extra information
	 */
	public static Key get_file_key(String key)
	{
		boolean bSearch;
		File keysFile = getKeysFile();
		String incomming;
		Key tmp = new Key(key);
		// A missing file gives null. An existing file without this key gives a Key that holds only
		// its value.
		if (!keysFile.exists()) { return null; }
		try 
		{
			FileReader frStore = new FileReader(keysFile);
			BufferedReader brStore = new BufferedReader(frStore);
			bSearch = true;
			incomming = "";
			while (bSearch) 
			{
				try 
				{
					incomming = brStore.readLine();
					if (incomming == null) 
					{
						brStore.close();
						frStore.close();
						bSearch = false;
						continue;
					}
					if(!incomming.startsWith("#"))
					{
						StringTokenizer st = new StringTokenizer(incomming, "**");
						String field = st.nextToken().trim().toLowerCase();
						String value = st.nextToken().trim();
						// Only the first record whose key value matches exactly is read.
						if ((field.equals("key") && value.equals(key))) 
						{
							// The shortcut comes from Keyverify, not from the file. Any 'shortcut'
							// field in the record is passed over by the loop below.
							String shortcut = getKeyShortCut(key);
							if(shortcut != null)
							{
								tmp.setShortCut(shortcut);
							}
							
							incomming = brStore.readLine();
							while(!(incomming == null || incomming.startsWith("#")))
							{
								st = new StringTokenizer(incomming, "**");
								field = st.nextToken().trim().toLowerCase();
								value = st.nextToken().trim();

								if (field.equals("description")) 
								{
									tmp.setDescription(value);
								}
								else if (field.equals("minidescription")) 
								{
									tmp.setMiniDescription(value);
								}
								else if (field.equals("path")) 
								{
									tmp.setPath(value);
								}
								incomming = brStore.readLine();
							}
							// Stops after the first match. The reader is closed here because the
							// loop ends without reaching the end of the file.
							bSearch = false;
							brStore.close();
							frStore.close();
						}						
					}
				}
				catch (IOException e) 
				{
					MessageDialog.openError(new Shell(),"Error", "There was an input/output error with file "+ keysFile.getAbsolutePath());
					PackageManagerPlugin.debugPrintStackTrace(e);
					return null;
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			MessageDialog.openError(new Shell(),"Error", "Error, file not found: "+ keysFile.getAbsolutePath());
			PackageManagerPlugin.debugPrintStackTrace(e);
			return null;
		}
		return tmp;
	}
	/**
	 * If the keys file does not exists then it's going to be created
	 * otherways the file is going to be backup.The path of the keys file is
	 * the Digi ES path /plugins/com.pelviza.packagemanager.store.
	 * @return true if there were no problems otherways
	 * return false if there was a problem creating the file or
	 * if there was a problem backing up. 
	 */
	public static boolean create_keys_file()
	{
		File keysFile = getKeysFile();
		// The same directory that getKeysFile points into; it is created together with any missing
		// parent directories.
		File keyspath = new File(PackageManagerPlugin.getDigiESPPath() + "plugins" + "/" + "com.pelviza.packagemanager.store" + "/");
		if(!keyspath.exists())
		{
			if(!keyspath.mkdirs())
			{
				return false;
			}
		}

		if(!keysFile.exists())
		{
			try 
			{
				keysFile.createNewFile();
			}
			catch (IOException e) 
			{	
				PackageManagerPlugin.debugPrintStackTrace(e);
				return false;
			}	
			catch (SecurityException e)
			{
				PackageManagerPlugin.debugPrintStackTrace(e);
				return false;
			}
		}
		else
		{//file exists backup it and also check for a previous backup
			// Only one backup is kept: an older '.backup' file is deleted before the current file
			// is renamed to it. For example, on Linux 'installedkeys' becomes
			// 'installedkeys.backup'.
			File backupFile = new File(keysFile.toString()+".backup");
			if(backupFile.exists())
			{//delete the backup file
				boolean suceed = backupFile.delete();
				if(!suceed)
				{
					return false;
				}
			}
			// After the rename no keys file exists, and the stream below creates a new one. An
			// existing file thus ends up holding only the header, while its previous keys remain
			// in the backup.
			if(!keysFile.renameTo(backupFile))
			{
				return false;
			}
		}
		try 
		{
			FileOutputStream out = new FileOutputStream(keysFile);
			PrintWriter writer = new PrintWriter(out, true);

			// Every header line starts with '#', so all of the readers skip the header as
			// comments.
			writer.println("#####################################################################");
			writer.println("# Automatically generated file containing all the installed keys in ");
			writer.println("# the user Digi environment, please do not remove this file, removing");
			writer.println("# this file may result in the malfunction of the Package Manager.");
			writer.println("# Generated on " + DateUtils.getDateNow() + " at " + DateUtils.getTimeNow());
			writer.println("#####################################################################");
			writer.close();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			PackageManagerPlugin.debugPrintStackTrace(e);
			return false;
		}
		catch (IOException e1)
		{
			PackageManagerPlugin.debugPrintStackTrace(e1);
			return false;
		}
		return true;
	}

	/**
	 * This will append the Key object indicated as a parameter into the keys file,
	 * using the (\r\n) line separator.
	 * @param key The given Key object
	 */
	public static void write_key(Key key)
	{
		File keysFile = null;
		keysFile = getKeysFile();
		// A failure to create the file is only logged. The append below is still attempted and
		// reports its own error if it fails.
		if(!keysFile.exists())
		{
			boolean succeed = create_keys_file();
			if(!succeed)
			{
				PackageManagerPlugin.debugPrintln("Error, cannot create keys file");
			}
		}


		try 
		{
			// Opened in append mode so that earlier records stay in place.
			FileWriter fw = new FileWriter(keysFile,true);
			BufferedWriter bw = new BufferedWriter(fw);
			//key def
			bw.write("key ** "+key.getKey() + "\r\n");
			//shortcut def
			bw.write("shortcut ** "+ key.getShortCut()+ "\r\n");
			//path def
			bw.write("path ** "+ key.getPath()+"\r\n");
			//mini description
			bw.write("minidescription ** "+key.getMiniDescription()+"\r\n");
			//description
			bw.write("description ** "+key.getDescription()+"\r\n");
			// The '#' line closes the record for read_file_keys and get_file_key, which split each
			// field line on the ' ** ' written above. A null field is written as the text 'null'
			// by string concatenation and is read back as that text.
			bw.write("#####################################################################\r\n");
			bw.flush();
			bw.close();
			fw.close();
		}
		catch (IOException e) 
		{
			PackageManagerPlugin.debugPrintStackTrace(e);
			final String keyValue = key.getKey();
			// The dialog is raised through syncExec on the display. The calling thread therefore
			// waits until the dialog has been shown and closed.
			PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable()
			{					
				@Override
				public void run()
				{
					MessageDialog.openError(new Shell(),
							"Error", "There was en error saving the key "+ keyValue +". "+e.getMessage());

				}
			});

		}
	}
	/**
	 * Use this method to see if a keys file already exists
	 * @return true if the keys file exists otherways false.
	 */
	public static boolean keysFileExists()
	{
		boolean exists = false;
		File keysFile = getKeysFile();
		if(keysFile.exists())
		{
			exists = true;
		}
		else
		{
			exists = false;
		}
		return exists;
	}
	
	/**
	 * Return the "installed keys" file, depending on the Operating System
	 * @return the installedkeys file.
	 */
	private static File getKeysFile()
	{
		File keysFile = null;
		// Linux and macOS use the name 'installedkeys' with no extension, and every other system
		// adds '.txt'. The directory is the one that create_keys_file creates.
		if(PackageManagerPlugin.isLinux()||
				PackageManagerPlugin.isMACOS())
		{
			keysFile = new File(PackageManagerPlugin.getDigiESPPath() + "plugins" + "/" + 
					"com.pelviza.packagemanager.store" + "/" + "installedkeys");

		}
		else
		{
			keysFile = new File(PackageManagerPlugin.getDigiESPPath() + "plugins" + "/" + 
					"com.pelviza.packagemanager.store" + "/" + "installedkeys" + ".txt");	
		}
		return keysFile;
	}
	
	/**
	 * Get the url locations for the keys sites
	 * @return the string array with the paths
	*/
	public static String[] getHttpSites()
	{
		String downloadPath = PackageManagerPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.DOWNLOADPATH);
		
		// Splits on '*' as read_keys does, but returns the entries as configured, without the
		// trailing '/' that read_keys adds. An empty preference gives an empty array.
		StringTokenizer st = new StringTokenizer(downloadPath,"*");
		int numberOfSites = st.countTokens();
		String httpSites[] = new String[numberOfSites];
		for(int i=0;i<numberOfSites;i++)
		{
			httpSites[i] = st.nextToken();
		}
		return httpSites;
	}
}
