/*
 * Plain unit tests of monitor DTOs that need no environment: ErrorBizLog built from client and
 * server logs, MailContent's counting of errors by type, and ComboxInfo merging other records that
 * share its app code.
 */
package com.calvatro.monitor.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvatro.monitor.intelligent.statistics.ErrorRow;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MonitorDtoTest {

	@Test
	public void anErrorBizLogTakesItsTypeFromTheExceptionClassAndItsSideFromTheLog() {
		ClientBizLog clientBizLog = new ClientBizLog();
		clientBizLog.setCallApp("caller-app");
		clientBizLog.setProviderApp("provider-app");
		clientBizLog.setExceptionClassname("java.net.SocketTimeoutException");
		// From a client log with a socket timeout: the type comes from the exception class, and
		// the error side is the provider while the log side is the client.
		ErrorBizLog fromClient = new ErrorBizLog(clientBizLog);
		assertEquals(ErrorType.SERVICE_TIMEOUT_ERROR, fromClient.getErrorType());
		assertEquals(ErrorSide.provider, fromClient.getErrorSide());
		assertEquals(LogSide.client, fromClient.getLogSide());
		assertEquals("caller-app", fromClient.getCallApp());

		ServerBizLog serverBizLog = new ServerBizLog();
		serverBizLog.setProviderApp("provider-app");
		serverBizLog.setExceptionClassname("com.example.OrderException");
		// An unrecognised exception class gives UNKNOW_ERROR; a server log carries no caller, so
		// the caller app is null.
		ErrorBizLog fromServer = new ErrorBizLog(serverBizLog);
		assertEquals(ErrorType.UNKNOW_ERROR, fromServer.getErrorType());
		assertEquals(ErrorSide.provider, fromServer.getErrorSide());
		assertEquals(LogSide.server, fromServer.getLogSide());
		assertNull(fromServer.getCallApp());
		assertEquals("provider-app", fromServer.getProviderApp());
	}

	@Test
	public void mailContentSumsErrorsIntoItsTotalAndOneRowAType() {
		MailContent mailContent = new MailContent();
		// 2 + 3 under one type make one row of 5, and the null type adds a second row of 1, giving
		// a total of 6.
		mailContent.addErrorCount("java.net.ConnectException", 2);
		mailContent.addErrorCount("java.net.ConnectException", 3);
		mailContent.addErrorCount(null, 1);

		assertEquals(6, mailContent.getTotalCount());
		assertEquals(2, mailContent.getRows().size());
		ErrorRow connectRow = mailContent.getErrorRow("java.net.ConnectException");
		assertEquals(5, connectRow.getErrorCount());
		// The row for a null type is found under the empty string.
		assertEquals(1, mailContent.getErrorRow("").getErrorCount());
		// That null-type row, added second, reports "UnknowHost" as its type.
		assertEquals("UnknowHost", mailContent.getRows().get(1).getErrorType());
		// The host is the empty string when it is never set.
		assertEquals("", mailContent.getHost());
	}

	@Test
	public void comboxInfoMergesOnlyTheSameAppCode() {
		// Merging adds host-2, the save and find methods and nothing new from callers; the app-b
		// record, with host-3, drop and its caller, is left out.
		ComboxInfo comboxInfo = comboxInfo("app-a", "host-1", "OrderService", "list");
		comboxInfo.addComboxInfo(comboxInfo("app-a", "host-2", "OrderService", "save"));
		comboxInfo.addComboxInfo(comboxInfo("app-a", "host-2", "UserService", "find"));
		comboxInfo.addComboxInfo(comboxInfo("app-b", "host-3", "OrderService", "drop"));

		assertEquals(new HashSet<String>(Arrays.asList("host-1", "host-2")), comboxInfo.getHosts());
		assertEquals(new HashSet<String>(Arrays.asList("list", "save")), comboxInfo.getService().get("OrderService"));
		assertEquals(new HashSet<String>(Arrays.asList("find")), comboxInfo.getService().get("UserService"));
		assertEquals(new HashSet<String>(Arrays.asList("caller-of-app-a")), comboxInfo.getClientAppCodes());
	}

	/**
	 * Each record gets one host, one caller named "caller-of-" plus the app code, and one service
	 * with one method.
	 */
	private static ComboxInfo comboxInfo(String appCode, String host, String serviceName, String methodName) {
		ComboxInfo comboxInfo = new ComboxInfo();
		comboxInfo.setAppCode(appCode);
		comboxInfo.getHosts().add(host);
		comboxInfo.getClientAppCodes().add("caller-of-" + appCode);
		comboxInfo.getService().put(serviceName, new HashSet<String>(Arrays.asList(methodName)));
		return comboxInfo;
	}
}
