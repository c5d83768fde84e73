/*
 * Handles credit limits on the investor sub-rows ("investor_entry") under each loan row
 * ("loanentry") of an initial loan bill. When the credit-limit selector opens, it builds a
 * CreditLimitUseBean from the current loan row and investor row and passes it to the list form. It
 * generates row ids when they are empty so that later credit-use lookups can match them. Changing
 * an investor's type, name or amount clears the chosen limit. Changing the limit swaps the
 * guarantee rows linked to the old and new limits and then locks those rows. Clicking a loan row
 * fills each investor's used credit currency and amount from credit-use records keyed by the
 * investor entry id.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.CreditUseHelper;
import kd.tmc.cfm.formplugin.common.InitBillCreditLinkGmHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

public class InitBillLoanCreditLimitPlugin extends AbstractCreditLimitEditPlugin implements RowClickEventListener {


    @Override
    public void registerListener(EventObject e) {
        // The superclass registers its own listeners first; the extra row-click listener on the
        // loan grid lets a change of loan row refresh the credit-use figures.
        super.registerListener(e);
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("loanentry");
        entryGrid.addRowClickListener(this);
    }

    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        // A single mapping, hence the initial capacity of 1: the credit-limit field is held on the
        // investor sub-entry.
        Map<String, String> fieldMap = new HashMap<>(1);
        fieldMap.put(getCreditLimitField(), "investor_entry");
        return fieldMap;
    }

    /**
     * Pairs generic credit-use property names with this bill's fields; the financing org and draw
     * amount map to the investor's id and invested amount.
     */
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_investorid");
        propertys.put("drawamount", "e_investamount");
        propertys.put("startDate", "bizdate");
        propertys.put("endDate", "enddate");
        propertys.put("currency", "currency");
        return propertys;
    }

    /**
     * These are the property fields that belong to the investor sub-entry rather than to the loan
     * row or header.
     */
    protected Set<String> getEntryFields() {
        Set<String> entryFields = new HashSet<>();
        entryFields.add("e_investorid");
        entryFields.add("e_investamount");
        return entryFields;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // After data loads, each investor row gets its limit field enabled or disabled by investor
        // type, then credit-carried guarantee rows are locked.
        int entryRowCount =  this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            enableCredit(i);
        }
        setEnable();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        if ("loanentry".equals(entryGrid.getKey())) {
            DynamicObjectCollection entryEntitys = this.getModel().getEntryEntity("investor_entry");
            // Counts investor rows that have a limit but a used amount of exactly zero. The
            // refresh runs only if there is at least one such row. Example: rows (limit, 0) and
            // (limit, 500) give 1, so it refreshes; (limit, 500) alone gives 0, so it returns.
            long vestorLimit = entryEntitys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_vrcreditlimit")) &&
                    BigDecimal.ZERO .compareTo(o.getBigDecimal("e_vrcreditamt")) == 0).count();
            if (vestorLimit == 0L) {
                return;
            }
            this.setCreditUseFields();
        }
    }

    /**
     * Works on the current investor row. A customer investor maps to business-partner credit; any
     * other value, including empty, maps to financial-org credit.
     */
    protected String creditType() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        String investorType = this.getModel().getEntryEntity("investor_entry").get(rowIdx).getString("e_investortype");
        if (CreditorTypeEnum.CUSTOM.getValue().equals(investorType)) {
            return CreditFinTypeEnum.BIZPARTNER.getValue();
        } else {
            return CreditFinTypeEnum.FINORG.getValue();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control)event.getSource()).getKey();
        if ("e_vrcreditlimit".equals(key)) {
            String sourceMethod = event.getSourceMethod();
            // A selector reached by typing or lookup (getLookUpList or setItemByNumber) is refused
            // with a tip, and the field is cleared. Only the full list selector continues.
            if (!"getLookUpList".equals(sourceMethod) && !"setItemByNumber".equals(sourceMethod)) {
                // If required inputs are missing, the selector is cancelled; otherwise the
                // currency and product read below are filled.
                if (!this.checkCreditlimitParams()) {
                    event.setCancel(true);
                } else {
                    int rowIndex = this.getModel().getEntryCurrentRowIndex("investor_entry");
                    CreditLimitUseBean useBean = new CreditLimitUseBean();
                    int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
                    DynamicObject loanEntry = this.getModel().getEntryEntity("loanentry").get(parentIndex);
                    Long loanId = loanEntry.getLong("loanbillid");
                    // Credit use is keyed by the loan row id and the investor row id, which can be
                    // empty on unsaved rows. New ids are generated from the cfm_loancontractbill
                    // table alias and written back, so setCreditUseFields later finds the same
                    // ids.
                    if (EmptyUtil.isEmpty(loanId)) {
                        loanId = DB.genLongId(EntityMetadataCache.getDataEntityType("cfm_loancontractbill").getAlias());
                        this.getModel().setValue("loanbillid", loanId, parentIndex);
                    }

                    useBean.setPkId(loanId);
                    Long investorEntryId = (Long)this.getModel().getValue("e_investorentryid", rowIndex);
                    if (EmptyUtil.isEmpty(investorEntryId)) {
                        investorEntryId = DB.genLongId(EntityMetadataCache.getDataEntityType("cfm_loancontractbill").getAlias());
                        this.getModel().setValue("e_investorentryid", investorEntryId, rowIndex);
                    }

                    useBean.setSourceBillEntryId(investorEntryId);
                    useBean.setCreditFinType(this.creditType());
                    DynamicObject company = (DynamicObject)this.getModel().getValue("org");
                    // A missing org is sent as 0.
                    Long orgId = EmptyUtil.isNoEmpty(company) ? (Long)company.getPkValue() : 0L;
                    useBean.setEntityName("cfm_loanbill_bond");
                    useBean.setOrgId(orgId);
                    useBean.setFinOrgId((Long)this.getModel().getValue("e_investorid", rowIndex));
                    // The unguarded cast relies on currency being filled, which
                    // checkCreditlimitParams requires.
                    useBean.setCurrencyId((Long)((DynamicObject)this.getModel().getValue("currency")).getPkValue());
                    DynamicObject financingType = (DynamicObject)this.getModel().getValue("finproduct");
                    // Without a financing product, the credit type becomes null and the variety an
                    // empty string.
                    useBean.setCreditTypeId(financingType != null ? CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long)financingType.getPkValue()) : null);
                    useBean.setCreditVariety(financingType != null ? financingType.getString("name") : "");
                    // Both the business amount and the maximum amount are set to this investor's
                    // invested amount.
                    useBean.setBizAmt((BigDecimal)this.getModel().getValue("e_investamount", rowIndex));
                    useBean.setMaxAmt((BigDecimal)this.getModel().getValue("e_investamount", rowIndex));
                    // Start and end dates come from the loan row (loaddate and expiredate), not
                    // from the header.
                    useBean.setStartDate((Date)this.getModel().getValue("loaddate", parentIndex));
                    useBean.setEndDate((Date)this.getModel().getValue("expiredate", parentIndex));
                    useBean.setPreOccupy(false);
                    // The list allows only one pick, receives the bean as KEY_F7PARAM, and calls
                    // back to this plugin under the property's name.
                    ListShowParameter sp = (ListShowParameter)event.getFormShowParameter();
                    sp.setMultiSelect(false);
                    sp.setCustomParam("KEY_F7PARAM", useBean);
                    sp.setCloseCallBack(new CloseCallBack(this, event.getProperty().getName()));
                }
            } else {
                this.getView().showTipNotification(CfmFormResourceEnum.InitBillCreditLimitEdit_0.loadKDString());
                event.setCancel(true);
                this.getModel().setValue(key, null);
            }
        }

    }

    /**
     * Credit is never pre-occupied by this bill.
     */
    public boolean isPreOccupy() {
        return false;
    }

    /**
     * The ratio resolves in this order: with no limit selected, the product's ratio (100 when
     * there is no product); then the page-cache "ratio"; then the ratio on the existing credit-use
     * bill for the loan row's loanbillid; otherwise the product fallback. Example: product 80, no
     * cache and no use bill gives 80.
     */
    protected BigDecimal setCreditRatio() {
        DynamicObject creditLimit = (DynamicObject)this.getModel().getValue("e_vrcreditlimit");
        DynamicObject finProduct = this.getFinProduct();
        BigDecimal creditRatio = finProduct != null ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
        if (creditLimit == null) {
            return creditRatio;
        } else if (this.getPageCache().get("ratio") != null) {
            return new BigDecimal(this.getPageCache().get("ratio"));
        } else {
            int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
            long loanBillId = this.getModel().getEntryEntity("loanentry").get(parentIndex).getLong("loanbillid");
            if (EmptyUtil.isNoEmpty(loanBillId)) {
                DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(loanBillId, "cfm_loanbill");
                if (creditUseBill != null) {
                    return creditUseBill.getBigDecimal("creditratio");
                }
            }

            return creditRatio;
        }
    }

    private DynamicObject getFinProduct() {
        return (DynamicObject)this.getModel().getValue("finproduct");
    }

    /**
     * Reads the name without a null check, so it expects the financing product to be set.
     */
    protected String getCreditVariety() {
        DynamicObject finProduct = this.getFinProduct();
        return finProduct.getString("name");
    }

    /**
     * Uses the invested amount of the current investor row.
     */
    protected BigDecimal getAmount() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        return (BigDecimal)this.getModel().getValue("e_investamount", rowIdx);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if ("investor_entry".equals(entryName)) {
            // The credit limit is cleared before the row goes away so that propertyChanged
            // releases the linked guarantee rows. Every selected row is cleared.
            for (int rowIndex : e.getRowIndexs()) {
                this.getModel().setValue("e_vrcreditlimit", (Object)null, rowIndex);
            }
        }
        if ("gmsubentry".equals(entryName)) {
            // A "yes" flag in the page cache lets one guarantee deletion through unchecked and
            // resets the flag to "no".
            if ("yes".equals(this.getView().getPageCache().get("isDeleteGuaranteeEntry"))) {
                this.getView().getPageCache().put("isDeleteGuaranteeEntry", "no");
                return;
            }
            // If any selected row is a credit-carried guarantee, the whole deletion is cancelled
            // with a tip; the first such row ends the loop.
            for (int rowIndex : e.getRowIndexs()) {
                if ((Boolean)this.getModel().getValue("gcreditguarantee", rowIndex)) {
                    this.getView().showTipNotification(ResManager.loadKDString("授信携带过来的担保信息不可以删除。","InitBillLoanCreditLimitPlugin_1","tmc-cfm-formplugin"));
                    e.setCancel(true);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Submitting does not recreate the credit use.
     */
    public boolean isSubmitReCreate() {
        return false;
    }

    /**
     * Requires currency, financing product, invested amount and investor name.
     */
    public boolean checkCreditlimitParams() {
        return TmcViewInputHelper.checkMustInput(getView(), getModel(), false, "currency", "finproduct", "e_investamount", "e_investorname");

    }

    protected Long getSourceBillId() {
        return null;
    }

    protected String getSourceType() {
        return null;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String prop = e.getProperty().getName();
        // Only the first entry of the change set is read, so one change is handled per event.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (prop) {
            case "e_investortype":
                // A new investor type invalidates the investor and its limit. The field
                // editability is then re-evaluated for the row.
                this.clearFieldVal("e_investorname", "e_investorid", this.getCreditLimitField());
                this.controlCredit();
                break;
            case "e_investamount":
                // The sum check runs first. The limit is then cleared because it was chosen
                // against the old amount.
                this.validatorAmt();
                this.clearFieldVal(this.getCreditLimitField());
                break;
            case "e_investorname":
                this.clearFieldVal(this.getCreditLimitField());
                break;
            case "e_vrcreditlimit":
                // The guarantee rows are swapped first. When the limit is cleared, the shown
                // credit currency and amount are also cleared without firing further change
                // events.
                dealGContract(newValue, oldValue, e.getChangeSet()[0].getRowIndex());
                if (newValue == null) {
                    TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), e.getChangeSet()[0].getRowIndex(), "e_vrcreditcurrency", "e_vrcreditamt");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Credit-carried guarantee rows get their contract, exchange rate and comment locked. Other
     * rows are left in whatever state they were in.
     */
    protected void setEnable() {
        for (int rowIndex = 0; rowIndex < this.getModel().getEntryRowCount("gmsubentry"); ++rowIndex) {
            if ((Boolean)this.getModel().getValue("gcreditguarantee", rowIndex)) {
                this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"gcontract", "gexchrate", "gcomment"});
            }
        }
    }

    /**
     * Adds up e_investamount over the current loan row's investors and compares the total with
     * drawamount. An excess only shows an error; the value stays. Example: draw 100 with investors
     * 60 and 50 gives 110, which raises the error.
     */
    private void validatorAmt() {
        int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
        DynamicObject loanEntry = this.getModel().getEntryEntity("loanentry").get(parentIndex);
        BigDecimal drawAmount = loanEntry.getBigDecimal("drawamount");
        DynamicObjectCollection investorEntrys = loanEntry.getDynamicObjectCollection("investor_entry");
        BigDecimal totalMoney = investorEntrys.stream().map((row) -> {
            return row.getBigDecimal("e_investamount");
        }).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        if (drawAmount.compareTo(totalMoney) < 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("投资子分录金额总和不能超过对应发行单金额。", "InitBillLoanCreditLimitPlugin_0", "tmc-cfm-formplugin"));
        }

    }

    /**
     * The guarantee rows from the old limit's guarantee-use bills are cleared and reloaded. Rows
     * from the new limit are created or updated against this investor row. Swapping one limit for
     * another runs both steps.
     */
    private void dealGContract(Object newValue, Object oldValue, int curRowIdx) {
        DynamicObject oldCreditLimit = (DynamicObject)oldValue;
        DynamicObject newCreditLimit = (DynamicObject)newValue;
        DynamicObjectCollection oldGuaranteeUseBills;
        if (EmptyUtil.isNoEmpty(oldCreditLimit)) {
            oldGuaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(oldCreditLimit.getLong("id"));
            InitBillCreditLinkGmHelper.clearAndReloadSlEntryRow(this.getView(), this.getModel(), oldGuaranteeUseBills);
        }

        if (EmptyUtil.isNoEmpty(newCreditLimit)) {
            oldGuaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(newCreditLimit.getLong("id"));
            InitBillCreditLinkGmHelper.createOrUpdateSlEntryRow(this.getView(), this.getModel(), oldGuaranteeUseBills, curRowIdx);
        }
        this.setEnable();
    }

    /**
     * Every field is cleared on the current investor row: the name to "", the investor id to 0,
     * and any other field to null.
     */
    private void clearFieldVal(String... fields) {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        for (String field : fields) {
            if ("e_investorname".equals(field)) {
                this.getModel().setValue(field, "", rowIdx);
            } else if ("e_investorid".equals(field)) {
                this.getModel().setValue(field, 0, rowIdx);
            } else {
                this.getModel().setValue(field, (Object)null, rowIdx);
            }
        }
    }


    private void controlCredit() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        enableCredit(rowIdx);
    }

    /**
     * The credit-limit field is disabled only for the OTHER investor type.
     */
    protected void enableCredit(int rowIdx) {
        String investorType = (String)this.getModel().getValue("e_investortype", rowIdx);
        this.getView().setEnable((!CreditorTypeEnum.OTHER.getValue().equals(investorType)), rowIdx, new String[]{this.getCreditLimitField()});
    }

    protected String getCreditUseAmtField() {
        return "e_vrcreditamt";
    }

    protected String getCreditUseCurrencyField() {
        return "e_vrcreditcurrency";
    }

    protected String getCreditLimitField() {
        return "e_vrcreditlimit";
    }

    @Override
    protected void setCreditUseFields() {
        // Credit-use figures apply only to bond loan types.
        if (!LoanTypeEnum.isBond((String)this.getModel().getValue("loantype"))) {
            return;
        }
        DynamicObjectCollection entryEntitys = this.getModel().getEntryEntity("investor_entry");
        if (EmptyUtil.isEmpty(entryEntitys)) {
            return;
        }
        // At least one investor row must have a limit chosen.
        long vestorLimit = entryEntitys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_vrcreditlimit"))).count();
        if (vestorLimit == 0L) {
            return;
        }
        int loanIdx = this.getModel().getEntryCurrentRowIndex("loanentry");
        Long billId = (Long)this.getModel().getValue("loanbillid", loanIdx);
        // Loads the credit uses for the current loan row's bill id.
        DynamicObjectCollection creditUses = CreditUseHelper.getCreditUses(billId, 0L, "sourcebillentryid,currency,realamt");
        if (EmptyUtil.isEmpty(creditUses)) {
            return;
        }
        // The map is keyed by source entry id; when an id appears twice, the later record wins.
        Map<Long, DynamicObject> creditUseMap = (Map)creditUses.stream().collect(Collectors.toMap((o) -> {
            return o.getLong("sourcebillentryid");
        }, Function.identity(), (v1, v2) -> {
            return v2;
        }));
        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; ++i) {
            if (!EmptyUtil.isEmpty(this.getModel().getValue("e_vrcreditlimit", i))) {
                // The key is the investor entry id generated in beforeF7Select. The values are
                // written without data-changed events so they don't trigger the handlers here.
                long investEntryId = (Long)this.getModel().getValue("e_investorentryid", i);
                DynamicObject creditUse = creditUseMap.get(investEntryId);
                if (!EmptyUtil.isEmpty(creditUse)) {
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "e_vrcreditcurrency", creditUse.getLong("currency"), i);
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "e_vrcreditamt", creditUse.getBigDecimal("realamt"), i);
                }
            }
        }

    }

    /**
     * Returns the product's credit type id, or 0 when the product or its credit type is empty.
     */
    protected Long getCreditTypeId() {
        DynamicObject finProduct = this.getFinProduct();
        DynamicObject creditType = finProduct != null ? finProduct.getDynamicObject("credittype") : null;
        return creditType != null ? creditType.getLong("id") : 0L;
    }
}
