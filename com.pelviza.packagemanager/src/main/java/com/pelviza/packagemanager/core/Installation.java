/*
 * Installs and uninstalls packages for several target environments. downloadfile places a package
 * archive in package_manager/temp, either by download or by copying it from a local folder.
 * installPackage extracts that archive and its data, control, patches and esp sub-archives into
 * temp/<name>, shows any license, runs the control scripts, copies the data files and applies
 * patches with the external patch command; on failure it rolls the changes back and restores the
 * newest backup. uninstallPackage re-extracts the archive kept in temp and reverses the same
 * steps. All state is static and shared between calls: errorString, backupDir,
 * continue_installation and UpdateComposite's error flags and progress bars. That means installs
 * and uninstalls must run one at a time.
 */
package com.pelviza.packagemanager.core;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.BackupListLabelProvider;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;
import com.pelviza.packagemanager.ui.dialogs.BackupsList;
import org.eclipse.jface.dialogs.InputDialog;
import com.pelviza.packagemanager.ui.dialogs.LicenseDialog;
import com.pelviza.packagemanager.ui.dialogs.ReadmeDialog;
import com.pelviza.packagemanager.utils.DateUtils;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Installation {

	/**
	 * Read by installPackage after the content copy to choose between finishing the install and
	 * rolling it back. installPackage forces it to false when UpdateComposite.installerror is set,
	 * and nothing in this class sets it back to true.
	 */
	public static boolean continue_installation = true;
	public static boolean replace_all = false;
	/**
	 * Absolute path of the backup folder created for the current installation; an empty string
	 * means no folder has been made yet. installPackage and uninstallPackage reset it, and
	 * installFix reuses it so that every backup of one installation lands in the same folder.
	 */
	public static String backupDir = "";
	public static String file_aborted = "";
	/**
	 * Each message is appended with a leading newline and the string is never cleared here, so a
	 * failure report prints every error gathered so far in this session.
	 */
	public static String errorString = ""; //used to get complete error strings from processes

	private static boolean showBackupDescConfirm = true; //Determines if the user should be asked if operation has to be performed.
	private static boolean writeDescriptionOption = true; //Determines with the previous variable if the description has to be added to the backups list.
	
	/**
	 * Cleared at the start of each installPackage and uninstallPackage call so its entries never
	 * carry over from one package to the next.
	 */
	protected static ArrayList<File> installedFiles = new ArrayList<File>();

	/**
	 * This method starts the connection and creates the input stream to download and save the selected file.
	 * @param index specifies the position in the mybars[] array.
	 * @param downloadpackage is the package that is going to be downloaded
	 */
	public static void downloadfile(int index,Package downloadpackage) {
		// Stays null when the package has no URL; a null URL selects the local-folder branch
		// further down.
		URL url=null;

		try {
			if(downloadpackage.geturl() != null ){
				// Keeps the package URL up to and including its last slash and appends the archive
				// file name. For example, a URL ending in repo/list.xml with file name pkg.tgz
				// becomes one ending in repo/pkg.tgz.
				url = new URL(downloadpackage.geturl().toString().substring(0,downloadpackage.geturl().toString().lastIndexOf("/")+1)+downloadpackage.getfilename());	
			}else{
				url = null;
			}		
			// The bar's maximum is set later, either to the content length in performDownload or
			// to the current maximum when the file is already present.
			UpdateComposite.mybars[index].setMinimum(0);
			UpdateComposite.mybars[index].redraw();
			// An archive already in temp whose MD5 matches the package checksum is not fetched
			// again. The bar is filled and the info file is still written, so later steps find the
			// same files as after a real download.
			boolean downloaded = isPackageDownloaded(downloadpackage);
			if(downloaded){
				/*The package file already exists with a matching checksum,
				 *report it as if it was downloaded normally
				 */
				UpdateComposite.mybars[index].setSelection(UpdateComposite.mybars[index].getMaximum());
				UpdateComposite.mybars[index].redraw();
				UpdateComposite.downloadtable.redraw();
				UpdateComposite.updateDisplay();
				//generate info file
				File destDir = new File(PackageManagerPlugin.getBasePath(downloadpackage.getTarget())+"package_manager/temp");
				// The info file is named <name>_<id>_info in temp. installPackage's rollback and
				// uninstallPackage delete it again using the same name pattern.
				File infoFile = new File(destDir.toString()+File.separator+downloadpackage.getname()+"_"+downloadpackage.getid()+"_info");
				FilesManager.generateInfoFile(infoFile, downloadpackage);
				return;
			}
			if(url != null){
				// Only the two prefixes below start a network transfer, and both call
				// performDownload. The http branch catches only IOException and names the
				// repository folder in its message; the https branch catches any Exception and
				// also prints the stack trace.
				if(url.toString().startsWith("http:")){
					try{
						performDownload(url,downloadpackage,index);
					}catch (IOException e) {
						UpdateComposite.installerror=true;
						UpdateComposite.writeDetails("ERROR: Couldn't open conection with "+downloadpackage.geturl().toString().substring(0,downloadpackage.geturl().toString().lastIndexOf("/")+1));
						errorString = errorString+"\nERROR: Couldn't open conection with "+downloadpackage.geturl().toString().substring(0,downloadpackage.geturl().toString().lastIndexOf("/")+1);
					}
				}else if(url.toString().startsWith("https:")){

					//Downloads a file using https.
					try {
						performDownload(url,downloadpackage,index);
					} catch (Exception e) {
						UpdateComposite.installerror=true;
						UpdateComposite.writeDetails("ERROR: Problems on secure connection");
						errorString = errorString+"\nERROR: Problems on secure connection";
						PackageManagerPlugin.debugPrintStackTrace(e);
					}
				}else{
					// Any other scheme, such as ftp: or file:, is reported with the malformed-URL
					// message and nothing is downloaded.
					UpdateComposite.installerror=true;
					UpdateComposite.writeDetails("ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url");
					errorString = errorString+"\n"+"ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url";
				}
			}else{
				// Without a URL the archive must come from the package's local folder; an empty
				// folder string leads to the malformed-URL error in the else branch.
				if (!downloadpackage.getLocalFolder().equals("")){
					//get file from local folder
					File destDir = new File(PackageManagerPlugin.getBasePath(downloadpackage.getTarget())+"package_manager"+"/"+
							"temp");
					// The temp folder is created if needed. A stale copy of the archive is deleted
					// first so that makeSingleCopy writes a fresh file.
					if(!destDir.exists())
						destDir.mkdirs();
					File downloaded_file = new File(destDir+"/"+downloadpackage.getfilename());
					if(downloaded_file.exists())
						downloaded_file.delete();

					// The separator between the local folder and the file name is chosen by OS:
					// '/' on Linux and macOS, '\' everywhere else.
					if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
						UpdateComposite.writeDetails("Copying local Package "+downloadpackage.getname()+" from "+downloadpackage.getLocalFolder()+"/"+downloadpackage.getfilename()+" to "+downloaded_file.toString());
						FilesManager.makeSingleCopy(new File(downloadpackage.getLocalFolder()+"/"+downloadpackage.getfilename()), downloaded_file);
					}else{
						UpdateComposite.writeDetails("Copying local Package "+downloadpackage.getname()+" from "+downloadpackage.getLocalFolder()+"\\"+downloadpackage.getfilename()+" to "+downloaded_file.toString());
						FilesManager.makeSingleCopy(new File(downloadpackage.getLocalFolder()+"\\"+downloadpackage.getfilename()), downloaded_file);
					}

					// A local copy reports no partial progress, so the bar jumps straight to its
					// maximum once makeSingleCopy returns.
					UpdateComposite.mybars[index].setSelection(UpdateComposite.mybars[index].getMaximum());
					UpdateComposite.mybars[index].redraw();
					UpdateComposite.downloadtable.redraw();
					UpdateComposite.updateDisplay();
				}else{
					UpdateComposite.installerror=true;
					UpdateComposite.writeDetails("ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url");
					errorString = errorString+"\n"+"ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url";
				}

			}
			//generate info file
			File destDir = new File(PackageManagerPlugin.getBasePath(downloadpackage.getTarget())+"package_manager/temp");
			File infoFile = new File(destDir.toString()+File.separator+downloadpackage.getname()+"_"+downloadpackage.getid()+"_info");
			FilesManager.generateInfoFile(infoFile, downloadpackage);

		} catch (MalformedURLException e1) {
			UpdateComposite.installerror=true;
			UpdateComposite.writeDetails("ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url");
			errorString = errorString+"\n"+"ERROR: Malformed url in package "+downloadpackage.getname()+", maybe package has not any associated url";
		}
	}

	/**
	 * Performs the download of the file.
	 * @param url Originating url
	 * @param downloadpackage Package being downloaded
	 * @param index index of the package within the list
	 * @throws IOException in case of errors during download
	 */
	private static void performDownload(URL url, Package downloadpackage, int index) throws IOException{
		BufferedInputStream in;
		BufferedOutputStream out;
		FileOutputStream file;
		URLConnection urlCon;
		InputStream stream;

		// Proxy credentials and the Basic Authorization header (the package's getencoding() value)
		// are set before getInputStream. Request properties can no longer be changed once the
		// connection is open.
		urlCon = url.openConnection();
		Updates.setProxyLogin(urlCon);
		urlCon.setRequestProperty("Authorization","Basic "+downloadpackage.getencoding());

		// Opening the stream is where connection and HTTP failures surface as IOException;
		// downloadfile catches them and reports them.
		stream = urlCon.getInputStream();
		in = new BufferedInputStream(stream);

		File destDir = new File(PackageManagerPlugin.getBasePath(downloadpackage.getTarget())+"package_manager"+"/"+
				"temp");
		if(!destDir.exists())
			destDir.mkdirs();

		// The archive is written to temp/<filename>, replacing any earlier file of that name.
		file = new FileOutputStream (destDir+"/"+downloadpackage.getfilename());

		int i,
		counter=0,
		size = urlCon.getContentLength();

		out = new BufferedOutputStream(file);

		UpdateComposite.writeDetails("Downloading package "+downloadpackage.getname()+" ...");
		UpdateComposite.updateDisplay();

		byte[] buffer = new byte[UpdateComposite.BUFFER_SIZE];
		int bytes;


		if(size>0)
			UpdateComposite.mybars[index].setMaximum(size);

		while (true){

			// Each pass reads one byte with read() and then up to a buffer's worth. Either read
			// returning -1 ends the loop, and both pieces are written in order, so the file
			// receives every byte.
			if((i=in.read()) == -1){
				break;
			}

			out.write(i);

			bytes =in.read(buffer);

			if (bytes < 0) {

				break;

			}
			out.write(buffer,0,bytes);

			// counter only adds the buffered reads, not the single byte, so the bar lags a little
			// behind the bytes received until the final setSelection(size) below.
			counter+=bytes;

			UpdateComposite.mybars[index].setSelection(counter);

			UpdateComposite.mybars[index].redraw();

			UpdateComposite.downloadtable.redraw();

			UpdateComposite.updateDisplay();

		}
		// flush moves the buffered bytes into the FileOutputStream before that stream is closed
		// directly.
		out.flush();

		in.close();

		file.close();

		stream.close();

		// After the loop the bar is set to the full content length, whatever counter reached.
		UpdateComposite.mybars[index].setSelection(size);

		UpdateComposite.mybars[index].redraw();

		UpdateComposite.downloadtable.redraw();

		UpdateComposite.updateDisplay();

	}

	/**
	 * <p>
	 * This method Installs the selected package, the installation process consists in the extraction
	 * of the Data.tar.gz, Control.tar.gz and Patches.tar.gz. Then depending of the type of the package
	 * it is installed calling the method <b> installNewContent </b> or the method <b>installFix</b>.
	 * If an error occurs in the installation process it uninstall the current operation.
	 * </p>
	 * @param pack the package that is going to be installed
	 * @param id the position in the mybars[] array
	 * @throws IOException in case of an problem opening a file
	 * @throws Exception in case of an error extracting the package files
	 */

	public static void installPackage(Package pack, int id) throws IOException, Exception{
		// The backup folder and installed-file list are reset for this package. errorString is not
		// reset, so it keeps errors from earlier packages.
		backupDir = "";
		installedFiles.clear();
		File path,file,dataDir,controlDir,patchesDir,espDir,readmeFile,licenseFile;
		File dataFile = null, controlFile = null, espFile = null, patchesFile = null;

		boolean success,success2,success3,success4,licenseAccepted=true;

		// path is the extraction folder temp/<name>/ and file is the archive that downloadfile
		// left in temp.
		path = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+"package_manager"+"/"+"temp"+"/"+
				pack.getname()+"/");
		file = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+"package_manager"+"/"+
				"temp"+"/"+pack.getfilename());

		if(file.exists()){

			// The outer archive is unpacked first; it contains the data, control and optional
			// patches and esp sub-archives that are detected below.
			Extract.extractFile(file.toString(),path.toString());

			UpdateComposite.writeDetails("Big file extracted, searching Data, Control and Patches files ...");

			// Only regular files are kept, so folders left by an earlier extraction are not
			// mistaken for sub-archives.
			File[] children = path.listFiles(new FileFilter(){
				public boolean accept(File pathName){
					return(pathName.isFile());
				}
			});
			String separator = "";
			if(PackageManagerPlugin.isWindows()){
				separator = "\\";
			}else{
				separator = "/";
			}
			for(int i = 0; i < children.length; i++){
				// Sub-archives are found by a case-insensitive prefix of the file name: 4
				// characters for data, 7 for control and patches, 3 for esp. For example,
				// Data.tar.gz matches data. If several files match, the last one listed wins. A
				// name shorter than the prefix being tested makes substring throw
				// StringIndexOutOfBoundsException, which leaves installPackage.
				if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+5).equalsIgnoreCase("data")){
					dataFile = new File(children[i].toString());
					UpdateComposite.writeDetails("Data file: "+dataFile);
				}else if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+8).equalsIgnoreCase("control")){
					controlFile = new File(children[i].toString());
					UpdateComposite.writeDetails("Control file: "+controlFile);
				}else if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+8).equalsIgnoreCase("patches")){
					patchesFile = new File(children[i].toString());
					UpdateComposite.writeDetails("Patches file: "+patchesFile);
				}else if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+4).equalsIgnoreCase("esp")){
					espFile = new File(children[i].toString());
					if(PackageManagerPlugin.isXBeeInstalled()){
						UpdateComposite.writeDetails("CodeWarrior file: "+espFile);
					}else{
						UpdateComposite.writeDetails("Digi ESP file: "+espFile);
					}
				}
			}

			// Data and control sub-archives are required; patches and esp are optional and only
			// extracted when found.
			if(dataFile == null || !dataFile.exists()){

				UpdateComposite.writeDetails("ERROR: DATA file of package "+pack.getname()+" is missing");
				errorString = errorString+"\n"+"ERROR: DATA file of package "+pack.getname()+" is missing";
				UpdateComposite.installerror = true;

			}else if(controlFile == null || !controlFile.exists()){

				UpdateComposite.writeDetails("ERROR: CONTROL file of package "+pack.getname()+" is missing");
				errorString = errorString+"\n"+"ERROR: CONTROL file of package "+pack.getname()+" is missing";
				UpdateComposite.installerror = true;

			}else{

				// Each sub-archive is unpacked into its own subfolder (data/, control/, patches/,
				// esp/) of the extraction folder. The later steps read those subfolders directly.
				Extract.extractFile(dataFile.toString(),path+"/"+"data"+"/");

				Extract.extractFile(controlFile.toString(),path+"/"+"control"+"/");

				if(patchesFile != null && patchesFile.exists()){

					Extract.extractFile(patchesFile.toString(),path+"/"+"patches"+"/");

				}
				if(espFile != null && espFile.exists()){

					Extract.extractFile(espFile.toString(),path+"/"+"esp"+"/");

				}

				// Sub-archives are deleted once unpacked. A failed delete throws
				// IllegalArgumentException out of installPackage before any file is installed,
				// leaving the extracted folders in temp.
				success = dataFile.delete();
				if (!success) {

					UpdateComposite.writeDetails("WARNING: Cannot delete "+dataFile);

					throw new IllegalArgumentException("Delete: deletion failed");

				}

				success = controlFile.delete();
				if (!success) {

					UpdateComposite.writeDetails("WARNING: Cannot delete "+controlFile);

					throw new IllegalArgumentException("Delete: deletion failed");

				}

				if(patchesFile != null && patchesFile.exists()){
					success = patchesFile.delete();
					if (!success) {

						UpdateComposite.writeDetails("WARNING: Cannot delete "+patchesFile);

						throw new IllegalArgumentException("Delete: deletion failed");

					}
				}
				if(espFile != null && espFile.exists()){
					success = espFile.delete();
					if (!success) {

						UpdateComposite.writeDetails("WARNING: Cannot delete "+espFile);

						throw new IllegalArgumentException("Delete: deletion failed");

					}
				}			

				// These folders exist only if the matching sub-archive was present, so each later
				// use checks exists() first.
				dataDir = new File(path+"/"+"data"+"/");

				patchesDir = new File(path+"/"+"patches"+"/");

				espDir = new File(path+"/"+"esp"+"/");

				controlDir = new File(path+"/"+"control"+"/");

				//Show the license of the package if there is one.
				licenseFile = new File(controlDir.toString()+"/"+"license.txt");
				if(licenseFile.exists()){
					licenseAccepted = showLicense(licenseFile);
				}

				if(licenseAccepted){

					// The pre-install script and message run before any data file is copied into
					// the target.
					checkPreinst(pack.getname(), pack.getTarget());

					if(dataDir.exists()){

						// A mix package also copies the esp folder into the esp target. Any other
						// package copies only its data folder into its own target.
						if(pack.isMixPackage()){
							installMixPackage(pack, id, dataDir, espDir);
						}else{
							installNewContent(pack, id, dataDir);
						}

						// Patches are applied only after a clean content copy. A copy error skips
						// them, and the rollback below undoes the copy.
						if(patchesDir.exists() && !UpdateComposite.installerror && continue_installation){
							installFix(pack, id, controlDir,patchesDir);
						}

						// From here on continue_installation alone decides between completing the
						// install and rolling back.
						if(UpdateComposite.installerror){

							continue_installation=false;

						}

						if(continue_installation){

							// The readme is shown and also kept as readmes/readme_<id>.txt, which
							// uninstallPackage removes through removeReadmeFile.
							readmeFile = new File(controlDir.toString()+"/"+"readme.txt");

							if (readmeFile.exists()) {

								showReadmeFile(readmeFile);

								copyReadmeFile(readmeFile, pack.getTarget(), pack.getid());

							}


							// The post-install script runs after files, patches and readme are in
							// place; an interrupted script sets installerror, which sends control
							// to the cleanup branch below.
							checkPostinst(pack.getname(), pack.getTarget());

							if(!UpdateComposite.installerror){

								// On success the package is recorded in packagelist and the
								// extraction folder is removed. The archive in temp is kept
								// because uninstallPackage extracts it again.
								addPackageToList(pack.getname(), pack.getTarget(),String.valueOf(pack.getid()), pack.getfilename());

								UpdateComposite.writeDetails("Removing temp files...");

								success2 = FilesManager.deleteDir(path);

								if (!success2) {

									UpdateComposite.writeDetails("WARNING: Cannot delete extracted files of the package");

								}

								UpdateComposite.writeDetails("Package "+pack.getname()+" succesfully installed.");

							}else{
								// Reached when the post-install step raised installerror. The
								// installed data files are deleted and both the extraction folder
								// and the archive are removed, so the package has to be downloaded
								// again.
								UpdateComposite.writeDetails("Removing temp files...");

								FilesManager.deleteFiles(dataDir,id,pack.getTarget());

								success2 = FilesManager.deleteDir(path);

								if (!success2) {

									UpdateComposite.writeDetails("WARNING: Cannot delete extracted files of the package");

								}

								success3 = file.delete();

								if(!success3){

									UpdateComposite.writeDetails("WARNING: Cannot delete file "+pack.getfilename());

								}

								UpdateComposite.writeDetails("ERROR: Installation process of "+pack.getname()+" failed:");

								UpdateComposite.writeDetails(errorString);
							}

						}else{
							// Rollback after a failed content copy or patch step. The backups
							// folder is scanned for entries whose name contains the package name
							// and which are not _info files. Matching is by substring, so a backup
							// of a package whose name contains this one is also collected.
							boolean	found = false;
							ArrayList<File> backupFolders = new ArrayList<File>();
							File backups = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+"package_manager"+"/"+"backups");
							if(backups.exists()){
								File[] packages = backups.listFiles();
								for(int p = 0; p < packages.length; p++){
									if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
										if(packages[p].toString().substring(packages[p].toString().lastIndexOf("\\")+1).contains(pack.getname()) && !packages[p].toString().endsWith("_info")){
											found = true;
											backupFolders.add(packages[p]);
										}
									}else{
										if(packages[p].toString().substring(packages[p].toString().lastIndexOf("/")+1).contains(pack.getname()) && !packages[p].toString().endsWith("_info")){
											found = true;
											backupFolders.add(packages[p]);
										}

									}
								}
							}

							// Copied files are always undone; a backup is restored on top only
							// when one was found, and the newest wins when there are several.
							if(found){
								// if more than one backup
								if(backupFolders.size() > 1){
									// get the most recent
									File latest = backupFolders.get(0);
									// Every folder name goes through the same Date conversion, and
									// that conversion keeps the order of the parsed fields, so the
									// after() comparison picks the most recent backup.
									Date old = new Date();
									Date next = new Date();
									// Backup folders are named
									// <name>;<month>-<day>-<yy>+<hour>.<minutes>.<seconds>, as
									// made by installFix. For example, a path ending in
									// pkg;03-15-12+10.30.45 gives month 03, day 15, year 2012,
									// hour 10, minutes 30 and seconds 45. The split is done on the
									// whole path, so the base path must not contain ';'.
									StringTokenizer st = new StringTokenizer(backupFolders.get(0).toString(),";");
									st.nextToken();
									String dateTime = st.nextToken();
									st = new StringTokenizer(dateTime,"+");
									String date = st.nextToken();
									String time = st.nextToken();
									st = new StringTokenizer(date,"-");
									String month = st.nextToken();
									String day = st.nextToken();
									String year = st.nextToken();
									year = "20"+year;
									st = new StringTokenizer(time,".");
									String hour = st.nextToken();
									String minutes = st.nextToken();
									String seconds = st.nextToken();

									old = new Date(Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day),Integer.valueOf(hour),Integer.valueOf(minutes),Integer.valueOf(seconds));

									for(int i = 1; i < backupFolders.size(); i++){
										st = new StringTokenizer(backupFolders.get(i).toString(),";");
										st.nextToken();
										dateTime = st.nextToken();
										st = new StringTokenizer(dateTime,"+");
										date = st.nextToken();
										time = st.nextToken();
										st = new StringTokenizer(date,"-");
										month = st.nextToken();
										day = st.nextToken();
										year = st.nextToken();
										year = "20"+year;
										st = new StringTokenizer(time,".");
										hour = st.nextToken();
										minutes = st.nextToken();
										seconds = st.nextToken();

										next = new Date(Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day),Integer.valueOf(hour),Integer.valueOf(minutes),Integer.valueOf(seconds));

										if(next.after(old)){
											latest = backupFolders.get(i);
											old = next;
										}
									}
									// Files copied by this attempt are undone before the backup is
									// restored over the target's base path. Restoring first would
									// let undoChanges act on the restored files.
									FilesManager.undoChanges(dataDir,id,pack.getTarget());
									// restore the most recent
									FilesManager.restoreFolder(latest, new File(PackageManagerPlugin.getBasePath(pack.getTarget())), pack.getTarget());
								}else{
									FilesManager.undoChanges(dataDir,id,pack.getTarget());
									// restore the only backup
									FilesManager.restoreFolder(backupFolders.get(0), new File(PackageManagerPlugin.getBasePath(pack.getTarget())), pack.getTarget());
								}
							}else{
								// no backups, only undo changes.
								FilesManager.undoChanges(dataDir,id,pack.getTarget());
							}
							// After a rollback the extraction folder, the archive and the info
							// file from downloadfile are all removed, so a retry starts with a
							// fresh download.
							success2 = FilesManager.deleteDir(path);

							if (!success2) {

								UpdateComposite.writeDetails("WARNING: Cannot delete extracted files of the package");

							}

							success3 = file.delete();

							if(!success3){

								UpdateComposite.writeDetails("WARNING: Cannot delete file "+pack.getfilename());

							}

							// The info file sits next to the archive in temp and is named
							// <name>_<id>_info, the same pattern downloadfile used to create it.
							File infoFile = new File(file.toString().substring(0,file.toString().lastIndexOf(File.separator)+1)+pack.getname()+"_"+pack.getid()+"_info");
							if(infoFile.exists()){
								success4 = infoFile.delete();

								if(!success4){
									UpdateComposite.writeDetails("WARNING: Cannot delete info file of package "+pack.getname());
								}
							}

							UpdateComposite.writeDetails("ERROR: Installation process of "+pack.getname()+" failed:");

							UpdateComposite.writeDetails(errorString);

						}
					}else{

						// A data sub-archive that produced no data/ folder is treated as a failed
						// install. Nothing was copied, so no rollback runs.
						UpdateComposite.writeDetails("ERROR: couldn't find data dir");
						errorString = errorString+"\n"+"ERROR: couldn't find data dir";
						UpdateComposite.installerror = true;
					}
				}else{
					// A refused license stops the install before any script runs or file is
					// copied; only the extracted files stay in temp.
					UpdateComposite.writeDetails("License was not accepted by the user, installation aborted");
					errorString = errorString+"\n"+"ERROR: license not accepted.";
					UpdateComposite.installerror = true;
				}
			}
		}else{

			UpdateComposite.writeDetails("ERROR: Package "+pack.getname()+" is missing");
			errorString = errorString+"\n"+"ERROR: Package "+pack.getname()+" is missing";
			UpdateComposite.installerror = true;

		}
	}

	/**
	 * <p>
	 * Copies all the files that were previously extracted, to the correct directory. 
	 * </p>
	 * @param pack the Package that is going to be copied.
	 * @param id the position of the package in the mybars[] array
	 * @param dataDir the directory where the data files are
	 */
	public static void installNewContent(Package pack, int id, File dataDir){

		// The bar maximum is the number of files in the data folder, so the copy can advance it
		// one step per file.
		int numberOfFiles = FilesManager.listFiles(dataDir);

		UpdateComposite.mybars[id].setMaximum(numberOfFiles);
		// Targets esp, environment, cygwin and python are copied to their own base path; any other
		// target string is treated as environment.
		if(pack.getTarget().equals("esp")){
			if(PackageManagerPlugin.isXBeeInstalled()){
				UpdateComposite.writeDetails("Installing package in CodeWarrior environment");
			}else{
				UpdateComposite.writeDetails("Installing package in Digi ESP environment");
			}
			FilesManager.copyFiles(dataDir,id,"esp", pack);
		}else if(pack.getTarget().equals("environment")){
			UpdateComposite.writeDetails("Installing package in Digi environment");
			FilesManager.copyFiles(dataDir,id,"environment", pack);
		}else if(pack.getTarget().equals("cygwin")){
			UpdateComposite.writeDetails("Installing package in Cygwin environment");
			FilesManager.copyFiles(dataDir,id,"cygwin", pack);
		}else if(pack.getTarget().equals("python")){
			UpdateComposite.writeDetails("Installing package in Python environment");
			FilesManager.copyFiles(dataDir,id,"python", pack);
		}
		else{
			UpdateComposite.writeDetails("Installing package in Digi environment");
			FilesManager.copyFiles(dataDir,id,"environment", pack);
		}
		if(continue_installation){
			// A Kconfig entry is only added on Linux with isDELInstalled() true, for a package
			// whose rootfs value is extras (compared trimmed and case-insensitive) and whose
			// gettype() is not 2.
			if(PackageManagerPlugin.isLinux() && PackageManagerPlugin.isDELInstalled() && pack.getrootfs() != null && pack.gettype() != 2){
				if(pack.getrootfs().toLowerCase().trim().equals("extras")){
					//check if file exists and add to the file
					File Kconfig = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig");
					if(!Kconfig.exists()){
						UpdateComposite.writeDetails("ERROR: Kconfig file of rootfs_extras is missing");
						errorString = errorString+"\n"+"ERROR: Kconfig file of rootfs_extras is missing";
						UpdateComposite.installerror = true;
					}else{
						// The entry has the form source "rootfs/rootfs_extras/<name>/Kconfig";
						// removeKconfigEntry later matches this exact line to delete it.
						String entry = "source \"rootfs/rootfs_extras/"+pack.getname()+"/"+"Kconfig"+"\"";
						addKconfigEntry(entry);
					}
				}
			}

			// Both branches end the same way: the running size counter is reset and the bar is
			// filled, whatever copyFiles managed to copy.
			UpdateComposite.sizeoffiles=0;

			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

			UpdateComposite.mybars[id].redraw();

			UpdateComposite.downloadtable.redraw();

			UpdateComposite.updateDisplay();
		}else{

			UpdateComposite.sizeoffiles=0;

			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

			UpdateComposite.mybars[id].redraw();

			UpdateComposite.downloadtable.redraw();

			UpdateComposite.updateDisplay();
		}
	}

	/**
	 * Like installNewContent, but copies two folders: the data folder goes to the package's target
	 * and the esp folder always goes to the esp target. The bar maximum is the sum of both
	 * folders' file counts.
	 */
	public static void installMixPackage(Package pack, int id, File dataDir, File espDir){
		int numberOfFiles = FilesManager.listFiles(dataDir);
		numberOfFiles += FilesManager.listFiles(espDir);
		UpdateComposite.mybars[id].setMaximum(numberOfFiles);
		if(pack.getTarget().equals("esp")){
			if(PackageManagerPlugin.isXBeeInstalled()){
				UpdateComposite.writeDetails("Installing package in CodeWarrior environment");
			}else{
				UpdateComposite.writeDetails("Installing package in Digi ESP environment");
			}
			FilesManager.copyFiles(dataDir,id,"esp", pack);
		}else if(pack.getTarget().equals("environment")){
			UpdateComposite.writeDetails("Installing package in Digi environment");
			FilesManager.copyFiles(dataDir,id,"environment", pack);
		}else if(pack.getTarget().equals("cygwin")){
			UpdateComposite.writeDetails("Installing package in Cygwin environment");
			FilesManager.copyFiles(dataDir,id,"cygwin", pack);
		}else if(pack.getTarget().equals("python")){
			UpdateComposite.writeDetails("Installing package in Python environment");
			FilesManager.copyFiles(dataDir,id,"python", pack);
		}
		else{
			UpdateComposite.writeDetails("Installing package in Digi environment");
			FilesManager.copyFiles(dataDir,id,"environment", pack);
		}
		// We always copy the esp files indepently of the esp installed in the system
		if(PackageManagerPlugin.isXBeeInstalled()){
			UpdateComposite.writeDetails("Installing package in CodeWarrior environment");
		}else{
			UpdateComposite.writeDetails("Installing package in Digi ESP environment");
		}
		// The esp folder is copied even when it does not exist, since espDir is always built by
		// installPackage; what copyFiles does with a missing folder decides the outcome.
		FilesManager.copyFiles(espDir,id,"esp", pack);
		if(continue_installation){
			if(PackageManagerPlugin.isLinux() && PackageManagerPlugin.isDELInstalled() && pack.getrootfs() != null && pack.gettype() != 2){
				if(pack.getrootfs().toLowerCase().trim().equals("extras")){
					//check if file exists and add to the file
					File Kconfig = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig");
					if(!Kconfig.exists()){
						UpdateComposite.writeDetails("ERROR: Kconfig file of rootfs_extras is missing");
						errorString = errorString+"\n"+"ERROR: Kconfig file of rootfs_extras is missing";
						UpdateComposite.installerror = true;
					}else{
						String entry = "source \"rootfs/rootfs_extras/"+pack.getname()+"/"+"Kconfig"+"\"";
						addKconfigEntry(entry);
					}
				}
			}

			UpdateComposite.sizeoffiles=0;

			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

			UpdateComposite.mybars[id].redraw();

			UpdateComposite.downloadtable.redraw();

			UpdateComposite.updateDisplay();
		}else{

			UpdateComposite.sizeoffiles=0;

			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

			UpdateComposite.mybars[id].redraw();

			UpdateComposite.downloadtable.redraw();

			UpdateComposite.updateDisplay();
		}
	}
	/**
	 * <p>
	 * Installs the patches of the package <b>searching the name of the patches in the file series,</b>
	 *  This method is called from the <b>installPackage</b> method when the installed package
	 *  contains patches.
	 * </p>
	 * @param pack the package that is going to be installed
	 * @param id the position of the package in the mybars[] array
	 * @param controlDir the directory where the files of the control folder are
	 * @param patchesDir the directory where the patches are 
	 */

	public static void installFix(Package pack, int id, File controlDir, File patchesDir){
		// The bar is reset because installFix reuses the bar that the content copy just filled.
		UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMinimum());
		UpdateComposite.mybars[id].redraw();
		UpdateComposite.downloadtable.redraw();
		UpdateComposite.updateDisplay();

		// base picks the patch root with the same target-to-folder mapping as installNewContent,
		// again falling back to environment.
		String base = "";
		File packagebackups = null;
		if(pack.getTarget().equals("esp")){
			base = "esp";
		}else if(pack.getTarget().equals("environment")){
			base = "environment";
		}else if(pack.getTarget().equals("cygwin")){
			base = "cygwin";
		}else if(pack.getTarget().equals("python")){
			base = "python";
		}
		else{
			base = "environment";
		}
		
		// Searching for the series file in the control directory and storing it into an array.
		File[] files = controlDir.listFiles();
		// The series file in the control folder lists the patches in the order they must be
		// applied. Without it, no patch is applied and the bar is simply filled.
		File series = null;
		for(int i = 0; i < files.length;i++){
			if(files[i].getName().equals("series")){
				series = files[i];	
			}
		}
		if(series != null){
			ArrayList<String> patches =  new ArrayList<String>();
			// Patches array.
			//Read the series file, line by line and store each line to an ArrayList<String>
			try{

				// Lines starting with # are skipped; every other line, blank ones included,
				// becomes a patch name and is trimmed only where used. A read error is logged and
				// the patches read so far are kept.
				FileReader reader = new FileReader(series);
				BufferedReader brStore = new BufferedReader(reader);
				String incomming = "";
				boolean Search = true;

				while(Search) {

					incomming = brStore.readLine();

					if(incomming == null) {
						reader.close();
						brStore.close();
						Search = false;
						continue; //jump to next step of the bucle
					}
					if(!incomming.startsWith("#"))
						patches.add(incomming);
				}		

			}catch(Exception e){

				PackageManagerPlugin.debugPrintStackTrace(e);

			}

			//Get the preferences to know if a backup is desired
			if(PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CREATEBACKUP)){
				// With backups enabled, each patch counts twice: once in the backup pass and once
				// in the apply pass. For 3 patches the maximum is 6 and each pass adds 3.
				UpdateComposite.mybars[id].setMaximum(patches.size()*2);
			}else{
				UpdateComposite.mybars[id].setMaximum(patches.size());	
			}

			// Every file the patches touch is checked against its recorded MD5 first. Any mismatch
			// blocks the whole patch set before a backup or patch is made.
			boolean files_modified = files_to_patch_modified(base, patches, pack);


			if(!files_modified){
				//Get the preferences to know if a backup is desired
				if(PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CREATEBACKUP)){

					// Backups go under <base path>/package_manager/backups, which is created if
					// missing.
					File backups = new File(PackageManagerPlugin.getBasePath(base)+"/"+"package_manager"+"/"+"backups");
					if(!backups.exists()){

						backups.mkdirs();	

					}

					// A backup folder created earlier in this installation is reused. In that case
					// no new info file or description prompt is made.
					if(!backupDir.equals("")){
						//a directory has already been created for the backup for this installation
						packagebackups =  new File(backupDir);
					}else{
						//create a directory and a info file with the necessary metadata
						String date = DateUtils.getDateAndTimeBackups();
						// The folder name joins the package name and the date with ';', the format
						// installPackage's rollback parses back into a date.
						packagebackups = new File(backups+"/"+pack.getname()+";"+date);
						if(!packagebackups.exists()){
							packagebackups.mkdirs();
						}
						backupDir = packagebackups.getAbsolutePath();
						createBackupInfo(backups,pack.getname(),date,base);
						// answer stays -1 when the question is switched off, and then the stored
						// write-description option alone decides whether the description dialog
						// opens.
						int answer = -1;
						if(getShowDescriptionConfirmation()){
							MessageDialog dialog = new MessageDialog(new Shell(),"Information", null, "The package "+pack.getname()+" is going to modify some existing files.\nA backup of these files will be created. Would you like to write a description for this backup?", MessageDialog.QUESTION, new String[] {IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.YES_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.NO_LABEL}, 1);
							answer = dialog.open();
						}
						if(answer != -1){
							// Answer indexes follow the button order: 0 is Yes to all (ask now and
							// in later backups), 1 is Yes (ask only now), 2 is No to all (stop
							// asking and stop writing) and 3 is No (skip only this one).
							if(answer == 0){
								//YES_TO_ALL
								setShowDescriptionConfirmation(false);
								setWriteDescriptionOption(true);
								InputDialog indiag = new InputDialog(new Shell(),"Description", "Enter the description for the backup of package "+pack.getname(), null, null);
								int value = indiag.open();
								if(value == IDialogConstants.OK_ID){
									addBackupDescription(packagebackups,indiag.getValue());
								}
							}else if (answer == 1){
								//YES
								InputDialog indiag = new InputDialog(new Shell(),"Description", "Enter the description for the backup of package "+pack.getname(), null, null);
								int value = indiag.open();
								if(value == IDialogConstants.OK_ID){
									addBackupDescription(packagebackups,indiag.getValue());
								}
							}else if(answer == 2){
								//NO_TO_ALL
								setShowDescriptionConfirmation(false);
								setWriteDescriptionOption(false);
							}
						}else{
							if(getWriteDescriptionOption()){
								InputDialog indiag = new InputDialog(new Shell(),"Description", "Enter the description for the backup of package "+pack.getname(), null, null);
								int value = indiag.open();
								if(value == IDialogConstants.OK_ID){
									addBackupDescription(packagebackups,indiag.getValue());
								}
							}
						}				
					}
					// Backup pass: each patch is scanned for file headers and the current copy of
					// every file it changes is saved before any patch runs.
					for(int i = 0; i < patches.size();i++){
						File patch = new File(PackageManagerPlugin.getBasePath(base)+"/"+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(i).trim());

						try{
							FileReader reader = new FileReader(patch);
							BufferedReader brStore = new BufferedReader(reader);
							String incomming = "";
							boolean Search = true;
							while(Search) {
								incomming = brStore.readLine();
								if(incomming == null) {
									reader.close();
									brStore.close();
									Search = false;
									continue; //jump to next step of the bucle
								}
								// A header is a line starting with --- followed at once by a line
								// starting with +++. Only the --- line is used for the file name.
								if(incomming.startsWith("---")){
									String nextLine = brStore.readLine();
									if(nextLine == null) {
										reader.close();
										brStore.close();
										Search = false;
										break;
									}
									if(nextLine.startsWith("+++")){
										// The first token after --- is cut at a tab to drop the
										// timestamp. For example, a line "---
										// a/usr/lib/x.c<tab>time" gives a/usr/lib/x.c.
										StringTokenizer st = new StringTokenizer(incomming," ");
										// ignore the first token
										st.nextToken();
										// first field includes the name of the file to patch
										String file0 = st.nextToken();
										// ignore the time of the last modification
										StringTokenizer st0 = new StringTokenizer(file0, "\t");
										// get the first token that is the name
										String file = st0.nextToken();
										// /dev/null as the old name marks a file the patch
										// creates, so there is nothing to back up. Files that do
										// not exist yet are skipped for the same reason.
										if(!file.equals("/dev/null")){ 
											if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
												File file2 = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+file.substring(file.indexOf("\\")));
												
												//Checks if the file to backup exists, in case it doesn't exist because is a new file, it doesn't
												//perform the backup
												if(file2.exists()){
													FilesManager.backupFile(file2, packagebackups+"\\"+file.substring(file.indexOf("\\"),file.lastIndexOf("\\")),base);
												}
											}else{
												
												// The path from the first / onward is appended to
												// the base path, dropping the leading component the
												// way patch -p1 does. For a/usr/lib/x.c the file is
												// <base>/usr/lib/x.c and its copy goes to <backup
												// folder>/usr/lib.
												File file2 = new File(PackageManagerPlugin.getBasePath(base)+file.substring(file.indexOf("/")));
												
												//Checks if the file to backup exists, in case it doesn't exist because is a new file, it doesn't
												//perform the backup
												
												if(file2.exists()){
													FilesManager.backupFile(file2, packagebackups+"/"+file.substring(file.indexOf("/"),file.lastIndexOf("/")),base);
												}
											}	
										}										
									}

								}
							}
						}catch (Exception e) {
							PackageManagerPlugin.debugPrintStackTrace(e);
						}
						// The bar advances once per patch, even when reading that patch failed.
						UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getSelection()+1);
						UpdateComposite.mybars[id].redraw();
						UpdateComposite.downloadtable.redraw();
						UpdateComposite.updateDisplay();
					}
				}

				// Once the backup has been performed, run the patch command
				for(int j = 0; j < patches.size(); j++){
					// Once any patch fails, the remaining patches are skipped and their bar steps
					// are not added; the final fill after the loop covers them.
					if(!UpdateComposite.installerror){
						String patchFile = (PackageManagerPlugin.getBasePath(base)+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(j).trim());
						UpdateComposite.writeDetails("Applying patch "+patchFile+" ...");
						Process p = null;
						try{
							// patch runs through sh so that the input redirect works. -p1 strips
							// the first path component, -V never makes no backup files, -r
							// /dev/null discards reject output and -d sets the root folder.
							p = Runtime.getRuntime().exec( new String[] {"sh", "-c","patch -p1 -V never -d "+PackageManagerPlugin.getBasePath(base)+" -r "+"/dev/null"+" --verbose <" +patchFile});

							//Extract the inputstream of the process
							InputStream in = p.getInputStream();

							//Extract the error stream of the process
							InputStream err = p.getErrorStream();

							//readers to read the error and input streams.
							InputStreamReader irerr = new InputStreamReader(err);
							InputStreamReader ir = new InputStreamReader(in);
							BufferedReader brerr = new BufferedReader(irerr);
							BufferedReader br = new BufferedReader(ir);

							String lineread=null;
							String linereaderr=null;

							// Print the streams and check possible errors.
							while( (lineread = br.readLine()) != null ){
								// Standard output is read to its end before standard error, and
								// only lines containing Hunk or Patching are logged.
								if(lineread.contains("Hunk") || lineread.contains("Patching"))
									UpdateComposite.writeDetails(lineread);
							}
							// Error lines are logged and added to errorString, except the one
							// about removing /dev/null, which comes from sending rejects there.
							while( (linereaderr = brerr.readLine()) != null ){
								if(!linereaderr.contains("Can't remove file /dev/null")){
									UpdateComposite.writeDetails(linereaderr);
									errorString = errorString+"\n"+linereaderr;
								}
							}
							try{
								int errno = p.waitFor();

								// A nonzero exit reverses patches j down to 0 with -R, including
								// the one that just failed. For a failure at the third patch (j =
								// 2) the third, second and first are reverted in that order.
								if(errno != 0){
									UpdateComposite.writeDetails("ERROR: Cannot apply patch "+patchFile+", starting process to undo changes.");
									errorString = errorString+"\n"+"ERROR: Cannot apply patch "+patchFile;
									UpdateComposite.installerror = true;
									int f = j;
									while(f >= 0){
										patchFile = (PackageManagerPlugin.getBasePath(base)+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(f).trim());
										// Failures while reverting are only logged, because
										// installerror is already set and the rollback in
										// installPackage runs next.
										p = Runtime.getRuntime().exec( new String[] {"sh", "-c","patch -p1 -R -V never -d "+PackageManagerPlugin.getBasePath(pack.getTarget())+" -r "+"/dev/null"+" --verbose <" +patchFile});
										in = p.getInputStream();
										err = p.getErrorStream();
										irerr = new InputStreamReader(err);
										ir = new InputStreamReader(in);
										brerr = new BufferedReader(irerr);
										br = new BufferedReader(ir);

										lineread=null;
										linereaderr=null;

										while( (lineread = br.readLine()) != null ){
											if(lineread.contains("Hunk") || lineread.contains("Patching"))
												UpdateComposite.writeDetails(lineread);
										}
										while( (linereaderr = brerr.readLine()) != null ){
											if(!linereaderr.contains("Can't remove file /dev/null"))
												UpdateComposite.writeDetails(linereaderr);
										}
										try{
											errno = p.waitFor();
											if(errno != 0){
												UpdateComposite.writeDetails("ERROR: Cannot uninstall patch "+patchFile);
												errorString = errorString+"\n"+"ERROR: Cannot uninstall patch "+patchFile;
											}
										}catch(InterruptedException e){
											UpdateComposite.writeDetails("ERROR: Uninstall patch process of "+patchFile+" interrumped");
											errorString = errorString+"\n"+"ERROR: Uninstall patch process of "+patchFile+" interrumped";
											UpdateComposite.installerror = true;
										}
										f--;
									}
								}
							}catch(InterruptedException e){
								UpdateComposite.writeDetails("ERROR: Patch process of "+patchFile+" interrumped");
								errorString = errorString+"\n"+"ERROR: Patch process of "+patchFile+" interrumped";
								UpdateComposite.installerror = true;
							}

						}catch (IOException e) {
							UpdateComposite.writeDetails("ERROR: Cannot create process to apply patch "+patchFile);
							errorString = errorString+"\n"+"ERROR: Cannot create process to apply patch "+patchFile;
							UpdateComposite.installerror = true;
						}
						UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getSelection()+1);
						UpdateComposite.mybars[id].redraw();
						UpdateComposite.downloadtable.redraw();
						UpdateComposite.updateDisplay();
					}
				}
			}else{
				// With modified files no patch is applied. Setting installerror makes
				// installPackage roll back the content it copied.
				UpdateComposite.installerror=true;
				UpdateComposite.writeDetails("ERROR: Cannot apply patches because some of the files to patch have been modified externally.");
				errorString = errorString+"\n"+"ERROR: Cannot apply patches because some of the files to patch have been modified externally.";
			}
			//Updates the correspond MD5sum for the affected files.
			if(!UpdateComposite.installerror)
				update_md5_patched_files(base, patches, pack);
			
			// The MD5 chain of every patched file is refreshed only after a clean run, so the next
			// patch check compares against the patched contents.
			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());
			UpdateComposite.mybars[id].redraw();
			UpdateComposite.downloadtable.redraw();
			UpdateComposite.updateDisplay();
		}else{
			// A patches folder without a series file applies nothing and just fills the bar.
			UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());
			UpdateComposite.mybars[id].redraw();
			UpdateComposite.downloadtable.redraw();
			UpdateComposite.updateDisplay();
		}

	} 


	/**
	 * This method uninstall the specified package it calls uninstallNewContent or uninstallFix depending of the type of the package.
	 * @param pack is the package that is going to be uninstalled
	 * @param id the position of this package in the mybars[] array
	 */
	public static void uninstallPackage(Package pack, int id) {
		// Uninstall needs the archive that installPackage left in temp, since the list of files to
		// remove comes from its data sub-archive.
		backupDir = "";
		installedFiles.clear();
		File file,fileDir,dataDir,controlDir,patchesDir;
		
		file = new File (PackageManagerPlugin.getBasePath(pack.getTarget())+"/"+"package_manager"+"/"+"temp"+"/"+pack.getfilename());
		fileDir = new File (PackageManagerPlugin.getBasePath(pack.getTarget())+"/"+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/");

		if(!file.exists()){

			UpdateComposite.writeDetails("ERROR: Cannot find the package "+pack.getfilename()+" in your system, aborting uninstall");
			errorString = errorString+"\n"+"ERROR: Cannot find the package "+pack.getfilename()+" in your system, aborting uninstall";
			UpdateComposite.uninstallerror = true;
			return;
		}
		else{

			try {

				// IOException and any other exception are handled the same way: the error is
				// logged, uninstallerror is set and nothing is removed.
				Extract.extractFile(file.toString(), fileDir.toString());

				UpdateComposite.writeDetails("Big file extracted, looking for data, control and patches files...");

			}catch(IOException e){

				UpdateComposite.writeDetails("ERROR: Cannot extract package "+pack.getfilename()+" to uninstall, aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract package "+pack.getfilename()+" to uninstall, aborting uninstall";
				UpdateComposite.uninstallerror = true;
				PackageManagerPlugin.debugPrintStackTrace(e);
				return;

			}catch (Exception e) {

				UpdateComposite.writeDetails("ERROR: Cannot extract package "+pack.getfilename()+" to uninstall, aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract package "+pack.getfilename()+" to uninstall, aborting uninstall";
				UpdateComposite.uninstallerror = true;
				PackageManagerPlugin.debugPrintStackTrace(e);
				return;
			}
		}
		File dataFile = null, controlFile = null, patchesFile = null;
		String separator = "";
		if(PackageManagerPlugin.isWindows()){
			separator = "\\";
		}else{
			separator = "/";
		}
		// The same prefix detection as installPackage, without the esp prefix, so an esp
		// sub-archive is not extracted during uninstall.
		File[] children = fileDir.listFiles(new FileFilter(){
			public boolean accept(File pathName){
				return(pathName.isFile());
			}
		});
		for(int i = 0; i < children.length; i++){
			if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+5).equalsIgnoreCase("data")){
				dataFile = new File(children[i].toString());
			}else if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+8).equalsIgnoreCase("control")){
				controlFile = new File(children[i].toString());
			}else if(children[i].toString().substring(children[i].toString().lastIndexOf(separator)+1,children[i].toString().lastIndexOf(separator)+8).equalsIgnoreCase("patches")){
				patchesFile = new File(children[i].toString());
			}
		}
		// The data sub-archive is required; the patches sub-archive is unpacked in the same step
		// when present, so a patches failure also aborts the uninstall.
		if(dataFile == null){
			UpdateComposite.writeDetails("ERROR: The data file of "+pack.getname()+" is missing, aborting the uninstall");
			errorString = errorString+"\n"+"ERROR: The data file of "+pack.getname()+" is missing, aborting the uninstall";
			UpdateComposite.uninstallerror = true;
			return;
		}else{
			try {
				Extract.extractFile(dataFile.toString(), fileDir+"/"+"data"+"/");
				if(patchesFile != null && patchesFile.exists())
					Extract.extractFile(patchesFile.toString(),fileDir+"/"+"patches"+"/");
			}catch(IOException e){
				UpdateComposite.writeDetails("ERROR: Cannot extract files from data file of "+pack.getname()+" , aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract files from data file of "+pack.getname();
				PackageManagerPlugin.debugPrintStackTrace(e);
				UpdateComposite.uninstallerror = true;
				return;
			}catch (Exception e) {
				UpdateComposite.writeDetails("ERROR: Cannot extract files from data file of "+pack.getname()+" , aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract files from data file of "+pack.getname();
				PackageManagerPlugin.debugPrintStackTrace(e);
				UpdateComposite.uninstallerror = true;
				return;
			}
		}
		// The control sub-archive is required because the series file and the uninstall scripts
		// are read from it.
		if(controlFile == null){
			UpdateComposite.writeDetails("ERROR: The control file of "+pack.getname()+" is missing, aborting the uninstall");
			errorString = errorString+"\n"+"ERROR: The control file of "+pack.getname()+" is missing";
			UpdateComposite.uninstallerror = true;
			return;
		}else{
			try {
				Extract.extractFile(controlFile.toString(), fileDir+"/"+"control"+"/");
			}catch (IOException e) {
				UpdateComposite.writeDetails("ERROR: Cannot extract files from control file of "+pack.getname()+" , aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract files from control file of "+pack.getname();
				PackageManagerPlugin.debugPrintStackTrace(e);
				UpdateComposite.uninstallerror = true;
				return;
			}catch (Exception e) {
				UpdateComposite.writeDetails("ERROR: Cannot extract files from control file of "+pack.getname()+" , aborting uninstall");
				errorString = errorString+"\n"+"ERROR: Cannot extract files from control file of "+pack.getname();
				PackageManagerPlugin.debugPrintStackTrace(e);
				UpdateComposite.uninstallerror = true;
				return;
			}
		}

		// The pre-uninstall script and message run before any file is removed.
		checkpreuninst(pack.getname(), pack.getTarget());

		dataDir = new File(fileDir.toString()+"/"+"data"+"/");

		controlDir = new File(fileDir.toString()+"/"+"control"+"/");

		patchesDir = new File(fileDir.toString()+"/"+"patches"+"/");

		// Only type 1 reverts patches, and it does so before deleting the data files. Types 0, 2,
		// 3 and 4 only delete data files, and any other type removes nothing.
		switch(pack.gettype()){

		case 0:

			uninstallNewContent(pack,id,dataDir);

			break;

		case 1:

			if(patchesDir.exists()){

				uninstallFix(pack,id,controlDir,patchesDir);

			}
			uninstallNewContent(pack,id,dataDir);

			break;

		case 2:

			uninstallNewContent(pack,id,dataDir);

			break;
		case 3:

			uninstallNewContent(pack,id,dataDir);

			break;
		case 4:

			uninstallNewContent(pack,id,dataDir);

			break;
		}
		// The post-uninstall step and list removal run only if removal raised no error, so a
		// failed uninstall keeps the package listed as installed.
		if(!UpdateComposite.uninstallerror){
			checkpostuninst(pack.getname(),pack.getTarget());

			try {
				removePackageFromList(pack.getname(),pack.getTarget());
			} catch (IOException e) {
				UpdateComposite.writeDetails("ERROR: Cannot delete package from installed list");
				errorString = errorString+"\n"+"ERROR: Cannot delete package from installed list";
				PackageManagerPlugin.debugPrintStackTrace(e);
				UpdateComposite.uninstallerror = true;
				return;
			}

			if(!UpdateComposite.uninstallerror){

				UpdateComposite.writeDetails("Removing temp files...");

				// Cleanup removes the saved readme, the extraction folder, the archive and the
				// info file. If either delete fails the package is reported as only partly
				// uninstalled.
				removeReadmeFile(pack.getTarget(),pack.getid());

				boolean success = FilesManager.deleteDir(fileDir);

				if (!success) {

					UpdateComposite.writeDetails("WARNING: Cannot delete extracted files of "+pack.getname());

				}

				UpdateComposite.writeDetails("Removing file "+file+" ...");

				boolean success2 = file.delete();

				if(!success2){

					UpdateComposite.writeDetails("WARNING: Cannot delete file "+pack.getfilename());

				}

				if (success && success2) {

					UpdateComposite.writeDetails("Package "+pack.getname()+" succesfully uninstalled.");

				}else{

					UpdateComposite.writeDetails("Package "+pack.getname()+" partially uninstalled, temp files couldn't be removed");

				}
				//remove the file containing the package information
				File infoFile = new File(file.toString().substring(0,file.toString().lastIndexOf(File.separator)+1)+pack.getname()+"_"+pack.getid()+"_info");
				if(infoFile.exists()){
					boolean success4 = infoFile.delete();
					if(!success4){
						UpdateComposite.writeDetails("WARNING: Cannot delete info file of package "+pack.getname());
					}
				}
			}else{

				UpdateComposite.writeDetails("ERROR: Package "+pack.getname()+" has not been uninstalled succesfully:");

				UpdateComposite.writeDetails(errorString);
			}
		}else{

			UpdateComposite.writeDetails("ERROR: Package "+pack.getname()+" has not been uninstalled succesfully");

			UpdateComposite.writeDetails(errorString);
		}
	}

	/**
	 * This method remove all the installed files associated with the package, it is called from uninstallPackage.
	 * @param pack is the package that is goint to be uninstalled
	 * @param id the position in the mybars[] array
	 * @param dataDir is the directory where the files are.
	 */
	public static void uninstallNewContent(Package pack, int id, File dataDir){

		// found records whether any backup folder of this package exists, which decides if the
		// restore question is asked.
		boolean found = false;

		UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMinimum());

		UpdateComposite.mybars[id].redraw();

		UpdateComposite.downloadtable.redraw();

		UpdateComposite.updateDisplay();

		int numberOfFiles = FilesManager.listFiles(dataDir);

		// One step more than the file count, so the bar is not full after deleteFiles alone; the
		// final fill marks the end of the whole method.
		UpdateComposite.mybars[id].setMaximum(numberOfFiles+1);

		//Delete the files installed in the system.
		FilesManager.deleteFiles(dataDir,id,pack.getTarget());

		// Backups are looked for only when deleting the files succeeded. Unlike the install
		// rollback, only folders count here, so the _info files next to them are skipped twice
		// over.
		ArrayList<File> backupFolders = new ArrayList<File>();

		// Check if there are backups and ask for restoration
		if(!UpdateComposite.uninstallerror){
			File backups1 = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+"package_manager"+"/"+"backups");
			if(backups1.exists()){

				File[] packages1 = backups1.listFiles();
				for(int p = 0; p < packages1.length; p++){
					if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
						if(packages1[p].isDirectory() && packages1[p].toString().substring(packages1[p].toString().lastIndexOf("\\")+1).contains(pack.getname()) && !packages1[p].toString().endsWith("_info")){
							found = true;
							backupFolders.add(packages1[p]);
						}
					}else{
						if(packages1[p].isDirectory() && packages1[p].toString().substring(packages1[p].toString().lastIndexOf("/")+1).contains(pack.getname()) && !packages1[p].toString().endsWith("_info")){
							found = true;
							backupFolders.add(packages1[p]);
						}
					}
				}

			}
		}
		if(found){
			// Yes (index 0) is the default button; any other return value, such as No, leaves the
			// restored state untouched.
			MessageDialog confirmDialog = new MessageDialog(new Shell(),"Backup restoration", null, "The installation of package "+pack.getname()+" overwrote some files and a backup of them was created ["+backupFolders.size()+" backup(s) found]. Do you want to restore any of these backups? (if unsure click Yes)", MessageDialog.QUESTION,new String[] {"Yes","No"}, 0);
			int returnCode = confirmDialog.open();
			boolean restore = true;
			if(returnCode == 0){
				//default
				restore = true;
			}else{
				restore = false;
			}

			if(restore){
				// With several backups the user picks one from a single-selection list. Cancel, or
				// OK with no selection, restores nothing; a single backup is restored without a
				// list.
				if(backupFolders.size() > 1){
					BackupsList eList = new BackupsList(new Shell(), new BackupListLabelProvider());
					eList.setElements(backupFolders.toArray());
					eList.setBlockOnOpen(true);
					eList.setEmptySelectionMessage("Select one backup");
					eList.setMessage("Wich of the following backups of the package "+pack.getname()+" do you want to restore?");
					eList.setMultipleSelection(false);
					eList.setTitle("Select the backup");
					int ret = eList.open();
					eList.setSize(300, 500);
					if(ret == IDialogConstants.OK_ID){
						File selection = BackupsList.getSelectedItem();
						if(selection != null){
							FilesManager.restoreFolder(selection, new File(PackageManagerPlugin.getBasePath(pack.getTarget())),pack.getTarget());
						}
					}
				}else{
					FilesManager.restoreFolder(backupFolders.get(0), new File(PackageManagerPlugin.getBasePath(pack.getTarget())),pack.getTarget());
				}
			}
		}else{
			UpdateComposite.writeDetails("No backups of "+pack.getname()+" found.");
		}

		if(!UpdateComposite.uninstallerror){
			// Same conditions as installNewContent, so the Kconfig entry is removed only where it
			// could have been added. A failed removal sets uninstallerror and blocks the list
			// removal in uninstallPackage.
			if(PackageManagerPlugin.isLinux() && PackageManagerPlugin.isDELInstalled() && pack.getrootfs() != null && pack.gettype() != 2){
				if(pack.getrootfs().toLowerCase().trim().equals("extras")){
					//check if file exists and remove the entry of this file.
					File Kconfig = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig");
					if(!Kconfig.exists()){
						UpdateComposite.writeDetails("ERROR: Kconfig file of rootfs_extras is missing");
						errorString = errorString+"\n"+"ERROR: Kconfig file of rootfs_extras is missing";
						UpdateComposite.uninstallerror = true;
					}else{
						String entry = "source \"rootfs/rootfs_extras/"+pack.getname()+"/"+"Kconfig"+"\"";
						try {
							removeKconfigEntry(entry);
						} catch (IOException e) {
							UpdateComposite.writeDetails("ERROR: Cannot remove the entry of "+pack.getname()+" from Kconfig file");
							errorString = errorString+"\n"+"ERROR: Cannot remove the entry of "+pack.getname()+" from Kconfig file";
							UpdateComposite.uninstallerror=true;
							PackageManagerPlugin.debugPrintStackTrace(e);
						}
					}
				}
			}			
		}

		UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

		UpdateComposite.mybars[id].redraw();

		UpdateComposite.downloadtable.redraw();

		UpdateComposite.updateDisplay();

	}

	/**
	 * This method removes the patches of the package, in reverse order.
	 * @param pack is the package that is going to be uninstalled
	 * @param id the position in the mybars[] array
	 * @param controlDir is the directory where the files of the control folder are
	 * @param patchesDir is the directory where the patches are.
	 */

	public static void uninstallFix(Package pack, int id, File controlDir, File patchesDir){

		// The series file is read the same way as in installFix, so both methods work from the
		// same patch list.
		File[] files = controlDir.listFiles();

		File series = null;

		for(int i = 0; i < files.length;i++){

			if(files[i].getName().equals("series")){

				series = files[i];

			}
		}

		if(series!=null){

			ArrayList<String> patches =  new ArrayList<String>();

			try{

				FileReader reader = new FileReader(series);
				BufferedReader brStore = new BufferedReader(reader);
				String incomming = "";
				boolean Search = true;
				while(Search) {
					incomming = brStore.readLine();
					if(incomming == null) {
						reader.close();
						brStore.close();
						Search = false;
						continue; //jump to next step of the bucle
					}
					if(!incomming.startsWith("#"))
						patches.add(incomming);
				}		

			}catch(Exception e){
				PackageManagerPlugin.debugPrintStackTrace(e);
			}

			// One bar step per patch, advanced after each patch whether it reverted or failed.
			UpdateComposite.mybars[id].setMaximum(patches.size());	

			for(int j = 0; j < patches.size(); j++){
				// Patches are reverted from last to first: index size-1-j. For series [a, b, c], c
				// is reverted first and a last.
				String patchFile = (PackageManagerPlugin.getBasePath(pack.getTarget())+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(patches.size()-j-1).trim());				
				UpdateComposite.writeDetails("Uninstalling patch "+patchFile+" ...");

				Process p = null;
				try{
					// The same patch command as in installFix with -R, run against the target's
					// base path.
					p = Runtime.getRuntime().exec( new String[] {"sh", "-c","patch -p1 -R -V never -d "+PackageManagerPlugin.getBasePath(pack.getTarget())+" -r "+"/dev/null"+" --verbose <" +patchFile});

					//Extract the inputstream of the process
					InputStream in = p.getInputStream();

					//Extract the error stream of the process
					InputStream err = p.getErrorStream();

					//readers to read the error and input streams.
					InputStreamReader irerr = new InputStreamReader(err);
					InputStreamReader ir = new InputStreamReader(in);
					BufferedReader brerr = new BufferedReader(irerr);
					BufferedReader br = new BufferedReader(ir);

					String lineread=null;
					String linereaderr=null;

					// Print the streams and check possible errors.
					while( (lineread = br.readLine()) != null ){
						if(lineread.contains("Hunk") || lineread.contains("Patching"))
							UpdateComposite.writeDetails(lineread);
					}
					while( (linereaderr = brerr.readLine()) != null ){
						if(!linereaderr.contains("Can't remove file /dev/null")){
							UpdateComposite.writeDetails(linereaderr);
							errorString = errorString+"\n"+linereaderr;
						}
					}
					try{
						int errno = p.waitFor();
						// A failed revert sets uninstallerror but the loop goes on with the
						// remaining patches. The data files are still removed afterwards and the
						// list entry is kept.
						if(errno != 0){
							UpdateComposite.writeDetails("ERROR: Cannot uninstall patch "+patchFile);
							errorString = errorString+"\n"+"ERROR: Cannot uninstall patch "+patchFile;
							UpdateComposite.uninstallerror=true;
						}
					}catch(InterruptedException e){
						UpdateComposite.writeDetails("ERROR: Uninstall patch process of "+patchFile+" interrumped");
						errorString = errorString+"\n"+"ERROR: Uninstall patch process of "+patchFile+" interrumped";
						UpdateComposite.uninstallerror=true;
					}
				}catch (IOException e) {
					UpdateComposite.writeDetails("ERROR: Cannot create process to uninstall patch "+patchFile);
					errorString = errorString+"\n"+"ERROR: Cannot create process to uninstall patch "+patchFile;
					UpdateComposite.uninstallerror = true;
				}
				UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getSelection()+1);
				UpdateComposite.mybars[id].redraw();
				UpdateComposite.downloadtable.redraw();
				UpdateComposite.updateDisplay();
			}
			// MD5 chains are refreshed only when every revert succeeded, using the target name as
			// base.
			if(!UpdateComposite.uninstallerror)
				update_md5_patched_files(pack.getTarget(),patches,pack);
		}	
		UpdateComposite.mybars[id].setSelection(UpdateComposite.mybars[id].getMaximum());

		UpdateComposite.mybars[id].redraw();

		UpdateComposite.downloadtable.redraw();

		UpdateComposite.updateDisplay();
	}



	/**
	 * Runs control/preinst if present, then shows control/preinstmessage. A script exit code other
	 * than zero gives only a warning and never stops the install.
	 */
	public static void checkPreinst(String packageName,String target){
		File preinstall = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"preinst");

		if(preinstall.exists()){

			UpdateComposite.writeDetails("Executing pre-install Script ...");

			try {
				String EspPath = PackageManagerPlugin.getDigiESPPath();

				// On Linux and macOS the script runs under /bin/bash with EspPath, without its
				// trailing slash, as its only argument.
				if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
					if(EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					// Standard output is discarded and only standard error is collected, so
					// draining that one stream before waitFor is enough for the process to finish.
					Process p = new ProcessBuilder(new String[] {"/bin/bash", preinstall.toString(), EspPath}).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

					try{
						InputStream s = p.getErrorStream();
						int c = -1;
						String message = "";
						while((c = s.read()) != -1){
							message = message+(char)c;
							PackageManagerPlugin.debugPrint((char)c);
						}
						UpdateComposite.writeDetails(message);
						int errno=p.waitFor();

						if(errno != 0){
							UpdateComposite.writeDetails("Warning: Could not execute pre-install script.");
						}else{
							UpdateComposite.writeDetails("Pre-install script executed.");
						}

					}catch(InterruptedException e){
						UpdateComposite.writeDetails("Warning: Process to execute pre-install script interrumped.");
						// Only an interrupted wait turns a script problem into an install error.
						UpdateComposite.installerror=true;
					}
				}else{
					// On other systems the script runs through Cygwin's bash with --login. EspPath
					// loses its trailing separator, backslashes become slashes and spaces are
					// escaped. For example, C:\My Dir\ becomes C:/My\ Dir.
					if(EspPath.endsWith("\\") || EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					// Command clean
					EspPath = EspPath.replace("\\", "/");
					EspPath = escapePath(EspPath);
					// Call Cygwin bash.exe to execute the script
					try{
						String scriptPath = preinstall.toString();
						scriptPath = scriptPath.replace("\\", "/");
						String parameter = " "+EspPath;
						String cygwinDir = PackageManagerPlugin.getCygwinPath();
						cygwinDir = cygwinDir.replace("\\", "/");
						// The script and its argument form one -c command string, which is why
						// escapePath protects spaces in both.
						String[] command = new String[]{cygwinDir+"bin"+"/"+"bash"+".exe","--login","-c",escapePath(scriptPath)+parameter};
						File dir = new File(cygwinDir+"bin");
						ProcessBuilder pb = new ProcessBuilder(command);
						pb.directory(dir);
						// Standard error is merged into standard output, which is read to its end.
						// The exit code is not checked in this branch.
						pb.redirectErrorStream(true);
						Process startRemote = pb.start();

						int c = -1;
						InputStream out = startRemote.getInputStream();

						String message = "";
						while ((c = out.read()) != -1) {
							message = message+(char)c;	
						}
						UpdateComposite.writeDetails(message);
					}catch (IOException e) {
						UpdateComposite.writeDetails("Warning: Cannot start the process to execute pre-install script.");
					}

				}
			}catch(IOException e){

				UpdateComposite.writeDetails("Warning: Cannot create process to execute pre-install script.");

			}
		}else{

			UpdateComposite.writeDetails("No pre-install Script");

		}
		// The whole message file is shown as one information dialog. A file that fails to open
		// gives an empty dialog after the error is logged.
		File preinstallmessage = new File(PackageManagerPlugin.getBasePath(target)+"/"+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"preinstmessage");

		if(preinstallmessage.exists()){

			String message = "";

			try {
				FileReader frStore = new FileReader(preinstallmessage);
				BufferedReader brStore = new BufferedReader(frStore);
				String incomming = "";
				boolean bSearch = true;
				while(bSearch){
					try {
						incomming = brStore.readLine();
						if (incomming == null) {
							brStore.close();
							frStore.close();
							bSearch = false;
							continue; //jump to next step of the bucle
						}
						message = message +incomming+"\n";

					} catch (IOException e) {

						UpdateComposite.writeDetails("ERROR: Cannot read pre-install message of "+packageName);
						errorString = errorString+"\n"+"ERROR: Cannot read pre-install message of "+packageName;
						PackageManagerPlugin.debugPrintStackTrace(e);

					}
				}	
			}catch (FileNotFoundException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot open pre-install message of "+packageName);
				errorString = errorString+"\n"+"ERROR: Cannot open pre-install message of "+packageName;
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}
			MessageDialog.openInformation(new Shell(), "information", message);
		}else{
			UpdateComposite.writeDetails("No pre-install Message");
		}
	}

	/**
	 * Runs control/postinst the same way checkPreinst runs preinst, then handles
	 * control/postinstmessage.
	 */
	public static void checkPostinst(String packageName,String target){
		File postinstall = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"postinst");

		if(postinstall.exists()){

			UpdateComposite.writeDetails("Executing post-install Script ...");

			try {
				String EspPath = PackageManagerPlugin.getDigiESPPath();

				if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
					if(EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					Process p = new ProcessBuilder(new String[] {"/bin/bash", postinstall.toString(), EspPath}).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

					try{
						InputStream s =p.getErrorStream();
						int c = -1;
						String message = "";
						while((c = s.read()) != -1){
							message = message+(char)c;
							PackageManagerPlugin.debugPrint((char)c);
						}
						UpdateComposite.writeDetails(message);
						int errno=p.waitFor();

						if(errno != 0){
							UpdateComposite.writeDetails("Warning: Could not execute post-install script.");
						}else{
							UpdateComposite.writeDetails("Post-install script executed.");
						}

					}catch(InterruptedException e){
						UpdateComposite.writeDetails("Warning: Process to execute post-install script interrumped.");
						UpdateComposite.installerror=true;
					}
				}else{
					if(EspPath.endsWith("\\") || EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					EspPath = EspPath.replace("\\", "/");
					EspPath = escapePath(EspPath);
					try{
						String scriptPath = postinstall.toString();
						scriptPath = scriptPath.replace("\\", "/");
						String parameter = " "+EspPath;
						String cygwinDir = PackageManagerPlugin.getCygwinPath();
						cygwinDir = cygwinDir.replace("\\", "/");
						String[] command = new String[]{cygwinDir+"bin"+"/"+"bash"+".exe","--login","-c",escapePath(scriptPath)+parameter};
						File dir = new File(cygwinDir+"bin");
						ProcessBuilder pb = new ProcessBuilder(command);
						pb.directory(dir);
						pb.redirectErrorStream(true);
						Process startRemote = pb.start();

						int c = -1;
						InputStream out = startRemote.getInputStream();

						String message = "";
						while ((c = out.read()) != -1) {
							message = message+(char)c;	
						}
						UpdateComposite.writeDetails(message);
					}catch (IOException e) {
						UpdateComposite.writeDetails("Warning: Cannot start the process to execute post-install script.");
					}
				}
			}catch(IOException e){

				UpdateComposite.writeDetails("Warning: Cannot create process to execute post-install script.");

			}
		}else{

			UpdateComposite.writeDetails("No post-install Script");

		}
		File postinstallmessage = new File(PackageManagerPlugin.getBasePath(target)+"/"+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"postinstmessage");

		if(postinstallmessage.exists()){

			boolean restart = false;

			String message = "";

			// Collects the files named by -R lines, each resolved against a target's base path.
			ArrayList<String> filesToDelete = new ArrayList<String>();
			try {
				FileReader frStore = new FileReader(postinstallmessage);
				BufferedReader brStore = new BufferedReader(frStore);
				String incomming = "";
				boolean bSearch = true;
				while(bSearch){
					try {
						incomming = brStore.readLine();
						if (incomming == null) {
							brStore.close();
							frStore.close();
							bSearch = false;
							continue; //jump to next step of the bucle
						}
						// A line starting with ** turns on restart mode and is not shown. Lines
						// starting with -R name files, and every other line becomes part of the
						// message.
						if(incomming.startsWith("**") || incomming.startsWith("-R")) {
							if(incomming.startsWith("**")) {
								restart = true;
							}
							else if (incomming.startsWith("-R")){
								// A -R line needs three space-separated tokens: -R, a target and a
								// path. For example, -R environment /lib/x.so gives the
								// environment base path followed by /lib/x.so. With fewer tokens
								// nextToken throws NoSuchElementException.
								StringTokenizer st = new StringTokenizer(incomming," ");
								st.nextToken();
								String base = st.nextToken().trim();
								filesToDelete.add(PackageManagerPlugin.getBasePath(base)+st.nextToken().trim());
							}
						}else{
							message = message +incomming+"\n";
						}

					} catch (IOException e) {

						UpdateComposite.writeDetails("ERROR: Cannot read post-install message of "+packageName);
						errorString = errorString+"\n"+"ERROR: Cannot read post-install message of "+packageName;
						PackageManagerPlugin.debugPrintStackTrace(e);

					}
				}	
			}catch (FileNotFoundException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot open post-install message of "+packageName);
				errorString = errorString+"\n"+"ERROR: Cannot open post-install message of "+packageName;
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}
			// In restart mode the text is handed to UpdateComposite to show later together with
			// the restart request; otherwise it is shown now.
			if(restart){
				UpdateComposite.setRestartMessage(message);
				UpdateComposite.setNeedsRestart(true);
			}else{
				MessageDialog.openInformation(new Shell(), "Information", message);
			}

		}else{
			UpdateComposite.writeDetails("No post-install Message");
		}
	}

	/**
	 * Mirrors checkPreinst for control/preuninst and control/preuninstmessage; script failures are
	 * only warnings and do not stop the uninstall.
	 */
	public static void checkpreuninst(String packageName,String target){
		File preuninstall = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"preuninst");

		if(preuninstall.exists()){

			UpdateComposite.writeDetails("Executing pre-uninstall Script ...");

			try {
				String EspPath = PackageManagerPlugin.getDigiESPPath();

				if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
					if(EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					// Like the install scripts, standard output is discarded and standard error is
					// collected and logged.
					Process p = new ProcessBuilder(new String[] {"/bin/bash", preuninstall.toString(), EspPath}).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
					try{
						InputStream s =p.getErrorStream();
						int c = -1;
						String message = "";
						while((c = s.read()) != -1){
							message = message+(char)c;
							PackageManagerPlugin.debugPrint((char)c);
						}
						UpdateComposite.writeDetails(message);
						int errno=p.waitFor();

						if(errno != 0){

							UpdateComposite.writeDetails("Warning: Could not execute pre-uninstall script.");

						}else{

							UpdateComposite.writeDetails("Pre-uninstall script executed.");

						}

					}catch(InterruptedException e){
						UpdateComposite.writeDetails("Warning: Process to execute pre-uninstall script interrumped.");
						UpdateComposite.installerror=true;
					}
				}else{
					if(EspPath.endsWith("\\") || EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					// Command clean
					EspPath = EspPath.replace("\\", "/");
					EspPath = escapePath(EspPath);
					// Call Cygwin bash.exe to execute the script
					try{
						String scriptPath = preuninstall.toString();
						scriptPath = scriptPath.replace("\\", "/");
						String parameter = " "+EspPath;
						String cygwinDir = PackageManagerPlugin.getCygwinPath();
						cygwinDir = cygwinDir.replace("\\", "/");
						String[] command = new String[]{cygwinDir+"bin"+"/"+"bash"+".exe","--login","-c",escapePath(scriptPath)+parameter};
						File dir = new File(cygwinDir+"bin");
						ProcessBuilder pb = new ProcessBuilder(command);
						pb.directory(dir);
						pb.redirectErrorStream(true);
						Process startRemote = pb.start();

						int c = -1;
						InputStream out = startRemote.getInputStream();

						String message = "";
						while ((c = out.read()) != -1) {
							message = message+(char)c;	
						}
						UpdateComposite.writeDetails(message);
					}catch (IOException e) {
						UpdateComposite.writeDetails("Warning: Cannot start the process to execute pre-uninstall script.");
					}
				}
			}catch(IOException e){

				UpdateComposite.writeDetails("Warning: Cannot create process to execute pre-uninstall script.");

			}
		}else{

			UpdateComposite.writeDetails("No pre-uninstall Script");

		}
		File preinstallmessage = new File(PackageManagerPlugin.getBasePath(target)+"/"+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"preuninstmessage");

		if(preinstallmessage.exists()){

			String message = "";

			try {
				FileReader frStore = new FileReader(preinstallmessage);
				BufferedReader brStore = new BufferedReader(frStore);
				String incomming = "";
				boolean bSearch = true;
				while(bSearch){
					try {
						incomming = brStore.readLine();
						if (incomming == null) {
							brStore.close();
							frStore.close();
							bSearch = false;
							continue; //jump to next step of the bucle
						}
						message = message +incomming+"\n";

					} catch (IOException e) {

						UpdateComposite.writeDetails("ERROR: Cannot read pre-uninstall message of "+packageName);
						errorString = errorString+"\n"+"ERROR: Cannot read pre-uninstall message of "+packageName;
						PackageManagerPlugin.debugPrintStackTrace(e);

					}
				}	
			}catch (FileNotFoundException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot open pre-uninstall message of "+packageName);
				errorString = errorString+"\n"+"ERROR: Cannot open pre-uninstall message of "+packageName;
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}
			MessageDialog.openInformation(new Shell(), "information", message);
		}else{
			UpdateComposite.writeDetails("No pre-uninstall Message");
		}
	}

	/**
	 * Mirrors checkPostinst for control/postuninst and control/postuninstmessage, including the **
	 * restart marker and the -R file lines.
	 */
	public static void checkpostuninst(String packageName,String target){
		File postuninstall = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"postuninst");

		if(postuninstall.exists()){

			UpdateComposite.writeDetails("Executing post-uninstall Script ...");

			try {
				String EspPath = PackageManagerPlugin.getDigiESPPath();

				if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
					if(EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					Process p = new ProcessBuilder(new String[] {"/bin/bash", postuninstall.toString(), EspPath}).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

					try{
						InputStream s =p.getErrorStream();
						int c = -1;
						String message = "";
						while((c = s.read()) != -1){
							message = message+(char)c;
							PackageManagerPlugin.debugPrint((char)c);
						}
						UpdateComposite.writeDetails(message);
						int errno=p.waitFor();

						if(errno != 0){
							UpdateComposite.writeDetails("Warning: Could not execute post-uninstall script.");
						}else{
							UpdateComposite.writeDetails("Post-uninstall script executed.");
						}

					}catch(InterruptedException e){
						UpdateComposite.writeDetails("Warning: Process to execute post-uninstall script interrumped.");
						UpdateComposite.installerror=true;
					}
				}else{
					if(EspPath.endsWith("\\") || EspPath.endsWith("/"))
						EspPath = EspPath.substring(0,EspPath.length()-1);
					// Command clean
					EspPath = EspPath.replace("\\", "/");
					EspPath = escapePath(EspPath);
					// Call Cygwin bash.exe to execute the script
					try{
						String scriptPath = postuninstall.toString();
						scriptPath = scriptPath.replace("\\", "/");
						String parameter = " "+EspPath;
						String cygwinDir = PackageManagerPlugin.getCygwinPath();
						cygwinDir = cygwinDir.replace("\\", "/");
						String[] command = new String[]{cygwinDir+"bin"+"/"+"bash"+".exe","--login","-c",escapePath(scriptPath)+parameter};
						File dir = new File(cygwinDir+"bin");
						ProcessBuilder pb = new ProcessBuilder(command);
						pb.directory(dir);
						pb.redirectErrorStream(true);
						Process startRemote = pb.start();

						int c = -1;
						InputStream out = startRemote.getInputStream();

						String message = "";
						while ((c = out.read()) != -1) {
							message = message+(char)c;	
						}
						UpdateComposite.writeDetails(message);
					}catch (IOException e) {
						UpdateComposite.writeDetails("Warning: Cannot start the process to execute post-uninstall script.");
					}
				}
			}catch(IOException e){
				UpdateComposite.writeDetails("Warning: Cannot create process to execute post-uninstall script.");
			}
		}else{
			UpdateComposite.writeDetails("No post-uninstall Script");
		}
		File postinstallmessage = new File(PackageManagerPlugin.getBasePath(target)+"/"+"package_manager"+"/"+"temp"+"/"+packageName+"/"+"control"+"/"+"postuninstmessage");

		if(postinstallmessage.exists()){

			String message = "";

			ArrayList<String> filesToDelete = new ArrayList<String>();

			boolean restart = false;

			try {
				FileReader frStore = new FileReader(postinstallmessage);
				BufferedReader brStore = new BufferedReader(frStore);
				String incomming = "";
				boolean bSearch = true;
				while(bSearch){
					try {
						incomming = brStore.readLine();
						if (incomming == null) {
							brStore.close();
							frStore.close();
							bSearch = false;
							continue; //jump to next step of the bucle
						}
						// Same line rules as checkPostinst: ** sets restart, -R lines are resolved
						// to paths, and all other lines form the message.
						if(incomming.startsWith("**") || incomming.startsWith("-R")) {
							if(incomming.startsWith("**")) {
								restart = true;
							}
							else if (incomming.startsWith("-R")){
								StringTokenizer st = new StringTokenizer(incomming," ");
								st.nextToken();
								String base = st.nextToken().trim();
								filesToDelete.add(PackageManagerPlugin.getBasePath(base)+st.nextToken().trim());
							}
						}else{
							message = message +incomming+"\n";
						}
					} catch (IOException e) {

						UpdateComposite.writeDetails("ERROR: Cannot read post-uninstall message of "+packageName);
						errorString = errorString+"\n"+"ERROR: Cannot read post-uninstall message of "+packageName;
						PackageManagerPlugin.debugPrintStackTrace(e);

					}
				}	
			}catch (FileNotFoundException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot open post-uninstall message of "+packageName);
				errorString = errorString+"\n"+"ERROR: Cannot open post-uninstall message of "+packageName;
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}
			if(restart){
				UpdateComposite.setRestartMessage(message);
				UpdateComposite.setNeedsRestart(true);
			}else{
				MessageDialog.openInformation(new Shell(), "Information", message);
			}
		}else{
			UpdateComposite.writeDetails("No post-uninstall Message");
		}
	}


	/**
	 * This method is called when a new package is installed.
	 * @param packagename the name of the package.
	 */

	public static void addPackageToList(String packagename,String target,String id,String filename) {

		// write stays true unless creating the list file fails, in which case no line is added.
		boolean write=true;
		File pmFile;
		String file;
		// The list is packagelist.txt on systems other than Linux and macOS and packagelist
		// without an extension on those two. isPackageInList and removePackageFromList use the
		// same names.
		if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
			pmFile = new File(PackageManagerPlugin.getBasePath(target)+"package_manager");
			file = PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist"+".txt";
		}else{
			pmFile = new File(PackageManagerPlugin.getBasePath(target)+"package_manager");
			file = PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist";
		}
		File fp = new File(file);

		//If the directory doesn't exists, it is created.
		if(!pmFile.exists()){
			pmFile.mkdirs();
		}
		if(!fp.exists()){

			boolean success;

			try {

				success = fp.createNewFile();

				// A failure to create the file is logged but does not set installerror; only a
				// failed write below does.
				if(!success){

					write=false;
					UpdateComposite.writeDetails("ERROR: Cannot create the package list file");
					errorString = errorString+"\n"+"ERROR: Cannot create the package list file";

				}

			} catch (IOException e) {

				UpdateComposite.writeDetails("ERROR: Cannot create the package list file");
				errorString = errorString+"\n"+"ERROR: Cannot create the package list file";
				write=false;

			}
		}
		if(write){

			try {

				FileWriter fw = new FileWriter(fp,true);
				BufferedWriter bw = new BufferedWriter(fw);
				// Each entry is one line: name, id and file name separated by single spaces, ended
				// with CRLF. removePackageFromList relies on the name being the first word.
				bw.write(packagename+" "+id+" "+filename+"\r\n");
				bw.flush();
				bw.close();
				fw.close();

			} catch (IOException e1) {

				UpdateComposite.writeDetails("ERROR: Cannot add package "+packagename+" to installed package list");
				errorString = errorString+"\n"+"ERROR: Cannot add package "+packagename+" to installed package list";
				UpdateComposite.installerror=true;
				PackageManagerPlugin.debugPrintStackTrace(e1);
				return;
			}
		}
	}
	/**
	 * Checks whether the package appears in the installed package list of the given target.
	 * @param packagename is the name of the package.
	 * @return installed is true if the package has already been installed on the system else is false.
	 */
	public static boolean isPackageInList(String packagename,String target) {
		// The whole file is read even after a match; installed only ever changes from false to
		// true.
		boolean installed=false,bSearch=true;
		File fSourceStore;
		if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
			fSourceStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist"+".txt");
		}else{
			fSourceStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist");
		}
		if(fSourceStore.exists()==true){

			try {
				FileReader frStore = new FileReader(fSourceStore); 
				BufferedReader brStore = new BufferedReader(frStore);
				String incomming = "";
				while(bSearch){
					try {
						incomming = brStore.readLine();
						if (incomming == null) {
							brStore.close();
							frStore.close();
							bSearch = false;
							continue; //jump to next step of the bucle
						}
						// Only the first space-separated word is compared, trimmed and without
						// regard to case.
						StringTokenizer st = new StringTokenizer(incomming," ");
						String package_name = st.nextToken();
						if (package_name.toLowerCase().trim().equals(packagename.toLowerCase().trim()) == true){
							installed=true;
						}
					} catch (IOException e) {

						PackageManagerPlugin.debugPrintStackTrace(e);
						break;

					}
				} 
			} catch (FileNotFoundException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}
		return installed;
	}
	/**
	 * Removes the package from the installed package list, rewriting the list through a temp file.
	 * @param packagename is the name of the package.
	 * @throws IOException if the package list cannot be read or written.
	 */
	public static void removePackageFromList(String packagename,String target) throws IOException {

		// keep_on stays true when the list file is missing. Opening it below then throws
		// FileNotFoundException to the caller, which uninstallPackage reports as an error.
		boolean keep_on=true,bSearch=true,success;
		File fSourceStore = null,fDestStore = null;
		if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
			fSourceStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist"+".txt");
		}else{
			fSourceStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"packagelist");
		}
		if(fSourceStore.exists()==true){

			if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
				fDestStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"tempfile"+".txt");
			}else{
				fDestStore = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"tempfile");
			}
			// An existing tempfile is reused; FileWriter truncates it before it is written.
			if(fDestStore.exists()==false){

				try {

					success = fDestStore.createNewFile();

					if(!success){

						keep_on=false;

					}

				} catch (IOException e) {

					keep_on=false;

				}
			}
		}
		if(keep_on){


			FileReader frStore = new FileReader(fSourceStore);
			FileWriter fwStore = new FileWriter(fDestStore);
			BufferedReader brStore = new BufferedReader(frStore);
			BufferedWriter bwStore = new BufferedWriter(fwStore);
			String incomming = "";
			while(bSearch){
				incomming = brStore.readLine(); 
				if (incomming == null) {
					bwStore.close();
					brStore.close();
					frStore.close();
					fwStore.close();
					bSearch = false;
					continue; //jump to next step of the bucle
				}
				// A line is dropped only if it starts with the exact name followed by a space, so
				// removing foo keeps foobar. This match is case-sensitive, unlike isPackageInList.
				if(!incomming.startsWith(packagename+" ")){
					bwStore.write(incomming);
					bwStore.newLine();
				}
			} 
			// The original is deleted before the rename because renameTo may fail when the
			// destination exists. If the delete succeeds but the rename fails, only tempfile is
			// left.
			success = fSourceStore.delete();

			if(!success){

				UpdateComposite.writeDetails("ERROR: Cannot delete package installed list");
				errorString = errorString+"\n"+"ERROR: Cannot delete package installed list";
				UpdateComposite.uninstallerror = true;
				return;

			}

			success = fDestStore.renameTo(fSourceStore);

			if(!success){

				UpdateComposite.writeDetails("ERROR: Cannot rename temp package list to original package list");
				errorString = errorString+"\n"+"ERROR: Cannot rename temp package list to original package list";
				UpdateComposite.uninstallerror = true;
				return;

			}

		}
	}

	/**
	 * Rebuilds the rootfs_extras Kconfig as one sorted menu: old menu and endmenu lines are
	 * dropped, the new entry is added, all lines are sorted case-insensitively and the wrapper is
	 * written back.
	 */
	public static void addKconfigEntry(String entry){
		String file = PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig";

		try{
			BufferedReader br = new BufferedReader(new FileReader(new File(file)));
			String line = null;
			ArrayList<String> lines = new ArrayList<String>();
			// The entry is added without checking for an existing copy, so installing a package
			// twice leaves two identical lines.
			lines.add(entry);
			while((line = br.readLine()) != null) {
				if(!line.equals("menu \"Pre-built applications\"") && !line.equals("endmenu")){
					lines.add(line);
				}
			}
			br.close();
			// Sorting happens after the wrapper lines are removed, so menu and endmenu always stay
			// first and last however the entries sort.
			Collections.sort(lines, String.CASE_INSENSITIVE_ORDER);
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(file)));

			bw.write("menu \"Pre-built applications\"");
			bw.newLine();
			for(String aLine:lines){
				bw.write(aLine);
				bw.newLine();
			}

			bw.write("endmenu");
			bw.newLine();
			bw.close();
			UpdateComposite.writeDetails("Added entry "+entry+" to Kconfig file");
		}catch (Exception e) {
			UpdateComposite.writeDetails("ERROR: Cannot add the entry "+entry+" to Kconfig file.");
			errorString = errorString+"\n"+"ERROR: Cannot add the entry "+entry+" to Kconfig file.";
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
	}
	/**
	 * Writes a new Kconfig without the given line, reading from a renamed copy so the original
	 * content is kept in Kconfig.backup.
	 */
	public static void removeKconfigEntry(String entry) throws IOException{
		File fSourceStore = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig");
		if(fSourceStore.exists() == true){
			// The renameTo result is not checked; if the rename fails, opening Kconfig.backup
			// throws FileNotFoundException to the caller.
			fSourceStore.renameTo(new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig"+".backup"));
			fSourceStore = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig"+".backup");
			File fDestStore = new File(PackageManagerPlugin.getEnvironmentPath()+"/"+"rootfs"+ "/"+"rootfs_extras"+ "/"+ "Kconfig");
			FileReader frStore = new FileReader(fSourceStore);
			FileWriter fwStore = new FileWriter(fDestStore);
			BufferedReader brStore = new BufferedReader(frStore);
			BufferedWriter bwStore = new BufferedWriter(fwStore);
			String incomming = "";
			boolean bSearch = true;
			while(bSearch){
				incomming = brStore.readLine(); 
				if (incomming == null) {
					bwStore.close();
					brStore.close();
					frStore.close();
					fwStore.close();
					bSearch = false;
					continue; //jump to next step of the bucle
				}
				// Lines are removed only on an exact, case-sensitive match with the entry string
				// built by the caller; all other lines, menu wrappers included, are copied
				// unchanged.
				if(!incomming.equals(entry)){
					bwStore.write(incomming);
					bwStore.newLine();
				}
			}
			UpdateComposite.writeDetails("Removed entry "+entry+" from Kconfig file");
		}else{
			UpdateComposite.writeDetails("ERROR: Kconfig file is missing");
			errorString = errorString+"\n"+"ERROR: Kconfig file is missing";
		}
	}

	/**
	 * Create the info file of a backup folder with its metadata.
	 * @param backupDir the directory where the backups are
	 * @param backupName the name of the backed up package
	 * @param date the date (with time) of the backup
	 * @param basePath the destination of the backed up files
	 */
	public static void createBackupInfo(File backupDir, String backupName, String date, String basePath){

		// The info file sits next to the backup folder as <name>;<date>_info, so
		// addBackupDescription finds it by adding _info to the folder path. An existing file is
		// left untouched.
		File backupsInfo = new File(backupDir+"/"+backupName+";"+date+"_info");
		if(!backupsInfo.exists()){
			try {
				backupsInfo.createNewFile();
			} catch (IOException e) {
				UpdateComposite.writeDetails("Warning: Cannot create the backup info file");
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
			try{				
				FileOutputStream out = new FileOutputStream(backupsInfo);
				PrintWriter writer = new PrintWriter(out,true);
				// date must hold a + between date and time, as DateUtils.getDateAndTimeBackups
				// supplies; without it nextToken throws NoSuchElementException.
				StringTokenizer st1 = new StringTokenizer(date,"+");				
				String dDate = st1.nextToken();
				String dTime = st1.nextToken();
				writer.println("#####################################################################");
				writer.println("# Automatically generated file containing all the backup information");
				writer.println("# Created on: "+dDate+ " at "+dTime);
				writer.println("#####################################################################");
				writer.println("package: "+backupName);
				// The folder line records backups/<name> without the date suffix of the actual
				// folder.
				writer.println("folder: "+backupDir.toString()+"/"+backupName);
				writer.println("date: "+dDate);
				writer.println("time: "+dTime);
				writer.println("destination: "+basePath);
				writer.flush();
				try{
					writer.close();						
					out.close();
				}catch(Exception e){
					UpdateComposite.writeDetails("Warning: Cannot close the backup info file");
				}
			} catch (FileNotFoundException e) {
				UpdateComposite.writeDetails("Warning: Cannot write the backup info file");
				PackageManagerPlugin.debugPrintStackTrace(e);
			}			
		}

	}

	public static void addBackupDescription(File backup, String description){
		// Appends a description line to the info file that createBackupInfo wrote. If that file is
		// missing, the description is silently dropped.
		File infoFile = new File(backup.getAbsolutePath()+"_info");
		if(infoFile.exists()){			
			try {

				FileWriter fw = new FileWriter(infoFile,true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write("description: "+description+"\r\n");
				bw.flush();
				bw.close();
				fw.close();

			} catch (IOException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot write the backup description to the info file.");
				errorString = errorString+"\n"+"ERROR: Cannot write the backup description to the info file.";
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}			
		}
	}

	/**
	 * Thread that reads the output from a stream and hands it to the display thread
	 * 
	 */
	public static class AppenderThread extends Thread {
		/**
		 * Stream read by run() until end of input; the thread does not close it.
		 */
		InputStream inputStream;
		public AppenderThread(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public void run() {
			// Chunks of up to 512 bytes are read; each chunk is copied to an array of exactly
			// numBytes so that no stale bytes from an earlier read are turned into text.
			byte[] readBuffer = new byte[512];
			try {
				int numBytes;
				while ((numBytes = inputStream.read(readBuffer)) > -1) {
					byte[] outputByte = new byte[numBytes];
					System.arraycopy(readBuffer, 0, outputByte, 0, numBytes);
					final StringBuffer stringBuffer = new StringBuffer();
					Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();

					stringBuffer.append(new String(outputByte));
					// syncExec blocks this thread until the display thread has run the closure, so
					// chunks are handed over in the order they were read.
					display.syncExec(new InstallationAppenderThreadClosure(this, stringBuffer));
				}
			} catch (IOException e) {
				UpdateComposite.writeDetails("IOException writing process information");
			}
		}
	}

	/**
	 * Method to protect the section of the path of the file that has spaces.
	 * @param path is the section of the expression that is going to be protected.
	 * @return a String with the path with the spaces protected.
	 */
	public static String escapePath(String path) {
		// Puts a backslash before every space and leaves all other characters alone; null gives an
		// empty string. For example, a/My Dir becomes a/My\ Dir.
		if (path == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		char current;
		for (int i = 0; i < path.length(); i++) {
			current = path.charAt(i);
			if (current == ' ') {
				buffer.append("\\");
			}
			buffer.append(current);
		}
		return buffer.toString();
	}

	/**
	 * This method checks if the original files (the ones that would be patched) have been modified by the
	 * user. This is checked using the MD5 sums of the files.
	 * @param base the destination folder of the package.
	 * @param patches the names of the patches that will modify the files.
	 * @param pack the package.
	 * @return boolean showing if the files are original or not.
	 */
	private static boolean files_to_patch_modified(String base, ArrayList<String> patches, Package pack){
		// Scans every patch instead of stopping at the first modified file, so every non-original
		// or missing file is logged.
		UpdateComposite.writeDetails("Checking files that will be patched. Please wait, this may take some time...");
		boolean modified=false;

		for(int i = 0; i < patches.size();i++){
			File patch = new File(PackageManagerPlugin.getBasePath(base)+"/"+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(i).trim());
			try{
				FileReader reader = new FileReader(patch);
				BufferedReader brStore = new BufferedReader(reader);
				String incomming = "";
				boolean Search = true;
				while(Search) {
					incomming = brStore.readLine();
					if(incomming == null) {
						reader.close();
						brStore.close();
						Search = false;
						continue; //jump to next step of the bucle
					}
					if(incomming.startsWith("---")){
						String nextLine = brStore.readLine();
						if(nextLine == null) {
							reader.close();
							brStore.close();
							Search = false;
							break;
						}
						if(nextLine.startsWith("+++")){
							StringTokenizer st = new StringTokenizer(incomming," ");
							// ignore the first token
							st.nextToken();
							// first field includes the name of the file to patch
							String file0 = st.nextToken();
							// ignore the time of the last modification
							StringTokenizer st0 = new StringTokenizer(file0, "\t");
							// get the first token that is the name
							String file = st0.nextToken();
							if(!file.equals("/dev/null")){
								if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
									// On systems other than Linux and macOS a missing file is
									// skipped without being counted as modified; only a file that
									// exists and differs is.
									File file2 = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+file.substring(file.indexOf("\\")));
									if(file2.exists()){										
										String fileMD5 = MD5Utils.getMd5Sum(file2);
										String originalMD5 = MD5Utils.checkMD5Sum(file2,base);
										// A file with no recorded MD5 (null) counts as modified as
										// well as one whose current sum differs.
										if(originalMD5 == null || !originalMD5.equals(fileMD5)){
											// the file is modified
											modified=true;
										}
									}											
								}else{
									// On Linux and macOS the file path is the base path plus the
									// header name from its first slash, as in installFix's backup
									// pass.
									File file2 = new File(PackageManagerPlugin.getBasePath(base)+file.substring(file.indexOf("/")));
									if(file2.exists()){										
										String fileMD5 = MD5Utils.getMd5Sum(file2);
										String originalMD5 = MD5Utils.checkMD5Sum(file2,base);
										UpdateComposite.writeDetails("Checking file "+file2.toString()+" to apply patch.");
										if(originalMD5 == null || !originalMD5.equals(fileMD5)){
											UpdateComposite.writeDetails("ERROR: File "+file2.toString()+" is not original, patch won't be applied.");
											// the file is modified
											errorString = errorString +"\n"+"ERROR: File "+file2.toString()+" is not original, patch won't be applied.";
											modified=true;
										}
									}else{
										// On these systems a file named in a patch header that
										// does not exist also blocks the patches.
										UpdateComposite.writeDetails("ERROR: File "+file2.toString()+" does not exist, patch won't be applied.");
										errorString = errorString +"\n"+"ERROR: File "+file2.toString()+" does not exist, patch won't be applied.";
										modified=true;
									}											
								}	
							}										
						}
					}
				}
			}catch(Exception e){
				// Error reading the file.
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}
		// A patch that cannot be read adds nothing, so a missing patch file alone does not block
		// installation here.
		return modified;
	}

	/**
	 * This method updates the MD5sum of the files that have been installed by the patch (or a group of patches).
	 * This is used to know if a file has been modified after a fix has been applied.
	 * @param base the destination folder of the package.
	 * @param patches the names of the patches that modify the files.
	 * @param pack the package.
	 */
	private static void update_md5_patched_files(String base,ArrayList<String> patches,Package pack){
		// Called after a full set of patches was applied or reverted, so the stored sums match the
		// files as they are now.
		UpdateComposite.writeDetails("Updating MD5 chain of patched files. Please wait, this may take some time...");
		for(int i = 0; i < patches.size();i++){
			File patch = new File(PackageManagerPlugin.getBasePath(base)+"/"+"package_manager"+"/"+"temp"+"/"+pack.getname()+"/"+"patches"+"/"+patches.get(i).trim());
			try{
				FileReader reader = new FileReader(patch);
				BufferedReader brStore = new BufferedReader(reader);
				String incomming = "";
				boolean Search = true;
				while(Search) {
					incomming = brStore.readLine();
					if(incomming == null) {
						reader.close();
						brStore.close();
						Search = false;
						continue; //jump to next step of the bucle
					}
					if(incomming.startsWith("---")){
						String nextLine = brStore.readLine();
						if(nextLine == null) {
							reader.close();
							brStore.close();
							Search = false;
							break;
						}
						if(nextLine.startsWith("+++")){
							StringTokenizer st = new StringTokenizer(incomming," ");
							// ignore the first token
							st.nextToken();
							// first field includes the name of the file to patch
							String file0 = st.nextToken();
							// ignore the time of the last modification
							StringTokenizer st0 = new StringTokenizer(file0, "\t");
							// get the first token that is the name
							String file = st0.nextToken();
							if(!file.equals("/dev/null")){
								if(!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()){
									File file2 = new File(PackageManagerPlugin.getBasePath(pack.getTarget())+file.substring(file.indexOf("\\")));
									if(file2.exists()){										
										String newMD5 = MD5Utils.getMd5Sum(file2);
										MD5Utils.replaceMd5Chain(file2, base, newMD5);
									}											
								}else{
									// File paths come from the --- header, the pre-patch name, as
									// in files_to_patch_modified.
									File file2 = new File(PackageManagerPlugin.getBasePath(base)+file.substring(file.indexOf("/")));
									UpdateComposite.writeDetails("Updating MD5 chain of file "+file2.toString());
									if(file2.exists()){										
										String newMD5 = MD5Utils.getMd5Sum(file2);
										MD5Utils.replaceMd5Chain(file2, base, newMD5);
									}else{
										// On Linux and macOS a file that is gone after patching
										// loses its recorded sum; on other systems a missing file
										// is skipped.
										MD5Utils.removeMd5Chain(file2, base);
									}
								}	
							}										
						}
					}
				} 
			}catch(Exception e){
				// Error reading the file.
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}	
	}

	/**
	 * The result is read from LicenseDialog's static state once open returns, not from open's
	 * return code.
	 */
	public static boolean showLicense(final File licenseFile){
		final LicenseDialog licDiag = new LicenseDialog(PackageManagerPlugin.getStandardDisplay().getActiveShell(),"License Agreement",licenseFile);
		licDiag.open();

		return LicenseDialog.licenseHasBeenAccepted();
	}
	public static void showReadmeFile(final File readmeFile){
		final ReadmeDialog readDiag = new ReadmeDialog(PackageManagerPlugin.getStandardDisplay().getActiveShell(),"Readme",readmeFile);
		readDiag.open();
	}
	/**
	 * The readme copy is named by package id, so removeReadmeFile only needs the target and id to
	 * find it.
	 */
	public static void copyReadmeFile(final File readme,final String target,final int id){
		File readmeDir = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"readmes");
		if(!readmeDir.exists()){
			readmeDir.mkdirs();
		}
		File destinationReadme = new File(readmeDir+"/"+"readme_"+String.valueOf(id)+".txt");
		FilesManager.makeSingleCopy(readme, destinationReadme);
	}
	
	/**
	 * A missing readme is not an error, and the delete result is ignored.
	 */
	public static void removeReadmeFile(String target,int id){
		File readmeDir = new File(PackageManagerPlugin.getBasePath(target)+"package_manager"+"/"+"readmes");
		File readme = new File(readmeDir+"/"+"readme_"+String.valueOf(id)+".txt");
		if(readme.exists()){
			readme.delete();
		}
	}
	
	/**
	 * Set to false by a to-all answer in installFix; from then on the question is skipped and
	 * getWriteDescriptionOption alone decides.
	 */
	public static void setShowDescriptionConfirmation(boolean show){
		showBackupDescConfirm = show;
	}
	
	/**
	 * true means the description dialog opens for each new backup while the question is skipped.
	 */
	public static void setWriteDescriptionOption(boolean write){
		writeDescriptionOption = write;
	}
	
	public static boolean getShowDescriptionConfirmation(){
		return showBackupDescConfirm;
	}
	
	public static boolean getWriteDescriptionOption(){
		return writeDescriptionOption;
	}
	
	/**
	 * An archive counts as downloaded only if it is in temp and its MD5 equals the package
	 * checksum, ignoring case. A null checksum never matches, so the file is downloaded again.
	 */
	private static boolean isPackageDownloaded(Package myPackage){
		File packageFile = new File(PackageManagerPlugin.getBasePath(myPackage.getTarget())+"package_manager/temp/"+myPackage.getfilename());
		if(packageFile.exists()){
			//check MD5
			String MD5 = MD5Utils.getMd5Sum(packageFile);
			if(MD5.equalsIgnoreCase(myPackage.getChecksum()))
				return true;
		}
		
		return false;
	}
	
}
