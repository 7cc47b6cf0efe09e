/*
 * Holds one call's record as its caller saw it, in plain fields with getters and setters. It also
 * keeps the raw parameter objects, which formatParamsObjects turns into JSON text before the
 * record is serialized.
 */
package com.calvatro.monitor.dto;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.Date;

/**
 * 调用端日志: one SOA call as its caller saw it, sent to a soa_client_log_N topic.
 */
public class ClientBizLog implements Serializable {

	/**
	 * Fixed serialization version; changing it makes receivers reject records serialized under the
	 * old value.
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
	 * 服务所在的命名空间
	 */
	private String namespace;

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
	 * 调用方应用编码
	 */
	private String callApp;

	/**
	 * 调用方主机地址
	 */
	private String callHost;

	/**
	 * 调用方发出请求的时间
	 */
	private Date reqTime;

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
	 * 错误类型，失败调用按它归类
	 */
	private String errorType;

	/**
	 * 调用参数的JSON文本，由formatParamsObjects生成
	 */
	private String params;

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
	 * 服务所在的命名空间
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * 服务所在的命名空间
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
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
	 * 调用方应用编码
	 */
	public String getCallApp() {
		return callApp;
	}

	/**
	 * 调用方应用编码
	 */
	public void setCallApp(String callApp) {
		this.callApp = callApp;
	}

	/**
	 * 调用方主机地址
	 */
	public String getCallHost() {
		return callHost;
	}

	/**
	 * 调用方主机地址
	 */
	public void setCallHost(String callHost) {
		this.callHost = callHost;
	}

	/**
	 * 调用方发出请求的时间
	 */
	public Date getReqTime() {
		return reqTime;
	}

	/**
	 * 调用方发出请求的时间
	 */
	public void setReqTime(Date reqTime) {
		this.reqTime = reqTime;
	}

	/**
	 * 成功为1，失败为-1
	 */
	public Integer getSuccessed() {
		// Null until set, unlike costTime, which reads 0 when never set.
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

	/**
	 * 错误类型，失败调用按它归类
	 */
	public String getErrorType() {
		return errorType;
	}

	/**
	 * 错误类型，失败调用按它归类
	 */
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	/**
	 * 调用参数的JSON文本，由formatParamsObjects生成
	 */
	public String getParams() {
		// Null until setParams is called or formatParamsObjects runs with objects present; a later
		// format overwrites whatever was set here.
		return params;
	}

	/**
	 * 调用参数的JSON文本，由formatParamsObjects生成
	 */
	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * 调用参数对象，发送前由formatParamsObjects转为JSON文本后丢弃
	 */
	private Object[] paramsObjects;

	/**
	 * 调用参数对象，发送前由formatParamsObjects转为JSON文本后丢弃
	 */
	public Object[] getParamsObjects() {
		return paramsObjects;
	}

	/**
	 * 调用参数对象，发送前由formatParamsObjects转为JSON文本后丢弃
	 */
	public void setParamsObjects(Object[] paramsObjects) {
		// Objects set after a format are held again until the next format, which then replaces
		// params with their JSON.
		this.paramsObjects = paramsObjects;
	}

	/**
	 * Turns the parameter objects into their JSON text in params and drops the objects, so the
	 * log serializes whatever the parameters are. Without objects, params stays as it is.
	 */
	public void formatParamsObjects() {
		// A second call finds the objects already dropped and leaves params as the first call
		// wrote it.
		if (null != paramsObjects) {
			// fastjson writes the array as a JSON array: for example, the objects "a" and 2 become
			// ["a",2], each element following fastjson's own rules.
			this.params = JSON.toJSONString(paramsObjects);
			// Cleared only after toJSONString returns, so if that throws, both the objects and the
			// old params remain.
			this.paramsObjects = null;
		}
	}
}
