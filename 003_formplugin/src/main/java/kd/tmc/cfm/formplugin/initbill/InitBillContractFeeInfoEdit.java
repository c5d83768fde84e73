/*
 * Adds fee-row handling for a contract business init bill on top of AbsInitBillFeeInfoEdit. It
 * names "feedetail" as the fee entry, passes fee property names through unchanged, and, after the
 * parent's own handling, sends each fee-field change to a change handler the parent class
 * supplies.
 */
package kd.tmc.cfm.formplugin.initbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

/**
 * 合同业务手续费信息展开
 */
public class InitBillContractFeeInfoEdit extends AbsInitBillFeeInfoEdit {

    @Override
    String getFeeProp(String srcFeeProp) {
        // Identity mapping: the name the caller passes in is the property name used on this form.
        return srcFeeProp;
    }

    @Override
    String getFeeEntryProp() {
        return "feedetail";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read, so when one event carries changes to
        // several rows, only the first row is handled here.
        int currentRowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "feescheme":
                // 手续费方案
                feeSchemeChgEvt(-1, currentRowIndex, (DynamicObject) newValue);
                break;
            case "feeoppunit":
                // 对方单位
                oppUnitChgEvt(currentRowIndex, (DynamicObject) newValue);
                break;
            case "feeoppunittype":
                // 联动清空 feeoppunittext、feeoppacctbank、feeoppbebank
                this.getModel().setValue("feeoppunittext", null, currentRowIndex);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "feeoppacctbank", null, currentRowIndex);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "feeoppbebank", null, currentRowIndex);
                break;
            case "feerate":
                amtCalChgEvt(-1, currentRowIndex, propertyName);
                break;
            // Fee amount, exchange rate and fee currency share one recalculation. feerate goes
            // through amtCalChgEvt instead, which also receives the property name.
            case "feeamt":
            case "excrate":
            case "feecurrency":
                currencyChgEvt(-1, currentRowIndex);
                break;
            default:
                break;
        }
    }
}
