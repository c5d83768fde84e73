/* Stand-in for the host platform's reference (base data) field control: F7 selection from a list of the referenced entity. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends FieldEdit {

    /** Custom parameter naming the field (and row) an F7 list returns its selection to. */
    public static final String F7_FIELD = "f7.field";
    public static final String F7_ROW = "f7.row";

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    @Override
    public void clearListeners() {
        super.clearListeners();
        f7Listeners.clear();
    }
    private boolean multiSelect;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!f7Listeners.contains(listener)) {
            f7Listeners.add(listener);
        }
    }

    /** A click on the field (also one a plugin makes) opens its F7 list, in the current row of its entry. */
    @Override
    public void click() {
        super.click();
        String entry = ((kd.bos.entity.datamodel.AbstractFormDataModel) view.getModel()).entryOf(key);
        f7(entry == null ? -1 : view.getModel().getEntryCurrentRowIndex(entry));
    }

    /** The user opens the F7 list of this field (in entry row ROW, -1 for a head field). */
    public void f7(int row) {
        FormView form = (FormView) view;
        IDataEntityProperty property = form.getModel().getProperty(key);
        if (property == null) {
            property = form.getModel().getDataEntity().getDataEntityType().ensureProperty(key, null);
        }
        String entry = ((kd.bos.entity.datamodel.AbstractFormDataModel) form.getModel()).entryOf(key);
        kd.bos.dataentity.entity.DynamicObject owner = entry == null ? form.getModel().getDataEntity()
                : row >= 0 ? form.getModel().getEntryRowEntity(entry, row) : null;
        String target = property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId(owner) : key;
        if (property instanceof DynamicCollectionProperty
                && ((DynamicCollectionProperty) property).getItemType().getProperty("fbasedataid") instanceof BasedataProp) {
            // a multi-select reference lists the entity of its items
            target = ((BasedataProp) ((DynamicCollectionProperty) property).getItemType().getProperty("fbasedataid")).getBaseEntityId();
        }
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId(target);
        lsp.setFormId("bos_listf7");
        lsp.setLookUp(true);
        lsp.setMultiSelect(multiSelect);
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        lsp.setCustomParam(F7_FIELD, key);
        lsp.setCustomParam(F7_ROW, row);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, row, lsp, "click");
        for (BeforeF7SelectListener l : new ArrayList<>(f7Listeners)) {
            l.beforeF7Select(e);
        }
        if (!e.isCancel()) {
            if (lsp.getCloseCallBack() == null) {
                lsp.setCloseCallBack(new CloseCallBack(BasedataEdit.class.getName(), key));
            }
            form.showForm(lsp);
        }
    }
}
