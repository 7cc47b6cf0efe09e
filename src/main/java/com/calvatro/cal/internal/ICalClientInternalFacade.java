package com.calvatro.cal.internal;

import com.calvatro.cal.api.dto.CalUserDefinedLog;
import com.calvatro.cal.api.dto.CalUserDefinedMethodCallLog;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Entry points used by the CAL interceptors and aspects. CalAspect pairs initAndGetCalContextInfo
 * with cleanCalContextIfNeeded in a finally and passes the context to handleForMethodCall. Other
 * callers should keep that pairing so the context is always cleaned. cleanCalContextIfNeeded can
 * receive null when initialisation failed.
 */
public interface ICalClientInternalFacade {
	/**
	 * 初始化CalContextInfo，并返回。 注意，方法内部不会准备traceId和rpcId。traceId和rpcId暂时由外层使用者来确定
	 * 
	 * @param request
	 */
	CalContextInfo initAndGetCalContextInfo(HttpServletRequest request);

	/**
	 * 初始化CalContextInfo，并返回。 注意，方法内部不会准备traceId和rpcId。traceId和rpcId暂时由外层使用者来确定
	 */
	CalContextInfo initAndGetCalContextInfo();

	/**
	 * 清理CalContextInfo信息
	 * 
	 * @param calContextInfo
	 */
	void cleanCalContextIfNeeded(CalContextInfo calContextInfo);

	/**
	 * 是否开启了CAL功能，或者手动进行了开启，我们都认为开启了CAL
	 */
	boolean isCalEnabled();

	/**
	 * 处理Spring3MVC中webHandlerInterceptor AOP拦截器中的一次方法调用
	 * 
	 * @param request
	 * @param returnValue
	 * @param caughtThrowable
	 * @param costTime
	 * @param calContextInfo
	 */
	CalStatisticTargetWrapper handleForSpring3WebHandlerInterceptor(HttpServletRequest request, Object returnValue, Exception caughtThrowable,
			long costTime, CalContextInfo calContextInfo);

	/**
	 * 处理Struts2中Interceptor AOP拦截器中的一次方法调用
	 * 
	 * @param caughtThrowable
	 * @param costTime
	 * @param calContextInfo
	 */
	CalStatisticTargetWrapper handleForStruts2Interceptor(Exception caughtThrowable, long costTime, CalContextInfo calContextInfo);

	/**
	 * 处理Web层Filter中的一次方法调用
	 * 
	 * @param request
	 * @param caughtThrowable
	 * @param costTime
	 * @param calContextInfo
	 */
	CalStatisticTargetWrapper handleForWebFilter(HttpServletRequest request, Exception caughtThrowable, long costTime, CalContextInfo calContextInfo);

	/**
	 * 处理方法调用的AOP拦截器中的一次方法调用
	 * 
	 * @param pjp
	 * @param returnValue
	 * @param caughtThrowable
	 * @param costTime
	 * @param calContextInfo
	 */
	CalStatisticTargetWrapper handleForMethodCall(ProceedingJoinPoint pjp, Object returnValue, Throwable caughtThrowable, long costTime,
			CalContextInfo calContextInfo);

	/**
	 * 新增业务方主动发送的自定义日志信息
	 * 
	 * @param calUserDefinedLog
	 */
	void addCalUserDefinedLog(CalUserDefinedLog calUserDefinedLog);

	/**
	 * 用户自定义新增日志信息
	 * 
	 * @param calUserDefinedMethodCallLog
	 * @param calContextInfo
	 */
	void addCalUserDefinedMethodCallLog(CalUserDefinedMethodCallLog calUserDefinedMethodCallLog,
			CalContextInfo calContextInfo);

	/**
	 * Called from CalAspect.init when the aspect starts.
	 */
	void init();

	/**
	 * Called from CalAspect.destroy. Nothing in CalAspect guards against calling it before init.
	 */
	void destroy();

}
