/* Stand-in for the host platform's filter column of a list's filter panel. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {

    private final String fieldName;
    private List<Object> defaultValues = new ArrayList<>();
    private LocaleString caption;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValue(String defaultValue) {
        defaultValues = new ArrayList<>();
        if (defaultValue != null && !defaultValue.isEmpty()) {
            defaultValues.add(defaultValue);
        }
    }

    public void setDefaultValues(Object... values) {
        defaultValues = new ArrayList<>();
        for (Object v : values) {
            if (v instanceof java.util.Collection) {
                defaultValues.addAll((java.util.Collection<?>) v);
            } else if (v != null) {
                defaultValues.add(v);
            }
        }
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
