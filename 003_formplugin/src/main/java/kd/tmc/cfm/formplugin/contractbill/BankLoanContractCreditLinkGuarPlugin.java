/*
 * Keeps guarantee-use entry rows in step with the credit limit chosen on bank loan contracts and
 * on synchronous-draw loan contracts. When the changed field is the credit limit property for
 * either form, the guarantee-use bills of the new limit are used to create or update rows, and
 * those of the old limit are used to clear and reload rows. setEnable then refreshes editability.
 * Every other change is handed to the parent CreditLimitLinkGuaranteePlugin.
 */
package kd.tmc.cfm.formplugin.contractbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.formplugin.common.LoanCreditLinkGmHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.guaranteeuse.CreditLimitLinkGuaranteePlugin;

/**
 * 授信额度占用释放担保额度
 *
 */
public class BankLoanContractCreditLinkGuarPlugin extends CreditLimitLinkGuaranteePlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change-set entry is read; its row index is later passed on to identify
        // the changed entry row.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        String formId = this.getModel().getDataEntityType().getName();
        // cfm_loancontractbill 银行借款合同的授信额度变化
        if (("cfm_loancontractbill".equals(formId) && LoanTypeEnum.BANKSLOAN.getValue().equals(this.getModel().getValue("loantype")) && propertyName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "entry_creditlimit")))
                // cfm_loancontract_bo 同步提款时的授信额度变化
                || ("cfm_loancontract_bo".equals(formId) && propertyName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "head_creditlimit")) && (boolean) this.getModel().getValue("issyncdraw"))) {
            if (EmptyUtil.isNoEmpty(newValue)) {
                // The credit-use bill is looked up by this bill's id together with its form id.
                DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill((Long) this.getModel().getValue("id"), formId);
                DynamicObject newCreditLimit = (DynamicObject) newValue;
                if ("cfm_loancontract_bl_l".equals(formId)) {
                    final QFilter qFilter = new QFilter("billno", "=", this.getModel().getValue("lenderapplyno"));
                    DynamicObject loanApplyDo = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply", qFilter.toArray());
                    if (EmptyUtil.isNoEmpty(loanApplyDo)) {
                        creditUseBill = CreditLimitServiceHelper.getCreditUseBill(loanApplyDo.getLong("id"), "cfm_loan_apply");
                    }
                }
                DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(newCreditLimit.getLong("id"));
                // The changed row index is passed so the helper can place the rows built from the
                // new limit.
                LoanCreditLinkGmHelper.createOrUpdateSlEntryRow(this.getView(), this.getModel(), guaranteeUseBills, creditUseBill, e.getChangeSet()[0].getRowIndex());
            }
            // Both branches can run in one change. Replacing limit A with limit B first builds
            // rows for B, then clears and reloads using A's guarantee-use bills.
            if (EmptyUtil.isNoEmpty(oldValue)) {
                DynamicObject oldCreditLimit = (DynamicObject) oldValue;
                DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(oldCreditLimit.getLong("id"));
                LoanCreditLinkGmHelper.clearAndReloadSlEntryRow(this.getView(), this.getModel(), guaranteeUseBills);
            }
            setEnable();
        } else {
            super.propertyChanged(e);
        }
    }

}
