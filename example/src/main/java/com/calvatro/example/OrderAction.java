/*
 * Struts2 action that looks up the OrderService bean in the web application's root Spring context
 * on every request and writes its description of the order straight into the servlet response, so
 * Struts has no result view to render.
 */
package com.calvatro.example;

import com.opensymphony.xwork2.Action;

import java.io.IOException;

import org.apache.struts2.ServletActionContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The example's one Struts2 action, at /orders.action?item=...&amp;fail=true.
 */
public class OrderAction {

	/**
	 * Holds "pen" unless the request carries an item parameter, which Struts passes in through
	 * setItem before calling execute.
	 */
	private String item = "pen";

	private boolean fail;

	/**
	 * Writes the order's description from the advised service of the root context.
	 * @return none, as the action writes the response itself
	 * @throws IOException when the response can not be written
	 */
	public String execute() throws IOException {
		// The bean is fetched per call rather than injected. getRequiredWebApplicationContext
		// throws IllegalStateException when no root context is registered in the servlet context.
		OrderService orderService = WebApplicationContextUtils.getRequiredWebApplicationContext(ServletActionContext.getServletContext())
				.getBean(OrderService.class);
		ServletActionContext.getResponse().getWriter().write(orderService.describe(item, fail));
		return Action.NONE;
	}

	/**
	 * @param item the ordered item
	 */
	public void setItem(String item) {
		this.item = item;
	}

	/**
	 * @param fail whether the service should fail
	 */
	public void setFail(boolean fail) {
		this.fail = fail;
	}
}
