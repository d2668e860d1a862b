/*
 * Keeps a small text file that records when the next package search is due, and reports whether
 * that moment has passed. create_timer_file writes the current time and a deadline a given number
 * of hours ahead, first moving any earlier file aside as a backup. checkTimeExceeded reads the
 * deadline back, rebuilding the file whenever it is missing, unreadable or lacks the deadline, and
 * compares it field by field with the current clock. Both methods locate the file through
 * getTimerFile, whose folder create_timer_file creates when absent.
 */
package com.pelviza.packagemanager.utils;

import com.pelviza.packagemanager.Constants;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.preferences.PreferenceConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class TimerUtils {
	/**
	 * Creates the timer file with the corresponding values.
	 * 
	 * @param hours
	 * 		The hours until the next search.
	 * @return True if the file was created successfully, false otherwise.
	 */
	public static boolean create_timer_file(int hours) {
		File timerFile = getTimerFile();
		
		// Same folder that getTimerFile builds its path in; it must exist before createNewFile can
		// succeed.
		File timerpath = new File(PackageManagerPlugin.getDigiESPPath() +Constants.PLUGINS_FOLDER +"/"+Constants.STORE_FOLDER +"/");
		if(!timerpath.exists()){
			timerpath.mkdirs();
		}
		if(!timerFile.exists()) {
			try {
				timerFile.createNewFile();
			} catch (IOException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
				return false;
			}
		}else {
			// The earlier file is kept as a backup; any older backup is deleted first so the
			// rename target is free.
			File backupFile = new File(timerFile.toString()+Constants.BACKUP_EXTENSION);

			if(backupFile.exists()) {
				backupFile.delete();
			}
			timerFile.renameTo(backupFile);
		}
		
		String final_date = DateUtils.getFinalDate(hours);
		// Day-month-year_hour-minutes layout; checkTimeExceeded parses the final date in this same
		// layout, splitting first on "_" and then on "-".
		String actual_date = DateUtils.getDay()+"-"+DateUtils.getMonth()+"-"+DateUtils.getYear()+"_"+
		DateUtils.getHour()+"-"+DateUtils.getMinutes();
		
		try {
			// After the rename above, the timer path no longer exists, and opening the stream
			// creates the file again.
			FileOutputStream out = new FileOutputStream(timerFile);
			PrintWriter writer = new PrintWriter(out, true);
			writer.println("#####################################################################");
			writer.println("# Automatically generated file containing the date and time when the ");
			writer.println("# the Package Manager should search for new packages. Please do not ");
			writer.println("# remove this file, removing it may result in the malfunction of the ");
			writer.println("# Package Manager.");
			writer.println("# Generated on "+DateUtils.getDateNow()+" at "+DateUtils.getTimeNow());
			writer.println("#####################################################################");
			// Each data line is a key, the separator and a value; checkTimeExceeded lowercases the
			// key before matching it against TIMER_FINAL_DATE.
			writer.println(Constants.TIMER_START_DATE+": "+actual_date);
			writer.println(Constants.TIMER_FINAL_DATE+": "+final_date);
			writer.close();
			return true;
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		return false;
	}
	
	/**
	 * Checks if hours specified have been exceeded.
	 * 
	 * @return True if the date specified in the timer file has been exceeded. False otherwise.
	 */
	public static boolean checkTimeExceeded() {
		int final_day = 0;
		int final_month = 0;
		int final_year = 0;
		int final_hour = 0;
		int final_minutes = 0;
		
		int actual_year = 0;
		int actual_month = 0;
		int actual_day = 0;
		int actual_hour = 0;
		int actual_minutes = 0;

		String final_date = "";
		
		File timerFile = getTimerFile();
		
		//uses the hours value specified in the preferences window
		int hours = PackageManagerPlugin.getDefault().getPreferenceStore().getInt(PreferenceConstants.TIMER);
		//Check if timer file exists. If not, create it.
		if(!timerFile.exists()) {
			// The result is ignored; if creation failed, opening the reader below throws
			// FileNotFoundException, which rebuilds the file and returns false.
			create_timer_file(hours);
		}
		
		try {
			FileReader frStore = new FileReader(timerFile);
			BufferedReader brStore= new BufferedReader(frStore);
			String incomming="";
			String field="";
			String value="";
			boolean bSearch = true;
			// Lines starting with "#" are skipped; the loop ends at end of file or at the first
			// final-date line, closing the readers either way.
			while(bSearch) {
				try {
					incomming = brStore.readLine();
					if(incomming==null) {
						brStore.close();
						frStore.close();
						bSearch = false;
					}else if(!incomming.startsWith("#")) {
						StringTokenizer st = new StringTokenizer(incomming, Constants.TIMER_SEPARATOR);
						field = st.nextToken().trim().toLowerCase();
						value = st.nextToken().trim();
						if(field.equals(Constants.TIMER_FINAL_DATE)) {
							final_date = value;
							bSearch = false;
							brStore.close();
							frStore.close();
						}
					}
				} catch (IOException e) {
					PackageManagerPlugin.debugPrintStackTrace(e);
					create_timer_file(hours);
					return false;
				}
			}
		} catch (FileNotFoundException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
			create_timer_file(hours);
			return false;
		}
		
		//If we couldn't find the date specified in the file, create a new one from scratch.
		if(final_date.equals("")) {
			create_timer_file(hours);
			return false;
		}
		// Only the first two "_" tokens are used: the date part and the time part, each split on
		// "-".
		StringTokenizer st1 = new StringTokenizer(final_date, "_");
		String date = ""; String time = "";
		date = st1.nextToken(); time = st1.nextToken();
		
		StringTokenizer st2 = new StringTokenizer(date, "-");
		final_day = Integer.parseInt(st2.nextToken());
		final_month = Integer.parseInt(st2.nextToken());
		final_year = Integer.parseInt(st2.nextToken());
		
		StringTokenizer st3 = new StringTokenizer(time, "-");
		final_hour = Integer.parseInt(st3.nextToken());
		final_minutes = Integer.parseInt(st3.nextToken());
		
		actual_year = Integer.parseInt(DateUtils.getYear());
		actual_month = Integer.parseInt(DateUtils.getMonth());
		actual_day = Integer.parseInt(DateUtils.getDay());
		actual_hour = Integer.parseInt(DateUtils.getHour());
		actual_minutes = Integer.parseInt(DateUtils.getMinutes());
		
		// Fields are compared from most to least significant: a larger current field means
		// exceeded, a smaller one means not, and equality falls through to the next field. For
		// example, deadline 14-30 and current time 14-30 on the same day gives equal hours and
		// minutes, and >= returns true.
		if(actual_year>final_year) {
			return true;
		}else if(actual_year == final_year) {
			if(actual_month >final_month) {
				return true;
			}else if(actual_month == final_month) {
				if(actual_day> final_day) {
					return true;
				}else if(actual_day == final_day) {
					if(actual_hour> final_hour) {
						return true;
					}else if(actual_hour == final_hour) {
						if(actual_minutes >= final_minutes) {
							return true;
						}else {
							return false;
						}
					}else {
						return false;
					}
				}else {
					return false;
				}
			}
		}else {
			return false;
		}
		// Reached only when the years match and the current month is earlier than the final month.
		return false;
	}
	
	/**
	 * Returns the timer file.
	 */
	public static File getTimerFile() {
		File timerFile;
		// On Linux and macOS the name has no extension; on other systems TXT_EXTENSION is
		// appended.
		if(PackageManagerPlugin.isLinux() || (PackageManagerPlugin.isMACOS())) {
			timerFile = new File(PackageManagerPlugin.getDigiESPPath() +Constants.PLUGINS_FOLDER +"/"+Constants.STORE_FOLDER +"/"+Constants.LOCAL_TIMER_FILE);
		}else {
			timerFile = new File(PackageManagerPlugin.getDigiESPPath() +Constants.PLUGINS_FOLDER +"/"+Constants.STORE_FOLDER +"/"+Constants.LOCAL_TIMER_FILE +Constants.TXT_EXTENSION);
		}
		return timerFile;

	}
}
