/*
 * Bill plugin for an initial loan bill that maintains the bank syndicate entry. When the loan type
 * is SL, it keeps one manage-bank row whose bank follows the creditor and whose role and bank
 * cells are locked and cannot be deleted; for other types the syndicate entry is cleared. Each
 * syndicate row's credit limit can only be picked through an F7 that receives a CreditLimitUseBean
 * built from the bill. The result returns through closedCallBack, which also fills the used amount
 * and currency. Changing a row's bank or share amount clears its limit, and changing the limit
 * reloads the linked guarantee contracts. On binding, used amounts are refreshed from stored
 * credit-use records.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.InitBillCreditLinkGmHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class InitBillBankCreditLimitEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * e_bankrole value that marks the manage-bank row in banksyndicate_entry.
     */
    public static final String MANAGE_BANK = "MB"; //管理行

    /**
     * The manage row is locked first, then the used amounts are refreshed; both do nothing unless
     * the loan type is SL.
     */
    @Override
    public void afterBindData(EventObject e) {
        //控制管理行不可编辑
        enableManageBank();
        //控制是否显示已使用授信额度
        controlCreditLimit();
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // If any row selected for deletion is a manage row, the whole deletion is cancelled,
        // including the other selected rows.
        if ("banksyndicate_entry".equals(e.getEntryProp().getName())) {
            //管理行不允许删除
            for (int rowIndex : e.getRowIndexs()) {
                if (MANAGE_BANK.equals(getModel().getValue("e_bankrole", rowIndex))) {
                    this.getView().showTipNotification(ResManager.loadKDString("不能删除管理行。", "InitBillBankCreditLimitEdit_0", "tmc-cfm-formplugin", new Object[0]));
                    e.setCancel(true);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change is read; for e_creditlimit these are the old and new credit-limit
        // objects passed to dealGContract.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (key) {
            case "loantype":
                // Switching to SL zeroes creditamount and clears creditlimit on every loanentry
                // row, then ensures the manage row exists. Any other type deletes all syndicate
                // rows.
                if (BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))) {
                    for (int i = 0; i < getModel().getEntryRowCount("loanentry"); i++) {
                        getModel().setValue("creditamount", BigDecimal.ZERO, i);
                        getModel().setValue("creditlimit", null, i);
                    }
                    //新建管理行
                    setManageBankInfo();
                } else {
                    getModel().deleteEntryData("banksyndicate_entry");
                }
                break;
            case "creditortype":
            case "creditor":
                // A new creditor or creditor type moves into the manage row's bank, but only for
                // SL loans.
                if (BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))) {
                    //根据放款主体重新设置管理行
                    setManageBankInfo();
                }
                break;
            case "e_bank":
            case "e_shareamount":
                // The limit was chosen for this row's bank and share amount (both go into the F7
                // bean), so it is cleared. The clear then reaches the e_creditlimit case with the
                // old limit.
                getModel().setValue("e_creditlimit", null, e.getChangeSet()[0].getRowIndex());
                break;
            case "e_creditlimit":
                dealGContract(newValue, oldValue, e.getChangeSet()[0].getRowIndex());
                break;
        }
    }

    /**
     * Does nothing while loanentry has no rows. The old limit's guarantee-use bills drive clearing
     * and reloading of contract links, then the new limit's bills create or update links for the
     * changed row.
     */
    private void dealGContract(Object newValue, Object oldValue, int curRowIdx) {
        // 明细没有分行时，不维护加载
        if(EmptyUtil.isEmpty(getModel().getEntryEntity("loanentry"))){
            return;
        }
        DynamicObject oldCreditLimit = (DynamicObject)oldValue;
        DynamicObject newCreditLimit = (DynamicObject)newValue;
        if(EmptyUtil.isNoEmpty(oldCreditLimit)){
            DynamicObjectCollection oldGuaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(oldCreditLimit.getLong("id"));
            // 清空原有的gcontractid， 并重新加载关联的合同
            InitBillCreditLinkGmHelper.clearAndReloadSlEntryRow(this.getView(), getModel(), oldGuaranteeUseBills);
        }
        if(EmptyUtil.isNoEmpty(newCreditLimit)){
            DynamicObjectCollection newGuaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(newCreditLimit.getLong("id"));
            // 创建或更新当前行的 gcontractid
            InitBillCreditLinkGmHelper.createOrUpdateSlEntryRow(this.getView(), getModel(), newGuaranteeUseBills, curRowIdx);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes the e_creditlimit F7 through beforeF7Select so the bean and close callback are
        // attached.
        BasedataEdit creditLimit = this.getControl("e_creditlimit");
        creditLimit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        Control control = (Control) event.getSource();
        String key = control.getKey();
        if ("e_creditlimit".equals(key)) {
            String sourceMethod = event.getSourceMethod();

            // 不支持直接录入，只能通过F7选择授信额度
            if ("getLookUpList".equals(sourceMethod) || "setItemByNumber".equals(sourceMethod)) {
                this.getView().showTipNotification(CfmFormResourceEnum.InitBillCreditLimitEdit_0.loadKDString());
                event.setCancel(true);
                this.getModel().setValue(key, null);
                return;
            }
            // The syndicate entry's current row is the row whose limit is being picked;
            // closedCallBack reads the same current row.
            int rowIndex = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
            // 信用信息必录性校验
            String message = creditLimitParamsCheck(rowIndex);
            // Each missing required field adds its own message, and any message blocks the F7 from
            // opening.
            if (EmptyUtil.isNoEmpty(message)) {
                this.getView().showTipNotification(message);
                event.setCancel(true);
                return;
            }
            CreditLimitUseBean useBean = new CreditLimitUseBean();

            // Contract and row ids are generated before saving so the credit-use record can refer
            // to them. They are stored back on the bill, so later F7 opens reuse the same ids and
            // controlCreditLimit can match records to rows by bankentryid.
            Long loanContractId = (Long) getModel().getValue("loancontractid");
            if (EmptyUtil.isEmpty(loanContractId)) {
                loanContractId = DB.genLongId(EntityMetadataCache.getDataEntityType("cfm_loancontractbill").getAlias());
                getModel().setValue("loancontractid", loanContractId);
            }
            useBean.setPkId(loanContractId);

            Long entryId = (Long) getModel().getValue("bankentryid");
            if (EmptyUtil.isEmpty(entryId)) {
                entryId = DB.genLongId(EntityMetadataCache.getDataEntityType("cfm_loancontractbill").getAlias());
                getModel().setValue("bankentryid", entryId);
            }

            useBean.setSourceBillEntryId(entryId);
            DynamicObject company = (DynamicObject) getModel().getValue("org");
            // A bill without an org sends 0 as the org id.
            Long orgId = EmptyUtil.isNoEmpty(company) ? (Long) company.getPkValue() : 0L;
            useBean.setEntityName("cfm_loancontractbill");
            useBean.setOrgId(orgId);
            // Bank, currency and financing product are dereferenced without null checks;
            // creditLimitParamsCheck has just required each of them.
            useBean.setFinOrgId(((DynamicObject) getModel().getValue("e_bank")).getLong("id"));
            useBean.setCurrencyId((Long) ((DynamicObject) getModel().getValue("currency")).getPkValue());

            DynamicObject financingType = (DynamicObject) getModel().getValue("finproduct");
            useBean.setCreditTypeId(CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) financingType.getPkValue())); // 转换
            useBean.setCreditVariety(financingType.getString("name"));
            // The row's share amount is used as both the business amount and the maximum amount,
            // and no pre-occupation is requested.
            useBean.setBizAmt((BigDecimal) getModel().getValue("e_shareamount", rowIndex));
            useBean.setMaxAmt((BigDecimal) getModel().getValue("e_shareamount", rowIndex));
            useBean.setStartDate((Date) getModel().getValue("startdate", rowIndex));
            useBean.setEndDate((Date) getModel().getValue("enddate", rowIndex));
            useBean.setPreOccupy(false);
            ListShowParameter sp = (ListShowParameter) event.getFormShowParameter();
            // Single selection with the bean under KEY_F7PARAM; closing the list calls
            // closedCallBack with action id KEY_CREDITLIMIT.
            sp.setMultiSelect(false); // 设置成单选
            sp.setCustomParam("KEY_F7PARAM", useBean);
            sp.setCloseCallBack(new CloseCallBack(this, "KEY_CREDITLIMIT"));

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        // Only a String result for KEY_CREDITLIMIT is parsed as JSON into CreditLimitF7ResBean;
        // other results are ignored.
        if (StringUtils.equals("KEY_CREDITLIMIT", actionId) && returnData instanceof String) {
            int rowIndex = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
            CreditLimitF7ResBean res = SerializationUtils.fromJsonString((String) returnData, CreditLimitF7ResBean.class);
            // Setting the limit fires the e_creditlimit change, which runs dealGContract. The
            // amount and currency that follow are written silently.
            getModel().setValue("e_creditlimit", res.getCreditLimitId(), rowIndex);
            // 设置已占用金额
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "e_creditamt", res.getExchangeAmt(), rowIndex);
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "e_creditcurrency", res.getTargetCurrencyId(), rowIndex);
        }
    }

    /**
     * 授信参数校验
     */
    private String creditLimitParamsCheck(int rowIndex) {
        // Messages are concatenated without separators, and an empty string means every required
        // value is present. The text comes from the biz resource chosen by the bill's datasource.
        StringBuilder message = new StringBuilder();
        DynamicObject bizBill = getModel().getDataEntity();
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
        if (EmptyUtil.isEmpty(getModel().getValue("finproduct"))) {
            message.append(bizResource.getCbFinancingTypeNotNull());
        }

        if (EmptyUtil.isEmpty(getModel().getValue("e_bank"))) {
            message.append(ResManager.loadKDString("银行名称不能为空。", "InitBillBankCreditLimitEdit_1", "tmc-cfm-formplugin", new Object[0]));
        }
        if (EmptyUtil.isEmpty(getModel().getValue("currency"))) {
            message.append(bizResource.getCbCurrencyNotNull());
        }

        if (EmptyUtil.isEmpty(getModel().getValue("startdate"))) {
            message.append(bizResource.getInbStartdateNotNull());
        }
        if (EmptyUtil.isEmpty(getModel().getValue("enddate"))) {
            message.append(bizResource.getInbEnddateNotNull());
        }
        if (EmptyUtil.isEmpty(getModel().getValue("e_shareamount", rowIndex))) {
            message.append(bizResource.getLbCreditamountCheckNull());
        }

        return message.toString();
    }

    /**
     * Adds a first row if the entry is empty. The first existing manage row gets the creditor as
     * its bank. If none exists, row 0 is marked as manage row and given the creditor as bank,
     * replacing any bank it already had.
     */
    private void setManageBankInfo() {
        if (getModel().getEntryRowCount("banksyndicate_entry") == 0) {
            getModel().createNewEntryRow("banksyndicate_entry");
        }
        for (int rowIndex = 0; rowIndex < getModel().getEntryRowCount("banksyndicate_entry"); rowIndex++) {
            if (MANAGE_BANK.equals(getModel().getValue("e_bankrole", rowIndex))) {
                getModel().setValue("e_bank", getModel().getValue("creditor"), rowIndex);
                enableManageBank();
                return;
            }
        }
        getModel().setValue("e_bankrole", MANAGE_BANK, 0);
        getModel().setValue("e_bank", getModel().getValue("creditor"), 0);
        enableManageBank();
    }

    /**
     * Only the first manage row found is locked, and nothing happens for non-SL loans.
     */
    private void enableManageBank() {
        if (BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))) {
            for (int rowIndex = 0; rowIndex < getModel().getEntryRowCount("banksyndicate_entry"); rowIndex++) {
                if (MANAGE_BANK.equals(getModel().getValue("e_bankrole", rowIndex))) {
                    //管理行不可编辑银行角色和银行
                    getView().setEnable(false, rowIndex, new String[]{"e_bankrole", "e_bank"});
                    return;
                }
            }
        }
    }

    /**
     * Runs only for SL loans that already have a contract id and at least one syndicate row.
     */
    private void controlCreditLimit() {
        Long loanContractId = (Long) getModel().getValue("loancontractid");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("banksyndicate_entry");
        if (!BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype")) || EmptyUtil.isEmpty(loanContractId) || EmptyUtil.isEmpty(entryEntity)) {
            return;
        }
        DynamicObject[] creditUses = TmcDataServiceHelper.load("cfm_credituse", "id,realamt,creditratio,currency,sourcebillid,sourcebillentryid",
                new QFilter[]{new QFilter("sourcebillid", "=", loanContractId), new QFilter("sourcetype", "=", "cfm_loancontractbill")});

        int loanEntryCount = getModel().getEntryRowCount("banksyndicate_entry");
        // Maps bankentryid to row index for rows that hold a limit; rows without a limit are never
        // refreshed.
        Map<Long, Integer> rowMap = new HashMap<>();
        //先遍历出已选择授信额度的行
        for (int i = 0; i < loanEntryCount; i++) {
            if (EmptyUtil.isNoEmpty(getModel().getValue("e_creditlimit", i))) {
                rowMap.put(((Long) getModel().getValue("bankentryid", i)), i);
            }
        }
        // Each credit use whose sourcebillentryid matches a mapped row writes its realamt and
        // currency silently. Unmatched uses are skipped, and when several uses match one row the
        // last one wins.
        for (DynamicObject creditUs : creditUses) {
            long billId = creditUs.getLong("sourcebillentryid");
            Integer rowIdex = rowMap.get(billId);
            if(rowIdex == null){
                continue;
            }
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "e_creditamt", creditUs.getBigDecimal("realamt"), rowIdex);
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "e_creditcurrency", creditUs.getDynamicObject("currency"), rowIdex);
        }

    }


}
