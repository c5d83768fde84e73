/* Stand-in for the treasury base library's base of bill list plugins: the listed entity and the selected bills. */
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.host.Values;

public abstract class AbstractTmcListPlugin extends AbstractListPlugin {

    private static final String FILTER_CACHE = "filtercolumn.";

    public String getBillFormId() {
        return ((IListView) getView()).getBillFormId();
    }

    public String getDataEntityName() {
        return getBillFormId();
    }

    public String getPermissionItem() {
        return "view";
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    /** The id of the one selected bill (null when none or several are selected). */
    public Long getSelectedId() {
        Object[] ids = getSelectedRows().getPrimaryKeyValues();
        return ids.length == 1 ? Values.toLong(ids[0]) : null;
    }

    public List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (Object id : getSelectedRows().getPrimaryKeyValues()) {
            ids.add(Values.toLong(id));
        }
        return ids;
    }

    /** Remembers the filter panel's default values, for getPageFilterColumnCache. */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        for (FilterColumn c : args.getCommonFilterColumns()) {
            getPageCache().put(FILTER_CACHE + c.getFieldName(), JSON.toJSONString(c.getDefaultValues()));
        }
    }

    public List<Object> getPageFilterColumnCache(String fieldName) {
        String json = getPageCache().get(FILTER_CACHE + fieldName);
        return json == null ? new ArrayList<>() : JSON.parseArray(json, Object.class);
    }

}
