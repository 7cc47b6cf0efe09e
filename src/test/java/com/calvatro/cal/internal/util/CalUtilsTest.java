/*
 * Tests two static helpers: CalUtils' extraction of a servlet's "SimpleClass.method" from a
 * throwable's stack trace, and the long hash of a CalAnalyse key. The throwables are given
 * hand-built stack traces, so the frames are fixed and do not depend on where the test runs.
 */
package com.calvatro.cal.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.calvatro.cal.internal.dto.CalAnalyse;

import org.junit.Test;

public class CalUtilsTest {

	/**
	 * Replaces the real stack with the given frames; the first frame is the top of the stack.
	 */
	private static Throwable thrownFrom(StackTraceElement... stackTraceElements) {
		Throwable throwable = new IllegalStateException("from a servlet");
		throwable.setStackTrace(stackTraceElements);
		return throwable;
	}

	@Test
	public void theServletsClassDotMethodIsTheFrameInsideHttpServletService() {
		Throwable throwable = thrownFrom(
				new StackTraceElement("com.example.OrderDao", "load", "OrderDao.java", 10),
				new StackTraceElement("com.example.web.OrderServlet", "doGet", "OrderServlet.java", 20),
				new StackTraceElement("javax.servlet.http.HttpServlet", "service", "HttpServlet.java", 30),
				new StackTraceElement("javax.servlet.http.HttpServlet", "service", "HttpServlet.java", 40));
		// The expected name comes from the frame directly above the first HttpServlet.service
		// frame, with its class reduced to the simple name.
		assertEquals("OrderServlet.doGet", CalUtils.tryToGetServletMethodNameWithClassNameFromThrowable(throwable));

		Throwable notFromAServlet = thrownFrom(new StackTraceElement("com.example.Job", "run", "Job.java", 1));
		// A stack without a service frame gives null.
		assertNull(CalUtils.tryToGetServletMethodNameWithClassNameFromThrowable(notFromAServlet));
		Throwable thrownByServiceItself = thrownFrom(new StackTraceElement("javax.servlet.http.HttpServlet", "service", "HttpServlet.java", 1));
		// A service frame with no frame above it also gives null.
		assertNull(CalUtils.tryToGetServletMethodNameWithClassNameFromThrowable(thrownByServiceItself));
	}

	/**
	 * Only the action method differs between the keys built here.
	 */
	private static CalAnalyse calAnalyse(String actionMethod) {
		CalAnalyse calAnalyse = new CalAnalyse();
		calAnalyse.setAppCode("cal-test");
		calAnalyse.setAppHost("host");
		calAnalyse.setActionClassname("Orders");
		calAnalyse.setActionMethod(actionMethod);
		return calAnalyse;
	}

	@Test
	public void theLongHashIsEqualForEqualKeysAndDiffersForOthers() {
		assertEquals(calAnalyse("Orders.list").getLongHash(), calAnalyse("Orders.list").getLongHash());
		assertNotEquals(calAnalyse("Orders.list").getLongHash(), calAnalyse("Orders.save").getLongHash());
		// A single changed character must change the hash too.
		assertNotEquals(calAnalyse("Orders.list").getLongHash(), calAnalyse("Orders.lisu").getLongHash());
	}
}
