/*
 * Drives payee input on a batch payee grid. Buttons on the payee text and account text cells open
 * supplier or bank-account lists, and the close callbacks write the chosen payee or account back
 * to the current row. A chosen supplier fills the payee id and name, and its default bank entry
 * fills the account text and bank. The account list shows the account banks of the supplier's
 * internal company when one is linked, and the supplier's own bank entries otherwise. A new payee
 * type clears the row's payee fields, and typed payee text is rejected for supplier rows.
 */
package kd.tmc.cfm.formplugin.bond;

import java.util.EventObject;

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
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.helper.ListConstructorHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillPayeeInfoBatchEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Action ids that route each opened list to its branch in closedCallBack.
     */
    private static final String PAYEECALLBACK = "payeetext_closeCallBack";
    private static final String PAYEEACCTCALLBACK = "payeeaccttext_closeCallBack";

    public static final String ENTRY = "entry";
    public static final String PAYEETYPE = "payeetype";
    public static final String PAYEE = "payee";
    public static final String PAYEETEXT = "payeetext";
    public static final String PAYEEACCTTEXT = "payeeaccttext";
    public static final String PAYEEBANK = "payeebank";

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin for button clicks on both text cells; those clicks reach click
        // with the cell control as the source.
        super.registerListener(e);
        TextEdit payeeText = (TextEdit) this.getView().getControl(PAYEETEXT);
        payeeText.addButtonClickListener(this);
        TextEdit payeeAcctText = (TextEdit) this.getView().getControl(PAYEEACCTTEXT);
        payeeAcctText.addButtonClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        // The key is lower-cased before matching the lowercase constants.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case PAYEETEXT:
                // While the page cache holds a company filter, the payee button opens nothing.
                if (EmptyUtil.isNoEmpty(getPageCache().get("company_filter_cache")))
                    return;
                dealAndShowPayeeInfo();
                break;
            case PAYEEACCTTEXT:
                dealAndShowBankInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Only supplier payees get a list here, filtered to suppliers visible to the row's company;
     * any other payee type does nothing.
     */
    private void dealAndShowPayeeInfo() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        String payeeType = this.getModel().getValue(PAYEETYPE, rowIndex).toString();
        if ("bd_supplier".equals(payeeType)) {
            DynamicObject company = (DynamicObject) this.getModel().getValue("company", rowIndex);
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(payeeType, company.getLong("id"));
            ListShowParameter lsp = ShowFormHelper.createShowListForm(payeeType, false, 3, true);
            lsp.getListFilterParameter().getQFilters().add(orgFilter);
            CloseCallBack closeCallBack = new CloseCallBack(this, PAYEECALLBACK);
            lsp.setCloseCallBack(closeCallBack);
            this.getView().showForm(lsp);
        }
    }

    /**
     * OTHER payees and rows without a payee open nothing. For a supplier, internal_company decides
     * which list is shown: with no internal company, the supplier must have at least one bank
     * entry or a tip is shown and nothing opens; with one, that company's id selects its account
     * banks. Other payee types go straight to the supplier bank list for the payee value.
     */
    private void dealAndShowBankInfo() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        String payeeType = this.getModel().getValue(PAYEETYPE, rowIndex).toString();
        if (OppUnitTypeEnum.OTHER.getValue().equals(payeeType)) {
            return;
        }
        Object payee = this.getModel().getValue(PAYEE, rowIndex);
        if (EmptyUtil.isNoEmpty(payee)) {
            Object innerOrgId = null;
            if (StringUtils.equals(payeeType, "bd_supplier")) {
                DynamicObject basedata = BusinessDataServiceHelper.loadSingleFromCache(payee, "bd_supplier", "internal_company");
                DynamicObject innerOrg = basedata == null ? null : basedata.getDynamicObject("internal_company");
                // 若内部客户为空，再加载账户银行信息
                if (innerOrg == null) {
                    QFilter qFilter = new QFilter("id", "=", Long.parseLong(payee.toString()));
                    DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle("bd_supplier", "entry_bank", qFilter.toArray());
                    if (entryBankDO.getDynamicObjectCollection("entry_bank").size() == 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请维护对应客商的银行信息。",
                                "BondBillPayeeInfoEdit_2", "tmc-cfm-formplugin", new Object[0]));
                        return;
                    }
                } else {
                    innerOrgId = innerOrg.getPkValue();
                }
            }
            ListShowParameter lsp = new ListShowParameter();
            if (EmptyUtil.isNoEmpty(innerOrgId)) {
                lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
            } else {
                lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(payee);
            }
            // The helper may return nothing; in that case no list is shown.
            if (EmptyUtil.isNoEmpty(lsp)) {
                CloseCallBack closeCallBack = new CloseCallBack(this, PAYEEACCTCALLBACK);
                lsp.setCloseCallBack(closeCallBack);
                this.getView().showForm(lsp);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // Empty return data means the list was closed without a selection; otherwise only the
        // first selected row is used.
        if (EmptyUtil.isEmpty(returnData)) {
            return;
        }
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
        switch (actionId) {
            case PAYEECALLBACK:
                payeeCloseCallBack(selectedRows.get(0));
                break;
            case PAYEEACCTCALLBACK:
                oppAcctBankCloseCallBack(selectedRows.get(0));
                break;
        }
    }

    /**
     * Reloads the selected supplier with its bank entries. Every entry flagged as default writes
     * the account text and bank, so if several are flagged the last one wins. The payee id and
     * name are then set from the reloaded supplier.
     */
    private void payeeCloseCallBack(ListSelectedRow row) {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        String payeeType = this.getModel().getValue(PAYEETYPE, rowIndex).toString();
        if ("bd_supplier".equals(payeeType)) {
            QFilter qFilter = new QFilter("id", "=", row.getPrimaryKeyValue());
            String selectFields = "id, name, entry_bank, entry_bank.bankaccount, entry_bank.bank, entry_bank.isdefault_bank";
            DynamicObject entryBankDO = TmcDataServiceHelper.loadSingleFromCache(payeeType, selectFields, qFilter.toArray());
            if (EmptyUtil.isNoEmpty(entryBankDO)) {
                DynamicObjectCollection entrys = entryBankDO.getDynamicObjectCollection("entry_bank");
                for (DynamicObject entry : entrys) {
                    if (entry.getBoolean("isdefault_bank")) {
                        this.getModel().setValue(PAYEEACCTTEXT, entry.getString("bankaccount"), rowIndex);
                        this.getModel().setValue(PAYEEBANK, entry.getDynamicObject("bank"), rowIndex);
                    }
                }
            }
            this.getModel().setValue(PAYEE, Long.valueOf(entryBankDO.getLong("id")), rowIndex);
            this.getModel().setValue(PAYEETEXT, entryBankDO.getString("name"), rowIndex);
        }
    }

    /**
     * Repeats the internal_company test used when the list was opened, so the selected key is read
     * the same way. Without an internal company, the entry key is matched against the supplier's
     * bank entries. With one, the row's primary key is loaded from bd_accountbanks, its number
     * becomes the account text, and the payee bank comes from its bank's bebank.
     */
    private void oppAcctBankCloseCallBack(ListSelectedRow row) {
        Object entryKey = row.getEntryPrimaryKeyValue();
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        String payeeType = this.getModel().getValue(PAYEETYPE, rowIndex).toString();
        if ("bd_supplier".equals(payeeType)) {
            Object payee = this.getModel().getValue(PAYEE, rowIndex);
            if (EmptyUtil.isNoEmpty(payee) && StringUtils.equals(payeeType, "bd_supplier")) {
                DynamicObject basedata = BusinessDataServiceHelper.loadSingleFromCache(payee, "bd_supplier", "internal_company");
                DynamicObject innerOrg = basedata == null ? null : basedata.getDynamicObject("internal_company");
                if (EmptyUtil.isEmpty(innerOrg)) {
                    DynamicObject oppUnitDetail = TmcDataServiceHelper.loadSingle("bd_supplier", "id,bankaccount,bank", new QFilter[]{new QFilter("entry_bank.id", "=", entryKey)});
                    if (EmptyUtil.isEmpty(oppUnitDetail)) {
                        return;
                    }
                    DynamicObjectCollection entryBank = oppUnitDetail.getDynamicObjectCollection("entry_bank");
                    for (DynamicObject entry : entryBank) {
                        if (entry.getPkValue().equals(entryKey)) {
                            this.getModel().setValue(PAYEEACCTTEXT, entry.getString("bankaccount"), rowIndex);
                            this.getModel().setValue(PAYEEBANK, entry.getDynamicObject("bank"), rowIndex);
                            // Stops at the first entry whose key matches the selection.
                            return;
                        }
                    }
                } else {
                    DynamicObject accountbanksDO = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bank,number", new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());
                    if (EmptyUtil.isEmpty(accountbanksDO)) {
                        return;
                    }
                    this.getModel().setValue(PAYEEACCTTEXT, accountbanksDO.getString("number"));
                    DynamicObject bankDO = accountbanksDO.getDynamicObject("bank");
                    if (!EmptyUtil.isEmpty(bankDO)) {
                        this.getModel().setValue(PAYEEBANK, bankDO.getDynamicObject("bebank"));
                    }
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        // Only a non-empty new value clears anything; emptying the type leaves the payee fields as
        // they are.
        if (EmptyUtil.isNoEmpty(newValue) && newValue != oldValue) {
            switch (key) {
                case PAYEETYPE:
                    clearPayeeInfo(PAYEE, PAYEETEXT, PAYEEACCTTEXT, PAYEEBANK);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the fields without property-change events, so the clearing does not re-enter
     * propertyChanged.
     */
    private void clearPayeeInfo(String... fields) {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        for (String field : fields) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), field, null, rowIndex);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent args) {

    }

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Acts on the current row's payee type and only on the payee text cell; other cells post
        // back normally.
        Control source = (Control) e.getSource();
        String key = source.getKey();
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY);
        String payeeType = this.getModel().getValue(PAYEETYPE, rowIndex).toString();
        // 供应商类型的收款人只能通过F7选择，手工录入被取消并清空
        if ("bd_supplier".equals(payeeType) && PAYEETEXT.equals(key)) {
            e.setCancel(true);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), key, null, rowIndex);
        }
    }
}
