package com.calvatro.monitor.dto;

/**
 * other is the fallback for error types with no mapped side.
 */
enum  ErrorSide{
	/***
	 * 调用端
	 */
	caller,
	/***
	 * 服务提供者
	 */
	provider,
	/***
	 * soa 框架和网络本身。
	 */
	soaframework,
	other
	
}
