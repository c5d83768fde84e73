/*
 * Keeps the guarantee rows of the "gmsubentry" entry in line with guarantee-use records for the
 * "cfm_initbill_bond" and "cfm_initbill" bills. clearAndReloadSlEntryRow deletes every row whose
 * contract appears in the given records and marks the deletion in the page cache. It then queries
 * credit-limit guarantee uses again, but only for contracts whose amount changed. For each
 * investor or bank row, those records go to createOrUpdateSlEntryRow, which splits that row's
 * amount by each record's ratio. The result is merged into an existing row for the same contract,
 * or added as a new row with an exchange rate.
 */
package kd.tmc.cfm.formplugin.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBillCreditLinkGmHelper {

    /**
     * Columns read from gm_guaranteeuse in reloadGuaranteeUseBill, joined with commas into one
     * select list.
     */
    private static final String[] GUARANTEE_USE_PROPS = new String[]{"gcomment","gcontract","gamount","gcontract.amount","gcontract.currency",
            "gratio","gexchrate","gsrcbilltype","gsrcbillid"};

    /**
     * 删除关联授信保函信息行，并重新加载金额变化的保函应用
     */
    public static void clearAndReloadSlEntryRow(IFormView iFormView, IDataModel iDataModel, DynamicObjectCollection guaranteeUseBills) {
        if (EmptyUtil.isEmpty(guaranteeUseBills)) {
            return;
        }
        // Maps contract id to record amount, so the lookups below need no inner loop; two records
        // with the same gcontract make Collectors.toMap throw IllegalStateException.
        Map<Long, BigDecimal> idMap = (Map)guaranteeUseBills.stream().collect(Collectors.toMap(k ->
                k.getLong("gcontract"), v -> v.getBigDecimal("gamount")));
        List<Integer> removeIndexes = new ArrayList<>(10);
        List<Long> reloadContractIds = new ArrayList<>(10);
        DynamicObjectCollection gmSubEntry = iDataModel.getEntryEntity("gmsubentry");
        // Indexes are only collected here and deleted in one call afterwards, so removing rows
        // cannot shift the positions still being scanned.
        for (int index=0; index< gmSubEntry.size(); index++) {
            DynamicObject gContract = gmSubEntry.get(index).getDynamicObject("gcontract");
            if (gContract != null && idMap.containsKey(gContract.getLong("id"))) {
                //关联保函应用信息行
                removeIndexes.add(index);
                BigDecimal gAmount = idMap.get(gContract.getLong("id"));
                // A matching row is always removed, but its contract is queued for reload only
                // when the amounts differ: a record of 600 against a row of 500 is removed and
                // queued, while 500 against 500 is only removed.
                if (gAmount != null && gAmount.compareTo(gmSubEntry.get(index).getBigDecimal("gamount")) != 0) {
                    reloadContractIds.add(gContract.getLong("id"));
                }
            }
        }
        if (removeIndexes != null && removeIndexes.size() > 0) {
            // The flag is written before the delete call, so it is already present while the rows
            // are removed.
            iFormView.getPageCache().put("isDeleteGuaranteeEntry", "yes");
            iDataModel.deleteEntryRows("gmsubentry", removeIndexes.stream().mapToInt(Integer::intValue).toArray());
            // Runs only when at least one row was removed; unchanged contracts are not in the list
            // and so are not added back.
            reloadGuaranteeUseBill(iFormView, iDataModel, reloadContractIds);
        }
    }

    /**
     * 更新或新增授信保函信息行
     */
    public static void createOrUpdateSlEntryRow(IFormView iFormView, IDataModel iDataModel, DynamicObjectCollection guaranteeUseBills, int curRowIdx) {
        if (EmptyUtil.isEmpty(guaranteeUseBills)) {
            return;
        }
        String entityName = iDataModel.getDataEntityType().getName();
        if (!"cfm_initbill_bond".equals(entityName) && !"cfm_initbill".equals(entityName)) {
            return;
        }
        DynamicObject bizCcy = (DynamicObject)iDataModel.getValue("currency");
        // Amounts are cut to the business currency's amtprecision, or to 6 places when the bill
        // has no currency.
        int scale = EmptyUtil.isNoEmpty(bizCcy) ? bizCcy.getInt("amtprecision") : 6;
        // The ratio total decides below whether the last record takes the rounding remainder.
        BigDecimal sumRatio = BigDecimal.ZERO;
        for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
            BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
            sumRatio = sumRatio.add(gRatio);
        }
        BigDecimal sumAmount = BigDecimal.ZERO;
        for (int rowIdx=0; rowIdx<guaranteeUseBills.size(); rowIdx++) {
            // Reads the same curRowIdx value on every pass: e_investamount for bond bills,
            // e_shareamount otherwise.
            BigDecimal amount = (BigDecimal)iDataModel.getValue("cfm_initbill_bond".equals(entityName) ? "e_investamount" : "e_shareamount", curRowIdx);
            DynamicObject guaranteeUseBill = guaranteeUseBills.get(rowIdx);
            BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
            // Example at scale 2 with amount 10.00 and ratios 33.33, 33.33, 33.34: the first two
            // give 3.333, cut DOWN to 3.33 each, and the last gets 10.00 - 6.66 = 3.34, so the
            // parts add up to the whole.
            BigDecimal gAmount = amount.multiply(gRatio).divide(Constants.ONE_HUNDRED, scale, RoundingMode.DOWN);
            // compareTo treats 100.00 and 100 as equal; when the ratios do not total exactly 100,
            // every share is simply rounded down and no remainder is given out.
            boolean isLast = Constants.ONE_HUNDRED.compareTo(sumRatio) == 0 && rowIdx == guaranteeUseBills.size() - 1;
            if (isLast) {
                gAmount = amount.subtract(sumAmount);
            }
            else {
                sumAmount = sumAmount.add(gAmount);
            }
            // A false result means no row holds this contract yet, so a new row is created.
            if (!updateHasSlEntryRow(iFormView, iDataModel, guaranteeUseBill, gAmount, amount, scale, isLast)) {
                createNewSlEntryRow(iFormView, iDataModel, guaranteeUseBill, bizCcy, gRatio, gAmount);
            }
        }
    }

    /**
     * 更新已存在的授信占用行
     * @return 是否已存在并更新
     */
    private static boolean updateHasSlEntryRow(IFormView iFormView, IDataModel iDataModel, DynamicObject guaranteeUseBill, BigDecimal gAmount, BigDecimal amount, int scale, boolean isLast) {
        // Merges into the first row whose contract id matches; rows with no contract are skipped.
        DynamicObjectCollection gContractUseEntry = iDataModel.getEntryEntity("gmsubentry");
        for (int index=0; index<gContractUseEntry.size(); index++) {
            DynamicObject gContractUse = gContractUseEntry.get(index);
            if (EmptyUtil.isEmpty(gContractUse) || EmptyUtil.isEmpty(gContractUse.getDynamicObject("gcontract"))) {
                continue;
            }
            Long gContractId = gContractUse.getDynamicObject("gcontract").getLong("id");
            if (gContractId.equals(guaranteeUseBill.getLong("gcontract"))) {
                BigDecimal gEntryAmount = gContractUse.getBigDecimal("gamount");
                BigDecimal gEntryRatio = gContractUse.getBigDecimal("gratio");

                // The merged ratio is weighted by amount, using the existing row's ratio in both
                // terms. Example: a row with 50 at 50% plus a new share of 50 from an amount of
                // 100 gives (2500 + 2500) / (50 + 50) = 50%, and the row amount becomes 100.
                BigDecimal gElementAmt = gEntryAmount.multiply(gEntryRatio).add(gAmount.multiply(gEntryRatio));
                // The last share is rounded HALF_UP here, but DOWN in the share itself.
                BigDecimal gDenominatorAmt = gEntryAmount.add(amount.multiply(gEntryRatio).divide(Constants.ONE_HUNDRED, scale, isLast ? RoundingMode.HALF_UP : RoundingMode.DOWN));
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gamount", gEntryAmount.add(gAmount), index);
                // The merged ratio is kept to six decimals; a zero denominator leaves the row's ratio as it was.
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gratio", gDenominatorAmt.signum() == 0 ? gEntryRatio : gElementAmt.divide(gDenominatorAmt, 6, RoundingMode.HALF_UP), index);
                return true;
            }
        }
        return false;
    }

    /**
     * 创建占用授信行
     */
    private static void createNewSlEntryRow(IFormView iFormView, IDataModel iDataModel, DynamicObject guaranteeUseBill, DynamicObject bizCcy, BigDecimal gRatio, BigDecimal gAmount) {
        // gcontract and gcomment are set through setValue, while ratio, amount and rate go through
        // TmcViewInputHelper.
        int index = iDataModel.createNewEntryRow("gmsubentry");
        iDataModel.setValue("gcontract", guaranteeUseBill.get("gcontract"), index);
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gratio", gRatio, index);
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gamount", gAmount, index);
        iDataModel.setValue("gcomment", guaranteeUseBill.get("gcomment"), index);
        Long gCcyId = guaranteeUseBill.getLong("gcontract.currency");

        BigDecimal rate = BigDecimal.ONE;
        // With no business currency, or the same currency as the contract, the rate stays 1.
        boolean diffCurrency = bizCcy != null && !gCcyId.equals(bizCcy.getPkValue());
        if (diffCurrency) {
            // The debtor company comes from the entity-specific property; when it is empty, the
            // plain "debtor" value is used as an id.
            String gOrgPropName = GuaranteeUseHelper.getBizPropName(iDataModel.getDataEntityType().getName(), "debtor");
            DynamicObject company = (DynamicObject)iDataModel.getValue(gOrgPropName);
            Long debtorId;
            if (EmptyUtil.isNoEmpty(company)) {
                debtorId = company.getLong("id");
            } else {
                debtorId = (Long)iDataModel.getValue("debtor");
            }
            // Gets the rate from the business currency to the contract currency for that debtor,
            // as of today.
            rate = TmcBusinessBaseHelper.getExchangeRate(bizCcy.getLong("id"), gCcyId, debtorId, DateUtils.getCurrentDate());
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "gexchrate", rate, index);
    }

    /**
     * 重新加载变更后的授信保函应用
     */
    private static void reloadGuaranteeUseBill(IFormView iFormView, IDataModel iDataModel, List<Long> reloadContractIds) {
        if (EmptyUtil.isEmpty(reloadContractIds)) {
            return;
        }
        String entityName = iDataModel.getDataEntityType().getName();
        if (!"cfm_initbill_bond".equals(entityName) && !"cfm_initbill".equals(entityName)) {
            return;
        }
        // Bond bills read investor_entry with e_vrcreditlimit; other bills read
        // banksyndicate_entry with e_creditlimit.
        boolean isBond = "cfm_initbill_bond".equals(entityName);
        String creditLimitProp = isBond ? "e_vrcreditlimit" : "e_creditlimit";
        DynamicObjectCollection bankEntry = iDataModel.getEntryEntity(isBond ? "investor_entry" : "banksyndicate_entry");
        if (EmptyUtil.isEmpty(bankEntry)) {
            return;
        }
        Set<Long> creditLimitIds = (Set)bankEntry.stream().filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject(creditLimitProp)))
                .map(o -> o.getDynamicObject(creditLimitProp).getLong("id")).collect(Collectors.toSet());
        // Fetches only guarantee uses that come from a credit limit, belong to a changed contract
        // and point at one of this bill's credit limits.
        DynamicObjectCollection reloadCreditLimitGuaUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",", GUARANTEE_USE_PROPS),
                new QFilter[]{new QFilter("gsrcbilltype", "=", "cfm_creditlimit"),
                        new QFilter("gcontract", "in", reloadContractIds),
                        new QFilter("gsrcbillid", "in", creditLimitIds)},
                "id");
        // Groups the records by source credit limit, so each bank row can find its own records.
        Map<Long, List<DynamicObject>> reloadCreditLimitGuaUseMap = new HashMap<>(10);
        for (DynamicObject reloadCreditLimitGuaUseBill : reloadCreditLimitGuaUseBills) {
            Long srcBillId = reloadCreditLimitGuaUseBill.getLong("gsrcbillid");
            List<DynamicObject> guaranteeUseList = reloadCreditLimitGuaUseMap.get(srcBillId);
            if (guaranteeUseList == null) {
                guaranteeUseList = new ArrayList<>(10);
            }
            guaranteeUseList.add(reloadCreditLimitGuaUseBill);
            reloadCreditLimitGuaUseMap.put(srcBillId, guaranteeUseList);
        }
        // Passes each row's index so that row's amount drives the split. The caller has already
        // deleted these contracts' rows, so the first bank row creates the row and later bank rows
        // with the same contract merge into it.
        for (int rowIndex=0; rowIndex<bankEntry.size(); rowIndex++) {
            DynamicObject bankCreditLimit = bankEntry.get(rowIndex).getDynamicObject(creditLimitProp);
            if (EmptyUtil.isEmpty(bankCreditLimit) || !reloadCreditLimitGuaUseMap.containsKey(bankCreditLimit.getLong("id")) || EmptyUtil.isEmpty(reloadCreditLimitGuaUseMap.get(bankCreditLimit.getLong("id")))) {
                continue;
            }
            DynamicObjectCollection guaranteeUseBills = new DynamicObjectCollection();
            for (DynamicObject guaranteeUseBill : reloadCreditLimitGuaUseMap.get(bankCreditLimit.getLong("id"))) {
                guaranteeUseBills.add(guaranteeUseBill);
            }
            createOrUpdateSlEntryRow(iFormView, iDataModel, guaranteeUseBills, rowIndex);
        }
    }
}
