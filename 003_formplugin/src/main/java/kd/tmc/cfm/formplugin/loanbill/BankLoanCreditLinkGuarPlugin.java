/*
 * Watches credit limit changes on loan bills and rebuilds the guarantee rows linked to the chosen
 * limit; all other property changes go to CreditLimitLinkGuaranteePlugin. It intercepts the entry
 * credit limit field of cfm_loanbill when the loan type is BANKSLOAN, and the header credit limit
 * field of cfm_loanbill_bond; both field names are resolved through
 * GuaranteeUseHelper.getBizPropName. A new limit loads its guarantee-use bills and this bill's
 * credit use bill, then creates or updates rows for the changed row index. An old limit's
 * guarantee-use bills are cleared and reloaded, and setEnable runs afterwards.
 */
package kd.tmc.cfm.formplugin.loanbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.formplugin.common.LoanCreditLinkGmHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.guaranteeuse.CreditLimitLinkGuaranteePlugin;

/**
 * @Description:融资单授信变更时联动担保分录
 */
public class BankLoanCreditLinkGuarPlugin extends CreditLimitLinkGuaranteePlugin {


    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        String formId = this.getModel().getDataEntityType().getName();

        if( ("cfm_loanbill".equals(formId) && LoanTypeEnum.BANKSLOAN.getValue().equals(this.getModel().getValue("loantype")) && propertyName.equals(GuaranteeUseHelper.getBizPropName(this.getModel().getDataEntityType().getName(), "entry_creditlimit")))
                ||("cfm_loanbill_bond".equals(formId) && propertyName.equals(GuaranteeUseHelper.getBizPropName(this.getModel().getDataEntityType().getName(), "head_creditlimit")))){
            // When one limit replaces another, the new limit is applied first and the old limit's
            // rows are handled second.
            if(EmptyUtil.isNoEmpty(newValue)){
                DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill((Long) this.getModel().getValue("id"), formId);
                DynamicObject newCreditLimit = (DynamicObject)newValue;
                DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(newCreditLimit.getLong("id"));
                LoanCreditLinkGmHelper.createOrUpdateSlEntryRow(this.getView(), this.getModel(), guaranteeUseBills,creditUseBill,e.getChangeSet()[0].getRowIndex());
            }
            if(EmptyUtil.isNoEmpty(oldValue)){
                DynamicObject oldCreditLimit = (DynamicObject)oldValue;
                DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(oldCreditLimit.getLong("id"));
                LoanCreditLinkGmHelper.clearAndReloadSlEntryRow(this.getView(), this.getModel(), guaranteeUseBills);
            }
            this.setEnable();
        } else {
            super.propertyChanged(e);
        }
    }

}
