/*
 * Ties the inherited credit-limit handling to the investor entry, where each investor row carries
 * its own credit limit, credit currency and used amount. The amount checked is the investment of
 * the currently selected investor row. getBizPropertys maps the base class's business keys to this
 * form's fields. afterBindData refreshes the credit fields and each row's enable state without
 * marking the bill as changed.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 债券计划单单据界面对授信额度控制
 */
public class BondPlanCreditLimitPlugin extends BondBillCreditLimitPlugin {

    @Override
    protected BigDecimal getAmount() {
        // Follows the row selected in investor_entry, so the result changes with focus rather than
        // reading a fixed row.
        int rowIdx = this.getModel().getEntryCurrentRowIndex("investor_entry");
        return  (BigDecimal) this.getModel().getValue("e_investamount", rowIdx);
    }

    @Override
    protected String getCreditUseAmtField() {
        return "e_creditamt_inv";
    }

    @Override
    protected String getCreditUseCurrencyField() {
        return "e_creditcurrency_inv";
    }

    @Override
    public void afterBindData(EventObject e) {
        // setCreditUseFields writes into the model, so the dirty flag is saved first and restored
        // after, and merely opening a bill does not mark it as edited.
        boolean isDataChange = this.getModel().getDataChanged();
        setCreditUseFields();
        // 恢复设置授信字段前的数据变更标识
        this.getModel().setDataChanged(isDataChange);

        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            enableCredit(i);
        }
    }

    @Override
    protected void setCreditUseFields() {
        super.setCreditUseFields();
        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            Object eLimit = this.getModel().getValue("e_creditlimit_inv", i);
            if (EmptyUtil.isEmpty(eLimit)) {
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), i,
                        new String[]{"e_creditcurrency_inv", "e_creditamt_inv"});
            }
        }
        // 界面刷新
        this.getView().updateView("investor_entry");
    }

    @Override
    protected String getCreditLimitField() {
        return "e_creditlimit_inv";
    }

    @Override
    protected Map<String, String> getBizPropertys() {
        // Keys are the base class's names; the investor and amount come from investor_entry rows,
        // and the date range comes from syncbizdate to expiredate.
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_investorid");
        propertys.put("drawamount", "e_investamount");
        propertys.put("startDate", "syncbizdate");
        propertys.put("endDate", "expiredate");
        propertys.put("currency", "currency");
        return propertys;
    }
}
