/*
 * Carries one observed call: its target, log record, cost and log time, with no setters. When no
 * log time is given, or null is passed, the log time becomes the moment the wrapper is created.
 * That time later chooses the minute bucket in CalStatisticDataHelper.
 */
package com.calvatro.cal.internal.statistic;

import com.calvatro.cal.internal.dto.CalLogInfo;

import java.util.Date;

/**
 * 统计目标及其一次调用信息的包装
 */
public class CalStatisticTargetWrapper {

	private ICalStatisticTarget calStatisticTarget;
	private CalLogInfo calLogInfo;
	private long costTime;
	private Date logTime;
	
	public CalStatisticTargetWrapper(ICalStatisticTarget calStatisticTarget, CalLogInfo calLogInfo, long costTime) {
		this(calStatisticTarget, calLogInfo, costTime, new Date());
	}
	
	public CalStatisticTargetWrapper(ICalStatisticTarget calStatisticTarget, CalLogInfo calLogInfo, long costTime, Date logTime) {
		this.calStatisticTarget = calStatisticTarget;
		this.calLogInfo = calLogInfo;
		this.costTime = costTime;
		// A null logTime falls back to now, so the helper's minute bucketing always gets a date.
		this.logTime = (null != logTime ? logTime : new Date());
	}
	
	public ICalStatisticTarget getCalStatisticTarget() {
		return calStatisticTarget;
	}
	public CalLogInfo getCalLogInfo() {
		return calLogInfo;
	}
	public long getCostTime() {
		return costTime;
	}
	public Date getLogTime() {
		return logTime;
	}

	@Override
	public String toString() {
		return "CalStatisticTargetWrapper [calStatisticTarget=" + calStatisticTarget + ", calLogInfo=" + calLogInfo + ", costTime="
				+ costTime + ", logTime=" + logTime + "]";
	}
	
}
