/* Stand-in for the treasury base library's base of a form that lists rows of several bills in its entry "entryentity": selection and cached filters. */
package kd.tmc.fbp.formplugin.dync;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTmcDyncListPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /** Page cache key of the filters searched with (serialized QFilters, a JSON list). */
    public static final String FILTER_CACHE = "qfilters";
    protected static final String ENTRY = "entryentity";

    /** The form's filter panel (control "filtercontainerap"): a search keeps its conditions in the page cache, then
        filterSearchClickEvent refills the rows. */
    @Override
    public void registerListener(java.util.EventObject e) {
        super.registerListener(e);
        kd.bos.form.control.FilterContainer panel = getControl("filtercontainerap");
        panel.addSearchClickListener(search -> {
            List<String> cached = new ArrayList<>();
            search.getFilters().forEach(f -> cached.add(f.toSerializedString()));
            getPageCache().put(FILTER_CACHE, JSON.toJSONString(cached));
            filterSearchClickEvent(search);
        });
    }

    public void filterSearchClickEvent(kd.bos.form.control.events.SearchClickEvent e) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
    }

    protected List<QFilter> getQFilterFromPagCache() {
        String json = getPageCache().get(FILTER_CACHE);
        if (json == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        for (String s : JSON.parseArray(json, String.class)) {
            filters.add(QFilter.fromSerializedString(s));
        }
        return filters;
    }

    /** Ids of the selected rows of the entry (null when none is selected). */
    protected List<Long> getSelectedIdList() {
        int[] rows = ((EntryGrid) getControl(ENTRY)).getSelectRows();
        if (rows.length == 0) {
            return null;
        }
        DynamicObjectCollection data = getModel().getEntryEntity(ENTRY);
        List<Long> ids = new ArrayList<>();
        for (int r : rows) {
            if (r >= 0 && r < data.size()) {
                ids.add(data.get(r).getLong("id"));
            }
        }
        return ids;
    }
}
