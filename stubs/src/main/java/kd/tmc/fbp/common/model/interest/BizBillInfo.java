/* Stand-in for the treasury base library's business bill of an interest calculation: principal, period and the rules to apply. */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;

public class BizBillInfo implements Serializable {
    private BigDecimal loanAmount;
    private Date beginDate;
    private Date endDate;
    private Date startIntDate;
    private RepaymentWayEnum repayWay;
    private BasisEnum basis;
    private IntPrincipleRuleEnum principleRule;
    private IntHTRuleEnum htRule;
    private RoundRuleEnum round;
    private IntCalMethodEnum intCalMethod;
    private Long intSchemeId;
    private Long repaySchemeId;
    private Long currencyId;
    private int period;
    private BigDecimal lastTotalInt;
    private Integer scale;

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    public void setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
    }

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public void setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public IntPrincipleRuleEnum getPrincipleRule() {
        return principleRule;
    }

    public void setPrincipleRule(IntPrincipleRuleEnum principleRule) {
        this.principleRule = principleRule;
    }

    public IntHTRuleEnum getHtRule() {
        return htRule;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    public RoundRuleEnum getRound() {
        return round;
    }

    public void setRound(RoundRuleEnum round) {
        this.round = round;
    }

    public IntCalMethodEnum getIntCalMethod() {
        return intCalMethod;
    }

    public void setIntCalMethod(IntCalMethodEnum intCalMethod) {
        this.intCalMethod = intCalMethod;
    }

    public void setIntSchemeId(Long intSchemeId) {
        this.intSchemeId = intSchemeId;
    }

    public void setRepaySchemeId(Long repaySchemeId) {
        this.repaySchemeId = repaySchemeId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
}
