package com.pelviza.packagemanager.utils;

import com.pelviza.packagemanager.Constants;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.FilesManager;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

/** 
 * This class is entitled to manage and generate the MD5 reference
 * for each installed file in the environment. This MD5 will be used
 * in order to avoid/resolve file conflicts when installing/uninstalling 
 * a package. MD5 table will be generated for both environment and ESP.
 */
public class MD5Utils {
	
	// Constants.
	private static final String GENERATE_MD5_WARNING_MSG = "Environment file database is missing. This database is required by Package Manager in order to install and uninstall packages. Package Manager will now generate this database, it may take several minutes."; 
	private static final String GENERATE_MD5_PROCESS_MSG = "Generating file database for {String}. \nThis process may take several minutes, please wait..."; 
	private static final String DIGI_ESP_NAME = "Digi ESP";
	private static final String CODEWARRIOR_NAME = "CodeWarrior";
	private static final String DIGI_EL_NAME = "Digi Embedded Linux";
	private static final String NETOS_NAME = "NET+OS";
	private static final String DPDEV_NAME = "Digi ESP for Python";
	private static final String XBEE_NAME = "Digi XBee Extensions";
	private static final String CYGWIN_NAME = "Cygwin";
	private static final String PYTHON_NAME = "Python";
	private static final String ANDROID_NAME = "Digi ESP for Android";
	
	/**
	 * True while a table generation is scheduled or running. checkMD5FileExistence blocks every
	 * table operation until it drops.
	 */
	public static boolean generatingTable = false;
	static boolean warningShown = false;
	
	/**
	 * Calculates the MD5 SUM for the file located in the provided path.
	 * 
	 * @param source File to calculate the md5 sum. 
	 * @return String containing the MD5 SUM, or "*" if it could not be calculated.
	 */
	public static String getMd5Sum(File source) {
		// "*" is the failure marker throughout this class; callers compare against it before using
		// the sum.
		String output = "*";
		File canonicalFile = null;
    	try {
    		canonicalFile = source.getCanonicalFile();
		} catch (Exception e) {
			return "*";
		}
    	
    	// Reads the file when it exists, or when its absolute path differs from its canonical
    	// path. A missing file then fails at open, which also gives "*".
    	if (!source.getAbsolutePath().equals(canonicalFile.getAbsolutePath()) || source.exists()) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				InputStream inputStream = new FileInputStream(source);
				byte[] buffer = new byte[8192];
				int length = 0;
				try {
					while ((length = inputStream.read(buffer)) > 0) {
						messageDigest.update(buffer, 0, length);
					}        	
					byte[] digest = messageDigest.digest();
					// Signum 1 reads the digest as a positive number, so a first byte of 0x80 or
					// higher never produces a minus sign.
					BigInteger bigInt = new BigInteger(1, digest);
					output = bigInt.toString(16);
				} catch (IOException e) {
					PackageManagerPlugin.logError("Unable to process MD5 SUM of file " + source, e);
					PackageManagerPlugin.debugPrintStackTrace(e);
					return "*";
				}
				finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						PackageManagerPlugin.logError("Unable to close input stream for MD5 calculation of file " + source, e);
						PackageManagerPlugin.debugPrintStackTrace(e);
						// Returning from finally replaces the computed sum, so a failed close
						// yields "*" even after a complete read.
						return "*";
					}
				}
			} catch (NoSuchAlgorithmException e) {
				PackageManagerPlugin.logError("Error generating MD5 sum of file " + source, e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				return "*";
			} catch (IOException e) {
				PackageManagerPlugin.logError("There was an input/output error with file " + source + " while generating MD5 sum.", e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				return "*";
			}
		}
    	else {
    		return "*";
    	}
				
        // BigInteger.toString(16) drops leading zero digits. A digest whose first byte is 0x00
        // prints only 30 characters and gets two zeros prepended to reach the fixed 32.
        if (output.length() < 32) {
        	int diff = 32 - output.length();
        	
        	for (int i = 0; i < diff; i++) {
        		output = "0" + output;
        	}        			
        	return output;
        }
        else 
        	return output;		
	}

	/**
	 * Generates the Environment MD5 table. Must run in background as it could 
	 * take several minutes. 
	 * @param showWarningMsg whether to warn the user that a new file database will be generated.
	 * @return the generation job, not yet scheduled.
	 * 
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static Job generateMd5Table(boolean showWarningMsg) throws GeneralSecurityException, IOException {
		warningShown = false;
		final Job generateJob = declareGenerateJob(showWarningMsg);
		// Returned unscheduled so the caller decides when it runs; setUser marks it as
		// user-initiated.
		generateJob.setUser(true);
		return generateJob;
	}

	/**
	 * Generates a recursive MD5, looping through the path provided.
	 * @param path the folder to walk through.
	 * @param writer the writer receiving one line per file.
	 * @param source the base name (esp, environment, etc).
	 * @param monitor the progress monitor.
	 */
	public static void writeAllMd5Sums(File path, PrintWriter writer, String source, IProgressMonitor monitor) {		
		File[] children = path.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and such a path
		// contributes no entries.
		if (children == null) return;
		
		for (int i = 0; i < children.length; i++)  { 
			if (children[i].isDirectory()){
				// Folders ending in DIGIESP_FOLDER are descended only for the ESP table, so the
				// environment table does not list ESP files.
				if (children[i].toString().toLowerCase().endsWith(Constants.DIGIESP_FOLDER) || children[i].toString().toLowerCase().endsWith(Constants.DIGIESP_FOLDER + "/")) {
					if (source.equals(Constants.TARGET_ESP)) {
						writeAllMd5Sums(children[i], writer, source, monitor);
					}
				}
				else {
					writeAllMd5Sums(children[i], writer, source, monitor);
				}
			}
			else {
				String subtask = children[i].getAbsolutePath();
	          	monitor.subTask(subtask);
				
	          	String md5 = getMd5Sum(children[i]);
	          	// Files whose sum cannot be computed are left out of the table.
	          	if (!md5.equals("*")) {
	          		String basePath = PackageManagerPlugin.getBasePath(source);
		          	int index = basePath.length();
		          	// Assumes the file lies under the base path: exactly base-path-length
		          	// characters are cut off to give the relative path.
		          	String filePath = children[i].getAbsolutePath().substring(index);
		          	if (PackageManagerPlugin.isLinux() == true || PackageManagerPlugin.isMACOS()) {
		          		// Relative paths are stored as "./path" on Linux and macOS and as "\path"
		          		// on Windows. Lookups must build the same form to match.
		          		if (!filePath.startsWith("./"))
		          			filePath = "./" + filePath;
		              }					
		          	else{
		          		if (!filePath.startsWith("\\"))
		          			filePath = "\\" + filePath;
		          	}							
		
		          	// Entry format is sum, two spaces, relative path, two spaces, timestamp. The
		          	// readers split on the two-space separator and take field 1 as the path, so a
		          	// path containing two spaces would not be matched.
		          	String line = md5 + "  " + filePath + "  "  + DateUtils.getDateAndTimeNow();
		          	writer.println(line);
	          	}
			}
		}
	}

   /**
  	 * Looks up the provided file in the MD5SUMS file and returns its registered MD5.
  	 * 
  	 * @param file The file to look for inside the md5sums file. 
  	 * @param base The file's package base name (esp, environment, etc) 
  	 * @return MD5 The md5 of the file or null if there are any problems.
	 */
	public static String checkMD5Sum(File file, String base) {
  		String baseDir = PackageManagerPlugin.getBasePath(base);
  		String element = getElement(base);
  		String valueToSearch = file.getAbsolutePath().substring(baseDir.length());
		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			if (!valueToSearch.startsWith("./"))
				valueToSearch = "./" + valueToSearch;
		}					
		else{
			if (!valueToSearch.startsWith("\\"))
				valueToSearch = "\\" + valueToSearch;
		}	
	
		String returnValue = null;
		File MD5Sums = getMD5SUMSFile(base);
		
		// If file does not exist and missing in default path then create new table
		// provided that no other generation is being run.
		checkMD5FileExistence(MD5Sums, element);

		//If we still can't locate the md5 SUMS file we will return null
		if(!MD5Sums.exists()) return null;
		
		try {
			FileReader frStore = new FileReader(MD5Sums);
			BufferedReader brStore = new BufferedReader(frStore);
						
			String incomming = "";
			boolean bSearch = true;
			while (bSearch) {
				try {
					incomming = brStore.readLine();
					if (incomming == null) {
						brStore.close();
						frStore.close();
						bSearch = false;
					}
					else {
						if (!incomming.startsWith("#")){ //Only look for values on non-comments
							//compare file
							String[] tokens = incomming.split("  ");
							// The first matching entry wins. Every line that is not a comment
							// needs at least two fields here.
							if (valueToSearch.equals(tokens[1].trim())) {
								returnValue = tokens[0];
								brStore.close();
								frStore.close();
								bSearch = false;
							}
						}
					}
				} catch (IOException e) {
					PackageManagerPlugin.logError("There was an input/output error with file " + MD5Sums.getAbsolutePath(), e);
					PackageManagerPlugin.debugPrintStackTrace(e);
					bSearch = false;
				}
			}
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.logError("Error, file not found: " + MD5Sums.getAbsolutePath(), e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
		if (returnValue != null) {
			// The sum is returned in lowercase, so the stored case does not affect comparisons by
			// callers.
			returnValue = returnValue.toLowerCase();
		}
		
		return returnValue;
	}
	
	/**
	 * Adds the MD5 hash for the file received as parameter to the MD5SUMS.env
	 * file in the appropriated path(esp, environment, etc). 
	 * @param file the file to add.
	 * @param base the path of the file (esp, environment, etc) 
	 */
	public static void addMd5Chain(File file, String base) {
		
		if(file.isDirectory()) return;
  		String baseDir = PackageManagerPlugin.getBasePath(base);
  		String element = getElement(base);
		File MD5Sums = null;
		String valueToSearch = file.getAbsolutePath().substring(baseDir.length());

		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
			if (!valueToSearch.startsWith("/"))
				valueToSearch = "./" + valueToSearch;
		}					
		else{
			if (!valueToSearch.startsWith("\\"))
				valueToSearch = "\\" + valueToSearch;
		}	
		
		MD5Sums = getMD5SUMSFile(base);
		
		FileWriter fw = null;
		BufferedWriter bw = null;
		String md5sum = getMd5Sum(file);
		
		// The sum is computed before the table check, so an unreadable file adds nothing and never
		// triggers generation.
		if (!md5sum.equals("*")) {
			// If file does not exist and missing in default path then create new table.
			checkMD5FileExistence(MD5Sums, element);
			
			if(!MD5Sums.exists()) return;
	
			try {
				// Opens in append mode and leaves any older line for the same path in place.
				// checkMD5Sum returns the first match, so the older line is the one it finds.
				// Lines end in CRLF on every platform.
				fw = new FileWriter(MD5Sums, true);
				bw = new BufferedWriter(fw);

				String line = md5sum + "  " + valueToSearch + "  "  + DateUtils.getDateAndTimeNow();
				bw.write(line + "\r\n");
				bw.flush();
				bw.close();
				fw.close();
			} catch (IOException e1) {
				PackageManagerPlugin.logError("There was an input/output error with file " + MD5Sums.getAbsolutePath(), e1);
				PackageManagerPlugin.debugPrintStackTrace(e1);
				return;
			}	
		}
	
	}
	
	
	/**
	 * Removes  a file entry and its MD5 from the MD5SUMS.env file in the appropriated 
	 * location (esp, environment, etc).
	 * @param file the file to remove.
	 * @param base the path of the file (esp, environment, etc)
	 */
	public static void removeMd5Chain(File file, String base) {
		
  		String baseDir = PackageManagerPlugin.getBasePath(base);
  		String element = getElement(base);
		String valueToSearch = file.getAbsolutePath().substring(baseDir.length());
		String sysIncludePath = "";
		String uclibcSysIncludePath = "";
		
		// If it is in include folders add the sys-include entries as well...
		if (valueToSearch.contains("include")) {
			// Example: with base path "/opt/env/" and file "/opt/env/include/stdio.h", the extra
			// keys become "./arm-linux/sys-include/stdio.h" and
			// "./arm-linux-uclibc/sys-include/stdio.h". The cut assumes "include" begins the
			// relative path.
			sysIncludePath = "arm-linux/sys-include" + file.getAbsolutePath().substring(baseDir.length() + "include".length());
			uclibcSysIncludePath = "arm-linux-uclibc/sys-include" + file.getAbsolutePath().substring(baseDir.length() + "include".length());
		}
		else {
			// Outside include folders both extra keys equal the file's own path, so only that
			// entry is matched.
			sysIncludePath = file.getAbsolutePath().substring(baseDir.length());
			uclibcSysIncludePath = file.getAbsolutePath().substring(baseDir.length());
		}

		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
			if (!valueToSearch.startsWith("/"))
				valueToSearch = "./" + valueToSearch;
			if (!sysIncludePath.startsWith("/"))
				sysIncludePath = "./" + sysIncludePath;
			if (!uclibcSysIncludePath.startsWith("/"))
				uclibcSysIncludePath = "./" + uclibcSysIncludePath;
		}
		else {
			if (!valueToSearch.startsWith("\\"))
				valueToSearch = "\\" + valueToSearch;
			if (!sysIncludePath.startsWith("\\"))
				sysIncludePath = "\\" + sysIncludePath;
			if (!uclibcSysIncludePath.startsWith("\\"))
				uclibcSysIncludePath = "\\" + uclibcSysIncludePath;
		}	
		
		File MD5Sums = getMD5SUMSFile(base);
		
		// If file does not exist and missing in default path then create new table.
		checkMD5FileExistence(MD5Sums, element);
		
		if(!MD5Sums.exists()) return;
		
		File backupMD5 = new File(MD5Sums.getAbsolutePath() + Constants.BACKUP_EXTENSION);
		if(backupMD5.exists()) {
			backupMD5.delete();
		}
		FilesManager.makeSingleCopy(MD5Sums, backupMD5);
		// A length mismatch means the copy is incomplete. Returning here, before anything is
		// deleted, leaves the table untouched.
		if(backupMD5.length() != MD5Sums.length()) return;
		// From here on the table exists only as the backup, until the rewrite finishes or
		// restoreMD5Backup puts the backup back.
		MD5Sums.delete();
		
		File fSourceStore = new File(MD5Sums.getAbsolutePath()+Constants.BACKUP_EXTENSION);
		File fDestStore = new File(MD5Sums.getAbsolutePath());
				
		FileReader frStore = null;
		try {
			frStore = new FileReader(fSourceStore);
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.logError("Error, file not found: " + fSourceStore, e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
		FileWriter fwStore = null;
		try {
			fwStore = new FileWriter(fDestStore);
		} catch (IOException e) {
			PackageManagerPlugin.logError("Error, file not found: " + fDestStore, e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
		BufferedReader brStore = new BufferedReader(frStore);
		BufferedWriter bwStore = new BufferedWriter(fwStore);		
		
		String incomming = "";
		boolean bSearch = true;
		while (bSearch) {
			try {
				incomming = brStore.readLine();
				if (incomming == null) {
					bwStore.close();
					brStore.close();
					frStore.close();
					fwStore.close();
					bSearch = false;
				}
				else {
					if (incomming.startsWith("#")) { //Write comments to file
						bwStore.write(incomming);
						bwStore.newLine();
					}
					else {
						// Every matching line is dropped, including duplicates left by repeated
						// appends.
						String[] tokens = incomming.split("  ");
						
						// Keep every entry that does not match the removed file or its sys-include copies.
						if(!valueToSearch.equals(tokens[1].trim()) 
								&& !sysIncludePath.equals(tokens[1].trim())
								&& !uclibcSysIncludePath.equals(tokens[1].trim())) {
							bwStore.write(incomming);
							bwStore.newLine();
						}
					}
				}
			} catch (IOException e) {
				PackageManagerPlugin.logError("There was in input/output error with file " + fSourceStore, e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				bSearch = false;
				// On a read or write failure the partly written table is discarded and the backup
				// becomes the table again.
				restoreMD5Backup(brStore, bwStore, fSourceStore, fDestStore);
			}
		}		
	}
	

    /**
	 * Replaces a file entry and its MD5 from the MD5SUMS.env file in the appropriated
	 * location (esp, environment, etc).
	 * 
	 * @param file The file to replace in the MD5SUMS.env
	 * @param base the current location of the MD5SUMS.env, usually esp or environment.
	 * @param md5Chain the new md5 for the file.
	 */
	public static void replaceMd5Chain(File file, String base, String md5Chain) {
		String baseDir = PackageManagerPlugin.getBasePath(base);
		String valueToSearch = file.getAbsolutePath().substring(baseDir.length());
				
		if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
			if(!valueToSearch.startsWith("/"))
				valueToSearch = "./" + valueToSearch ;
		}					
		else{
			if(!valueToSearch.startsWith("\\"))
				valueToSearch = "\\" + valueToSearch;
		}	
		
		File MD5Sums = getMD5SUMSFile(base);
		
		// If file does not exist and missing in default path then create new table.
		checkMD5FileExistence(MD5Sums, baseDir);
		
		if(!MD5Sums.exists()) return;
		File backupMD5 = new File(MD5Sums.getAbsolutePath() + Constants.BACKUP_EXTENSION);
		if(backupMD5.exists()) {
			backupMD5.delete();
		}
		// The table is renamed rather than copied. If the rename fails, the method returns with
		// the table unchanged.
		if(!MD5Sums.renameTo(new File(MD5Sums.getAbsolutePath() +Constants.BACKUP_EXTENSION))) return;
			
		File fSourceStore = new File(MD5Sums.getAbsolutePath()+Constants.BACKUP_EXTENSION);
		File fDestStore = new File(MD5Sums.getAbsolutePath());
				
		FileReader frStore = null;
		try {
			frStore = new FileReader(fSourceStore);
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.logError("Error, file not found: " + fSourceStore, e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
		FileWriter fwStore = null;
		try {
			fwStore = new FileWriter(fDestStore);
		} catch (IOException e) {
			PackageManagerPlugin.logError("Error, file not found: " + fDestStore, e);
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
		BufferedReader brStore = new BufferedReader(frStore);
		BufferedWriter bwStore = new BufferedWriter(fwStore);		
		
		String incomming = "";
		boolean bSearch = true;
		while (bSearch) {
			try {
				incomming = brStore.readLine();
				if (incomming == null) {
					bwStore.close();
					brStore.close();
					frStore.close();
					fwStore.close();
					bSearch = false;
				}
				else {
					if (incomming.startsWith("#")){ //Write comments to file
						bwStore.write(incomming);
						bwStore.newLine();
					}
					else{
						String[] tokens = incomming.split("  ");
						// Every entry for this path gets the new sum and a fresh timestamp. A path
						// with no entry is not added.
						if(valueToSearch.equals(tokens[1].trim())) {
							String line = md5Chain + "  " + valueToSearch + "  "  + DateUtils.getDateAndTimeNow();
							bwStore.write(line);
							bwStore.newLine();
						}
						else {
							bwStore.write(incomming);
							bwStore.newLine();	
						}
					}
				}
			} catch (IOException e) {
				PackageManagerPlugin.logError("There was in input/output error with file " + fSourceStore, e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				bSearch = false;
				restoreMD5Backup(brStore, bwStore, fSourceStore, fDestStore);
			}		
		}
	}
	
	/**
	 * Closes the files of a failed MD5SUMS rewrite and puts the backup copy back as the database.
	 * @param brStore The reader of the backup copy
	 * @param bwStore The writer of the database
	 * @param backup The backup copy
	 * @param database The MD5SUMS file
	 */
	private static void restoreMD5Backup(BufferedReader brStore, BufferedWriter bwStore, File backup, File database) {
		try {
			brStore.close();
			bwStore.close();
		} catch (IOException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		// Both streams were closed above so these files can be deleted and renamed. The partial
		// table is deleted before the backup takes its name.
		database.delete();
		backup.renameTo(database);
	}
	
	/**
	 * Returns the MD5SUMS.* file handler from PM plug-in directory 
	 * @param base The path to build the md5 sums file
	 * @return The MD5SUMS file.
	 */
	private static File getMD5SUMSFile(String base) {
		File MD5Sums = new File(PackageManagerPlugin.getBasePath(base) +Constants.PKM_FOLDER+"/"+ getTargetMD5FileName(base));
		return MD5Sums;
	}
	
	/**
	 * Based on the base name, retrieves the element's description for the title to show on PM
	 * @param base The path
	 * @return The element string to show 
	 */
	private static String getElement(String base) {
		String element = ""; //$NON-NLS-1$
		if (base.equals(Constants.TARGET_ESP)) {
			if(PackageManagerPlugin.isXBeeInstalled())
				element = CODEWARRIOR_NAME;
			else
				element = DIGI_ESP_NAME;
		}
		else if (base.equals(Constants.TARGET_ENVIRONMENT) || 
				base.equals(Constants.TARGET_EMBEDDED) || 
				base.equals(Constants.TARGET_TOOLCHAIN)) {
			switch (PackageManagerPlugin.getPlatform()) {
			case PackageManagerPlugin.PLAT_NET_OS_WIN:
				element = NETOS_NAME;
				break;
			case PackageManagerPlugin.PLAT_DEL_UNIX:
				element = DIGI_EL_NAME;
				break;		
			case PackageManagerPlugin.PLAT_DPD_WIN:
			case PackageManagerPlugin.PLAT_DPD_UNIX:
			case PackageManagerPlugin.PLAT_DPD_MAC_OS:
				element = DPDEV_NAME;
				break;
			case PackageManagerPlugin.PLAT_XBEE_WIN:
				element = XBEE_NAME;
				break;
			case PackageManagerPlugin.PLAT_ANDROID_WIN:
			case PackageManagerPlugin.PLAT_ANDROID_UNIX:
			case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
				element = ANDROID_NAME;
				break;
			// Unknown platforms give an empty name in progress messages.
			default:
				element = "";
			}
		}
		else if (base.equals(Constants.TARGET_CYGWIN)) {
			element = CYGWIN_NAME;
		}
		else if (base.equals(Constants.TARGET_PYTHON)) {
			element = PYTHON_NAME;
		}		

		// Unknown bases also give an empty name.
		return element;
	}
	
	/**
	 * Checks the existence of the MD5SUMS.* file and creates the file if missing by 
	 * running a background generation process. If a generation process is running the 
	 * UI will get blocked until said generation finishes. 	 
	 * @param MD5Sums The MD5SUMS file to check.
	 * @param element The element name to display on the generation process progress bar
	 */
	private static void checkMD5FileExistence(File MD5Sums, String element) {
		
		if(!MD5Sums.exists()) {
			try {
				// The newline is stripped for the details line.
				if (OpenPackageManager.mydialog != null)
					UpdateComposite.writeDetails(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", element).replaceAll("\n", ""));
				Job generate = generateMd5Table(false);		
				// Set before scheduling so the wait loop below already sees true when the job has
				// not started yet. The job clears it again on every exit path.
				generatingTable = true;	
				generate.schedule();
			} catch (GeneralSecurityException e) {
				PackageManagerPlugin.logError("Error generating MD5 sum table", e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				generatingTable = false;
			} catch (IOException e) {
				PackageManagerPlugin.logError("There was an input/output error with file " + MD5Sums.getAbsolutePath(), e);
				PackageManagerPlugin.debugPrintStackTrace(e);
				generatingTable = false;
			}
		}

		//If generating md5 table wait here so the prompt is shown. 
		while(generatingTable) {
			try {
				// Polls every 100 ms and keeps the package manager display updating while its
				// dialog is open. It also waits on a generation started elsewhere, even when this
				// table already exists.
				Thread.sleep(100);
				if (OpenPackageManager.mydialog != null)
					UpdateComposite.updateDisplay();
			} catch (InterruptedException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}
	}
	
	/**
	 * Declares the generate job to be launched later. 
	 * 
	 * @param showWarningMsg if true will show a warning to the user indicating that 
	 * the system will attempt to generate a new file database.
	 */
	private static Job declareGenerateJob(final boolean showWarningMsg) {
		
		Job generateJob = new Job("Generating file database...") { //$NON-NLS-1$
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Set again here so the flag is also true when a caller schedules the job straight
				// from generateMd5Table.
				MD5Utils.generatingTable = true;
				PackageManagerPlugin.refreshVersions();
				if(PackageManagerPlugin.isXBeeInstalled()) {
					monitor.beginTask(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", CODEWARRIOR_NAME), IProgressMonitor.UNKNOWN);							
				}
				else {
					monitor.beginTask(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", DIGI_ESP_NAME), IProgressMonitor.UNKNOWN);			
				}
				String installPath = PackageManagerPlugin.getDigiESPPath();
	
				try {
					// Tables are built in this order: ESP, environment, then on Windows either
					// Cygwin or Python. Each failure clears generatingTable before returning, so
					// waiting callers stop.
					generateTargetTable(installPath, Constants.TARGET_ESP, showWarningMsg, monitor);
				} catch (IOException e) {
					PackageManagerPlugin.logError("There was an input/output error. " + e.getMessage(), e); //$NON-NLS-1$				
					PackageManagerPlugin.debugPrintStackTrace(e);
					MD5Utils.generatingTable = false;
					return new Status(IStatus.ERROR, "", 0, e.getMessage(), e); //$NON-NLS-1$
				}	
				
				// Unlisted platforms keep the Digi Embedded Linux name here, while getElement
				// gives "" for them.
				String env = DIGI_EL_NAME;
				switch (PackageManagerPlugin.getPlatform()) {
				case PackageManagerPlugin.PLAT_NET_OS_WIN:
					env = NETOS_NAME;
					break;
				case PackageManagerPlugin.PLAT_DEL_UNIX:
					env = DIGI_EL_NAME;
					break;		
				case PackageManagerPlugin.PLAT_DPD_WIN:
				case PackageManagerPlugin.PLAT_DPD_UNIX:
				case PackageManagerPlugin.PLAT_DPD_MAC_OS:
					env = DPDEV_NAME;
					break;
				case PackageManagerPlugin.PLAT_XBEE_WIN:
					env = XBEE_NAME;
					break;
				case PackageManagerPlugin.PLAT_ANDROID_WIN:
				case PackageManagerPlugin.PLAT_ANDROID_UNIX:
				case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
					env = ANDROID_NAME;
					break;
				}				

				monitor.beginTask(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", env), IProgressMonitor.UNKNOWN);
				installPath = PackageManagerPlugin.getEnvironmentPath();
				
				try {
					generateTargetTable(installPath, Constants.TARGET_ENVIRONMENT, showWarningMsg, monitor);
				} catch (IOException e) {
					PackageManagerPlugin.logError("There was an input/output error. " + e.getMessage(), e); //$NON-NLS-1$				
					PackageManagerPlugin.debugPrintStackTrace(e);
					MD5Utils.generatingTable = false;
					return new Status(IStatus.ERROR, "", 0, e.getMessage(), e); //$NON-NLS-1$
				}

				if(PackageManagerPlugin.isWindows()){
					if(PackageManagerPlugin.isNETOSInstalled()) {
						monitor.beginTask(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", CYGWIN_NAME), IProgressMonitor.UNKNOWN);
						installPath = PackageManagerPlugin.getCygwinPath();
						
						try {
							generateTargetTable(installPath, Constants.TARGET_CYGWIN, showWarningMsg, monitor);
						} catch (IOException e) {
							PackageManagerPlugin.logError("There was an input/output error. " + e.getMessage(), e); //$NON-NLS-1$
							PackageManagerPlugin.debugPrintStackTrace(e);
							MD5Utils.generatingTable = false;
							return new Status(IStatus.ERROR, "", 0, e.getMessage(), e); //$NON-NLS-1$
						}
					}else if(PackageManagerPlugin.isDPDInstalled()) {
						monitor.beginTask(GENERATE_MD5_PROCESS_MSG.replaceAll("\\{String\\}", PYTHON_NAME), IProgressMonitor.UNKNOWN);
						try {
							installPath = PackageManagerPlugin.getPythonPath();
						} catch(Exception e) {
							// An unconfigured interpreter cancels the rest of the run instead of
							// reporting an error.
							if (e.getMessage().contains("Interpreter is not properly configured!")){ //$NON-NLS-1$
								MD5Utils.generatingTable = false;
								return new Status(IStatus.CANCEL, PackageManagerPlugin.PLUGIN_ID, e.getMessage()); //$NON-NLS-1$
							}
						}
						
						try {
							generateTargetTable(installPath, Constants.TARGET_PYTHON, showWarningMsg, monitor);
						} catch (IOException e) {
							PackageManagerPlugin.logError("There was an input/output error. " + e.getMessage(), e); //$NON-NLS-1$
							PackageManagerPlugin.debugPrintStackTrace(e);
							MD5Utils.generatingTable = false;
							return new Status(IStatus.ERROR, "", 0, e.getMessage(), e); //$NON-NLS-1$
						}
					}
				}

				MD5Utils.generatingTable = false;
				return Status.OK_STATUS;
			}
	    };			
	    return generateJob;
	}

	/**
	 * Generates the table for the environment and esp. Then copies the file on each 
	 * one of the files to the PM directory.
	 * 
	 * @param installPath The installation folder to generate
	 * @param target the folder (esp or environment) to generate
	 * @param showWarningMsg Whether or not to show the warning that an md5sums will be created for the folder.
	 * @param monitor the progress monitor to show to the user
	 * @throws IOException
	 */
	private static void generateTargetTable(String installPath, String target, boolean showWarningMsg, IProgressMonitor monitor) throws IOException {
		String fileName = getTargetMD5FileName(target);
		// Empty paths and filesystem roots are refused, so a misconfigured install path never
		// starts a scan of a whole drive.
		if (installPath == null || installPath.trim().length() == 0 || installPath.equals("/") || 
				installPath.equalsIgnoreCase("c:\\") || installPath.equalsIgnoreCase("c:/")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		else {
			File checkPath = new File(installPath);
			
			if (!checkPath.exists()) {
				return;
			}else {
				File pmFolder = new File(installPath+Constants.PKM_FOLDER);
				if(!pmFolder.exists())
					pmFolder.mkdirs();
			}
			
			
			// Order of preference: the table already in the package manager folder, then a copy
			// found in the installation folder, then a fresh scan.
			File md5File = new File(installPath+Constants.PKM_FOLDER+"/"+fileName); //$NON-NLS-1$
				
			// If file does not exist and missing in default location then create new table
			if (!md5File.exists()) {
				//Check if in installation folder
				File originalFile = new File(installPath+ fileName); 
				
				//If file is in installation folder copy to PM folder
				if(originalFile.exists()) {
					FilesManager.makeSingleCopy(originalFile, md5File);
				}
				else { //If file is neither installation nor PM Folder generate md5 file
					// warningShown limits the dialog to one per job, since several targets may be
					// missing in the same run; generateMd5Table resets it. syncExec runs the
					// dialog on the UI thread and holds this job until the user closes it.
					if (showWarningMsg && !warningShown) {
						//Show warning message about md5 missing and that a md5 sums will be created for the current folder
						PackageManagerPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(PackageManagerPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), 
																									"File database missing.", //$NON-NLS-1$
																									GENERATE_MD5_WARNING_MSG);
							}});
						warningShown = true;
					}
					
					md5File = new File(installPath+Constants.PKM_FOLDER+"/"+Constants.MD5FILE_TEMP); //$NON-NLS-1$
					
					if (md5File.exists()) {
						md5File.delete();
					}				
					md5File.createNewFile();
		
					FileOutputStream out = new FileOutputStream(md5File); 
		
					PrintWriter writer = new PrintWriter(out, true);
					// Header lines start with "#", which every reader skips or copies through
					// unchanged.
					writer.println("#####################################################################"); //$NON-NLS-1$
					writer.println("# Automatically generated file containing all the " + getElement(target) + " files MD5 Sums"); //$NON-NLS-1$ //$NON-NLS-2$
					writer.println("# Generated on " + DateUtils.getDateNow() + " at " + DateUtils.getTimeNow()); //$NON-NLS-1$ //$NON-NLS-2$
					writer.println("# Relative path: " + installPath); //$NON-NLS-1$
					writer.println("#####################################################################"); //$NON-NLS-1$
		
					writeAllMd5Sums(new File(installPath), writer, target, monitor);
					
					writer.flush();
					writer.close();
					
					// The table is written under the temp name and renamed only once complete. A
					// half-written table therefore never appears under the real name, where
					// checkMD5FileExistence would accept it as finished.
					md5File.renameTo(new File(installPath+Constants.PKM_FOLDER+"/"+fileName));			
				}
			}
		}
		
	}

	/**
	 * Based on the ID of the target, returns its corresponding MD5SUMS fileName. 
	 * 
	 * @param target
	 * @return String The name of the target
	 */
	private static String getTargetMD5FileName(String target) {
		// Embedded and toolchain targets share the environment table, and unknown targets fall
		// back to it too.
		if (target.equals(Constants.TARGET_ESP))
			return Constants.MD5FILE_ESP;
		else if (target.equals(Constants.TARGET_ENVIRONMENT) || 
				target.equals(Constants.TARGET_EMBEDDED) || 
				target.equals(Constants.TARGET_TOOLCHAIN)) {
			return Constants.MD5FILE_ENV;
		}
		else if (target.equals(Constants.TARGET_PYTHON)) {
			return Constants.MD5FILE_PYTHON;
		}
		else if (target.equals(Constants.TARGET_CYGWIN)) {
			return Constants.MD5FILE_CYG;
		}
		else
			return Constants.MD5FILE_ENV;
	}
}
