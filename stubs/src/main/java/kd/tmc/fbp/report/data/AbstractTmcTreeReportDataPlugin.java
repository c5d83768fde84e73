/* Stand-in for the treasury base library's report data plugin base for reports with subtotal and
 * total rows: query() runs queryDataSet, converts amounts into the statistics currency and unit,
 * builds the org tree when asked, adds subtotal rows (sumlevel 1) and total rows (sumlevel 2), gives the
 * rows of a tree list their rowid and pid, then hands the result to reDealResultDataSet. */
package kd.tmc.fbp.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public abstract class AbstractTmcTreeReportDataPlugin extends AbstractTmcListDataPlugin {

    /** The row level column: 0 detail, 1 subtotal, 2 total (rows also carry their tree "level", 1 at the top). */
    protected String sumField = "sumlevel";

    private boolean treeReportList;

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        setQueryParam(queryParam);
        DataSet ds = queryDataSet(queryParam);
        if (ds == null) {
            return null;
        }
        Map<String, Object> paramMap = transQueryParam(queryParam);
        if (!ds.isEmpty() && has(ds, getCurrencyField())) {
            ds = addExchangeRateAndCurrencyUnit(ds, paramMap);
        }
        if (!has(ds, sumField)) {
            ds = ds.addField("0", sumField);
        }
        if (!has(ds, "level")) {
            ds = ds.addField("1", "level");
        }
        Pair<String, String> org = getBizAndReportOrgProp();
        if (isNeedOrgTree() && has(ds, org.getLeft())) {
            ds = orgTree(ds, org);
        }
        if (!ds.isEmpty()) {
            ds = addSubRowDataSet(ds, paramMap);
            ds = addSumRowDataSet(ds, paramMap);
        }
        if (treeReportList && !has(ds, "rowid")) {
            ds = addTreeIds(ds);
        }
        return reDealResultDataSet(ds, queryParam);
    }

    /** Set by the report host: the report form shows its rows as a tree (see TreeReportListEvent). */
    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    /** The tree columns of a tree list's rows outside an org tree: rowid (the row's number) and pid ("0", the root). */
    private static DataSet addTreeIds(DataSet ds) {
        RowMeta meta = ds.getRowMeta();
        Field[] fields = java.util.Arrays.copyOf(meta.getFields(), meta.getFieldCount() + 2);
        fields[fields.length - 2] = new Field("rowid", DataType.StringType);
        fields[fields.length - 1] = new Field("pid", DataType.StringType);
        DataSetBuilder b = Algo.create("treeids").createDataSetBuilder(new RowMeta(fields));
        int n = 0;
        for (Row r : ds) {
            Object[] v = new Object[fields.length];
            for (int i = 0; i < meta.getFieldCount(); i++) {
                v[i] = r.get(i);
            }
            v[fields.length - 2] = String.valueOf(++n);
            v[fields.length - 1] = "0";
            b.append(v);
        }
        return b.build();
    }

    private static boolean has(DataSet ds, String field) {
        return field != null && ds.getRowMeta().getFieldIndex(field, false) >= 0;
    }

    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        return dataSet;
    }

    // ---- hooks

    public List<String> groupFields() {
        return new ArrayList<>();
    }

    public List<String> sumAmountFields() {
        return new ArrayList<>();
    }

    public List<String> orderByFields() {
        List<String> list = new ArrayList<>(groupFields());
        list.add(sumField);
        return list;
    }

    public String subNameField() {
        return null;
    }

    public String sumNameField() {
        return null;
    }

    public String subDisplayName() {
        return "小计";
    }

    public String sumDisplayName() {
        return "合计";
    }

    protected List<String> orinalAmountField() {
        return new ArrayList<>();
    }

    protected String getReportField(String field) {
        return field;
    }

    protected String getCurrencyField() {
        return "currency";
    }

    protected Date getExChangeEffectdate() {
        return new Date();
    }

    protected boolean isNeedCurrencyUnit() {
        return true;
    }

    protected boolean isNeedDimCurrency() {
        return true;
    }

    protected boolean isNeedOrgTree() {
        return false;
    }

    protected boolean isOrgNeedAddRootNode() {
        return false;
    }

    public Pair<String, String> getBizAndReportOrgProp() {
        return Pair.of("org", "orgtext");
    }

    // ---- currency

    /** Rate of each currency in the data set into the statistics currency: fields tarcurrency, rate. */
    protected DataSet getExChangeRateDs(DataSet ds, Map<String, Object> paramMap) {
        Long statId = statCurrency(paramMap);
        Set<Long> currencies = new LinkedHashSet<>();
        for (Row row : ds.copy()) {
            Long c = row.getLong(getCurrencyField());
            if (c != null) {
                currencies.add(c);
            }
        }
        RowMeta meta = new RowMeta(new String[] {"tarcurrency", "rate"}, new DataType[] {DataType.LongType, DataType.BigDecimalType});
        DataSetBuilder b = Algo.create("exchangerate").createDataSetBuilder(meta);
        Date date = getExChangeEffectdate();
        for (Long c : currencies) {
            BigDecimal rate = statId == null ? BigDecimal.ONE : BaseDataServiceHelper.getExchangeRate(null, c, statId, date);
            b.append(new Object[] {c, rate == null ? BigDecimal.ONE : rate});
        }
        return b.build();
    }

    private static Long statCurrency(Map<String, Object> paramMap) {
        Object stat = paramMap.get("filter_statcurrency");
        stat = stat == null ? paramMap.get("filter_reportcurrency") : stat;
        return stat instanceof DynamicObject ? (Long) ((DynamicObject) stat).getPkValue() : stat == null ? null : Long.valueOf(stat.toString());
    }

    /**
     * Adds, for each original amount field, its report field: amount (* the rate into the statistics
     * currency when the rows have a currency dimension) (/ the currency unit when isNeedCurrencyUnit());
     * and the statistics (or report) currency as field statcurrency.
     */
    protected DataSet addExchangeRateAndCurrencyUnit(DataSet bizDataSet, Map<String, Object> paramMap) {
        List<String> amounts = orinalAmountField();
        Long statId = statCurrency(paramMap);
        if (!has(bizDataSet, "statcurrency") && statId != null) {
            bizDataSet = bizDataSet.addField("cast(" + statId + " as Long)", "statcurrency");
        }
        if (amounts.isEmpty()) {
            return bizDataSet;
        }
        Object unit = isNeedCurrencyUnit() ? paramMap.get("filter_currencyunit") : null;
        String divisor = unit == null || unit.toString().isEmpty() ? "1" : unit.toString();
        DataSet ds = bizDataSet.addField("1", "exchangerate_");
        if (isNeedDimCurrency()) {
            DataSet rates = getExChangeRateDs(bizDataSet, paramMap).select("tarcurrency", "rate exchangerate_");
            ds = bizDataSet.leftJoin(rates).on(getCurrencyField(), "tarcurrency")
                    .select(bizDataSet.getRowMeta().getFieldNames(), new String[] {"exchangerate_"}).finish();
        }
        String[] exprs = new String[amounts.size()];
        String[] names = new String[amounts.size()];
        for (int i = 0; i < exprs.length; i++) {
            exprs[i] = "case when " + amounts.get(i) + " is null then 0 else " + amounts.get(i) + " * exchangerate_ / " + divisor + " end";
            names[i] = getReportField(amounts.get(i));
        }
        List<String> existing = new ArrayList<>();
        List<String> newNames = new ArrayList<>();
        List<String> newExprs = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (has(ds, names[i])) {
                existing.add(names[i]);
                ds = ds.updateField(names[i], exprs[i]);
            } else {
                newNames.add(names[i]);
                newExprs.add(exprs[i]);
            }
        }
        if (!newNames.isEmpty()) {
            ds = ds.addFields(newExprs.toArray(new String[0]), newNames.toArray(new String[0]));
        }
        return ds.removeFields("exchangerate_");
    }

    // ---- subtotal and total rows

    /** Subtotal rows (sumlevel 1) per group of groupFields(), when subtotals are not switched off. */
    protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        List<String> groups = groupFields();
        if (groups.isEmpty() || Boolean.FALSE.equals(paramMap.get("filter_isshowsubtotal"))) {
            return bizDs;
        }
        DataSet details = bizDs.copy().filter(sumField + "=0");
        DataSet sub = totalRows(details, groups, sumAmountFields(), subNameField(), subDisplayName(), "1");
        return bizDs.union(sub).orderBy(orderKeys(bizDs));
    }

    /** One total row (sumlevel 2) over the detail rows, when totals are not switched off. */
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        if (Boolean.FALSE.equals(paramMap.get("filter_isshowtotal"))) {
            return bizDs;
        }
        DataSet details = bizDs.copy().filter(sumField + "=0");
        return bizDs.union(totalRows(details, Collections.emptyList(), sumAmountFields(), sumNameField(), sumDisplayName(), "2"));
    }

    private String[] orderKeys(DataSet ds) {
        List<String> keys = new ArrayList<>();
        for (String f : groupFields()) {
            if (has(ds, f)) {
                keys.add(f);
            }
        }
        keys.add(sumField);
        return keys.toArray(new String[0]);
    }

    /** Total rows grouped by groupFields, per group of the other fields of that row type. */
    protected DataSet addAllTotalDataSet(DataSet bizDs, List<String> sumFields, List<String> groupFields, String sumNameField) {
        return totalRows(bizDs.copy().filter(sumField + "=0"), groupFields, sumFields, sumNameField, sumDisplayName(), "2");
    }

    /**
     * Rows with the layout of ds: the group fields kept, the sum fields summed, the name field set
     * to the caption, the level field set, every other field null.
     */
    private DataSet totalRows(DataSet ds, List<String> groups, List<String> sums, String nameField, String caption, String level) {
        GroupbyDataSet g = ds.groupBy(groups.toArray(new String[0]));
        for (String s : sums) {
            g.sum(s);
        }
        DataSet grouped = g.finish();
        List<String> select = new ArrayList<>();
        for (Field f : ds.getRowMeta().getFields()) {
            String n = f.getName();
            if (groups.contains(n) || sums.contains(n)) {
                select.add(n);
            } else if (n.equals(nameField)) {
                select.add("'" + caption.replace("'", "''") + "' as " + n);
            } else if (n.equals(sumField)) {
                select.add(level + " as " + n);
            } else {
                select.add("null as " + n);
            }
        }
        return grouped.select(String.join(",", select));
    }

    /**
     * Rolls the sum fields up the org tree held in the rows (rowid, pid): every row gets its own
     * amounts plus those of all rows below it.
     */
    protected DataSet getSumDataSetByLevel(DataSet ds, List<String> sumFields, String otherFields) {
        RowMeta meta = ds.getRowMeta();
        List<Object[]> rows = new ArrayList<>();
        Map<String, Object[]> byId = new HashMap<>();
        for (Row r : ds) {
            Object[] v = new Object[meta.getFieldCount()];
            for (int i = 0; i < v.length; i++) {
                v[i] = r.get(i);
            }
            rows.add(v);
            byId.put(String.valueOf(r.get("rowid")), v);
        }
        Map<Object[], BigDecimal[]> totals = new LinkedHashMap<>();
        int[] idx = new int[sumFields.size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = meta.getFieldIndex(sumFields.get(i));
        }
        int pid = meta.getFieldIndex("pid");
        int rowid = meta.getFieldIndex("rowid");
        for (Object[] r : rows) {
            totals.put(r, new BigDecimal[idx.length]);
        }
        for (Object[] r : rows) {
            Set<Object[]> seen = new java.util.HashSet<>();
            for (Object[] a = r; a != null && seen.add(a); a = String.valueOf(a[pid]).equals(String.valueOf(a[rowid])) ? null : byId.get(String.valueOf(a[pid]))) {
                BigDecimal[] t = totals.get(a);
                for (int i = 0; i < idx.length; i++) {
                    if (r[idx[i]] != null) {
                        BigDecimal v = new BigDecimal(r[idx[i]].toString());
                        t[i] = t[i] == null ? v : t[i].add(v);
                    }
                }
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            Object[] n = r.clone();
            BigDecimal[] t = totals.get(r);
            for (int i = 0; i < idx.length; i++) {
                n[idx[i]] = t[i];
            }
            out.add(n);
        }
        Field[] fields = meta.getFields();
        for (int i : idx) {
            fields[i] = new Field(fields[i].getName(), DataType.BigDecimalType);
        }
        return Algo.create("sumbylevel").createDataSet(out, new RowMeta(fields));
    }

    /**
     * The org tree: one group row per organisation (and currency) holding the summed amounts, the
     * detail rows below it (pid = the group row's rowid).
     */
    private DataSet orgTree(DataSet ds, Pair<String, String> org) {
        if (!has(ds, "org")) {
            ds = ds.addField(org.getLeft(), "org");
        }
        if (!has(ds, "orgtext")) {
            ds = ds.addField(has(ds, org.getRight()) ? org.getRight() : "''", "orgtext");
        }
        // a node without a name in the rows takes the organisation's name
        DataSet names = QueryServiceHelper.queryDataSet("orgtree", "bos_org", "id orgid_, name orgname_", null, null);
        ds = ds.leftJoin(names).on("org", "orgid_").select(ds.getRowMeta().getFieldNames(), new String[] {"orgname_"}).finish()
                .updateField("orgtext", "case when orgtext is null or orgtext = '' then orgname_ else orgtext end").removeFields("orgname_");
        List<String> keys = new ArrayList<>();
        keys.add("org");
        keys.add("orgtext");
        if (isNeedDimCurrency() && has(ds, "currency")) {
            keys.add("currency");
        }
        String node = keys.size() > 2 ? "concat(org, '-', currency)" : "cast(org as String)";
        DataSet details = ds.filter(sumField + "=0");
        GroupbyDataSet g = details.groupBy(keys.toArray(new String[0]));
        List<String> sums = new ArrayList<>();
        for (String s : sumAmountFields()) {
            if (has(ds, s)) {
                sums.add(s);
                g.sum(s);
            }
        }
        DataSet groups = g.finish();
        List<String> select = new ArrayList<>();
        for (Field f : details.getRowMeta().getFields()) {
            String n = f.getName();
            select.add(keys.contains(n) || sums.contains(n) ? n : n.equals(org.getRight()) ? "orgtext as " + n
                    : n.equals(org.getLeft()) ? "org as " + n : "null as " + n);
        }
        DataSet nodes = groups.select(String.join(",", select))
                .addFields(new String[] {node, "'0'", "'1'", "1"}, new String[] {"rowid", "pid", "isgroupnode", "level"});
        DataSet rows = details.addFields(new String[] {"concat(" + node + ", '-', cast(rowid_ as String))".replace("rowid_", has(details, "id") ? "id" : "org"), node, "'0'", "2"},
                new String[] {"rowid", "pid", "isgroupnode", "level"});
        return nodes.union(rows).orderBy("pid", "rowid");
    }

    // ---- pivot

    /**
     * Pivots ds: one row per group of groupFields (comma separated), one column per value of colField
     * (named prefix + its hash code) holding the summed value field (the field left over).
     */
    protected DataSet ChangeRowToColDataSet(DataSet ds, String colField, String groupFields, String prefix) {
        List<String> groups = new ArrayList<>();
        for (String g : groupFields.split(",")) {
            groups.add(g.trim());
        }
        String valueField = null;
        for (String n : ds.getRowMeta().getFieldNames()) {
            if (!groups.contains(n) && !n.equals(colField)) {
                valueField = n;
                break;
            }
        }
        Set<Integer> hashes = new LinkedHashSet<>();
        Map<String, String> columns = new LinkedHashMap<>();
        for (Row r : ds.copy()) {
            String v = r.getString(colField);
            columns.computeIfAbsent(String.valueOf(v), k -> prefix + getHashCode(hashes, k));
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(",", groups));
        for (Map.Entry<String, String> e : columns.entrySet()) {
            sql.append(", sum(case when ").append(colField).append("='").append(e.getKey().replace("'", "''"))
                    .append("' then ").append(valueField).append(" else 0 end) as ").append(e.getValue());
        }
        return ds.executeSql(sql.append(" group by ").append(String.join(",", groups)).toString());
    }

    /** A non-negative hash code of the value, recorded in the set. */
    protected int getHashCode(Set<Integer> hashCodes, String value) {
        int h = value == null ? 0 : value.hashCode() & Integer.MAX_VALUE;
        hashCodes.add(h);
        return h;
    }
}
