/*
 * Serializable record of a log entry that business code creates itself, with a type, time, JSON
 * payload and memo. The public constructor stamps the entry with the application's code, taken
 * from the config centre's main pool id, and with the local host IP. The private no-argument
 * constructor and the setters let serialization or other code fill fields directly. id and
 * gmtCreate are never set by the constructor and stay null until their setters are called.
 */
package com.calvatro.cal.api.dto;

import com.calvatro.cal.internal.util.SystemUtil;
import com.calvatro.configcentre.client.utils.CcGlobalPropertyConfigurer;

import java.io.Serializable;
import java.util.Date;

/**
 * 自定义调用链日志对象
 * 
 * @see com.calvatro.cal.api.dto.CalUserDefinedMethodCallLog
 */
public class CalUserDefinedLog implements Serializable {
	/**
	 * Fixed so serialized instances stay readable across changes to the class that keep it
	 * compatible.
	 */
	private static final long serialVersionUID = 1412124696706780640L;

	/**
	 * 自定义日志类型，例如定时任务等
	 */
	private String type;

	/**
	 * 产生自定义日志的时间
	 */
	private Date logTime;

	/**
	 * 自定义日志JSON格式数据
	 */
	private String jsonData;

	/**
	 * 自定义日志备注信息
	 */
	private String memo;

	/**
	 * 当前系统的系统编码
	 */
	private String appCode;

	/**
	 * 本机地址
	 */
	private String appHost;
	
	/**
	 * Not filled by the constructor; null until setId is called.
	 */
	private Long id;
	
	private Date gmtCreate;
	
	

	/**
	 * 自定义日志类型，例如定时任务等
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 产生自定义日志的时间
	 */
	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	/**
	 * 自定义日志JSON格式数据
	 */
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * 自定义日志备注信息
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * 当前系统的系统编码
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 *本机地址
	 */
	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	/**
	 * 默认构造函数
	 */
	private CalUserDefinedLog() {

	}

	/**
	 * 这里不做验证，系统编码和本机地址自动填充
	 * 
	 * @param type
	 *            自定义日志类型，例如定时任务等
	 * @param logTime
	 *            产生自定义日志的时间
	 * @param jsonData
	 *            自定义日志JSON格式数据
	 * @param memo
	 *            自定义日志备注信息（可以不提供）
	 */
	public CalUserDefinedLog(String type, Date logTime, String jsonData, String memo) {
		this.type = type;
		this.logTime = logTime;
		this.jsonData = jsonData;
		this.memo = memo;

		// Filled from the environment rather than from arguments, so every entry built in one
		// process shares the same code and host unless a setter overwrites them.
		this.appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		this.appHost = SystemUtil.getLocalhostIp();
	}

	/**
	 * 自定义日志类型，例如定时任务等
	 */
	public String getType() {
		return type;
	}

	/**
	 * 产生自定义日志的时间
	 */
	public Date getLogTime() {
		return logTime;
	}


	/**
	 * 自定义日志JSON格式数据
	 */
	public String getJsonData() {
		return jsonData;
	}

	/**
	 * 自定义日志备注信息
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * 当前系统的系统编码
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * 本机地址
	 */
	public String getAppHost() {
		return appHost;
	}

	
	

	/**
	 * 自定义id
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * 自定义gmt_create
	 */
	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

}
