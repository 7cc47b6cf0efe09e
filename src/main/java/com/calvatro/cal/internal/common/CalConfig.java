/*
 * Serializable configuration stored in ZooKeeper that lists application codes in two sets: apps
 * with CAL switched off, and apps that should send no log for successful calls. CalConfigCenter
 * reads it and checks whether the running app's code is in either set.
 */
package com.calvatro.cal.internal.common;

import com.calvatro.cal.internal.util.CalUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 动态控制方法调用链中，开启或关闭了对某个系统的统计功能
 * 
 */
public class CalConfig implements Serializable {
	private static final long serialVersionUID = 7049933879142415214L;

	/**
	 * 关闭CAL功能的系统编码集合
	 */
	private Set<String> calDisabledAppCodeSet;

	/**
	 * 如果某个业务方不需要成功调用，也有日志发出来，那么可以把该appCode设置到此属性中
	 */
	private Set<String> noNeedToSendCalLogInfoWhenSuccessAppCodeSet;

	/**
	 * Both sets start empty, so a freshly written config disables nothing and keeps success
	 * logging on for every app.
	 */
	public CalConfig() {
		this.calDisabledAppCodeSet = new HashSet<String>();
		this.noNeedToSendCalLogInfoWhenSuccessAppCodeSet = new HashSet<String>();
	}

	public Set<String> getCalDisabledAppCodeSet() {
		return calDisabledAppCodeSet;
	}

	public void setCalDisabledAppCodeSet(Set<String> calDisabledAppCodeSet) {
		this.calDisabledAppCodeSet = calDisabledAppCodeSet;
	}


	public Set<String> getNoNeedToSendCalLogInfoWhenSuccessAppCodeSet() {
		// Only this getter turns a null set into a new empty set and stores it, so later calls
		// return that same instance.
		if (null == noNeedToSendCalLogInfoWhenSuccessAppCodeSet) {
			noNeedToSendCalLogInfoWhenSuccessAppCodeSet = new HashSet<String>();
		}
		return noNeedToSendCalLogInfoWhenSuccessAppCodeSet;
	}

	public void setNoNeedToSendCalLogInfoWhenSuccessAppCodeSet(Set<String> noNeedToSendCalLogInfoWhenSuccessAppCodeSet) {
		this.noNeedToSendCalLogInfoWhenSuccessAppCodeSet = noNeedToSendCalLogInfoWhenSuccessAppCodeSet;
	}

	public String toJsonString() {
		// Produces the text form used when a changed config is logged.
		return CalUtils.getObjectAsString(this);
	}
}
