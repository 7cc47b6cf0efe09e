package com.calvatro.cal.internal.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.statistic.ICalStatisticTarget;
import com.calvatro.soa.common.util.SoaUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalUtils {

	private static Logger logger = LoggerFactory.getLogger(CalUtils.class);

	/**
	 * Joins the parts as "Class.method" and drops blank ones: ("Foo","bar") gives "Foo.bar",
	 * ("","bar") gives "bar", ("Foo","") gives "Foo.", and two blanks give "".
	 */
	public static String getMethodNameWithClassName(String className, String methodName) {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(className)) {
			sb.append(className);
			sb.append(".");
		}

		if (StringUtils.isNotBlank(methodName)) {
			sb.append(methodName);
		}

		return sb.toString();
	}

	/**
	 * Builds "calStatisticTarget=... and exceptionDetails=...". A part is left out when its source
	 * is null, so a null wrapper with a null throwable yields "".
	 */
	public static String getErrorMessageWithDetailInfo(Throwable throwable,
			CalStatisticTargetWrapper calStatisticTargetWrapper) {

		StringBuilder sb = new StringBuilder();

		ICalStatisticTarget calStatisticTarget = null;

		if (null != calStatisticTargetWrapper) {
			calStatisticTarget = calStatisticTargetWrapper.getCalStatisticTarget();

			// 记录一下 warning 日志, 不应该这样
			if (null == calStatisticTarget) {
				logger.warn("calStatisticTarget is null. Why? calStatisticTargetWrapper=" + calStatisticTargetWrapper, throwable);
			} else if (null != calStatisticTarget) {
				sb.append("calStatisticTarget=" + calStatisticTarget.toString());
			}
		} else {
			// 记录一下 warning 日志, 不应该这样
			logger.warn("calStatisticTargetWrapper is null. Why?", throwable);
		}

		if (null != throwable) {
			// The separator is added only when the target part was written.
			if (null != calStatisticTarget) {
				sb.append(" and ");
			}

			String exceptionDetails = null;
			if (null != calStatisticTargetWrapper) {
				CalLogInfo calLogInfo = calStatisticTargetWrapper.getCalLogInfo();
				if (null != calLogInfo) {
					exceptionDetails = calLogInfo.getExceptionDesc();
				}
			}

			// A non-blank exception description from the log info is used in place of the full
			// stack trace.
			if (StringUtils.isBlank(exceptionDetails)) {
				exceptionDetails = ExceptionUtils.getFullStackTrace(throwable);
			}

			sb.append("exceptionDetails=" + exceptionDetails);
		}

		return sb.toString();
	}

	// use throwable to get the servlet's methodNameWithClassName
	public static String tryToGetServletMethodNameWithClassNameFromThrowable(Throwable throwable) {
		// Returns null when throwable is null or no servlet frame is found.
		String returnValue = null;

		if (null != throwable) {

			StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			returnValue = tryToGetServletMethodNameWithClassNameFromStackTraceElements(stackTraceElements);
		}

		return returnValue;
	}

	/*
	 * step 1: iterate stackTraceElements find index of HttpServlet.service(ServletRequest req,
	 * ServletResponse res), call this index as "firstHttpServletServiceMethodIndex"
	 * 
	 * step 2: get stackTraceElements[firstHttpServletServiceMethodIndex - 1], call this
	 * stackTraceElement as "myServlet". myServlet is the Servlet that we want.
	 * 
	 * step 3: get servletMethodNameWithClassName from myServlet
	 */
	private static String tryToGetServletMethodNameWithClassNameFromStackTraceElements(
			StackTraceElement[] stackTraceElements) {

		String returnValue = null;

		if (null != stackTraceElements) {

			// step 1: iterate stackTraceElements find index of ***.***.HttpServlet.service(***)
			int firstHttpServletServiceMethodIndex = -1;

			StackTraceElement stackTraceElement = null;
			int length = stackTraceElements.length;
			// Index 0 is the innermost frame, so the first match is the innermost
			// HttpServlet.service call.
			for (int i = 0; i < length; i++) {
				stackTraceElement = stackTraceElements[i];
				boolean isHttpServletServiceMethodStackTraceElement = isHttpServletServiceMethodStackTraceElement(stackTraceElement);
				if (isHttpServletServiceMethodStackTraceElement) {
					firstHttpServletServiceMethodIndex = i;
					break;
				}
			}

			// step2: get stackTraceElements[firstHttpServletServiceMethodIndex - 1], call this
			// stackTraceElement as "myServlet". myServlet is the Servlet that we want.
			// check firstHttpServletServiceMethodIndex, = -1 means we can not find it
			if (-1 != firstHttpServletServiceMethodIndex) {

				// The frame just inside that call is the method that service dispatched to. A
				// match at index 0 gives -1 and no result.
				int myServletIndex = firstHttpServletServiceMethodIndex - 1;

				if (myServletIndex >= 0 && myServletIndex < stackTraceElements.length) {

					StackTraceElement foundStackTraceElement = stackTraceElements[myServletIndex];

					// step 3: get servletMethodNameWithClassName from myServlet
					// servletMethodNameWithClassName format is
					// ServletClassShortName.ServletMethodName

					String fullClassName = foundStackTraceElement.getClassName();
					String methodName = foundStackTraceElement.getMethodName();

					// "com.a.MyServlet" gives "MyServlet"; a name without a dot stays whole,
					// because lastIndexOf returns -1.
					String simpleClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);

					returnValue = getMethodNameWithClassName(simpleClassName, methodName);
				}
			}

			if (StringUtils.isBlank(returnValue)) {
				logger.warn("Can not find servletMethodNameWithClassName from stackTraceElements. stackTraceElements={}", stackTraceElements);
			}

			// if we can not get servletMethodNameWithClassName, return null
		}

		return returnValue;
	}

	/*
	 * just check whether stackTraceElement is like this: javax.servlet.http.HttpServlet.service()
	 * 
	 * format is package.className.methodName stackTrace's package is javax.servlet.http className
	 * is HttpServlet methodName is service
	 */
	private static boolean isHttpServletServiceMethodStackTraceElement(
			StackTraceElement stackTraceElement) {

		boolean returnValue = false;

		if (null != stackTraceElement) {

			String stackTraceClassName = stackTraceElement.getClassName();

			// The class name must match exactly, so a service override declared in a subclass
			// shows under the subclass name and does not match.
			if (stackTraceClassName.equals("javax.servlet.http.HttpServlet")) {
				String stackTraceMethodName = stackTraceElement.getMethodName();
				if (stackTraceMethodName.equals("service")) {
					returnValue = true;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Null in, null out. Only fastjson's JSONException falls back to "instance of <class name>";
	 * other exceptions propagate.
	 */
	public static String getObjectAsString(Object object) {
		String returnValue = null;
		
		if (null != object) {
			try {
				returnValue = JSONObject.toJSONString(object);
			} catch (JSONException jsonException) {
				logger.warn("JSONException occurs " +
						"for JSONObject.toJSONString(). " +
						"So use instance of that simple class name instead. " +
						"object's class=" + object.getClass());
				
				String objectClassName = SoaUtil.getRawClassName(object);
				returnValue = "instance of " + objectClassName;
			}
		}
		
		return returnValue;
	}
	
	public static void main(String[] args) {
	}
}
