/*
 * Holds one aggregated statistics record for calls from an application host to an action class and
 * method. It carries the total, success and failure counts, the counts named fast, common and
 * slow, cost-time totals, average and extremes, and the statistics window with its year, month,
 * day and hour fields. Every counter and cost field starts at zero, not null, so a fresh record
 * reads as empty until the setters fill it. The identity key longHash is computed from appCode,
 * appHost, actionClassname and actionMethod with JenkinsHash. It is computed lazily on the first
 * getLongHash call and then cached.
 */
package com.calvatro.cal.internal.dto;

import com.calvatro.monitor.util.JenkinsHash;

import java.io.Serializable;
import java.util.Date;

/**
 * CatAnalyse实体
 */
public class CalAnalyse implements Serializable{

	/**
	 * Java serialization compares this value when reading a stream, so changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
    * ID
    */
    private Long id;

    /**
    * 城市ID
    */
    private Integer cityId;

    /**
    * 调用应用编码
    */
    private String appCode;

    /**
    * 调用应用主机地址
    */
    private String appHost;

    /**
    * 总调用次数
    */
    private Integer calledCounts = 0;

    /**
    * 调用程序成功次数
    */
    private Integer successedCounts = 0;

    /**
    * 调用程序失败次数
    */
    private Integer failedCounts = 0;

    /**
    * 快速调用次数
    */
    private Integer fastCounts = 0;

    /**
    * 普通调用次数
    */
    private Integer commonCounts = 0;

    /**
    * 缓慢调用次数
    */
    private Integer slowCounts = 0;

    /**
    * 平均耗时
    */
    private Integer agvCostTime = 0;

    /**
    * 总耗时
    */
    private Long totalCostTime = 0l;

    /**
    * 最大耗时
    */
    private Integer maxCostTime = 0;

    /**
    * 最小耗时
    */
    private Integer minCostTime = 0;

    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
    * 统计主机
    */
    private String statisticsHost;

    /**
    * 被调用的action类
    */
    private String actionClassname;

    /**
    * 被调用的action方法
    */
    private String actionMethod;

    /**
    * 统计开始时间
    */
    private Date startTime;

    /**
    * 统计结束时间
    */
    private Date endTime;

    /**
    * 扩展字段
    */
    private String extInfo;

    /**
    * 备注
    */
    private String memo;
    
    /**
     * The year, month, day and hour fields are set only by callers; nothing in this class derives
     * them from startTime, endTime or gmtCreate, so they can disagree with those dates if a caller
     * sets one and not the others.
     */
    private Integer dateYear;
    
    private Integer dateMonth;
    
    private Integer dateDay;
    
    private Integer dateHour;
	
	/**
	 *	本程序层级类型
	 * */
	private Integer layerType;

    /**
     * 本次调用hashCode
     * by:appCode,appHost,actionClassname,actionMethod
     * */
    private Long longHash;

    /**
     * @return the extInfo
     */
    public String getExtInfo() {
        return extInfo;
    }

    /**
     * @param extInfo the extInfo to set
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @param memo the memo to set
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    /**
     * The counter setters accept null, which replaces the zero default, and the getters then
     * return null, so callers that unbox these values must not pass null.
     */
    public Integer getCalledCounts() {
        return calledCounts;
    }

    public void setCalledCounts(Integer calledCounts) {
        this.calledCounts = calledCounts;
    }

    public Integer getSuccessedCounts() {
        return successedCounts;
    }

    public void setSuccessedCounts(Integer successedCounts) {
        this.successedCounts = successedCounts;
    }

    public Integer getFailedCounts() {
        return failedCounts;
    }

    public void setFailedCounts(Integer failedCounts) {
        this.failedCounts = failedCounts;
    }

    public Integer getFastCounts() {
        return fastCounts;
    }

    public void setFastCounts(Integer fastCounts) {
        this.fastCounts = fastCounts;
    }

    public Integer getCommonCounts() {
        return commonCounts;
    }

    public void setCommonCounts(Integer commonCounts) {
        this.commonCounts = commonCounts;
    }

    public Integer getSlowCounts() {
        return slowCounts;
    }

    public void setSlowCounts(Integer slowCounts) {
        this.slowCounts = slowCounts;
    }

    /**
     * The average is stored as given; nothing here derives it from totalCostTime and calledCounts,
     * so a caller must keep the three consistent itself.
     */
    public Integer getAgvCostTime() {
        return agvCostTime;
    }

    public void setAgvCostTime(Integer agvCostTime) {
        this.agvCostTime = agvCostTime;
    }

    /**
     * Unlike the other cost fields, the total is a Long, so summing many Integer cost times into
     * it does not wrap at the int limit.
     */
    public Long getTotalCostTime() {
        return totalCostTime;
    }

    public void setTotalCostTime(Long totalCostTime) {
        this.totalCostTime = totalCostTime;
    }

    public Integer getMaxCostTime() {
        return maxCostTime;
    }

    public void setMaxCostTime(Integer maxCostTime) {
        this.maxCostTime = maxCostTime;
    }

    public Integer getMinCostTime() {
        return minCostTime;
    }

    public void setMinCostTime(Integer minCostTime) {
        this.minCostTime = minCostTime;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getStatisticsHost() {
        return statisticsHost;
    }

    public void setStatisticsHost(String statisticsHost) {
        this.statisticsHost = statisticsHost;
    }

    public String getActionClassname() {
        return actionClassname;
    }

    public void setActionClassname(String actionClassname) {
        this.actionClassname = actionClassname;
    }

    public String getActionMethod() {
        return actionMethod;
    }

    public void setActionMethod(String actionMethod) {
        this.actionMethod = actionMethod;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Holds whatever layer code the caller sets; this class attaches no meaning or range check to
     * it.
     */
    public Integer getLayerType() {
		return layerType;
	}
	
	public void setLayerType(Integer layerType) {
		this.layerType = layerType;
	}
    
    /**
	 * @return the dateYear
	 */
	public Integer getDateYear() {
		return dateYear;
	}

	/**
	 * @param dateYear the dateYear to set
	 */
	public void setDateYear(Integer dateYear) {
		this.dateYear = dateYear;
	}

	/**
	 * @return the dateMonth
	 */
	public Integer getDateMonth() {
		return dateMonth;
	}

	/**
	 * @param dateMonth the dateMonth to set
	 */
	public void setDateMonth(Integer dateMonth) {
		this.dateMonth = dateMonth;
	}

	/**
	 * @return the dateDay
	 */
	public Integer getDateDay() {
		return dateDay;
	}

	/**
	 * @param dateDay the dateDay to set
	 */
	public void setDateDay(Integer dateDay) {
		this.dateDay = dateDay;
	}

	/**
	 * @return the dateHour
	 */
	public Integer getDateHour() {
		return dateHour;
	}

	/**
	 * @param dateHour the dateHour to set
	 */
	public void setDateHour(Integer dateHour) {
		this.dateHour = dateHour;
	}

	public Long getLongHash() {
		// A null cache means the hash is computed now from the current four key fields and stored.
		// Once it is stored, later changes to appCode, appHost, actionClassname or actionMethod do
		// not change the returned value until setLongHash(null) clears it.
		if(longHash == null){
			longHash = longHash();
		}
		return longHash;
	}
	
	/**
	 * Recomputes the hash on every call without touching the cache. The four fields are joined
	 * with no separator, so appCode "ab" with appHost "c" and appCode "a" with appHost "bc" give
	 * the same text and the same hash. A null field is appended as the text "null". getBytes uses
	 * the platform default charset, so non-ASCII keys can hash differently under different default
	 * encodings.
	 */
	public long longHash(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(appCode).append(appHost).append(actionClassname).append(actionMethod);
		return new JenkinsHash().hash(sBuilder.toString().getBytes());
	}

	/**
	 * Overrides the cached key directly; passing null forces getLongHash to recompute from the
	 * four key fields on its next call.
	 */
	public void setLongHash(Long longHash) {
		this.longHash = longHash;
	}
	
}
