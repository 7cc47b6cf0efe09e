/*
 * Defines exception categories for service calls, each with a code equal to its constant name and
 * a description. getByClassName maps a fully qualified exception class name to a category.
 * getByCode maps a code string back to its constant.
 */
package com.calvatro.monitor.dto;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/***
 * 
 *服务调用中出现的异常类型，按异常类名归类：
 *SERVICE_CONN_ERROR——java.net.ConnectException
 *SERVICE_TIMEOUT_ERROR——java.net.SocketTimeoutException、java.net.ConnectTimeOutException
 *SERVICE_NOT_AVAILABLE——java.net.SocketException
 *其他异常类名归为UNKNOW_ERROR
 */
public enum  ErrorType {
	SERVICE_CONN_ERROR("SERVICE_CONN_ERROR","网络断开服务连接错误"),
	SERVICE_TIMEOUT_ERROR("SERVICE_TIMEOUT_ERROR","服务超时错误"),
	SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE","服务停止不可用错误,java.net.SocketException"),
	SERVICE_INNER_ERROR("SERVICE_INNER_ERROR","服务提供者内存逻辑错误"),
	UNKNOW_ERROR("UNKNOW_ERROR","未知异常"),
	ALL_SERVICE_ERROR("ALL_SERVICE_ERROR","SOA所有异常异常");
	
	private String code;
	
	public String getDesc() {
		return desc;
	}

	private String desc;
	
	private ErrorType(String code,String desc){
		this.code=code;
		this.desc=desc;
	}

	public String getCode(){
		return code;
	}
	/**
	 * Keys are matched exactly and case-sensitively against the full class name; subclasses or
	 * other spellings fall through to the default.
	 */
	final static Map<String,ErrorType> ERROR_TYPE_MAP = new HashMap<String,ErrorType>(){
		private static final long serialVersionUID = 1L;
		{
		    put("java.net.SocketTimeoutException", SERVICE_TIMEOUT_ERROR);
		    put("java.net.ConnectTimeOutException", SERVICE_TIMEOUT_ERROR);
		    put("java.net.SocketException", SERVICE_NOT_AVAILABLE);
		    put("java.net.ConnectException", SERVICE_CONN_ERROR);
		   }
		};
		/**
		 * Any name not listed, including null, yields UNKNOW_ERROR, so SERVICE_INNER_ERROR and
		 * ALL_SERVICE_ERROR never come from this method. Example: "java.net.SocketException" gives
		 * SERVICE_NOT_AVAILABLE.
		 */
		public static ErrorType getByClassName(String exceptionClassName){
			if(ERROR_TYPE_MAP.containsKey(exceptionClassName)){
				return ERROR_TYPE_MAP.get(exceptionClassName);
			}
			//默认为未知异常
			return UNKNOW_ERROR;
		}
		
		/**
		 * Filled during class initialization, after all enum constants exist, with one entry per
		 * constant keyed by its code.
		 */
		private static final Map<String,ErrorType> lookup 
		 = new HashMap<String,ErrorType>(){
				private static final long serialVersionUID = 1L;
				{
					for(ErrorType s : EnumSet.allOf(ErrorType.class)){
						put(s.getCode(),s);
					}
				}
			};
		/**
		 * Returns null for a null or unknown code rather than a default.
		 */
		public static ErrorType getByCode(String code){
			return lookup.get(code);
		}		
}
