/* Stand-in for the treasury base library's base of a balance-update form: shows the balance records of the bill (entity getEntityName(), by source bill) from its initial balance. */
package kd.tmc.fbp.formplugin.common.balance;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.BalanceUpdateInfo;

public abstract class AbstractBalanceUpdatePlugin extends AbstractFormPlugin {

    protected abstract BigDecimal getBillInitBalance(BalanceUpdateInfo balanceInfo);

    protected abstract String getEntityName();

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object billId = getView().getFormShowParameter().getCustomParam("billid");
        if (billId == null) {
            return;
        }
        BigDecimal balance = getBillInitBalance(new BalanceUpdateInfo());
        for (DynamicObject r : QueryServiceHelper.query(getEntityName(), "*",
                new QFilter[] {new QFilter("sourcebillid", "=", kd.bos.host.Values.toLong(billId))}, "bizdate")) {
            int row = getModel().createNewEntryRow("entryentity");
            BigDecimal amt = r.getBigDecimal("amount");
            balance = balance.add(amt == null ? BigDecimal.ZERO : amt);
            getModel().setValue("bizdate", r.get("bizdate"), row);
            getModel().setValue("amount", amt, row);
            getModel().setValue("balance", balance, row);
        }
    }
}
