/*
 * Loads monitor settings from a config center. The main monitor file is kept in one Properties
 * field, and other named files are cached in cfgMap. The singleton, built when the class
 * initializes, performs the first load of the main file. refresh() reloads the main file and every
 * cached file, and refresh(String) reloads one file. getProperty(String) falls back on
 * defaultValueMap when a key is missing. Loading errors are logged and swallowed rather than
 * thrown.
 */
package com.calvatro.monitor.util;

import com.calvatro.configcentre.client.utils.CcGlobalPropertyConfigurer;
import com.calvatro.oma.monitor.utils.MonitorConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * configCenter加载工具
 *
 */
public class MonitorConfigCenterUtil {
	
	private static final Logger logger=LoggerFactory.getLogger(MonitorConfigCenterUtil.class);
	
	/**
	 * Starts as an empty Properties so lookups work before or without a successful load; the
	 * constructor and refresh() replace it.
	 */
	private static Properties properites=new Properties();
	
	/**
	 * Cache of extra config files keyed by file name, filled by getProperitesByFileName and
	 * refresh(String) and reloaded together by refresh().
	 */
	private static final Map<String,Properties> cfgMap=new HashMap<String,Properties>();
	
	/**
	 * Created during class initialization, so the main file is loaded the first time any member of
	 * this class is used.
	 */
	private static final MonitorConfigCenterUtil configCenter=new MonitorConfigCenterUtil();
	
	public static MonitorConfigCenterUtil getConfigCenter(){
		return configCenter;
	}
	
	public static void refresh(){
		try{
			properites=CcGlobalPropertyConfigurer.loadConfigProperties(MonitorConstants.GROUP_NAME, MonitorConstants.MONITOR_CONFIG_FILE_NAME, false);
			// Each put targets a key already present, so it replaces a value without adding
			// entries while the key set is iterated.
			Iterator<String> itr=cfgMap.keySet().iterator();
			while(itr.hasNext()){
				String key=itr.next();
				cfgMap.put(key, CcGlobalPropertyConfigurer.loadConfigProperties(MonitorConstants.GROUP_NAME, key, false));
			}
		}catch(Exception e){
			// A failure stops the loop, so the main file may already be replaced while later
			// cached files keep their previous contents.
			logger.error("MonitorConfigCenterUtil refresh error.",e);
		}
	}
	
	public static Properties refresh(String fileName){
		try{
			Properties curt = CcGlobalPropertyConfigurer.loadConfigProperties(MonitorConstants.GROUP_NAME, fileName, false);
			cfgMap.put(fileName, curt);
			return curt;
		}catch(Exception e){
			logger.error("MonitorConfigCenterUtil refresh error.",e);
		}
		// On failure the cache keeps its old entry for this file, and the caller gets an empty
		// Properties rather than null.
		return new Properties();
	}
	
	public static Properties getProperitesByFileName(String cfgName) {
		// Cached entries are returned without reloading; only the refresh methods update them.
		if(cfgMap.containsKey(cfgName)){
			return cfgMap.get(cfgName);
		}else{
			try {
				Properties result=CcGlobalPropertyConfigurer.loadConfigProperties(MonitorConstants.GROUP_NAME, cfgName, false);
				cfgMap.put(cfgName, result);
				return result;
			} catch (Exception e) {
				logger.error("Load configCenter error.",e);
			}
		}
		// Reached only when the load throws; nothing is cached, so the next call tries the load
		// again.
		return null;
	}
	
	//单例
	private MonitorConfigCenterUtil(){
		try {
			// On failure properites stays the empty Properties from its initializer, so
			// getProperty(String) answers from defaultValueMap.
			properites=CcGlobalPropertyConfigurer.loadConfigProperties(MonitorConstants.GROUP_NAME, MonitorConstants.MONITOR_CONFIG_FILE_NAME, false);
		} catch (Exception e) {
			logger.error("Load configCenter error, Monitor will use default value from defaultValueMap.",e);
		}
	}

	/**
	 * Fallback values for getProperty(String), keyed by the MonitorConstants property keys.
	 */
	private static Map<String, String> defaultValueMap = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;
		{
			put(MonitorConstants.PROP_KEY_CLIENT_QUEUE,"client_queue");
			put(MonitorConstants.PROP_KEY_SERVER_QUEUE,"server_queue");
			put(MonitorConstants.PROP_KEY_ERROR_QUEUE,"error_queue");
			put(MonitorConstants.PROP_KEY_APPCONTEXT_FILENAME,"applicationContext.xml");
			put(MonitorConstants.PROP_KEY_TASK_PERIOD,"3000");
			put(MonitorConstants.PROP_KEY_ANALYSE_PERIOD,"30000");
			put(MonitorConstants.PROP_KEY_ANALYSE_SPLIT,"10");
			put(MonitorConstants.PROP_KEY_ANALYSE_ERROR_TYPES,"SERVICE_CONN_ERROR,SERVICE_TIMEOUT_ERROR");
			put(MonitorConstants.PROP_KEY_ALL_ERROR_COUNT,"10");
			put(MonitorConstants.PROP_KEY_DEFAULT_COUNT,"200");
			put(MonitorConstants.PROP_KEY_AUTO_SEND_SIZE,"580");
		}
	};
	
	public static String getProperty(String key){
		if(properites==null){
			properites=getProperitesByFileName(MonitorConstants.MONITOR_CONFIG_FILE_NAME);
		}
		String value=null;
		if(properites!=null){
			value=(String)properites.get(key);
		}
		// For example, a missing "task.period" gives "3000", while a key absent from both maps
		// gives null.
		return value==null?defaultValueMap.get(key):value;
	}
	
	public static String getProperty(String key, String defaultValue){
		// Unlike getProperty(String), this skips defaultValueMap and the null re-read and uses
		// only the caller's default.
		String value=(String)properites.get(key);
		return value==null?defaultValue:value;
	}
	
	

}
