/*
 * Wraps each Struts2 action invocation to report its duration and any exception to the monitoring
 * client. The facade is initialized in init() and destroyed in destroy(), following the
 * interceptor's lifecycle. intercept builds a context from the current servlet request and times
 * invocation.invoke(). When monitoring is enabled it reports through the facade, and it always
 * asks the facade to clean the context at the end. Exceptions thrown by the action are rethrown
 * unchanged, while failures in reporting are only logged.
 */
package com.calvatro.cal.web.struts2.interceptor;

import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.util.CalUtils;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalStruts2Interceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 4904124558735205025L;
	private static Logger logger = LoggerFactory.getLogger(CalStruts2Interceptor.class);

	public CalStruts2Interceptor() {
		super();
	}

	@Override
	public void init() {
		logger.info("init for CalStruts2Interceptor.");
		CalClientInternalFacade.getCalClientInternalFacade().init();
	}

	@Override
	public void destroy() {
		logger.info("destroy for CalStruts2Interceptor.");
		CalClientInternalFacade.getCalClientInternalFacade().destroy();
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		String result = Action.NONE;
		// 统计Action的执行时间，因此在intercept统一try/finally。

		// 扫尾工作，要注意在finally里面进行
		CalContextInfo calContextInfo = null;
		try {
			HttpServletRequest httpServletRequest = ServletActionContext.getRequest();
			try {
				// 初始化并获取CalContextInfo
				calContextInfo = CalClientInternalFacade.getCalClientInternalFacade()
						.initAndGetCalContextInfo(httpServletRequest);
			} finally {
				// The action runs inside this finally, so it is invoked even when building the
				// context throws. In that case calContextInfo stays null, and once the action
				// completes normally the context-building exception still propagates.
				long startTime = System.currentTimeMillis();
				Exception caughtException = null;
				try {
					result = invocation.invoke();
				} catch (Exception e) {
					// Kept so the report and log can include it; rethrown so Struts2 still sees
					// the failure.
					caughtException = e;
					throw e;
				} finally {
					try {
						// Only the invoke call is timed. Example: a start of 2000 and an end of
						// 2040 give 40 ms.
						long costTime = System.currentTimeMillis() - startTime;

						if (CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled()) {
							CalStatisticTargetWrapper calStatisticTargetWrapper = CalClientInternalFacade
									.getCalClientInternalFacade().handleForStruts2Interceptor(caughtException,
											costTime, calContextInfo);
							if (null != caughtException) {
								String errorMessageWithDetailInfo = CalUtils.getErrorMessageWithDetailInfo(
										caughtException, calStatisticTargetWrapper);
								logger.error("CalStruts2Interceptor catched Exception. Details: {}",
										errorMessageWithDetailInfo);
							}
						}

					} catch (Throwable t) {
						// Catching Throwable here keeps a reporting error from replacing the
						// action's own result or exception.
						logger.error("Error occurs when intercept method of CalStruts2Interceptor called.", t);
					}
				}
			}
		} finally {
			// Clean CalContext if needs
			CalClientInternalFacade.getCalClientInternalFacade().cleanCalContextIfNeeded(calContextInfo);
		}
		return result;
	}
}
