/*
 * Carries every input of one interval interest calculation: the repayment plan, fixed and
 * base-rate lists, the date range, principal, period, repayment way, head/tail day rule, precision
 * and several flags. Setters return this, so the two build factories and callers chain them to
 * fill an instance step by step. clone makes a copy by writing the object to JSON and reading it
 * back. Only fields that the serializer round-trips survive into the copy.
 */
package kd.tmc.cfm.common.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;

/**
 * @Description: 区间算息入参
 */
public class InterestCalcParam implements Cloneable {

    private List<PlanCallResult> repayPlanList; // 还款计划列表
    private List<RateExtInfo> rateList; // 固定利率列表
    private Date beginDate; // 开始计息日
    private Date endDate; // 结束计息日
    private BigDecimal principle; // 本金
    /**
     * Defaults to 0; the eight-argument build passes 0 explicitly, so an instance built that way
     * reports period 0 unless setPeriod is called afterwards.
     */
    private int period = 0; // 期数
    private RepaymentWayEnum repayWay; // 还款方式
    private IntHTRuleEnum intHTRule; // 算头算尾规则
    /**
     * Boxed and left null by both build factories, so code reading getScale must handle null when
     * setScale was never called.
     */
    private Integer scale; // 精度
    private boolean isPreInt = false; // 是否预提
    /**
     * Neither build factory sets this list, the SOFR flag below or lastTotalInt; they stay null or
     * false unless their setters are called.
     */
    private List<RateExtInfo> floatRateList; // 基准利率列表
    private boolean isSofrFloatInt = false; // 是否浮动利率
    private BigDecimal lastTotalInt; // 上一期应计利息金额

    /**
     * Defaults to true, unlike the other flags, and no build factory touches it, so overdue
     * periods are calculated unless setCalcOverInt(false) is called.
     */
    private boolean isCalcOverInt = true; // 逾期时是否计算利息

    public InterestCalcParam() {
    }

    /**
     * Fills the nine given fields through chained setters on a fresh instance. Scale, the
     * base-rate list, the SOFR flag, lastTotalInt and isCalcOverInt keep their field defaults.
     */
    public static InterestCalcParam build(List<PlanCallResult> repayPlanList,
                                          List<RateExtInfo> rateList,
                                          Date beginDate,
                                          Date endDate,
                                          BigDecimal principle,
                                          int period,
                                          RepaymentWayEnum repayWay,
                                          IntHTRuleEnum intHTRule,
                                          boolean isPreInt) {
        return new InterestCalcParam()
                .setRepayPlanList(repayPlanList)
                .setRateList(rateList)
                .setBeginDate(beginDate)
                .setEndDate(endDate)
                .setPrinciple(principle)
                .setRepayWay(repayWay)
                .setPeriod(period)
                .setIntHTRule(intHTRule)
                .setPreInt(isPreInt);
    }

    /**
     * Same as the nine-argument build with period fixed at 0, for callers that have no period
     * number.
     */
    public static InterestCalcParam build(List<PlanCallResult> repayPlanList,
                                          List<RateExtInfo> rateList,
                                          Date beginDate,
                                          Date endDate,
                                          BigDecimal principle,
                                          RepaymentWayEnum repayWay,
                                          IntHTRuleEnum intHTRule,
                                          boolean isPreInt) {
        return build(repayPlanList, rateList, beginDate, endDate, principle, 0, repayWay, intHTRule, isPreInt);
    }

    public List<PlanCallResult> getRepayPlanList() {
        return repayPlanList;
    }

    public InterestCalcParam setRepayPlanList(List<PlanCallResult> repayPlanList) {
        this.repayPlanList = repayPlanList;
        return this;
    }

    public List<RateExtInfo> getRateList() {
        return rateList;
    }

    public InterestCalcParam setRateList(List<RateExtInfo> rateList) {
        this.rateList = rateList;
        return this;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public InterestCalcParam setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public InterestCalcParam setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public InterestCalcParam setPrinciple(BigDecimal principle) {
        this.principle = principle;
        return this;
    }

    public int getPeriod() {
        return period;
    }

    public InterestCalcParam setPeriod(int period) {
        this.period = period;
        return this;
    }

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public InterestCalcParam setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
        return this;
    }

    public IntHTRuleEnum getIntHTRule() {
        return intHTRule;
    }

    public InterestCalcParam setIntHTRule(IntHTRuleEnum intHTRule) {
        this.intHTRule = intHTRule;
        return this;
    }

    public Integer getScale() {
        return scale;
    }

    public InterestCalcParam setScale(Integer scale) {
        this.scale = scale;
        return this;
    }

    public boolean isPreInt() {
        return isPreInt;
    }

    public InterestCalcParam setPreInt(boolean preInt) {
        isPreInt = preInt;
        return this;
    }

    public List<RateExtInfo> getFloatRateList() {
        return floatRateList;
    }

    public InterestCalcParam setFloatRateList(List<RateExtInfo> floatRateList) {
        this.floatRateList = floatRateList;
        return this;
    }

    public boolean isSofrFloatInt() {
        return isSofrFloatInt;
    }

    public InterestCalcParam setSofrFloatInt(boolean sofrFloatInt) {
        isSofrFloatInt = sofrFloatInt;
        return this;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public InterestCalcParam setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    public boolean isCalcOverInt() {
        return isCalcOverInt;
    }

    public InterestCalcParam setCalcOverInt(boolean calcOverInt) {
        isCalcOverInt = calcOverInt;
        return this;
    }

    /**
     * Does not call super.clone, so no CloneNotSupportedException can arise. Instead it serializes
     * this instance to a JSON string and parses it into a new InterestCalcParam, and the copy
     * holds whatever that round trip reproduces.
     */
    @Override
    public InterestCalcParam clone() {
        String json = SerializationUtils.toJsonString(this);
        return SerializationUtils.fromJsonString(json, InterestCalcParam.class);
    }
}
