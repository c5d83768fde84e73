/*
 * Connects the bond bill's investor entry to the credit-limit logic of
 * AbstractCreditLimitEditPlugin: the overrides name the per-row credit fields, map the head and
 * row fields the base class reads, and supply the product's credit type and ratio and the status
 * that decides pre-occupation. Each investor row carries its own credit limit with a use currency
 * and amount. Editing a row's investor type, name or amount clears that row's limit. Rows whose
 * investor type is OTHER have the limit cell disabled. Several hooks read the entry's current row
 * index, so they act on whichever row the user is on.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

public class BondBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * Ties the row-level credit limit field to investor_entry, so the base class treats the limit
     * as a per-row value; the capacity of 1 matches the single pair.
     */
    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = new HashMap<>(1);
        fieldMap.put(this.getCreditLimitField(), "investor_entry");
        return fieldMap;
    }

    /**
     * Keys are the generic names the base class asks for and values are this form's fields. The
     * lending party is the row's investor id, the drawn amount is the row's invest amount, and the
     * period runs from bizdate to expiredate.
     */
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_investorid");
        propertys.put("drawamount", "e_investamount");
        propertys.put("startDate", "bizdate");
        propertys.put("endDate", "expiredate");
        propertys.put("currency", "currency");
        return propertys;
    }

    /**
     * Lists the two mapped values that live on investor_entry rows; every other mapped field is
     * read from the bill head.
     */
    protected Set<String> getEntryFields() {
        Set<String> entryFields = new HashSet<>();
        entryFields.add("e_investorid");
        entryFields.add("e_investamount");
        return entryFields;
    }

    /**
     * Returns 0 rather than null when the bond product has no credit type.
     */
    protected Long getCreditTypeId() {
        DynamicObject finProduct = getFinProduct();
        DynamicObject credittype = finProduct.getDynamicObject("credittype");
        return credittype != null ? credittype.getLong("id") : 0L;
    }

    /**
     * Credit is pre-occupied only while the bill is in the saved status; any other status value,
     * null included, gives false.
     */
    public boolean isPreOccupy() {
        Object status = this.getModel().getValue("billstatus");
        return BillStatusEnum.SAVE.getValue().equals(status);
    }

    /**
     * Chooses the ratio in priority order. With no head credit limit, it returns the product's
     * ratio, or 100 when there is no product. Otherwise it uses a "ratio" value in the page cache,
     * then the ratio on the credit use bill of an already saved bill, then the product ratio.
     * Example: a limit is set, the cache is empty and the bill has no id yet, so the product ratio
     * is returned.
     */
    protected BigDecimal setCreditRatio() {
        DynamicObject creditLimit = (DynamicObject) this.getModel().getValue("creditlimit");
        DynamicObject finProduct = getFinProduct();
        BigDecimal creditRatio = finProduct != null ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
        if (creditLimit == null) {
            return creditRatio;
        }
        if (this.getPageCache().get("ratio") != null) {
            // The cached text is parsed directly, so it must hold a valid decimal.
            return new BigDecimal(this.getPageCache().get("ratio"));
        }
        if (EmptyUtil.isNoEmpty(this.getModel().getValue("id"))) {
            //写入用信比例，从台账上获取
            DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill((Long) this.getModel().getValue("id"), "cfm_loanbill");
            if (creditUseBill != null) {
                return creditUseBill.getBigDecimal("creditratio");
            }
        }
        return creditRatio;
    }

    private DynamicObject getFinProduct() {
        return (DynamicObject) this.getModel().getValue("finproduct");
    }

    /**
     * The bond product's name serves as the credit variety.
     */
    protected String getCreditVariety() {
        DynamicObject finProduct = getFinProduct();
        return finProduct.getString("name");
    }

    /**
     * Reads the amount from the current investor row only, the same row that
     * checkCreditlimitParams and creditType inspect.
     */
    protected BigDecimal getAmount() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        return (BigDecimal) this.getModel().getValue("e_investamount", rowIdx);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if ("investor_entry".equals(entryName)) {
            // Before the row goes, clear its head credit-limit prop so the base class releases
            // that row's credit. Every index in getRowIndexs is cleared.
            for (int rowIndex : e.getRowIndexs()) {
                this.getModel().setValue(GuaranteeUseHelper.getBizPropName(this.getModel().getDataEntityType().getName(), "head_creditlimit"),
                        null, rowIndex);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Sets the enabled state of every row's limit cell from its investor type, so a loaded
        // bill shows OTHER rows locked, as controlCredit does for one row during edits.
        super.afterBindData(e);
        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            enableCredit(i);
        }
    }

    @Override
    protected void setCreditUseFields() {
        // After the base class fills the use fields, each row without a credit limit has its
        // credit currency and amount cleared without property-change events, so the clearing does
        // not re-enter propertyChanged. The grid is then refreshed once for all rows.
        super.setCreditUseFields();
        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            Object eLimit = this.getModel().getValue("e_creditlimit", i);
            if (EmptyUtil.isEmpty(eLimit)) {
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), i, new String[]{"e_creditcurrency", "e_creditamt"});
            }
        }
        this.getView().updateView("investor_entry");
    }

    public boolean isSubmitReCreate() {
        return false;
    }


    /**
     * Gathers one message for each missing item (currency, bond product, the current row's
     * investor, and an amount above zero) into a single tip shown for 6000 ms. Returns true only
     * when no message was added. Example: currency set, product empty, amount 0 gives two messages
     * and false.
     */
    public boolean checkCreditlimitParams() {
        StringBuilder errorMessage = new StringBuilder();
        if (this.getModel().getValue("currency") == null) {
            errorMessage.append(ResManager.loadKDString("请先填写发行币种。", "BondBillCreditLimitPlugin_0", "tmc-cfm-formplugin", new Object[0]));
        }
        if (this.getModel().getValue("finproduct") == null) {
            errorMessage.append(ResManager.loadKDString("请先填写债券品种。", "BondBillCreditLimitPlugin_1", "tmc-cfm-formplugin", new Object[0]));
        }
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        if (this.getModel().getValue("e_investorid", rowIdx) == null) {
            errorMessage.append(ResManager.loadKDString("请先填写主要投资人。", "BondBillCreditLimitPlugin_2", "tmc-cfm-formplugin", new Object[0]));
        }
        if (((BigDecimal) this.getModel().getValue("e_investamount", rowIdx)).compareTo(BigDecimal.ZERO) <= 0) {
            errorMessage.append(ResManager.loadKDString("请先填写金额。", "BondBillCreditLimitPlugin_3", "tmc-cfm-formplugin", new Object[0]));
        }
        if (EmptyUtil.isNoEmpty(errorMessage.toString())) {
            this.getView().showTipNotification(errorMessage.toString(), 6000);
        }
        return EmptyUtil.isNoEmpty(errorMessage.toString()) ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Customer investors map to the business-partner credit type; every other investor type, null
     * included, maps to financial organization.
     */
    protected String creditType() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        String investorType = this.getModel().getEntryEntity("investor_entry").get(rowIdx).getString("e_investortype");
        if (CreditorTypeEnum.CUSTOM.getValue().equals(investorType)) {
            return CreditFinTypeEnum.BIZPARTNER.getValue();
        }
        return CreditFinTypeEnum.FINORG.getValue();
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
        switch (prop) {
            case "e_investortype":
                clearFieldVal("e_investorname", "e_investorid", this.getCreditLimitField());
                controlCredit();
                break;
            case "e_investamount":
            case "e_investorname":
                clearFieldVal(this.getCreditLimitField());
                break;
        }
    }

    /**
     * Resets each field to its own empty value: an empty string for the name, 0 for the investor
     * id and null for anything else. These setValue calls raise property changes, so clearing the
     * name also reaches the e_investorname case above.
     */
    private void clearFieldVal(String... fields) {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        for (String field : fields) {
            if ("e_investorname".equals(field)) {
                this.getModel().setValue(field, "", rowIdx);
            } else if ("e_investorid".equals(field)) {
                this.getModel().setValue(field, Integer.valueOf(0), rowIdx);
            } else {
                this.getModel().setValue(field, null, rowIdx);
            }
        }
    }

    private void controlCredit() {
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        enableCredit(rowIdx);
    }

    /**
     * Disables only this row's credit limit cell, and only when the investor type is OTHER; null
     * or any other type leaves it enabled.
     */
    protected void enableCredit(int rowIdx) {
        String investorType = (String) this.getModel().getValue("e_investortype", rowIdx);
        this.getView().setEnable(!CreditorTypeEnum.OTHER.getValue().equals(investorType), rowIdx, new String[]{this.getCreditLimitField()});
    }

    /**
     * These three names point the base class at this form's per-row credit use amount, currency
     * and limit columns.
     */
    protected String getCreditUseAmtField() {
        return "e_creditamt";
    }

    protected String getCreditUseCurrencyField() {
        return "e_creditcurrency";
    }

    protected String getCreditLimitField() {
        return "e_creditlimit";
    }
}
