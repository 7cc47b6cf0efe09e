/*
 * Extends the app-level analysis with the host that the figures belong to.
 */
package com.calvatro.monitor.dto;

/**
 * 按提供者服务器统计的分析数据。
 */
public class HostAnalyse extends AppAnalyse {
	private String appHost;

	public String getAppHost() {
		return appHost;
	}

	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}
	
}
