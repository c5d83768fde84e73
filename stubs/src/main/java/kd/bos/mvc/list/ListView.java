/* Stand-in for the host platform's list view: the rows of a bill entity (control "billlistap") with the
   list plugins registered as "list BILLFORMID"; filter panel, filters, data provider, selection,
   operations on the selected bills, row clicks, hyperlinks and opening bills. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView, ITreeListView {

    public static final String LIST_KEY = "billlistap";

    private final BillList billList = new BillList();
    private final List<QFilter> treeFilter = new ArrayList<>();

    public ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
        if (parameter.getBillFormId() == null) {
            parameter.setBillFormId(parameter.getFormId());
        }
        billList.setKey(LIST_KEY);
        billList.setView(this);
        billList.setBillFormId(parameter.getBillFormId());
    }

    @Override
    protected String pluginKind() {
        return "list";
    }

    @Override
    protected String pluginKey() {
        return getBillFormId();
    }

    /** As the platform's list view: its entity is the list form's own (bos_list), not the bill's. */
    @Override
    public String getEntityId() {
        return getFormId();
    }

    @Override
    public String billEntityId() {
        return entityOf(getBillFormId());
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    protected AbstractFormDataModel createModel() {
        return new BillModel(billEntityId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return LIST_KEY.equals(key) ? (T) billList : super.getControl(key);
    }

    public BillList billList() {
        return billList;
    }

    /** Each request the list's filter panel (control "filtercontainerap") searches the list, beside what its plugins register. */
    @Override
    public void newRequest() {
        super.newRequest();
        Control panel = getControl("filtercontainerap");
        if (panel instanceof kd.bos.form.control.FilterContainer) {
            ((kd.bos.form.control.FilterContainer) panel).addSearchClickListener(e -> search(e.getFilters()));
        }
    }

    /** A search: the list plugins hear which entry the searched fields are on (filterContainerAfterSearchClick),
        then the list shows the bills (the rows of that entry) under the searched conditions. */
    private void search(List<QFilter> filters) {
        String entry = null;
        for (QFilter f : filters) {
            String head = f.getProperty() == null ? "" : f.getProperty().split("\\.")[0];
            if (entry == null && EntityMetadataCache.getDataEntityType(billEntityId()).getProperty(head)
                    instanceof kd.bos.entity.property.EntryProp) {
                entry = head;
            }
        }
        kd.bos.form.events.FilterContainerSearchClickArgs args = new kd.bos.form.events.FilterContainerSearchClickArgs(entry);
        listPlugins().forEach(p -> p.filterContainerAfterSearchClick(args));
        if (entry != null) {
            billList.setEntry(entry);
        }
        billList.setSearchFilters(filters);
        billList.refresh();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins()) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }

    /** A list has no bill of its own: an empty one for plugins that read the model; then filter panel, filters, data. */
    @Override
    protected void loadData() {
        model.createNewData();
        List<FilterColumn> columns = filterColumns();
        FilterContainerInitArgs init = new FilterContainerInitArgs(new FilterContainerInitEvent(this, columns));
        listPlugins().forEach(p -> p.filterContainerInit(init));
        List<QFilter> base = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().all());
        base.addAll(defaults(columns));
        BeforeCreateListDataProviderArgs provider = new BeforeCreateListDataProviderArgs(billList);
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(provider));
        billList.setBase(base, provider.getListDataProvider(), null);
        billList.setEntry(listedEntry());
        for (AbstractListPlugin p : listPlugins()) {
            billList.addSetFilterListener(p::setFilter);
        }
        kd.bos.form.control.events.RefreshNodeEvent root = new kd.bos.form.control.events.RefreshNodeEvent(this, null);
        for (AbstractListPlugin p : listPlugins()) {
            if (p instanceof kd.bos.list.plugin.AbstractTreeListPlugin) {
                ((kd.bos.list.plugin.AbstractTreeListPlugin) p).refreshNode(root);
            }
        }
        base.addAll(treeFilter);
    }

    /** The entry listed row by row: the selected entity, or with "ismergerows" false the entity's entry; else null. */
    private String listedEntry() {
        String selected = ((ListShowParameter) parameter).getSelectedEntity();
        if (selected != null && !selected.equals(getBillFormId()) && !selected.equals(billEntityId())) {
            return selected;
        }
        if (!"false".equals(String.valueOf((Object) parameter.getCustomParam("ismergerows")))) {
            return null;
        }
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(billEntityId()).getProperties()) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                return p.getName();
            }
        }
        return null;
    }

    /** Common filter columns from the entity's declared references, combos and dates. */
    private List<FilterColumn> filterColumns() {
        List<FilterColumn> columns = new ArrayList<>();
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(billEntityId()).getProperties()) {
            if (p instanceof BasedataProp) {
                columns.add(new CommonFilterColumn(p.getName() + ".name"));
            } else if (p instanceof ComboProp || p.getPropertyType() == java.util.Date.class) {
                columns.add(new CommonFilterColumn(p.getName()));
            }
        }
        return columns;
    }

    /** Default values of reference and combo filter columns filter the list. */
    private List<QFilter> defaults(List<FilterColumn> columns) {
        List<QFilter> filters = new ArrayList<>();
        for (FilterColumn c : columns) {
            List<Object> values = new ArrayList<>(c.getDefaultValues());
            values.removeIf(v -> v == null || "".equals(v));
            String field = c.getFieldName();
            if (values.isEmpty() || !field.endsWith(".name") && !(EntityMetadataCache.getDataEntityType(billEntityId())
                    .getProperty(field) instanceof ComboProp)) {
                continue;
            }
            filters.add(new QFilter(field.endsWith(".name") ? field.substring(0, field.length() - 5) + ".id" : field,
                    "in", field.endsWith(".name") ? toIds(values) : values));
        }
        return filters;
    }

    private static List<Object> toIds(List<Object> values) {
        List<Object> ids = new ArrayList<>();
        values.forEach(v -> ids.add(kd.bos.host.Values.toLong(v)));
        return ids;
    }

    @Override
    protected void bindData() {
        super.bindData();
        billList.refresh();
    }

    public void packageRows(DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            PackageDataEvent e = new PackageDataEvent(billList, row);
            listPlugins().forEach(p -> p.packageData(e));
        }
    }

    public DynamicObjectCollection rows() {
        return billList.rows();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return billList.getSelectedRows();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return billList.getCurrentSelectedRowInfo();
    }

    @Override
    public Object getFocusRowPkId() {
        return billList.getFocusRowPkId();
    }

    @Override
    public void refresh() {
        billList.refresh();
    }

    @Override
    public ITreeModel getTreeModel() {
        return () -> treeFilter;
    }

    /** The user selects the rows of these bill ids. */
    public void select(Object... pks) {
        billList.selectIds(pks);
    }

    /** The user clicks the row of bill PK. */
    public void rowClick(Object pk) {
        billList.selectIds(pk);
        ListRowClickEvent e = new ListRowClickEvent(billList, billList.getCurrentSelectedRowInfo());
        listPlugins().forEach(p -> p.listRowClick(e));
    }

    /** The user clicks the hyperlink in column FIELD of bill PK; without a listener that cancels, the bill opens. */
    public void hyperLinkClick(String field, Object pk) {
        HyperLinkClickEvent e = billList.hyperLinkClick(field, pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(e);
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel() && !e.isCancel()) {
            showBill(pk);
        }
    }

    /** Opens bill PK (null: a new bill) from the list: beforeShowBill on the list plugins, then the bill form is shown. */
    public void showBill(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(getBillFormId());
        p.setPkId(pk);
        p.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.VIEW);
        p.setAppId(parameter.getAppId());
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        listPlugins().forEach(pl -> pl.beforeShowBill(e));
        if (!e.isCancel()) {
            showForm(p);
        }
    }

    @Override
    public ListSelectedRowCollection selectedRowsForOperation() {
        return getSelectedRows();
    }

    @Override
    public Object[] operationTargets() {
        return getSelectedRows().getPrimaryKeyValues();
    }

    @Override
    public void afterOperation(String operateKey, OperationResult result) {
        if ("new".equals(operateKey)) {
            showBill(null);
        } else if ("modify".equals(operateKey) && !getSelectedRows().isEmpty()) {
            showBill(getSelectedRows().get(0).getPrimaryKeyValue());
        } else {
            billList.refresh();
        }
    }

    /** A lookup (F7) list returns its selected rows to the parent when closed. */
    @Override
    public void close() {
        if (((ListShowParameter) parameter).isLookUp() && getReturnData() == null && !getSelectedRows().isEmpty()) {
            returnDataToParent(getSelectedRows());
        }
        super.close();
    }

    public static FormShowParameter listParameter(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(billFormId);
        return p;
    }

    @Override
    public kd.bos.entity.datamodel.IDataModel getListModel() {
        return model;
    }
}
