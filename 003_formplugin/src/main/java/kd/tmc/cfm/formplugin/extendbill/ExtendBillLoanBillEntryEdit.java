/*
 * Handles the loan-contract detail grid "loanbilllist" on an extension application form, and all
 * its state lives in the shared form model. Clicking a "drawbillno" cell opens that row's loan
 * bill in a new main tab in edit mode. Changing "renewalexpiredate" copies the new date into every
 * row flagged "isrenewal". Changing "isadjustinterestrate" fills "exrateadjustdate" for rows whose
 * loan bill belongs to the source contract and uses cycle-style rate adjustment.
 */
package kd.tmc.cfm.formplugin.extendbill;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 展期申请单	展期贷款合同明细页面插件
 *
 */
public class ExtendBillLoanBillEntryEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((EntryGrid) this.getControl("loanbilllist")).addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Only the draw bill number column opens a form; hyperlinks in other columns are ignored.
        if (StringUtils.equals(fieldName, "drawbillno")) {
            DynamicObject row = this.getModel().getEntryRowEntity("loanbilllist", evt.getRowIndex());
            // The row keeps the loan bill id in "drawbillid", next to the number shown in the
            // clicked cell.
            Long loanBillId = row.getLong("drawbillid");
            // The target form id depends on the view's business type, so the matching loan bill
            // form is opened for the pk id.
            String formId = FormParameterHelper.getLoanBillFormByBizType(this.getView());
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(formId);
            showParameter.setPkId(loanBillId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.EDIT);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        // Only the first entry of the change set is read.
        Object propValue = valSet[0].getNewValue();
        switch (key) {
            case "renewalexpiredate":
                changeRenewalDate(propValue);
                break;
            case "isadjustinterestrate":
                setRateAdjustDate();
                break;
            default:
                break;
        }
    }

    public void changeRenewalDate(Object propValue) {
        DynamicObjectCollection drawList = this.getModel().getEntryEntity("loanbilllist");
        if (!EmptyUtil.isEmpty(drawList)) {
            for (DynamicObject drawBill : drawList) {
                if (drawBill.getBoolean("isrenewal")) {
                    // "seq" is 1-based while setValue takes a 0-based row index, so seq 3 writes
                    // row index 2. Rows without "isrenewal" keep their own date.
                    this.getModel().setValue("lrenewalexpiredate", propValue, drawBill.getInt("seq") - 1);
                }
            }
        }
    }

    /**
     * The new value of "isadjustinterestrate" is never read here, so rows are refilled whether the
     * flag is turned on or off.
     */
    private void setRateAdjustDate() {
        Long contractId = (Long) this.getModel().getValue("sourcebillid");
        QFilter qFilter = new QFilter("loancontractbill.id", QCP.equals, contractId);
        qFilter.and("rateadjuststyle", QCP.equals, RateAdjustStyleEnum.CYCLE.getValue());
        // Only ids are queried, for loan bills linked to the contract in "sourcebillid" whose
        // rateadjuststyle is CYCLE.
        DynamicObjectCollection loans = QueryServiceHelper.query("cfm_loanbill", "id", qFilter.toArray());
        //调息方式为'按周期'的借款
        List<Long> loanIds = loans.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
        int entryRowCount = this.getModel().getEntryRowCount("loanbilllist");
        for (int i = 0; i < entryRowCount; i++) {
            Long loanBill = (Long) this.getModel().getValue("drawbillid", i);
            // Rows whose loan bill is not in the cycle-style set keep their current
            // "exrateadjustdate".
            if (loanIds.contains(loanBill)) {
                Date prevRenewalExpireDate = (Date) this.getModel().getValue("e_prevrenewalexpiredate", i);
                this.getModel().setValue("exrateadjustdate", prevRenewalExpireDate, i);
            }
        }
    }

}
