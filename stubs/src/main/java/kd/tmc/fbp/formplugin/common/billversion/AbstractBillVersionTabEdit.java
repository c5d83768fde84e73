/* Stand-in for the treasury base library's base of a bill's change-history tab: the hooks that name the history tab, entry and shown fields, and the version view its version link opens. */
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

    /** Custom parameter of a version view: the history it shows. */
    private static final String VERSION_ID = "billversion.hisid";

    /** The apply bill number of a history row opens that apply bill, read-only; its version opens the bill as it was then. */
    @Override
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent e) {
        if (e.getFieldName().equals(getClickVersion())) {
            kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
            p.setFormId(getView().getFormShowParameter().getFormId());
            p.setPkId(getModel().getDataEntity().getPkValue());
            p.setStatus(kd.bos.bill.OperationStatus.VIEW);
            p.setCustomParam(VERSION_ID, getModel().getValue("h_id", e.getRowIndex()));
            p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
            getView().showForm(p);
            return;
        }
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

    /** A version view holds the bill as the history recorded it; its head fields changed since are marked. */
    @Override
    public void afterLoadData(java.util.EventObject e) {
        super.afterLoadData(e);
        Object hisId = getView().getFormShowParameter().getCustomParam(VERSION_ID);
        if (hisId == null) {
            return;
        }
        String info = getBizBillInfo();
        kd.bos.dataentity.entity.DynamicObject now = info == null ? null
                : (kd.bos.dataentity.entity.DynamicObject) kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(info);
        kd.bos.dataentity.entity.DynamicObject version = kd.tmc.fbp.common.helper.BillChangeHistoryHelper.deserializeBillInfo(
                kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(hisId, "fcs_changehistory"));
        getModel().beginInit();
        getModel().createNewData(version);
        getModel().endInit();
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : version.getDataEntityType().getProperties()) {
            String name = p.getName();
            if (now != null && !(p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty)
                    && now.containsProperty(name) && !kd.bos.host.Values.same(version.get(name), now.get(name))) {
                Map<String, Object> fc = new HashMap<>();
                fc.put("fc", "#ED9121");
                getView().updateControlMetadata(name, fc);
            }
        }
    }

    @Override
    public void afterBindData(java.util.EventObject e) {
        super.afterBindData(e);
        if (getView().getFormShowParameter().getCustomParam(VERSION_ID) == null) {
            initModifyInfo();
            return;
        }
        // the version view: no history tab, its hidden buttons and title
        getView().setVisible(false, getModifyTabName());
        getView().setVisible(false, getHiddenButton().toArray(new String[0]));
        if (getFormTitle() != null) {
            getView().setFormTitle(getFormTitle());
        }
    }
}
