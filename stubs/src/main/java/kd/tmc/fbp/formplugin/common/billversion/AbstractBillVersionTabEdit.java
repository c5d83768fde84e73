/* Stand-in for the treasury base library's base of a bill's change-history tab: the hooks that name the history tab, entry and shown fields. */
package kd.tmc.fbp.formplugin.common.billversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractBillVersionTabEdit extends AbstractBillPlugIn implements kd.bos.form.events.HyperLinkClickListener {

    protected Map<String, String> getEntryNameAndEntryKey() {
        return new HashMap<>();
    }

    protected Map<String, String> getEntryPropAndTabPage() {
        return new HashMap<>();
    }

    protected abstract String getModifyTabName();

    protected abstract String getModifyEntryName();

    protected List<String> getShowFieldProp() {
        return new ArrayList<>();
    }

    protected String getClickVersion() {
        return null;
    }

    protected String getClickApplyNo() {
        return null;
    }

    protected List<String> getHiddenButton() {
        return new ArrayList<>();
    }

    protected LocaleString getFormTitle() {
        return null;
    }

    protected String getBizBillInfo() {
        return null;
    }

    protected String getApplyBillEntity() {
        return null;
    }

    /** Fields of the change-history record itself; the other shown fields come from the bill version it holds. */
    protected final List<String> hisHeadFields = java.util.Arrays.asList("h_id", "h_reason", "h_version", "h_applyid",
            "h_applycreate", "h_applybillno", "h_creator", "h_createtime");

    /** Fills the history entry from the bill's change history; the tab is hidden for a new bill or one without history. */
    protected void initModifyInfo() {
        Object bizId = getModel().getDataEntity().getPkValue();
        kd.bos.dataentity.entity.DynamicObject[] historys = bizId == null ? null
                : kd.tmc.fbp.common.helper.BillChangeHistoryHelper.getChangeHistoryByBizId((Long) bizId,
                        getModel().getDataEntityType().getName());
        boolean has = historys != null && historys.length > 0;
        getView().setVisible(has, getModifyTabName());
        if (!has) {
            return;
        }
        getModel().deleteEntryData(getModifyEntryName());
        kd.bos.entity.datamodel.TableValueSetter vs = new kd.bos.entity.datamodel.TableValueSetter();
        java.util.LinkedHashMap<String, String> maps = new java.util.LinkedHashMap<>();
        for (String showProp : getShowFieldProp()) {
            vs.addField(showProp.contains(".") ? showProp.substring(0, showProp.indexOf('.')) : showProp);
            maps.put(showProp.substring(showProp.indexOf('_') + 1), showProp);
        }
        getModel().beginInit();
        dealVsEntryInfo(historys, vs, maps);
        getModel().batchCreateNewEntryRow(getModifyEntryName(), vs);
        getModel().endInit();
        getView().updateView(getModifyEntryName());
        getModel().setDataChanged(false);
    }

    /** One row per history: history fields from the record, the others from the bill version it holds. */
    protected void dealVsEntryInfo(kd.bos.dataentity.entity.DynamicObject[] historys, kd.bos.entity.datamodel.TableValueSetter vs,
            java.util.LinkedHashMap<String, String> maps) {
        for (kd.bos.dataentity.entity.DynamicObject h : historys) {
            kd.bos.dataentity.entity.DynamicObject bill = kd.tmc.fbp.common.helper.BillChangeHistoryHelper.deserializeBillInfo(h);
            List<Object> row = new ArrayList<>();
            for (Map.Entry<String, String> m : maps.entrySet()) {
                row.add(hisHeadFields.contains(m.getValue()) ? h.get(m.getKey()) : bill == null ? null : bill.get(m.getKey()));
            }
            vs.addRow(row.toArray());
        }
    }

    @Override
    public void registerListener(java.util.EventObject e) {
        super.registerListener(e);
        Object grid = getControl(getModifyEntryName());
        if (grid instanceof kd.bos.form.control.EntryGrid) {
            ((kd.bos.form.control.EntryGrid) grid).addHyperClickListener(this);
        }
    }

    /** The apply bill number of a history row opens that apply bill, read-only. */
    @Override
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent e) {
        if (!e.getFieldName().equals(getClickApplyNo())) {
            return;
        }
        kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
        p.setFormId(getApplyBillEntity());
        p.setPkId(getModel().getValue("h_applyid", e.getRowIndex()));
        p.setStatus(kd.bos.bill.OperationStatus.VIEW);
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
        getView().showForm(p);
    }

    @Override
    public void afterBindData(java.util.EventObject e) {
        super.afterBindData(e);
        initModifyInfo();
    }
}
