/*
 * Drives the trade-finance entry grid (tradefin_entry) on a contract bill, where each row may be
 * linked to a letter-of-credit bill. Clicking the bill-number field opens a list of arrival (IL)
 * or presentation (EL) LC bills, depending on the row's relation type. The close callback copies
 * the chosen bill's number, parties, due date, unpaid amount, currency and id into that row.
 * Changing the relation type or the bill number clears the dependent fields. Typed edits to the
 * bill number are blocked for IL/EL rows. When the header loanapply comes from an LC bill, filled
 * rows of a saved bill are locked and cannot be deleted.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

@SuppressWarnings("unchecked")
public class ContractTradeFinInfoEdit extends AbstractBasePlugIn {
    /**
     * The click listener is what routes clicks on the bill-number field to click() and so to the
     * F7 list. It is added only if the control exists on this form.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        TextEdit te = this.getControl("e_tf_relatebillno");
        if (te != null) {
            te.addClickListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Changes to e_tf_relationtype and e_tf_relatebillno each clear the row's dependent values
        // so that no data from a previously linked bill survives. All other properties are ignored
        // here.
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "e_tf_relationtype":
                relationTypeChgEvt(e);
                break;
            case "e_tf_relatebillno":
                relateBillNoChgEvt(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // The key is lower-cased before matching, so a control key registered in mixed case still
        // reaches the F7 handler.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case "e_tf_relatebillno":
                showTradefinRelateBillF7();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String billStatus = (String) this.getModel().getValue("billstatus");
        DynamicObject loanApplyF7 = (DynamicObject) this.getModel().getValue("loanapply");
        // Locking applies only to bills still in SAVE status that have a loan apply set. For other
        // statuses or without a loan apply, no rows are locked here.
        if (EmptyUtil.isNoEmpty(loanApplyF7) && EmptyUtil.isNoEmpty(billStatus)
                && BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            DynamicObjectCollection tradefins = this.getModel().getEntryEntity("tradefin_entry");
            EntryGrid control =  this.getControl("tradefin_entry");
            // Collects the indexes of the rows to lock, so that a single setRowLock call locks
            // them all.
            List<Integer> needLockRows = new ArrayList<> (10);
            for (int i = 0; i < tradefins.size(); i++) {
                DynamicObject tradefin = tradefins.get(i);
                boolean isNeedLock = this.isNeedLockEntry(tradefin);
                if(isNeedLock){
                    needLockRows.add(i);
                }
            }
            if(EmptyUtil.isNoEmpty(needLockRows)){
                control.setRowLock(true, needLockRows.stream().mapToInt(Integer::intValue).toArray());
            }

        }
    }


    /**
     * Rejects a value typed into the bill-number cell when the row's relation type is IL or EL,
     * because those rows must be filled from the F7 list so that the hidden fields (id, currency
     * and so on) stay consistent. Rows of other relation types accept typed input.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        String field = e.getKey();
        int rowIndex = e.getRowIndex();
        switch (field) {
            case "e_tf_relatebillno": {
                DynamicObject  row = this.getModel().getEntryRowEntity("tradefin_entry", rowIndex);
                // A post-back for a row index with no row entity is ignored.
                if(EmptyUtil.isEmpty(row)) {
                    return;
                }
                String relationType = row.getString("e_tf_relationtype");
                if (RelationTypeEnum.IL.getValue().equals(relationType)
                    || RelationTypeEnum.EL.getValue().equals(relationType)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请通过点击按钮来选择单据。", "BusinessInfoTabEdit_1", "tmc-cfm-formplugin", new Object[0]));
                    e.setCancel(true);
                    // After cancelling, the cell is refreshed so that the rejected text disappears
                    // and the stored value is shown again.
                    this.getView().updateView(field, rowIndex);
                }
                break;
            }
            default:
                break;
        }

        }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Only the trade-finance row delete operation is checked, and only the grid's current row
        // is inspected. If no row is current (index -1), the delete goes ahead.
        if ("tradefindeleteentry".equalsIgnoreCase(op.getOperateKey())) {
            int entryRowCount = this.getModel().getEntryCurrentRowIndex("tradefin_entry");
                if(entryRowCount > -1){
                    DynamicObject tradefins = this.getModel().getEntryRowEntity("tradefin_entry", entryRowCount);
                    boolean isNeedLock = this.isNeedLockEntry(tradefins);
                    if (isNeedLock) {
                        // The message shows a 1-based row number. For example, a current index of
                        // 2 is reported as row 3.
                        this.getView().showTipNotification(String.format(
                                ResManager.loadKDString("第【%d】行来源为信用证单据融资,不能删除。",
                                        "ContractTradeFinInfoEdit_01", "tmc-cfm-formplugin", new Object[0]), entryRowCount+1));
                                args.setCancel(true);
                    }
                }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only the two callbacks opened by showTradefinRelateBillF7 are handled. Closing the list
        // without a selection returns empty data and changes nothing.
        if ("relatebillno_lc_arrival".equals(e.getActionId()) || "relatebillno_lc_present".equals(e.getActionId())) {
            Object returnData =  e.getReturnData();
            if(EmptyUtil.isEmpty(returnData)){
                return;
            }
            ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) returnData;
            // The target row is the grid's current row at the time the list closes, which is the
            // row whose bill-number field was clicked.
            int curIndex = this.getModel().getEntryCurrentRowIndex("tradefin_entry");
            // 得到PK值
            Object[] primaryKeyValues = rowCollection.getPrimaryKeyValues();
            // Maps the callback id back to the LC entity to load: arrival callbacks load
            // lc_arrival, and presentation callbacks load lc_present.
            String billType = "relatebillno_lc_arrival".equals(e.getActionId()) ? "lc_arrival" : "lc_present";
            setTradeFinInfo(curIndex, primaryKeyValues, billType);
           }

    }

    /**
     * A row counts as locked only when it has both a relation type and a linked bill number, and
     * the header loanapply's source bill type is lc_arrival or lc_present with a positive source
     * id. The row's own relation type value does not matter, so every filled row is locked when
     * the loan apply came from an LC bill.
     */
    private boolean isNeedLockEntry(DynamicObject tradefin) {
        String relationType = tradefin.getString("e_tf_relationtype");
        String relatebillNo = tradefin.getString("e_tf_relatebillno");
        if(EmptyUtil.isEmpty(relationType) || EmptyUtil.isEmpty(relatebillNo)) {
            return false;
        }
        DynamicObject loanApplyF7 = (DynamicObject) this.getModel().getValue("loanapply");
        if(EmptyUtil.isEmpty(loanApplyF7)){
            return false;
        }
        String sourceBillType = loanApplyF7.getString("sourcebilltype");
        long sourceBillId = loanApplyF7.getLong("sourcebillid");
        List<String> lcSourceTypes = Arrays.asList("lc_arrival", "lc_present");
        return lcSourceTypes.contains(sourceBillType) && sourceBillId > 0;
    }

    /**
     * Loads the selected LC bills and uses only the first one, since the list is opened for a
     * single choice. If nothing loads, the row is left untouched.
     */
    private void setTradeFinInfo(int curIndex, Object[] primaryKeyValues, String billType) {
        DynamicObject[] lcBills = TmcDataServiceHelper.load(primaryKeyValues,
                MetadataServiceHelper.getDataEntityType(billType));
        if (EmptyUtil.isEmpty(lcBills)) {
            return;
        }
        DynamicObject lcBill = lcBills[0];
        // The issuing side and the beneficiary swap with the bill type. For lc_arrival, the letter
        // field gets the bill org's name and the beneficiary gets benefiterother. For lc_present,
        // it is the reverse.
        String letter = "lc_arrival".equals(billType) ?
            lcBill.getDynamicObject("org").getString("name") : lcBill.getString("benefiterother");
        String beneficiaryer = "lc_present".equals(billType) ?
            lcBill.getDynamicObject("org").getString("name") : lcBill.getString("benefiterother");

        // The bill number is written first. Any clearing that its change could trigger through
        // relateBillNoChgEvt therefore happens before the dependent fields below are filled, and
        // those values are not wiped.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),
                "e_tf_relatebillno", lcBill.getString("billno"), curIndex);// 关联单据号
        this.getModel().setValue("e_tf_letter", letter, curIndex);
        this.getModel().setValue("e_tf_beneficiary", beneficiaryer, curIndex);
        this.getModel().setValue("e_tf_expiredate", lcBill.getDate("endpaydate"), curIndex);// 到期日
        this.getModel().setValue("e_tf_unpaidamount", lcBill.getBigDecimal("todoamount"), curIndex);// 未还金额
        // The description is reset so that text kept from an earlier link does not carry over to
        // the new bill.
        this.getModel().setValue("e_tf_description", null, curIndex);
        // 币别取信用证单据的到证币别。
        this.getModel().setValue("e_tf_currency", lcBill.getDynamicObject("arrivalcurrency"), curIndex);
        // Stores the LC bill's primary key alongside its number, so that the row is tied to the
        // exact bill.
        this.getModel().setValue("e_tf_relatebillid", lcBill.getPkValue(), curIndex);

    }
    /**
     * Opens the LC bill list that matches the current row's relation type. The list is filtered by
     * the contract's main organisation through the CfmContractBillHelper filters. Each relation
     * type gets its own callback id, which closedCallBack uses to pick the entity. Relation types
     * other than IL and EL open nothing.
     */
    private void showTradefinRelateBillF7() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex("tradefin_entry");
        DynamicObject entry = this.getModel().getEntryRowEntity("tradefin_entry", rowIndex);
        String relationType = entry.getString("e_tf_relationtype");
        String orgPropName = this.getModel().getDataEntityType().getMainOrg();
        if (RelationTypeEnum.IL.getValue().equals(relationType)) {
            ListShowParameter lsp = ShowFormHelper.createShowListForm(RelationTypeEnum.IL.getEntiy(), false, 2);
            CloseCallBack closeCallBack = new CloseCallBack(this, "relatebillno_lc_arrival");
            lsp.setCloseCallBack(closeCallBack);
            DynamicObject org =  (DynamicObject) this.getModel().getValue(orgPropName);
            lsp.getListFilterParameter().getQFilters().add(CfmContractBillHelper.getLcArrivalQfilter(org));
            this.getView().showForm(lsp);
        }
        if (RelationTypeEnum.EL.getValue().equals(relationType)) {
            ListShowParameter lsp = ShowFormHelper.createShowListForm(RelationTypeEnum.EL.getEntiy(), false, 2);
            CloseCallBack closeCallBack = new CloseCallBack(this, "relatebillno_lc_present");
            lsp.setCloseCallBack(closeCallBack);
            DynamicObject org =  (DynamicObject) this.getModel().getValue(orgPropName);
            lsp.getListFilterParameter().getQFilters().add(CfmContractBillHelper.getLcPresentQfilter(org));
            this.getView().showForm(lsp);
        }
    }

    private void relateBillNoChgEvt(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is used. It clears every field that setTradeFinInfo
        // fills, except the bill number itself.
        int curIndex = changeData[0].getRowIndex();
        this.clearEntryValue(curIndex,
                "e_tf_beneficiary", "e_tf_letter",
                "e_tf_expiredate", "e_tf_unpaidamount",
                "e_tf_description", "e_tf_currency",
                "e_tf_relatebillid");

    }

    /**
     * Each changed row is cleared, including its bill number, because a bill linked under the old
     * relation type no longer matches the new one.
     */
    private void relationTypeChgEvt(PropertyChangedArgs e) {
     ChangeData[] changeData = e.getChangeSet();
     for (ChangeData change : changeData) {
     this.clearEntryValue(change.getRowIndex(),
      "e_tf_relatebillno", "e_tf_beneficiary",
       "e_tf_expiredate", "e_tf_unpaidamount", "e_tf_letter",
       "e_tf_description",
       "e_tf_currency", "e_tf_relatebillid");
     }

    }

    /**
     * Sets each listed field to null in the given row through the model. Each write therefore goes
     * through the model's normal change handling.
     */
    private void clearEntryValue(int row, String... fields) {
        for (String field : fields) {
            this.getModel().setValue(field, null, row);
        }
    }

}
