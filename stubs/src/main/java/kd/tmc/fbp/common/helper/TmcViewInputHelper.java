/* Stand-in for the treasury base library's form input helper: quiet value setting, must-input and combo handling. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {
    private static final String ERR_TIP = "tmc_errtip_";

    /** Sets a value without firing the property-changed event. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        setValWithoutPropChgEvt(view, model, key, value, -1, -1);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int rowIndex) {
        setValWithoutPropChgEvt(view, model, key, value, rowIndex, -1);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int rowIndex, int parentRowIndex) {
        model.beginInit();
        try {
            if (rowIndex < 0) {
                model.setValue(key, value);
            } else {
                model.setValue(key, value, rowIndex, parentRowIndex);
            }
        } finally {
            model.endInit();
        }
        if (view != null) {
            if (rowIndex < 0) {
                view.updateView(key);
            } else {
                view.updateView(key, rowIndex);
            }
        }
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, Map<String, Object> values) {
        values.forEach((key, value) -> setValWithoutPropChgEvt(view, model, key, value));
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String... keys) {
        for (String key : keys) {
            setValWithoutPropChgEvt(view, model, key, null);
        }
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, int rowIndex, String... keys) {
        for (String key : keys) {
            setValWithoutPropChgEvt(view, model, key, null, rowIndex);
        }
    }

    /** Sets a value (events fire) but leaves the model's changed flag as it was. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(changed);
    }

    public static void setValWithoutDataChanged(IDataModel model, Map<String, Object> values) {
        boolean changed = model.getDataChanged();
        values.forEach(model::setValue);
        model.setDataChanged(changed);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int rowIndex) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value, rowIndex);
        model.setDataChanged(changed);
    }

    public static void registerMustInput(IFormView view, String... keys) {
        registerMustInput(view, true, keys);
    }

    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            FieldEdit edit = view.getControl(key);
            if (edit != null) {
                edit.setMustInput(mustInput);
            }
        }
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        view.setVisible(visible, keys);
    }

    /**
     * True when every key has a value. Otherwise a tip names the empty fields; with fieldTip the
     * fields also keep an error mark (in the page cache) until hideErrTip clears it.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean fieldTip, String... keys) {
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                IDataEntityProperty p = model.getProperty(key);
                LocaleString caption = p == null ? null : p.getDisplayName();
                missing.add(caption == null || caption.getLocaleValue() == null ? key : caption.getLocaleValue());
                if (fieldTip) {
                    view.getPageCache().put(ERR_TIP + key, "1");
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        view.showTipNotification(String.format("请填写“%s”。", String.join("、", missing)));
        return false;
    }

    public static void hideErrTip(IFormView view, String key) {
        view.getPageCache().remove(ERR_TIP + key);
    }

    /** Offers only the given values in the combo KEY, with their captions from the field. */
    public static void resetComboItems(List<String> values, String key, IFormView view) {
        IDataEntityProperty p = view.getModel().getProperty(key);
        List<ComboItem> items = new ArrayList<>();
        for (String value : values) {
            LocaleString caption = new LocaleString(value);
            if (p instanceof ComboProp) {
                for (ValueMapItem item : ((ComboProp) p).getComboItems()) {
                    if (value.equals(item.getValue()) && item.getName() != null) {
                        caption = item.getName();
                    }
                }
            }
            items.add(new ComboItem(caption, value));
        }
        ComboEdit edit = view.getControl(key);
        edit.setComboItems(items);
    }

    /** Replaces the rows of ENTRY by the given rows (field to value), without events. */
    public static void batchFillEntity(String entry, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        batchFillEntity(entry, model, rows, true);
    }

    /** As above; with clear false the rows are added after the existing ones. */
    public static void batchFillEntity(String entry, AbstractFormDataModel model, List<Map<String, Object>> rows, boolean clear) {
        Set<String> fields = new LinkedHashSet<>();
        rows.forEach(r -> fields.addAll(r.keySet()));
        TableValueSetter setter = new TableValueSetter(fields.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            setter.addRow(fields.stream().map(row::get).toArray());
        }
        model.beginInit();
        try {
            if (clear) {
                model.deleteEntryData(entry);
            }
            if (!rows.isEmpty()) {
                model.batchCreateNewEntryRow(entry, setter);
            }
        } finally {
            model.endInit();
        }
    }
}
