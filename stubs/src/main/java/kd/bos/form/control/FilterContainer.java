/* Stand-in for the host platform's filter panel on a form or list: a search hands the chosen
   conditions to the panel's search listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {

    private final List<Consumer<SearchClickEvent>> searchListeners = new ArrayList<>();

    public void addSearchClickListener(Consumer<SearchClickEvent> listener) {
        searchListeners.add(listener);
    }

    /** The user searches with these conditions. */
    public void search(List<QFilter> filters) {
        SearchClickEvent e = new SearchClickEvent(this, filters);
        new ArrayList<>(searchListeners).forEach(l -> l.accept(e));
    }
}
