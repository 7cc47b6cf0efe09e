/*
 * Runs requests through one CalFilter and checks the CalLogInfo that each request puts on the
 * "calqueue" destination, together with the trace context that is left on the thread. The filter
 * is created once and initialised after the environment starts, and every test shares it. Logs are
 * found by the path in their request URL, so each test uses its own path.
 */
package com.calvatro.cal.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calvatro.cal.CalTestEnvironment;
import com.calvatro.cal.internal.dto.CalLogInfo;
import com.calvatro.soa.common.util.SoaContextUtil;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CalFilterTest {

	/**
	 * Shared by every test; it is initialised once, in startEnvironment.
	 */
	private static final CalFilter calFilter = new CalFilter();

	@BeforeClass
	public static void startEnvironment() throws Exception {
		CalTestEnvironment.start();
		// Initialised with no filter config.
		calFilter.init(null);
	}

	/**
	 * A request to that path with the user id cookie.
	 */
	private static MockHttpServletRequest newRequest(String path, String userIdCookieValue) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		// The query string is set so that the logged URL can be expected to end in "?id=7".
		request.setQueryString("id=7");
		request.addParameter("id", "7");
		// The remote address is what the log shows when no forwarding header is sent.
		request.setRemoteAddr("127.0.0.3");
		request.setCookies(new Cookie("calvatro_uid", userIdCookieValue));
		return request;
	}

	private static CalLogInfo awaitCallLog(String path) throws InterruptedException {
		// String.valueOf turns a null URL into "null", so logs without a URL simply do not match.
		return CalTestEnvironment.awaitObject("calqueue", CalLogInfo.class, log -> String.valueOf(log.getRequestUrl()).contains(path));
	}

	@Test
	public void aRequestThroughTheFilterGivesACallLogWithTheRequestAndTheTraceContext() throws Exception {
		MockHttpServletRequest request = newRequest("/filter/ok", "42");
		request.addHeader("X-Forwarded-For", "127.0.0.5, 127.0.0.6");
		calFilter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());

		CalLogInfo calLogInfo = awaitCallLog("/filter/ok");
		assertEquals("http://localhost/filter/ok?id=7", calLogInfo.getRequestUrl());
		assertEquals("127.0.0.5", calLogInfo.getRequestIp());
		assertEquals(Long.valueOf(42), calLogInfo.getUserId());
		assertEquals(Integer.valueOf(1), calLogInfo.getSuccessed());
		assertEquals("cal-test", calLogInfo.getAppCode());
		assertNotNull(calLogInfo.getReqId());
		assertNotNull(calLogInfo.getLocalLayer());
		// The entry call on this thread is layer 0.
		assertEquals(Integer.valueOf(0), calLogInfo.getCurtLayer());
		// the first call on the chain owns the context and cleans it, so the thread starts anew.
		assertNotNull(calLogInfo.getUniqReqId());
		assertNotEquals(calLogInfo.getUniqReqId(), SoaContextUtil.getGlobalId());
	}

	@Test
	public void anExceptionFromTheChainReachesTheCallerUnchangedAndIsLoggedAsAFailure() throws Exception {
		IllegalStateException thrown = new IllegalStateException("chain failed");
		// Throws this exact instance, so identity can be checked on the catching side.
		FilterChain failingChain = (request, response) -> {
			throw thrown;
		};
		try {
			calFilter.doFilter(newRequest("/filter/failing", "42"), new MockHttpServletResponse(), failingChain);
			fail("the chain's exception must reach the caller");
		} catch (IllegalStateException e) {
			// The same instance must come back, neither wrapped nor replaced.
			assertSame(thrown, e);
		}

		CalLogInfo calLogInfo = awaitCallLog("/filter/failing");
		assertEquals("java.lang.IllegalStateException", calLogInfo.getExceptionClassname());
		// A failed call is logged with -1, where a successful one gets 1.
		assertEquals(Integer.valueOf(-1), calLogInfo.getSuccessed());
	}

	@Test
	public void aGlobalIdCookieJoinsTheUpstreamChainAndLeavesItsContextInPlace() throws Exception {
		MockHttpServletRequest request = newRequest("/filter/joined", "42");
		// Replaces the user-id cookie; the global id is padded with spaces, and the log must show
		// it trimmed.
		request.setCookies(new Cookie("calvatro-dtrgid", " upstream-global-id "), new Cookie("gray", "g1"));
		calFilter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());

		assertEquals("upstream-global-id", awaitCallLog("/filter/joined").getUniqReqId());
		// not first on the chain: the upstream call's context stays for it to clean.
		assertEquals("upstream-global-id", SoaContextUtil.getGlobalId());
		// Removes the context the filter left, so later tests on this thread start without it.
		SoaContextUtil.clean();
	}

	@Test
	public void aBlankOrUnreadableUserIdCookieIsLoggedAsUserZero() throws Exception {
		// Both a blank value and a non-numeric value must fall back to user 0 rather than fail the
		// request.
		calFilter.doFilter(newRequest("/filter/blank-user", " "), new MockHttpServletResponse(), new MockFilterChain());
		calFilter.doFilter(newRequest("/filter/unreadable-user", "abc"), new MockHttpServletResponse(), new MockFilterChain());

		assertEquals(Long.valueOf(0), awaitCallLog("/filter/blank-user").getUserId());
		assertEquals(Long.valueOf(0), awaitCallLog("/filter/unreadable-user").getUserId());
	}
}
