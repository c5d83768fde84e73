/*
 * Lets a bond bill's payee bank account be picked from a list, and keeps the payee fields
 * consistent as they change. Clicking the button on payeeaccttext calls dealAndShowBankInfo. That
 * method opens either the internal organisation's bd_accountbanks list or the supplier's bank
 * entry list, tagged with PAYEEACCTCALLBACK. closedCallBack then routes the first selected row to
 * oppAcctBankCloseCallBack, which writes payeeaccttext and payeebank. propertyChanged clears
 * dependent fields when payeetype or payee changes and, for a new payee, fills in the supplier's
 * default bank entry.
 */
package kd.tmc.cfm.formplugin.bond;

import java.util.EventObject;
import java.util.Iterator;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.helper.ListConstructorHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillPayeeInfoEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
    /**
     * Action id that links the list opened in dealAndShowBankInfo to its branch in closedCallBack;
     * both places must use the same value or a selection is silently ignored.
     */
    private static final String PAYEEACCTCALLBACK = "RepaymentBillProp.HEAD_PAYEEACCTTEXT_closeCallBack";  //收款账号回调


    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes payeeaccttext is a TextEdit; registering here is what routes its button
        // presses to click().
        TextEdit payeebanknum = (TextEdit) this.getView().getControl("payeeaccttext");
        payeebanknum.addButtonClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        // The key is lower-cased before matching, so the lowercase case label matches regardless
        // of how the control key is cased.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case "payeeaccttext":  // 收款账号按钮
                dealAndShowBankInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    /**
     * 处理收款账号按钮点击事件
     */
    private void dealAndShowBankInfo() {
        // An empty payee type only shows a tip, and type OTHER opens nothing, so no list is
        // offered in either case.
        String payeeType = (String) this.getModel().getValue("payeetype");
        if (EmptyUtil.isEmpty(payeeType)) {
            this.getView().showTipNotification(ResManager.loadKDString("收款人类型不能为空。", "BondBillPayeeInfoEdit_1", "tmc-cfm-formplugin", new Object[0])); // 收款人类型不能为空。
            return;
        }
        if (OppUnitTypeEnum.OTHER.getValue().equals(payeeType)) {
            return;
        }

        DynamicObject payee = (DynamicObject) this.getModel().getValue("payee");
        // With no payee selected the click does nothing and shows no message.
        if (EmptyUtil.isNoEmpty(payee)) {
            String payeeEntityType = payee.getDataEntityType().getName();
            Object payeeId = payee.getPkValue();
            Object innerOrgId = null;
            // Only a bd_supplier payee can map to an internal organisation; for any other entity
            // type innerOrgId stays null and the supplier bank list is built from payeeId.
            if (StringUtils.equals(payeeEntityType, "bd_supplier")) {
                // 供应商存在 内部单位
                DynamicObject innerOrg = TmcBusinessBaseHelper.getInternalOrg(payee);
                if (EmptyUtil.isEmpty(innerOrg)) {
                    QFilter qFilter = new QFilter("id", "=", payeeId);
                    DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(payeeEntityType, "entry_bank", qFilter.toArray());
                    // A supplier with no internal organisation and zero bank entries gets a tip
                    // instead of an empty list.
                    if (entryBankDO.getDynamicObjectCollection("entry_bank").size() == 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请维护对应客商的银行信息。", "BondBillPayeeInfoEdit_2", "tmc-cfm-formplugin", new Object[0])); // 请维护对应客商的银行信息。
                        return;
                    }
                } else {
                    innerOrgId = innerOrg.getPkValue();
                }
            }
            // The initial instance is replaced in both branches; the check below guards against
            // the helper returning nothing.
            ListShowParameter lsp = new ListShowParameter();
            if (EmptyUtil.isNoEmpty(innerOrgId)) {
                lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
            } else {
                lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(payeeId);
            }
            if (EmptyUtil.isNoEmpty(lsp)) {
                CloseCallBack closeCallBack = new CloseCallBack(this, PAYEEACCTCALLBACK);
                lsp.setCloseCallBack(closeCallBack);
                this.getView().showForm(lsp);
            }
        }
    }

    /**
     * 收款账号,回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // An empty return, such as a cancelled list, is ignored, and only the first selected row
        // is used.
        if (!EmptyUtil.isEmpty(returnData)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            switch (actionId) {
                case PAYEEACCTCALLBACK:
                    oppAcctBankCloseCallBack(selectedRows.get(0));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 收款账号带入银行账号,银行名称
     */
    private void oppAcctBankCloseCallBack(ListSelectedRow row) {
        // The selected row is read two ways: the entry key identifies a supplier bank entry, and
        // the row primary key identifies a bd_accountbanks record. The payee is dereferenced
        // without a null check.
        Object entryKey = row.getEntryPrimaryKeyValue();
        DynamicObject payee = this.getModel().getDataEntity().getDynamicObject("payee");
        String entityName = payee.getDataEntityType().getName();

        // 判断客商是供应商还是内部单位的供应商
        DynamicObject innerOrg = null;
        // The internal-organisation lookup repeats the one in dealAndShowBankInfo, so the branch
        // taken here matches the kind of list that was shown.
        if ("bd_supplier".equals(entityName)) {
            innerOrg = TmcBusinessBaseHelper.getInternalOrg(payee);
        }
        // 客商是供应商
        if (StringUtils.equals(entityName, "bd_supplier") && innerOrg == null) {
            // The supplier is loaded through a filter on entry_bank.id, and then its entries are
            // scanned for the one whose key equals entryKey. If none matches, nothing is written.
            DynamicObject oppUnitDetail = TmcDataServiceHelper.loadSingle(payee.getDataEntityType().getName(),
                    "id,bankaccount,bank", new QFilter[]{new QFilter("entry_bank.id", "=", entryKey)});
            if (EmptyUtil.isEmpty(oppUnitDetail)) {
                return;
            }
            DynamicObjectCollection entryBank = oppUnitDetail.getDynamicObjectCollection("entry_bank");
            for (DynamicObject entry : entryBank) {
                if (entry.getPkValue().equals(entryKey)) {
                    this.getModel().setValue("payeeaccttext", entry.getString("bankaccount"));
                    this.getModel().setValue("payeebank", entry.getDynamicObject("bank"));
                    return;
                }
            }
        }
        // 客商是企业内部
        if (EmptyUtil.isNoEmpty(innerOrg)) {
            DynamicObject accountbanksDO = TmcDataServiceHelper.loadSingle("bd_accountbanks",
                    "id,bank,number", new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());
            if (EmptyUtil.isEmpty(accountbanksDO)) {
                return;
            }
            this.getModel().setValue("payeeaccttext", accountbanksDO.getString("number"));
            DynamicObject bankDO = accountbanksDO.getDynamicObject("bank");
            if (!EmptyUtil.isEmpty(bankDO)) {
                // The bank written is the bebank reference inside the account's bank, and it is
                // set only when that bank is present.
                this.getModel().setValue("payeebank", bankDO.getDynamicObject("bebank"));
            }
        }
    }

    /**
     * 属性改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change row is inspected. The inequality is a reference comparison, and an
        // empty new value skips all clearing, so setting a field to null does not cascade.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if (EmptyUtil.isNoEmpty(newValue) && newValue != oldValue) {
            switch (key) {
                case "payeetype":   // 收款人类型
                    // Changing the type invalidates the payee itself. Changing the payee keeps the
                    // payee and clears only its text, account and bank before a default is filled
                    // in.
                    clearPayeeInfo("payee", "payeetext", "payeeaccttext", "payeebank");
                    break;
                case "payee":    // 收款人
                    clearPayeeInfo("payeetext", "payeeaccttext", "payeebank");
                    setDefaultAcctBankVal();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 收款人改变的时候,将收款人相应的数据置空
     */
    private void clearPayeeInfo(String... fields) {
        for (String field : fields) {
            // Even if a change event were raised here, the null value would fail the isNoEmpty
            // check in propertyChanged, so clearing cannot recurse.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), field, null);
        }
    }

    /**
     * 设置默认的收款账号和收款银行
     */
    private void setDefaultAcctBankVal() {
        DynamicObject payee = (DynamicObject) this.getModel().getValue("payee");
        if (EmptyUtil.isNoEmpty(payee)) {
            String payeeEntityType = payee.getDataEntityType().getName();
            // Only payees whose entity name equals the SUPPLIER enum value get a default; for any
            // other payee, the account and bank stay cleared after a payee change.
            if (OppUnitTypeEnum.SUPPLIER.getValue().equals(payeeEntityType)) {
                QFilter qFilter = new QFilter("id", "=", payee.getPkValue());
                // The query keeps only suppliers with an entry flagged "1" as default bank, so a
                // supplier without such an entry loads nothing and no default is set.
                qFilter.and("entry_bank.isdefault_bank", "=", "1");
                DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(payeeEntityType,
                        "id,entry_bank,entry_bank.bankaccount,entry_bank.bank,entry_bank.isdefault_bank", qFilter.toArray());
                if (EmptyUtil.isNoEmpty(entryBankDO)) {
                    DynamicObjectCollection entrys = entryBankDO.getDynamicObjectCollection("entry_bank");
                    // The row of the loaded bank entries flagged as default bank is taken as the default account.
                    for (DynamicObject entry : entrys) {
                        // The first flagged entry wins; if none is flagged, the account and bank
                        // stay empty from clearPayeeInfo.
                        if (entry.getBoolean("isdefault_bank")) {
                            this.getModel().setValue("payeeaccttext", entry.getString("bankaccount"));
                            this.getModel().setValue("payeebank", entry.getDynamicObject("bank"));
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Adds nothing after binding; the payee fields are filled only by the click and
        // property-change paths above.
        super.afterBindData(e);
    }

}
