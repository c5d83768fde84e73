/* Stand-in for the host platform's listener that adds filters to a list. */
package kd.bos.list.events;

import kd.bos.form.events.SetFilterEvent;

public interface SetFilterListener {

    void setFilter(SetFilterEvent evt);
}
