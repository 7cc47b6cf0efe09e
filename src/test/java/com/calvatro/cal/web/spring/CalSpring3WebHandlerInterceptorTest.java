/*
 * Drives CalSpring3WebHandlerInterceptor by calling preHandle and then afterCompletion on mock
 * requests, and checks the CalLogInfo placed on "calqueue". Logs are matched by how their request
 * URL ends, so "/mvc/orders" and "/mvc/orders-failing" stay distinct. One test switches cal off
 * through the test environment's config for the duration of preHandle only, to show that the state
 * at the start of a request decides whether it is logged.
 */
package com.calvatro.cal.web.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalLogInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

public class CalSpring3WebHandlerInterceptorTest {

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own interceptor.
	 */
	private final CalSpring3WebHandlerInterceptor interceptor = new CalSpring3WebHandlerInterceptor();

	/**
	 * the handler's bean.
	 */
	public static class OrderController {
		/**
		 * Public, so that getMethod can find it by name.
		 */
		public String list() {
			return "orders";
		}
	}

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	/**
	 * Runs one request through preHandle and afterCompletion, as the DispatcherServlet does.
	 */
	private void handle(String path, Object handler, Exception exception) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		interceptor.preHandle(request, response, handler);
		// A non-null exception here marks the request as failed.
		interceptor.afterCompletion(request, response, handler, exception);
	}

	private static CalLogInfo awaitCallLog(String path) throws InterruptedException {
		return CalTestEnvironment.awaitObject("calqueue", CalLogInfo.class, log -> String.valueOf(log.getRequestUrl()).endsWith(path));
	}

	@Test
	public void aHandlerMethodGivesALogNamedClassDotMethod() throws Exception {
		// Pairs the bean with its list method, as Spring MVC would pass it as the handler.
		HandlerMethod handlerMethod = new HandlerMethod(new OrderController(), OrderController.class.getMethod("list"));
		handle("/mvc/orders", handlerMethod, null);
		handle("/mvc/orders-failing", handlerMethod, new IllegalArgumentException("bad order"));

		CalLogInfo calLogInfo = awaitCallLog("/mvc/orders");
		assertEquals(OrderController.class.getName(), calLogInfo.getActionClassname());
		// The logged method is the fully qualified class name joined to the method name.
		assertEquals(OrderController.class.getName() + ".list", calLogInfo.getActionMethod());
		assertEquals(Integer.valueOf(1), calLogInfo.getSuccessed());
		CalLogInfo failedCalLogInfo = awaitCallLog("/mvc/orders-failing");
		assertEquals("java.lang.IllegalArgumentException", failedCalLogInfo.getExceptionClassname());
		assertEquals(Integer.valueOf(-1), failedCalLogInfo.getSuccessed());
	}

	@Test
	public void aNullHandlerIsStillLoggedWithoutNames() throws Exception {
		// A null handler must not stop the request from being logged; only the names are missing.
		handle("/mvc/no-handler", null, null);

		CalLogInfo calLogInfo = awaitCallLog("/mvc/no-handler");
		assertNull(calLogInfo.getActionClassname());
		assertNull(calLogInfo.getActionMethod());
	}

	@Test
	public void aRequestThatStartedWhileCalWasDisabledIsNotLogged() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mvc/started-disabled");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Writes the config that this test treats as disabling cal for "cal-test", the app code
		// used here.
		CalTestEnvironment.writeCalConfig(Arrays.asList("cal-test"), Collections.<String>emptyList());
		try {
			interceptor.preHandle(request, response, null);
		} finally {
			// Reset in finally, so a failing preHandle does not leave cal disabled for later
			// tests.
			CalTestEnvironment.resetCalConfig();
		}
		// Completes after cal is on again; no log is expected, because the request started while
		// cal was off.
		interceptor.afterCompletion(request, response, null, null);
		// A later request whose log marks the point after which the earlier one should have
		// arrived if it were sent.
		handle("/mvc/after-enabled", null, null);

		CalTestEnvironment.assertAbsentOnceArrived("calqueue", CalLogInfo.class,
				log -> String.valueOf(log.getRequestUrl()).endsWith("/mvc/after-enabled"),
				log -> String.valueOf(log.getRequestUrl()).endsWith("/mvc/started-disabled"));
	}
}
