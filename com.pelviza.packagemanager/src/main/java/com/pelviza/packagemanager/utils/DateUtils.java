package com.pelviza.packagemanager.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class DateUtils {
	
	//Date and time formats

	/** Date format used by default for the plugin */
	public static final String DATE_FORMAT_NOW = "MM-dd-yyyy";
	
	/** Time format used by default for the plugin */
	public static final String TIME_FORMAT_NOW = "HH:mm:ss";
	
	/** Date and time format used by default for the plugin */
	public static final String DATETIME_FORMAT_NOW = DATE_FORMAT_NOW + " " + TIME_FORMAT_NOW;
	
	/** Date and time format used for the package backups */
	public static final String DATETIME_FORMAT_BACKUP = "MM-dd-yy+HH.mm.ss";
	
	/** Day pattern format used */
	public static final String DAY = "dd";
	/** Hour pattern format used */
	public static final String HOUR = "HH";	
	/** Month pattern format used */
	public static final String MONTH = "MM"; 
	/** Minutes pattern format used */
	public static final String MINUTES = "mm";
	/** Year pattern format used */
	public static final String YEAR = "yyyy"; 
	/** Seconds pattern format used */
	public static final String SECONDS = "ss";
	
	/**
	 * Returns a string with the current date format
	 * @return
	 */
	public static String getDateNow(){
		Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current time format
	 * @return
	 */
	public static String getTimeNow(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current date and time format
	 * @return
	 */
	public static String getDateAndTimeNow(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current date and time format for the backups
	 * @return
	 */
	public static String getDateAndTimeBackups(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT_BACKUP);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current year 
	 * @return
	 */
	public static String getYear(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(YEAR);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current month 
	 * @return
	 */
	public static String getMonth(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(MONTH);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current day 
	 * @return
	 */
	public static String getDay(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DAY);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current hour
	 * @return
	 */
	public static String getHour(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(HOUR);
		return sdf.format(cal.getTime());
		
	}
	
	/**
	 * Returns a string with the current minutes 
	 * @return
	 */
	public static String getMinutes(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(MINUTES);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns a string with the current seconds 
	 * @return
	 */
	public static String getSeconds(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(SECONDS);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Generates the final date from the hours provided
	 * There can be jumps to different days, months or years
	 * according to the hours provided
	 * @param hours: the hours to add
	 * @return the date and time modified
	 */
	public static String getFinalDate(int hours){
		
		String final_date = "";
		int hours_to_add= hours, days_to_add = 0, months_to_add = 0, years_to_add = 0;
		int current_hour = Integer.parseInt(getHour().trim());
		int current_day = Integer.parseInt(getDay().trim());
		int current_month = Integer.parseInt(getMonth().trim());
		int current_year = Integer.parseInt(getYear().trim());
		int current_minutes = Integer.parseInt(getMinutes().trim());
		int final_minutes=0, final_hour=0, final_day=0, final_month=0, final_year=0;
		String day="", hour="", month="", year="", minutes="";
		
		if(hours_to_add >= 24){
		
			//Put the new time
			days_to_add = hours_to_add/24;
			hours_to_add = hours_to_add%24;
			
			//Check if it jumps to a different month
			if(days_to_add >= 31){
				months_to_add = days_to_add/31;
				days_to_add = days_to_add%31;
				
				if(months_to_add >= 12){
					years_to_add = months_to_add/12;
					months_to_add = months_to_add%12;
				}
			}
		}
		
		final_minutes = current_minutes;
		final_hour = current_hour + hours_to_add;
		if(final_hour >= 24){
			days_to_add++;
			final_hour -= 24;
		}
		final_day = current_day + days_to_add;
		if(final_day > 31){
			months_to_add++;
			final_day -= 31;
		}
		
		final_month = current_month + months_to_add;
		if(final_month > 12){
			years_to_add++;
			final_month -= 12;
		}
		
		final_year = current_year + years_to_add;
		if((final_month == 2) && (final_day > 28)){
			//Depending in the year, 28 or 29 are valid dates.
			//If the current year + the added years is a bisiesto
			//year then the month is '2' and the day goes above 28
			boolean bisiesto = false;
			if((final_year%4 == 0) && (final_year%100 != 0 || final_year%400 == 0)){
				bisiesto = true;
			}
			
			//if it's not bisiesto or it is bisiesto but not the
			//29 of February, we jump to march
			if((final_day == 29) && bisiesto){
				//do nothing
			}
			else if((final_day != 29) && (bisiesto)){
				final_month = 3;
				final_day = final_day - 29;
			}
			else{
				final_month = 3;
				final_day = final_day - 28;
			}
		}
		else if(((final_day > 30) && (final_month == 4)) ||
				((final_day > 30) && (final_month == 6)) ||
				((final_day > 30) && (final_month == 9)) ||
				((final_day > 30) && (final_month == 11))){
			//These months dont have the 31 day valid
			final_month++;
			final_day = 1;
		}
		
		//Now construct the string
		if(final_minutes < 10)
			minutes = ("0" + (String.valueOf(final_minutes)));
		else
			minutes = (String.valueOf(final_minutes));
		if(final_hour < 10)
			hour = ("0" + (String.valueOf(final_hour)));
		else
			hour = (String.valueOf(final_hour));
		if(final_day < 10)
			day = ("0" + (String.valueOf(final_day)));
		else 
			day = (String.valueOf(final_day));
		if(final_month < 10)
			month = ("0" + (String.valueOf(final_month)));
		else
			month = (String.valueOf(final_month));
		year = (String.valueOf(final_year));
		
		
		final_date = day + "-" + month + "-" + year + "_" + hour + "-" + minutes;
		return final_date;
	}
	
	/**
	 * Returns the month name of a month number
	 * @param month
	 * @return
	 */
	public static String getMonthName(int month){
		
		String retMonth = "";
		
		switch(month){
		case 1:
			retMonth = "January";
			break;
		case 2:
			retMonth = "February";
			break;
		case 3:
			retMonth = "March";
			break;
		case 4:
			retMonth = "April";
			break;
		case 5:
			retMonth = "May";
			break;
		case 6:
			retMonth = "June";
			break;
		case 7:
			retMonth = "July";
			break;
		case 8:
			retMonth = "August";
			break;
		case 9:
			retMonth = "September";
			break;
		case 10:
			retMonth = "October";
			break;
		case 11:
			retMonth = "November";
			break;
		case 12:
			retMonth = "December";
			break;
		}
		
		return retMonth;
	}
	
	/** 
	 * Verifies if the package date is before or equal to a given date.
	 * @param Strings containing dates. Format of dates example -> 2/7/2010
	 * @return Returns true if the package date is not after the given date
	 */
	public static boolean checkbefore(String date,String packagedate){
		StringTokenizer st1 = new StringTokenizer(date, "/");
		StringTokenizer st2 = new StringTokenizer(packagedate,"/");
		String day = st1.nextToken();
		String month = st1.nextToken();
		String year = st1.nextToken();
		String packday = st2.nextToken();
		String packmonth = st2.nextToken();
		String packyear = st2.nextToken();
		
		//Compare years first
		if(Integer.parseInt(packyear)== Integer.parseInt(year)){
			//Verify month
			if(Integer.parseInt(packmonth)== Integer.parseInt(month)){
				//Verify days
				if(Integer.parseInt(packday)<= Integer.parseInt(day)){
					return true;
				}
				else{
					return false;
				}
			}
			else if(Integer.parseInt(packmonth)< Integer.parseInt(month)){
				return true;
			}
			else{
				return false;
			}
		}
		else if(Integer.parseInt(packyear)< Integer.parseInt(year)){
			return true;
			
		}
		else{
			return false;
		}
		
	}
	
	/** 
	 * Verifies if the package date is after or equal to a given date.
	 * @param Strings containing dates. Format of dates example -> 2/7/2010
	 * @return Returns true if the package date is not before the given date
	 */
	public static boolean checkafter(String date,String packagedate){
		StringTokenizer st1 = new StringTokenizer(date, "/");
		StringTokenizer st2 = new StringTokenizer(packagedate,"/");
		String day = st1.nextToken();
		String month = st1.nextToken();
		String year = st1.nextToken();
		String packday = st2.nextToken();
		String packmonth = st2.nextToken();
		String packyear = st2.nextToken();
		
		//Compare years first
		if(Integer.parseInt(packyear)== Integer.parseInt(year)){
			//Verify month
			if(Integer.parseInt(packmonth)== Integer.parseInt(month)){
				//Verify days
				if(Integer.parseInt(packday)>= Integer.parseInt(day)){
					return true;
				}
				else{
					return false;
				}
			}
			else if(Integer.parseInt(packmonth)> Integer.parseInt(month)){
				return true;
			}
			else{
				return false;
			}
		}
		else if(Integer.parseInt(packyear)> Integer.parseInt(year)){
			return true;
			
		}
		else{
			return false;
		}
		
	}

	
}
