/*
 * Carries one repayment-plan entry's expected date and principal, a description, the total repaid
 * amount, two linked repayment ids and a collection of repayment bills. It is a plain Serializable
 * holder. build sets the date, the amounts and zeroed ids, while the description and bills are set
 * afterwards.
 */
package kd.tmc.cfm.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 还款信息bean
 */
public class RepayPlanBean implements Serializable {
    private Date exrepaymentdate; // 预计还款日期
    private BigDecimal exdrawamount; // 预计还本金额
    // 还款计划上的还款说明
    private String repaymentdesc;
    // 根据现金流项计算出来的实际生成流水的还款总额
    private BigDecimal totalRepayAmount;
    private Long lastRepaymentId; // 上一还款计划ID
    /**
     * Together with lastRepaymentId, set to 0L by build rather than left null, so callers can test
     * for "no link" by comparing with 0.
     */
    private Long repaymentId; // 关联还款ID

    /**
     * 加独立的还款单集合, 这样避免实体改动太大. 每次走实体单据转换流程会比较麻烦.
     * 要注意类型问题, 还款单一般是一条. 反写批量的话, 全部都用集合, 方便操作一点
     */
    private DynamicObjectCollection repaymentBills;

    /**
     * Fills the date and both amounts and sets both repayment ids to 0L. repaymentdesc and
     * repaymentBills stay null.
     */
    public static RepayPlanBean build(Date exrepaymentdate, BigDecimal exdrawamount, BigDecimal totalRepayAmount) {
        RepayPlanBean bean = new RepayPlanBean();
        bean.setExrepaymentdate(exrepaymentdate);
        bean.setExdrawamount(exdrawamount);
        bean.setTotalRepayAmount(totalRepayAmount);
        bean.setRepaymentId(0L);
        bean.setLastRepaymentId(0L);
        return bean;
    }

    public Date getExrepaymentdate() {
        return exrepaymentdate;
    }

    /**
     * This setter and the other three for date, principal and description return void. Only the
     * setters for the total, the ids and the bills return this, so chaining works only through
     * those.
     */
    public void setExrepaymentdate(Date exrepaymentdate) {
        this.exrepaymentdate = exrepaymentdate;
    }

    public BigDecimal getExdrawamount() {
        return exdrawamount;
    }

    public void setExdrawamount(BigDecimal exdrawamount) {
        this.exdrawamount = exdrawamount;
    }

    public String getRepaymentdesc() {
        return repaymentdesc;
    }

    public void setRepaymentdesc(String repaymentdesc) {
        this.repaymentdesc = repaymentdesc;
    }

    public BigDecimal getTotalRepayAmount() {
        return totalRepayAmount;
    }

    public RepayPlanBean setTotalRepayAmount(BigDecimal totalRepayAmount) {
        this.totalRepayAmount = totalRepayAmount;
        return this;
    }

    public Long getLastRepaymentId() {
        return lastRepaymentId;
    }

    public RepayPlanBean setLastRepaymentId(Long lastRepaymentId) {
        this.lastRepaymentId = lastRepaymentId;
        return this;
    }

    public Long getRepaymentId() {
        return repaymentId;
    }

    public RepayPlanBean setRepaymentId(Long repaymentId) {
        this.repaymentId = repaymentId;
        return this;
    }

    public DynamicObjectCollection getRepaymentBills() {
        return repaymentBills;
    }

    public RepayPlanBean setRepaymentBills(DynamicObjectCollection repaymentBills) {
        this.repaymentBills = repaymentBills;
        return this;
    }
}
