/*
 * Describes one loan bill's interest-calculation request: the bill, an optional repayment plan,
 * the date range and three flags. Setters return this, so build and callers chain them. build
 * fills only the bill, the dates and the accrual flag, and every other field keeps its default.
 */
package kd.tmc.cfm.common.bean;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.model.interest.PlanCallResult;

/**
 * @Description: 利息计算请求入参
 */
public class InterestCalcRequest {

    private DynamicObject loanBill; // 贷款单据
    /**
     * Not set by either build factory; it stays null unless setRepayList is called.
     */
    private List<PlanCallResult> repayList; // 入参还款计划列表
    // 计算范围
    private Date beginDate;
    private Date endDate;

    private boolean isPreInt = false; // 预提
    private boolean isCalcOverInt = true; // 逾期是否计息
    /**
     * Defaults to false, so a zero rate is not skipped unless the caller opts in.
     */
    private boolean isSkipRateCheck = false; // 利率为0时是否继续算息

    public DynamicObject getLoanBill() {
        return loanBill;
    }

    public InterestCalcRequest setLoanBill(DynamicObject loanBill) {
        this.loanBill = loanBill;
        return this;
    }

    public List<PlanCallResult> getRepayList() {
        return repayList;
    }

    public InterestCalcRequest setRepayList(List<PlanCallResult> repayList) {
        this.repayList = repayList;
        return this;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public InterestCalcRequest setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public InterestCalcRequest setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isPreInt() {
        return isPreInt;
    }

    public InterestCalcRequest setPreInt(boolean preInt) {
        isPreInt = preInt;
        return this;
    }

    public boolean isCalcOverInt() {
        return isCalcOverInt;
    }

    public InterestCalcRequest setCalcOverInt(boolean calcOverInt) {
        isCalcOverInt = calcOverInt;
        return this;
    }

    public boolean isSkipRateCheck() {
        return isSkipRateCheck;
    }

    public InterestCalcRequest setSkipRateCheck(boolean skipRateCheck) {
        isSkipRateCheck = skipRateCheck;
        return this;
    }

    /**
     * Delegates with isPreInt false. isCalcOverInt remains true and isSkipRateCheck remains false.
     */
    public static InterestCalcRequest build(DynamicObject loanBill, Date beginDate, Date endDate) {
        return build(loanBill, beginDate, endDate, false);
    }

    public static InterestCalcRequest build(DynamicObject loanBill, Date beginDate, Date endDate, boolean isPreInt) {
        return new InterestCalcRequest()
                .setLoanBill(loanBill)
                .setBeginDate(beginDate)
                .setEndDate(endDate)
                .setPreInt(isPreInt);
    }

    /**
     * Reads loanBill.getLong("id"), so loanBill must be set before logging, or this throws a
     * NullPointerException. The output leaves out repayList and isSkipRateCheck.
     */
    @Override
    public String toString() {
        return "InterestCalcRequest{" +
                "loanBill=" + loanBill.getLong("id") +
                ", beginDate=" + beginDate +
                ", endDate=" + endDate +
                ", isPreInt=" + isPreInt +
                ", isCalcOverInt=" + isCalcOverInt +
                '}';
    }
}
