package com.pelviza.packagemanager.core;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;
import org.eclipse.jface.dialogs.InputDialog;
import com.pelviza.packagemanager.utils.DateUtils;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class deals with the package files.
 * 
 */

public class FilesManager {

	/**
	 * Name of the subdirectory under base/package_manager/ where copyFiles creates one backup
	 * folder per package, named "<package name>;<date>".
	 */
	private static final String BACKUPS_DIR = "backups";

	/**
	 * Deletes all the files and links of a package recursively. It also deletes the corresponding entries in the MD5 file and the symbolic links, if needed.
	 * @param dir Directory of the package.
	 * @param number The progress bar number
	 * @param basePath The base path of the installation.
	 */
	public static void deleteFiles(File dir, int number, String basePath) {
		// The directory's own mapped path is rebuilt after the loop, so base is kept for both
		// uses; dir must be an existing directory, because listFiles returns null otherwise and
		// the loop would fail.
		String base = PackageManagerPlugin.getBasePath(basePath);
		int index = 0;
		File[] list = dir.listFiles();

		for (int i = 0; i < list.length; i++) {
			// Once any deletion sets uninstallerror, the remaining entries at this level and in
			// every deeper call are skipped, but each level still tries to prune its own directory
			// afterwards.
			if (!UpdateComposite.uninstallerror) {
				File f = list[i];
				if (f.isDirectory()) {
					deleteFiles(f, number, basePath);
				} else if (f.isFile()) {
					// The staging path must contain a "data" segment; index+5 lands on the
					// separator after "data", so "/tmp/pkg/data/usr/a.so" (index 8) maps to base +
					// "/" + "/usr/a.so", and java.io.File collapses the doubled slash.
					if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
						index = f.toString().indexOf("/data/");
					else
						index = f.toString().indexOf("\\data\\");

					File deletePath = new File(base + "/" + f.toString().substring(index + 5, f.toString().length()));

					//when the file is not a link, this one points to the same file
					File candir = null;
					try {
						// The canonical form resolves symbolic links, so if it differs from the
						// absolute path on Linux or macOS the installed entry is treated as a link
						// and removed with unlink instead of being deleted as a file; if
						// resolution fails, candir stays null and the plain delete path is used.
						candir = deletePath.getCanonicalFile();
					} catch (IOException e1) {
						//continue
					}
					String candirString = null;
					String path = deletePath.getAbsolutePath().replace("\\", "/");
					if (candir != null)
						candirString = candir.toString().replace("\\", "/");
					// Windows always takes the plain delete branch, which also removes the entry's
					// MD5 record through deleteFile(..., true).
					if(candir == null || path.equals(candirString) || (!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS())){
						// file_aborted holds the target the user refused to overwrite during
						// copyFiles; that file was never replaced by this package, so it is left
						// in place here.
						if(Installation.file_aborted.equals("") || (!deletePath.toString().equals(Installation.file_aborted)))
							deleteFile(deletePath, basePath, true);
					} else {
						UpdateComposite.writeDetails("LINK found: " + deletePath.toString() + "  unlinking ...");
						try {
							// Unlinking removes only the link and leaves its target intact; any
							// nonzero exit code, interruption or failure to start the process sets
							// uninstallerror, which stops the remaining iterations.
							Process p = Runtime.getRuntime().exec(new String[] {"unlink", deletePath.getAbsolutePath()});
							try {
								int errno = p.waitFor();
								if (errno != 0) {
									UpdateComposite.writeDetails("ERROR: Cannot delete symbolic link " + deletePath.getAbsolutePath());
									Installation.errorString += "\nERROR: Cannot delete symbolic link " + deletePath.getAbsolutePath();
									UpdateComposite.uninstallerror = true;
								} else {
									UpdateComposite.writeDetails("Unlink process suceed");
								}
							} catch (InterruptedException e) {
								UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + deletePath.getAbsolutePath() + " interrumped");
								Installation.errorString += "\nERROR: Process to delete symbolic link " + deletePath.getAbsolutePath() + " interrumped";
								UpdateComposite.uninstallerror = true;
							}
						} catch (IOException e) {
							UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + deletePath.getAbsolutePath());
							Installation.errorString += "\nERROR: Cannot create process to delete symbolic link " + deletePath.getAbsolutePath();
							UpdateComposite.uninstallerror = true;
						}
					}
					// The staged copy is deleted whichever branch ran, with md5=false because MD5
					// records track installed paths, not staging paths.
					deleteFile(f, basePath, false);

					// One step per processed file, which matches the per-file count from listFiles
					// used to size this bar.
					UpdateComposite.mybars[number].setSelection(UpdateComposite.mybars[number].getSelection() + 1);
					UpdateComposite.mybars[number].redraw();
					UpdateComposite.downloadtable.redraw();
					UpdateComposite.updateDisplay();
				}
			}
		}

		// The directory itself is mapped with the same "data" offset as files, so after its
		// children are gone the matching installed directory can be checked.
		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
			index = dir.toString().indexOf("/data/");
		else
			index = dir.toString().indexOf("\\data\\");

		File dir2 = new File(base + "/" + dir.toString().substring(index + 5, dir.toString().length()));
		File[] dirFiles = dir2.listFiles();

		// listFiles returns null when dir2 is missing or not a directory, and only an installed
		// directory left completely empty is removed, so directories shared with other content
		// survive.
		if (dirFiles != null) {
			if (dirFiles.length == 0)
				deleteFile(dir2, basePath, false);
		}
	}

	/**
	 * Undoes the changes done by a package recursively. It also deletes the corresponding entries in the MD5 file and the symbolic links, if needed.
	 * @param dir Directory of the package.
	 * @param number The progress bar number
	 * @param basePath The base path of the installation.
	 */
	public static void undoChanges(File dir, int number, String basePath) {
		// Same walk as deleteFiles, except that staged files that were never copied during this
		// installation are discarded without touching the installed tree.
		String base = PackageManagerPlugin.getBasePath(basePath);
		int index = 0;
		File[] list = dir.listFiles();

		for (int i = 0; i < list.length; i++) {
			if (!UpdateComposite.uninstallerror) {
				File f = list[i];
				if (f.isDirectory()) {
					undoChanges(f, number, basePath);
				} else if (f.isFile()) {
					// installedFiles is filled by copyFile with the staged File objects it copied
					// successfully, so contains() here tells which staged files actually reached
					// the installation before the run stopped.
					if (!Installation.installedFiles.contains(f)) {
						// A file that was never installed only needs its staged copy removed; the
						// matching path in the installation still belongs to whatever was there
						// before.
						deleteFile(f, basePath, false);
						UpdateComposite.mybars[number].setSelection(UpdateComposite.mybars[number].getSelection() + 1);
						UpdateComposite.mybars[number].redraw();
						UpdateComposite.downloadtable.redraw();
						UpdateComposite.updateDisplay();
					} else {		
						if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
							index = f.toString().indexOf("/data/");
						else
							index = f.toString().indexOf("\\data\\");

						// From here the handling matches deleteFiles: map onto the base path,
						// detect links by comparing canonical and absolute paths, then delete or
						// unlink.
						File deletePath = new File(base + "/" + f.toString().substring(index + 5, f.toString().length()));

						//when the file is not a link, this one points to the same file
						File candir = null;
						try {
							candir = deletePath.getCanonicalFile();
						} catch (IOException e1) {
							//continue
						}
						String candirString = null;
						String path = deletePath.getAbsolutePath().replace("\\", "/");
						if (candir != null)
							candirString = candir.toString().replace("\\", "/");
						if(candir == null || path.equals(candirString) || (!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS())){
							// The file the user declined to replace is skipped so its existing
							// version is not removed when the changes are rolled back.
							if(Installation.file_aborted.equals("") || (!deletePath.toString().equals(Installation.file_aborted)))
								deleteFile(deletePath, basePath, true);
						} else {
							UpdateComposite.writeDetails("LINK found: " + deletePath.toString() + "  unlinking ...");
							try {
								Process p = Runtime.getRuntime().exec(new String[] {"unlink", deletePath.getAbsolutePath()});
								try {
									int errno = p.waitFor();
									if (errno != 0) {
										UpdateComposite.writeDetails("ERROR: Cannot delete symbolic link " + deletePath.getAbsolutePath());
										Installation.errorString += "\nERROR: Cannot delete symbolic link " + deletePath.getAbsolutePath();
										UpdateComposite.uninstallerror = true;
									} else {
										UpdateComposite.writeDetails("Unlink process suceed");
									}
								} catch (InterruptedException e) {
									UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + deletePath.getAbsolutePath() + " interrumped");
									Installation.errorString += "\nERROR: Process to delete symbolic link " + deletePath.getAbsolutePath() + " interrumped";
									UpdateComposite.uninstallerror = true;
								}
							} catch (IOException e) {
								UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + deletePath.getAbsolutePath());
								Installation.errorString += "\nERROR: Cannot create process to delete symbolic link " + deletePath.getAbsolutePath();
								UpdateComposite.uninstallerror = true;
							}
						}
						// The staged copy is removed after the installed copy, again without an
						// MD5 update.
						deleteFile(f, basePath, false);

						UpdateComposite.mybars[number].setSelection(UpdateComposite.mybars[number].getSelection() + 1);
						UpdateComposite.mybars[number].redraw();
						UpdateComposite.downloadtable.redraw();
						UpdateComposite.updateDisplay();
					}
				}
			}
		}

		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
			index = dir.toString().indexOf("/data/");
		else
			index = dir.toString().indexOf("\\data\\");

		// Empty installed directories left behind by the rollback are removed here, the same way
		// as in deleteFiles.
		File dir2 = new File(base + "/" + dir.toString().substring(index + 5, dir.toString().length()));
		File[] dirFiles = dir2.listFiles();

		if (dirFiles != null) {
			if (dirFiles.length == 0)
				deleteFile(dir2, basePath, false);
		}
	}	

	/**
	 * Deletes a file from the system, either directory, file or a incorrect symblic link.
	 * @param path The path of the file.
	 * @param base The base path used for the MD5 entries.
	 * @param md5 Indicates if the md5 entry must be removed when the file is deleted.
	 */
	public static void deleteFile(File path, String base, boolean md5) {
		// Failures are reported only through writeDetails, errorString and uninstallerror; there
		// is no return value.
		boolean success;
		// exists() follows symbolic links, so a link whose target is missing reports false and
		// falls through to the unlink branch below.
		if (path.exists()) {
			if (path.isFile()) {
				UpdateComposite.writeDetails("Deleting file " + path);
				// Removing the MD5 entry only after a successful delete keeps the MD5 file
				// consistent with what is still on disk.
				success = path.delete();
				if (!success) {
					UpdateComposite.writeDetails("ERROR: cannot delete file " + path);

					Installation.errorString +="\nERROR: cannot delete file " + path;

					UpdateComposite.uninstallerror = true;
				} else if (md5) {
					MD5Utils.removeMd5Chain(path, base);
				}
			} else {
				UpdateComposite.writeDetails("Deleting directory " + path);
				// A directory is removed only when it is empty, because File.delete fails on a
				// non-empty directory, and that failure counts as an uninstall error.
				success = path.delete();
				if (!success) {
					UpdateComposite.writeDetails("ERROR: cannot delete file " + path);
					Installation.errorString +="\nERROR: cannot delete file " + path;
					UpdateComposite.uninstallerror = true;
				}
			}
		} else if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			//File is a broken symlink
			Process p = null;
			try {
				// On Linux and macOS a path that does not exist may still be a dangling link;
				// unlink removes it, and a nonzero exit, for example when nothing was there at
				// all, is ignored without an error.
				p = Runtime.getRuntime().exec(new String[] {"unlink", path.getAbsolutePath()});
				try {
					int errno = p.waitFor();
					if (errno == 0) {
						UpdateComposite.writeDetails("BROKEN LINK found: " + path.toString() + " unlinking ...");
						// The MD5 entry is removed only after a successful unlink; on Windows a
						// missing path is silently ignored.
						MD5Utils.removeMd5Chain(path, base);
					}
				} catch (InterruptedException e) {
					UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + path.getAbsolutePath() + " interrumped");
					Installation.errorString +="\nERROR: Process to delete symbolic link " + path.getAbsolutePath() + " interrumped";
					UpdateComposite.uninstallerror = true;
				}
			} catch (IOException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + path.getAbsolutePath());
				Installation.errorString +="\nERROR: Cannot create process to delete symbolic link " + path.getAbsolutePath();
				UpdateComposite.uninstallerror = true;
			}
		}
	}


	/**
	 * Recursively create all directories and copy all files of a package into their root directory.
	 * @param dir The directory of the package.
	 * @param number Number of bar progress.
	 * @param basePath The base path of the installation.
	 * @param p The package to copy files.
	 */
	public static void copyFiles(File dir, int number, String basePath, Package p) {
		// copyFile and the MD5 and permission tables derive relative paths from base, so basePath
		// must match the one used when the package was registered.
		String base = PackageManagerPlugin.getBasePath(basePath);
		int index = 0;
		File sourceFile;
		File[] list = dir.listFiles();
		// The loop ends as soon as continue_installation turns false, whether from a user refusal
		// or a copy error, so the entries that follow in this directory and its parents are not
		// installed.
		for (int i = 0; i < list.length && Installation.continue_installation; i++) {
			File f = list[i];

			if (f.isDirectory()) {
				if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
					index = f.toString().indexOf("/data/");
				else
					index = f.toString().indexOf("\\data\\");
				// Each staged directory is created under the base path before recursing, so
				// copyFile always finds its parent directory in place.
				File directory = new File(base + "/" + f.toString().substring(index + 5, f.toString().length()));
				if (!directory.exists()) {
					UpdateComposite.writeDetails("Creating directory " + directory);
					directory.mkdirs();
				}
				copyFiles(f, number, basePath, p);
			} else if (f.isFile()) {
				if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
					index = f.toString().indexOf("/data/");
				else
					index = f.toString().indexOf("\\data\\");
				// index+6 skips "/data/" completely, so base must end with a separator: base
				// "/opt/x/" with f "/tmp/pkg/data/etc/a.conf" gives "/opt/x/etc/a.conf".
				sourceFile = new File(base + f.toString().substring(index + 6));

				if (sourceFile.exists()) {
					// The current content hash is compared with the hash recorded at install time;
					// a null record means the installed file was not put there by the package
					// manager.
					String md5 = MD5Utils.getMd5Sum(sourceFile);
					String original_md5 = MD5Utils.checkMD5Sum(sourceFile, basePath);
					if (original_md5 != null) {
						// Hashes are trimmed before comparing, so stray whitespace in the stored
						// record does not count as a modification.
						if (!md5.trim().equals(original_md5.trim())) {
							if (!Installation.replace_all) {
								// Buttons map to indexes 0 Yes to all, 1 Yes and 2 No; "Yes to
								// all" sets replace_all, which suppresses both warnings for the
								// rest of the installation.
								MessageDialog dialog = new MessageDialog(new Shell(), "Warning", null, "The file " + sourceFile + " was externally modified with respect to the original version and it will now be replaced. A backup will be created. Do you want to continue?", MessageDialog.WARNING, new String[] {IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
								int answer = dialog.open();
								switch(answer) {
								case 0:
									Installation.replace_all = true;
									break;
								case 1:
									break;
								case 2:
									// Choosing No stops the whole installation and records this
									// target so later uninstall or rollback passes skip deleting
									// it.
									Installation.continue_installation = false;
									Installation.file_aborted = sourceFile.toString();
								}
							} 
						}
					} else {
						if (!Installation.replace_all) {
							// The same three-way choice is offered when the file exists but has no
							// MD5 record; any return value other than 0, 1 or 2 leaves both flags
							// unchanged and the file is replaced.
							MessageDialog dialog = new MessageDialog(new Shell(), "Warning", null, "The file " + sourceFile + " has been added externally to the file system and will be replaced.\nDo you want to continue?", MessageDialog.WARNING, new String[] {IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
							int answer = dialog.open();
							switch(answer) {
							case 0:
								Installation.replace_all = true;
								break;
							case 1:
								break;
							case 2:
								Installation.continue_installation = false;
								Installation.file_aborted = sourceFile.toString();
							} 
						}
					}
					// Reached with continue_installation still true after the prompts, or straight
					// away when replace_all was already set.
					if (Installation.continue_installation) {
						//If option backup is enabled, create a backup
						if (PackageManagerPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.CREATEBACKUP)) {

							// Backups always live under base/package_manager/backups, whichever
							// package is being installed.
							File backups = new File(base + "/" + "package_manager" + "/" + BACKUPS_DIR);
							if (!backups.exists())
								backups.mkdirs();

							File packageBackups = null;
							// backupDir is empty until the first replaced file of a package
							// creates the dated folder; later files of the same installation reuse
							// it, so they share one backup set.
							if (!Installation.backupDir.equals(""))
								packageBackups = new File(Installation.backupDir);
							else {
								String date = DateUtils.getDateAndTimeBackups();
								packageBackups = new File(backups + "/" + p.getname() + ";" + date);
								if (!packageBackups.exists())
									packageBackups.mkdirs();
								// backupDir is stored before createBackupInfo and the description
								// prompt so that every following file of this package goes into
								// the same folder.
								Installation.backupDir = packageBackups.getAbsolutePath();
								Installation.createBackupInfo(backups, p.getname(), date, basePath);

								int answer = -1;
								// answer stays -1 when confirmation is switched off, which sends
								// control to the remembered-choice branch below.
								if (Installation.getShowDescriptionConfirmation()) {
									// Buttons map to 0 Yes to all, 1 Yes, 2 No to all and 3 No,
									// with Yes as the default; index 3 needs no handling because
									// it changes nothing.
									MessageDialog dialog = new MessageDialog(new Shell(), "Information", null, "The package " + p.getname() + " is going to replace some existing files.\nA backup of these files will be created. Would you like to write a description for this backup?", MessageDialog.QUESTION, new String[] {IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.YES_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.NO_LABEL}, 1);
									answer = dialog.open();
								}

								if (answer != -1) {
									if (answer == 0) {
										// "Yes to all" turns off this question and remembers to
										// ask for a description directly for later backups.
										Installation.setShowDescriptionConfirmation(false);
										Installation.setWriteDescriptionOption(true);
										InputDialog indiag = new InputDialog(new Shell(), "Description", "Enter the description for the backup of package " + p.getname(), null, null);
										int value = indiag.open();
										if (value == IDialogConstants.OK_ID) {
											Installation.addBackupDescription(packageBackups, indiag.getValue());
										}
									} else if (answer == 1) {
										InputDialog indiag = new InputDialog(new Shell(), "Description", "Enter the description for the backup of package " + p.getname(), null, null);
										int value = indiag.open();
										if (value == IDialogConstants.OK_ID) {
											Installation.addBackupDescription(packageBackups, indiag.getValue());
										}
									} else if (answer == 2) {
										// "No to all" turns off this question and remembers not to
										// ask for descriptions.
										Installation.setShowDescriptionConfirmation(false);
										Installation.setWriteDescriptionOption(false);
									}
								} else if (Installation.getWriteDescriptionOption()) {
									// With confirmation off, the remembered option alone decides
									// whether the description input is shown.
									InputDialog indiag = new InputDialog(new Shell(), "Description", "Enter the description for the backup of package " + p.getname(), null, null);
									int value = indiag.open();
									if (value == IDialogConstants.OK_ID) {
										Installation.addBackupDescription(packageBackups, indiag.getValue());
									}
								}
							}
							// The backup mirrors the file's directory relative to "data", placed
							// under the package root directory inside the backup folder.
							if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
								index = f.toString().indexOf("/data/");
							else
								index = f.toString().indexOf("\\data\\");
							if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
								// index+5 equals the last separator only when the file sits
								// directly under "data": for "/tmp/pkg/data/etc/a.conf" index is
								// 8, the last "/" is at 17, so the subdirectory "etc" (characters
								// 14 to 16) is appended.
								if (index + 5 != f.toString().lastIndexOf("/")) {
									backupFile(sourceFile, packageBackups + p.getRootDir() + f.toString().substring(index + 6, f.toString().lastIndexOf("/")), basePath);
								} else {
									backupFile(sourceFile, packageBackups + p.getRootDir(), basePath);
								}
							} else {
								if (index + 5 != f.toString().lastIndexOf("\\")) {
									backupFile(sourceFile, packageBackups + p.getRootDir() + f.toString().substring(index + 6, f.toString().lastIndexOf("\\")), basePath);
								} else {
									backupFile(sourceFile, packageBackups + p.getRootDir(), basePath);
								}
							}
						}
						// An error left by backupFile or an earlier copy is checked before
						// overwriting, so the file is not replaced after a failure.
						if (UpdateComposite.installerror)
							Installation.continue_installation = false;
						else {	
							// The staged file is copied over the existing target; copyFile updates
							// the MD5 record and the progress bar itself.
							copyFile(f, sourceFile.toString(), number, basePath);
							if (UpdateComposite.installerror)
								Installation.continue_installation = false;
						}
					} else {
						// The user refused to replace this file, which is recorded as an
						// installation error and appended to errorString.
						UpdateComposite.writeDetails("Install process aborted by the user.");
						Installation.errorString += "\nInstall process aborted by the user.";
						UpdateComposite.installerror = true;

					}
				} else {
					// A target that does not exist needs no prompt or backup and is copied
					// directly.
					copyFile(f, sourceFile.toString(), number, basePath);
					if (UpdateComposite.installerror)
						Installation.continue_installation = false;
				}
			}

		}
	}

	/**
	 * Copies a file to a destination route.
	 * @param file The file to be copied.
	 * @param path The destination route.
	 * @param number Number of bar progress.
	 * @param basePath The base path of the installation.
	 */
	public static void copyFile(File file, String path, int number, String basePath) {
		boolean success;
		// path is the final installed location; the staged file is only read from.
		File destFile = new File(path);
		File candir = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		Process p = null;
		int errno;

		// base is needed only to build the keys of permissionsTable and linksTable.
		String base = PackageManagerPlugin.getBasePath(basePath);

		try {
			// A canonical path that differs from the absolute path marks the existing destination
			// as a symbolic link.
			candir = destFile.getCanonicalFile();
		} catch (IOException e) {
			//continue
		}

		if (destFile.exists()) {
			if (candir != null) {

				// An existing regular file is deleted before copying, and its MD5 record is
				// removed so that the record added after the copy is the only one.
				if (destFile.getAbsolutePath().equals(candir.getAbsolutePath())) { //Dest is not Symlink
					destFile.delete();
					MD5Utils.removeMd5Chain(destFile, basePath);
				} else if (PackageManagerPlugin.isWindows()) {
					// On Windows a differing canonical path is not treated as a link, and the
					// target is deleted like a regular file.
					destFile.delete();
					MD5Utils.removeMd5Chain(destFile, basePath);
				} else {
					try {
						//Unlink the destination file
						p = Runtime.getRuntime().exec(new String[] {"unlink", destFile.getAbsolutePath()});
						try {
							errno = p.waitFor();
							UpdateComposite.writeDetails("LINK found: " + path.toString() + " it must be deleted, unlinking ...");
							if (errno != 0) {
								UpdateComposite.writeDetails("ERROR: Cannot unlink symbolic link: " + path.toString());
								Installation.errorString +="\nERROR: Cannot unlink symbolic link: " + path.toString();
								UpdateComposite.installerror = true;
							} else {
								UpdateComposite.writeDetails("Unlink process suceed.");
								MD5Utils.removeMd5Chain(destFile, basePath);
							}
						} catch (InterruptedException e) {
							UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
							Installation.errorString +=  "\nERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped";
							UpdateComposite.installerror = true;
						}
					} catch (IOException e1) {
						UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
						Installation.errorString +="\nERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath();
						UpdateComposite.installerror = true;
					}
				}
			}
		} else if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			//File is a broken symlink
			try {
				// exists() is false for a dangling link, so on Linux and macOS unlink is tried; a
				// nonzero exit, such as when nothing was there, is ignored and the copy proceeds.
				p = Runtime.getRuntime().exec(new String[] {"unlink", destFile.getAbsolutePath()});
				try {
					int errnoBroken = p.waitFor();
					if (errnoBroken == 0) {
						UpdateComposite.writeDetails("BROKEN LINK found: " + path.toString() + " it must be deleted, unlinking ...");
						MD5Utils.removeMd5Chain(destFile, basePath);
					}
				} catch (InterruptedException e) {
					UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
					Installation.errorString +="\nERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped";
					UpdateComposite.installerror = true;
				}
			} catch (IOException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
				Installation.errorString +="\nERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath();
				UpdateComposite.installerror = true;
			}
		}

		try {
			UpdateComposite.writeDetails("Copying " + destFile.getAbsolutePath());
			in = new BufferedInputStream(new FileInputStream(file));
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			byte[] buffer = new byte[UpdateComposite.BUFFER_SIZE];
			int n;
			int bytes;

			// Each pass copies one byte with read(), then up to BUFFER_SIZE more bytes with
			// read(buffer); a 10-byte file with a larger buffer takes one byte, then nine, then
			// read() returns -1.
			while ((n = in.read()) != -1) {
				out.write(n);
				bytes = in.read(buffer);
				if (bytes < 0)
					break;
				out.write(buffer, 0, bytes);
			}

			// Output is flushed before closing so that buffered bytes reach the file before
			// permissions, links and MD5 are applied.
			out.flush();

			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					UpdateComposite.writeDetails("WARNING: Cannot close InputStream of " + file);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					UpdateComposite.writeDetails("WARNING: Cannot close OutputStream of " + destFile);
				}
			}
			String permissions;
			//Set files permisions
			if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
				// substring(base.length()-1) keeps the separator that ends base, so with base
				// "/opt/x/" the key for "/opt/x/usr/a.so" is "/usr/a.so".
				permissions = UpdateComposite.permissionsTable.get(destFile.toString().substring(base.length()-1));
				if(permissions != null){
					// The mode string from the table is passed to chmod unchanged; entries without
					// a permission stay with the mode FileOutputStream created.
					p = Runtime.getRuntime().exec(new String[] {"chmod", permissions, destFile.getAbsolutePath()});
					errno = p.waitFor();
					if(errno != 0) {
						UpdateComposite.writeDetails("ERROR: Cannot change the permissions of " + destFile);
						Installation.errorString +="\nERROR: Cannot change the permissions of " + destFile;
						UpdateComposite.installerror = true;
					}
				}
			}

			//Create link to the destination file
			if ((PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) && UpdateComposite.linksTable.containsKey(destFile.toString().substring(base.length() - 1))) {

				// A file listed in linksTable is copied first and then replaced by a symbolic link
				// whose target is the table value; if the delete fails, no link is created and no
				// error is raised.
				success = destFile.delete();

				if (success) {
					// The target is passed to ln -s as stored, so a relative value resolves
					// against the link's own directory, as the error message below shows.
					p = Runtime.getRuntime().exec(new String[] {"ln", "-s", UpdateComposite.linksTable.get(destFile.toString().substring(base.length() - 1)), destFile.toString()});
					errno = p.waitFor();
					if (errno != 0) {
						UpdateComposite.writeDetails("ERROR: Cannot create the link " + destFile + " to " + destFile.toString().substring(0, destFile.toString().lastIndexOf("/") + 1) + UpdateComposite.linksTable.get(destFile.toString().substring(base.length() - 1)));
						Installation.errorString +=  "\nERROR: Cannot create the link " + destFile + " to " + destFile.toString().substring(0, destFile.toString().lastIndexOf("/") + 1) + UpdateComposite.linksTable.get(destFile.toString().substring(base.length() - 1));
						UpdateComposite.installerror = true;
					} else {
						UpdateComposite.writeDetails("Link created: " + destFile);
					}
				}			
			}
			//no error copying the file
			MD5Utils.addMd5Chain(destFile, basePath);
			// The MD5 is recorded from the final installed path, and the progress bar advances by
			// one per file, matching listFiles.
			UpdateComposite.mybars[number].setSelection(UpdateComposite.mybars[number].getSelection() + 1);
			UpdateComposite.mybars[number].redraw();
			UpdateComposite.downloadtable.redraw();
			UpdateComposite.updateDisplay();
			// Registering the staged file marks it as actually installed, which undoChanges uses
			// to choose between discarding and reverting it.
			Installation.installedFiles.add(file);
		} catch (Exception e) {
			UpdateComposite.writeDetails("ERROR: Cannot copy file " + file.getAbsolutePath());
			Installation.errorString +="\nERROR: Cannot copy file " + file.getAbsolutePath();
			UpdateComposite.installerror = true;
		}

	}

	/**
	 * Lists all the files of a package to calculate the bar progress.
	 * @param dir The directory of the package.
	 * @return int The number of files in the directory.
	 */
	public static int listFiles(File dir) {
		// Counts only regular files, at any depth; directories and other entries add nothing, so
		// the total equals the number of progress steps that copy and delete walks make.
		int numberOfFiles = 0;
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				numberOfFiles += listFiles(f);
			} else if (f.isFile()) {
				numberOfFiles++;
			}
		}
		return numberOfFiles;
	}

	/**
	 * Recursively deletes a directory and all its contents.
	 * @param dir The directory.
	 * @return true if and only if the directory is successfully deleted.
	 */
	public static boolean deleteDir(File dir) {
		// Children are removed depth-first before the directory itself, because File.delete only
		// removes empty directories.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				// The first child that cannot be removed stops the walk and returns false, leaving
				// the remaining children and the directory in place.
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Deletes a non-empty directory
	 * @param dir The directory
	 * @return true if and only if the directory is successfully deleted
	 */
	public static boolean deleteCompleteDir(File dir) {
		// Returns false for a null or missing directory instead of failing.
		if (dir != null && dir.exists()) {
			if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				// Subdirectories go through deleteDir and files are deleted directly; failures
				// among the children are ignored, so the final delete only succeeds if every child
				// was removed.
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory())
						deleteDir(children[i]);
					else
						children[i].delete();
				}
			}
			return  dir.delete();
		}
		return false;
	}

	/**
	 * Deletes a single but empty directory given its file path.
	 * @param path The path to the directory to be deleted.
	 * @return True or false depending on how the operation went.
	 */
	public static boolean deleteEmptyDir(File path){
		boolean success;
		File tmp;
		// Only directories are recursed into; a regular file child leaves success false, so any
		// file anywhere in the tree makes the call return false before path is deleted.
		if(path.isDirectory()){
			String[] children = path.list();
			for (int i = 0 ; i < children.length; i++){
				tmp = new File(path + "/" + children[i]);
				success = false;
				if (tmp.isDirectory())
					success = deleteEmptyDir(tmp);
				if(!success)
					return false;
			}
		}
		// If the directory is deleted, a sibling "<path>_info" file is also removed when present.
		boolean succ = path.delete();
		if(succ){
			File info = new File(path.getAbsolutePath() + "_info");
			if(info.exists())
				info.delete();
		}
		return succ;
	}

	/**
	 * Backups a file.
	 * @param file The file to backup
	 * @param dest The destination of the backup
	 */
	public static void backupFile(File file, String dest, String base) {
		boolean backupError = false;
		File destFile;
		// dest is the backup directory; the name suffix taken from lastIndexOf keeps the leading
		// separator, so dest "/b/etc" and file "/opt/x/etc/a.conf" give "/b/etc/a.conf".
		File destDir = new File(dest);
		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
			destFile = new File(dest + file.toString().substring(file.toString().lastIndexOf("/")));
		else
			destFile = new File(dest + file.toString().substring(file.toString().lastIndexOf("\\")));

		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		String permissions = null;
		// The mode is read before anything else so it can be applied to the backup afterwards; a
		// null result marks the backup as failed but does not stop it.
		if (PackageManagerPlugin.isLinux()) {
			permissions = getFilePermissionsLinux(file);
			if (permissions == null) {
				backupError = true;
			}
		} else if (PackageManagerPlugin.isMACOS()) {
			permissions = getFilePermissionsMAC(file);
			if (permissions == null) {
				backupError = true;
			}
		}
		// Any older backup at the same location, including a link or a dangling link, is removed
		// before the new one is written.
		removeBackup(destFile.toString());
		File candir = null;
		try {
			candir = file.getCanonicalFile();
		} catch (IOException e1) {
			//continue
		}
		String candirString = null;
		if (candir != null)
			candirString = candir.toString().replace("\\", "/");
		String path = file.getAbsolutePath().replace("\\", "/");

		// A regular file, an unresolvable path, or any path on Windows is copied byte by byte; a
		// link on Linux or macOS is recreated as a link instead.
		if (candir == null || candirString.equals(path) || (!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS())) {
			BufferedInputStream in;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));

				byte[] buffer = new byte[UpdateComposite.BUFFER_SIZE];
				int n;
				int bytes;

				try {
					// Same byte-then-buffer loop as copyFile.
					while ((n = in.read()) != -1) {
						out.write(n);
						bytes = in.read(buffer);
						if (bytes < 0)
							break;
						out.write(buffer, 0, bytes);
					}
					out.flush();
					in.close();
					out.close();
				} catch (IOException e) {
					UpdateComposite.writeDetails("ERROR: Cannot read the file " + file.toString());
					Installation.errorString += "\nERROR: Cannot read the file " + file.toString();
					backupError = true;
				}
			} catch (FileNotFoundException e) {
				UpdateComposite.writeDetails("ERROR: File " + file.toString() + " not found");
				Installation.errorString += "\nERROR: File " + file.toString() + " not found";
				backupError = true;
			}
		} else {
			// The link is recreated with a target relative to the longest shared prefix: canonical
			// "/opt/x/lib/libfoo.so.1" and file "/opt/x/lib/libfoo.so" share
			// "/opt/x/lib/libfoo.so", whose last "/" is at 10, giving "libfoo.so.1".
			String common = getCommonString(candir.getAbsolutePath(), file.getAbsolutePath());
			String link = candir.toString().substring(common.lastIndexOf(File.separator) + 1);
			try {
				Process p = Runtime.getRuntime().exec(new String[] {"ln", "-s", link, destFile.toString()});
				try {
					int errno = p.waitFor();
					if (errno != 0) {
						UpdateComposite.writeDetails("ERROR: Cannot create the link " + destFile + " to " + candir.getAbsolutePath());
						Installation.errorString +=  "\nERROR: Cannot create the link " + destFile + " to " + candir.getAbsolutePath();
						backupError = true;
					} 
				} catch (InterruptedException e) {
					UpdateComposite.writeDetails("ERROR: Process to create the link " + destFile + " to " + candir.getAbsolutePath() + " interrumped");
					Installation.errorString +=  "\nERROR: Process to create the link " + destFile + " to " + candir.getAbsolutePath() + " interrumped";
					backupError = true;
				}
			} catch (IOException e) {
				UpdateComposite.writeDetails("ERROR: Input/Output exception creating the link " + destFile + " to " + candir.getAbsolutePath());
				Installation.errorString += "\nERROR: Input/Output exception creating the link " + destFile + " to " + candir.getAbsolutePath();
				backupError = true;
			}
		}

		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			try {
				// The saved mode is applied to the backup with chmod; on Windows no mode is read
				// or applied.
				Process ps = Runtime.getRuntime().exec(new String[] {"chmod", permissions, destFile.getAbsolutePath()});
				try {
					int errno = ps.waitFor();
					if (errno != 0) {
						UpdateComposite.writeDetails("ERROR: Cannot change the permissions of " + destFile);
						Installation.errorString += "\nERROR: Cannot change the permissions of " + destFile;
						backupError = true;
					}
				} catch (InterruptedException e1) {
					UpdateComposite.writeDetails("ERROR: Process to set the permissions of " + destFile + " interrumped");
					Installation.errorString += "\nERROR: Process to set the permissions of " + destFile + " interrumped";
					backupError = true;
				}
			} catch (IOException e) {
				UpdateComposite.writeDetails("ERROR: Cannot create process to set the permissions of " + destFile);
				Installation.errorString += "\nERROR: Cannot create process to set the permissions of " + destFile;
				backupError = true;
			}
		}
		// Errors are only logged and added to errorString; installerror is not set, so a failed
		// backup does not stop the installation.
		if (!backupError)
			UpdateComposite.writeDetails("Backup of file " + file + " succeded");
		else {
			UpdateComposite.writeDetails("There were errors on the backup process of " + file);
			Installation.errorString += "\nThere were errors on the backup process of " + file;
		}

	}

	/**
	 * Restores a backup into its original file 
	 * @param source The backup
	 * @param dest The file
	 */
	public static boolean restoreBackup(String source, String dest, String base) {

		// Starts true and is cleared by permission, unlink or copy failures; the value decides
		// whether the content is written and is returned to the caller.
		boolean success = true;

		File sourceFile = new File(source);
		File destFile = new File(dest);

		File destPath;
		// The parent directory is the part of dest before its last separator, so dest must contain
		// one.
		if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
			destPath = new File(dest.substring(0, dest.lastIndexOf("/")));
		else
			destPath = new File(dest.substring(0, dest.lastIndexOf("\\")));

		if (!destPath.exists())
			destPath.mkdirs();

		String permissions = null;
		if (PackageManagerPlugin.isLinux()) {
			// The mode is read from the backup so the restored file gets the permissions it had
			// when it was backed up.
			permissions = getFilePermissionsLinux(sourceFile);
			if (permissions == null)
				success = false;
		} else if (PackageManagerPlugin.isMACOS()) {
			permissions = getFilePermissionsMAC(sourceFile);
			if (permissions == null)
				success = false;
		}

		File candir = null;
		try {
			// Whether the backup is a link decides both how the current destination is removed and
			// how the content is restored.
			candir = sourceFile.getCanonicalFile();
		} catch (IOException e1) {
			//Continue
		}

		if (destFile.exists()) {

			if (candir != null) {
				// When the backup is a regular file, the destination is deleted and its MD5 record
				// removed before the content is copied back.
				if (sourceFile.getAbsolutePath().equals(candir.getAbsolutePath())) { //sourceFile is not Symlink
					destFile.delete();
					MD5Utils.removeMd5Chain(destFile, base);
				} else if (PackageManagerPlugin.isWindows()) {
					destFile.delete();
					MD5Utils.removeMd5Chain(destFile, base);
				} else {
					try {
						//Need to change dest file symlink
						Process p = Runtime.getRuntime().exec(new String[] {"unlink", destFile.getAbsolutePath()});
						try {
							UpdateComposite.writeDetails("Restoring Backup -> LINK found: " + destFile.getAbsolutePath() + " unlinking...");
							PackageManagerPlugin.debugPrintln("Restoring Backup -> LINK found: " + destFile.getAbsolutePath() + " unlinking...");
							int errno = p.waitFor();
							if (errno != 0) {
								UpdateComposite.writeDetails("ERROR: Cannot unlink " + destFile.getAbsolutePath());
								Installation.errorString +=  "\nERROR: Cannot unlink " + destFile.getAbsolutePath();
								PackageManagerPlugin.debugPrintln("ERROR: Cannot unlink " + destFile.getAbsolutePath());
								success = false;
							} else {
								UpdateComposite.writeDetails("Restoring Backup: Unlink process suceed.");
								PackageManagerPlugin.debugPrintln("Restoring Backup: Unlink process suceed.");
								MD5Utils.removeMd5Chain(destFile, base);
							}
						} catch (InterruptedException e) {
							UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
							Installation.errorString +=  "\nERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped";
							PackageManagerPlugin.debugPrintln("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
							success = false;
						}
					} catch (IOException e1) {
						UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
						Installation.errorString +=  "\nERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath();
						PackageManagerPlugin.debugPrintln("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
						success = false;
					}
				}
			}
		} else if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			//File is a broken symlink
			Process pBroken;
			try {
				// A missing destination on Linux or macOS may be a dangling link; a nonzero exit
				// from unlink is ignored here.
				pBroken = Runtime.getRuntime().exec(new String[] {"unlink", destFile.getAbsolutePath()});
				try {
					int errnoBroken = pBroken.waitFor();
					if (errnoBroken == 0) {
						UpdateComposite.writeDetails("Restoring Backup -> BROKEN LINK found: " + destFile.toString() + "  unlinking ...");
						PackageManagerPlugin.debugPrintln("Restoring Backup -> BROKEN LINK found: " + destFile.toString() + "  unlinking ...");
						MD5Utils.removeMd5Chain(destFile, base);
					}
				} catch (InterruptedException e) {
					UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
					Installation.errorString +=  "\nERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped";
					PackageManagerPlugin.debugPrintln("ERROR: Process to delete symbolic link " + destFile.getAbsolutePath() + " interrumped");
					success = false;
				}
			} catch (IOException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
				Installation.errorString +=  "\nERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath();
				PackageManagerPlugin.debugPrintln("ERROR: Cannot create process to delete symbolic link " + destFile.getAbsolutePath());
				success = false;
			}
		}

		if (success) {
			// A regular backup, or any backup on Windows, is copied byte by byte; when canonical
			// resolution failed, neither branch runs and only permissions are applied.
			if (candir != null && (candir.getAbsolutePath().equals(sourceFile.getAbsolutePath()) || (!PackageManagerPlugin.isLinux() && !PackageManagerPlugin.isMACOS()))) {
				BufferedInputStream in;
				try {
					in = new BufferedInputStream(new FileInputStream(sourceFile));
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
					byte[] buffer = new byte[UpdateComposite.BUFFER_SIZE];
					int n;
					int bytes;
					try {
						while ((n = in.read()) != -1) {
							out.write(n);
							bytes = in.read(buffer);
							if (bytes < 0)
								break;
							out.write(buffer, 0, bytes);
						}
						out.flush();
						in.close();
						out.close();
					} catch (IOException e) {
						UpdateComposite.writeDetails("ERROR: Cannot read the file " + sourceFile);
						Installation.errorString +=  "\nERROR: Cannot read the file " + sourceFile;
						PackageManagerPlugin.debugPrintln("ERROR: Cannot read the file " + sourceFile);
						success = false;
					}
				} catch (FileNotFoundException e) {
					UpdateComposite.writeDetails("ERROR: File " + sourceFile + " not found");
					Installation.errorString += "\nERROR: File " + sourceFile + " not found";
					PackageManagerPlugin.debugPrintln("ERROR: File " + sourceFile + " not found");
					success = false;
				} 
				// The MD5 record for the restored path is added after the copy attempt.
				MD5Utils.addMd5Chain(destFile, base);
			} else if (candir != null) {
				// The link target is rebuilt relative to the prefix shared by the backup link and
				// its target, as in backupFile, with any leading separator stripped so ln -s gets
				// a relative path.
				String common = getCommonString(candir.getAbsolutePath(), sourceFile.getAbsolutePath());
				String link = candir.toString().substring(common.lastIndexOf(File.separator) + 1);
				if (link.startsWith("/") || link.startsWith("\\"))
					link = link.substring(1);
				try {
					Process pLink = Runtime.getRuntime().exec(new String[] {"ln", "-s", link, destFile.toString()});
					try {
						UpdateComposite.writeDetails("Restoring Backup -> LINK found: " + destFile + " creating link...");
						PackageManagerPlugin.debugPrintln("Restoring Backup -> LINK found: " + destFile + " creating link...");
						int errno = pLink.waitFor();
						if (errno != 0) {
							UpdateComposite.writeDetails("ERROR: Cannot create the link " + destFile + " to " + candir.getAbsolutePath());
							Installation.errorString +=  "\nERROR: Cannot create the link " + destFile + " to " + candir.getAbsolutePath();
							PackageManagerPlugin.debugPrintln("ERROR: Cannot create the link " + destFile + " to " + candir.getAbsolutePath());
							success = false;
						} else { 
							UpdateComposite.writeDetails("Restoring Backup: Link creation suceed.");
							PackageManagerPlugin.debugPrintln("Restoring Backup: Link creation suceed.");
							// The MD5 record is added only when the link was created.
							MD5Utils.addMd5Chain(destFile, base);
						}
					} catch (InterruptedException e) {
						PackageManagerPlugin.debugPrintln("ERROR: Process to create the link " + destFile + " to " + candir.getAbsolutePath() + " interrumped");
						Installation.errorString +=  "\nERROR: Process to create the link " + destFile + " to " + candir.getAbsolutePath() + " interrumped";
						UpdateComposite.writeDetails("ERROR: Process to create the link " + destFile + " to " + candir.getAbsolutePath() + " interrumped");
						success = true;
					}
				} catch (IOException e1) {
					PackageManagerPlugin.debugPrintln("ERROR: Input/Output exception creating the link " + destFile + " to " + candir.getAbsolutePath());
					Installation.errorString +=  "\nERROR: Input/Output exception creating the link " + destFile + " to " + candir.getAbsolutePath();
					UpdateComposite.writeDetails("ERROR: Input/Output exception creating the link " + destFile + " to " + candir.getAbsolutePath());
					success = true;
				}
			}

			// Permission failures here are warnings only and do not change the returned result.
			if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
				try {
					Process ps = Runtime.getRuntime().exec(new String[] {"chmod", permissions, destFile.getAbsolutePath()});
					try {
						int errno = ps.waitFor();
						if (errno != 0) {
							UpdateComposite.writeDetails("Restoring Backup Warning: Cannot change the permissions of " + destFile);
							PackageManagerPlugin.debugPrintln("Restoring Backup Warning: Cannot change the permissions of " + destFile);
						}
					} catch (InterruptedException e1) {
						UpdateComposite.writeDetails("Restoring Backup Warning: Process to set the permissions of " + destFile + " interrumped");
						PackageManagerPlugin.debugPrintln("Restoring Backup Warning: Process to set the permissions of " + destFile + " interrumped");
					}
				} catch (IOException e) {
					UpdateComposite.writeDetails("Restoring Backup Warning: Cannot create process to set the permissions of " + destFile);
					PackageManagerPlugin.debugPrintln("Restoring Backup Warning: Cannot create process to set the permissions of " + destFile);
				}
			}
		}
		if (success) {
			UpdateComposite.writeDetails("Restoration process of " + destFile + " succeed.");
			PackageManagerPlugin.debugPrintln("Restoration process of " + destFile + " succeed.");
		} else {
			UpdateComposite.writeDetails("There were errors restoring the file " + destFile);
			Installation.errorString += "\nThere were errors restoring the file " + destFile;
			PackageManagerPlugin.debugPrintln("There were errors restoring the file " + destFile);
		}
		return success;
	}

	/**
	 * Deletes a backup.
	 * @param source Source to delete. 
	 */
	public static boolean removeBackup(String source) {
		// Returns true when nothing needed removing or removal worked, and false only when a
		// delete or unlink attempt fails.
		File sourceFile = new File(source);

		File candir = null;
		try {
			candir = sourceFile.getCanonicalFile();
		} catch (IOException e1) {
			//Continue
		}

		if (sourceFile.exists()) {

			if (candir != null) {
				// A regular file, or any existing file on Windows, is removed with File.delete,
				// whose result is returned directly.
				if (candir.getAbsolutePath().equals(sourceFile.getAbsolutePath())) { //Dest is not Symlink
					UpdateComposite.writeDetails("Deleting Backup: " + sourceFile.getAbsolutePath());
					PackageManagerPlugin.debugPrintln("Deleting Backup: " + sourceFile.getAbsolutePath());
					return sourceFile.delete();
				} else if (PackageManagerPlugin.isWindows()) {
					UpdateComposite.writeDetails("Deleting Backup: " + sourceFile.getAbsolutePath());
					PackageManagerPlugin.debugPrintln("Deleting Backup: " + sourceFile.getAbsolutePath());
					return sourceFile.delete();
				} else {
					//Delete sysmbolic link
					try {
						// A link backup is removed with unlink so that only the link goes and its
						// target stays.
						Process p = Runtime.getRuntime().exec(new String[] {"unlink", sourceFile.getAbsolutePath()});
						try {
							UpdateComposite.writeDetails("Deleting Backup -> LINK found: " + sourceFile.getAbsolutePath() + " unlinking...");
							PackageManagerPlugin.debugPrintln("Deleting Backup -> LINK found: " + sourceFile.getAbsolutePath() + " unlinking...");
							int errno = p.waitFor();
							if (errno != 0) {
								UpdateComposite.writeDetails("ERROR: Cannot unlink " + sourceFile.getAbsolutePath());
								Installation.errorString += "\nERROR: Cannot unlink " + sourceFile.getAbsolutePath();
								PackageManagerPlugin.debugPrintln("ERROR: Cannot unlink " + sourceFile.getAbsolutePath());
								return false;
							} else {
								UpdateComposite.writeDetails("Unlink process success.");
								PackageManagerPlugin.debugPrintln("Unlink process success.");
								return true;
							}
						} catch (InterruptedException e) {
							UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped");
							Installation.errorString +=  "\nERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped";
							PackageManagerPlugin.debugPrintln("ERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped");
							return false;
						}
					} catch (IOException e1) {
						UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath());
						Installation.errorString +=  "\nERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath();
						PackageManagerPlugin.debugPrintln("ERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath());
						return false;
					}
				}
			}
		} else if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
			//File is a broken symlink
			Process pBroken;
			try {
				// A missing path on Linux or macOS may be a dangling link; a nonzero exit is not
				// treated as failure and falls through to the final true.
				pBroken = Runtime.getRuntime().exec(new String[] {"unlink", sourceFile.getAbsolutePath()});
				try {
					int errnoBroken = pBroken.waitFor();
					if (errnoBroken == 0) {
						UpdateComposite.writeDetails("Deleting Backup -> BROKEN LINK found: " + sourceFile.toString() + "  unlinking ...");
						PackageManagerPlugin.debugPrintln("Deleting Backup -> BROKEN LINK found: " + sourceFile.toString() + "  unlinking ...");
						return true;
					}
				} catch (InterruptedException e) {
					UpdateComposite.writeDetails("ERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped");
					Installation.errorString +=  "\nERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped";
					PackageManagerPlugin.debugPrintln("ERROR: Process to delete symbolic link " + sourceFile.getAbsolutePath() + " interrumped");
					return false;
				}
			} catch (IOException e1) {
				UpdateComposite.writeDetails("ERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath());
				Installation.errorString +=  "\nERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath();
				PackageManagerPlugin.debugPrintln("ERROR: Cannot create process to delete symbolic link " + sourceFile.getAbsolutePath());
				return false;
			}
		}
		return true;
	}


	/**
	 * Restores the files from a backup directory to the original directory.
	 * @param source The source directory.
	 * @param dest The destination directory.
	 */
	public static void restoreFolder(File source, File dest, String base) {
		// source must be an existing directory, since listFiles returns null otherwise; the backup
		// tree is mirrored onto dest one level per call.
		File[] files = source.listFiles();
		String folder;
		File newFolder;
		for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory()) {
				// folder is the subdirectory's path relative to source, starting with a separator,
				// so it can be appended directly to dest.
				folder = files[i].toString().substring(source.toString().length());
				newFolder = new File(dest + folder + "/");
				if(!newFolder.exists())
					newFolder.mkdirs();
				restoreFolder(files[i], newFolder, base);
			} else {
				File destFile = null;
				if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS())
					destFile = new File(dest + "/" + files[i].toString().substring(files[i].toString().lastIndexOf("/")));
				else
					destFile = new File(dest + "/" + files[i].toString().substring(files[i].toString().lastIndexOf("\\")));
				// Each file is restored on its own; the result of restoreBackup is not checked, so
				// the walk continues after a failed file.
				FilesManager.restoreBackup(files[i].toString(), destFile.toString(), base);			
			}
		}
	}

	/**
	 * Makes a single copy of a file without store any data about it.
	 * @param source The source file.
	 * @param dest The destination.
	 */
	public static void makeSingleCopy(File source, File dest){
		// Nothing happens if source does not exist; the parent of dest is created when missing.
		if(source.exists()) {
			File destPath = new File(dest.getParent());
			if (!destPath.exists())
				destPath.mkdirs();

			BufferedInputStream in;
			try {
				in = new BufferedInputStream(new FileInputStream(source));
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest));

				byte[] buffer = new byte[UpdateComposite.BUFFER_SIZE];
				int n;
				int bytes;

				try {
					// Same byte-then-buffer copy loop as copyFile, but errors go only to the debug
					// stack trace, and no MD5, progress or error flags are touched.
					while ((n = in.read()) != -1) {
						out.write(n);
						bytes = in.read(buffer);
						if (bytes < 0)
							break;
						out.write(buffer, 0, bytes);
					}
					out.flush();
					in.close();
					out.close();
				} catch (IOException e) {
					PackageManagerPlugin.debugPrintStackTrace(e);
				}
			} catch (FileNotFoundException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
		}
	}

	/**
	 * Removes the -Dosgi.clean=true line from the digiesp.ini file.
	 */
	public static void removeCleanOption() {
		boolean keep_on = true;
		// getDigiESPPath is concatenated directly with the file name, so it must end with a
		// separator.
		File iniFile = new File(PackageManagerPlugin.getDigiESPPath() + "digiesp.ini");
		if (iniFile.exists()) {
			// The filtered content is written to a temporary file next to the ini; an existing
			// tempfile is reused and truncated when the FileWriter opens it.
			File fDestStore = new File(PackageManagerPlugin.getDigiESPPath() + "tempfile");
			if (!fDestStore.exists()) {
				try {
					boolean success = fDestStore.createNewFile();
					if (!success) {
						keep_on = false;
					}
				} catch (IOException e) {
					keep_on = false;
				}
			}
			if (keep_on) {
				try {
					FileReader frStore = new FileReader(iniFile);
					try {
						FileWriter fwStore = new FileWriter(fDestStore);

						BufferedReader brStore = new BufferedReader(frStore);
						BufferedWriter bwStore = new BufferedWriter(fwStore);

						String incomming = "";
						boolean bSearch = true;

						// Lines are copied one by one, and only lines exactly equal to
						// "-Dosgi.clean=true" are dropped, so every duplicate is removed but a
						// line with extra whitespace is kept.
						while (bSearch) {
							incomming = brStore.readLine();
							// All readers and writers are closed once the end of the file is
							// reached, which flushes the temporary file before it replaces the
							// ini.
							if (incomming == null) {
								bwStore.close();
								brStore.close();
								frStore.close();
								fwStore.close();
								bSearch = false;
							} else {
								if (!incomming.equals("-Dosgi.clean=true")) {
									bwStore.write(incomming);
									bwStore.newLine();
								}
							}
						}

						//Rename the tmp file as the initial one.
						iniFile.delete();
						// The original ini is deleted first and the filtered temporary file is
						// then renamed into its place.
						fDestStore.renameTo(iniFile);

					} catch (IOException e) {
						PackageManagerPlugin.debugPrintln("Error, could not write to file " + fDestStore);
						PackageManagerPlugin.debugPrintStackTrace(e);
					}
				} catch (FileNotFoundException e) {
					PackageManagerPlugin.debugPrintln("Error, file not found " + iniFile);
					PackageManagerPlugin.debugPrintStackTrace(e);
				}
			}
		}
	}

	/**
	 * Appends -Dosgi.clean=true to the digiesp.ini file.
	 */
	public static void addCleanOption() {
		// Does nothing if the ini file does not exist.
		File iniFile = new File(PackageManagerPlugin.getDigiESPPath() + "digiesp.ini");
		if (iniFile.exists()) {
			boolean write = true;
			if (write) {
				try {
					// Opens in append mode; the option is written without a trailing line break,
					// so it starts on its own line only if the file already ends with one, and
					// repeated calls add it again.
					FileWriter fw = new FileWriter(iniFile, true);
					BufferedWriter bw = new BufferedWriter(fw);
					bw.write("-Dosgi.clean=true");
					bw.flush();
					bw.close();
					fw.close();
				} catch (IOException e1) {
					PackageManagerPlugin.debugPrintln("Could not add the -Dosgi.clean=true value to the ini file");
					PackageManagerPlugin.debugPrintStackTrace(e1);
					return;
				}
			}
		}
	}

	/**
	 * Gets the common part of two paths.
	 * @param first The first String.
	 * @param second The second String.
	 */
	public static String getCommonString(String first, String second) {
		// Builds the longest common prefix one character at a time: "/a/bc" and "/a/bd" give
		// "/a/b", and an empty argument gives "".
		String common = "";
		boolean stop = false;
		// stop ends the scan at the first differing character; the length checks end it at the
		// shorter string.
		for (int i=0; i<first.length() && i<second.length() && !stop; i++) {
			if (first.charAt(i) == second.charAt(i)) {
				common += first.charAt(i);
			} else {
				stop = true;
			}
		}
		return common;
	}


	/**
	 * Checks if all the necessary files of a package exist in the file system.
	 * @param p Package to check files existence.
	 * @return True if all the necessary files exist and false if any of the files is not in the file system.
	 */
	public static boolean checkFilesExistence(Package p) {
		boolean exist = true;
		ArrayList<String> fileList = p.getNecessaryFiles();
		File tmp;
		if (fileList.size() != 0) {
			// Necessary files are resolved against the base path of the package's target, so each
			// entry is appended directly to that path.
			String rootDir = PackageManagerPlugin.getBasePath(p.getTarget());
			for (int i = 0; i < fileList.size(); i++) {
				tmp = new File(rootDir + fileList.get(i));
				// Every entry is checked without stopping early, and any single missing file makes
				// the result false.
				if (!tmp.exists())
					exist = false;
			}
			// An empty list counts as all files present and returns true.
			return exist;
		} else
			return exist;
	}


	/**
	 * Writes the description of the package into a file.
	 * @param file The file in which to write the description.
	 * @param p The package to get the information.
	 */
	public static void generateInfoFile(File file, Package p) {
		boolean success;
		// Any existing info file is deleted and recreated, so the written content fully replaces
		// it.
		if (file.exists()) {
			file.delete();
		}
		try {
			success = file.createNewFile();
			// If the file cannot be created, the method returns without writing or reporting
			// anything.
			if (!success) {
				return;
			}
			try {
				FileWriter fw = new FileWriter(file, false);
				BufferedWriter bw = new BufferedWriter(fw);
				// Writes one "Key: value" line per field, each ended with CRLF.
				bw.write("ID: " + p.getid() + "\r\n");
				bw.write("Name: " + p.getname() + "\r\n");
				bw.write("Version: " + p.getversion() + "\r\n");

				// Dependences are joined with ", "; a null or empty array writes "none".
				if (p.getdependences() != null && p.getdependences().length != 0) {
					bw.write("Dependences: ");
					for (int i = 0; i < p.getdependences().length; i++) {
						if (i == 0)
							bw.write(String.valueOf(p.getdependences()[i]));
						else
							bw.write(", " + String.valueOf(p.getdependences()[i]));
					}
					bw.write("\r\n");
				} else
					bw.write("Dependences: none\r\n");

				bw.write("Description: " + p.getdesc() + "\r\n");
				bw.write("Minidescription: " + p.getminidesc() + "\r\n");

				// A null versions array writes "0.0", while an empty array writes the key with
				// nothing after it.
				if (p.getVersions() != null) {
					bw.write("platformversion: ");
					for (int i = 0; i < p.getVersions().length; i++) {
						if (i == 0)
							bw.write(String.valueOf(p.getVersions()[i]));
						else
							bw.write(", " + String.valueOf(p.getVersions()[i]));
					}
					bw.write("\r\n");		
				} else
					bw.write("platformversion: 0.0" + "\r\n");

				bw.write("Revision: " + p.getRevision() + "\r\n");
				bw.write("platform: " + p.getPlatform() + "\r\n");
				bw.write("Relevance: " + p.getRelevance() + "\r\n");
				bw.write("Filename: " + p.getfilename() + "\r\n");
				bw.write("Date: " + p.getdate() + "\r\n");
				bw.write("Type: " +p.gettypename() + "\r\n");
				bw.write("Target: " + p.getTarget() + "\r\n");
				bw.write("Size: " + p.getsize() + "\r\n");
				bw.write("InstalledSize: " + p.getinstalledsize() + "\r\n");


				// rootfs, neededfiles and Checksum lines are written only when present, so readers
				// of the file must treat them as optional.
				if (p.getrootfs() != null)
					bw.write("rootfs: " + p.getrootfs() + "\r\n");
				if (p.getNecessaryFiles().size() != 0) {
					bw.write("neededfiles: ");
					for (int i = 0; i < p.getNecessaryFiles().size(); i++) {
						if (i == 0)
							bw.write(p.getNecessaryFiles().get(i));
						else
							bw.write(", " + p.getNecessaryFiles().get(i));
					}
					bw.write("\r\n");
				}
				if (p.getChecksum().length() > 0)
					bw.write("Checksum: " + p.getChecksum() + "\r\n");

				//Write the description in the file and close it
				bw.flush();
				bw.close();
				fw.close();

			} catch (IOException e1) {
				// A write failure only logs a warning and does not set any installation error
				// flag.
				UpdateComposite.writeDetails("WARNING: Could not write info file of package " + p.getname());
				PackageManagerPlugin.debugPrintStackTrace(e1);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get permissions of a file beign in a macintosh OS.
	 * @param file The file to get its permissions.
	 * @return The permissions of the file.
	 */
	private static String getFilePermissionsMAC(File file) {
		String permissions = null;
		try {
			// "stat -f %Lp" prints the permission bits as an octal string such as 644, which chmod
			// accepts directly.
			Process p = Runtime.getRuntime().exec(new String[] {"stat", "-f", "%Lp", file.getAbsolutePath()});
			InputStream in = p.getInputStream();
			InputStreamReader ir = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(ir);
			String line = null;
			// The output is read before waitFor so that the process cannot block on a full output
			// pipe; the last line that is read is kept.
			while ((line = br.readLine()) != null) {
				if (line != null && line != "") {
					permissions = line;
				}
			}
			try {
				int errno = p.waitFor();
				// A nonzero exit returns null, which backupFile and restoreBackup treat as a
				// failure.
				if (errno != 0) {
					UpdateComposite.writeDetails("ERROR: Cannot get the permissions of " + file);
					Installation.errorString += "\nERROR: Cannot get the permissions of " + file;
					return null;
				}
				return permissions;
			} catch (InterruptedException e) {
				UpdateComposite.writeDetails("ERROR: Process to get the permissions of " + file + " interrumped");
				Installation.errorString += "\nERROR: Process to get the permissions of " + file + " interrumped";
				return null;
			}
		} catch (IOException e) {
			UpdateComposite.writeDetails("ERROR: Cannot create process to get the permissions of " + file);
			Installation.errorString += "\nERROR: Cannot create process to get the permissions of " + file;
			return null;
		}
	}

	/**
	 * Get permissions of a file beign in a Linux machine.
	 * @param file The file to get its permissions.
	 * @return The permissions of the file.
	 */
	private static String getFilePermissionsLinux(File file) {
		String permissions = null;
		try {
			// "stat --format=%a" prints the access rights in octal, such as 755, in the same form
			// chmod takes.
			Process p = Runtime.getRuntime().exec(new String[] {"stat", "--format=%a", file.getAbsolutePath()});
			InputStream in = p.getInputStream();
			InputStreamReader ir = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(ir);
			String line = null;
			// Output is read to the end before waitFor, as in the macOS version, and the last line
			// that is read becomes the result.
			while ((line = br.readLine()) != null) {
				if (line != null && line != "") {
					permissions = line;
				}
			}
			try {
				int errno = p.waitFor();
				// A nonzero exit, an interrupted wait or a process that fails to start each return
				// null after logging and adding to errorString.
				if (errno != 0) {
					UpdateComposite.writeDetails("ERROR: Cannot get the permissions of " + file);
					Installation.errorString += "\nERROR: Cannot get the permissions of " + file;
					return null;
				}
				return permissions;
			} catch (InterruptedException e) {
				UpdateComposite.writeDetails("ERROR: Process to get the permissions of " + file + " interrumped");
				Installation.errorString += "\nERROR: Process to get the permissions of " + file + " interrumped";
				return null;
			}
		} catch (IOException e) {
			UpdateComposite.writeDetails("ERROR: Cannot create process to get the permissions of " + file);
			Installation.errorString += "\nERROR: Cannot create process to get the permissions of " + file;
			return null;
		}
	}

}
