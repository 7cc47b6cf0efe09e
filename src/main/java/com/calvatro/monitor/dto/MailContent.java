/*
 * Gathers error counts for one app, and optionally one host, over a time span. It keeps a running
 * total and one ErrorRow per error type. addErrorCount adds to the total and to the row that
 * getErrorRow finds or creates.
 */
package com.calvatro.monitor.dto;

import com.calvatro.monitor.intelligent.statistics.ErrorRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MailContent implements Serializable{
	private static final long serialVersionUID = 1L;
	/*** 应用编码，key*/
	private String appCode="";
    /*** 服务器地址， 可以为空， 代表一个应用*/
	private String appHost;
	/**开始时间*/
	private String begin;
	/**结束时间*/
	private String end;
	/**总异常数*/
	private long totalCount=0;
	/**按错误类型汇总的行*/
	private List<ErrorRow> rows = new ArrayList<ErrorRow>();
	 
	public String getAppCode() {
		return appCode;
	}
	public String getHost() {
		// A null host reads back as an empty string.
		return appHost==null?"":appHost;
	}
	public String getBegin() {
		return begin;
	}
	public String getEnd() {
		return end;
	}
	public long getTotalCount() {
		return totalCount;
	}
	public List<ErrorRow> getRows() {
		return rows;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public void setHost(String host) {
		this.appHost = host;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * The total and the rows stay in step only when counts go through here; setTotalCount, setRows
	 * and addErrorRow change them separately.
	 */
	public void addErrorCount(String exceptionClassname,int errorCount) {
		this.totalCount+= errorCount;
		this.getErrorRow(exceptionClassname).addErrorCount(errorCount);
	}
	
	public void setRows(List<ErrorRow> rows) {
		this.rows = rows;
	}
	public void addErrorRow(ErrorRow errorRow) {
		this.rows.add(errorRow);
	}
	/**
	 * 获取指定错误类型的ErrorRow，不存在时新建并加入rows
	 */
	public ErrorRow getErrorRow(String exceptionClassname){
		String tempClassName = exceptionClassname;
		// A null or empty class name is grouped under a fixed placeholder type.
		if(StringUtils.isEmpty(exceptionClassname)){
			tempClassName = "UnknowHost";
		}
		// Linear search where the first match wins; if addErrorRow has added rows with the same
		// type, only the earliest is ever returned.
		for(ErrorRow curt:this.rows){
			if(StringUtils.equals(tempClassName, curt.getErrorType())){
				return curt;
			}
		}
		// Example: with no rows, a call for "X" appends a new row of type X. A second call for "X"
		// finds that row instead of adding another.
		ErrorRow errorRow = new ErrorRow();
		errorRow.setErrorType(tempClassName);
		this.rows.add(errorRow);
		return errorRow;
	}
	
}
