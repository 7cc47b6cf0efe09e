/*
 * Shared names for CAL: a thread name prefix, queue names, and the parts of the ZooKeeper node
 * path.
 */
package com.calvatro.cal.internal.common;

/**
 * 相关常量信息
 */
public interface CalConstants {

	/**
	 * CAL相关的线程名字前缀
	 */
	String CAL_THREAD_NAME_PREFIX = "CAL-";

	/**
	 * cal访问的一个队列名
	 */
	String CAL_QUEUE = "calqueue";

	/**
	 * cal分析的一个队列名
	 */
	String CAL_ANALYSE = "calanalyse";

	/**
	 * 自定义日志数据队列
	 */
	String CAL_USERDEFINED_LOG = "calUserDefinedLog";

	/**
	 * Joined with BASE_ROOT and CAL_APP_CODE to build CAL_CONFIG_PATH, which CalConfigCenter reads
	 * and watches.
	 */
	String SEPARATOR = "/";

	String BASE_ROOT = "/TheStore";

	String CAL_APP_CODE = "cal";

	/**
	 * 这个值的最后结果是“/TheStore/cal/CAL_CONFIG”
	 */
	String CAL_CONFIG_PATH = BASE_ROOT + SEPARATOR + CAL_APP_CODE + SEPARATOR + "CAL_CONFIG";
}
