/*
 * Loads loan bills and hands interest work to two shared service objects: single calculations,
 * batch calculations, interest plans and plan date adjustment. The code kept here rebuilds a
 * bill's interest detail rows from calculated detail results. Within each row it separates the
 * floating-point part of the rate and interest from the benchmark part. Smaller helpers cap the
 * interest end date at the last repayment date and work out the principal still outstanding at a
 * given date. Every loader reads the same field list, so the bills passed to the services carry
 * the same fields.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.bean.BatchInterestCalcRequest;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.service.calcint.LoanBillCalcIntService;
import kd.tmc.cfm.common.service.calcint.LoanBillIntPlanService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description: 贷款账单计息服务帮助类
 */
public class InterestCalcHelper {

    /**
     * One instance serves every single and batch interest call made through this class.
     */
    private static final LoanBillCalcIntService loanBillCalcIntService = new LoanBillCalcIntService();

    /**
     * One instance serves every plan and plan-adjustment call made through this class.
     */
    private static final LoanBillIntPlanService loanBillIntPlanService = new LoanBillIntPlanService();

    /**
     * Field list for every load of cfm_loanbill in this class. Dotted paths read fields of
     * referenced objects or of entry rows such as the repayment plan and rate adjustments.
     */
    private static final String LOANBILL_PROPS = "id,currency.id,currency.amtprecision,drawamount,startintdate,endinstdate,cleardate,expiredate,renewalexpiredate,rateadjustdate,issofrrate,iscallcompint,repaymentway,basis,ratefloatpoint,ratesign,"
            + "stageplan.id,interestsettledplan.id,settleintmode,loantype,intcalmethod,isnofixedterm,"
            + "workcalendar.fbasedataid.id,"
            + "repayplan_entry.exrepaymentdate,repayplan_entry.erepayamount,"
            + "productfactory.intcapitalrule,productfactory.introundrule,productfactory.intheadtailrule,"
            + "loancontractbill.overratetype,loancontractbill.overrate,loancontractbill.floatingratio,"
            + "rateadjust_entry.ra_effectdate,rateadjust_entry.ra_confirmdate,rateadjust_entry.ra_yearrate";

    /**
     * 获取计息参数对应的贷款账单数据
     * @param loanBillId 贷款账单id
     * @return
     */
    public  static DynamicObject getLoanBill(Long loanBillId) {
        // Loads one bill by id and reads only the fields in LOANBILL_PROPS.
        return TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", LOANBILL_PROPS);
    }

    public static List<DynamicObject> getLoanBills(List<Long> loanBillIds) {
        // Loads all bills whose id is in the list with a single in-filter. When nothing is found
        // the result is an empty list, never null.
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", LOANBILL_PROPS, new QFilter("id", "in", loanBillIds).toArray());
        return EmptyUtil.isNoEmpty(loanBills) ? Arrays.asList(loanBills) : Collections.emptyList();
    }

    /**
     * 贷款计息服务统一入口
     *
     * @param loanBillid
     * @param beginDate
     * @param endDate
     * @param isPreInt
     * @return
     */
    public static IntBillExtInfo callInt(final Long loanBillid, final Date beginDate, final Date endDate,
                                         boolean isPreInt) {
        // Reads the bill with the standard field list before the request is built from it and the
        // dates.
        DynamicObject loanBill = getLoanBill(loanBillid);
        return callInt(InterestCalcRequest.build(loanBill, beginDate, endDate, isPreInt));
    }


    /**
     * 贷款计息服务统一入口
     * @param request
     * @return
     */
    public static IntBillExtInfo callInt(InterestCalcRequest request) {
        // The request path; the id-based overload builds its request and then comes here.
        return loanBillCalcIntService.callLoanBillInt(request);
    }


    /**
     * 批量贷款计息服务
     * @param request
     * @param <T>
     * @return
     */
    public static <T> Map<Long, T> batchCalcLoanBillInt(BatchInterestCalcRequest request) {
        return loanBillCalcIntService.batchCalcLoanBillInt(request);
    }

    /**
     * 批量贷款计息服务
     * @param loanBillIds
     * @param beginDate
     * @param endDate
     * @param isPreInt
     * @return
     * @param <T>
     */
    public static <T> Map<Long, T> batchCallInt(List<Long> loanBillIds, Date beginDate, Date endDate, boolean isPreInt) {
        // The ids are passed straight to the service, which does its own loading.
        return loanBillCalcIntService.batchCallInt(loanBillIds, beginDate, endDate, isPreInt);
    }


    /**
     * 贷款计息服务偿还利息
     *
     * @param loanBillid
     * @param endDate
     * @param repayAmt
     * @return
     */
    public static IntBillExtInfo callInt(final Long loanBillid, final Date endDate, final BigDecimal repayAmt) {
        return loanBillCalcIntService.callInt(loanBillid, endDate, repayAmt);
    }

    /**
     * 贷款计息服务多阶段
     *
     * @param loanBill
     * @param endDate
     * @param repayAmt
     * @return
     */
    public static IntBillExtInfo callInt(final DynamicObject loanBill, final Date endDate, final BigDecimal repayAmt) {
        return loanBillCalcIntService.callInt(loanBill, endDate, repayAmt);
    }

    /**
     * 直接指定本金计算利息
     * @param loanBill
     * @param beginDate
     * @param endDate
     * @param principle
     * @return
     */
    public static IntBillExtInfo callInt(final DynamicObject loanBill, final Date beginDate, final Date endDate, final BigDecimal principle) {
        return loanBillCalcIntService.callInt(loanBill, beginDate, endDate, principle);
    }

    /**
     * 贷款计息计划访问统一入口
     *
     * @param loanBill
     * @return
     */
    public static Pair<BigDecimal, List<IntBillExtInfo>> callIntPlan(final DynamicObject loanBill) {
        return loanBillIntPlanService.callIntPlan(loanBill);
    }


    /**
     * 按手工指定的计划集合计算利息
     *
     * @param loanBill
     * @param intPlanList
     * @return
     */
    public static Pair<BigDecimal, List<IntBillExtInfo>> callIntPlanByHand(final DynamicObject loanBill,
                                                                           final List<PlanCallResult> intPlanList){
        return loanBillIntPlanService.callIntPlanByHand(loanBill, intPlanList);
    }

    /**
     * 调整日期
     * @param callResults
     * @param adjustParam
     * @return
     */
    public static List<PlanCallResult> updatePlanListByAdjustRule(final List<PlanCallResult> callResults, final WorkCalendarAdjustParam adjustParam) {
        return loanBillIntPlanService.updatePlanListByAdjustRule(callResults, adjustParam);
    }


    /**
     * 重建计息明细行
     *
     * @param intDetails
     * @param details
     */
    public static void addDetail(final DynamicObjectCollection intDetails, final List<IntBillDetailExtInfo> details) {
       // With no loan info, each row keeps the float rate and float interest computed by the
       // detail itself.
       addDetail(intDetails, details, null);
    }

    /**
     * 计息详情新增行
     * @param intDetails
     * @param details
     * @param loanInfo
     */
    public static void addDetail(final DynamicObjectCollection intDetails, final List<IntBillDetailExtInfo> details, DynamicObject loanInfo) {
        // Clears existing rows first, so the collection holds only the new details, numbered from
        // seq 1 in list order.
        intDetails.clear();
        int seq = 1;
        boolean isFloatRate = false;
        String rateSign = "";
        BigDecimal rateFloatpoint = BigDecimal.ZERO;
        // The floating rate is recomputed only when loanInfo carries all three of interesttype,
        // ratesign and ratefloatpoint. The same check is repeated inside the loop.
        if(loanInfo != null && loanInfo.containsProperty("interesttype") && loanInfo.containsProperty("ratesign") && loanInfo.containsProperty("ratefloatpoint")){
            isFloatRate = InterestTypeEnum.isFloat(loanInfo.getString("interesttype"));
            rateSign = loanInfo.getString("ratesign");
            rateFloatpoint = loanInfo.getBigDecimal("ratefloatpoint");
        }
        for (IntBillDetailExtInfo detail : details) {
            DynamicObject intDetail = intDetails.addNew();
            Date inststartdate = detail.getBeginDate();
            Date instenddate = detail.getEndDate();
            int instdays = detail.getDays();
            BigDecimal instprincipalamt = detail.getPrinciple();
            BigDecimal totalRate = detail.getRate();
            BigDecimal totalInt = detail.getTotalInt();
            // When the detail has no total interest, the period amount is used instead, so the
            // benchmark and float splits below have a value to work from.
            totalInt = EmptyUtil.isEmpty(totalInt) ? detail.getAmount() : totalInt;
            int ratetrandays = detail.getBasisDay();
            BigDecimal instamt = detail.getAmount();

            intDetail.set("seq", seq++);
            intDetail.set("inststartdate", inststartdate);
            intDetail.set("instenddate", instenddate);
            intDetail.set("instdays", instdays);
            intDetail.set("instprincipalamt", instprincipalamt);
            intDetail.set("rate", totalRate);//计息利率
            intDetail.set("ratetrandays", ratetrandays);
            intDetail.set("instctg", detail.getIntType().getValue());
            // This stores the raw total interest, which may be empty. In the extended layout it is
            // overwritten with the period amount further down.
            intDetail.set("instamt", detail.getTotalInt());
            BigDecimal resPointRate = detail.getFloatRate();
            BigDecimal resPointInt = detail.getFloatInt();
            if(loanInfo != null && loanInfo.containsProperty("interesttype") && loanInfo.containsProperty("ratesign") && loanInfo.containsProperty("ratefloatpoint")){
                // The rate is recomputed from the loan's sign and float point, then the float
                // interest is derived from the total interest in proportion to that rate.
                resPointRate = getPointRate(isFloatRate, rateSign, rateFloatpoint, resPointRate);
                resPointInt = getPointInt(totalRate, totalInt, resPointRate);
            }

            if(intDetail.containsProperty("benchmarkrate") && intDetail.containsProperty("benchmarkint")){
                // The benchmark is the total minus the floating part. For example, a total rate of
                // 4.35 with a float rate of 0.5 gives 3.85, and an interest of 435 with a float
                // interest of 50 gives 385.
                intDetail.set("benchmarkrate", totalRate.subtract(resPointRate));
                intDetail.set("benchmarkint", totalInt.subtract(resPointInt));
            }
            // Only row layouts that have a lookdays field get the period amount, float fields,
            // running interest totals and confirmation date and days.
            if(intDetail.containsProperty("lookdays")){
                intDetail.set("instamt", instamt);
                intDetail.set("floatrate", resPointRate);
                intDetail.set("floatint", resPointInt);

                intDetail.set("totalint", detail.getTotalInt());
                intDetail.set("lasttotalint", detail.getLastTotalInt());
                intDetail.set("curtotalint", detail.getCurTotalInt());
                intDetail.set("confirmratedate", detail.getBeginConfirmDate());
                intDetail.set("lookdays", detail.getConfirmDays());
            }
        }

    }

    /**
     * 计息截止到最后还款日
     * @param loanBill
     * @param endDate
     * @return
     */
    public static Date getEndIntDate(DynamicObject loanBill, Date endDate) {

        // The bill is expected to carry notrepayamount and lastrepaydate.
        BigDecimal notRepayAmount = loanBill.getBigDecimal("notrepayamount");
        Date lastRepayDate = loanBill.getDate("lastrepaydate");


        // Once nothing is left to repay, the end date is capped at the last repayment date. For
        // example, a last repayment on the 10th with an end date of the 20th returns the 10th. An
        // end date of the 5th, or any case with unpaid principal or a missing date, returns
        // endDate unchanged.
        if (EmptyUtil.isNoEmpty(lastRepayDate) && EmptyUtil.isNoEmpty(endDate) && EmptyUtil.isEmpty(notRepayAmount) && endDate.compareTo(lastRepayDate) >= 0) {
            return lastRepayDate;
        }
        return endDate;
    }


    /**
     * 计算本金
     * @param loanBill
     * @param beginDate
     * @return
     */
    public static BigDecimal getPrinciple(DynamicObject loanBill, Date beginDate){
        // An empty begin date falls back to the bill's interest start date.
        beginDate = EmptyUtil.isEmpty(beginDate) ? loanBill.getDate("startintdate") : beginDate;
        BigDecimal yetRepayAmt = BigDecimal.ZERO;//截至起始日已还本金
        DynamicObjectCollection repayPlanDoc = loanBill.getDynamicObjectCollection("repayplan_entry");
        for (DynamicObject repayPlan : repayPlanDoc) {
            // Only plan rows dated strictly before the begin date are subtracted, so a repayment
            // falling on the begin date still counts as principal. For example, a draw of 1000
            // with rows of 200 and 300 before the date leaves 500.
            if (repayPlan.getDate("exrepaymentdate").compareTo(beginDate) < 0) {
                yetRepayAmt = yetRepayAmt.add(repayPlan.getBigDecimal("erepayamount"));
            }
        }
        return loanBill.getBigDecimal("drawamount").subtract(yetRepayAmt);
    }

    public static BigDecimal getPointRate(boolean isFloatRate, String rateSign, BigDecimal rateFloatpoint, BigDecimal calpointRate){
        // Fixed-rate loans have no floating part, so the result is zero whatever the other inputs
        // are.
        if(! isFloatRate) return BigDecimal.ZERO;
        // A float rate already supplied is returned as is, without the sign being applied. Only an
        // empty one is derived from the float point, divided by Constants.ONE_HUNDRED to 10
        // decimal places and negated when the sign is SUBTRACT.
        if(EmptyUtil.isEmpty(calpointRate) && EmptyUtil.isNoEmpty(rateFloatpoint)){
            calpointRate = rateFloatpoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
            if(RateSignEnum.SUBTRACT.getValue().equals(rateSign))
                calpointRate = calpointRate.negate();
        }
        return calpointRate;
    }

    public static BigDecimal getPointInt(BigDecimal totalRate, BigDecimal totalInt, BigDecimal afterCalPointRate){
        // Splits the total interest in proportion to the rates: totalInt × pointRate / totalRate,
        // with the ratio held to 20 decimal places. For example, 435 × 0.5 / 4.35 = 50. When
        // either rate is empty, as judged by EmptyUtil, the result is zero.
        if(!EmptyUtil.isEmpty(afterCalPointRate) && !EmptyUtil.isEmpty(totalRate))
            return totalInt.multiply(afterCalPointRate.divide(totalRate, 20, RoundingMode.HALF_UP));
        return BigDecimal.ZERO;
    }
}
