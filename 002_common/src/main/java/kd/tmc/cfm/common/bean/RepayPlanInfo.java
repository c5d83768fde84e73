/*
 * Tracks one planned repayment: the date, the planned principal, the repaid amount and the unpaid
 * amount, plus a 0/1 paid-off status. The repaid amount is not taken from callers but is computed
 * as planned minus unpaid. Status is recalculated whenever the unpaid amount is set.
 */
package kd.tmc.cfm.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description: 还款计划信息
 */
public class RepayPlanInfo {

    private Date repayDate; // 计划还款日期
    private BigDecimal repayAmount; // 计划还本金额
    private BigDecimal repayedAmount; // 已还款金额 防止接口传入错误的值，内部自己计算
    private BigDecimal unRepayAmount; // 还款计划未还金额
    private Integer status = 0; // 还款计划状态 0-未还清 1-已还清

    /**
     * Private, so instances come only from the build factories, which always set the amounts and
     * status together.
     */
    private RepayPlanInfo() {
    }

    public static RepayPlanInfo build(Date repayDate, BigDecimal repayAmount) {
        // Treats the entry as unpaid amount 0: repayedAmount equals repayAmount and status becomes
        // 1.
        return build(repayDate, repayAmount, BigDecimal.ZERO);
    }

    /**
     * Example: repayAmount 100, unRepayAmount 30 gives repayedAmount 70 and status 0;
     * unRepayAmount 0 gives 70→100 repaid and status 1. A null amount throws on subtract.
     */
    public static RepayPlanInfo build(Date repayDate, BigDecimal repayAmount, BigDecimal unRepayAmount) {
        return new RepayPlanInfo()
                .setRepayDate(repayDate)
                .setRepayAmount(repayAmount)
                .setUnRepayAmount(unRepayAmount)
                .setRepayedAmount(repayAmount.subtract(unRepayAmount));
    }

    public boolean repayed() {
        return Integer.valueOf(1).equals(this.status);
    }

    /**
     * Recomputes the repaid amount after repayAmount or unRepayAmount has changed through their
     * setters, which do not update it themselves.
     */
    public RepayPlanInfo updateRepayedAmount() {
        this.repayedAmount = repayAmount.subtract(unRepayAmount);
        return this;
    }

    public Date getRepayDate() {
        return repayDate;
    }

    public RepayPlanInfo setRepayDate(Date repayDate) {
        this.repayDate = repayDate;
        return this;
    }

    public BigDecimal getRepayAmount() {
        return repayAmount;
    }

    public RepayPlanInfo setRepayAmount(BigDecimal repayAmount) {
        this.repayAmount = repayAmount;
        return this;
    }

    public BigDecimal getUnRepayAmount() {
        return unRepayAmount;
    }

    public RepayPlanInfo setUnRepayAmount(BigDecimal unRepayAmount) {
        this.unRepayAmount = unRepayAmount;
        // Zero or negative unpaid amount marks the plan fully repaid (1); any positive amount
        // marks it open (0).
        this.status = unRepayAmount.compareTo(BigDecimal.ZERO) <= 0 ? 1 : 0;
        return this;
    }

    public BigDecimal getRepayedAmount() {
        return repayedAmount;
    }

    public RepayPlanInfo setRepayedAmount(BigDecimal repayedAmount) {
        this.repayedAmount = repayedAmount;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Overrides the derived status directly; the next setUnRepayAmount call recomputes it and
     * discards this value.
     */
    public RepayPlanInfo setStatus(Integer status) {
        this.status = status;
        return this;
    }
}
