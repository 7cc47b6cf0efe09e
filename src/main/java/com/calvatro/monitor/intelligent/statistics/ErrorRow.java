/*
 * Tallies the failures of one error type. Each addError stores the failed call's req id and bumps
 * the count, while addErrorCount bumps the count alone, so errorCount can exceed the number of
 * stored ids.
 */
package com.calvatro.monitor.intelligent.statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按错误类型汇总的一行: how often one kind of error occurred, and the req ids of those calls.
 */
public class ErrorRow implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误类型
	 */
	private String errorType;

	/**
	 * 首个错误的异常描述
	 */
	private String exceptionDesc;

	/**
	 * 错误次数
	 */
	private int errorCount;

	/**
	 * 出错请求的req id
	 */
	private List<String> urlList = new ArrayList<String>();

	/**
	 * An empty row, for JSON parsing and MailContent.
	 */
	public ErrorRow() {
	}

	/**
	 * @param errorType 错误类型
	 * @param exceptionDesc 异常描述
	 */
	public ErrorRow(String errorType, String exceptionDesc) {
		// Starts at a count of 0 with an empty id list, the same as the empty constructor apart
		// from the two texts.
		this.errorType = errorType;
		this.exceptionDesc = exceptionDesc;
	}

	/**
	 * Counts one more error, of the call with that req id.
	 * @param reqId the failed call's req id
	 */
	public void addError(String reqId) {
		this.urlList.add(reqId);
		// List and count grow together here: three calls give count 3 and three ids, duplicates
		// included.
		this.errorCount++;
	}

	/**
	 * Adds errors to the count without their req ids.
	 * @param errorCount how many errors
	 */
	public void addErrorCount(int errorCount) {
		// For example, addError("r1") followed by addErrorCount(4) leaves count 5 with one id. A
		// negative argument lowers the count.
		this.errorCount += errorCount;
	}

	/**
	 * 错误类型
	 */
	public String getErrorType() {
		return errorType;
	}

	/**
	 * 错误类型
	 */
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	/**
	 * 异常描述
	 */
	public String getExceptionDesc() {
		return exceptionDesc;
	}

	/**
	 * 异常描述
	 */
	public void setExceptionDesc(String exceptionDesc) {
		this.exceptionDesc = exceptionDesc;
	}

	/**
	 * 错误次数
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * 错误次数
	 */
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * 出错请求的req id
	 */
	public List<String> getUrlList() {
		return urlList;
	}

	/**
	 * 出错请求的req id
	 */
	public void setUrlList(List<String> urlList) {
		// Replaces the list outright; addError then appends to the given list.
		this.urlList = urlList;
	}
}
