/*
 * Builds a loan summary report whose rows are two dimensions, financing product and company in
 * either order, and whose amount columns hold one column per creditor plus a total. getDataSet
 * queries loan bills, converts amounts by exchange rate and currency unit, and resolves bank
 * creditor names. It then groups by the dimensions and creditor and records creditor keys against
 * names. queryDataSet pivots creditors into p_-prefixed columns, orders them and appends
 * billedtotal. The column list and name map are instance state filled by queryDataSet, so
 * getColumns, groupFields and sumAmountFields rely on it having run first.
 */
package kd.tmc.cfm.report.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * 借款汇总报表的数据处理插件，按债权人生成动态列
 */
public class LoanSumDataListPlugin extends AbstractTmcTreeReportDataPlugin {
    /**
     * 列表的动态列
     */
    private List<String> dynamicColList = new ArrayList<>(10);

    /**
     * 记录MD5与名称的对应,为后面生成列名时找到对应的名称
     */
    private Map<String, String> creditorKeyToNameMap = new HashMap<>(10);

    /**
     * Dimension pairs: index 0 is the summary (parent) dimension and index 1 the sub-row
     * dimension.
     */
    private static final String[] FINPRODUCT_COMPANY = {"finproductname", "companyname"};
    private static final String[] COMPANY_FINPRODUCT = {"companyname", "finproductname"};
    private String[]  statdim;

    private String[] getStatdim(){
        return statdim;
    }

    /**
     * Only the two known keys set the field; any other value leaves it as it was, and every
     * getStatdim()[i] call needs it to be set.
     */
    private void setStatdim(String statdim){
        if("finproductcompany".equals(statdim)){
            this.statdim = FINPRODUCT_COMPANY;
        }else if("companyfinproduct".equals(statdim)){
            this.statdim = COMPANY_FINPRODUCT;
        }
    }

    public DataSet queryDataSet(ReportQueryParam queryParam) {
        DataSet data = getDataSet(queryParam);
        // With no loan rows the report gets a one-column placeholder dataset, and the pivot and
        // total steps are skipped.
        if(data.isEmpty()){
            RowMeta rowMeta = new RowMeta(new String[] {"empty"}, new DataType[] {DataType.StringType});
            DataSet emptyDataSet = Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
            return emptyDataSet;
        }
        // The pivot reads a copy so that data can still be closed below; creditor values become
        // columns whose names start with p_.
        DataSet rows = super.ChangeRowToColDataSet(data.copy(), "creditor", getStatdim()[0]+ "," + getStatdim()[1],"p_" );
        DataSet sortDataSet = saveMD5List(rows);
        // The intermediate datasets are closed only after rData is built, because each step above
        // worked on copies of them.
        DataSet rData = addBilledTotalCol(sortDataSet);
        data.close();
        rows.close();
        sortDataSet.close();
        return rData;
    }

    /**
     * Builds one sum expression from the sorted creditor columns, e.g. p_a and p_b give "p_a+p_b",
     * and adds it as billedtotal.
     */
    private DataSet addBilledTotalCol(DataSet rows){
        StringBuilder sb = new StringBuilder();
        for (String colName : dynamicColList){
            sb.append(colName).append('+');
        }
        rows = rows.copy().addField(sb.substring(0, sb.length() - 1), "billedtotal");
        // Appended after sorting, so the total is always the last amount column in sumAmountFields
        // and getColumns.
        dynamicColList.add("billedtotal");
        return rows;
    }

    protected boolean isNeedDimCurrency() {
        return false;
    }

    protected boolean isNeedCurrencyUnit() {
        return false;
    }

    /**
     * The second dimension is shown as the child row under each first-dimension group.
     */
    @Override
    public String subNameField(){
        return getStatdim()[1];
    }

    public String sumNameField() {
        return getStatdim()[0];
    }

    /**
     * Tree grouping uses only the first dimension; the second dimension appears as detail rows.
     */
    public List<String> groupFields() {
        List<String> groupFields = new ArrayList<>(10);
        groupFields.add(getStatdim()[0]);
        return groupFields;
    }

    public List<String> sumAmountFields() {
        return dynamicColList;
    }

    /**
     * Returns dimension columns then dynamic columns, each followed by a comma that the caller
     * strips.
     */
    private StringBuilder getDataSetSort(){
        StringBuilder sb = new StringBuilder();
        sb.append(getStatdim()[0]).append(',').append(getStatdim()[1]).append(',');
        for (String dynamicCol : dynamicColList){
            sb.append(dynamicCol).append(',');
        }
        return  sb;
    }

    /**
     * 收集以 p_ 开头的动态列，按列名倒序排列后重新选取数据集的列
     *
     * @param rows 行转列后的数据集
     */
    private DataSet saveMD5List(DataSet rows) {
        // Reads the metadata from a copy, so rows is still available for the select below.
        RowMeta rowMetas = rows.copy().getRowMeta();
        String[] fieldNames = rowMetas.getFieldNames();
        for(String colName : fieldNames){
            if (!colName.startsWith("p_")) {
                continue;
            }
            dynamicColList.add(colName);
        }
        // Sorts column names in descending string order, e.g. p_9 comes before p_12 because '9' is
        // greater than '1'.
        Collections.sort(dynamicColList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        StringBuilder sort = getDataSetSort();
        // The select drops every pivot output column that is neither a dimension nor a p_ column.
        return rows.copy().select(sort.substring(0, sort.length() - 1));
    }

    /**
     * 记录债权人名称与其哈希值的映射
     *
     * @param union 汇总后的数据集
     */
    private DataSet nameTransformMD5(DataSet union) {
        // An empty dataset is passed through unchanged, with no names recorded.
        if (union.isEmpty()) {
            return union;
        }

        // Iterates a copy so that the returned union can still be read by the caller.
        Iterator<Row> creditorIter = union.copy().iterator();
        Set<Integer> hashCodes = new HashSet<>(32);
        while (creditorIter.hasNext()) {
            Row row = creditorIter.next();
            String creditor = row.getString("creditor");
            // The key is the string form of the hash; setCaption later strips the two-character p_
            // prefix from a column name to look a key up here.
            String creditorHash = String.valueOf(getHashCode(hashCodes, creditor));
            //保存映射关系便于显示name
            creditorKeyToNameMap.put(creditorHash, creditor);
        }
        return union;
    }

    /**
     * 获取数据
     *
     * @param param 参数
     * @return {@link DataSet}
     */
    private DataSet getDataSet(ReportQueryParam param) {
        // Custom parameters are added after the converted query parameters, so a custom key
        // overrides the same key from the query.
        Map<String,Object> paramMap = ReportCommonHelper.transQueryParam(param);
        paramMap.putAll(param.getCustomParam());

        setStatdim(String.valueOf(paramMap.get("statdim")));

        // drawamount is read as amount; company and creditorid keep ids, while the name fields
        // give the display values.
        String select = "id,billno, finproduct.name finproductname,org as company,org.name as companyname,creditortype, textcreditor, creditor as creditorid, drawamount as amount,currency,currency.name currencyname";

        List<Long> orgIds = getQueryOrgIds(param);
        QFilter filter = ReportFilterParamHelper.initCfmReportFilterIncludeDrawType(paramMap, orgIds);
        QFilter creditorFilter = TradeFinanceRptHelper.getCreditorFilter(paramMap,"");

        DataSet loanBillDS = QueryServiceHelper.queryDataSet("cfmLoanBill",
                "cfm_loanbill",
                select,
                new QFilter[]{filter, creditorFilter}, null);

        //汇率表
        DataSet exchangeRateSet = getExChangeRateDs(loanBillDS, paramMap);
        // The unit divides the converted amount. For example, an amount of 50000 at rate 1 with
        // unit 10000 gives 5. A bill whose currency has no rate row gets a null rate from the left
        // join.
        String currencyUnitNum = String.valueOf(paramMap.get("filter_currencyunit"));
        //关联汇率表，转换单位
        loanBillDS = loanBillDS.join(exchangeRateSet, JoinType.LEFT)
                .on("currency", "tarcurrency")
                .select(new String[]{"id", "finproductname","companyname","creditortype", "textcreditor", "creditorid", "amount"}, new String[]{"rate"})
                .finish()
                .select("id,  finproductname,companyname,creditortype,textcreditor, creditorid, amount*rate/"+currencyUnitNum+" as amount ");
        //金融机构联合查询 对应的名称
        DataSet bankDS = loanBillDS.copy().filter("creditortype='"+CreditorTypeEnum.BANK.getValue()+"'").select(new String[]{"finproductname","companyname","textcreditor", "creditorid", "amount"});
        //获取金融机构的ID集合
        Set<Long> finIdSet = getCreditorIds(bankDS);
        // Collects bank creditor ids so that only those financial institutions are loaded below.
        QFilter finIdQFilter = new QFilter("id", "in", finIdSet);

        // A bank creditor is named by its bank category name when present, otherwise by its own
        // name. If no institution matches, the join falls back to the bill's text creditor.
        // Non-bank creditors always use the text creditor. Both parts are then unioned and summed
        // per dimension pair and creditor.
        DataSet finorgDS = QueryServiceHelper.queryDataSet("finorg",
                CreditorTypeEnum.BANK.getFormId(),
                "id creditorid, case when bank_cate.name is null then name else bank_cate.name end  as creditorname",
                finIdQFilter.toArray(),
                null);

        //金融机构关联修改的名称
        bankDS =
                bankDS.leftJoin(finorgDS)
                        .on("creditorid", "creditorid")
                        .select(new String[]{"finproductname","companyname","textcreditor", "amount"}, new String[]{"creditorname"})
                        .finish()
                        .select(" finproductname,companyname, case when creditorname is null then textcreditor  else creditorname end as creditor, amount");

        //非金融机构
        DataSet nonBankDS = loanBillDS.copy().filter("creditortype !='bank'").select(new String[]{"finproductname","companyname","textcreditor  as creditor", "amount"});
        //金融机构、非金融机构
        loanBillDS = bankDS.union(nonBankDS);

        //按统计维度和债权人分组，sum金额
        loanBillDS = loanBillDS
                .groupBy(ArrayUtils.addAll(getStatdim(), new String[]{"creditor"}))
                .sum("amount", "count")
                .finish();
        // Returns the grouped dataset unchanged after filling creditorKeyToNameMap.
        return nameTransformMD5(loanBillDS);
    }

    private Set<Long> getCreditorIds(DataSet data){
        Set<Long> finIdSet = new HashSet<>();
        // Iterates a copy so that bankDS can still be joined after its ids are read.
        Iterator<Row> iter = data.copy().iterator();
        while (iter.hasNext()){
            Row r = iter.next();
            finIdSet.add(r.getLong("creditorid"));
        }
        return finIdSet;
    }

    /**
     * The two dimension columns come first, then one amount column for each entry in
     * dynamicColList, so queryDataSet must have filled that list already.
     */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        //第一统计维度
        ReportColumn col = new ReportColumn();
        col.setFieldKey(getStatdim()[0]);
        col.setFieldType("text");
        col.setZeroShow(true);
        setCaption(col,getStatdim()[0]);
        columns.add(col);

        //第二统计维度
        ReportColumn col1 = new ReportColumn();
        col1.setFieldKey(getStatdim()[1]);
        col1.setFieldType("text");
        col1.setZeroShow(true);
        setCaption(col1,getStatdim()[1]);
        columns.add(col1);

        for (String colMd5 : dynamicColList) {
            ReportColumn cols = new ReportColumn();
            cols.setFieldKey(colMd5);
            cols.setFieldType("amount");
            // Zero amounts are hidden in creditor and total columns, whereas the dimension columns
            // show zeros.
            cols.setZeroShow(false);
            cols.setCurrencyField("statcurrency");
            setCaption(cols, colMd5,Boolean.TRUE);
            columns.add(cols);
        }
        return columns;
    }

    /**
     * 设置字段表头
     *
     * @param cols 报表列
     * @param col  字段标识
     */
    private void setCaption(ReportColumn cols, String col) {
        // Any dimension other than finproductname, in practice companyname, gets the borrower
        // caption.
        if("finproductname".equals(col)){
            cols.setCaption(new LocaleString(ResManager.loadKDString("融资品种", "LoanSumDataListPlugin_1", "tmc-cfm-report", new Object[0])));
        }else{
            cols.setCaption(new LocaleString(ResManager.loadKDString("借款人", "LoanSumDataListPlugin_2", "tmc-cfm-report", new Object[0])));
        }
        // Passing FALSE makes the three-argument overload return at once, so this call changes
        // nothing.
        setCaption(cols, col,Boolean.FALSE);
    }

    /**
     * 设置字段表头
     *
     * @param cols        报表列
     * @param col         字段标识
     * @param isBilledtotal 是否是动态列
     */
    private void setCaption(ReportColumn cols, String col, Boolean isBilledtotal) {
        // Only dynamic amount columns get captions from this overload.
        if (!isBilledtotal) {
            return;
        }

        if ("billedtotal".equals(col)){
            cols.setCaption(new LocaleString(ResManager.loadKDString("合计", "LoanSumDataListPlugin_3", "tmc-cfm-report", new Object[0])));
        }else{
            // Strips the two-character p_ prefix to find the creditor name; when no name is found,
            // the raw column key is shown as the caption.
            String colName = creditorKeyToNameMap.get(col.substring(2,col.length()));
            cols.setCaption(new LocaleString(colName == null ? col : colName));
        }
    }
}
