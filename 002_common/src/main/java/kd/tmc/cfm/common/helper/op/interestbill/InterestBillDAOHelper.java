/*
 * Builds platform filters over interest bills and runs them through the query or load services,
 * keyed either by a single source loan bill id or by lists of loan bill numbers. Single-loan
 * lookups filter on sourcebillid, list lookups filter on loanbillno, and the two batch methods
 * query separate batch entities whose loan number sits on an entry row. Header and entry field
 * lists are shared constants, so several methods return the same columns. The methods are static
 * and keep no state of their own.
 */
package kd.tmc.cfm.common.helper.op.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class InterestBillDAOHelper {

    /**
     * 利息单表头查询属性
     */
    private static final String INTEREST_BILL_SELECT_PROPS = "actualinstamt,startinstdate,endinstdate," +
                                                             "instbillctg,bizdate,instbankacct," +
                                                             "convertintamt,isoverseaentfill,loanbillno";

    /**
     * 利息单分录查询属性
     */
    private static final String INTEREST_BILL_ENTRYS_SELECT_PROPS = "entrys.inststartdate,entrys.instenddate," +
                                                                     "entrys.instdays,entrys.instprincipalamt," +
                                                                     "entrys.rate,entrys.ratetrandays," +
                                                                     "entrys.instamt,entrys.instctg," +
                                                                     "entrys.floatint,entrys.floatrate,entrys.lasttotalint," +
                                                                     "entrys.curtotalint,entrys.confirmratedate," +
                                                                     "entrys.lookdays,entrys.totalint";

    /**
     * 根据借款单id查询已审核的PREPAYINT类利息单，isConfirmed为true时只查已确认的
     */
    public static DynamicObjectCollection queryInterestBillsByLoanBillId(long loanBillId, boolean isConfirmed) {
        // Three conditions joined with AND: the same source loan bill, audited status, and the
        // prepaid-interest category.
        QFilter qFilter = new QFilter("sourcebillid", "=", loanBillId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("instbillctg", "=", InterestbillctgEnum.PREPAYINT.getValue());
        // When isConfirmed is false, confirm status is not filtered at all, so both confirmed and
        // unconfirmed audited bills come back and the confirmstatus column lets the caller tell
        // them apart.
        if(isConfirmed) {
            qFilter = qFilter.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        }
        // Returns rows holding only these four fields rather than fully loaded bills.
        return QueryServiceHelper.query(CfmEntityEnum.INTERESTBILL.getValue(), "id,confirmstatus,endinstdate,actualinstamt", qFilter.toArray());
    }

    /**
     * 根据借款单id判断是否存在利息单
     */
    public static boolean isExistByLoanBillId(Long loanBillId) {
        // Only the source bill id is checked, with no status condition, so a saved draft or
        // unaudited bill also counts as existing.
        QFilter qFilter = new QFilter("sourcebillid", "=", loanBillId);
        return QueryServiceHelper.exists("cfm_interestbill", qFilter.toArray());
    }

    /**
     * 根据借款单id获取已审核且已确认的利息单
     * @param loanBillId    借款单id
     * @param isAsc         true-按照业务日期升序排序，false-按照业务日期降序排序
     * @param includeEntrys 是否查询分录单据体
     * @return 利息单动态对象数组
     */
    public static DynamicObject[] getComfirmInterestBills(Long loanBillId, boolean isAsc, boolean includeEntrys) {
        QFilter qFilter = new QFilter("sourcebillid", "=", loanBillId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());

        // For example, includeEntrys true gives the header list, a comma, then the entry list;
        // false leaves the header list alone.
        String props = INTEREST_BILL_SELECT_PROPS + (includeEntrys ? ("," + INTEREST_BILL_ENTRYS_SELECT_PROPS) : "");

        // Results are ordered by bizdate in the chosen direction, with no secondary sort key given
        // here.
        return TmcDataServiceHelper.load("cfm_interestbill",
                props,
                qFilter.toArray(), "bizdate " + (isAsc ? "asc" : "desc"));
    }

    /**
     * 获取未确认或未审核的利息单
     * @return 利息单表头查询属性的集合
     */
    public static DynamicObjectCollection getOnWayInterestBills(List<String> loanBillNos) {
        // The OR is nested inside the AND so the number condition applies to both branches: a bill
        // matches if it is unconfirmed or unaudited, and only a bill that is both audited and
        // confirmed is left out.
        QFilter qFilter = new QFilter("loanbillno", "in", loanBillNos)
                .and(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                     .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())));
        return QueryServiceHelper.query("cfm_interestbill", INTEREST_BILL_SELECT_PROPS,
                qFilter.toArray());
    }

    /**
     * Matches batch loan interest bills whose entry carries one of the numbers and that are not
     * audited; unlike the single-bill version, confirm status is not checked, and each matching
     * entry yields its own row with the header bizdate.
     */
    public static DynamicObjectCollection getOnWayBatchInterestBills(List<String> loanBillNos) {
        QFilter qFilter = new QFilter("entry.loanbillno", "in", loanBillNos)
                .and("billstatus", "!=", BillStatusEnum.AUDIT.getValue());

        return QueryServiceHelper.query("cfm_intbill_batch_loan", "bizdate, entry.loanbillno",
                qFilter.toArray());
    }

    /**
     * No status condition is applied, so bills in every state for the given numbers are returned.
     */
    public static DynamicObjectCollection getInterestBillsByLoanBillNos(List<String> loanBillNos) {
        QFilter qFilter = new QFilter("loanbillno", "in", loanBillNos);
        return QueryServiceHelper.query("cfm_interestbill", INTEREST_BILL_SELECT_PROPS,
                qFilter.toArray());
    }

    /**
     * Batch prepaid-interest bills are matched on entry.loannum without any status condition,
     * returning preintdate for each matching entry.
     */
    public static DynamicObjectCollection getBatchPreIntBills(List<String> loanBillNos) {
        QFilter qFilter = new QFilter("entry.loannum", "in", loanBillNos);
        return QueryServiceHelper.query("cfm_intbill_batch_pre", "preintdate, entry.loannum",
                qFilter.toArray());
    }
}
