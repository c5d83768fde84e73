/*
 * Holds the inputs of one amortization calculation: an algorithm key, a query date range, a query
 * filter, a base-currency id and an organization-view id. It is a plain mutable holder, filled
 * either through the all-arguments constructor or through the setters. Nothing here checks the
 * values, so any field may be null when the holder reaches the calculation.
 */
package kd.tmc.cfm.common.bean;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class CostCalRequest {
    /**
     * 算法标识
     */
    private String algoKey;
    /**
     * 分摊计算开始日期
     */
    private Date queryStartDate;
    /**
     * 分摊计算结束日期
     */
    private Date queryEndDate;
    /**
     * 分摊计算过滤条件
     */
    private QFilter filter;
    /**
     * 本位币基准
     */
    private Long baseCurrency;
    /**
     * 组织视图id
     */
    private Long orgViewId;

    /**
     * Leaves every field null, so callers must set whatever the chosen algorithm reads before
     * passing the request on.
     */
    public CostCalRequest() {
    }

    /**
     * Stores the arguments exactly as given. The two ids are boxed Longs, so null is accepted here
     * just as readily as 0 is.
     */
    public CostCalRequest(String algoKey, Date queryStartDate, Date queryEndDate, QFilter filter, Long baseCurrency, Long orgViewId) {
        this.algoKey = algoKey;
        this.queryStartDate = queryStartDate;
        this.queryEndDate = queryEndDate;
        this.filter = filter;
        this.baseCurrency = baseCurrency;
        this.orgViewId = orgViewId;
    }
    //region:generate get and set
    public String getAlgoKey() {
        return algoKey;
    }

    public void setAlgoKey(String algoKey) {
        this.algoKey = algoKey;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public void setQueryStartDate(Date queryStartDate) {
        this.queryStartDate = queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public void setQueryEndDate(Date queryEndDate) {
        this.queryEndDate = queryEndDate;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public Long getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(Long baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(Long orgViewId) {
        this.orgViewId = orgViewId;
    }
    //endregion
}
