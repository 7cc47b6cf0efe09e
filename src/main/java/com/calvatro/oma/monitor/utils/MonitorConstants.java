/*
 * Shared constants: property keys looked up through MonitorConfigCenterUtil, the config group and
 * file names, status codes, notifier kinds, topic and queue names, and path strings built from
 * BASE_ROOT. PROP_KEY_DEFAULT_COUNT, PROP_KEY_AUTO_SEND_SIZE and autoSendSize are not final and
 * can be reassigned at runtime.
 */
package com.calvatro.oma.monitor.utils;

public class MonitorConstants {
	/**
	 * This key has no entry in defaultValueMap, so getProperty(String) returns null when it is
	 * absent from the file.
	 */
	public static final String PROP_KEY_BROKER="jms.brokerUrl";
	public static final String PROP_KEY_CLIENT_QUEUE="client.queue";
	public static final String PROP_KEY_SERVER_QUEUE="server.queue";
	public static final String PROP_KEY_ERROR_QUEUE="error.queue";
	public static final String PROP_KEY_APPCONTEXT_FILENAME="appcontext.filename";
	public static final String PROP_KEY_TASK_PERIOD="task.period";
	public static final String PROP_KEY_ANALYSE_PERIOD="analyse.period";
	public static final String PROP_KEY_ANALYSE_SPLIT="analyse.split";
	public static final String PROP_KEY_ANALYSE_ERROR_TYPES="analyse.errorTypes";
	/**
	 * Group passed with every config-center load in MonitorConfigCenterUtil.
	 */
	public static final String GROUP_NAME = "calvatro_oma";
	/**
	 * Main config file, loaded by the MonitorConfigCenterUtil constructor and by refresh().
	 */
	public static final String MONITOR_CONFIG_FILE_NAME = "monitor.properties";
	public static final String SSH_CONFIG_FILE_NAME = "ssh.properties";
	
	public static final   int SUCCESS=1;
	public static final int FAIL=-1;

	public static final int LAYER_TYPE_ENGINE=1;
	public static final int LAYER_TYPE_HANDLER=2;
	
	public static final String Notifier_EMAIL="email";
	public static final String Notifier_TEL="tel";
	public static final String AND="&";
	public static final String MONITOR_APP_CODE="monitor";
	public static final String SEPARATOR="/";
	public static final String BASE_ROOT="/Trace";
	public static final String SOA_DOMAIN_NAME="soa";
	/**
	 * Evaluates to "/Trace/soa/monitor".
	 */
	public static final String MONITOR_APP_PATH=BASE_ROOT+SEPARATOR+SOA_DOMAIN_NAME+SEPARATOR+MONITOR_APP_CODE;
	/**
	 * Evaluates to "/Trace/monitor/LOG".
	 */
	public static final String MONITOR_LOG_PATH=BASE_ROOT+SEPARATOR+MONITOR_APP_CODE+"/LOG";
	/**
	 * Evaluates to "/Trace/monitor/switch".
	 */
	public static final String TRACE_LOG_SWITCH=BASE_ROOT+SEPARATOR+MONITOR_APP_CODE+"/switch";
	/**
	 * Falls back to "10" through defaultValueMap.
	 */
	public static final String PROP_KEY_ALL_ERROR_COUNT="analyse.allerror.count";
	/**
	 * The three URL keys have no defaults, so a missing entry yields null from
	 * getProperty(String).
	 */
	public static final String PROP_KEY_MONITOR_URL="monitor.url";
	public static final String PROP_KEY_MONITOR_DETAIL_URL="monitor.detail.url";
	public static final String PROP_KEY_MONITOR_MORE_URL="monitor.more.url";
	/**
	 * Read as a map key when MonitorConfigCenterUtil builds defaultValueMap, so a later
	 * reassignment leaves that default under the old key.
	 */
	public static  String PROP_KEY_DEFAULT_COUNT="jms.defaultCount";
	public static  String PROP_KEY_AUTO_SEND_SIZE="jms.autoSendSize";
	/**
	 * Holds 400, which is separate from the "580" default that MonitorConfigCenterUtil gives the
	 * jms.autoSendSize key.
	 */
	public static int  autoSendSize =400;
	public static final String ZOOKEEPER_CLUSTER = "zookeeper-cluster.properties";
	public static final String DEFAULT_ZKCLUSTERID = "1";
	public static final String DEFAULT_MASTER_IP = "default.master.ip";
	public static final String DEFAULT_BAKUP_IP = "default.bakup.ip";
	public static final String DEFAULT_NOTIFY_IP = "default.notify.ip";
	public static final String DEFAULT_MQ_TYPE="default.mq.type";
	
	public static final String CLEINT_TOPIC= "soa_client_log";
	public static final String SERVER_TOPIC="soa_server_log";
	public static final String OCACHE_TOPIC="ocache_log";
	public static final String OSHARDING_JDBC_TOPIC="o_sjdbc_log";
	public static final String OPLOG_TOPIC="oplog";
    public static final String STATISTICS_TOPIC = "statisticsqueue";
    public static final String POOL_DEFINEDLOG_TOPIC ="pooldefinedlogqueue";
    public static final String DAL_TOPIC = "dalqueue";
    public static final String ASSERT_MONITOR = "assert_monitor";
    /**
     * The same path as BASE_ROOT + "/monitor/partitionings", written out literally.
     */
    public static final String PARTITIONING_PATHS="/Trace/monitor/partitionings";
    
    
    
}
