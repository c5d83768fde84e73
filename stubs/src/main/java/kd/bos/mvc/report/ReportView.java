/* Stand-in for the host platform's report form view: a form view with a filter panel and a report
 * list. search() runs a query the way the platform does: the form plugins' checks (verifyQuery) and
 * beforeQuery, then the report's data plugin, then the list is filled (a tree list in tree order) and the result cached. */
package kd.bos.mvc.report;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.PluginRegistry;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

public class ReportView extends FormView implements IReportView {

    public static final String LIST = "reportlistap";
    public static final String FILTER = "reportfilterap";

    private final ReportList list = new ReportList();
    private final ReportFilter filter = new ReportFilter();
    private final ReportQueryParam defaultParam = new ReportQueryParam();
    private DataSet result;

    public ReportView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
        list.setKey(LIST);
        list.setView(this);
        filter.setKey(FILTER);
        filter.setView(this);
        filter.setSearcher(this::search);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return LIST.equals(key) ? (T) list : FILTER.equals(key) ? (T) filter : super.getControl(key);
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> out = new ArrayList<>();
        for (AbstractFormPlugin p : plugins()) {
            if (p instanceof AbstractReportFormPlugin) {
                out.add((AbstractReportFormPlugin) p);
            }
        }
        return out;
    }

    /** The filter panel's data exists from the start (the plugins read it while registering); check boxes start unticked. */
    @Override
    protected AbstractFormDataModel createModel() {
        AbstractFormDataModel m = super.createModel();
        m.createNewData();
        DynamicObject data = m.getDataEntity();
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p.getPropertyType() == Boolean.class && data.get(p.getName()) == null) {
                data.set(p.getName(), Boolean.FALSE);
            }
        }
        return m;
    }

    @Override
    protected void loadData() {
        plugins().forEach(p -> p.afterCreateNewData(new java.util.EventObject(getModel())));
    }

    @Override
    public boolean open() {
        if (!super.open()) {
            return false;
        }
        reportPlugins().forEach(p -> p.initDefaultQueryParam(defaultParam));
        return true;
    }

    /** The query parameter from the filter panel: every filter field with its value. */
    private ReportQueryParam buildParam() {
        ReportQueryParam param = new ReportQueryParam();
        param.getCustomParam().putAll(defaultParam.getCustomParam());
        defaultParam.getFilter().getFilterItems().forEach(i -> param.getFilter().addFilterItem(i.getPropName(), i.getValue()));
        DynamicObject data = getModel().getDataEntity();
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            keys.add(p.getName());
        }
        for (String k : data.rawValues().keySet()) {
            if (!keys.contains(k)) {
                keys.add(k);
            }
        }
        for (String k : keys) {
            if (k.equals("id")) {
                continue;
            }
            Object v = getModel().getValue(k);
            if (v instanceof MulBasedataDynamicObjectCollection && isOrgField(data.getDataEntityType().getProperty(k))) {
                List<Long> ids = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    Object ref = row.get("fbasedataid");
                    ids.add(kd.bos.host.Values.toLong(ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref));
                }
                v = ids;
            } else if (v instanceof MulBasedataDynamicObjectCollection) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row.get("fbasedataid") instanceof DynamicObject) {
                        objects.add((DynamicObject) row.get("fbasedataid"));
                    }
                }
                v = objects;
            }
            param.getFilter().addFilterItem(k, v);
        }
        return param;
    }

    /** Organisation multi-select filters reach the query as id lists; other ones as their base-data objects. */
    private static boolean isOrgField(IDataEntityProperty p) {
        if (!(p instanceof DynamicCollectionProperty)) {
            return false;
        }
        IDataEntityProperty id = ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid");
        return id instanceof BasedataProp && "bos_org".equals(((BasedataProp) id).getBaseEntityId());
    }

    /** Runs the query; false when a form plugin refused it (its message is shown). */
    public boolean search() {
        ReportQueryParam param = buildParam();
        try {
            for (AbstractReportFormPlugin p : reportPlugins()) {
                if (!p.verifyQuery(param)) {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            if (e.getClass().getSimpleName().endsWith("BizException")) {
                showErrorNotification(e.getMessage());
                return false;
            }
            throw e;
        }
        reportPlugins().forEach(p -> p.beforeQuery(param));
        TreeReportListEvent treeEvent = new TreeReportListEvent(this);
        reportPlugins().forEach(p -> p.setTreeReportList(treeEvent));
        List<Object> dataPlugins = PluginRegistry.instances("report", getFormId());
        if (dataPlugins.isEmpty()) {
            throw new IllegalStateException("no report data plugin registered for " + getFormId());
        }
        AbstractTmcListDataPlugin data = (AbstractTmcListDataPlugin) dataPlugins.get(0);
        if (data instanceof AbstractTmcTreeReportDataPlugin) {
            ((AbstractTmcTreeReportDataPlugin) data).setTreeReportList(treeEvent.isTreeReportList());
        }
        try {
            result = data.query(param, null);
            List<AbstractReportColumn> columns = data.getColumns(new ArrayList<>(list.getColumns()));
            list.getColumns().clear();
            list.getColumns().addAll(columns);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        reportPlugins().forEach(p -> p.setQueryParam(param));
        if (result != null && treeEvent.isTreeReportList()) {
            result = treeOrder(result);
        }
        List<DynamicObject> rows = new ArrayList<>();
        if (result != null) {
            DynamicObjectType rowType = rowType();
            for (Row r : result.copy()) {
                DynamicObject o = new DynamicObject(rowType);
                for (int i = 0; i < r.getRowMeta().getFieldCount(); i++) {
                    o.set(r.getRowMeta().getFieldName(i), r.get(i));
                }
                rows.add(o);
            }
            ReportCacheManager.getInstance().getCache().setReportTaskResult(getPageId(), LIST, new ReportTaskResult(Algo.cache(result)));
        }
        list.setRows(rows);
        List<SortAndFilterEvent> sortAndFilter = new ArrayList<>();
        for (AbstractReportColumn c : list.getColumns()) {
            if (c instanceof ReportColumn) {
                sortAndFilter.add(new SortAndFilterEvent(((ReportColumn) c).getFieldKey()));
            }
        }
        reportPlugins().forEach(p -> p.setSortAndFilter(sortAndFilter));
        for (DynamicObject o : rows) {
            for (AbstractReportColumn c : list.getColumns()) {
                if (c instanceof ReportColumn && o.containsProperty(((ReportColumn) c).getFieldKey())) {
                    PackageDataEvent e = new PackageDataEvent(c, o);
                    e.setFormatValue(o.get(((ReportColumn) c).getFieldKey()));
                    reportPlugins().forEach(p -> p.packageData(e));
                }
            }
        }
        return true;
    }

    /** The rows of a tree list in the order the tree shows them: each row followed by the rows below it (pid = its rowid). */
    private static DataSet treeOrder(DataSet ds) {
        int id = ds.getRowMeta().getFieldIndex("rowid", false);
        int pid = ds.getRowMeta().getFieldIndex("pid", false);
        if (id < 0 || pid < 0) {
            return ds;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row r : ds.copy()) {
            Object[] v = new Object[ds.getRowMeta().getFieldCount()];
            for (int i = 0; i < v.length; i++) {
                v[i] = r.get(i);
            }
            rows.add(v);
        }
        Set<String> ids = new HashSet<>();
        rows.forEach(v -> ids.add(String.valueOf(v[id])));
        Map<String, List<Object[]>> below = new LinkedHashMap<>();
        List<Object[]> top = new ArrayList<>();
        for (Object[] v : rows) {
            String parent = String.valueOf(v[pid]);
            if (ids.contains(parent) && !parent.equals(String.valueOf(v[id]))) {
                below.computeIfAbsent(parent, k -> new ArrayList<>()).add(v);
            } else {
                top.add(v);
            }
        }
        DataSetBuilder b = Algo.create("treelist").createDataSetBuilder(ds.getRowMeta());
        Deque<Object[]> todo = new ArrayDeque<>(top);
        Set<String> done = new HashSet<>();
        while (!todo.isEmpty()) {
            Object[] v = todo.pollFirst();
            b.append(v);
            List<Object[]> children = done.add(String.valueOf(v[id])) ? below.getOrDefault(String.valueOf(v[id]), new ArrayList<>()) : new ArrayList<>();
            for (int i = children.size() - 1; i >= 0; i--) {
                todo.addFirst(children.get(i));
            }
        }
        return b.build();
    }

    /** The type of the list's rows: a column declared a reference of the report list (kd-entities.txt
        "FORMKEY/reportlistap COLUMN ref ENTITY") holds the base-data object, as on the platform. */
    private DynamicObjectType rowType() {
        DynamicObjectType type = new DynamicObjectType(getFormId() + "/" + LIST);
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(type.getName()).getProperties()) {
            if (p instanceof BasedataProp && result.getRowMeta().getFieldIndex(p.getName(), false) >= 0) {
                type.addProperty(new BasedataProp(p.getName(), ((BasedataProp) p).getBaseEntityId()));
            }
        }
        return type;
    }

    public DataSet getResult() {
        return result;
    }


}
