/*
 * Serializable record of one logged call. It carries the chain identifiers and layers, the
 * application and host where the call ran, the request it came from, the invoked class and method,
 * parameters and result as text, the outcome, and the duration. Every field is a nullable
 * reference type with a plain getter and setter, so a record can carry only the fields that matter
 * for its layer and leave the rest null.
 */
package com.calvatro.cal.internal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 一次调用的日志: CalClientInternalFacade fills it for each recorded call, and
 * CalStatisticDataHelper sends it to the calqueue topic.
 */
public class CalLogInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable after compatible class changes,
	 * instead of relying on a computed one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 本地层级参数
	 */
	private Long localLayer;

	/**
	 * 当前层级，即请求跳数
	 */
	private Integer curtLayer;

	/**
	 * 本程序层级类型，见LayerTypeEnum
	 */
	private Integer layerType;

	/**
	 * 日志时间
	 */
	private Date logTime;

	/**
	 * 调用应用编码
	 */
	private String appCode;

	/**
	 * 调用应用主机地址
	 */
	private String appHost;

	/**
	 * 本次请求ID
	 */
	private String reqId;

	/**
	 * 调用链的全局ID
	 */
	private String uniqReqId;

	/**
	 * 用户ID，没有时为0
	 */
	private Long userId;

	/**
	 * 客户端IP
	 */
	private String requestIp;

	/**
	 * 请求URL，含查询串
	 */
	private String requestUrl;

	/**
	 * 请求方法、请求头和请求参数
	 */
	private String requestInfo;

	/**
	 * 被调用的类
	 */
	private String actionClassname;

	/**
	 * 被调用的方法，格式为Class.method
	 */
	private String actionMethod;

	/**
	 * 入参
	 */
	private String inParam;

	/**
	 * 出参
	 */
	private String outParam;

	/**
	 * 成功为1，失败为-1
	 */
	private Integer successed;

	/**
	 * 异常类名
	 */
	private String exceptionClassname;

	/**
	 * 异常堆栈
	 */
	private String exceptionDesc;

	/**
	 * 耗时(ms)
	 */
	private Integer costTime;

	/**
	 * 备注
	 */
	private String memo;

	/**
	 * 本地层级参数
	 */
	public Long getLocalLayer() {
		return localLayer;
	}

	/**
	 * 本地层级参数
	 */
	public void setLocalLayer(Long localLayer) {
		// Long, while curtLayer is Integer; the two fields are set independently, and nothing here
		// links them.
		this.localLayer = localLayer;
	}

	/**
	 * 当前层级，即请求跳数
	 */
	public Integer getCurtLayer() {
		return curtLayer;
	}

	/**
	 * 当前层级，即请求跳数
	 */
	public void setCurtLayer(Integer curtLayer) {
		// Boxed, so a record whose hop count was never set holds null rather than 0.
		this.curtLayer = curtLayer;
	}

	/**
	 * 本程序层级类型，见LayerTypeEnum
	 */
	public Integer getLayerType() {
		return layerType;
	}

	/**
	 * 本程序层级类型，见LayerTypeEnum
	 */
	public void setLayerType(Integer layerType) {
		// Expects LayerTypeEnum.getCode(): 1 for a web entry point, 2 for a bean method or
		// user-defined call. Any other Integer is accepted without a check.
		this.layerType = layerType;
	}

	/**
	 * 日志时间
	 */
	public Date getLogTime() {
		return logTime;
	}

	/**
	 * 日志时间
	 */
	public void setLogTime(Date logTime) {
		// The Date is stored by reference, so changing it after this call also changes the record.
		this.logTime = logTime;
	}

	/**
	 * 调用应用编码
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * 调用应用编码
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * 调用应用主机地址
	 */
	public String getAppHost() {
		return appHost;
	}

	/**
	 * 调用应用主机地址
	 */
	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	/**
	 * 本次请求ID
	 */
	public String getReqId() {
		return reqId;
	}

	/**
	 * 本次请求ID
	 */
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	/**
	 * 调用链的全局ID
	 */
	public String getUniqReqId() {
		return uniqReqId;
	}

	/**
	 * 调用链的全局ID
	 */
	public void setUniqReqId(String uniqReqId) {
		this.uniqReqId = uniqReqId;
	}

	/**
	 * 用户ID，没有时为0
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * 用户ID，没有时为0
	 */
	public void setUserId(Long userId) {
		// Boxed, so an unset record holds null, which differs from the 0 used for no user.
		this.userId = userId;
	}

	/**
	 * 客户端IP
	 */
	public String getRequestIp() {
		return requestIp;
	}

	/**
	 * 客户端IP
	 */
	public void setRequestIp(String requestIp) {
		this.requestIp = requestIp;
	}

	/**
	 * 请求URL，含查询串
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 请求URL，含查询串
	 */
	public void setRequestUrl(String requestUrl) {
		// No formatting is applied here; whatever full URL the caller builds is kept as is.
		this.requestUrl = requestUrl;
	}

	/**
	 * 请求方法、请求头和请求参数
	 */
	public String getRequestInfo() {
		return requestInfo;
	}

	/**
	 * 请求方法、请求头和请求参数
	 */
	public void setRequestInfo(String requestInfo) {
		this.requestInfo = requestInfo;
	}

	/**
	 * 被调用的类
	 */
	public String getActionClassname() {
		return actionClassname;
	}

	/**
	 * 被调用的类
	 */
	public void setActionClassname(String actionClassname) {
		this.actionClassname = actionClassname;
	}

	/**
	 * 被调用的方法，格式为Class.method
	 */
	public String getActionMethod() {
		return actionMethod;
	}

	/**
	 * 被调用的方法，格式为Class.method
	 */
	public void setActionMethod(String actionMethod) {
		// Under the Class.method format, a call to describe on OrderService reads
		// OrderService.describe.
		this.actionMethod = actionMethod;
	}

	/**
	 * 入参
	 */
	public String getInParam() {
		return inParam;
	}

	/**
	 * 入参
	 */
	public void setInParam(String inParam) {
		// Stored as text, unlike the Object[] of CalUserDefinedMethodCallLog, so the arguments
		// must already be rendered before they reach this record.
		this.inParam = inParam;
	}

	/**
	 * 出参
	 */
	public String getOutParam() {
		return outParam;
	}

	/**
	 * 出参
	 */
	public void setOutParam(String outParam) {
		this.outParam = outParam;
	}

	/**
	 * 成功为1，失败为-1
	 */
	public Integer getSuccessed() {
		return successed;
	}

	/**
	 * 成功为1，失败为-1
	 */
	public void setSuccessed(Integer successed) {
		// Integer rather than boolean, so it has three states: 1, -1, or null when it was never
		// set.
		this.successed = successed;
	}

	/**
	 * 异常类名
	 */
	public String getExceptionClassname() {
		return exceptionClassname;
	}

	/**
	 * 异常类名
	 */
	public void setExceptionClassname(String exceptionClassname) {
		this.exceptionClassname = exceptionClassname;
	}

	/**
	 * 异常堆栈
	 */
	public String getExceptionDesc() {
		return exceptionDesc;
	}

	/**
	 * 异常堆栈
	 */
	public void setExceptionDesc(String exceptionDesc) {
		this.exceptionDesc = exceptionDesc;
	}

	/**
	 * 耗时(ms)
	 */
	public Integer getCostTime() {
		return costTime;
	}

	/**
	 * 耗时(ms)
	 */
	public void setCostTime(Integer costTime) {
		// Integer milliseconds, while CalUserDefinedMethodCallLog carries a long. The largest
		// value it holds is Integer.MAX_VALUE ms, about 24.8 days.
		this.costTime = costTime;
	}

	/**
	 * 备注
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * 备注
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * The stack trace and the request info are left out, as they are long.
	 */
	@Override
	public String toString() {
		// Fields print in declaration order, a null field prints as the text null, and logTime
		// uses Date.toString, which formats in the JVM's default time zone.
		return "CalLogInfo [localLayer=" + localLayer + ", curtLayer=" + curtLayer + ", layerType=" + layerType + ", logTime=" + logTime + ", appCode=" + appCode + ", appHost=" + appHost + ", reqId=" + reqId + ", uniqReqId=" + uniqReqId + ", userId=" + userId + ", requestIp=" + requestIp + ", requestUrl=" + requestUrl + ", actionClassname=" + actionClassname + ", actionMethod=" + actionMethod + ", inParam=" + inParam + ", outParam=" + outParam + ", successed=" + successed + ", exceptionClassname=" + exceptionClassname + ", costTime=" + costTime + ", memo=" + memo + "]";
	}
}
