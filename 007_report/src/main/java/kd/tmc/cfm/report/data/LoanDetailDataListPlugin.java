/*
 * Builds a tree report of loan draw amounts per company and business date, with one amount column
 * per creditor and month, quarter and year subtotal rows. queryDataSet reads cfm_loanbill and
 * converts amounts into the chosen statistics currency. It then resolves bank and financial-org
 * creditor names and pivots creditors into generated columns dynamicColumon_1, dynamicColumon_2
 * and so on. The name-to-key map sortDataSetMetaData is kept on the instance, and getColumns reads
 * it, so queryDataSet must run first on the same instance. The month, quarter and year builders
 * each group the previous level's rows and tag them with rowflag Y.
 */
package kd.tmc.cfm.report.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

public class LoanDetailDataListPlugin extends AbstractTmcTreeReportDataPlugin {
    /**
     * Maps each creditor display name to its generated column key; as a TreeMap, its keys iterate
     * in sorted name order, which sets the order of the pivot columns and the report columns.
     */
    private TreeMap<String,String> sortDataSetMetaData = new TreeMap<>();
    /**
     * Prefix of the generated creditor column keys, numbered from 1.
     */
    private static String BASE_STR = "dynamicColumon_";
    
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(queryParam);
        paramMap.putAll(queryParam.getCustomParam());
        // The query filter carries the report's own conditions plus the org ids allowed for this
        // query; the creditor filter is added separately.
        QFilter filter = ReportFilterParamHelper.initCfmReportFilterIncludeDrawType(paramMap, getQueryOrgIds(queryParam));
        String selectFields = "id,org as company,org.name as companyname,bizdate as oribizdate, TO_CHAR(bizdate,'yyyy-MM-dd') as bizdate,"
                + "textcreditor,creditortype,creditor,currency,currency.name as currencyname, "
                + "drawamount as totalamt";
        QFilter creditorFilter = TradeFinanceRptHelper.getCreditorFilter(paramMap, "");
        // Rows without a draw amount are dropped before any conversion.
        DataSet oriDs =  QueryServiceHelper.queryDataSet(this.getClass().getName(),
        		"cfm_loanbill", selectFields, new QFilter[] {filter, creditorFilter}, null).filter("totalamt !=null");
       
        // With no rows, an empty data set with the query's columns is returned, skipping the rate
        // lookup and the pivot.
        if (oriDs.isEmpty()) {
            return Algo.create("LoanDetailDataListPlugin.emptyDs").createDataSetBuilder(oriDs.getRowMeta()).build();
        }
        // 统计币种
        DynamicObject currency = (DynamicObject) paramMap.get("filter_statcurrency");
        // filter_statcurrency must be present in paramMap; its id and name replace each row's own
        // currency after conversion.
        long currencyID = currency.getLong("id");
        String currencyName = currency.getString("name");
        //汇率
        DataSet exchrateDS = getExChangeRateDs(oriDs ,  paramMap);
        exchrateDS = exchrateDS.select("rate as exchgRate, tarcurrency");
        RowMeta rowMeta = oriDs.getRowMeta();
        // Each loan row is matched to the rate whose tarcurrency is the loan currency and gains
        // exchgRate. The next select multiplies totalamt by that rate, so 1000 at rate 0.5 becomes
        // 500, and stamps the statistics currency on every row.
        DataSet afterExchangeDs = oriDs.join(exchrateDS).on("currency", "tarcurrency").select(rowMeta.getFieldNames(), new String[] {"exchgRate"}).finish();
        afterExchangeDs = afterExchangeDs.select("id,company,companyname,oribizdate, bizdate,textcreditor,creditortype,"
                + "creditor,"+ currencyID + " as currency,'" + currencyName + "' as currencyname,"
                + "totalamt*exchgRate as totalamt");
        //textcreditor处理
        DataSet midDs = dealTextcreditor(afterExchangeDs);
        // Sums converted amounts per company, date, currency and creditor name, so several loans
        // from one creditor on one day become one row.
        DataSet baseDs = midDs.groupBy(getGroupStr().split(",",-1)).sum("totalamt").finish().select(getGroupStr() + ",totalamt");
        DataSet copy = baseDs.copy();
        // Distinct creditor names; each gets the next key in the order the grouped rows arrive, so
        // the first becomes dynamicColumon_1.
        DataSet groupNameDs = copy.groupBy(new String[] {"textcreditor"}).finish().select("textcreditor");
        Iterator<Row> iterator = groupNameDs.iterator();
        int i = 1;
        while (iterator.hasNext()) {
            Row row = iterator.next();
            sortDataSetMetaData.put(row.getString("textcreditor"), BASE_STR + i++);
        }
        // filter_currencyunit is a divisor written into the SQL as text and must be numeric;
        // "10000" turns 50000 into 5 in every amount column.
        String divideFactor = (String)paramMap.get("filter_currencyunit");
        // The pivot SQL gives each creditor column that creditor's summed amount and gives
        // totalamt the sum over all creditors, both divided by the unit, per company, date and
        // currency.
        String sql = "select company,oribizdate, bizdate,currency," + buildSqlStr(sortDataSetMetaData, divideFactor,"textcreditor","totalamt") 
        + " sum(totalamt/" + divideFactor + ") as totalamt group by company,oribizdate,bizdate,currency order by company,bizdate";
        DataSet resultDs = baseDs.executeSql(sql);
        // Adds year, quarter and month from oribizdate (month 5 gives entryseason 2) and marks
        // these detail rows with rowflag N; oribizdate itself is not carried on.
        resultDs = resultDs.select("company,year(oribizdate) as entryyear,case when month(oribizdate) in (1,2,3) then 1 when month(oribizdate) in (4,5,6) then 2 "
                + "when month(oribizdate) in (7,8,9) then 3 when month(oribizdate) in (10,11,12) then 4 else 0 end as entryseason, "
                + " month(oribizdate) as entrymonth, bizdate,currency," + String.join(",", sortDataSetMetaData.values()) + ",totalamt,'N' as rowflag");
        // Quarter rows are summed from the month subtotal rows and year rows from the quarter
        // rows, so each level adds up the one below it.
        DataSet monthGroupDs = buildMonthSumDataSet(resultDs);
        DataSet seasonGroupDs = buildSeasonSumDataSet(monthGroupDs);
        DataSet yearGroupDs = buildYearSumDataSet(seasonGroupDs);
        // Month subtotal rows share their month's keys and follow its detail rows by rowflag; quarter
        // rows use month 99 and year rows use quarter 9, so each subtotal sorts after the rows it sums.
        return resultDs.union(monthGroupDs).union(seasonGroupDs).union(yearGroupDs)
            .orderBy(new String[] {"company","entryyear","entryseason","entrymonth","rowflag","bizdate"});
    }
    
    protected boolean isNeedCurrencyUnit() {
        return false;
    }

    protected boolean isNeedDimCurrency() {
        return false;
    }
    
    /**
     * Returns bizDs unchanged; subtotal rows are built in queryDataSet instead.
     */
    @Override
    protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        // nothing to do
        return bizDs;
    }

    /**
     * Returns bizDs unchanged; the year total rows come from buildYearSumDataSet.
     */
    @Override
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        // nothing to do
        return bizDs;
    }
    /**
     * Only rows with creditor type bank or finorg get a looked-up name; all other rows keep
     * textcreditor and are unioned back with the named rows. For a financial-org record whose type
     * is '0', the bank category name is used; otherwise the record's own name is used.
     */
    private DataSet dealTextcreditor(DataSet dataSet) {
        Set<Long> set = new HashSet<>();
        String entity = "bd_finorginfo";
        String selectField = "id as creditor,case when finorgtype.type='0' then bank_cate.name else name end as creditorname";
        DataSet finOrgDs = generateKindDataSet(dataSet, entity, set, selectField);
        DataSet resultDs = dataSet.filter("creditortype !='bank' and creditortype !='finorg'").union(finOrgDs);
        return resultDs;
    }
    
    /**
     * Picks the rows for the given entity, collects their creditor ids into the cleared set, loads
     * names from that entity and left-joins them on creditor. With bd_finorginfo it takes bank and
     * finorg rows; for any other entity it takes rows whose creditortype equals the entity name.
     */
    private DataSet generateKindDataSet(DataSet dataSet, String entity, Set<Long> set, String selectFields) {
        set.clear();
        DataSet filterDs = null;
        if("bd_finorginfo".equals(entity)) {
             filterDs = dataSet.copy().filter("creditortype='bank' or creditortype='finorg'");
        }else {
            filterDs = dataSet.copy().filter(String.format("creditortype='%s'", entity));
        }
        // When no rows match, it returns an empty set with the same columns, so the caller's union
        // still lines up.
        if(filterDs.isEmpty()) {
            return Algo.create("LoanDetailDataListPlugin.generateKindDataSet").createDataSetBuilder(filterDs.getRowMeta()).build();
        }
        // Ids are read from a copy so that filterDs remains available for the join below.
        DataSet copyDs = filterDs.copy();
        while (copyDs.hasNext()) {
            Row row = copyDs.next();
            set.add(row.getLong("creditor"));
        }
        QFilter qFilter = new QFilter("id", "in", set);
        DataSet entityDs = QueryServiceHelper.queryDataSet("LoanDetailDataListPlugin.generateKindDataSet",
            entity, selectFields, qFilter.toArray(), null);
        // The left join keeps rows whose creditor is not found, and for them textcreditor falls
        // back to the loan's own text. The final column list matches the rows kept in
        // dealTextcreditor, so the union fits.
        return filterDs.leftJoin(entityDs).on("creditor", "creditor").select(filterDs.getRowMeta().getFieldNames(),
                new String[] {"creditorname"}).finish().select("id,company,companyname,oribizdate, bizdate,"
                + "case when creditorname !=null then creditorname else textcreditor end as textcreditor,"
                + "creditortype,creditor,currency,currencyname,totalamt");
    }
    
    /**
     * Sums totalamt and every creditor column per company, year, quarter, month and currency. It
     * labels bizdate with the year, the localized year word, the two-digit month and the
     * month-subtotal text.
     */
    private DataSet buildMonthSumDataSet(DataSet dataSet) {
        GroupbyDataSet groupbyDataSet = dataSet.copy().groupBy(buildMonthGroupStr().split(",",-1)).sum("totalamt");
        Iterator<String> iterator = sortDataSetMetaData.values().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            groupbyDataSet = groupbyDataSet.sum(next);
        }
        return groupbyDataSet.finish().select("company,entryyear,entryseason,entrymonth,CONCAT(CAST(entryyear as String)," 
            + "'" + getYear() + "', TO_CHAR(DATE(entryyear,entrymonth,1),'MM'),'" + getMonthStr() +  "') as bizdate,currency,"
                + String.join(",", sortDataSetMetaData.values()) + ",totalamt,'Y' as rowflag");
    }
    
    /**
     * Quarter subtotals use entrymonth 99 and a bizdate label made of the year, the year word, the
     * quarter number and the quarter-subtotal text.
     */
    private DataSet buildSeasonSumDataSet(DataSet dataSet) {
        GroupbyDataSet groupbyDataSet = dataSet.copy().groupBy(buildSeasonGroupStr().split(",",-1)).sum("totalamt");
        Iterator<String> iterator = sortDataSetMetaData.values().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            groupbyDataSet = groupbyDataSet.sum(next);
        }
        return groupbyDataSet.finish().select("company,entryyear,entryseason,99 as entrymonth,CONCAT(CAST(entryyear as String)," 
                + "'" + getYear() + "',CAST(entryseason as String),'" + (getSeasonStr()) +  "') as bizdate,currency,"
                    + String.join(",", sortDataSetMetaData.values()) + ",totalamt,'Y' as rowflag");
    }
    
    /**
     * Year totals use entryseason 9 and entrymonth 99, with a bizdate label of the year followed
     * by the year-total text.
     */
    private DataSet buildYearSumDataSet(DataSet dataSet) {
        GroupbyDataSet groupbyDataSet = dataSet.copy().groupBy(buildYearGroupStr().split(",",-1)).sum("totalamt");
        Iterator<String> iterator = sortDataSetMetaData.values().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            groupbyDataSet = groupbyDataSet.sum(next);
        }
        return groupbyDataSet.finish().select("company,entryyear,9 as entryseason,99 as entrymonth,CONCAT(CAST(entryyear as String)," 
                + "'" + (getYearStr()) +  "') as bizdate,currency,"
                    + String.join(",", sortDataSetMetaData.values()) + ",totalamt,'Y' as rowflag");
    }
    
    private String buildMonthGroupStr() {
        return "company,entryyear,entryseason,entrymonth,currency";
    }
    
    private String buildSeasonGroupStr() {
        return "company,entryyear,entryseason,currency";
    }
    
    private String buildYearGroupStr() {
        return "company,entryyear,currency";
    }
    
    /**
     * Grouping columns for the creditor-level sum before pivoting; the pivot SQL then drops
     * textcreditor.
     */
    private String getGroupStr() {
        return "company,oribizdate,bizdate,currency,textcreditor";
    }
    
    /**
     * Builds one pivot term per map entry, each ending in a comma that the caller relies on. For
     * name A with key dynamicColumon_1 and divisor 10000 it gives: sum(case when textcreditor='A'
     * then totalamt/10000 else 0 end) as dynamicColumon_1,. An empty map gives an empty string.
     */
    private String buildSqlStr(Map<String,String> map,String divideFactor, String baseStr,String amtStr) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> entry : map.entrySet()) {
            sb.append("sum(case when ");
            sb.append(baseStr);
            sb.append("=");
            sb.append("'");
            // Single quotes in the name are doubled so the name stays one SQL string literal.
            sb.append(entry.getKey().replace("'", "''"));
            sb.append("'");
            sb.append(" then ");
            sb.append(amtStr);
            sb.append('/');
            sb.append(divideFactor);
            sb.append(" else 0 end) as ");
            sb.append(entry.getValue());
            sb.append(',');
        }
        return sb.toString();
    }
    
    /**
     * Column captions are the creditor names in sorted key order and the field keys are the ones
     * queryDataSet assigned to each name; sortDataSetMetaData must be filled by queryDataSet first.
     */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        Set<String> keySet = sortDataSetMetaData.keySet();
        Iterator<String> ite = keySet.iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            ReportColumn column = new ReportColumn();
            column.setFieldKey(sortDataSetMetaData.get(key));
            column.setFieldType("amount");
            column.setZeroShow(false);
            // After conversion every row's currency is the statistics currency, so all creditor
            // columns format with it.
            column.setCurrencyField("currency");
            column.setCaption(new LocaleString(key));
            columns.add(column);
        }
        return columns;
    }
    
    /**
     * Localized suffixes used in the subtotal bizdate labels built by the month, quarter and year
     * builders.
     */
    private String getMonthStr() {
        return ResManager.loadKDString("月小计", "LoanDetailDataListPlugin_1",
                "tmc-cfm-report", new Object[0]);
    }
    
    private String getSeasonStr() {
        return ResManager.loadKDString("季度小计", "LoanDetailDataListPlugin_2", "tmc-cfm-report",
                 new Object[0]);
    }
    
    private String getYearStr() {
        return ResManager.loadKDString("年合计", "LoanDetailDataListPlugin_3", "tmc-cfm-report", new Object[0]);
    }
    
    private String getYear() {
        return ResManager.loadKDString("年", "LoanDetailDataListPlugin_4", "tmc-cfm-report", new Object[0]);
    }
}
