/*
 * Extends the app-level analysis with a host and a service name, so figures can be kept per
 * service on one host.
 */
package com.calvatro.monitor.dto;

/**
 * 按提供者服务器和服务统计的分析数据。
 */
public class ServiceAnalyse extends AppAnalyse {
	private String appHost;
	private String serviceName;
	public String getAppHost() {
		return appHost;
	}
	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
