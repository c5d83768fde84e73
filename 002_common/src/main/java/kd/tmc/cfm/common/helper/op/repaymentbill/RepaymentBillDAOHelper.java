/*
 * Reads repayment bills for the finance modules through the platform query services, mostly by the
 * loan bill that a bill's loans entry points to. Each method builds a QFilter and hands it to
 * QueryServiceHelper or TmcDataServiceHelper, so every call is an independent read with no shared
 * state. Two status pairs drive most filters. A bill that is audited and confirmed counts as
 * settled. A bill that fails either test counts as in transit. Amount helpers sum the
 * loans.e_repayamount column, starting from zero.
 */
package kd.tmc.cfm.common.helper.op.repaymentbill;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单dao类
 */
public class RepaymentBillDAOHelper {

    /**
     * Shared select list for the loan-bill and contract queries below. Fields prefixed with loans.
     * are read from the loans entry, so callers get the loan reference and the repaid, converted
     * and interest amounts next to header fields such as bizdate and accountbank.
     */
    private static final String REPAYMENT_BILL_FIELDS = "modifytime,auditor,auditdate,loans.e_loanbill,loans.e_repayamount,loans.e_convertrepayamt,loans.e_ispayinst," +
            "loans.e_actintamt,bizdate,id,accountbank,description";

    /**
     * Loads one cfm_repaymentbill by primary key, with only the properties named in selectProps.
     */
    public static DynamicObject loadSingle(Object repaymentId, String selectProps) {
        return TmcDataServiceHelper.loadSingle(repaymentId, "cfm_repaymentbill", selectProps);
    }

    /**
     * 根据银行借款单Id获取对应的 已审核 已确认的 还款单
     *
     * @param loanBillId 银行借款id
     */
    public static DynamicObjectCollection getRepaymentBillByLoanBillId(Long loanBillId) {
        // Wraps the single id in a one-element list and reuses the list query, so the same status
        // filter and newest-first order apply.
        return getRepaymentBillByLoanBillIds(Collections.singletonList(loanBillId));
    }

    /**
     * 根据银行借款单ids获取对应的 已审核,已确认的的还款单
     *
     * @param loanBillIds 银行借款id
     */
    public static DynamicObjectCollection getRepaymentBillByLoanBillIds(List<Long> loanBillIds) {
        // A null end date means the query adds no bizdate limit.
        return getRepaymentBillByLoanBillIds(loanBillIds, null);
    }

    /**
     * 根据银行借款单ids获取对应的 已审核,已确认的的还款单
     */
    public static DynamicObjectCollection getRepaymentBillByLoanBillIds(List<Long> loanBillIds, Date endDate) {
        // Only settled bills qualify: billstatus must equal the audit value and confirmstatus the
        // confirmed value.
        QFilter filter = new QFilter("loans.e_loanbill", "in", loanBillIds)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // When an end date is given, bills dated after it are left out. For example, an end date
        // at the end of March keeps a bill dated 31 March and drops one dated 1 April.
        if (endDate != null){
            filter.and("bizdate", "<=", endDate);
        }
        // Sorting by bizdate descending puts the most recent repayment first.
        return QueryServiceHelper.query("cfm_repaymentbill", REPAYMENT_BILL_FIELDS, filter.toArray(), "bizdate desc");
    }

    /**
     * 根据银行借款合同id获取已审核，已确认的的对应的归还的还款单
     *
     * @param contractId 银行借款合同id
     */
    public static DynamicObjectCollection getRepaymentBillByContractId(Long contractId) {
        // Same settled-bill filter as the loan-bill query, but keyed on the header contract field
        // instead of the loans entry.
        QFilter filter = new QFilter("loancontractbill", "=", contractId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // Unlike the loan-bill query, this passes no sort order.
        return QueryServiceHelper.query("cfm_repaymentbill", REPAYMENT_BILL_FIELDS, filter.toArray());
    }
    
    /**
     * 根据银行借款单id获取已保存的还款单，根据银行借款分录过滤
     */
    public static DynamicObject getAutoRepaymentBillByLoanBillId(Object loanBillId, String dataSource) {
        // Defaults to the cfm entity. A data source that DataSourceEnum.isIfm accepts switches the
        // lookup to ifm_repaymentbill.
        String entity = "cfm_repaymentbill";
        if (DataSourceEnum.isIfm(dataSource)) {
            entity = "ifm_repaymentbill";
        }
        // Matches an automatically generated draft for this loan: saved status, not yet confirmed,
        // auto flag set, and the same data source value.
        QFilter qFilter = new QFilter("loans.e_loanbill", "=", loanBillId)
                .and("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("billstatus", "=", BillStatusEnum.SAVE.getValue())
                .and("auto", "=", true).and("datasource", "=", dataSource);
        // Returns one bill, served through the cached single-load helper.
        return TmcDataServiceHelper.loadSingleFromCache(entity, qFilter.toArray());
    }

    /**
     * 根据还款申请id查询相关的还款单Id
     */
    public static Object[] queryRepaymentBillIdByRepayApply(Object repayApplyId) {
        // Links repayment bills to a repayment application through the repayapplyf7 field.
        QFilter applyFilter = new QFilter("repayapplyf7", "=", repayApplyId);
        DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill", "id", applyFilter.toArray());
        // Returns null rather than an empty array when no bill references the application, so
        // callers must check for null.
        return EmptyUtil.isNoEmpty(repayBills) ? repayBills.stream().map(d -> d.get("id")).toArray() : null;
    }

    /**
     * 计算银行借款锁定金额
     *
     * @param loanBillId 银行借款id
     * @return BigDecimal
     */
    public static BigDecimal calLockInAmout(Long loanBillId){
        QFilter sourceIdFilter = new QFilter("loans.e_loanbill", "=", loanBillId);
        // Every status except saved counts toward the lock, whatever the confirm status is, so
        // submitted and audited-but-unconfirmed bills lock funds too.
        QFilter billStatusFilter = new QFilter("billstatus", "!=", BillStatusEnum.SAVE.getValue());
        DynamicObjectCollection dyColl = QueryServiceHelper.query("cfm_repaymentbill", "loans.e_repayamount", new QFilter[]{sourceIdFilter, billStatusFilter});
        // Sums the entry repay amounts, starting from zero, so no matching rows gives ZERO. For
        // example, a submitted bill of 100 and an audited bill of 50 lock 150.
        return dyColl.stream().map(o -> o.getBigDecimal("loans.e_repayamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 还款且已确认金额
     */
    public static BigDecimal getRepayedAmountByLoanBillId(Long loanBillId){
        // Counts only bills that are both audited and confirmed, a subset of what calLockInAmout
        // sums.
        QFilter filter = new QFilter("loans.e_loanbill", "=", loanBillId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill", "loans.e_repayamount", filter.toArray());
        // Adds the matching entry amounts from zero, so a loan with no settled repayments gives
        // ZERO.
        return repayBills.stream().map(o -> o.getBigDecimal("loans.e_repayamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 查询在途还款单据
     */
    public static DynamicObjectCollection getOnWayRepaymentBillByLoanIds(List<Long> loanBillIds){
        // In transit means not confirmed OR not audited, the exact opposite of the settled filter
        // above. Only the loan bill number is selected, which is enough to name the loans that
        // have pending repayments.
        QFilter qFilter = new QFilter("loans.e_loanbill", "in", loanBillIds).and(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .or(new QFilter("billstatus","!=",BillStatusEnum.AUDIT.getValue())));
        return QueryServiceHelper.query("cfm_repaymentbill","loans.e_loanbill.number",qFilter.toArray());
    }

    public static DynamicObject queryOnWayRepayByLoanId(Long loanBillId){
        // Same in-transit test as the list query, for one loan. The two OR branches are written in
        // the opposite order, which gives the same result.
        QFilter qFilter = new QFilter("loans.e_loanbill", "=", loanBillId).and(new QFilter("billstatus","!=",BillStatusEnum.AUDIT.getValue())
                .or(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())));
        // queryOne yields a single row with id and billno, so this tells whether any pending
        // repayment exists and identifies one of them.
        return QueryServiceHelper.queryOne("cfm_repaymentbill", "id, billno", qFilter.toArray());
    }

    public static DynamicObject getAfterChgRepaymentBill(Long loanBillId, Date modifyTime) {
        // Finds repayment bills created at or after the given modify time for the loan, with no
        // status filter.
        QFilter qFilter = new QFilter("loans.e_loanbill", "=", loanBillId).and("createtime", ">=", modifyTime);
        // Only the bill number of one match is returned.
        return QueryServiceHelper.queryOne("cfm_repaymentbill", "billno", qFilter.toArray());
    }
    

}
