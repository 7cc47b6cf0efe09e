/*
 * Holds one call's record as its provider saw it, in plain fields with getters and setters and no
 * behavior of its own. Compared with ClientBizLog, it has no namespace, caller, error type or
 * parameter fields. It keeps its request time in a field named getReqTime.
 */
package com.calvatro.monitor.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务端日志: one SOA call as its provider saw it, sent to the soa_server_log topic.
 */
public class ServerBizLog implements Serializable {

	/**
	 * Fixed serialization version; receivers reject records serialized under any other value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 调用链的全局ID
	 */
	private String uniqReqId;

	/**
	 * 本次请求ID
	 */
	private String reqId;

	/**
	 * 服务提供方应用编码
	 */
	private String providerApp;

	/**
	 * 服务提供方主机地址
	 */
	private String providerHost;

	/**
	 * 服务名
	 */
	private String serviceName;

	/**
	 * 服务端收到请求的时间
	 */
	private Date getReqTime;

	/**
	 * 成功为1，失败为-1
	 */
	private Integer successed;

	/**
	 * 异常类名
	 */
	private String exceptionClassname;

	/**
	 * 异常描述
	 */
	private String exceptionDesc;

	/**
	 * 耗时(ms)
	 */
	private int costTime;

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
	 * 服务提供方应用编码
	 */
	public String getProviderApp() {
		return providerApp;
	}

	/**
	 * 服务提供方应用编码
	 */
	public void setProviderApp(String providerApp) {
		this.providerApp = providerApp;
	}

	/**
	 * 服务提供方主机地址
	 */
	public String getProviderHost() {
		return providerHost;
	}

	/**
	 * 服务提供方主机地址
	 */
	public void setProviderHost(String providerHost) {
		this.providerHost = providerHost;
	}

	/**
	 * 服务名
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * 服务名
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * 服务端收到请求的时间
	 */
	public Date getGetReqTime() {
		// The accessor pair getGetReqTime and setGetReqTime gives a bean property named
		// getReqTime, so bean-based JSON or copy tools see that name rather than reqTime.
		return getReqTime;
	}

	/**
	 * 服务端收到请求的时间
	 */
	public void setGetReqTime(Date getReqTime) {
		this.getReqTime = getReqTime;
	}

	/**
	 * 成功为1，失败为-1
	 */
	public Integer getSuccessed() {
		// Null until set; costTime instead reads 0.
		return successed;
	}

	/**
	 * 成功为1，失败为-1
	 */
	public void setSuccessed(Integer successed) {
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
	 * 耗时(ms)
	 */
	public int getCostTime() {
		return costTime;
	}

	/**
	 * 耗时(ms)
	 */
	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}
}
