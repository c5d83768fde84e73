/*
 * Reads loan bills: loads by id, queries by loan contract, and totals interest plan amounts. The
 * paid and unpaid totals share one private query of audited, confirmed loan bills of a contract
 * joined to their interest entries, then split those rows by whether each entry's state counts as
 * paid, converting each amount by the bill's conversion rate. The other methods differ in which
 * statuses they accept and in whether they return plain query rows or loaded objects. The helper
 * keeps no state.
 */
package kd.tmc.cfm.common.helper.op.loanbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款单常用数据访问助手
 */
public class LoanBillDAOHelper {

    /**
     * Selecting interest_entry fields makes the query yield one row per interest entry, each row
     * repeating the bill's id and convertrate.
     */
    private static final String LOANBILL_ENTRY_INTEREST = "id,convertrate,interest_entry.interestcalamount,interest_entry.intstate,interest_entry.interesdate";

    public static DynamicObject loadSingle(Long loanBillId) {
        return TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill");
    }

    /**
     * 获取借款单数据
     * @param loanBillIds 借款单id
     * @return 借款单数据集合
     */
    public static List<DynamicObject> loadBills(List<Long> loanBillIds) {
        DynamicObject[] loanBills = TmcDataServiceHelper.load(loanBillIds.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_loanbill"));
        // Callers get either a fixed-size list backed by the array or an immutable empty list, so
        // adding to the result throws.
        return EmptyUtil.isNoEmpty(loanBills)? Arrays.asList(loanBills): Collections.emptyList();
    }

    /**
     * 根据借款合同id获取未支付利息的折算总额
     */
    public static BigDecimal getUnPayIntByContractId(Long contractId, List<Long> excludeLoanBillIds) {
        DynamicObjectCollection loanIntPlan = getLoanIntPlanByContractId(contractId, excludeLoanBillIds);
        // Each unpaid entry adds its amount times the bill's conversion rate; for example 1000 at
        // rate 7.1 adds 7100. With no rows the result is BigDecimal.ZERO.
        return loanIntPlan.stream().filter(i -> !RepayStateEnum.isPayed(i.getString("interest_entry.intstate")))
                .map(i -> i.getBigDecimal("interest_entry.interestcalamount")
                        .multiply(i.getBigDecimal("convertrate")))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 根据借款合同id获取已支付利息的折算总额
     */
    public static BigDecimal getPayIntByContractId(Long contractId, List<Long> excludeLoanBillIds) {
        DynamicObjectCollection loanIntPlan = getLoanIntPlanByContractId(contractId, excludeLoanBillIds);
        // The same conversion sum, taken over exactly the entries the unpaid total leaves out, so
        // the two totals partition the same rows.
        return loanIntPlan.stream().filter(i -> RepayStateEnum.isPayed(i.getString("interest_entry.intstate")))
                .map(i -> i.getBigDecimal("interest_entry.interestcalamount")
                        .multiply(i.getBigDecimal("convertrate")))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 根据借款合同id获取利息计划(已审核+已确认)
     */
    private static DynamicObjectCollection getLoanIntPlanByContractId(Long contractId, List<Long> excludeLoanBillIds) {
        //已审核+已确认+借款合同单
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("loancontractbill", "=", contractId);
        // A null or empty exclusion list adds no id condition, so every matching bill of the
        // contract is included.
        if(EmptyUtil.isNoEmpty(excludeLoanBillIds)){
            qFilter.and("id", "not in", excludeLoanBillIds);
        }
        return QueryServiceHelper.query("cfm_loanbill", LOANBILL_ENTRY_INTEREST, qFilter.toArray());
    }

    /**
     * 根据借款合同id查询已提交或已审核且银团授信额度不为空的借款单
     */
    public static DynamicObjectCollection getBanksCreditByContractId(Long contractId) {
        // Accepts both submitted and audited bills, and the not-null condition on the entry field
        // yields one row per syndicate entry that has a credit limit.
        DynamicObjectCollection loanbills = QueryServiceHelper.query("cfm_loanbill",
                "id,banksyndicate_entry.e_bankcreditlimit",
                new QFilter("loancontractbill", "=", contractId)
                        .and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()})
                        .and(QFilter.isNotNull("banksyndicate_entry.e_bankcreditlimit"))
                        .toArray());
        return loanbills;
    }


    /**
     * 根据借款合同id,查询已审核且已确认的借款单
     */
    public static DynamicObject[] getLoanBillByContractId(Long contractId) {
        // Unlike the interest plan query, this loads bill objects with only the listed fields
        // rather than returning plain rows.
        QFilter filter = new QFilter("loancontractbill", "=", contractId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        return TmcDataServiceHelper.load("cfm_loanbill",
                "id, bizdate, drawamount, accountbank, loaneracctbank, datasource", filter.toArray());
    }

    /**
     * 根据借款合同id获取自动创建支用单
     */
    public static DynamicObject getAutoDrawByContractId(Object contractId, String dataSource) {
        // The data source decides the entity: values recognised as ifm read ifm_loanbill, anything
        // else reads cfm_loanbill.
        String entity = DataSourceEnum.isIfm(dataSource)?
                "ifm_loanbill" : "cfm_loanbill";
        //未确认且暂存的单据
        QFilter filter = new QFilter("loancontractbill", "=", contractId)
                .and("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("billstatus", "=", BillStatusEnum.SAVE.getValue());
        // Looks for a saved draft that is not yet confirmed, reading through the cache-backed
        // single load.
        return TmcDataServiceHelper.loadSingleFromCache(entity, filter.toArray());
    }

    /**
     * The given id is matched against the drawapplybill field; the result is a one-element id
     * array, or null when no bill matches.
     */
    public static Object[] queryLoanBillIdByDrawApply(Long repayApplyId) {
        QFilter applyFilter = new QFilter("drawapplybill", "=", repayApplyId);
        // queryOne reads a single row, so only one bill id is returned even if several bills
        // reference the same apply.
        DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "id"
                , applyFilter.toArray());
        return EmptyUtil.isNoEmpty(loanBill) ? new Object[]{loanBill.getLong("id")} : null;
    }

    /**
     * 根据借款单id查询借款单信息
     * @param loanBillId 借款单id
     * @return 借款单信息
     */
    public static DynamicObject getLoanBillById(Long loanBillId) {
        String selects = "id, billno, drawtype, datasource, startintdate, expiredate, isvoucher, lastrepaydate, " +
                "endinstdate, endpreinstdate, renewalexpiredate, confirmstatus, billstatus";
        // Returns a plain row with only the listed fields, looked up by exact id.
        DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", selects
                , new QFilter[]{new QFilter("id", "=", loanBillId)});
        return loanBill;
    }

    /**
     * 按指定字段加载借款单
     * @param loanBillId 借款单id
     * @return 借款单信息
     */
    public static DynamicObject getLoanBillBySelectId(Long loanBillId) {
        String selects = "id, drawtype, datasource, repaymentway, interesttype, loanrate, productfactory, loantype, loantype, creditortype, org, creditorg";
        return TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", selects);
    }
    
    public static DynamicObjectCollection getLoanBillByIds(List<Long> loanIds) {
        // The fields are joined into one comma-separated select string.
        String selects = String.join(",", "id", "billno", "endinstdate", "lastpayinstdate", "startintdate",
                "expiredate", "renewalexpiredate", "interestsettledplan", "startloanrate");
        // The entity name is read from the metadata cache for cfm_loanbill, and all bills whose id
        // is in the list are returned as plain rows.
        return QueryServiceHelper.query(EntityMetadataCache.getDataEntityType("cfm_loanbill").getName(),
                selects,new QFilter[]{new QFilter("id", "in", loanIds)});
    }
}
