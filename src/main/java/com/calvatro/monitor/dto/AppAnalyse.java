/*
 * Mutable statistics record for one application over one time window. It holds the window's start,
 * end, and length, the host that computed it, cost summaries (average, maximum, minimum), an
 * extension field, and a set of long counters: calls, successes, failures split by source, the
 * fast, common, and slow speed bands, and total cost. Scalar fields have plain setters. Each
 * counter has only a getter and a synchronized adder, and all adders lock the same instance, so
 * concurrent adds never lose an update.
 */
package com.calvatro.monitor.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 按应用统计的分析数据: Statistics.toEntity fills it, and toStatistics merges it back. Counters only
 * grow through their addAndGet methods, so several statistics can be summed into one record.
 */
public class AppAnalyse implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 服务应用编码
	 */
	private String appCode;

	/**
	 * 统计开始时间
	 */
	private Date startTime;

	/**
	 * 统计结束时间
	 */
	private Date endTime;

	/**
	 * 统计区间长度(ms)
	 */
	private int intervalTime;

	/**
	 * 统计主机
	 */
	private String statisticsHost;

	/**
	 * 结果类型
	 */
	private int resultType;

	/**
	 * 平均耗时
	 */
	private int agvCostTime;

	/**
	 * 最大耗时
	 */
	private int maxCostTime;

	/**
	 * 最小耗时
	 */
	private int minCostTime;

	/**
	 * 扩展字段，存错误信息的JSON
	 */
	private String extInfo;

	/**
	 * 总请求数
	 */
	private long calledCounts;

	/**
	 * 成功请求数
	 */
	private long successedCounts;

	/**
	 * 总失败数
	 */
	private long failedCounts;

	/**
	 * 服务端失败数
	 */
	private long serverFailedCounts;

	/**
	 * soa中心工具包失败数
	 */
	private long clientFailedCounts;

	/**
	 * soa中心框架端代码失败数
	 */
	private long frameworkFailedCounts;

	/**
	 * 3方异常失败数
	 */
	private long thirdpartyFailedCounts;

	/**
	 * 快耗时请求数
	 */
	private long fastCounts;

	/**
	 * 普通耗时请求数
	 */
	private long commonCounts;

	/**
	 * 慢耗时请求数
	 */
	private long slowCounts;

	/**
	 * 总耗时
	 */
	private long totalCostTime;

	/**
	 * 服务应用编码
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * 服务应用编码
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * 统计开始时间
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * 统计开始时间
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * 统计结束时间
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * 统计结束时间
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * 统计区间长度(ms)
	 */
	public int getIntervalTime() {
		return intervalTime;
	}

	/**
	 * 统计区间长度(ms)
	 */
	public void setIntervalTime(int intervalTime) {
		// Milliseconds in an int; a five-minute window is 300000, and the largest value it holds
		// is Integer.MAX_VALUE, about 24.8 days.
		this.intervalTime = intervalTime;
	}

	/**
	 * 统计主机
	 */
	public String getStatisticsHost() {
		return statisticsHost;
	}

	/**
	 * 统计主机
	 */
	public void setStatisticsHost(String statisticsHost) {
		this.statisticsHost = statisticsHost;
	}

	/**
	 * 结果类型
	 */
	public int getResultType() {
		return resultType;
	}

	/**
	 * 结果类型
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * 平均耗时
	 */
	public int getAgvCostTime() {
		return agvCostTime;
	}

	/**
	 * 平均耗时
	 */
	public void setAgvCostTime(int agvCostTime) {
		// Holds whatever is set. For example, totalCostTime 900 over calledCounts 3 would give
		// 300, but no method here derives it.
		this.agvCostTime = agvCostTime;
	}

	/**
	 * 最大耗时
	 */
	public int getMaxCostTime() {
		return maxCostTime;
	}

	/**
	 * 最大耗时
	 */
	public void setMaxCostTime(int maxCostTime) {
		// Defaults to 0 on a new instance, like minCostTime, so an unset maximum and a real 0 look
		// the same.
		this.maxCostTime = maxCostTime;
	}

	/**
	 * 最小耗时
	 */
	public int getMinCostTime() {
		return minCostTime;
	}

	/**
	 * 最小耗时
	 */
	public void setMinCostTime(int minCostTime) {
		// Also 0 until set, so on a fresh record it is not the smallest observed cost.
		this.minCostTime = minCostTime;
	}

	/**
	 * 扩展字段，存错误信息的JSON
	 */
	public String getExtInfo() {
		return extInfo;
	}

	/**
	 * 扩展字段，存错误信息的JSON
	 */
	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * 总请求数
	 */
	public long getCalledCounts() {
		return calledCounts;
	}

	/**
	 * Adds to 总请求数 and returns the new value.
	 */
	public synchronized long addAndGetCalledCounts(long delta) {
		// Adds under the instance lock and returns the sum; for example, from 5, a delta of 3
		// returns 8. Any delta is accepted as given.
		calledCounts += delta;
		return calledCounts;
	}

	/**
	 * 成功请求数
	 */
	public long getSuccessedCounts() {
		return successedCounts;
	}

	/**
	 * Adds to 成功请求数 and returns the new value.
	 */
	public synchronized long addAndGetSuccessedCounts(long delta) {
		// Takes the same lock as every other adder, so an add here waits for one running on any
		// other counter.
		successedCounts += delta;
		return successedCounts;
	}

	/**
	 * 总失败数
	 */
	public long getFailedCounts() {
		return failedCounts;
	}

	/**
	 * Adds to 总失败数 and returns the new value.
	 */
	public synchronized long addAndGetFailedCounts(long delta) {
		// Nothing here ties this total to the four per-source failure counters; each one changes
		// only through its own adder.
		failedCounts += delta;
		return failedCounts;
	}

	/**
	 * 服务端失败数
	 */
	public long getServerFailedCounts() {
		return serverFailedCounts;
	}

	/**
	 * Adds to 服务端失败数 and returns the new value.
	 */
	public synchronized long addAndGetServerFailedCounts(long delta) {
		// Same pattern: the read, add, and write happen inside one synchronized block, so two adds
		// of 1 from 0 always end at 2.
		serverFailedCounts += delta;
		return serverFailedCounts;
	}

	/**
	 * soa中心工具包失败数
	 */
	public long getClientFailedCounts() {
		return clientFailedCounts;
	}

	/**
	 * Adds to soa中心工具包失败数 and returns the new value.
	 */
	public synchronized long addAndGetClientFailedCounts(long delta) {
		// Starts at 0 on a new instance and changes only through this adder.
		clientFailedCounts += delta;
		return clientFailedCounts;
	}

	/**
	 * soa中心框架端代码失败数
	 */
	public long getFrameworkFailedCounts() {
		return frameworkFailedCounts;
	}

	/**
	 * Adds to soa中心框架端代码失败数 and returns the new value.
	 */
	public synchronized long addAndGetFrameworkFailedCounts(long delta) {
		// Starts at 0 on a new instance and changes only through this adder.
		frameworkFailedCounts += delta;
		return frameworkFailedCounts;
	}

	/**
	 * 3方异常失败数
	 */
	public long getThirdpartyFailedCounts() {
		return thirdpartyFailedCounts;
	}

	/**
	 * Adds to 3方异常失败数 and returns the new value.
	 */
	public synchronized long addAndGetThirdpartyFailedCounts(long delta) {
		// Starts at 0 on a new instance and changes only through this adder.
		thirdpartyFailedCounts += delta;
		return thirdpartyFailedCounts;
	}

	/**
	 * 快耗时请求数
	 */
	public long getFastCounts() {
		return fastCounts;
	}

	/**
	 * Adds to 快耗时请求数 and returns the new value.
	 */
	public synchronized long addAndGetFastCounts(long delta) {
		// How a call is placed into the fast, common, or slow band is decided by the caller; this
		// method only adds the delta.
		fastCounts += delta;
		return fastCounts;
	}

	/**
	 * 普通耗时请求数
	 */
	public long getCommonCounts() {
		return commonCounts;
	}

	/**
	 * Adds to 普通耗时请求数 and returns the new value.
	 */
	public synchronized long addAndGetCommonCounts(long delta) {
		// Starts at 0 on a new instance and changes only through this adder.
		commonCounts += delta;
		return commonCounts;
	}

	/**
	 * 慢耗时请求数
	 */
	public long getSlowCounts() {
		return slowCounts;
	}

	/**
	 * Adds to 慢耗时请求数 and returns the new value.
	 */
	public synchronized long addAndGetSlowCounts(long delta) {
		// Starts at 0 on a new instance and changes only through this adder.
		slowCounts += delta;
		return slowCounts;
	}

	/**
	 * 总耗时
	 */
	public long getTotalCostTime() {
		return totalCostTime;
	}

	/**
	 * Adds to 总耗时 and returns the new value.
	 */
	public synchronized long addAndGetTotalCostTime(long delta) {
		// Sums milliseconds in a long; adding past Long.MAX_VALUE wraps silently, and nothing here
		// checks for it.
		totalCostTime += delta;
		return totalCostTime;
	}
}
