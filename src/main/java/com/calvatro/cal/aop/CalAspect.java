/*
 * Wraps an intercepted method call so each call is timed and reported to the CAL facade without
 * changing what the caller gets back. doAroundMethodCall first asks the facade for a context, then
 * runs the target method and measures its time in milliseconds. If CAL is enabled, it hands the
 * result or throwable, the elapsed time and the context to the facade, and logs details when the
 * call failed. The context is always cleaned at the end. init and destroy forward the aspect's
 * lifecycle to the same facade singleton.
 */
package com.calvatro.cal.aop;

import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.util.CalUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在重要的切入点记录调用日志
 * 
 */
public class CalAspect {
	private static Logger logger = LoggerFactory.getLogger(CalAspect.class);

	public Object doAroundMethodCall(ProceedingJoinPoint pjp) throws Throwable {
		Object returnValue = null;// 存放最后的返回值
		CalContextInfo calContextInfo = null;
		try {
			try {
				// The target call sits in this try's finally, so it still runs if context setup
				// throws; calContextInfo then stays null and is passed on as null.
				calContextInfo = CalClientInternalFacade.getCalClientInternalFacade().initAndGetCalContextInfo();
			} finally {
				Throwable caughtThrowable = null;// 存放实际执行的方法抛出的异常
				Object returnValueOfMethodCall = null;// 存放实际执行的方法的返回值
				long startTime = System.currentTimeMillis();
				try {
					returnValueOfMethodCall = pjp.proceed();
					returnValue = returnValueOfMethodCall;
				} catch (Throwable t) {
					caughtThrowable = t;
					// The original throwable is rethrown unchanged; the finally below reports it
					// before it leaves this method.
					throw caughtThrowable;
				} finally {
					// Any failure while reporting is caught and only logged, so monitoring can
					// never replace the method's return value or its exception.
					try {
						// Only the proceed() call is timed; context setup is excluded.
						long costTime = System.currentTimeMillis() - startTime;
						if (CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled()) {// 如果开启了CAL，则进行相关处理
							CalStatisticTargetWrapper calStatisticTargetWrapper = CalClientInternalFacade.getCalClientInternalFacade()
									.handleForMethodCall(pjp, returnValueOfMethodCall, caughtThrowable, costTime, calContextInfo);

							if (null != caughtThrowable) {
								String errorMessageWithDetailInfo = CalUtils.getErrorMessageWithDetailInfo(caughtThrowable, calStatisticTargetWrapper);
								//就算实际方法调用抛出了异常，在上面的finally中也只是打印一下日志，然后把该异常向外层抛出去
								logger.error("CalAspect catched Throwable. Details: {}", errorMessageWithDetailInfo);
							}
						}
					} catch (Throwable t) {
						logger.error("Error occurs when doAroundMethodCall method of CalAspect called.", t);
					}
				}
			}
		} finally {
			// Cleanup runs on every path, including failed calls and a null context.
			CalClientInternalFacade.getCalClientInternalFacade().cleanCalContextIfNeeded(calContextInfo);
		}

		return returnValue;
	}

	public void init() {
		logger.info("init for CalAspect.");
		CalClientInternalFacade.getCalClientInternalFacade().init();
	}

	public void destroy() {
		logger.info("destroy for CalAspect.");
		CalClientInternalFacade.getCalClientInternalFacade().destroy();
	}

	public static void main(String[] args) {

	}

}
