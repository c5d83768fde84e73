/* Stand-in for the host platform's text field control. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {

    /** The button of the field (e.g. "...") tells these listeners when clicked. */
    public void addButtonClickListener(kd.bos.form.control.events.ClickListener listener) {
        addClickListener(listener);
    }
}
