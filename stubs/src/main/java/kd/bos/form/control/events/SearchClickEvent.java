/* Stand-in for the host platform's filter-panel search click event. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class SearchClickEvent extends EventObject {

    public SearchClickEvent(Object source) {
        super(source);
    }
}
