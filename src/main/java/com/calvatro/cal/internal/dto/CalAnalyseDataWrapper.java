/*
 * Lets many threads update one CalAnalyse's counters and cost times through AtomicInteger and
 * AtomicLong fields without locking. A snapshot is then written back into the wrapped record by
 * getCalculatedCalAnalyse. The atomics all start at zero whatever counts the wrapped record
 * already holds. Each atomic is read separately during the snapshot, so the copied values are not
 * taken at a single instant across all fields.
 */
package com.calvatro.cal.internal.dto;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CalAnalyseDataWrapper {
	/**
     * 原始记录
     */
    private CalAnalyse calAnalyse;

    /**
     * 总调用次数
     */
    private AtomicInteger calledCounts = new AtomicInteger(0);

    /**
     * 调用程序成功次数
     */
    private AtomicInteger successedCounts = new AtomicInteger(0);

    /**
     * 调用程序失败次数
     */
    private AtomicInteger failedCounts = new AtomicInteger(0);

    /**
     * 快速调用次数
     */
    private AtomicInteger fastCounts = new AtomicInteger(0);

    /**
     * 普通调用次数
     */
    private AtomicInteger commonCounts = new AtomicInteger(0);

    /**
     * 缓慢调用次数
     */
    private AtomicInteger slowCounts = new AtomicInteger(0);

    /**
     * 平均耗时
     */
    private AtomicInteger agvCostTime = new AtomicInteger(0);

    /**
     * 花费总时间
     */
    private AtomicLong totalCostTime = new AtomicLong(0L);

    /**
     * 最大耗时
     */
    private AtomicInteger maxCostTime = new AtomicInteger(0);

    /**
     * 最小耗时
     */
    private AtomicInteger minCostTime = new AtomicInteger(0);

    /**
     * Keeps a reference to the given record, not a copy; its counter fields are overwritten on the
     * next getCalculatedCalAnalyse call.
     */
    public CalAnalyseDataWrapper(CalAnalyse calAnalyse) {
        this.calAnalyse = calAnalyse;
    }

    public CalAnalyse getCalAnalyse() {
        return calAnalyse;
    }

    /**
     * Copies each atomic's current value into the wrapped record and returns that same instance,
     * so the caller and the wrapper share it. With calAnalyse null, as after the no-arg
     * constructor without setCalAnalyse, the first setter call throws NullPointerException.
     */
    public CalAnalyse getCalculatedCalAnalyse() {
        calAnalyse.setCalledCounts(calledCounts.get());
        calAnalyse.setSuccessedCounts(successedCounts.get());
        calAnalyse.setFailedCounts(failedCounts.get());
        calAnalyse.setFastCounts(fastCounts.get());
        calAnalyse.setCommonCounts(commonCounts.get());
        calAnalyse.setSlowCounts(slowCounts.get());
        calAnalyse.setAgvCostTime(agvCostTime.get());
        calAnalyse.setTotalCostTime(totalCostTime.get());
        calAnalyse.setMaxCostTime(maxCostTime.get());
        calAnalyse.setMinCostTime(minCostTime.get());
        return calAnalyse;
    }

    public void setCalAnalyse(CalAnalyse calAnalyse) {
        this.calAnalyse = calAnalyse;
    }

    public AtomicInteger getCalledCounts() {
        return calledCounts;
    }

    /**
     * Replacing an atomic means threads still holding the old instance keep incrementing it, and
     * those increments no longer reach the snapshot; the counter setters below share this rule.
     */
    public void setCalledCounts(AtomicInteger calledCounts) {
        this.calledCounts = calledCounts;
    }

    public AtomicInteger getSuccessedCounts() {
        return successedCounts;
    }

    public void setSuccessedCounts(AtomicInteger successedCounts) {
        this.successedCounts = successedCounts;
    }

    public AtomicInteger getFailedCounts() {
        return failedCounts;
    }

    public void setFailedCounts(AtomicInteger failedCounts) {
        this.failedCounts = failedCounts;
    }

    public AtomicInteger getFastCounts() {
        return fastCounts;
    }

    public void setFastCounts(AtomicInteger fastCounts) {
        this.fastCounts = fastCounts;
    }

    public AtomicInteger getCommonCounts() {
        return commonCounts;
    }

    public void setCommonCounts(AtomicInteger commonCounts) {
        this.commonCounts = commonCounts;
    }

    public AtomicInteger getSlowCounts() {
        return slowCounts;
    }

    public void setSlowCounts(AtomicInteger slowCounts) {
        this.slowCounts = slowCounts;
    }

    public AtomicInteger getAgvCostTime() {
        return agvCostTime;
    }

    public void setAgvCostTime(AtomicInteger agvCostTime) {
        this.agvCostTime = agvCostTime;
    }

    public AtomicLong getTotalCostTime() {
        return totalCostTime;
    }

    public void setTotalCostTime(AtomicLong totalCostTime) {
        this.totalCostTime = totalCostTime;
    }

    public AtomicInteger getMaxCostTime() {
        return maxCostTime;
    }

    public void setMaxCostTime(AtomicInteger maxCostTime) {
        this.maxCostTime = maxCostTime;
    }

    public AtomicInteger getMinCostTime() {
        return minCostTime;
    }

    public void setMinCostTime(AtomicInteger minCostTime) {
        this.minCostTime = minCostTime;
    }

    /**
     * Leaves calAnalyse null; setCalAnalyse must run before getCalculatedCalAnalyse.
     */
    public CalAnalyseDataWrapper() {
    }

    public static void main(String[] args) {
    }

}
