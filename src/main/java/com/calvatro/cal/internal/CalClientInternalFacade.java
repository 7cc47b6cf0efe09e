package com.calvatro.cal.internal;

import com.calvatro.cal.api.dto.CalUserDefinedLog;
import com.calvatro.cal.api.dto.CalUserDefinedMethodCallLog;
import com.calvatro.cal.internal.common.CalConfigCenter;
import com.calvatro.cal.internal.common.CalConstants;
import com.calvatro.cal.internal.common.LayerTypeEnum;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.statistic.CalAnalyzer;
import com.calvatro.cal.internal.statistic.CalStatisticDataHelper;
import com.calvatro.cal.internal.statistic.CalStatisticTargetHandler;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.statistic.GeneralMethod;
import com.calvatro.cal.internal.statistic.ServletForStatistic;
import com.calvatro.cal.internal.statistic.SpringWebHandler;
import com.calvatro.cal.internal.statistic.Struts2ActionMethod;
import com.calvatro.cal.internal.util.CalUtils;
import com.calvatro.cal.internal.util.CookieUtils;
import com.calvatro.cal.internal.util.SystemUtil;
import com.calvatro.cal.internal.util.WebUtil;
import com.calvatro.common.KeyUtil;
import com.calvatro.configcentre.client.utils.CcGlobalPropertyConfigurer;
import com.calvatro.monitor.util.MonitorJmsSendUtil;
import com.calvatro.soa.common.util.SoaContextUtil;
import com.calvatro.soa.common.util.SoaUtil;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.struts2.ServletActionContext;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

/**
 * Singleton facade that turns Spring MVC interceptor, Struts2 interceptor, servlet filter and
 * AspectJ callbacks into CalLogInfo records, wraps each in a CalStatisticTargetWrapper and passes
 * it to CalStatisticTargetHandler. Every public handle method catches its own failures and only
 * logs them, so a recording error never reaches the caller.
 */
public class CalClientInternalFacade implements ICalClientInternalFacade {
	private static Logger logger = LoggerFactory
			.getLogger(CalClientInternalFacade.class);

	// cookie's name for user id.
	private static final String COOKIE_NAME_USERID = "calvatro_uid";

	// cookie's name for global id.
	private static final String COOKIE_NAME_GLOBALID = "calvatro-dtrgid";

	// cookie's name for gray.
	private static final String COOKIE_NAME_GRAY = "gray";

	// the default struts2 action method, which used when it can not get the action method for
	// some reason.
	private static final String STRUTS2_ACTION_METHOD_DEFAULT = "execute";

	// the line sepatator.
	private static final String LINESEPARATOR = System.getProperty("line.separator");

	// static variable for transfer the successed's value.
	private static final Integer SUCCESSED_FAIL = -1;
	
	private static final Integer SUCCESSED_SUCCESS = 1;
	
	/**
	 * the key in the map which will store the local layer's value.
	 */
	public static final String KEY_OF_MAP_LOCALLAYER = "localLayer";
	
	// only allow one instance.
	private static CalClientInternalFacade calClientInternalFacade = new CalClientInternalFacade();
	
	/**
	 * private constructor for the singleton.
	 */
	private CalClientInternalFacade() {}
	
	/**
	 * Returns the one instance created eagerly at class load. The field is never reassigned, so
	 * this never returns null.
	 */
	public static ICalClientInternalFacade getCalClientInternalFacade() {
		return calClientInternalFacade;
	}
	
	/**
	 * Initialize the singletons and register a shutdown hook which destroys this instance.
	 */
	public synchronized void init() {
		
		// These getters are called only to force each singleton to be created now, at startup,
		// instead of on the first request. Their return values are discarded.
		CalConfigCenter.getCalConfigCenter();
		CalStatisticDataHelper.getCalStatisticDataHelper();
		CalStatisticTargetHandler.getCalStatisticTargetHandler();
		CalAnalyzer.getCalAnalyzer();
		
		// First of all, we should guarantee CalClientInternalFacade could be destroyed:
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			/**
			 * When jvm is closed normally, the destroy method would be called:
			 */
			@Override
			public void run() {
				// The facade instance is a static assigned once at class initialisation, so the
				// shutdown hook sees the same object that init ran on.
				ICalClientInternalFacade calClientInternalFacade = CalClientInternalFacade.getCalClientInternalFacade();
				if(null != calClientInternalFacade) {
					// destroy the calClientInternalFacade:
					calClientInternalFacade.destroy();
					if(null != logger) {
						logger.info("CalClientInternalFacade.getCalClientInternalFacade().destroy() was called in shutdownHook.");
					}
				}
				else {
					if(null != logger) {
						logger.info("calClientInternalFacade is null. So do not call CalClientInternalFacade.getCalClientInternalFacade().destroy().");
					}
				}
			}}));
	}
	
	/**
	 * Destroy the things for this instance.
	 */
	public synchronized void destroy() {
		
		// destroy CalAnalyzer first, then CalStatisticTargetHandler:
		CalAnalyzer.shutdown();
	
		// The existing comment fixes the order: the analyzer is stopped first, then the target
		// handler. Data and config are cleared only after both have been shut down.
		CalStatisticTargetHandler.shutdown();
		
		CalStatisticDataHelper.clearAll();
		CalConfigCenter.destroy();
		MonitorJmsSendUtil.destroy();
	}
	
	/**
	 * old variant of initAndGetCalContextInfo; always returns null.
	 * @param httpServletRequest
	 * @return
	 */
	public CalContextInfo initAndGetCalContextInfo_BAK(HttpServletRequest httpServletRequest) {
		CalContextInfo returnValue = null;
		
		return returnValue;
	}
	
	/**
	 * initialize and get the CalContextInfo for later usage.
	 * @param httpServletRequest
	 * @return
	 */
	public CalContextInfo initAndGetCalContextInfo(HttpServletRequest httpServletRequest) {
		// Returns null when no global id is present in the SOA context, or when anything fails.
		// Callers must treat a null context as "no tracing for this call".
		CalContextInfo returnValue = null;
		
		try {
			// Stays true unless an upstream global id arrives by cookie. cleanCalContextIfNeeded
			// uses it to decide whether this call owns the SOA context and must clean it.
			boolean theFirstOnTheChain = true;
			String globalId = SoaContextUtil.getGlobalId();
			// The cookie is consulted only when the SOA context already has a global id. Without
			// one, no context is built at all, even if a cookie is present.
			if(null != globalId) {
				// Taken before the cookie is read, so the local layer does not depend on which
				// global id wins.
				Long localLayer = this.getLocalLayer();
				
				if(null != httpServletRequest) {
					String globalIdFromHttpServletRequest = this.getGlobalIdFromHttpServletRequest(httpServletRequest);
					// A blank cookie value is ignored. A non-blank one is trimmed, then replaces
					// the global id both in the SOA context and in the returned info. For example,
					// " g1 " becomes "g1".
					if(StringUtils.isNotBlank(globalIdFromHttpServletRequest)) {
						String trimedGlobalIdFromHttpServletRequest = globalIdFromHttpServletRequest.trim();
						SoaContextUtil.setGlobalId(trimedGlobalIdFromHttpServletRequest);
						globalId = trimedGlobalIdFromHttpServletRequest;
						theFirstOnTheChain = false;
					}
				}
				
				// Read after any cookie global id has been stored, so the hop belongs to the same
				// context the global id now describes.
				Integer requestHop = SoaContextUtil.getRequestHop();
				
				String gray = null;
				if(null != httpServletRequest) {
					// Skipped when there is no request, as in the no-argument variant. In that
					// case gray stays null and nothing is written to the SOA context.
					gray = this.getGrayAndSetInSoaContext(httpServletRequest);
				}
				
				returnValue = new CalContextInfo(localLayer,theFirstOnTheChain,globalId,requestHop,gray);
			}
		}
		catch(Throwable t) {
			// Catches Throwable so that building the trace context can never fail the request. The
			// caller just gets null.
			if(null != logger) {
				logger.error("Error occurs when getInitialCalContextInfo."
						+ " httpServletRequest=" + httpServletRequest,t);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * get local layer.
	 * @return
	 */
	private Long getLocalLayer() {
		// System.nanoTime() is a monotonic counter, not wall-clock time. Its values are only
		// comparable with each other inside the same JVM.
		Long localLayer = System.nanoTime();
		return localLayer;
	}
	
	/**
	 * get the global id cookie from the http servlet request.
	 * @param httpServletRequest its type is HttpServletRequest.
	 */
	private String getGlobalIdFromHttpServletRequest(HttpServletRequest httpServletRequest) {
		// Whatever CookieUtils returns is passed through unchanged. The caller does the blank
		// check and the trimming.
		String globalId = CookieUtils.getCookieValue(httpServletRequest, COOKIE_NAME_GLOBALID);
		return globalId;
	}
	
	/**
	 * get gray from cookie. And set it in the SoaContext.
	 * @param httpServletRequest its type is HttpServletRequest.
	 */
	private String getGrayAndSetInSoaContext(HttpServletRequest httpServletRequest) {
		String gray = CookieUtils.getCookieValue(httpServletRequest, COOKIE_NAME_GRAY);
		// Stored under "token.gray" even when the cookie is absent, so whatever value CookieUtils
		// returns for a missing cookie is what downstream code reads.
		SoaContextUtil.setAttribute("token.gray",gray);
		return gray;
	}
	
	/**
	 * initialize and get the CalContextInfo for later usage.
	 * @return
	 */
	public CalContextInfo initAndGetCalContextInfo() {
		// With no request, the cookie step never runs. A context built here is therefore always
		// first on the chain, and cleanCalContextIfNeeded will clean it.
		CalContextInfo returnValue = this.initAndGetCalContextInfo(null);
		return returnValue;
	}

	/**
	 * clean the soaContext if necessary.
	 * The necessary is: 'calContextInfo.isTheFirstOnTheChain()'.
	 * @param calContextInfo
	 */
	public void cleanCalContextIfNeeded(CalContextInfo calContextInfo) {
		// A null context means nothing was set up, so nothing is cleaned. Errors are logged, never
		// rethrown.
		try {
			if(null != calContextInfo) {
				// clean current soaContext:
				if(calContextInfo.isTheFirstOnTheChain()) {
					// Only the call that started the chain clears the SOA context. A context
					// joined through an upstream cookie global id is left in place.
					SoaContextUtil.clean();
				}
			}
		}
		catch(Throwable t) {
			if(null != logger) {
				logger.error("Error occurs when cleanCalContextIfNeeded. calContextInfo=" + calContextInfo,t);
			}
		}
	}

	/**
	 * to indicate the cal is enabled or not:
	 */
	public boolean isCalEnabled() {
		// Re-read from the config centre on every call, so the flag follows runtime config changes
		// without a restart.
		boolean isCalEnabled = CalConfigCenter.getCalConfigCenter().isCalEnabled();
		return isCalEnabled;
	}
	
	/**
	 * the http request handle for Spring3Web interceptor.
	 * @param request
	 * @param handler
	 * @param caughtException
	 * @param costTime
	 * @param calContextInfo
	 */
	public CalStatisticTargetWrapper handleForSpring3WebHandlerInterceptor(
			HttpServletRequest request,
			Object handler,
			Exception caughtException,
			long costTime,
			CalContextInfo calContextInfo)
	{
		// Returns null if the log info could not be built. The wrapper is assigned before handle()
		// is called, so it is returned non-null even when handle() itself throws.
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		long startHandleTime = System.currentTimeMillis();
		// This path catches Throwable. The Struts2, filter and method-call paths catch only
		// Exception, so an Error raised there reaches the caller.
		try {
			CalLogInfo calLogInfo = this.getCalLogInfoForSpring3WebHandlerInterceptor(
					request,
					handler,
					caughtException,
					costTime,
					calContextInfo);
			SpringWebHandler springWebHandler = this.getSpringWebHandler(calLogInfo);
			calStatisticTargetWrapper = 
					new CalStatisticTargetWrapper(
							springWebHandler,
							calLogInfo,
							costTime,
							calLogInfo.getLogTime());
			
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Throwable t) {
			logger.error("Error occurs for handleForSpring3WebHandlerInterceptor.",t);
		}
		finally {
			// The debug timing measures only the overhead of this method, not the request's
			// costTime. It runs in finally, so it is logged on failure too.
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for handleForSpring3WebHandlerInterceptor."
						+ " caughtException=" + (null == caughtException ? "null" : caughtException.getMessage())
						+ ",costTime=" + costTime + " milliseconds."
						);
			}
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * the http request handle for Spring3Web interceptor when an exception occurs:
	 * @param request
	 * @param handler
	 * @param exception
	 * @param costTime
	 * @param calContextInfo
	 */
	private CalStatisticTargetWrapper handleExceptionForSpring3WebHandlerInterceptor(
			HttpServletRequest request,
			Object handler,
			Exception exception,
			long costTime,
			CalContextInfo calContextInfo)
	{
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			CalLogInfo calLogInfo = this.getCalLogInfoForSpring3WebHandlerInterceptor(
					request,
					handler,
					exception,
					costTime,
					calContextInfo);
			SpringWebHandler springWebHandler = this.getSpringWebHandler(calLogInfo);
			calStatisticTargetWrapper = 
					new CalStatisticTargetWrapper(
							springWebHandler,
							calLogInfo,
							costTime,
							calLogInfo.getLogTime());
			
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Throwable t) {
			logger.error("Error occurs for handleExceptionForSpring3WebHandlerInterceptor.",t);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * get cal log info for Spring3Web interceptor.
	 * @param httpServletRequest
	 * @param handler
	 * @param exception
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	private CalLogInfo getCalLogInfoForSpring3WebHandlerInterceptor(
			HttpServletRequest httpServletRequest,
			Object handler,
			Exception exception,
			long costTime,
			CalContextInfo calContextInfo) {
		
		// Build order is context fields, then common fields, then request fields, then handler
		// fields. Each step sets different properties, so no later step overwrites an earlier one.
		CalLogInfo calLogInfo = new CalLogInfo();
		if(null != calContextInfo) {
			// set local layer:
			Long localLayer = calContextInfo.getLocalLayer();
			calLogInfo.setLocalLayer(localLayer);
			// set current layer:
			Integer requestHop = calContextInfo.getRequestHop();
			calLogInfo.setCurtLayer(requestHop);
		}
		// set layer type:
		calLogInfo.setLayerType(LayerTypeEnum.ACTION.getCode());
		// calContextInfo may be null. The common step then simply leaves uniqReqId unset.
		this.updateCalLogInfoByCommonInfo(
				calLogInfo,
				exception,
				costTime,
				calContextInfo);
		
		this.updateCalLogInfoByHttpRequest(
				calLogInfo,
				httpServletRequest);
		
		this.updateCalLogInfoForSpring3WebHandler(
				calLogInfo,
				httpServletRequest,
				handler);
		
		return calLogInfo;
	}
	
	/**
	 * update calLogInfo for Spring3Web interceptor.
	 * @param calLogInfo
	 * @param httpServletRequest
	 * @param handler
	 */
	private void updateCalLogInfoForSpring3WebHandler(
			CalLogInfo calLogInfo,
			HttpServletRequest httpServletRequest,
			Object handler) {
		
		String handlerClassName = null;
		String handlerMethodName = null;
		// A HandlerMethod yields both the bean class name and a combined class-and-method name.
		// Any other handler type yields only the class name, and the method stays null.
		if(null != handler) {
			if(handler instanceof HandlerMethod) {
				HandlerMethod theHandlerMethod = (HandlerMethod) handler;
				// action class name:
				Object bean = theHandlerMethod.getBean();  
				handlerClassName = SoaUtil.getRawClassName(bean);  
				
				// action method name:
				Method method = theHandlerMethod.getMethod(); 
				String methodName = method.getName(); 
				
				handlerMethodName = CalUtils.getMethodNameWithClassName(handlerClassName,methodName);
			}
			else {
				handlerClassName = SoaUtil.getRawClassName(handler);
			}
		}
		else{
			// With a null handler, both names stay null. httpServletRequest must be non-null here,
			// or this warning throws, which the caller's catch then logs.
			logger.warn("spring3Web's handler is null for requestURI={}",
					httpServletRequest.getRequestURI());
		}
		
		// set action class name:
		calLogInfo.setActionClassname(handlerClassName);
		// set action method:
		calLogInfo.setActionMethod(handlerMethodName);	
	}
	
	/**
	 * get the SpringWebHandler.
	 * @param calLogInfo
	 * @return
	 */
	private SpringWebHandler getSpringWebHandler(CalLogInfo calLogInfo) {
		String appCode = calLogInfo.getAppCode();
		String appHost = calLogInfo.getAppHost();
		String actionClassName = calLogInfo.getActionClassname();
		String actionMethodName = calLogInfo.getActionMethod();
		SpringWebHandler springWebHandler = new SpringWebHandler(appCode,appHost,actionClassName,actionMethodName);
		return springWebHandler;
	}
	
	/**
	 * 'success' handle for Spring3Web interceptor.
	 * @param request
	 * @param handler
	 * @param costTime
	 */
	private CalStatisticTargetWrapper handleForSpring3WebHandlerInterceptorSuccess(
			HttpServletRequest request,
			Object handler,
			long costTime) {
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;

		try {
			SpringWebHandler springWebHandler = this.getSpring3WebHandler(request,handler);
			calStatisticTargetWrapper = 
					new CalStatisticTargetWrapper(
							springWebHandler,
							null,
							costTime);
			
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Throwable t) {
			logger.error("Error occurs for handleForSpring3WebHandlerInterceptorSuccess.",t);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * get the SpringWebHandler for Spring3Web interceptor.
	 * @param httpServletRequest
	 * @param handler
	 * @return
	 */
	private SpringWebHandler getSpring3WebHandler(
			HttpServletRequest httpServletRequest,
			Object handler) {
		
		// set app code or pool id:
		String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		// set app host
		String appHost = SystemUtil.getLocalhostIp();
		
		String handlerClassName = null;
		String handlerMethodName = null;
		if(null != handler) {
			if(handler instanceof HandlerMethod) {
				HandlerMethod theHandlerMethod = (HandlerMethod) handler;

				// action class name:
				Object bean = theHandlerMethod.getBean();  
				handlerClassName = SoaUtil.getRawClassName(bean);  
				
				// action method name:
				Method method = theHandlerMethod.getMethod(); 
				String methodName = method.getName(); 
				
				handlerMethodName = CalUtils.getMethodNameWithClassName(handlerClassName,methodName);
				
			}
			else {
				handlerClassName = SoaUtil.getRawClassName(handler);
			}
		}
		else{
			logger.warn("spring3Web's handler is null for requestURI={}",
					httpServletRequest.getRequestURI());
		}
		
		SpringWebHandler springWebHandler = new SpringWebHandler(appCode,appHost,handlerClassName,handlerMethodName);
		return springWebHandler;
	}
	
	
	/**
	 * handle it for struts2 interceptor.
	 * @param caughtException:already caught exception.
	 * @param costTime:in millisecond format.
	 * @param calContextInfo
	 */
	public CalStatisticTargetWrapper handleForStruts2Interceptor(
			Exception caughtException,
			long costTime,
			CalContextInfo calContextInfo) {
		
		// Same contract as the Spring path: returns null if building fails, and returns a non-null
		// wrapper even if handle() throws.
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		long startHandleTime = System.currentTimeMillis();
		try {

			// Reads the request and action from Struts2 thread-local contexts, so it must run on
			// the thread executing the action invocation.
			CalLogInfo calLogInfo = this.getCalLogInfoForStruts2Interceptor(caughtException,costTime,calContextInfo);
			Struts2ActionMethod struts2ActionMethod = this.getStruts2ActionMethod(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(struts2ActionMethod,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle for struts2 interceptor.",e);
		}
		finally {
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for handleForStruts2Interceptor."
						+ " caughtException=" + (null == caughtException ? "null" : caughtException.getMessage())
						+ ",costTime=" + costTime + " milliseconds."
						);
			}
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * for servlet.
	 * @param httpServletRequest
	 * @param caughtException
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	public CalStatisticTargetWrapper handleForWebFilter(
			HttpServletRequest httpServletRequest,
			Exception caughtException,
			long costTime,
			CalContextInfo calContextInfo) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		long startHandleTime = System.currentTimeMillis();
		try {

			// Servlet records use the ACTION layer type, just like Spring MVC and Struts2 records.
			CalLogInfo calLogInfo = this.getCalLogInfoForWebFilter(httpServletRequest,caughtException,costTime,calContextInfo);
			ServletForStatistic servletForStatistic = this.getServletForStatistic(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(servletForStatistic,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle for web filter.",e);
		}
		finally {
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for handleForWebFilter."
						+ " caughtException=" + (null == caughtException ? "null" : caughtException.getMessage())
						+ ",costTime=" + costTime + " milliseconds."
						);
			}
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * for pjp.
	 * @param pjp
	 * @param returnValueOfMethodCall
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	public CalStatisticTargetWrapper handleForMethodCall(
			ProceedingJoinPoint pjp,
			Object returnValueOfMethodCall,
			Throwable caughtThrowable,
			long costTime,
			CalContextInfo calContextInfo) {
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		long startHandleTime = System.currentTimeMillis();
		try {
			
			// returnValueOfMethodCall and caughtThrowable may each be null. A null throwable marks
			// the call as successful.
			CalLogInfo calLogInfo = this.getCalLogInfoForMethodCall(pjp,returnValueOfMethodCall,caughtThrowable,costTime,calContextInfo);
			GeneralMethod generalMethodForStatistic = this.getGeneralMethodForStatistic(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(generalMethodForStatistic,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle for method call.",e);
		}
		finally {
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for handleForMethodCall."
						+ " caughtThrowable=" + (null == caughtThrowable ? "null" : caughtThrowable.getMessage())
						+ ",costTime=" + costTime + " milliseconds."
						);
			}
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * user defined.
	 */
	public void addCalUserDefinedLog(CalUserDefinedLog calUserDefinedLog) {
		
		long startHandleTime = System.currentTimeMillis();
		try {
			// Errors from sending are logged and swallowed. The argument is passed as-is, with no
			// null check.
			MonitorJmsSendUtil.sendMessageAwait(calUserDefinedLog, CalConstants.CAL_USERDEFINED_LOG);
		}
		catch(Exception e) {
			logger.error("Error occurs when addCalUserDefinedLog.",e);
		}
		finally {
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for addCalUserDefinedLog.");
			}
		}
	}
	
	/**
	 * 'success' handle for method call.
	 * @param pjp
	 * @param costTime
	 */
	private CalStatisticTargetWrapper handleForMethodCallSuccess(
			ProceedingJoinPoint pjp,
			long costTime) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			GeneralMethod generalMethod = this.getGeneralMethod(pjp);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(generalMethod,null,costTime);
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle method's success call.",e);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * get method (or controller , service , or others) 's infomation.
	 * @param pjp
	 * @return
	 */
	private GeneralMethod getGeneralMethod(ProceedingJoinPoint pjp) {
		
		// set app code or pool id:
		String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		// set app host
		String appHost = SystemUtil.getLocalhostIp();
		
		String className = SoaUtil.getRawClassName(pjp.getTarget());
		
		// method signature content:
		String methodSignature = this.getSignatureSimpleDesc(className,pjp);
		
		GeneralMethod generalMethod = new GeneralMethod(appCode,appHost,className,methodSignature);
		return generalMethod;
	}
	
	/**
	 * handle for throwable for method call.
	 * @param pjp
	 * @param returnValueOfMethodCall
	 * @param caughtThrowable:already caught throwable.
	 * @param costTime:in millisecond format.
	 * @param calContextInfo
	 */
	private CalStatisticTargetWrapper handleThrowableForMethodCall(
			ProceedingJoinPoint pjp,
			Object returnValueOfMethodCall,
			Throwable caughtThrowable,
			long costTime,
			CalContextInfo calContextInfo) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			CalLogInfo calLogInfo = this.getCalLogInfoForMethodCall(pjp,returnValueOfMethodCall,caughtThrowable,costTime,calContextInfo);
			GeneralMethod generalMethodForStatistic = this.getGeneralMethodForStatistic(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(generalMethodForStatistic,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle throwable for method call.",e);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * get General Method for Statistic.
	 * @param calLogInfo
	 * @return
	 */
	private GeneralMethod getGeneralMethodForStatistic(CalLogInfo calLogInfo) {
		String appCode = calLogInfo.getAppCode();
		String appHost = calLogInfo.getAppHost();
		String className = calLogInfo.getActionClassname();
		String methodSignature = calLogInfo.getActionMethod();
		GeneralMethod generalMethodForStatistic = new GeneralMethod(appCode,appHost,className,methodSignature);
		return generalMethodForStatistic;
	}
	
	/**
	 * get calLogInfo for method call.
	 * @param pjp
	 * @param returnValueOfMethodCall
	 * @param caughtThrowable
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	private CalLogInfo getCalLogInfoForMethodCall(ProceedingJoinPoint pjp,Object returnValueOfMethodCall,Throwable caughtThrowable,
			long costTime,CalContextInfo calContextInfo) {
		// Method calls are recorded with the SPRINGBEANSERVICE layer type, unlike the web entry
		// points, which use ACTION.
		CalLogInfo calLogInfo = new CalLogInfo();
		if(null != calContextInfo) {
			// set local layer:
			Long localLayer = calContextInfo.getLocalLayer();
			calLogInfo.setLocalLayer(localLayer);
			// set current layer:
			Integer requestHop = calContextInfo.getRequestHop();
			calLogInfo.setCurtLayer(requestHop);
		}
		// set layer type:
		calLogInfo.setLayerType(LayerTypeEnum.SPRINGBEANSERVICE.getCode());
		this.updateCalLogInfoByCommonInfo(calLogInfo,caughtThrowable,costTime,calContextInfo);
		this.updateCalLogInfoByProceedingJoinPoint(calLogInfo,pjp,returnValueOfMethodCall);
		return calLogInfo;
	}
	
	/**
	 * get the signature of ProceedingJoinPoint.
	 * The format is like: className.methodName
	 * @param pjp
	 * @return
	 */
	private String getSignatureSimpleDesc(String className,ProceedingJoinPoint pjp) {
		// For method join points this is only the combined class-and-method name, without
		// parameter types, so overloads of one method share the same key.
		StringBuilder sb = new StringBuilder();
		Signature signature = pjp.getSignature();
		// if is method.
		if (signature instanceof MethodSignature) {
			MethodSignature methodSignature = (MethodSignature) signature;
			Method method = methodSignature.getMethod();
			String methodNameWithClassName = CalUtils.getMethodNameWithClassName(className,method.getName());
			sb.append(methodNameWithClassName);
		}
		// if not method.
		else {
			// Non-method signatures, such as constructor execution, fall back to AspectJ's long
			// string form, which includes modifiers and parameter types.
			sb.append(signature.toLongString());
		}
		
		return sb.toString();
	}
	
	/**
	 * get the signature of ProceedingJoinPoint.
	 * @param pjp
	 * @return
	 */
	private String getSignatureDesc(String className,ProceedingJoinPoint pjp) {
		StringBuilder sb = new StringBuilder();
		Signature signature = pjp.getSignature();
		// if is method.
		if (signature instanceof MethodSignature) {
			MethodSignature methodSignature = (MethodSignature) signature;
			Method method = methodSignature.getMethod();
			// the return type:
			sb.append(SoaUtil.getRawClassName(method.getReturnType())).append(" ");
			// the class name and method name:
			String methodNameWithClassName = CalUtils.getMethodNameWithClassName(className,method.getName());
			sb.append(methodNameWithClassName);
			// the parameter types:
			sb.append("(");
			Class<?>[] parameterTypes = method.getParameterTypes();
			int paramCount = parameterTypes.length;
			for(int i=0;i<paramCount;i++) {
				sb.append(SoaUtil.getRawClassName(parameterTypes[i]));
				if(i < paramCount -1) {
					sb.append(",");
				}
			}
			sb.append(")");
			
			// the exeptions:
			@SuppressWarnings("rawtypes")
			Class[] exceptions = method.getExceptionTypes();
			if(exceptions.length > 0) {
				sb.append(" throws ");
				int exceptionCount = exceptions.length;
				for(int i=0;i<exceptionCount;i++) {
					sb.append(SoaUtil.getRawClassName(exceptions[i]));
					if(i < exceptionCount -1) {
						sb.append(",");
					}
				}
			}
		}
		// if not method.
		else {
			sb.append(signature.toLongString());
		}
		
		return sb.toString();
	}
	
	/**
	 * update calLogInfo from ProceedingJoinPoint.
	 * @param calLogInfo
	 * @param pjp
	 * @param returnValueOfMethodCall
	 */
	private void updateCalLogInfoByProceedingJoinPoint(CalLogInfo calLogInfo,ProceedingJoinPoint pjp,Object returnValueOfMethodCall) {
		
		// The class name is taken from the target object, not the declaring type, so one inherited
		// method is recorded under each concrete target class.
		String className = SoaUtil.getRawClassName(pjp.getTarget());
		// set action class name:
		calLogInfo.setActionClassname(className);
		
		String methodSignature  = this.getSignatureSimpleDesc(className,pjp);
		// set action method:
		calLogInfo.setActionMethod(methodSignature);
		
		// Null or empty args produce a null inParam rather than an empty string.
		Object[] args = pjp.getArgs();
		String argsAsString = this.getInParamAsString(args);
		calLogInfo.setInParam(argsAsString);
		
		// A null return value, including the return of a void method, leaves outParam null.
		String returnValueOfMethodCallString = this.getOutParamAsString(returnValueOfMethodCall);
		calLogInfo.setOutParam(returnValueOfMethodCallString);
	} 
	
	
	/**
	 * 'success' handle for struts2 interceptor.
	 * @param costTime
	 */
	private CalStatisticTargetWrapper handleForStruts2InterceptorSuccess(
			long costTime) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			Struts2ActionMethod struts2ActionMethod = this.getStruts2ActionMethod();
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(struts2ActionMethod,null,costTime);
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle struts2 interceptor's success call.",e);
		}
		
		return calStatisticTargetWrapper;
	}
	
	
	/**
	 * handle it for struts2 interceptor.
	 * @param exception:already caught exception.
	 * @param costTime:in millisecond format.
	 * @param calContextInfo
	 */
	private CalStatisticTargetWrapper handleExceptionForStruts2Interceptor(
			Exception exception,
			long costTime,
			CalContextInfo calContextInfo) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {

			CalLogInfo calLogInfo = this.getCalLogInfoForStruts2Interceptor(exception,costTime,calContextInfo);
			Struts2ActionMethod struts2ActionMethod = this.getStruts2ActionMethod(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(struts2ActionMethod,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle exception for struts2 interceptor.",e);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * 'success' handle for web filter.
	 * @param httpServletRequest
	 * @param costTime
	 */
	private CalStatisticTargetWrapper handleForWebFilterSuccess(
			HttpServletRequest httpServletRequest,
			long costTime) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			ServletForStatistic servletForStatistic = this.getServletForStatistic(httpServletRequest);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(servletForStatistic,null,costTime);
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle struts2 interceptor's success call.",e);
		}
		
		return calStatisticTargetWrapper;
	}

	/**
	 * get ServletForStatistic.
	 * @param httpServletRequest
	 * @return
	 */
	private ServletForStatistic getServletForStatistic(HttpServletRequest httpServletRequest) {
		// set app code or pool id:
		String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		// set app host
		String appHost = SystemUtil.getLocalhostIp();
		
		String servletPath = null;
		String httpMethod = null;
		ServletForStatistic servletForStatistic = new ServletForStatistic(appCode,appHost,servletPath,httpMethod);
		return servletForStatistic;
	}
	
	/**
	 * handle it for servlet.
	 * @param httpServletRequest
	 * @param exception
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	private CalStatisticTargetWrapper handleExceptionForWebFilter(
			HttpServletRequest httpServletRequest,
			Exception exception,
			long costTime,
			CalContextInfo calContextInfo) {
		
		CalStatisticTargetWrapper calStatisticTargetWrapper = null;
		
		try {
			CalLogInfo calLogInfo = this.getCalLogInfoForWebFilter(httpServletRequest, exception, costTime, calContextInfo);
			ServletForStatistic servletForStatistic = this.getServletForStatistic(calLogInfo);
			calStatisticTargetWrapper = new CalStatisticTargetWrapper(servletForStatistic,calLogInfo,costTime,calLogInfo.getLogTime());
			CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
		}
		catch(Exception e) {
			logger.error("Error occurs when handle exception for web filter.",e);
		}
		
		return calStatisticTargetWrapper;
	}
	
	/**
	 * get cal log info for servlet
	 * @param httpServletRequest
	 * @param exception
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	private CalLogInfo getCalLogInfoForWebFilter(HttpServletRequest httpServletRequest,Exception exception,long costTime,
			CalContextInfo calContextInfo) {
		// Same build order as the other paths. The servlet-specific step runs last and currently
		// sets nothing.
		CalLogInfo calLogInfo = new CalLogInfo();

		if(null != calContextInfo) {
			// set local layer:
			Long localLayer = calContextInfo.getLocalLayer();
			calLogInfo.setLocalLayer(localLayer);
			// set current layer:
			Integer requestHop = calContextInfo.getRequestHop();
			calLogInfo.setCurtLayer(requestHop);
		}
		
		// set layer type:
		calLogInfo.setLayerType(LayerTypeEnum.ACTION.getCode());
		
		// update common info:
		this.updateCalLogInfoByCommonInfo(calLogInfo,exception,costTime,calContextInfo);
		
		// update from http request:
		this.updateCalLogInfoByHttpRequest(calLogInfo,httpServletRequest);
		
		// update for servlet
		this.updateCalLogInfoForServlet(calLogInfo,httpServletRequest,exception);
		return calLogInfo;
	}
	
	/**
	 * get  cal log info for struts2 interceptor.
	 * @param caughtException
	 * @param costTime
	 * @param calContextInfo
	 * @return
	 */
	private CalLogInfo getCalLogInfoForStruts2Interceptor(Exception caughtException,long costTime,CalContextInfo calContextInfo) {
		CalLogInfo calLogInfo = new CalLogInfo();

		if(null != calContextInfo) {
			// set local layer:
			Long localLayer = calContextInfo.getLocalLayer();
			calLogInfo.setLocalLayer(localLayer);
			// set current layer:
			Integer requestHop = calContextInfo.getRequestHop();
			calLogInfo.setCurtLayer(requestHop);
		}
		// set layer type:
		calLogInfo.setLayerType(LayerTypeEnum.ACTION.getCode());
		
		// Taken from the Struts2 thread-local context, not passed in. Outside a Struts2 request
		// this may not describe the current call.
		HttpServletRequest httpServletRequest = ServletActionContext.getRequest();
		
		// update common info:
		this.updateCalLogInfoByCommonInfo(calLogInfo,caughtException,costTime,calContextInfo);
		// update from http request:
		this.updateCalLogInfoByHttpRequest(calLogInfo,httpServletRequest);
		// update for struts2
		this.updateCalLogInfoForStruts2(calLogInfo);
		return calLogInfo;
	}
	
	/**
	 * get struts2's action method name.
	 * @return
	 */
	private String getStruts2ActionMethodName() {
		String returnValue = null;
		// Requires an ActionContext with an ActionInvocation bound to the current thread.
		// Otherwise this line throws, and the caller's catch logs it.
		ActionInvocation actionInvocation = ActionContext.getContext().getActionInvocation();
		returnValue = actionInvocation.getProxy().getMethod();
		// A blank proxy method falls back to "execute". For example, "" or "  " gives "execute",
		// while "save" is kept as is.
		if(StringUtils.isBlank(returnValue)) {
			returnValue = STRUTS2_ACTION_METHOD_DEFAULT;
		}
		return returnValue;
	}
	
	/**
	 * get Struts2ActionMethod.
	 * @return
	 */
	private Struts2ActionMethod getStruts2ActionMethod() {
		// set app code or pool id:
		String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		// set app host
		String appHost = SystemUtil.getLocalhostIp();
		
		// get struts2's action's class and its method:
		ActionInvocation actionInvocation = ActionContext.getContext().getActionInvocation();
		// get class name
		String actionClassName = SoaUtil.getRawClassName(actionInvocation.getAction());
		// get method name:
		String actionMethodName = this.getStruts2ActionMethodName();
		
		String methodNameWithClassName = CalUtils.getMethodNameWithClassName(actionClassName,actionMethodName);
		
		Struts2ActionMethod struts2ActionMethod = new Struts2ActionMethod(appCode,appHost,actionClassName,methodNameWithClassName);
		return struts2ActionMethod;
	}
	
	/**
	 * get Struts2ActionMethod.
	 * @param calLogInfo
	 * @return
	 */
	private Struts2ActionMethod getStruts2ActionMethod(CalLogInfo calLogInfo) {
		// Copies the identifying fields from the already built log info, so the statistic key
		// matches the logged record exactly.
		String appCode = calLogInfo.getAppCode();
		String appHost = calLogInfo.getAppHost();
		String actionClassName = calLogInfo.getActionClassname();
		String actionMethodName = calLogInfo.getActionMethod();
		Struts2ActionMethod struts2ActionMethod = new Struts2ActionMethod(appCode,appHost,actionClassName,actionMethodName);
		return struts2ActionMethod;
	}
	
	/**
	 * get ServletForStatistic from calLogInfo.
	 * @param calLogInfo
	 * @return
	 */
	private ServletForStatistic getServletForStatistic(CalLogInfo calLogInfo) {
		// Fills the wrapper's class and method slots from the action class and method fields of
		// the log info.
		String appCode = calLogInfo.getAppCode();
		String appHost = calLogInfo.getAppHost();
		String actionClassName = calLogInfo.getActionClassname();
		String actionMethodName = calLogInfo.getActionMethod();
		ServletForStatistic servletForStatistic = new ServletForStatistic(appCode,appHost,actionClassName,actionMethodName);
		return servletForStatistic;
	}	
	
	/**
	 * update common info, including the thrown object (Throwable,or Exception).
	 * @param calLogInfo
	 * @param throwable
	 * @param costTimeInMilliseconds
	 * @param calContextInfo
	 */
	private void updateCalLogInfoByCommonInfo(CalLogInfo calLogInfo,Throwable throwable,long costTimeInMilliseconds,CalContextInfo calContextInfo) {
		
		// One Date serves as both logTime and the input to reqId, so the two always agree.
		// costTime is narrowed from long to int: values above Integer.MAX_VALUE milliseconds
		// (about 24.8 days) wrap instead of clamping.
		Date now = new Date();
		// set log time:
		calLogInfo.setLogTime(now);
		
		// set app code or pool id:
		String mainPoolId = CcGlobalPropertyConfigurer.getMainPoolId();
		calLogInfo.setAppCode(mainPoolId);

		// set app host:
		String localhostIp = SystemUtil.getLocalhostIp();
		calLogInfo.setAppHost(localhostIp);
		
		// set req id:
		String reqId = KeyUtil.getReqId(mainPoolId,now);
		// set req id:
		calLogInfo.setReqId(reqId);

		// if exception occurs:
		if(null != throwable) {
			// exception class name:
			String exceptionClassname = SoaUtil.getRawClassName(throwable);
			// successed is -1 when a throwable is present and 1 otherwise. The full stack trace is
			// kept as exceptionDesc.
			calLogInfo.setExceptionClassname(exceptionClassname);
			// exception desc:
			String exceptionDesc = ExceptionUtils.getFullStackTrace(throwable);
			calLogInfo.setExceptionDesc(exceptionDesc);
			calLogInfo.setSuccessed(SUCCESSED_FAIL);
		}
		else {
			calLogInfo.setSuccessed(SUCCESSED_SUCCESS);
		}
		
		// set cost time:
		calLogInfo.setCostTime(Long.valueOf(costTimeInMilliseconds).intValue());
		// Without a context, uniqReqId is left unset, while reqId is still filled in above.
		if(null != calContextInfo) {
			String globalId = calContextInfo.getGlobalId();
			calLogInfo.setUniqReqId(globalId);
		}
	}
	
	/**
	 * update from user's http-request.
	 * @param calLogInfo
	 * @param httpServletRequest
	 */
	private void updateCalLogInfoByHttpRequest(CalLogInfo calLogInfo,HttpServletRequest httpServletRequest) {
		// user id:
		Long userId = this.getUserId(httpServletRequest);
		// A missing or unparsable user id cookie is recorded as 0, never as null.
		calLogInfo.setUserId(userId);
		
		// client ip:
		String requestIp = WebUtil.getClientIp(httpServletRequest);
		calLogInfo.setRequestIp(requestIp);
		
		// requestUrl:
		String requestUrl = WebUtil.getRequestFullUrl(httpServletRequest);
		calLogInfo.setRequestUrl(requestUrl);
		
		// requestInfo:
		String requestInfo = this.getRequestInfo(httpServletRequest);
		calLogInfo.setRequestInfo(requestInfo);
	}
	
	/**
	 * update servlet specific info; currently nothing is updated.
	 * @param calLogInfo
	 * @param httpServletRequest
	 * @param throwable
	 */
	private void updateCalLogInfoForServlet(CalLogInfo calLogInfo,HttpServletRequest httpServletRequest,Throwable throwable) {
	}
	
	/**
	 * get request info to string.
	 * @param httpServletRequest
	 * @return
	 */
	private String getRequestInfo(HttpServletRequest httpServletRequest) {
		// Three parts joined by the platform line separator: method info, then headers, then
		// parameters. There is no trailing separator.
		String returnValue = null;
		StringBuilder sbForRequestInfo = new StringBuilder();
		
		sbForRequestInfo.append(WebUtil.getRequestMethodInfo(httpServletRequest));
		sbForRequestInfo.append(LINESEPARATOR);
		
		sbForRequestInfo.append(WebUtil.getRequestHeadersInfo(httpServletRequest));
		sbForRequestInfo.append(LINESEPARATOR);

		sbForRequestInfo.append(WebUtil.getRequestParamtersInfo(httpServletRequest));
		
		returnValue = sbForRequestInfo.toString();
		return returnValue;
	}
	
	/**
	 * update from the current ActionInvocation.
	 * @param calLogInfo
	 */
	private void updateCalLogInfoForStruts2(CalLogInfo calLogInfo) {
		// Requires the Struts2 ActionContext on the current thread, just like
		// getStruts2ActionMethodName.
		ActionInvocation actionInvocation = ActionContext.getContext().getActionInvocation();
		// get action class name:
		String actionClassName = SoaUtil.getRawClassName(actionInvocation.getAction());
		calLogInfo.setActionClassname(actionClassName);

		// get method name:
		String actionMethodName = this.getStruts2ActionMethodName();
		String methodNameWithClassName = CalUtils.getMethodNameWithClassName(actionClassName,actionMethodName);
		calLogInfo.setActionMethod(methodNameWithClassName);
	}

	/**
	 * get user id from cookie.
	 * @param httpServletRequest its type is HttpServletRequest.
	 */
	private Long getUserId(HttpServletRequest httpServletRequest) {
		Long returnValue = null;
		
		// convert from String to Long:
		// get String from cookie:
		String cookieValue = CookieUtils.getCookieValue(httpServletRequest, COOKIE_NAME_USERID);
		// isNotBlank does not trim before parsing. For example, " 12" passes this check, then
		// Long.valueOf throws, and the result is 0 with an error logged. "abc" also ends up as 0.
		if(StringUtils.isNotBlank(cookieValue)) {
			try {
				// parse String to Long:
				returnValue = Long.valueOf(cookieValue);
			}
			catch(NumberFormatException e) {
				logger.error("Can not convert from String to Long. cookieName=" + COOKIE_NAME_USERID + ",cookieValue=" + cookieValue,e);
			}
		}
		
		// Covers both the absent cookie and the failed parse, so callers always receive a non-null
		// value.
		if(null == returnValue) {
			// if null, set it to 0 as default:
			returnValue = Long.valueOf(0);
		}
		
		return returnValue;
	}
	
	/**
	 * A null log only produces a warning. Errors while building or handing off the record are
	 * logged, never rethrown.
	 */
	@Override
	public void addCalUserDefinedMethodCallLog(
			CalUserDefinedMethodCallLog calUserDefinedMethodCallLog,CalContextInfo calContextInfo) {
		
		long startHandleTime = System.currentTimeMillis();
		try {
			if(null != calUserDefinedMethodCallLog) {
				// This cost time feeds the wrapper. The log info reads the same getter again
				// inside getCalLogInfoByCalUserDefinedMethodCallLog.
				long costTimeInMilliseconds = calUserDefinedMethodCallLog.getCostTimeInMilliseconds();
				
				CalLogInfo calLogInfo = this.getCalLogInfoByCalUserDefinedMethodCallLog(calUserDefinedMethodCallLog,calContextInfo);
				GeneralMethod generalMethodForStatistic = this.getGeneralMethodForStatistic(calLogInfo);
				CalStatisticTargetWrapper calStatisticTargetWrapper = new CalStatisticTargetWrapper(generalMethodForStatistic,calLogInfo,costTimeInMilliseconds,calLogInfo.getLogTime());
				CalStatisticTargetHandler.handle(calStatisticTargetWrapper);
			}
			else {
				logger.warn("calUserDefinedMethodCallLog is null");
			}
		}
		catch(Exception e) {
			logger.error("Error occurs when addCalUserDefinedMethodCallLog.",e);
		}
		finally {
			if(logger.isDebugEnabled()) {
				long handleCostTime = System.currentTimeMillis() - startHandleTime;
				logger.debug("It takes " + handleCostTime + " milliseconds for addCalUserDefinedMethodCallLog.");
			}
		}
	}

	/**
	 * get calLogInfo from calUserDefinedMethodCallLog
	 * @param calUserDefinedMethodCallLog
	 * @param calContextInfo
	 * @return
	 */
	private CalLogInfo getCalLogInfoByCalUserDefinedMethodCallLog(
			CalUserDefinedMethodCallLog calUserDefinedMethodCallLog,
			CalContextInfo calContextInfo) {
		
		CalLogInfo calLogInfo = new CalLogInfo();
		if(null != calContextInfo) {
			// set local layer:
			Long localLayer = calContextInfo.getLocalLayer();
			calLogInfo.setLocalLayer(localLayer);
			
			// set current request hop:
			Integer requestHop = calContextInfo.getRequestHop();
			calLogInfo.setCurtLayer(requestHop);
			
		}
		// set layer type:
		calLogInfo.setLayerType(LayerTypeEnum.SPRINGBEANSERVICE.getCode());
		
		// A null throwable records the call as successful (successed = 1).
		Throwable throwable = calUserDefinedMethodCallLog.getThrowable();
		long costTimeInMilliseconds = calUserDefinedMethodCallLog.getCostTimeInMilliseconds();
		this.updateCalLogInfoByCommonInfo(calLogInfo,throwable,costTimeInMilliseconds,calContextInfo);
		
		// getTheClass() must be non-null, or this throws and the caller's catch logs it. Only the
		// simple name is used, without the package, unlike the other paths.
		Class theClass = calUserDefinedMethodCallLog.getTheClass();
		// get 'class name' of the class:
		String className = theClass.getSimpleName();
		
		calLogInfo.setActionClassname(className);
		
		String medhodName = calUserDefinedMethodCallLog.getMethodName();
		String methodSignature = CalUtils.getMethodNameWithClassName(className,medhodName);
		// set action method:
		calLogInfo.setActionMethod(methodSignature);
		
		// Formatted the same way as join point arguments: a null or empty array gives null.
		Object[] inParam = calUserDefinedMethodCallLog.getInParam();
		String inParamAsString = this.getInParamAsString(inParam);
		calLogInfo.setInParam(inParamAsString);
		
		Object outParam = calUserDefinedMethodCallLog.getOutParam();
		String outParamAsString = this.getOutParamAsString(outParam);
		calLogInfo.setOutParam(outParamAsString);
		
		String memo = calUserDefinedMethodCallLog.getMemo();
		calLogInfo.setMemo(memo);
		return calLogInfo;
	}

	/**
	 * get output parameter as string format.
	 * @param outParam
	 * @return
	 */
	private String getOutParamAsString(Object outParam) {
		// A null outParam stays null instead of being formatted.
		String returnValue = null;
		if(null != outParam) {
			returnValue = CalUtils.getObjectAsString(outParam);
		}
		
		return returnValue;
	}
	
	/**
	 * get input parameter as string format.
	 * @param inParam
	 * @return
	 */
	private String getInParamAsString(Object[] inParam) {
		// A null or empty array returns null. Otherwise it returns the string form of a map keyed
		// "param[0]", "param[1]", and so on.
		String returnValue = null;
		if(ArrayUtils.isNotEmpty(inParam)) {
			StringBuilder sb = new StringBuilder();

			// HashMap does not keep insertion order. Argument positions survive only through the
			// "param[i]" keys.
			Map<String,Object> paramMap = new HashMap<String,Object>();

			int argsLength = inParam.length;
			for(int i = 0 ; i < argsLength ; i++)
			{
				// A null element becomes the string "null", so every position up to inParam.length
				// - 1 appears in the output. For example, {"a", null} gives keys param[0] and
				// param[1].
				if(null != inParam[i])
				{
					paramMap.put("param[" + i + "]", CalUtils.getObjectAsString(inParam[i]));
				}
				else
				{
					paramMap.put("param[" + i + "]", "null");
				}
			}
			String argsAsString = CalUtils.getObjectAsString(paramMap);
			sb.append(argsAsString);
			returnValue = sb.toString();
		}
		return returnValue;
	}
	
	/**
	 * get general method by calUserDefinedMethodCallLog
	 * @param calUserDefinedMethodCallLog
	 * @return
	 */
	private GeneralMethod getGeneralMethodByCalUserDefinedMethodCallLog(
			CalUserDefinedMethodCallLog calUserDefinedMethodCallLog) {
		// set app code or pool id:
		String appCode = CcGlobalPropertyConfigurer.getMainPoolId();
		// set app host
		String appHost = SystemUtil.getLocalhostIp();
		Class theClass = calUserDefinedMethodCallLog.getTheClass();
		// get 'class name' of the class:
		String className = theClass.getSimpleName();
		String medhodName = calUserDefinedMethodCallLog.getMethodName();
		
		String methodSignature = CalUtils.getMethodNameWithClassName(className,medhodName);
		
		GeneralMethod generalMethod = new GeneralMethod(appCode,appHost,className,methodSignature);
		return generalMethod;
	}
}
