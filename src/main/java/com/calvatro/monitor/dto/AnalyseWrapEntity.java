/*
 * Groups one app-level analysis with lists of host-, service- and method-level analyses. The lists
 * start empty rather than null, so callers can add to them without a setter. Getters return the
 * live lists, so changes made through them change this object, and setters swap in a new list
 * object.
 */
package com.calvatro.monitor.dto;

import java.util.ArrayList;
import java.util.List;

public class AnalyseWrapEntity {
	private AppAnalyse appAnalyse;
	private List<HostAnalyse> hostAnalyseList = new ArrayList<HostAnalyse>();
	private List<ServiceAnalyse> serviceAnalyseList = new ArrayList<ServiceAnalyse>();
	private List<MethodAnalyse>  methodAnalyseList = new ArrayList<MethodAnalyse>();
	
	public AppAnalyse getAppAnalyse() {
		return appAnalyse;
	}
	public List<HostAnalyse> getHostAnalyseList() {
		return hostAnalyseList;
	}
	public List<ServiceAnalyse> getServiceAnalyseList() {
		return serviceAnalyseList;
	}
	public List<MethodAnalyse> getMethodAnalyseList() {
		return methodAnalyseList;
	}
	public void setAppAnalyse(AppAnalyse appAnalyse) {
		this.appAnalyse = appAnalyse;
	}
	public void setHostAnalyseList(List<HostAnalyse> hostAnalyseList) {
		this.hostAnalyseList = hostAnalyseList;
	}
	public void setServiceAnalyseList(List<ServiceAnalyse> serviceAnalyseList) {
		this.serviceAnalyseList = serviceAnalyseList;
	}
	public void setMethodAnalyseList(List<MethodAnalyse> methodAnalyseList) {
		this.methodAnalyseList = methodAnalyseList;
	}
}
