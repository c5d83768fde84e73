/*
 * Gives the surety-deduction base the bill's currency field and its loan contract. Deduction is
 * allowed only when every repayment entry shares one currency that also matches both the bill
 * currency and the surety account currency. When that check fails, it unticks issuretyrepay and
 * shows an error.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.surety.AbstractSuretyRepayEntryEdit;

/**
 * 还款保证金抵扣 表单插件
 */
public class RepaymentBillSuretyEdit extends AbstractSuretyRepayEntryEdit {
    @Override
    protected String getDebitCurrencyProp() {
        return "currency";
    }

    @Override
    protected DynamicObject getDebitBill() {
        return this.getModel().getDataEntity().getDynamicObject("loancontractbill");
    }

    @Override
    protected boolean checkSuretyRepay() {
        long debitCurrencyId = getDebitCurrencyId();
        DynamicObject surety = loadSurety();
        // No surety or no bill currency rejects without changing issuretyrepay or showing a
        // message.
        if(EmptyUtil.isEmpty(surety) || EmptyUtil.isEmpty(debitCurrencyId)){
            return false;
        }
        long suretyCurrencyId = surety.getLong("currency");
        DynamicObjectCollection loanEntry = this.getModel().getEntryEntity("loans");
        if(EmptyUtil.isEmpty(loanEntry)){
            return false;
        }
        // 若还款分录币种各不相同则不允许选择
        Set<Long> loanCurrencyIds = loanEntry.stream().map(d -> d.getDynamicObject("e_currency").getLong("id")).collect(Collectors.toSet());
        // Example: entries all in currency 1, with bill currency 1 and surety currency 1, pass;
        // entries in currencies 1 and 2 fail on the size test.
        if(loanCurrencyIds.size() <= 1
        // 当还款分录只有一个币种
        && debitCurrencyId == suretyCurrencyId
        // 账户、还款分录币种一致
        && !EmptyUtil.isNoEmpty(loanCurrencyIds.stream().filter(d -> d != debitCurrencyId).collect(Collectors.toList()))){
            return true;
        }
        this.getModel().setValue("issuretyrepay",false);
        this.getView().showErrorNotification(ResManager.loadKDString("币种不一致，不能进行抵扣。", "RepaymentBillSuretyEdit_0", "tmc-cfm-formplugin", new Object[0]));
        return false;
    }


}
