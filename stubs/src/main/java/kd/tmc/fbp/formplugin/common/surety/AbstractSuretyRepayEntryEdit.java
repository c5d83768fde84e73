/* Stand-in for the treasury base library's base of a repayment's surety repay entry: the debit bill and its currency. */
package kd.tmc.fbp.formplugin.common.surety;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractSuretyRepayEntryEdit extends AbstractBillPlugIn {

    protected abstract String getDebitCurrencyProp();

    protected abstract DynamicObject getDebitBill();

    /** Ticking the surety deduction checks it at once (the check resets the flag when it refuses). */
    @Override
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        super.propertyChanged(e);
        if ("issuretyrepay".equals(e.getProperty().getName()) && Boolean.TRUE.equals(e.getChangeSet()[0].getNewValue())) {
            checkSuretyRepay();
        }
    }

    protected boolean checkSuretyRepay() {
        return getDebitBill() != null;
    }

    protected Long getDebitCurrencyId() {
        DynamicObject bill = getDebitBill();
        Object currency = bill == null ? null : bill.get(getDebitCurrencyProp());
        return currency == null ? null : kd.bos.host.Values.toLong(kd.bos.host.Values.plain(currency));
    }

    /** The surety (deposit account) the repayment deducts from: the bill's "surety" field. */
    protected DynamicObject loadSurety() {
        Object surety = getModel().getValue("surety");
        return surety instanceof DynamicObject ? (DynamicObject) surety : null;
    }
}
