/*
 * Builds one error record from either a server-side or a client-side business log. Both
 * constructors copy the request ids, provider app and host, service name, time and exception
 * description. Each one also classifies the exception class name into an ErrorType and an
 * ErrorSide. The server constructor leaves the caller fields null and takes its time from the
 * server log's request-receive time. The client constructor fills the caller fields and takes the
 * client's request time. logSide records which kind of log produced the record.
 */
package com.calvatro.monitor.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ErrorBizLog implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String uniqReqId;
	private String reqId;
	/**
	 * 错误发生在调用端还是服务端
	 */
	private ErrorSide errorSide;
	
	private String callApp;
	private String callHost;
	
	private String providerApp;
	private String providerHost;
	
	private String serviceName;
	/**
	 * Stays at -1 unless setSuccessed is called; neither constructor sets it.
	 */
	private Integer successed = -1;
	private Date atTime;
	private String exceptionDesc;
	private ErrorType errorType;
	private LogSide logSide;
	
	public  ErrorBizLog(){};
	
	public ErrorBizLog(ServerBizLog serverBizLog){
		this.uniqReqId=serverBizLog.getUniqReqId();
		this.reqId=serverBizLog.getReqId();
		this.providerApp=serverBizLog.getProviderApp();
		this.providerHost=serverBizLog.getProviderHost();
		this.serviceName=serverBizLog.getServiceName();
		this.atTime=serverBizLog.getGetReqTime();
		this.exceptionDesc=serverBizLog.getExceptionDesc();
		// getByClassName maps any unlisted or null class name to UNKNOW_ERROR, so errorType is
		// never null here.
		this.errorType=ErrorType.getByClassName(serverBizLog.getExceptionClassname());
		// getWhichSide classifies the same class name again, so errorSide always agrees with
		// errorType.
		this.errorSide = getWhichSide(serverBizLog);
		this.logSide=LogSide.server;
	}
	
	public ErrorBizLog(ClientBizLog clientBizLog){
		this.uniqReqId=clientBizLog.getUniqReqId();
		this.reqId=clientBizLog.getReqId();
		this.callApp=clientBizLog.getCallApp();
		this.callHost=clientBizLog.getCallHost();
		this.providerApp=clientBizLog.getProviderApp();
		this.providerHost=clientBizLog.getProviderHost();
		this.serviceName=clientBizLog.getServiceName();
		this.atTime=clientBizLog.getReqTime();
		this.exceptionDesc=clientBizLog.getExceptionDesc();
		this.errorType=ErrorType.getByClassName(clientBizLog.getExceptionClassname());
		this.errorSide = getWhichSide(clientBizLog);
		this.logSide=LogSide.client;
	}
	
	public String getUniqReqId() {
		return uniqReqId;
	}
	public void setUniqReqId(String uniqReqId) {
		this.uniqReqId = uniqReqId;
	}
	public String getReqId() {
		return reqId;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
	public String getCallApp() {
		return callApp;
	}
	public void setCallApp(String callApp) {
		this.callApp = callApp;
	}
	public String getCallHost() {
		return callHost;
	}
	public void setCallHost(String callHost) {
		this.callHost = callHost;
	}
	public String getProviderApp() {
		return providerApp;
	}
	public void setProviderApp(String providerApp) {
		this.providerApp = providerApp;
	}
	public String getProviderHost() {
		return providerHost;
	}
	public void setProviderHost(String providerHost) {
		this.providerHost = providerHost;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Integer getSuccessed() {
		return successed;
	}
	public void setSuccessed(Integer successed) {
		this.successed = successed;
	}
	public Date getAtTime() {
		return atTime;
	}
	public void setAtTime(Date atTime) {
		this.atTime = atTime;
	}
	public String getExceptionDesc() {
		return exceptionDesc;
	}
	public void setExceptionDesc(String exceptionDesc) {
		this.exceptionDesc = exceptionDesc;
	}
	public ErrorType getErrorType() {
		return errorType;
	}
	public void setErrorType(ErrorType errorType) {
		this.errorType = errorType;
	}

	public ErrorSide getErrorSide() {
		return errorSide;
	}

	public void setWhichSide(ErrorSide whichSide) {
		this.errorSide = whichSide;
	}
	
	/**
	 * Maps the connection, timeout, not-available and unknown types to the provider side.
	 * SERVICE_INNER_ERROR and ALL_SERVICE_ERROR have no entry.
	 */
	static final Map<ErrorType, ErrorSide> clientSideMap = new HashMap<ErrorType, ErrorSide>() {
		private static final long serialVersionUID = 1L;
		{
		    put(ErrorType.SERVICE_CONN_ERROR, ErrorSide.provider);
		    put(ErrorType.SERVICE_TIMEOUT_ERROR, ErrorSide.provider);
		    put(ErrorType.SERVICE_NOT_AVAILABLE, ErrorSide.provider);
		    put(ErrorType.UNKNOW_ERROR, ErrorSide.provider);
		   }
		};
	public LogSide getLogSide() {
		return logSide;
	}

	public void setLogSide(LogSide logSide) {
		this.logSide = logSide;
	}

	/**
	 * Holds the same four entries, and both getWhichSide overloads consult this map.
	 */
	static final Map<ErrorType, ErrorSide> serverSideMap = new HashMap<ErrorType, ErrorSide>() {
		private static final long serialVersionUID = 1L;
		{
		    put(ErrorType.SERVICE_CONN_ERROR, ErrorSide.provider);
		    put(ErrorType.SERVICE_TIMEOUT_ERROR, ErrorSide.provider);
		    put(ErrorType.SERVICE_NOT_AVAILABLE, ErrorSide.provider);
		    put(ErrorType.UNKNOW_ERROR, ErrorSide.provider);
		   }
		};
	/**
	 * Example: "java.net.ConnectException" gives SERVICE_CONN_ERROR, which gives provider. An
	 * unlisted name gives UNKNOW_ERROR, which also gives provider.
	 */
	public static ErrorSide getWhichSide(ServerBizLog serverBizLog){
		ErrorType errorType= ErrorType.getByClassName(serverBizLog.getExceptionClassname());
		if(serverSideMap.containsKey(errorType)){
			return serverSideMap.get(errorType);
		}
		return ErrorSide.other;
	}
	
	/**
	 * Reads serverSideMap as well, so a client log and a server log with the same exception class
	 * get the same side.
	 */
	public static ErrorSide getWhichSide(ClientBizLog clientBizLog){
		ErrorType errorType= ErrorType.getByClassName(clientBizLog.getExceptionClassname());
		if(serverSideMap.containsKey(errorType)){
			return serverSideMap.get(errorType);
		}
		return ErrorSide.other;
	}
}
