/*
 * Configures the parent's category-plus-text F7 counterpart. On the cim_invest_initbill form it
 * uses the debtor properties, and on any other form the creditor properties. Changes to the
 * counterpart, its type, loan type or e_bank recompute lender nature.
 */
package kd.tmc.cfm.formplugin.initbill;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.cfm.formplugin.bill.AbstractMultCateTextF7Plugin;

public class InitBillCreditorEditPlugin extends AbstractMultCateTextF7Plugin {

    @Override
    protected String getTypePropName() {
        // The form id is checked again on each call, so the three getters always choose the same
        // property family.
        boolean isInvestInit = "cim_invest_initbill".equals(this.getView().getFormShowParameter().getFormId());
        return isInvestInit ? "debtortype" : "creditortype";
    }

    @Override
    protected String getTextPropName() {
        boolean isInvestInit = "cim_invest_initbill".equals(this.getView().getFormShowParameter().getFormId());
        return isInvestInit ? "textdebtor" : "textcreditor";
    }

    @Override
    protected String getIdPropName() {
        boolean isInvestInit = "cim_invest_initbill".equals(this.getView().getFormShowParameter().getFormId());
        return isInvestInit ? "debtor" : "creditor";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "creditor":
            case "creditortype":
            case "debtor":
            case "debtortype":
            case "loantype":
            case "e_bank":
                // All six keys share this call. Any other key does nothing beyond the parent's
                // handling.
                this.setLenderNature();
        }
    }
}
