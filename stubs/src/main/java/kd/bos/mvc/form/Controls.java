/* Stand-in for the host platform's form layout, as far as the plugins need it: which kind of control a key is.
   Order: a "control FORM/KEY CLASS [ENTITY]" or "control KEY CLASS [ENTITY]" line of kd-plugins.txt; the field's metadata (entry, reference,
   combo, date, amount); the key's usual naming (toolbars, tabs, lists, panels, labels); else a text field. */
package kd.bos.mvc.form;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.host.PluginRegistry;
import kd.bos.list.BillList;

final class Controls {

    /** Field KEY declared on the head or on an entry (or sub-entry) of TYPE. */
    private static IDataEntityProperty declared(DynamicObjectType type, String key) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty e : type.getProperties()) {
            if (e instanceof EntryProp) {
                IDataEntityProperty found = declared(((EntryProp) e).getItemType(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Controls() {
    }

    static Control create(FormView view, String key) {
        List<String> registered = PluginRegistry.classes("control", view.getFormId() + "/" + key);
        if (registered.isEmpty()) {
            registered = PluginRegistry.classes("control", key);
        }
        if (!registered.isEmpty()) {
            Control c = (Control) PluginRegistry.newInstance(registered.get(0));
            if (c instanceof BillList && registered.size() > 1) {
                ((BillList) c).setBillFormId(registered.get(1));
            }
            return c;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        boolean hasData = model != null && model.getDataEntity() != null;
        if (hasData && model.entryNames().contains(key)) {
            return new EntryGrid();
        }
        IDataEntityProperty p = hasData ? model.getProperty(key) : declared(EntityMetadataCache.getDataEntityType(view.billEntityId()), key);
        if (p instanceof EntryProp) {
            return new EntryGrid();
        } else if (p instanceof BasedataProp || p instanceof DynamicCollectionProperty) {
            return new BasedataEdit();
        } else if (p instanceof ComboProp) {
            return new ComboEdit();
        } else if (p instanceof AmountProp) {
            return new AmountEdit();
        } else if (p != null && p.getPropertyType() == java.util.Date.class) {
            return new DateEdit();
        }
        // Only when neither the registry nor the field metadata decides does the key's spelling
        // choose the kind. For example, "tbmain" gives a Toolbar and "tabpage1" a TabPage, because
        // "tabpage" is tested before "tab". The platform itself takes each control's kind from the
        // form's designed layout.
        String k = key.toLowerCase();
        if (k.contains("toolbar") || k.startsWith("tb")) {
            return new Toolbar();
        } else if (k.startsWith("tabpage")) {
            return new TabPage();
        } else if (k.startsWith("tab")) {
            return new Tab();
        } else if (k.endsWith("listap")) {
            return new BillList();
        } else if (k.startsWith("fs_") || k.startsWith("flex") || k.endsWith("panel") || k.startsWith("advcon")) {
            return new Container();
        } else if (k.startsWith("lbl") || k.startsWith("label") || k.endsWith("_summary")) {
            return new Label();
        } else if (k.endsWith("entry") || k.endsWith("entity")) {
            return new EntryGrid();
        }
        return new TextEdit();
    }
}
