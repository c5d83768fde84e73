/* Stand-in for the host platform's field control of a form (head or entry field). */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public void setCaption(LocaleString caption) {
        setCaption(caption == null ? null : caption.toString());
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getFieldKey() {
        return key;
    }

    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return view.getModel().getProperty(key);
    }

    public LocaleString getDisplayName() {
        kd.bos.dataentity.metadata.IDataEntityProperty p = getProperty();
        return caption != null ? new LocaleString(caption) : p != null ? p.getDisplayName() : new LocaleString(key);
    }
}
