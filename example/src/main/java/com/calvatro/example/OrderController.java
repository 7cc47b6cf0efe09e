/*
 * Spring MVC handler that calls OrderService.describe and hands two logs to the internal CAL
 * facade around that call. The first is an event log naming the item. The second is a method-call
 * log that the handler fills itself with the class, method, arguments, result or exception, and
 * elapsed milliseconds. That log is submitted in a finally block, so both successful and failing
 * calls are recorded. The exception reaches Spring unchanged.
 */
package com.calvatro.example;

import com.calvatro.cal.api.dto.CalUserDefinedLog;
import com.calvatro.cal.api.dto.CalUserDefinedMethodCallLog;
import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.ICalClientInternalFacade;

import java.util.Date;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The example's one Spring MVC controller, at /mvc/orders?item=...&amp;fail=true.
 */
@Controller
public class OrderController {

	private final OrderService orderService;

	/**
	 * @param orderService the advised service of the root context
	 */
	public OrderController(OrderService orderService) {
		this.orderService = orderService;
	}

	/**
	 * Describes the order, and records two user-defined logs as business code would: one of the
	 * event, one of the call it measured itself.
	 * @param item the ordered item
	 * @param fail whether the service should fail
	 * @return the description
	 */
	@RequestMapping("/orders")
	@ResponseBody
	public String orders(@RequestParam(defaultValue = "book") String item, @RequestParam(defaultValue = "false") boolean fail) {
		ICalClientInternalFacade calClientInternalFacade = CalClientInternalFacade.getCalClientInternalFacade();
		// The payload is JSON built by string concatenation; for example, item "book" gives
		// {"item":"book"}.
		calClientInternalFacade.addCalUserDefinedLog(new CalUserDefinedLog("order-viewed", new Date(), "{\"item\":\"" + item + "\"}", "from OrderController"));

		CalUserDefinedMethodCallLog calUserDefinedMethodCallLog = new CalUserDefinedMethodCallLog();
		calUserDefinedMethodCallLog.setTheClass(OrderService.class);
		calUserDefinedMethodCallLog.setMethodName("describe");
		calUserDefinedMethodCallLog.setInParam(new Object[] { item, fail });
		calUserDefinedMethodCallLog.setMemo("measured by OrderController");
		// The clock starts only after the log object is prepared, so the measured time covers just
		// the describe call.
		long startTime = System.currentTimeMillis();
		try {
			String description = orderService.describe(item, fail);
			// Set only on success; when describe throws, outParam stays null and throwable is set
			// instead.
			calUserDefinedMethodCallLog.setOutParam(description);
			return description;
		} catch (RuntimeException e) {
			calUserDefinedMethodCallLog.setThrowable(e);
			// Rethrown so Spring still sees the failure. Only RuntimeException is caught, which
			// covers the IllegalStateException that describe throws when fail is true.
			throw e;
		} finally {
			// Runs on both paths, so a failing call also gets a cost time; for example, a start of
			// 1000 and an end of 1003 give 3.
			calUserDefinedMethodCallLog.setCostTimeInMilliseconds(System.currentTimeMillis() - startTime);
			// The context info is fetched here, after the call has finished, and passed along with
			// the log.
			calClientInternalFacade.addCalUserDefinedMethodCallLog(calUserDefinedMethodCallLog, calClientInternalFacade.initAndGetCalContextInfo());
		}
	}
}
