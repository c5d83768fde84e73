/*
 * Fills the loan bill's guarantee-contract entry (entry_gcontract) from guarantee-use records that
 * point either at the selected loan contract or at the credit limits behind its syndicate banks or
 * bond investors. On a new bill opened from one of the listed loan forms, and whenever
 * contractbillno changes, buildGuaranteeEntry queries those records and writes one row per ratio,
 * priced from drawamount or from per-contract amounts built by getBankSynBizAmountMap. When a
 * syndicate share amount is edited, setGuaranteeEntry recomputes gamount only on existing rows
 * whose contract is reached through a credit limit. All state lives in the bill model; the plugin
 * keeps none of its own between events.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.GuaranteeEntryHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 自动添加对外担保记录
 */
public class LoanBillGuaranteePlugin extends AbstractBillPlugIn {
    /**
     * Fields selected from gm_guaranteeuse by both queries in this class; genRowMap reads
     * gcontract.amount and gcontract.currency through this list, so a column added to the row map
     * must also be added here.
     */
    private final String[] GUARANTEE_USE_PROPS = {"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", "gratio", "gexchrate", "gsrcbilltype", "gsrcbillid"};

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // A null form id (parent neither a bill nor a list view) fails every comparison below and
        // ends the method, so nothing is generated.
        String parentViewFormId = getParentViewFormId();
        if (!"cfm_loancontract_bl_l".equals(parentViewFormId) && !"cfm_loancontract_ic_l".equals(parentViewFormId)
                && !"cim_invest_contract".equals(parentViewFormId) && !"ifm_loancontractbill".equals(parentViewFormId)
                && !"cim_invest_loanbill".equals(parentViewFormId) && !"cfm_loanbill_b_l".equals(parentViewFormId)
                && !"cfm_loanbill_e_l".equals(parentViewFormId) && !"cfm_loancontract_bo".equals(parentViewFormId)
                && !"cfm_loanbill_bond".equals(parentViewFormId) && !"ifm_loanbill".equals(parentViewFormId)
                && !"fl_leasecontractbill".equals(parentViewFormId)) {
            return;
        }

        // Only a freshly created bill gets generated rows; bills opened for edit or view keep
        // whatever entry rows were saved.
        int operationStatus = this.getView().getFormShowParameter().getStatus().getValue();
        if (OperationStatus.ADDNEW.getValue() == operationStatus) {
            // 新增状态，根据担保合同生成对外担保记录
            buildGuaranteeEntry();
            // 处理授信担保
            GuaranteeEntryHelper.setCreditGuarantee(this.getModel());
        }
    }

    /**
     * Only the first change in the change set is read, so a batch change of several rows reacts to
     * its first row alone.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "contractbillno": {
                if (EmptyUtil.isNoEmpty(newValue)) {
                    // 根据担保合同生成对外担保记录
                    buildGuaranteeEntry();
                } else {
                    // Clearing the contract also clears the entry that depended on it: syndicate
                    // banks for cfm_loanbill, investors for cfm_loanbill_bond; other bill types
                    // keep their entries and lose only the guarantee rows.
                    if ("cfm_loanbill".equals(this.getModel().getDataEntityType().getName())) {
                        this.getModel().deleteEntryData("banksyndicate_entry");
                    } else if ("cfm_loanbill_bond".equals(this.getModel().getDataEntityType().getName())) {
                        this.getModel().deleteEntryData("investor_entry");
                    }
                    this.getModel().deleteEntryData("entry_gcontract");
                }
                break;
            }
            case "e_shareamount": {
                // Both values are cast to BigDecimal; the old value is passed so an edit that
                // leaves the amount numerically equal (e.g. 100 to 100.00) is ignored by
                // compareTo.
                BigDecimal oldValue = (BigDecimal) e.getChangeSet()[0].getOldValue();
                setGuaranteeEntry((BigDecimal) newValue, oldValue);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Recomputes gamount on existing guarantee rows after a syndicate share changes, without
     * rebuilding the entry, so rows not reached through a credit limit keep their amounts.
     */
    private void setGuaranteeEntry(BigDecimal newValue, BigDecimal oldValue) {
        DynamicObject loanContractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entry_gcontract");
        // Returns with no contract, no guarantee rows to update, or a value equal by compareTo.
        if (EmptyUtil.isEmpty(loanContractBill) || EmptyUtil.isEmpty(entrys)
                || newValue.compareTo(oldValue) == 0) return;

        Map<Long, BigDecimal> bizAmtMap = new HashMap<>(16);
        if ("cfm_loanbill".equals(this.getModel().getDataEntityType().getName())) {
            // Keys are bank ids from the bill's syndicate rows; Collectors.toMap throws
            // IllegalStateException if the same bank appears twice.
            Map<Long, BigDecimal> loanBankSynBizAmtMap = this.getModel().getEntryEntity("banksyndicate_entry").stream()
                    .collect(Collectors.toMap(k -> (Long) k.getLong("e_bank_id"), v -> v.getBigDecimal("e_shareamount")));
            // 重新加载合同的银团分录及授信额度
            loanContractBill = BusinessDataServiceHelper.loadSingle("cfm_loancontractbill", "banksyndicate_entry,banksyndicate_entry.e_bank_id,banksyndicate_entry.e_creditlimit", new QFilter[]{new QFilter("id", "=", loanContractBill.getLong("id"))});

            // 按授信额度汇总对应引入的贷款额度
            for (DynamicObject bankSynDo : loanContractBill.getDynamicObjectCollection("banksyndicate_entry")) {
                DynamicObject creditLimitDo = bankSynDo.getDynamicObject("e_creditlimit");
                if (EmptyUtil.isEmpty(creditLimitDo)) continue;

                // Several banks may share one credit limit, so their shares are summed under its
                // id. Example: bank A 600 and bank B 400 both on limit L1 give {L1: 1000}.
                BigDecimal tempVal = bizAmtMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                // A contract bank that has no row on the loan bill counts as zero.
                bizAmtMap.put(creditLimitDo.getLong("id"), tempVal.add(loanBankSynBizAmtMap.getOrDefault(bankSynDo.getLong("e_bank_id"), Constants.ZERO)));
            }
        } else if ("cfm_loanbill_bond".equals(this.getModel().getDataEntityType().getName())) {
            // 按授信额度汇总对应引入的投资额度
            for (DynamicObject investorDo : this.getModel().getEntryEntity("investor_entry")) {
                // For bonds the investor rows on the bill carry both the credit limit and the
                // amount, so no contract reload is needed.
                DynamicObject creditLimitDo = investorDo.getDynamicObject("e_creditlimit");
                if (EmptyUtil.isEmpty(creditLimitDo)) continue;

                BigDecimal tempVal = bizAmtMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                bizAmtMap.put(creditLimitDo.getLong("id"), tempVal.add(investorDo.getBigDecimal("e_investamount")));
            }
        }
        // 不存在授信额度
        if (EmptyUtil.isEmpty(bizAmtMap)) return;

        Map<Long, BigDecimal> bankSynMap = new HashMap<>(16);
        // Guarantee-use records sourced from these credit limits; each one maps a limit to a
        // guarantee contract.
        DynamicObjectCollection gcBills = GuaranteeUseHelper.getGuaranteeUseBills(bizAmtMap.keySet());
        for (DynamicObject gcBill : gcBills) {
            BigDecimal bizAmount = bankSynMap.get(gcBill.getLong("gcontract"));

            if (bizAmount == null) bizAmount = BigDecimal.ZERO;
            // Amounts of all limits that feed the same guarantee contract add up. Continuing the
            // example, a record L1 to contract G gives {G: 1000}.
            bizAmount = bizAmount.add(bizAmtMap.get(gcBill.getLong("gsrcbillid")));

            bankSynMap.put(gcBill.getLong("gcontract"), bizAmount);
        }
        // 赋值
        for (int rowIdx = 0; rowIdx < entrys.size(); rowIdx++) {
            // Rows are matched by guarantee contract id; rows whose contract is not fed by any
            // credit limit are left unchanged.
            Long gcContractId = entrys.get(rowIdx).getDynamicObject("gcontract").getLong("id");
            if (bankSynMap.containsKey(gcContractId)) {
                BigDecimal gcRatio = entrys.get(rowIdx).getBigDecimal("gratio");
                // gamount = contract amount × gratio / 100, e.g. 1000 × 30 / 100 = 300. It is
                // written without firing property-change events, so this plugin's propertyChanged
                // is not re-entered.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gamount",
                        bankSynMap.get(gcContractId).multiply(gcRatio).divide(Constants.ONE_HUNDRED), rowIdx);
            }
        }
    }

    /**
     * 根据担保合同,比例生成对外担保记录
     */
    private void buildGuaranteeEntry() {
        // Rebuilds entry_gcontract from scratch: one row per non-zero, non-skipped guarantee-use
        // record sourced from the loan contract, in id order, passed to batchFillEntity.
        DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isEmpty(contractBillF7)) {
            return;
        }
        // Records are matched by the contract's primary key as their source bill id.
        QFilter idFilter = new QFilter("gsrcbillid", "=", contractBillF7.getPkValue());
        DynamicObjectCollection gcBills = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{idFilter}, "id");
        if (EmptyUtil.isEmpty(gcBills)) {
            return;
        }
        // Ratios of every record are summed, including ones skipped below for zero ratio or credit
        // guarantee.
        BigDecimal ratioTotal = BigDecimal.ZERO;
        for (DynamicObject gcBIll : gcBills) {
            ratioTotal = ratioTotal.add(gcBIll.getBigDecimal("gratio"));
        }

        // drawamount is the default base; getBankSynBizAmountMap returns null unless the bill is
        // an sl-type cfm_loanbill or a bond bill with investor rows.
        BigDecimal bizAmt = (BigDecimal) this.getModel().getValue("drawamount");
        Map<Long, BigDecimal> bankSynBizAmountMap = getBankSynBizAmountMap(contractBillF7);
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        BigDecimal gAmountTotal = BigDecimal.ZERO;
        List<Map<String, Object>> gcEntryList = new ArrayList<>(gcBills.size());
        for (int i = 0; i < gcBills.size(); i++) {
            DynamicObject gcBIll = gcBills.get(i);
            // Zero-ratio records produce no row. Credit-guarantee records are skipped only when no
            // per-contract amounts exist; see checkCreditGuarantee.
            if (BigDecimal.ZERO.compareTo(gcBIll.getBigDecimal("gratio")) == 0 || checkCreditGuarantee(gcBIll.get("gcontract"), bankSynBizAmountMap)) continue;

            Long gcContractId = gcBIll.getLong("gcontract");
            // When a per-contract amount from credit limits exists, it replaces bizAmt for this
            // row. Later rows that have no entry of their own go back to drawamount.
            bizAmt = bankSynBizAmountMap != null && !EmptyUtil.isEmpty(bankSynBizAmountMap.get(gcContractId)) ? bankSynBizAmountMap.get(gcContractId) : (BigDecimal) this.getModel().getValue("drawamount");

            BigDecimal gAmount;
            // When the ratios of all guarantee-use records sum to exactly 100 and no per-contract
            // amounts are in use, the last record gets the remainder so that the rounded shares
            // add up to bizAmt. Example: bizAmt
            // 100.00 split at 33.33/33.33/33.34 gives 33.33 + 33.33 + 33.34 = 100.00 with no
            // rounding drift. This only holds if the last record is not skipped, since the skip
            // check runs before this point.
            if (Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 && i == gcBills.size() - 1
                    && (bankSynBizAmountMap == null || bankSynBizAmountMap.isEmpty())) {
                gAmount = bizAmt.subtract(gAmountTotal);
            } else {
                BigDecimal gRatio = gcBIll.getBigDecimal("gratio");
                // Rounded HALF_UP to the currency's amount precision. Example: 1000.00 × 33.33 /
                // 100 = 333.30 at precision 2.
                gAmount = bizAmt.multiply(gRatio).divide(Constants.ONE_HUNDRED, currency.getInt("amtprecision"), RoundingMode.HALF_UP);
                gAmountTotal = gAmountTotal.add(gAmount);
            }
            Map<String, Object> gcEntry = genRowMap(gcBIll, gAmount);
            gcEntryList.add(gcEntry);
        }
        // The list may be empty when every record was skipped.
        TmcViewInputHelper.batchFillEntity("entry_gcontract", (AbstractFormDataModel) this.getModel(), gcEntryList);
    }

    /**
     * Issues one gm_guaranteecontract query per call, so buildGuaranteeEntry queries once per
     * remaining record.
     */
    private boolean checkCreditGuarantee(Object contractId, Map<Long, BigDecimal> bankSynBizAmountMap) {
        DynamicObject guaranteeContract = TmcDataServiceHelper.loadSingle("gm_guaranteecontract", "guarantee",
                new QFilter[]{new QFilter("id", "=", contractId)});
        // A missing contract or a contract with no guarantee type is never treated as a credit
        // guarantee.
        if (EmptyUtil.isEmpty(guaranteeContract) || EmptyUtil.isEmpty(guaranteeContract.getDynamicObject("guarantee"))) {
            return false;
        }
        // True only when the guarantee type has creditguarantee set, the bill entity is
        // cfm_loanbill or creditm_limit_framework, and no per-contract amount map is in use.
        return guaranteeContract.getDynamicObject("guarantee").getBoolean("creditguarantee")
                && Arrays.asList("cfm_loanbill", "creditm_limit_framework").contains(this.getModel().getDataEntityType().getName())
                && (bankSynBizAmountMap == null || bankSynBizAmountMap.isEmpty());
    }

    /**
     * Parsed as A || (!B && !C): null when there is no contract, or when the bill is neither an
     * sl-type cfm_loanbill nor a cfm_loanbill_bond with investor rows. Otherwise returns guarantee
     * contract id to summed amount, which can be empty.
     */
    private Map<Long, BigDecimal> getBankSynBizAmountMap(DynamicObject loanContractBill) {
        if (EmptyUtil.isEmpty(loanContractBill)
                || !("cfm_loanbill".equals(this.getModel().getDataEntityType().getName()) && "sl".equals(loanContractBill.getString("loantype")))
                && !("cfm_loanbill_bond".equals(this.getModel().getDataEntityType().getName()) && !EmptyUtil.isEmpty(this.getModel().getEntryEntity("investor_entry")))) {
            return null;
        }
        Map<Long, BigDecimal> bankSynMap = new HashMap<>(16);
        if ("cfm_loanbill".equals(this.getModel().getDataEntityType().getName())) {
            // Share amount per bank id from the bill's own syndicate rows; duplicate bank ids make
            // toMap throw.
            Map<Long, BigDecimal> loanBankSynMap = this.getModel().getEntryEntity("banksyndicate_entry").stream()
                    .collect(Collectors.toMap(k -> k.getLong("e_bank_id"), v -> v.getBigDecimal("e_shareamount")));
            // 获取银团贷款业务引入额度
            loanContractBill = BusinessDataServiceHelper.loadSingle("cfm_loancontractbill", "banksyndicate_entry,banksyndicate_entry.e_bank_id,banksyndicate_entry.e_creditlimit", new QFilter[]{new QFilter("id", "=", loanContractBill.getLong("id"))});
            for (DynamicObject bankSynDiCateDo : loanContractBill.getDynamicObjectCollection("banksyndicate_entry")) {
                // The credit-limit property name on the contract's syndicate row comes from
                // GuaranteeUseHelper rather than being written here.
                DynamicObject creditLimitDo = bankSynDiCateDo.getDynamicObject(GuaranteeUseHelper.getBizPropName("cfm_loancontractbill", "entry_creditlimit"));
                if (EmptyUtil.isEmpty(creditLimitDo)) continue;
                BigDecimal tempVal = bankSynMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                bankSynMap.put(creditLimitDo.getLong("id"), tempVal.add(loanBankSynMap.getOrDefault(bankSynDiCateDo.getLong("e_bank_id"), Constants.ZERO)));
            }
        } else if ("cfm_loanbill_bond".equals(this.getModel().getDataEntityType().getName())) {
            Map<Long, BigDecimal> loanBankSynMap = this.getModel().getEntryEntity("investor_entry").stream()
                    .collect(Collectors.toMap(k -> k.getLong("e_investorid"), v -> v.getBigDecimal("e_investamount")));
            // 获取投资人引入额度
            loanContractBill = BusinessDataServiceHelper.loadSingle("cfm_loancontract_bo", "investor_entry,investor_entry.e_investorid,investor_entry.e_creditlimit_inv", new QFilter[]{new QFilter("id", "=", loanContractBill.getLong("id"))});
            for (DynamicObject bankSynDiCateDo : loanContractBill.getDynamicObjectCollection("investor_entry")) {
                // Investors listed on the contract but absent from the bill add zero to their
                // credit limit's total.
                DynamicObject creditLimitDo = bankSynDiCateDo.getDynamicObject(GuaranteeUseHelper.getBizPropName("cfm_loancontract_bo", "head_creditlimit"));
                if (EmptyUtil.isEmpty(creditLimitDo)) continue;
                BigDecimal tempVal = bankSynMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                bankSynMap.put(creditLimitDo.getLong("id"), tempVal.add(loanBankSynMap.getOrDefault(bankSynDiCateDo.getLong("e_investorid"), Constants.ZERO)));
            }
        }

        Map<Long, BigDecimal> resultMap = new HashMap<>(16);
        // Guarantee-use records sourced from the collected credit-limit ids.
        DynamicObjectCollection gcBills = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{new QFilter("gsrcbillid", "in", bankSynMap.keySet())}, "id");

        for (DynamicObject gcBill : gcBills) {
            BigDecimal bizAmount = resultMap.get(gcBill.getLong("gcontract"));

            if (bizAmount == null) bizAmount = BigDecimal.ZERO;
            // A record whose source id has no summed amount adds zero instead of failing.
            bizAmount = bizAmount.add(bankSynMap.get(gcBill.getLong("gsrcbillid")) == null ? BigDecimal.ZERO : bankSynMap.get(gcBill.getLong("gsrcbillid")));

            resultMap.put(gcBill.getLong("gcontract"), bizAmount);
        }
        return resultMap;
    }

    private String getParentViewFormId() {
        // The parent page is fetched without plugins; only its form id is read.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        return parentView instanceof BillView ?
                ((BillView) parentView).getFormId() : parentView instanceof ListView ?
                ((ListView) parentView).getBillFormId() : null;
    }

    /**
     * Copies one guarantee-use record into a row map whose keys are entry_gcontract field names;
     * the joined gcontract.amount and gcontract.currency land in gcontractamount and
     * gcontractcurrency.
     */
    private Map<String, Object> genRowMap(DynamicObject guaranteeUseBill, BigDecimal gAmount) {
        Map<String, Object> gcEntry = new HashMap<>(16);
        gcEntry.put("gcontract", guaranteeUseBill.get("gcontract"));
        gcEntry.put("gamount", gAmount);
        gcEntry.put("gratio", guaranteeUseBill.get("gratio"));
        gcEntry.put("gcontractamount", guaranteeUseBill.get("gcontract.amount"));
        gcEntry.put("gcontractcurrency", guaranteeUseBill.get("gcontract.currency"));
        gcEntry.put("gexchrate", guaranteeUseBill.get("gexchrate"));
        gcEntry.put("gcomment", guaranteeUseBill.get("gcomment"));
        gcEntry.put("gsrcbilltype", guaranteeUseBill.get("gsrcbilltype"));
        gcEntry.put("gsrcbillid", guaranteeUseBill.get("gsrcbillid"));
        return gcEntry;
    }
}
