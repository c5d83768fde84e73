/*
 * Carries the parameters for one loan bill's interest calculation: the bill id, the interest
 * period dates and two flags. Each setter returns the same object so calls chain, and the static
 * build methods use that chain to fill the fields in one expression.
 */
package kd.tmc.cfm.mservice.api;

import java.util.Date;

/**
 * <p>
 *     计算放款单利息请求对象
 * </p>
 */
public class CalcLoanBillIntReq {
    /**
     * <p>
     * 放款单ID
     * </p>
     */
    private Long loanBillId;
    /**
     * <p>
     * 计息起始日
     * </p>
     */
    private Date beginDate;
    /**
     * <p>
     * 计息结束日
     * </p>
     */
    private Date endDate;
    /**
     * <p>
     * 是否预估利息
     * </p>
     */
    private boolean isPreInt = false;
    /**
     * <p>
     * 是否需要计算逾期利息
     * </p>
     */
    private boolean isCalcOverInt = true;

    public Long getLoanBillId() {
        return loanBillId;
    }

    public CalcLoanBillIntReq setLoanBillId(Long loanBillId) {
        this.loanBillId = loanBillId;
        return this;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public CalcLoanBillIntReq setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public CalcLoanBillIntReq setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isPreInt() {
        return isPreInt;
    }

    public CalcLoanBillIntReq setPreInt(boolean preInt) {
        isPreInt = preInt;
        return this;
    }

    public boolean isCalcOverInt() {
        return isCalcOverInt;
    }

    /**
     * Starts as true, so a request computes overdue interest unless it is turned off here.
     */
    public CalcLoanBillIntReq setCalcOverInt(boolean calcOverInt) {
        isCalcOverInt = calcOverInt;
        return this;
    }

    /**
     * Delegates with isPreInt false, so a request built here asks for ordinary interest rather
     * than estimated interest.
     */
    public static CalcLoanBillIntReq build(Long loanBillId, Date beginDate, Date endDate){
        return build(loanBillId, beginDate, endDate, false);
    }
    /**
     * Leaves isCalcOverInt at its default of true, so overdue interest stays requested unless
     * setCalcOverInt(false) is called on the returned object.
     */
    public static CalcLoanBillIntReq build(Long loanBillId, Date beginDate, Date endDate, boolean isPreInt){
        return new CalcLoanBillIntReq()
                .setLoanBillId(loanBillId)
                .setBeginDate(beginDate)
                .setEndDate(endDate)
                .setPreInt(isPreInt);
    }
}
