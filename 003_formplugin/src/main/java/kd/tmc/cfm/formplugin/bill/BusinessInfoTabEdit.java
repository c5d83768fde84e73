/*
 * Lets a user link a row of the tradefin_entry grid to a letter-of-credit bill and fills the row
 * from that bill. Clicking the e_tf_relatebillno cell opens a list of lc_arrival or lc_present
 * bills, chosen by the row's e_tf_relationtype. closedCallBack then copies the bill number,
 * parties, due date, outstanding amount, currency and id back into the current row. For IL and EL
 * rows, typing into that cell is refused, so the value can only come from the list selection.
 * Changing the relation type wipes the row, so data from an earlier link does not carry over.
 */
package kd.tmc.cfm.formplugin.bill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BusinessInfoTabEdit extends AbstractBasePlugIn {



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // The lookup is null-checked because the form this plugin is attached to may not contain
        // the field. Without the listener, the click path below never runs.
        TextEdit cacel = getControl("e_tf_relatebillno");
        if(cacel != null){
            cacel.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c =  (Control)evt.getSource();
        // Keys are lower-cased before matching, so the case label must be written in lower case.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case "e_tf_relatebillno":
                showTradefinRelateBillF7();
                break;
        }
    }

    /**
     * Runs before a typed value reaches the model. Only e_tf_relatebillno is checked, and an empty
     * row at the index ends the check without cancelling.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        String field = e.getKey();
        int rowIndex = e.getRowIndex();
        switch (field) {
            case "e_tf_relatebillno":
                DynamicObject row = this.getModel().getEntryRowEntity("tradefin_entry", rowIndex);
                if (EmptyUtil.isEmpty(row)) {
                    return;
                }
                String relationType = row.getString("e_tf_relationtype");
                // For IL or EL rows, a typed bill number is cancelled and the cell is redrawn from
                // its model value, so the displayed text matches what is stored. Other relation
                // types accept typed input.
                if (RelationTypeEnum.IL.getValue().equals(relationType) || RelationTypeEnum.EL.getValue().equals(relationType)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请通过点击按钮来选择单据。", "BusinessInfoTabEdit_1", "tmc-cfm-formplugin"));
                    e.setCancel(true);
                    this.getView().updateView(field, rowIndex);
                }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        switch (field) {
            case "e_tf_relationtype":
                DynamicObjectCollection cols = this.getModel().getEntryEntity("tradefin_entry");
                DataEntityPropertyCollection properties = cols.getDynamicObjectType().getProperties();
                // Every change set entry is read, so the clearing applies to each changed row.
                for (int j = 0; j < e.getChangeSet().length; ++j) {
                    int rowIndex = e.getChangeSet()[j].getRowIndex();
                    for(int i = 0; i < properties.size(); ++i) {
                        String entryField = properties.get(i).getName();
                        // Every entry property except the relation type itself, seq and id is set
                        // to null. The new type keeps its value, and the row keeps its position
                        // and identity.
                        if (!"e_tf_relationtype".equals(entryField) && !"seq".equals(entryField) && !"id".equals(entryField)) {
                            this.getModel().setValue(entryField, null, rowIndex);
                        }
                    }
                }
                break;
        }
    }


    /**
     * 贸融关联单据弹框选择
     */
    private void showTradefinRelateBillF7() {
        // The row acted on is the grid's current row, the one the clicked cell belongs to.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("tradefin_entry");
        //关联类型
        DynamicObject entry = this.getModel().getEntryRowEntity("tradefin_entry", rowIndex);
        String relationType = entry.getString("e_tf_relationtype");
        // Only IL and EL open a list. Any other relation type, including none, makes the click do
        // nothing.
        if("IL".equals(relationType)) showLCForm("lc_arrival");
        if("EL".equals(relationType)) showLCForm("lc_present");
    }

    /**
     * 信用证弹框选择
     * @param formId
     */
    private void showLCForm(String formId){
        String orgPropName = getModel().getDataEntityType().getMainOrg();
        ListShowParameter lsp = ShowFormHelper.createShowListForm(formId, false, 2);
        // The form id doubles as the callback action id, which is how closedCallBack tells an
        // arrival selection from a presentation one.
        CloseCallBack closeCallBack = new CloseCallBack(this, formId);
        lsp.setCloseCallBack(closeCallBack);
        DynamicObject org = (DynamicObject)getModel().getValue(orgPropName);

        // Any formId other than lc_arrival gets the presentation filter. Both filters are built
        // from the bill's main organization value, read through the entity's main-org property
        // name.
        QFilter qFilter = "lc_arrival".equals(formId) ? CfmContractBillHelper.getLcArrivalQfilter(org)
                : CfmContractBillHelper.getLcPresentQfilter(org);
        lsp.getListFilterParameter().getQFilters().add(qFilter);
        getView().showForm(lsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // Callbacks from other popups, and closes with no selection, are ignored.
        if("lc_arrival".equals(e.getActionId()) || "lc_present".equals(e.getActionId())) {
            Object returnData = e.getReturnData();
            if (!EmptyUtil.isEmpty(returnData)) {
                ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
                // The target row is read again at close time, so the data lands on whatever row is
                // current when the list closes.
                int curIndex = this.getModel().getEntryCurrentRowIndex("tradefin_entry");
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                String billType = e.getActionId();
                // Only the first selected primary key is loaded, with just the fields copied
                // below.
                DynamicObject lcBill = TmcDataServiceHelper.loadSingle(primaryKeyValues[0], billType,
                        "id, billno, org, benefiterother, endpaydate, todoamount, arrivalcurrency");

                String billno = lcBill.getString("billno");
                //交易对手
                String orgName = Optional.ofNullable(lcBill.getDynamicObject("org"))
                        .map(r -> r.getString("name")).orElse("");
                String beneficiary = lcBill.getString("benefiterother");
                // The two parties swap by direction. For lc_arrival, the bill's org name becomes
                // e_tf_letter and benefiterother becomes e_tf_beneficiary. For lc_present it is
                // the reverse. A missing org yields an empty name.
                String openPerson = "lc_arrival".equals(e.getActionId()) ? orgName : beneficiary;
                String benefitPerson = "lc_arrival".equals(e.getActionId()) ? beneficiary : orgName;

                Date expiredate = lcBill.getDate("endpaydate");
                BigDecimal amount = lcBill.getBigDecimal("todoamount");
                DynamicObject curreny = lcBill.getDynamicObject("arrivalcurrency");
                // The bill number is written through TmcViewInputHelper.setValWithoutDataChanged,
                // unlike the other fields, which use plain setValue.
                TmcViewInputHelper.setValWithoutDataChanged(getModel(),
                        "e_tf_relatebillno", billno, curIndex);

                this.getModel().setValue("e_tf_letter", openPerson, curIndex);
                this.getModel().setValue("e_tf_beneficiary", benefitPerson, curIndex);
                this.getModel().setValue("e_tf_expiredate", expiredate, curIndex);
                this.getModel().setValue("e_tf_unpaidamount", amount, curIndex);
                this.getModel().setValue("e_tf_currency", curreny, curIndex);
                this.getModel().setValue("e_tf_relatebillid", lcBill.getLong("id"), curIndex);
            }
        }
    }

}
