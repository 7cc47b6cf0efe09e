/*
 * Maps a date to a two-digit partition suffix by finding which fixed time-of-day range in list
 * contains it, using Partitiong.in. The last range that matched is kept in curt, so dates that
 * fall in the same range as the previous call skip the scan. getSuffix gives plain numbers the
 * same two-character form by zero-padding.
 */
package com.calvatro.monitor.util;

import com.calvatro.monitor.dto.Partitiong;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分区计算算法
 *
 */
public class PartitionUtil {
	
	/**
	 * Last matched range, volatile so that a range stored by one thread is visible to others; it
	 * starts as a copy of the first entry.
	 */
	private static volatile Partitiong curt = new Partitiong("00:00","01:00","00");
	
	/**
	 * Ranges in ascending order, each ending where the next begins, with suffixes "00" to "27".
	 */
	private static final List<Partitiong> list = new ArrayList<Partitiong>(){
		private static final long serialVersionUID = 1L;
	{
		add(new Partitiong("00:00","01:00","00"));
		add(new Partitiong("01:00","02:20","01"));
		add(new Partitiong("02:20","04:00","02"));
		add(new Partitiong("04:00","07:00","03"));
		add(new Partitiong("07:00","08:40","04"));
		add(new Partitiong("08:40","09:20","05"));
		add(new Partitiong("09:20","09:55","06"));
		add(new Partitiong("09:55","10:20","07"));
		add(new Partitiong("10:20","11:00","08"));
		add(new Partitiong("11:00","11:40","09"));
		add(new Partitiong("11:40","12:20","10"));
		add(new Partitiong("12:20","13:00","11"));
		add(new Partitiong("13:00","13:40","12"));
		add(new Partitiong("13:40","14:20","13"));
		add(new Partitiong("14:20","15:00","14"));
		add(new Partitiong("15:00","15:35","15"));
		add(new Partitiong("15:35","16:15","16"));
		add(new Partitiong("16:15","17:00","17"));
		add(new Partitiong("17:00","17:50","18"));
		add(new Partitiong("17:50","18:30","19"));
		add(new Partitiong("18:30","19:10","20"));
		add(new Partitiong("19:10","19:40","21"));
		add(new Partitiong("19:40","20:25","22"));
		add(new Partitiong("20:25","21:10","23"));
		add(new Partitiong("21:10","21:55","24"));
		add(new Partitiong("21:55","22:30","25"));
		add(new Partitiong("22:30","23:10","26"));
		add(new Partitiong("23:10","24:00","27"));
	}};
		
	
	/**
	 * 计算date所获得的分区的后缀
	 * @param date
	 * @return
	 */
	public static String getPartition(Date date){
		if(date==null){
			return "00";
		}
		// Fast path: consecutive dates usually fall in the same range as the last call.
		if(curt.in(date)){
			return curt.getSuffix();
		}
		for(Partitiong partitiong:list){
			if(partitiong.in(date)){
				curt=partitiong;
				return partitiong.getSuffix();
			}
		}
		// A date that no range contains gets "00", the same as null.
		return "00";
	}
	
	static String dd="\"";
	
	/**
	 * 根据number来获得其后缀
	 * @param number
	 * @return
	 */
	public static String getSuffix(int number){
		// For example, 7 gives "07" and 12 gives "12"; negative numbers are not padded, so -3
		// gives "-3".
		if(number>=0 && number<10){
			return "0"+number;
		}else{
			return number+"";
		}
	}

}
