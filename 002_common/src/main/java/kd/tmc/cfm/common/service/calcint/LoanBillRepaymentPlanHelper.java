/*
 * Collects principal movements of loan bills as PlanCallResult records from two sources. One
 * source is actual repayments, read from repayment bills, grouped per loan bill and sorted by
 * date. The other is scheduled rows from the bill's own repay plan entries. Business dates are
 * truncated to the day, so later comparisons and map keys ignore time of day.
 */
package kd.tmc.cfm.common.service.calcint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 借款单还款列表与还款计划
 *
 */
public class LoanBillRepaymentPlanHelper {


    /**
     * 获得还款单中的还款列表
     *
     * @param loanBillId
     */
    public static List<PlanCallResult> getAllRepayList(Long loanBillId) {
        // Passes a null end date through to the repayment bill query.
        return LoanBillRepaymentPlanHelper.getAllRepayList(loanBillId, null);
    }

    public static List<PlanCallResult> getAllRepayList(Long loanBillId, Date endDate) {
        Map<Long, List<PlanCallResult>> repayListMap =
                getAllRepayListMap(Collections.singletonList(loanBillId), endDate);
        // The map holds an entry for every requested id, so this yields a list, possibly empty.
        return repayListMap.get(loanBillId);
    }

    /**
     * 获得还款单中的还款列表，按借款单分组
     *
     * @param loanBillIds
     */
    public static Map<Long, List<PlanCallResult>> getAllRepayListMap(List<Long> loanBillIds) {
        return LoanBillRepaymentPlanHelper.getAllRepayListMap(loanBillIds, null);
    }

    /**
     * 获得还款单中的还款列表，按借款单分组，按业务日期排序
     *
     * @param loanBillIds
     */
    public static Map<Long, List<PlanCallResult>> getAllRepayListMap(List<Long> loanBillIds, Date endDate) {
        Map<Long, List<PlanCallResult>> repayListMap = new HashMap<>(10);
        // One query covers all requested loan bills; rows are then split by the loan bill each
        // repayment entry refers to.
        DynamicObjectCollection repayBillColl = RepaymentBillDAOHelper.getRepaymentBillByLoanBillIds(loanBillIds, endDate);
        Map<Long, List<DynamicObject>> repayBillMap = repayBillColl.stream()
                .collect(Collectors.groupingBy(r -> r.getLong("loans.e_loanbill")));
        // Iterates the requested ids rather than the query result, so an id with no repayments
        // still maps to an empty list.
        for (Long loanBillId : loanBillIds) {
            List<PlanCallResult> repayBills = new ArrayList<>(8);
            List<DynamicObject> repayBillList = repayBillMap.get(loanBillId);
            if (repayBillList != null) {
                for (DynamicObject repayBill : repayBillList) {
                    PlanCallResult info = new PlanCallResult();
                    // Truncated to the day so repayments match plan dates that carry no time.
                    info.setBizDate(DateUtils.truncateDate(repayBill.getDate("bizdate")));
                    info.setPrinciple(repayBill.getBigDecimal("loans.e_repayamount"));
                    // Records whether interest was paid together with this repayment.
                    info.setPayInt(repayBill.getBoolean("loans.e_ispayinst"));
                    repayBills.add(info);
                }
                // Sorting happens only when repayments exist; an empty list needs none.
                repayBills.sort(Comparator.comparing(PlanCallResult::getBizDate));
            }
            repayListMap.put(loanBillId, repayBills);
        }
        return repayListMap;
    }

    /**
     * 借款单还款计划
     * @param loanBill
     * @return
     */
    public static List<PlanCallResult> getAllRepayPlanList(DynamicObject loanBill) {
        // A fresh list is returned, so callers such as genIntPlan can change it freely.
        List<PlanCallResult> repayPlanList = new ArrayList<>(10);

        // 获得还款计划
        repayPlanList.addAll(LoanBillRepaymentPlanHelper.getRepayPlanList(loanBill));

        return repayPlanList;
    }

    /**
     *  获得还款计划，还款日期/本金 = 日期/调整本金
     * @param loanBill
     */
    public static List<PlanCallResult> getRepayPlanList(DynamicObject loanBill) {
        List<PlanCallResult> repayPlanList = new ArrayList<>(10);
        // Rows are kept in entry order and are not sorted; each row's date and adjusted principal
        // become a plan record.
        DynamicObjectCollection colls = loanBill.getDynamicObjectCollection("repayplan_entry");
        for (DynamicObject repayPlan : colls) {
            PlanCallResult info = LoanBillRepaymentPlanHelper.buildPlanCallResult(
                    DateUtils.truncateDate(repayPlan.getDate("exrepaymentdate")),
                    repayPlan.getBigDecimal("exdrawamount"));
            repayPlanList.add(info);
        }
        return repayPlanList;
    }

    /**
     * Creates a plan record with only a date and principal; the pay-interest flag stays unset.
     */
    private static PlanCallResult buildPlanCallResult(Date bizDate, BigDecimal principle) {
        PlanCallResult plan = new PlanCallResult();
        plan.setBizDate(bizDate);
        plan.setPrinciple(principle);
        return plan;
    }

}
