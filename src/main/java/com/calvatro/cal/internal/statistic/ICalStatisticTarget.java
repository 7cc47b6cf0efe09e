package com.calvatro.cal.internal.statistic;

/**
 * 一次调用，一个服务，一个方法，一个URL等
 */
public interface ICalStatisticTarget {

}
