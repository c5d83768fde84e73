/* Stand-in for the host platform's bill list control: the rows of a bill entity under its filters,
   with selection, focus, hyperlinks and the list events (set filter, data provider, package data). */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforePackageDataEvent;
import kd.bos.list.events.BeforePackageDataListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private String billFormId;
    private QFilter filter;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<BeforePackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<kd.bos.list.events.ListRowClickListener> rowClickListeners = new ArrayList<>();

    @Override
    public void clearListeners() {
        super.clearListeners();
        setFilterListeners.clear();
        packageDataListeners.clear();
        hyperListeners.clear();
        rowClickListeners.clear();
    }
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private DynamicObjectCollection rows;
    /** Filters the list itself adds (preset filter, filter panel, list plugins). */
    private List<QFilter> baseFilters = new ArrayList<>();
    private ListDataProvider provider;
    private String orderBy;
    /** The entry listed row by row (its fields as "entry.field"), or null: one row per bill. */
    private String entry;
    private List<QFilter> searchFilters = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getEntityId() {
        return kd.bos.mvc.form.FormView.entityOf(billFormId);
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(getEntityId());
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addBeforePackageDataListener(BeforePackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (!hyperListeners.contains(listener)) {
            hyperListeners.add(listener);
        }
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    /** The conditions last searched with the filter panel. */
    public void setSearchFilters(List<QFilter> searchFilters) {
        this.searchFilters = new ArrayList<>(searchFilters);
    }

    public void setBase(List<QFilter> baseFilters, ListDataProvider provider, String orderBy) {
        this.baseFilters = baseFilters;
        this.provider = provider;
        this.orderBy = orderBy;
    }

    /** The rows shown (queried on first use and on refresh). */
    public DynamicObjectCollection rows() {
        if (rows == null) {
            refresh();
        }
        return rows;
    }

    public void refresh() {
        if (billFormId == null) {
            rows = new DynamicObjectCollection();
            return;
        }
        SetFilterEvent e = new SetFilterEvent();
        e.getQFilters().addAll(baseFilters); // the list's own filters, which its plugins see and may rework
        for (SetFilterListener l : new ArrayList<>(setFilterListeners)) {
            l.setFilter(e);
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        filters.addAll(searchFilters);
        if (filter != null) {
            filters.add(filter);
        }
        filters.removeIf(f -> f == null);
        ListDataProvider p = provider == null ? new ListDataProvider() : provider;
        p.setQuery(getEntityId(), entry == null ? "*" : "*, " + entry + ".*", filters, e.getOrderBy() != null ? e.getOrderBy() : orderBy);
        rows = p.getData(0, -1);
        BeforePackageDataEvent pe = new BeforePackageDataEvent(this, rows);
        for (BeforePackageDataListener l : new ArrayList<>(packageDataListeners)) {
            l.beforePackageData(pe);
        }
        if (view instanceof kd.bos.mvc.list.ListView) {
            ((kd.bos.mvc.list.ListView) view).packageRows(rows);
        }
        ListSelectedRowCollection kept = new ListSelectedRowCollection();
        for (ListSelectedRow r : selectedRows) {
            if (indexOf(r.getPrimaryKeyValue()) >= 0) {
                kept.add(r);
            }
        }
        selectedRows = kept;
    }

    private int indexOf(Object pk) {
        if (rows == null) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (kd.bos.host.Values.same(rows.get(i).get("id"), pk)) {
                return i;
            }
        }
        return -1;
    }

    private ListSelectedRow selectedRow(int index) {
        DynamicObject row = rows().get(index);
        ListSelectedRow r = new ListSelectedRow(row.get("id"));
        r.setRowKey(index);
        r.setFormID(billFormId);
        if (entry != null) {
            r.setEntryPrimaryKeyValue(row.get(entry + ".id"));
        }
        if (row.containsProperty("name")) {
            r.setName(row.getString("name"));
        }
        if (row.containsProperty("billno")) {
            r.setBillNo(row.getString("billno"));
        }
        return r;
    }

    /** Selects the rows at these positions (the first gets the focus). */
    public void selectRows(int... indexes) {
        selectedRows = new ListSelectedRowCollection();
        for (int i : indexes) {
            if (i >= 0 && i < rows().size()) {
                selectedRows.add(selectedRow(i));
            }
        }
        focusRowPkId = selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    /** Selects the rows of these bill ids. */
    public void selectIds(Object... pks) {
        List<Integer> idx = new ArrayList<>();
        for (Object pk : pks) {
            int i = indexOf(pk);
            if (i < 0) {
                rows();
                i = indexOf(pk);
            }
            if (i < 0) {
                throw new IllegalArgumentException("row " + pk + " is not in list " + billFormId);
            }
            idx.add(i);
        }
        selectRows(idx.stream().mapToInt(Integer::intValue).toArray());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        if (focusRowPkId == null) {
            return null;
        }
        for (ListSelectedRow r : selectedRows) {
            if (kd.bos.host.Values.same(r.getPrimaryKeyValue(), focusRowPkId)) {
                return r;
            }
        }
        return null;
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** The user clicks the hyperlink in column FIELD of the row of bill PK (the selected row, when it is one of that bill's). */
    public HyperLinkClickEvent hyperLinkClick(String field, Object pk) {
        ListSelectedRow current = getCurrentSelectedRowInfo();
        if (current == null || selectedRows.size() != 1 || !kd.bos.host.Values.same(current.getPrimaryKeyValue(), pk)) {
            selectIds(pk);
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, field, getCurrentSelectedRowInfo().getRowKey());
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
        return e;
    }

    public void addListRowClickListener(kd.bos.list.events.ListRowClickListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks the row of bill PK. */
    public void rowClick(Object pk) {
        selectIds(pk);
        kd.bos.list.events.ListRowClickEvent e = new kd.bos.list.events.ListRowClickEvent(this, getCurrentSelectedRowInfo());
        for (kd.bos.list.events.ListRowClickListener l : new ArrayList<>(rowClickListeners)) {
            l.listRowClick(e);
        }
    }
}
