/*
 * Times each Spring MVC request and reports it to the monitoring client. preHandle initializes the
 * shared client facade on first use and builds a per-request context from the request. When
 * monitoring is enabled it also records a start time. Both values pass through thread-local slots
 * to afterCompletion on the same thread. afterCompletion computes the elapsed milliseconds, hands
 * the request, handler, exception and context to the facade and logs exception details. It then
 * clears both slots and asks the facade to clean the context. Both callbacks catch every
 * Throwable, so a monitoring failure never interrupts the request.
 */
package com.calvatro.cal.web.spring;

import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.util.CalUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * preHandle和afterCompletion在处理同一请求的线程中执行，因此CalContextInfo和开始时间放在ThreadLocal中传递。
 */
public class CalSpring3WebHandlerInterceptor extends HandlerInterceptorAdapter {

	private static Logger logger = LoggerFactory.getLogger(CalSpring3WebHandlerInterceptor.class);

	/**
	 * volatile so a thread that sees true can skip the synchronized init() safely; init() checks
	 * the flag again under the lock.
	 */
	private static volatile boolean isCalInitialized = false;

	/**
	 * Kept per thread because one interceptor instance serves all requests; afterCompletion
	 * removes both values so a pooled thread does not carry them into its next request.
	 */
	private static final ThreadLocal<CalContextInfo> calContextInfoThreadLocal = new ThreadLocal<CalContextInfo>();
	private static final ThreadLocal<Long> startTimeThreadLocal = new ThreadLocal<Long>();

	public CalSpring3WebHandlerInterceptor() {
		super();
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		try {
			try {
				if (!isCalInitialized) {
					init();
				}
				// 初始化并获取CalContextInfo
				CalContextInfo calContextInfo = CalClientInternalFacade.getCalClientInternalFacade()
						.initAndGetCalContextInfo(request);
				// 放入ThreadLocal
				calContextInfoThreadLocal.set(calContextInfo);
			} finally {
				// This runs in finally, so the start time is recorded even if init or context
				// creation threw. When monitoring is disabled the slot stays empty and
				// afterCompletion skips reporting.
				if (CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled()) {
					startTimeThreadLocal.set(System.currentTimeMillis());
				}
			}
		} catch (Throwable t) {
			logger.error("Error occurs when preHandle method of CalSpring3WebHandlerInterceptor called.", t);
		}

		// Returned even after a failure above, so monitoring never blocks the handler chain.
		return true; // continue the execution chain.
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		try {
			CalContextInfo calContextInfo = null;
			try {
				try {
					calContextInfo = calContextInfoThreadLocal.get();
					try {
						Long startTime = startTimeThreadLocal.get();
						// The start time is null when preHandle found monitoring disabled or never
						// ran on this thread. Example: a start of 1000 and a current time of 1250
						// give costTime 250.
						if (null != startTime) {
							long costTime = System.currentTimeMillis() - startTime;
							// The enabled flag is read again here rather than inferred from the
							// start time being present.
							if (CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled()) {
								CalStatisticTargetWrapper calStatisticTargetWrapper = CalClientInternalFacade
										.getCalClientInternalFacade().handleForSpring3WebHandlerInterceptor(request,
												handler, ex, costTime, calContextInfo);
								if (null != ex) {
									String errorMessageWithDetailInfo = CalUtils.getErrorMessageWithDetailInfo(ex,
											calStatisticTargetWrapper);
									logger.error("CalSpring3WebHandlerInterceptor catched Exception. Details: {}",
											errorMessageWithDetailInfo);
								}
							}
						}
					} finally {
						// Each cleanup sits in its own finally, so it still runs when the
						// reporting step or an inner cleanup throws.
						startTimeThreadLocal.remove();
					}
				} finally {
					calContextInfoThreadLocal.remove();
				}
			} finally {
				// calContextInfo stays null if reading the thread-local failed, and the facade is
				// called with that null.
				CalClientInternalFacade.getCalClientInternalFacade().cleanCalContextIfNeeded(calContextInfo);
			}
		} catch (Throwable t) {
			logger.error("Error occurs when afterCompletion method of CalSpring3WebHandlerInterceptor called.", t);
		}
	}

	// /////////////////////////////////////////////////////////////
	// Private Method
	// /////////////////////////////////////////////////////////////

	private static synchronized void init() {
		// Second check under the lock. Threads that waited while another thread ran init find the
		// flag set and return. If the facade's init throws, the flag stays false and the next
		// request tries again.
		if (!isCalInitialized) {
			try {
				logger.info("init for CalSpring3WebHandlerInterceptor.");
				CalClientInternalFacade.getCalClientInternalFacade().init();
				isCalInitialized = true;
			} catch (Throwable t) {
				logger.error("Error occurs when init for CalSpring3WebHandlerInterceptor.", t);
			}
		}
	}

	public static void main(String[] args) {
		// do nothing
	}
}
