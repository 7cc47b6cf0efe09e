/*
 * Carries serializable call-chain context: a local layer value, whether this call is the first on
 * the chain, a global id, the hop number and a gray marker. There are no setters, so the values
 * are fixed by the five-argument constructor.
 */
package com.calvatro.cal.internal.dto;

import java.io.Serializable;

/**
 * cal上下文信息实体对象
 * */
public class CalContextInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 本地层级参数
	 * */
	private Long localLayer;
	
	/**
	 * 是否为调用链上第一个
	 * */
	private boolean theFirstOnTheChain;
	
	/**
	 * 全局ID
	 * */
	private String globalId;

	/**
	 * 请求跳数（第n跳）
	 * */
	private Integer requestHop;

	/**
	 * 灰度标识
	 * */
	private String gray;

	/**
	 * Leaves every object field null and the first-on-chain flag false; nothing can fill them
	 * afterwards.
	 */
	public CalContextInfo() {
		super();
	}

	public CalContextInfo(Long localLayer, boolean theFirstOnTheChain, String globalId, Integer requestHop, String gray) {
		super();
		this.localLayer = localLayer;
		this.theFirstOnTheChain = theFirstOnTheChain;
		this.globalId = globalId;
		this.requestHop = requestHop;
		this.gray = gray;
	}

	/**
	 * @return the localLayer
	 */
	public Long getLocalLayer() {
		return localLayer;
	}

	/**
	 * @return the theFirstOnTheChain
	 */
	public boolean isTheFirstOnTheChain() {
		return theFirstOnTheChain;
	}

	/**
	 * @return the globalId
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * @return the requestHop
	 */
	public Integer getRequestHop() {
		return requestHop;
	}

	public String getGray() {
		return gray;
	}

	/**
	 * Used for logging; null fields print as "null".
	 */
	@Override
	public String toString() {
		return "CalContextInfo [localLayer=" + localLayer + ", theFirstOnTheChain=" + theFirstOnTheChain + ", globalId="
				+ globalId + ", requestHop=" + requestHop + ", gray=" + gray + "]";
	}

	public static void main(String[] args) {
	}

}
