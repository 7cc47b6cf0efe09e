/*
 * Mutable bean describing one method call that business code timed itself: class, method name,
 * arguments, result or throwable, elapsed milliseconds, and a memo. Callers fill it through
 * setters and pass it to the facade in one step, as OrderController does from a finally block.
 */
package com.calvatro.cal.api.dto;

import java.io.Serializable;

/**
 * 自定义方法调用日志对象: a method call that business code measured itself and hands to
 * addCalUserDefinedMethodCallLog, which records it like an advised method call.
 *
 * @see com.calvatro.cal.api.dto.CalUserDefinedLog
 */
public class CalUserDefinedMethodCallLog implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization from computing a new one whenever the
	 * class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 被调用方法所在的类，不能为空
	 */
	private Class<?> theClass;

	/**
	 * 被调用的方法名
	 */
	private String methodName;

	/**
	 * 入参
	 */
	private Object[] inParam;

	/**
	 * 出参
	 */
	private Object outParam;

	/**
	 * 调用抛出的异常，成功时为空
	 */
	private Throwable throwable;

	/**
	 * 耗时(ms)
	 */
	private long costTimeInMilliseconds;

	/**
	 * 备注
	 */
	private String memo;

	/**
	 * 被调用方法所在的类
	 */
	public Class<?> getTheClass() {
		return theClass;
	}

	/**
	 * 被调用方法所在的类，不能为空
	 */
	public void setTheClass(Class<?> theClass) {
		this.theClass = theClass;
	}

	/**
	 * 被调用的方法名
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * 被调用的方法名
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * 入参
	 */
	public Object[] getInParam() {
		return inParam;
	}

	/**
	 * 入参
	 */
	public void setInParam(Object[] inParam) {
		// The array is stored by reference, not copied, so later changes to its elements show up
		// in the log. Serializing this object fails with NotSerializableException if an element is
		// not serializable.
		this.inParam = inParam;
	}

	/**
	 * 出参
	 */
	public Object getOutParam() {
		return outParam;
	}

	/**
	 * 出参
	 */
	public void setOutParam(Object outParam) {
		// Kept as a raw Object; nothing in this class renders it as text.
		this.outParam = outParam;
	}

	/**
	 * 调用抛出的异常，成功时为空
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * 调用抛出的异常，成功时为空
	 */
	public void setThrowable(Throwable throwable) {
		// Left null on success; OrderController sets it only in its catch block.
		this.throwable = throwable;
	}

	/**
	 * 耗时(ms)
	 */
	public long getCostTimeInMilliseconds() {
		return costTimeInMilliseconds;
	}

	/**
	 * 耗时(ms)
	 */
	public void setCostTimeInMilliseconds(long costTimeInMilliseconds) {
		// Stored as given with no range check; end time minus start time, as OrderController
		// computes it, gives for example 3 for a call from 1000 to 1003.
		this.costTimeInMilliseconds = costTimeInMilliseconds;
	}

	/**
	 * 备注
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * 备注
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
