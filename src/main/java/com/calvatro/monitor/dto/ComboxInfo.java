/*
 * Collects, for one app code, sets of client app codes, client methods and hosts, plus a map from
 * service name to a set of strings. addComboxInfo merges another instance into this one, but only
 * when the two app codes match. Getters return the live collections, so callers that add to them
 * change this object directly.
 */
package com.calvatro.monitor.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ComboxInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String appCode;
	private HashSet<String>  clientAppCodes=new HashSet<String>();
	private HashSet<String>  clientMethods=new HashSet<String>();
	private HashSet<String> hosts=new HashSet<String>();
	private HashMap<String, HashSet<String> > service=new HashMap<String, HashSet<String> >();
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
	public Set<String> getClientAppCodes() {
		return clientAppCodes;
	}
	
	public void setClientAppCodes(HashSet<String> clientAppCodes) {
		this.clientAppCodes = clientAppCodes;
	}
	
	public Set<String> getClientMethods() {
		return clientMethods;
	}
	
	public void setClientMethods(HashSet<String> clientMethods) {
		this.clientMethods = clientMethods;
	}
	
	public Set<String> getHosts() {
		return hosts;
	}
	public void setHosts(HashSet<String> hosts) {
		this.hosts = hosts;
	}
	
	public HashMap<String, HashSet<String>> getService() {
		return service;
	}
	
	public void setService(HashMap<String, HashSet<String>> service) {
		this.service = service;
	}
	/***
	 * 
	 * @param comboxInfo 相同的appCode 是 appCode属性相同
	 */
	public  void addComboxInfo(ComboxInfo comboxInfo){
		if(comboxInfo != null){
			// StringUtils.equals treats two nulls as equal, so two instances that both lack an app
			// code are merged. Instances with different codes are ignored without any signal.
			if(StringUtils.equals(comboxInfo.getAppCode(),appCode)){
				this.hosts.addAll(comboxInfo.getHosts());
				this.clientAppCodes.addAll(comboxInfo.getClientAppCodes());
				this.clientMethods.addAll(comboxInfo.getClientMethods());
				Iterator<String> it =comboxInfo.getService().keySet().iterator();
				while(it.hasNext()){
					String serviceName =it.next();
					// For a service already present, the two sets are unioned. For a new service,
					// the other instance's set object itself is stored, so later merges into that
					// entry also change the other instance's set.
					if(this.service.containsKey(serviceName)){
						this.service.get(serviceName).addAll(comboxInfo.getService().get(serviceName));
					}else {
						this.service.put(serviceName, comboxInfo.getService().get(serviceName));
					}
				}
			}
		}
		
	}
}
