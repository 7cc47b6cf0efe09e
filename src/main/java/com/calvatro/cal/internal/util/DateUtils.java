package com.calvatro.cal.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtils {

	private static Logger logger = LoggerFactory.getLogger(DateUtils.class);
	
	private static final String DATEFORMAT_MINUTE_START = "yyyy-MM-dd HH:mm:00";
	
	/**
	 * get minute durations start datetime
	 * @param date
	 * @return
	 */
	public static Date getMinuteStartDate(Date date) {
		// Truncates to the minute: it formats with literal "00" seconds and no milliseconds, then
		// parses back in the default time zone. For example, 10:15:42.731 becomes 10:15:00.000.
		// Returns null if parsing fails.
		String minuteStartString = getMinuteStartString(date);
		Date dateFromMinuteStartString = getDateFromMinuteStartString(minuteStartString);
		return dateFromMinuteStartString;
	}
	
	/**
	 * return next minute date
	 * @param date
	 * @return
	 */
	public static Date getNextMinuteDate(Date date) {
		// Adds exactly one minute without truncating: 10:15:42 becomes 10:16:42.
		Calendar nextMinuteDateAsCalendar = Calendar.getInstance();
		nextMinuteDateAsCalendar.setTime(date);
		nextMinuteDateAsCalendar.add(Calendar.MINUTE, 1);
		Date nextMinuteDate = nextMinuteDateAsCalendar.getTime();
		return nextMinuteDate;
	}
	
	private static String getMinuteStartString(Date date) {
		String minuteStartString = getDateAsString(date, DATEFORMAT_MINUTE_START);
		return minuteStartString;
	}
	
	private static Date getDateFromMinuteStartString(String minuteStartString) {
		Date returnValue = null;
		try {
			// Builds a new SimpleDateFormat on each call, because instances hold mutable parse
			// state and are not meant to be shared across threads.
			SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT_MINUTE_START);
			returnValue = sdf.parse(minuteStartString);
		} catch(Exception e) {
			logger.error("Error occurs when parse " +
					"minuteStartString=" + minuteStartString + "," +
					"format=" + DATEFORMAT_MINUTE_START, e);
		}
		return returnValue;
	}
	
	private static String getDateAsString(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}
	
	// test
	public static void main(String[] args) {
		
		// show info to mock date value
		Date date1 = new Date();
		
		try {
			// A 3 s gap usually keeps both dates within one minute, so date1New equals date2New
			// unless a minute boundary falls in between.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			logger.error("Sleep interrupted.", e);
		}
		
		Date date2 = new Date();
		
		// show info of date object for comparation
		// date time is not same, so can not call equals method expect true
		System.out.println("date1=" + date1.hashCode() + ",date1.getTime=" + date1.getTime());
		System.out.println("date2=" + date2.hashCode() + ",date2.getTime=" + date2.getTime());
		System.out.println(date1.equals(date2));
		
		// create minute start date 
		Date date1New = getMinuteStartDate(date1);
		Date date2New = getMinuteStartDate(date2);
		
		// show info for debug
		System.out.println("date1New=" + date1New.hashCode() + ",date1New.getTime=" + date1New.getTime());
		System.out.println("date2New=" + date2New.hashCode() + ",date2New.getTime=" + date2New.getTime());
		System.out.println(date1New.equals(date2New));
		
		// format the minute start date using simple date format
		String date1AsMinuteStartString = getMinuteStartString(date1New);
		String date2AsMinuteStartString = getMinuteStartString(date2New);
		
		System.out.println(date1AsMinuteStartString);
		System.out.println(date2AsMinuteStartString);
	}
}
