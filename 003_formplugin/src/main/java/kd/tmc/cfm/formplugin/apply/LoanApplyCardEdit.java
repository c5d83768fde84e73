/*
 * Keeps at most one row of the "entry" grid ticked as the chosen scheme and shows that row's
 * number in the "selectcard" label. Ticking selecttag, editing s_number on a ticked row, loading
 * data, and a successful submit with a single row all route through selectCardEvt. That method
 * clears the other ticks and rewrites the label. Removing the last ticked row resets the label to
 * an empty scheme number.
 */
package kd.tmc.cfm.formplugin.apply;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

public class LoanApplyCardEdit extends AbstractBillPlugIn {
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initSchemeSelect();
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (propName.equals("selecttag")) {
            // Only the first change set entry is read; its new boolean decides whether the label
            // shows that row's number or is emptied.
            selectCardEvt((boolean)e.getChangeSet()[0].getNewValue(), e.getChangeSet()[0].getRowIndex());
        } else if (propName.equals("s_number")) {
            schemeNumberEvt();
        }
    }
    
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        String propName = e.getEntryProp().getName();
        if (propName.equals("entry")) {
            boolean isSelect = getModel().getEntryEntity("entry").stream()
                    .anyMatch(v -> v.getBoolean("selecttag"));
            // When no ticked row is left after the delete, the label is emptied; the -1 index is
            // never read because isSelect is false.
            if (!isSelect) selectCardEvt(false, -1);
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After a successful submit of a bill with exactly one scheme row, that row is ticked
        // automatically and the entrys area is locked.
        if (args.getOperateKey().equals("submit") && args.getOperationResult().isSuccess()
                && getModel().getEntryRowCount("entry") == 1) {
            selectCardEvt(true, 0);
            getView().setEnable(false, "entrys");
        }
    }
    
    private void initSchemeSelect() {
        int rowCount = getModel().getEntryRowCount("entry");
        for (int index = 0; index < rowCount; index++) {
            boolean isSelect = (boolean)getModel().getValue("selecttag", index);
            if (isSelect) {
                selectCardEvt(true, index);
                // Stops at the first ticked row; exclusiveSet then unticks every other row.
                break;
            }
        }
    }
    
    private void schemeNumberEvt() {
        int rowIndex = getModel().getEntryCurrentRowIndex("entry");
        boolean isSelect = (boolean)getModel().getValue("selecttag", rowIndex);
        if (isSelect) {
            selectCardEvt(true, rowIndex);
        }
    }
    
    private void selectCardEvt(boolean isSelect, int rowIndex) {
        // Stays empty when nothing is selected, so the label is rendered with an empty scheme
        // number.
        String schemeNumber = "";
        if (isSelect) {
            schemeNumber = (String)getModel().getValue("s_number", 0, rowIndex);
            exclusiveSet(rowIndex);
        }
        Label selectCard = (Label)this.getControl("selectcard");
        selectCard.setText(CfmCommonResourceEnum.LoanApplyCardEdit_0.loadKDString(schemeNumber));
    }
    
    private void exclusiveSet(int selectIndex) {
        int entrySize = getModel().getEntryRowCount("entry");
        for (int index = 0; index < entrySize; index++) {
            // The chosen row gets true and every other row gets false, so at most one tick
            // remains.
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "selecttag", index == selectIndex, index);
        }
    }
}
