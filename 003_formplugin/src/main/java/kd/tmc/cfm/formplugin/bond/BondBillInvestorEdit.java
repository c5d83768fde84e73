/*
 * Configures the shared multi-category text and F7 plugin for the bond bill's investor entry by
 * naming the type, text and id columns it works on. When an investor list is opened for any type
 * other than OTHER, investors of that same type already chosen on other rows are filtered out, so
 * one investor cannot be picked twice. Entering an invest amount also copies it into the row's
 * available amount without raising a further change event.
 */
package kd.tmc.cfm.formplugin.bond;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.formplugin.bill.AbstractMultCateTextF7Plugin;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 债券投资人维护插件
 */
public class BondBillInvestorEdit extends AbstractMultCateTextF7Plugin {

    @Override
    protected String getTypePropName() {
        return "e_investortype";
    }

    @Override
    protected String getTextPropName() {
        return "e_investorname";
    }

    @Override
    protected String getIdPropName() {
        return "e_investorid";
    }

    @Override
    protected String getEntryProp() {
        return "investor_entry";
    }

    @Override
    protected void addCustomFilter(String type, ListShowParameter lsp) {
        super.addCustomFilter(type, lsp);
        if (!CreditorTypeEnum.OTHER.getValue().equals(type)) {
            Set<Long> ids = new HashSet<>();
            int entryRowCount = getModel().getEntryRowCount(getEntryProp());
            int currIdx = getModel().getEntryCurrentRowIndex(getEntryProp());
            for (int i = 0; i < entryRowCount; i++) {
                if (i != currIdx) {
                    String entryType = (String) getModel().getValue(getTypePropName(), i);
                    Long investorId = (Long) getModel().getValue(getIdPropName(), i);
                    if (type.equals(entryType) && EmptyUtil.isNoEmpty(investorId)) {
                        ids.add(investorId);
                    }
                }
            }
            // The filter is added only when an id was collected; otherwise the list stays
            // unfiltered.
            if (ids.size() > 0) {
                List<QFilter> lspQFilter = lsp.getListFilterParameter().getQFilters();
                lspQFilter.add(new QFilter("id", "not in", ids));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change is read, and its own row index is used rather than the entry's
        // current row.
        Object newValue = e.getChangeSet()[0].getNewValue();
        String name = e.getProperty().getName();
        int rowIdx = e.getChangeSet()[0].getRowIndex();
        switch (name) {
            case "e_investamount":
                // The available amount starts equal to the new invest amount. It is set without an
                // event, so no propertyChanged fires for e_avalinvestamt.
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "e_avalinvestamt", newValue, rowIdx);
                break;
        }
    }

}
