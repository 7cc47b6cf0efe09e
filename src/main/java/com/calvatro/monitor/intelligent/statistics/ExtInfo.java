/*
 * Carries the extra results of one analysis: a map from error type to its ErrorRow, plus the ids
 * and cost times of the fastest and slowest calls. All are plain bean properties, so the whole
 * object round-trips through JSON.
 */
package com.calvatro.monitor.intelligent.statistics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计的扩展信息: the error rows and the fastest and slowest calls, written by Statistics into an
 * analysis record's extInfo as JSON and read back from it.
 */
public class ExtInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 按错误类型存错误的信息
	 */
	private Map<String, ErrorRow> errorMap = new HashMap<String, ErrorRow>();

	/**
	 * 最快响应请求id
	 */
	private String fastestReqId;

	/**
	 * 最慢耗时请求id
	 */
	private String slowestReqId;

	/**
	 * 最小响应耗时
	 */
	private int minCostTime;

	/**
	 * 最大响应耗时
	 */
	private int maxCostTime;

	/**
	 * 按错误类型存错误的信息
	 */
	public Map<String, ErrorRow> getErrorMap() {
		// Returns the field itself, not a copy, so rows put through it land in this object.
		return errorMap;
	}

	/**
	 * 按错误类型存错误的信息
	 */
	public void setErrorMap(Map<String, ErrorRow> errorMap) {
		this.errorMap = errorMap;
	}

	/**
	 * 最快响应请求id
	 */
	public String getFastestReqId() {
		return fastestReqId;
	}

	/**
	 * 最快响应请求id
	 */
	public void setFastestReqId(String fastestReqId) {
		this.fastestReqId = fastestReqId;
	}

	/**
	 * 最慢耗时请求id
	 */
	public String getSlowestReqId() {
		return slowestReqId;
	}

	/**
	 * 最慢耗时请求id
	 */
	public void setSlowestReqId(String slowestReqId) {
		this.slowestReqId = slowestReqId;
	}

	/**
	 * 最小响应耗时
	 */
	public int getMinCostTime() {
		// Both cost times read 0 until set, so a 0 alone does not tell a measured value from none.
		return minCostTime;
	}

	/**
	 * 最小响应耗时
	 */
	public void setMinCostTime(int minCostTime) {
		this.minCostTime = minCostTime;
	}

	/**
	 * 最大响应耗时
	 */
	public int getMaxCostTime() {
		return maxCostTime;
	}

	/**
	 * 最大响应耗时
	 */
	public void setMaxCostTime(int maxCostTime) {
		this.maxCostTime = maxCostTime;
	}
}
