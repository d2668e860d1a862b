/*
 * Labels each backup entry in the backup list, where each entry is a File. The label is built from
 * the parts of the entry's own name plus an optional description read from a sibling file named
 * like the entry with "_info" appended. Every File gets the package icon.
 */
package com.pelviza.packagemanager.ui;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the list of backups.
 */
public class BackupListLabelProvider extends LabelProvider implements IBaseLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof File) {
			return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof File) {
			File file = (File)element;
			StringTokenizer st1 = null;
			String backFolder = "";
			// Takes the last path segment as the backup folder name, splitting on '/' on Linux or
			// macOS and on '\' everywhere else.
			if (PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()) {
				backFolder = file.toString().substring(file.toString().lastIndexOf("/")+1, file.toString().length());
			} else {
				backFolder = file.toString().substring(file.toString().lastIndexOf("\\")+1, file.toString().length());
			}
			// The folder name must hold at least "name;date+time" with three dot-separated time
			// fields, or a nextToken call below throws NoSuchElementException.
			st1 = new StringTokenizer(backFolder, ";");

			String name = st1.nextToken();		//Package name goes first.
			String dateTime = st1.nextToken();	//Then follows '[date]+[time]'.
			StringTokenizer st2 = new StringTokenizer(dateTime, "+");
			String date = st2.nextToken();
			String time = st2.nextToken();		//Time fields separated by dots.
			StringTokenizer st3 = new StringTokenizer(time, ".");
			// Turns dot-separated time fields into clock form, so "pkg;D+12.05.09" yields time
			// "12:05:09" and later the label "pkg (D 12:05:09)".
			time = st3.nextToken() + ":" + st3.nextToken() + ":" + st3.nextToken();
			String retValue = null;
			File info = new File(file.toString()+"_info");
			String description = null;
			if (info.exists()) {
				FileReader fr;
				String line = null;
				BufferedReader br;
				try {
					fr = new FileReader(info);
					br = new BufferedReader(fr);
					try (br) {
						while ((line = br.readLine()) != null) {
							// Lines starting with '#' are skipped as comments.
							if (!line.startsWith("#")) {
								StringTokenizer st = new StringTokenizer(line, ":");
								int number = st.countTokens();
								// A line with no colon-separated key is only a continuation: it is
								// appended with a space once a description has started, and
								// dropped before that.
								if ((number == 1) || (number == 0)) {
									if (description != null)
										description += (" "+line);
								} else {
									String data = st.nextToken().trim().toLowerCase();
									// The key is trimmed and lower-cased, so "Description :" also
									// matches. The value is everything after the first colon, and
									// a later description key replaces the text gathered so far.
									if (data.equals("description")) {
										description = line.substring(line.indexOf(":") + 1);
									} else if (description != null)
										description += (" "+line);
								}
							}
						}
						br.close();
					} catch (IOException e) {
						// On a read error, whatever description was gathered before the failure is
						// still used in the label.
						if (description == null)
							retValue = name + " ("+ date + " " + time + ")" + " - No description";
						else
							retValue = name + " ("+ date + " " + time + ")" + " - " + description;
						PackageManagerPlugin.debugPrintStackTrace(e);
						return retValue;
					}
				} catch (FileNotFoundException e) {
					if (description == null)
						retValue = name + " ("+ date + " " + time + ")" + " - No description";
					else
						retValue = name + " ("+ date + " " + time + ")" + " - " + description;
					PackageManagerPlugin.debugPrintStackTrace(e);
					return retValue;
				}
			} else {
				retValue = name + " ("+ date + " " + time + ")";
			}
			// The final label always has a suffix, either the description or "No description" when
			// no info file exists or it has no description key.
			if (description == null)
				retValue = name + " ("+ date + " " + time + ")" + " - No description";
			else
				retValue = name + " ("+ date + " " + time + ")" + " - " + description;
			return retValue;
		}
		return null;
	}

}
