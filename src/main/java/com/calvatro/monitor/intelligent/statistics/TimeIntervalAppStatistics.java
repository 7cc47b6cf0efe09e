package com.calvatro.monitor.intelligent.statistics;

import com.calvatro.monitor.dto.ClientBizLog;
import com.calvatro.monitor.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps per-app statistics in memory, one bucket per app for each one-minute window of request
 * time.
 */
public class TimeIntervalAppStatistics {

	/**
	 * Window length in milliseconds. A bucket that starts at 10:05:00 ends at 10:06:00.
	 */
	private static int timeInterval = 60*1000;//1 min
	
	/**
	 * map -> key : appCode, value : map
	 *                                  key:该分钟起点的时间格式化字符串
	 *                                  value:AppStatistics
	 */
	private static final Map<String,ConcurrentHashMap<String,AppStatistics>> onlinetHistory = 
			new ConcurrentHashMap<String,ConcurrentHashMap<String,AppStatistics>>();
	
	public static void add(ClientBizLog clientBizLog){
		getCurtAppStatistics(clientBizLog).add(clientBizLog);
		
	}

	/**
	 * Finds the bucket for the log's provider app and the minute its request time falls in, and
	 * creates one when it is absent. Each map is read once, so a drain in between only means a new
	 * bucket.
	 */
	public static AppStatistics getCurtAppStatistics(ClientBizLog clientBizLog) {
		String appCode = clientBizLog.getProviderApp();
		String key = DateUtil.getMinsStartString(clientBizLog.getReqTime());
		
		ConcurrentHashMap<String,AppStatistics> appMap = onlinetHistory.get(appCode);
		AppStatistics curt = null == appMap ? null : appMap.get(key);
		if(null != curt){
			return curt;
		}else{
			return getNewAppStatistics(clientBizLog,key);
		}
	}

	/**
	 * Builds a bucket covering [begin, begin + 60 s) and stores it under the app and minute key.
	 * When another thread stored a bucket there first, that one is kept and returned.
	 */
	public static AppStatistics getNewAppStatistics(ClientBizLog clientBizLog,String key) {
		String appCode = clientBizLog.getProviderApp();
		AppStatistics curt = new AppStatistics(appCode);
		
		Date begin = DateUtil.getMinDate(clientBizLog.getReqTime());
		Date end = new Date(begin.getTime()+timeInterval);
		
		curt.setBegin(begin);
		curt.setEnd(end);
		
		if(onlinetHistory.containsKey(appCode) == false){
			ConcurrentHashMap<String,AppStatistics> onlineMap = new ConcurrentHashMap<String,AppStatistics>();
			onlinetHistory.putIfAbsent(appCode,onlineMap);
		}
		AppStatistics stored = onlinetHistory.get(appCode).putIfAbsent(key, curt);
		return null != stored ? stored : curt;
	}

	/**
	 * A null date returns null. Otherwise the cutoff is taken from the current clock.
	 */
	public static List<AppStatistics> getPrepareHandleList(Date date) {
		if(date == null){
			return null;
		}
		List<AppStatistics> list = new ArrayList<AppStatistics>();
		for(Map<String, AppStatistics> map:onlinetHistory.values()){
			//将对应系统一分钟之前的统计记录移除内存，放入返回列表
			long oneMinsAgo = System.currentTimeMillis()-timeInterval;
			if(map != null && map.size()>0){
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					AppStatistics value = map.get(key);
					// Example: at 10:07:30 the cutoff is 10:06:30, so the 10:05–10:06 bucket is
					// taken and the 10:06–10:07 bucket stays.
					if(value.getEnd().getTime()<oneMinsAgo){//结束时间早于一分钟之前
						list.add(value);
						// Removing through the key-set iterator also drops the entry from the
						// ConcurrentHashMap, which tolerates concurrent updates during iteration.
						iterator.remove();
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 取出除当前时间段外的所有统计数据，并从内存中移除
	 * @param curtKey 
	 * @return
	 */
	public static List<AppStatistics> getSendList(String curtKey) {
		// A null curtKey matches no key, so every bucket is drained.
		List<AppStatistics> list = new ArrayList<AppStatistics>();
		for(Map<String, AppStatistics> map:onlinetHistory.values()){
			if(map != null && map.size()>0){
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					AppStatistics value = map.get(key);
					if(!StringUtils.equals(curtKey, key)){
						list.add(value);
						iterator.remove();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Stores a bucket under its begin minute. If that app and minute already has a bucket, the two
	 * are merged into the stored one.
	 */
	public static void putToMemo(AppStatistics value) {
		if(value == null){
			return;
		}
		String appCode = value.getAppCode();
		String key = DateUtil.getMinsStartString(value.getBegin());
		
		if(onlinetHistory.containsKey(appCode)){
			//当前系统统计纪录存在
			AppStatistics stored = onlinetHistory.get(appCode).putIfAbsent(key, value);
			if(null != stored){
				MergeUtil.mergeAppStatistics(stored, value);
			}
		}else{
			ConcurrentHashMap<String,AppStatistics> appMap = new ConcurrentHashMap<String,AppStatistics>();
			appMap.put(key, value);
			// When another thread stored this app's map first, the value goes into that one.
			if(null != onlinetHistory.putIfAbsent(appCode, appMap)){
				putToMemo(value);
			}
		}
	}

	/**
	 * Returns the live map, not a copy, so changes made through it affect the stored statistics.
	 */
	public static Map<String, ConcurrentHashMap<String, AppStatistics>> getOnlinethistory() {
		return onlinetHistory;
	}

}
