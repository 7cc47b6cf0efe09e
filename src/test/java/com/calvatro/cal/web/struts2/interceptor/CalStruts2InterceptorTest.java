/*
 * Tests CalStruts2Interceptor against dynamic proxies of ActionInvocation and ActionProxy that are
 * bound to the thread's ActionContext, together with a mock request in ServletActionContext.
 * intercept must return the invocation's result, or let the action's exception through unchanged,
 * and log a CalLogInfo on "calqueue" naming the action's class and method. bindInvocation must run
 * before each intercept, since the interceptor reads the thread-bound context.
 */
package com.calvatro.cal.web.struts2.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.struts2.ServletActionContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CalStruts2InterceptorTest {

	private final CalStruts2Interceptor interceptor = new CalStruts2Interceptor();

	/**
	 * the invoked action.
	 */
	public static class OrderAction {
	}

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
	}

	/**
	 * Binds, as Struts2's dispatcher does, the request and an invocation of the action to this
	 * thread, whose proxy names that method and whose invoke runs the result.
	 */
	private static ActionInvocation bindInvocation(String path, String proxyMethod, Callable<String> result) {
		// Answers only getMethod; every other call returns null, so a null proxyMethod means the
		// proxy names no method.
		ActionProxy actionProxy = (ActionProxy) Proxy.newProxyInstance(ActionProxy.class.getClassLoader(), new Class<?>[] { ActionProxy.class },
				(proxy, method, args) -> "getMethod".equals(method.getName()) ? proxyMethod : null);
		OrderAction action = new OrderAction();
		// Answers getProxy, getAction and invoke; anything else returns null.
		ActionInvocation actionInvocation = (ActionInvocation) Proxy.newProxyInstance(ActionInvocation.class.getClassLoader(),
				new Class<?>[] { ActionInvocation.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getProxy": return actionProxy;
					case "getAction": return action;
					// Runs the callable, so its exception is thrown out of invoke and through the
					// interceptor.
					case "invoke": return result.call();
					default: return null;
					}
				});
		// A fresh context over an empty map replaces any context a previous test left on this
		// thread.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ActionContext.getContext().setActionInvocation(actionInvocation);
		ServletActionContext.setRequest(new MockHttpServletRequest("GET", path));
		return actionInvocation;
	}

	private static CalLogInfo awaitCallLog(String path) throws InterruptedException {
		return CalTestEnvironment.awaitObject("calqueue", CalLogInfo.class, log -> String.valueOf(log.getRequestUrl()).endsWith(path));
	}

	@Test
	public void anInterceptedActionIsLoggedUnderItsClassAndExecuteWhenTheProxyNamesNoMethod() throws Exception {
		// The result string must pass through intercept unchanged.
		assertEquals("success", interceptor.intercept(bindInvocation("/orders.action", null, () -> "success")));

		CalLogInfo calLogInfo = awaitCallLog("/orders.action");
		assertEquals(OrderAction.class.getName(), calLogInfo.getActionClassname());
		// With no method named by the proxy, the logged method falls back to "execute".
		assertEquals(OrderAction.class.getName() + ".execute", calLogInfo.getActionMethod());
	}

	@Test
	public void aMethodNamedByTheProxyIsKeptAndTheActionsExceptionReachesTheCaller() throws Exception {
		IllegalStateException thrown = new IllegalStateException("save failed");
		try {
			// The path carries "!save", and the proxy names "save" as the method.
			interceptor.intercept(bindInvocation("/orders!save.action", "save", () -> {
				throw thrown;
			}));
			fail("the action's exception must reach the caller");
		} catch (IllegalStateException e) {
			assertSame(thrown, e);
		}

		CalLogInfo calLogInfo = awaitCallLog("/orders!save.action");
		assertEquals(OrderAction.class.getName() + ".save", calLogInfo.getActionMethod());
		// The action's exception makes the call logged as failed, with -1.
		assertEquals(Integer.valueOf(-1), calLogInfo.getSuccessed());
	}
}
