/*
 * Copies the guarantee-use records attached to a loan contract's loan bills onto the contract
 * itself, and reads whether an operation came in with the op_from_isc variable set.
 * mergeGuaranteeUseToContract queries the contract's loans and excludes guarantee contracts
 * already used by those loans' credit limits. It also skips guarantee contracts the contract
 * already carries or that repeat across loans. It then builds new gm_guaranteeuse records sourced
 * from the contract and saves them in one batch.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EasMigrateHelper {

    public static boolean isFromIsc(Map<String, String> operationVariable) {
        // Returns true only for the exact string "Y"; a missing key gives null and so false.
        return "Y".equals(operationVariable.get("op_from_isc"));
    }
    public static void mergeGuaranteeUseToContract(Long contractId) {
        // 获取合同下所有借款的额度
        DynamicObjectCollection loans = QueryServiceHelper.query("cfm_loanbill",
                "id,creditlimit",
                new QFilter[]{new QFilter("loancontractbill.id", "=", contractId)});
        // A contract with no loans has nothing to merge, so no further query or save runs.
        if (EmptyUtil.isEmpty(loans)) {
            return;
        }
        List<Long> clIds = new ArrayList<>(loans.size());
        List<Long> loanIds = new ArrayList<>(loans.size());
        for (DynamicObject loan : loans) {
            loanIds.add(loan.getLong("id"));
            Long clId = loan.getLong("creditlimit");
            // Loans without a credit limit add only to loanIds, so the exclusion query covers just
            // the limits present.
            if (EmptyUtil.isNoEmpty(clId)) {
                clIds.add(clId);
            }
        }

        // 获取额度相关的被担保合同: 需要排除
        DynamicObjectCollection creditLimitGcUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                "gcontract",
                new QFilter[]{new QFilter("gsrcbillid", "in", clIds)});
        // Guarantee contracts found here already back a credit limit of these loans and are kept
        // out of the copy.
        Set<Long> creditLimitGCIds = new HashSet<>(creditLimitGcUseBills.size());
        for (DynamicObject gcUseBill : creditLimitGcUseBills) {
            creditLimitGCIds.add(gcUseBill.getLong("gcontract"));
        }

        // 获取借款  被担保合同使用
        QFilter loanGFilter = new QFilter("gsrcbillid", "in", loanIds);
        // The not-in clause is added only when there is something to exclude.
        if (!creditLimitGCIds.isEmpty()) {
            loanGFilter.and(new QFilter("gcontract.id", "not in", creditLimitGCIds));
        }
        DynamicObjectCollection loanGcUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",", "gcomment", "gcontract", "gamount", "gcparty", "gcontract.amount",
                        "gcontract.currency", "gratio", "gsrcbillid", "gsrcbilltype", "gsrcbillbizamount",
                        "gexchrate", "gdebtamount", "gdebtbalance"),
                new QFilter[]{loanGFilter});
        // Stops when the loans have no guarantee uses left after the exclusion.
        if (EmptyUtil.isEmpty(loanGcUseBills)) {
            return;
        }

        // 获取 已添加的被担保合同使用
        QFilter contrGFilter = new QFilter("gsrcbillid", "=", contractId);

        DynamicObjectCollection contrGcUseBills = QueryServiceHelper.query("gm_guaranteeuse", "gcontract",
                new QFilter[]{contrGFilter});
        // Seeds the duplicate check with guarantee contracts already recorded against the
        // contract, so running the merge again adds none of them twice.
        Set<Long> contrGCIds = new HashSet<>(contrGcUseBills.size());
        for (DynamicObject gcUseBill : contrGcUseBills) {
            contrGCIds.add(gcUseBill.getLong("gcontract"));
        }

        // 过滤被担保合同（重复的)
        List<DynamicObject> gcsToAdd = new ArrayList<>(loanGcUseBills.size());
        for (DynamicObject gcUseBill : loanGcUseBills) {
            Long gcId = gcUseBill.getLong("gcontract");
            // The id joins the set after the record is copied, so when two loans use the same
            // guarantee contract, say 7, only the first loan's record is copied and the second is
            // skipped.
            if (!contrGCIds.contains(gcUseBill.getLong("gcontract"))) {
                gcsToAdd.add(gcUseBill);
                contrGCIds.add(gcId);
            }
        }

        // 转换为 合同下的 被担保
        DynamicObject contract = QueryServiceHelper.queryOne("cfm_loancontractbill", "id, org, currency, billno,loantype,startdate,enddate",
                new QFilter[]{new QFilter("id", "=", contractId)});
        // The contract header is read once and shared by every new record; debtor org, currency
        // and dates come from the contract, not from the loan.
        String contractNo = contract.getString("billno");
        List<DynamicObject> newGcUseBills = new ArrayList<>(gcsToAdd.size());
        for (DynamicObject gcUseBill : gcsToAdd) {
            DynamicObject newDO = TmcDataServiceHelper.newDynamicObject("gm_guaranteeuse");
            newDO.set("gcontract", gcUseBill.getLong("gcontract"));
            newDO.set("gratio", gcUseBill.getBigDecimal("gratio"));
            newDO.set("gcomment", gcUseBill.getString("gcomment"));
            newDO.set("gamount", gcUseBill.getBigDecimal("gamount"));
            newDO.set("gexchrate", gcUseBill.getBigDecimal("gexchrate"));
            newDO.set("gsrcbillbizamount", gcUseBill.getBigDecimal("gsrcbillbizamount"));
            newDO.set("gdebtamount", gcUseBill.getBigDecimal("gdebtamount"));
            newDO.set("gdebtbalance", gcUseBill.getBigDecimal("gdebtbalance"));
            newDO.set("gdebtorg", contract.getLong("org"));
            newDO.set("gdebtcurrency", contract.getLong("currency"));
            newDO.set("gdebtstartdate", contract.getDate("startdate"));
            newDO.set("gdebtenddate", contract.getDate("enddate"));
            newDO.set("gcparty", gcUseBill.getString("gcparty"));
            // The amounts, ratio, exchange rate, comment and party come from the loan's record,
            // while the source fields point at the contract, which is what contrGFilter matches on
            // a later run.
            newDO.set("gsrcbillid", contractId);
            newDO.set("gsrcbillno", contractNo);
            newDO.set("gsrcbilltype", "cfm_loancontractbill");
            newGcUseBills.add(newDO);
        }
        // The save runs only when at least one record was built, and all records go in a single
        // call.
        if (!newGcUseBills.isEmpty()) {
            SaveServiceHelper.save(newGcUseBills.toArray(new DynamicObject[0]));
        }
    }
}
