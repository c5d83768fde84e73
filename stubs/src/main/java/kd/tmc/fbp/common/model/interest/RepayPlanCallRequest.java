/* Stand-in for the treasury base library's request for a plan of dates (repayment or interest settlement) over a period. */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;

public class RepayPlanCallRequest implements Serializable {
    private Date beginDate;
    private Date endDate;
    private RepaymentWayEnum repayWay;
    private BigDecimal balance;
    private BigDecimal fixedRepayAmount;
    private List<PlanCallResult> balanceList;
    private SettleIntModeEnum settleIntMode;
    private RepaySchemeInfo schemeInfo;
    private int amountRound = 4;
    private int amountScale = 2;
    private WorkCalendarAdjustParam workCalendarAdjustParam;

    public Date getBeginDate() {
        return beginDate;
    }

    public RepayPlanCallRequest setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RepayPlanCallRequest setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public RepayPlanCallRequest setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
        return this;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public RepayPlanCallRequest setBalance(BigDecimal balance) {
        this.balance = balance;
        return this;
    }

    public BigDecimal getFixedRepayAmount() {
        return fixedRepayAmount;
    }

    public RepayPlanCallRequest setFixedRepayAmount(BigDecimal fixedRepayAmount) {
        this.fixedRepayAmount = fixedRepayAmount;
        return this;
    }

    /** The principal repayments (plan or actual) of the loan. */
    public List<PlanCallResult> getBalanceList() {
        return balanceList;
    }

    public RepayPlanCallRequest setBalanceList(List<PlanCallResult> balanceList) {
        this.balanceList = balanceList;
        return this;
    }

    public SettleIntModeEnum getSettleIntMode() {
        return settleIntMode;
    }

    public RepayPlanCallRequest setSettleIntMode(SettleIntModeEnum settleIntMode) {
        this.settleIntMode = settleIntMode;
        return this;
    }

    public RepaySchemeInfo getSchemeInfo() {
        return schemeInfo;
    }

    public void setSchemeInfo(RepaySchemeInfo schemeInfo) {
        this.schemeInfo = schemeInfo;
    }

    /** Rounding mode as RoundingMode int (default half up). */
    public int getAmountRound() {
        return amountRound;
    }

    public void setAmountRound(int amountRound) {
        this.amountRound = amountRound;
    }

    public int getAmountScale() {
        return amountScale;
    }

    public void setAmountScale(int amountScale) {
        this.amountScale = amountScale;
    }

    public WorkCalendarAdjustParam getWorkCalendarAdjustParam() {
        return workCalendarAdjustParam;
    }

    public void setWorkCalendarAdjustParam(WorkCalendarAdjustParam workCalendarAdjustParam) {
        this.workCalendarAdjustParam = workCalendarAdjustParam;
    }
}
