/*
 * Runs a popup that changes the interest payment account on one accrual bill, identified by the
 * "pkId" custom parameter. The "billFormId" parameter picks the entity: "cim_invest_interestbill"
 * uses that entity and its loaneracctbank field, and anything else uses cfm_interestbill and
 * instbankacct. On creation the account is prefilled from the bill, falling back to the linked
 * repayment bill. Picking an account fills in the bank name, and the F7 list is limited to the
 * bill's organisation. On "ok" the account is written to the bill and saved, and the view closes.
 */
package kd.tmc.cfm.formplugin.interestbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 * 更新付息账户界面插件
 *
 */
public class IntBillModifyAccountPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
    /**
     * Fields for the F7 lookup, which needs the organisation; the next two add each entity's own
     * account field for prefilling.
     */
    private static final String INTERESTBILL_PROP = "id,billno,billstatus,org,instbillctg,loanbillno,repaymentid,contractno,contractbillno";
    private static final String INVEST_INTERESTBILL_PROP = "id,billno,billstatus,org,instbillctg,loanbillno,repaymentid,contractno,contractbillno,loaneracctbank";
    private static final String CFM_INTERESTBILL_PROP = "id,billno,billstatus,org,instbillctg,loanbillno,repaymentid,contractno,contractbillno,instbankacct";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here routes the account field's F7 popup through beforeF7Select.
        BasedataEdit interestAccount = this.getControl("interestaccount");
        interestAccount.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 加载付息账户
        loadInterestAccountDefault();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if ("interestaccount".equals(property)) {// 根据选择的付息账号带出付息银行
            DynamicObject interestAccount = (DynamicObject) this.getModel().getValue("interestaccount");
            if (EmptyUtil.isEmpty(interestAccount)) {
                return;
            }
            // The bank name is read through the account's bank reference; clearing the account
            // leaves the previous bank name in place.
            this.getModel().setValue("interestbank", interestAccount.get("bank.name")); //付息开户银行
            // Resets the model's changed flag after this automatic fill.
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if ("ok".equals(args.getOperateKey())) {
            // 检验
            DynamicObject interestAccount = (DynamicObject) this.getModel().getValue("interestaccount");
            // Validation happens after the operation, so an empty account only shows a tip and
            // leaves the popup open.
            if (EmptyUtil.isEmpty(interestAccount)) {
                this.getView().showTipNotification(ResManager.loadKDString("付息账号不能为空。", "IntBillModifyAccountPlugin_1", "tmc-cfm-formplugin", new Object[0]));
                return;
            }
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
            Object intBillId = this.getView().getFormShowParameter().getCustomParam("pkId");
            // The bill is loaded with all fields from cfm_interestbill first and reloaded from the
            // investment entity when the form id says so.
            DynamicObject interestBill = TmcDataServiceHelper.loadSingle(intBillId, "cfm_interestbill");
            if ("cim_invest_interestbill".equals(formId)) {
                interestBill = TmcDataServiceHelper.loadSingle(intBillId, "cim_invest_interestbill");
            }
            if (EmptyUtil.isEmpty(interestBill)) {
                return;
            }
            // 更新计提单付息账号
            if ("cim_invest_interestbill".equals(formId)) {
                interestBill.set("loaneracctbank", interestAccount);
            } else {
                interestBill.set("instbankacct", interestAccount);
            }
            // Only the account field changed here is persisted; the popup returns no data to the
            // parent.
            SaveServiceHelper.update(interestBill);
            this.getView().close();
        }
    }

    /**
     * 加载付息账户默认值
     */
    private void loadInterestAccountDefault() {
        Object intBillId = this.getView().getFormShowParameter().getCustomParam("pkId");
        if (EmptyUtil.isEmpty(intBillId)) {
            return;
        }
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
        // Same entity choice as on save. A missing bill leaves the account as null.
        DynamicObject interestBill = TmcDataServiceHelper.loadSingle(intBillId, "cfm_interestbill", CFM_INTERESTBILL_PROP);
        DynamicObject accountBank = EmptyUtil.isEmpty(interestBill)? null : interestBill.getDynamicObject("instbankacct");
        if ("cim_invest_interestbill".equals(formId)) {
            interestBill = TmcDataServiceHelper.loadSingle(intBillId, "cim_invest_interestbill", INVEST_INTERESTBILL_PROP);
            accountBank = EmptyUtil.isEmpty(interestBill)? null : interestBill.getDynamicObject("loaneracctbank");
        }
        // An account already on the bill wins; the repayment bill is consulted only when the bill
        // has none.
        if (null != accountBank) {
            this.getModel().setValue("interestaccount", accountBank);
            this.getModel().setValue("interestbank", accountBank.get("bank.name"));
            return;
        }
        if (EmptyUtil.isEmpty(interestBill)) {
            return;
        }
        // 如果计提单关联的付息账户为空，则取关联还款单上的付息账户作为默认值
        // 如果有相关的还款单，则默认带出还款账号
        Object repaymentId = interestBill.get("repaymentid");
        if (EmptyUtil.isEmpty(repaymentId)) {
            return;
        }
        // Only the repayment bill's account is loaded, and an empty account leaves both fields
        // blank.
        DynamicObject repaymentBill = RepaymentBillDAOHelper.loadSingle(repaymentId, "id,billno,accountbank");
        if (EmptyUtil.isEmpty(repaymentBill)) {
            return;
        }
        accountBank = repaymentBill.getDynamicObject("accountbank");
        if (EmptyUtil.isNoEmpty(accountBank)) {
            this.getModel().setValue("interestaccount", accountBank);
            this.getModel().setValue("interestbank", accountBank.get("bank.name"));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "interestaccount":
                // 根据计提单组织过滤
                Object intBillId = this.getView().getFormShowParameter().getCustomParam("pkId");
                String formId = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
                DynamicObject interestBill = TmcDataServiceHelper.loadSingle(intBillId,
                        "cim_invest_interestbill".equals(formId) ? "cim_invest_interestbill" : "cfm_interestbill", INTERESTBILL_PROP);
                // With no bill or no organisation the filter is built for org id 0.
                long orgId = EmptyUtil.isEmpty(interestBill) || EmptyUtil.isEmpty(interestBill.getDynamicObject("org")) ?
                        0L : interestBill.getDynamicObject("org").getLong("id");
                // Only accounts in normal or frozen status that match the helper's organisation
                // filter are offered.
                QFilter qFilter = new QFilter("acctstatus", "in", new String[]{"normal", "freeze"})
                        .and(TmcAccountHelper.getAccountBankFilterByOrg(orgId));
                ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(qFilter);
                break;
            default:
                break;
        }
    }

}
