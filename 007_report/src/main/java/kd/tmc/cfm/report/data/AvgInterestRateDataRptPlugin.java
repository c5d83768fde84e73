/*
 * Builds an average-interest-rate report over loan bills for a stat currency and a date range.
 * Results come either as detail rows per loan period (one per creditor for split loans) or summed
 * by a chosen dimension. queryDataSet loads the filter into instance fields. doQueryDataSet then
 * fetches and weights the loans, splits syndicated and bond loans into creditor shares net of
 * repayments, and adds term buckets and outstanding amounts. In summary mode querySumDataSet folds
 * the rows into short-term and long-term totals per dimension value. The overriding callbacks for
 * columns, grouping, sums and subtotal rows read the same fields, so they rely on queryDataSet
 * having run first; three extension methods have no effect here.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.CostCalRequest;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.QueryTypeEnum;
import kd.tmc.cfm.common.helper.FinCostCalCommonHelper;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class AvgInterestRateDataRptPlugin extends AbstractTmcTreeReportDataPlugin {
    private static final Log logger = LogFactory.getLog(AvgInterestRateDataRptPlugin.class);

    /**
     * Per-query state: initParams fills these from the filter map at the start of queryDataSet,
     * and every later callback reads them, so none of them is meaningful before a query runs.
     */
    private Date startDate = null;
    private Date endDate = null;
    private Map<String, Object> paramMaps = null;
    private String statDim;
    private Long statCurrencyId;
    private Long orgViewDOId;
    /**
     * Set to true by buildFilter when the loan-type filter is absent or names sl (bond for the
     * next field); doQueryDataSet then splits those loans into creditor shares and applies the
     * creditor filters.
     */
    private Boolean splitBankCate = Boolean.FALSE;
    private Boolean splitBondCate = Boolean.FALSE;
    // 是否汇总
    private boolean isSummary;
    /**
     * Replaced by filter_banklevel in initParams; the value "1" makes the creditor summary show
     * bank category names instead of individual banks.
     */
    private String bankLevel = "1";
    /**
     * Detail amount columns returned by orinalAmountField; in summary mode that method returns an
     * empty list instead.
     */
    private static final List<String> UNIT_AMT = Arrays.asList("balance", "converamt", "avgamt", "estimatedinterest");

    /**
     * Keys are the allterm codes produced in addTermFieldDS: '1' to '5' by original length and 'n'
     * for perpetual or no-fixed-term loans. createColumn turns the entries into combo items.
     */
    private static final Map<String, String> ALL_TERMS = new HashMap<String, String>(16) {
        {
            put("1", ResManager.loadKDString("1年内", "AvgInterestRateDataRptPlugin_01", "tmc-cfm-report", new Object[0]));
            put("2", ResManager.loadKDString("1-3年", "AvgInterestRateDataRptPlugin_02", "tmc-cfm-report", new Object[0]));
            put("3", ResManager.loadKDString("3-5年", "AvgInterestRateDataRptPlugin_03", "tmc-cfm-report", new Object[0]));
            put("4", ResManager.loadKDString("5-10年", "AvgInterestRateDataRptPlugin_04", "tmc-cfm-report", new Object[0]));
            put("5", ResManager.loadKDString("10年以上", "AvgInterestRateDataRptPlugin_05", "tmc-cfm-report", new Object[0]));
            put("n", ResManager.loadKDString("无固定期限", "AvgInterestRateDataRptPlugin_00", "tmc-cfm-report", new Object[0]));
        }
    };
    /**
     * Keys are the remainingterm codes from addTermFieldDS: '1' settled, '2' overdue, '3' to '7'
     * by days left, and 'n' open-ended.
     */
    private static final Map<String, String> REMAINING_TERMS = new HashMap<String, String>(16) {
        {
            put("1", ResManager.loadKDString("已结清", "AvgInterestRateDataRptPlugin_06", "tmc-cfm-report", new Object[0]));
            put("2", ResManager.loadKDString("已逾期", "AvgInterestRateDataRptPlugin_07", "tmc-cfm-report", new Object[0]));
            put("3", ResManager.loadKDString("1年内", "AvgInterestRateDataRptPlugin_08", "tmc-cfm-report", new Object[0]));
            put("4", ResManager.loadKDString("1-3年", "AvgInterestRateDataRptPlugin_09", "tmc-cfm-report", new Object[0]));
            put("5", ResManager.loadKDString("3-5年", "AvgInterestRateDataRptPlugin_10", "tmc-cfm-report", new Object[0]));
            put("6", ResManager.loadKDString("5-10年", "AvgInterestRateDataRptPlugin_11", "tmc-cfm-report", new Object[0]));
            put("7", ResManager.loadKDString("10年以上", "AvgInterestRateDataRptPlugin_12", "tmc-cfm-report", new Object[0]));
            put("n", ResManager.loadKDString("无固定期限", "AvgInterestRateDataRptPlugin_00", "tmc-cfm-report", new Object[0]));
        }
    };
    /**
     * Each triple is field key, caption and field type; getColumns turns them, in this order, into
     * the detail-mode columns through createColumn.
     */
    private static final List<Triple<String, String, String>> detailColumnsList = new ArrayList<Triple<String, String, String>>() {
        {
            add(Triple.of("orgname", ResManager.loadKDString("借款人", "AvgInterestRateDataRptPlugin_13", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("finproduct", ResManager.loadKDString("融资品种", "AvgInterestRateDataRptPlugin_14", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("contractbillno", ResManager.loadKDString("合同单据编号", "AvgInterestRateDataRptPlugin_15", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("billno", ResManager.loadKDString("借款单号", "AvgInterestRateDataRptPlugin_16", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("textcreditor", ResManager.loadKDString("债权人", "AvgInterestRateDataRptPlugin_17", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("loantype", ResManager.loadKDString("借款类型", "AvgInterestRateDataRptPlugin_18", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("type", ResManager.loadKDString("贷款类型", "AvgInterestRateDataRptPlugin_19", "tmc-cfm-report", new Object[0]), "text"));
            add(Triple.of("allterm", ResManager.loadKDString("原始期限", "AvgInterestRateDataRptPlugin_20", "tmc-cfm-report", new Object[0]),"combofield"));
            add(Triple.of("remainingterm", ResManager.loadKDString("剩余期限", "AvgInterestRateDataRptPlugin_21", "tmc-cfm-report", new Object[0]), "combofield"));
            add(Triple.of("currency", ResManager.loadKDString("借款币种", "AvgInterestRateDataRptPlugin_22", "tmc-cfm-report", new Object[0]), "currency"));
            add(Triple.of("tarcurrency", ResManager.loadKDString("目标币", "AvgInterestRateDataRptPlugin_23", "tmc-cfm-report", new Object[0]), "currency"));
            add(Triple.of("yearrate", ResManager.loadKDString("年利率(%)", "AvgInterestRateDataRptPlugin_24", "tmc-cfm-report", new Object[0]), "decimal"));
            add(Triple.of("balance", ResManager.loadKDString("借款余额原币", "AvgInterestRateDataRptPlugin_25", "tmc-cfm-report", new Object[0]), "amount"));
            add(Triple.of("exchangerate", ResManager.loadKDString("汇率", "AvgInterestRateDataRptPlugin_26", "tmc-cfm-report", new Object[0]), "decimal"));
            add(Triple.of("converamt", ResManager.loadKDString("借款余额折算币", "AvgInterestRateDataRptPlugin_27", "tmc-cfm-report", new Object[0]), "amount"));
            add(Triple.of("startdate", ResManager.loadKDString("开始日", "AvgInterestRateDataRptPlugin_28", "tmc-cfm-report", new Object[0]), "date"));
            add(Triple.of("enddate", ResManager.loadKDString("结束日", "AvgInterestRateDataRptPlugin_29", "tmc-cfm-report", new Object[0]), "date"));
            add(Triple.of("day", ResManager.loadKDString("天数", "AvgInterestRateDataRptPlugin_30", "tmc-cfm-report", new Object[0]), "integer"));
            add(Triple.of("dayweight", ResManager.loadKDString("天数权重", "AvgInterestRateDataRptPlugin_31", "tmc-cfm-report", new Object[0]), "decimal"));
            add(Triple.of("avgamt", ResManager.loadKDString("平均余额折算币", "AvgInterestRateDataRptPlugin_32", "tmc-cfm-report", new Object[0]), "amount"));
            add(Triple.of("estimatedinterest", ResManager.loadKDString("预计年利息折算币", "AvgInterestRateDataRptPlugin_33", "tmc-cfm-report", new Object[0]), "amount"));
            add(Triple.of("avginterestrate", ResManager.loadKDString("平均利率(%)", "AvgInterestRateDataRptPlugin_34", "tmc-cfm-report", new Object[0]), "decimal"));
            add(Triple.of("sumlevel", ResManager.loadKDString("排序", "AvgInterestRateDataRptPlugin_35", "tmc-cfm-report", new Object[0]), "decimal"));
        }
    };

    /**
     * In summary mode getColumns hides the columns listed for the selected stat dimension. Each
     * list names the other dimension columns, so the chosen one stays visible. Example: statDim
     * "org" hides creditor, product, type, both terms and currency name.
     */
    private static final List<String> orgDim = Arrays.asList("textcreditor", "finproduct", "type", "allterm", "remainingterm", "currencyname");
    private static final List<String> creditorDim = Arrays.asList("orgname", "finproduct", "type", "allterm", "remainingterm", "currencyname");
    private static final List<String> finproductDim = Arrays.asList("orgname", "textcreditor", "type", "allterm", "remainingterm","currencyname");
    private static final List<String> typeDim = Arrays.asList("orgname", "textcreditor", "finproduct","allterm", "remainingterm", "currencyname");
    private static final List<String> alltermDim = Arrays.asList("orgname", "textcreditor", "finproduct","type", "remainingterm", "currencyname");
    private static final List<String> remainingtermDim = Arrays.asList("orgname", "textcreditor", "finproduct","type", "allterm", "currencyname");
    private static final List<String> currencyDim = Arrays.asList("orgname", "textcreditor", "finproduct","type", "allterm", "remainingterm");
    /**
     * Syndicated-loan entry fields, aliased to the e-prefixed names that combineBizTypeData
     * expects. The bank id fills both entryid and ecreditor, so repayments for these loans are
     * matched on creditor.
     */
    private static final String SL_FIELDS = "id,drawamount,banksyndicate_entry.e_bank.id as entryid, banksyndicate_entry.e_bank.id as ecreditor," +
            "banksyndicate_entry.e_bank.name as etextcreditor,banksyndicate_entry.e_shareamount as edrawamount,creditortype as ecreditortype";
    /**
     * Same aliases for bond investor entries, where entryid is the entry's own id and the investor
     * type becomes ecreditortype.
     */
    private static final String BOND_FIELDS = "id,drawamount,investor_entry.id as entryid, investor_entry.e_investorid as ecreditor, " +
            "investor_entry.e_investorname as etextcreditor,investor_entry.e_investamount as edrawamount,investor_entry.e_investortype as ecreditortype";

    /**
     * Custom params are merged after the converted filter, so they win on equal keys. In summary
     * mode the rows are folded per dimension and three totals are added: occupancysum and
     * calculatedinterestsum add the short and long parts, and totalavgrate is their ratio.
     * Example: short 400 with interest 20 and long 600 with interest 24 give 1000 and 44, so
     * totalavgrate is 4.4.
     */
    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = this.transQueryParam(queryParam);
        paramMap.putAll(queryParam.getCustomParam());
        initParams(paramMap);
        // 借款人
        List<Long> orgIds = getQueryOrgIds(queryParam);
        DataSet resultDS = doQueryDataSet(paramMap, orgIds);
        if (isSummary) {
            List<String> statDims = Arrays.asList("org", "creditor", "finproduct", "allterm", "remainingterm", "currency");
            // Only these six dimensions have a summary builder in querySumDataSet; any other stat
            // dimension yields an empty dataset in summary mode.
            if (!statDims.contains(statDim)) {
                return ReportCommonHelper.createEmptyDataSet();
            }
            // Bank-category naming runs on the detail rows before summing, because it rewrites
            // textcreditor from each row's creditor id.
            if ("creditor".equals(statDim) && "1".equals(bankLevel)) {
                resultDS = dealDataSetByBankLevel(resultDS);
            }
            resultDS = querySumDataSet(resultDS)
                    .addField("shortavg+longavg", "occupancysum")
                    .addField("shortinterestsum+longinterestsum", "calculatedinterestsum")
                    .addField("calculatedinterestsum/occupancysum*100", "totalavgrate")
                    .addField(String.valueOf(statCurrencyId), "tarcurrency");
        } else {
            // 明细汇总展开，按折算币汇总，增加orgname汇总维度。
            resultDS = resultDS.addField("orgname", "neworgname");
        }
        return resultDS;
    }

    /**
     * Org-tree output has no tarcurrency column yet, so it is added. Other layouts already carry
     * one, and it is overwritten with the stat currency id. Null or empty input is passed back as
     * is.
     */
    @Override
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        if (dataSet == null || dataSet.isEmpty()) {
            return dataSet;
        }
        if (isNeedOrgTree()) {
            return dataSet.addField(String.valueOf(statCurrencyId), "tarcurrency");
        }
        return dataSet.updateField("tarcurrency", String.valueOf(statCurrencyId));
    }

    /**
     * Reads filter_summary from paramMaps, so initParams must have run first, and a missing flag
     * fails on unboxing. Summary mode keeps the supplied columns and only hides those of other
     * dimensions. Detail mode discards them and rebuilds the list from detailColumnsList plus any
     * extension columns.
     */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        boolean isSummary = (Boolean) paramMaps.get("filter_summary");
        if (isSummary) {
            for (AbstractReportColumn column : columns) {
                // Only ReportColumn instances are hidden, and a stat dimension outside these cases
                // hides nothing.
                switch (statDim) {
                    case "org":
                        if (column instanceof ReportColumn && orgDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "creditor":
                        if (column instanceof ReportColumn && creditorDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "finproduct":
                        if (column instanceof ReportColumn && finproductDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "type":
                        if (column instanceof ReportColumn && typeDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "allterm":
                        if (column instanceof ReportColumn && alltermDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "remainingterm":
                        if (column instanceof ReportColumn && remainingtermDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                    case "currency":
                        if (column instanceof ReportColumn && currencyDim.contains(((ReportColumn) column).getFieldKey())) {
                            ((ReportColumn) column).setHide(Boolean.TRUE);
                        }
                        break;
                }

            }
        } else {
            // 明细场景下的列头定制
            columns.clear();
            for (Triple<String, String, String> col : detailColumnsList) {
                columns.add(createColumn(col.getLeft(), col.getMiddle(), col.getRight()));
            }
            dealExtDetailCol(columns);
        }
        return columns;
    }

    // 是否需要以组织树展示
    protected boolean isNeedOrgTree() {
        // Only the org dimension is drawn as an org tree; getBizAndReportOrgProp switches the org
        // fields on the same test.
        return statDim.equals("org");
    }

    @Override
    public Pair<String, String> getBizAndReportOrgProp() {
        // Returns the business and report org fields: orgid and orgname when grouping by org,
        // otherwise the org and orgtext pair.
        return statDim.equals("org") ? Pair.of("orgid", "orgname") : Pair.of("org", "orgtext");
    }

    @Override
    protected boolean isNeedDimCurrency() {
        return false;
    }

    /**
     * Subtotal rows are added only in detail mode. Rows that the parent method returns with
     * sumlevel 1 get their orgname caption rebuilt from the grouping field, so a subtotal reads as
     * the group name. org_currency uses neworgname, the copy of orgname made in queryDataSet.
     * Other dimensions keep the parent's caption.
     */
    @Override
    protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        // 平均利率仅明细不展开汇总时，展开汇总不展示小计
        if (isSummary) {
            return bizDs;
        }
        DataSet ds = super.addSubRowDataSet(bizDs, paramMap);
        switch (statDim){
            case "org":
                // The org subtotal caption is the org name plus subDisplayName(). It is taken from
                // neworgname because orgname is the field being replaced.
                ds = ds.updateField("orgname", "case when sumlevel = 1 then neworgname + '"+ subDisplayName() +"' else orgname end");
                break;
            case "creditor":
                ds = ds.updateField("orgname", "case when sumlevel = 1 then textcreditor + orgname else orgname end");
                break;
            case "finproduct":
                ds = ds.updateField("orgname", "case when sumlevel = 1 then finproduct + orgname else orgname end");
                break;
            case "type":
                ds = ds.updateField("orgname", "case when sumlevel = 1 then type + orgname else orgname end");
                break;
            case "org_currency":
                ds = ds.updateField("orgname", "case when sumlevel = 1 then neworgname else orgname end");
                break;
        }
        // A sum of rates has no meaning, so the rate is recomputed from the summed amounts, which
        // gives a balance-weighted average. Example: avgamt 100 at 5% (interest 5) and 300 at 1%
        // (interest 3) give 8/400*100 = 2%, not 6%.
        return ds.updateField("avginterestrate","estimatedinterest/avgamt*100");
    }

    /**
     * On total rows, summary mode rebuilds the short, long and overall rates and the weighted term
     * from the summed parts; detail mode rebuilds only avginterestrate, as for subtotals.
     */
    @Override
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        DataSet ds = super.addSumRowDataSet(bizDs, paramMap);
        // 汇总情况下列的处理
        if(isSummary){
            // weightterm is amount-years divided by amount, and falls back to 0 when weightamt is
            // 0.
            ds = ds.updateFields(
                    new String[]{"shortavgrate", "longavgrate", "totalavgrate", "weightterm" },
                    new String[]{"shortinterestsum/shortavg*100", "longinterestsum/longavg*100",
                            "calculatedinterestsum/occupancysum*100",
                            "case when weightamt=0 then 0 else weightperamt/weightamt end"});
            return ds;
        }
        return ds.updateField("avginterestrate","estimatedinterest/avgamt*100");
    }


    @Override
    public String sumNameField(){
        if(isSummary){
            String sumFieldName = "";
            switch (statDim){
                case "org":
                    sumFieldName = "orgname";
                    break;
                case "creditor":
                    sumFieldName = "textcreditor";
                    break;
                case "finproduct":
                    sumFieldName = "finproduct";
                    break;
                case "allterm":
                    sumFieldName = "allterm";
                    break;
                case "remainingterm":
                    sumFieldName = "remainingterm";
                    break;
                case "currency":
                    sumFieldName = "currencyname";
                    break;
                default:
                    break;
            }
            return sumFieldName;
        }
        return "orgname";
    }

    @Override
    public List<String> groupFields() {
        List<String> groupFields = new ArrayList<>(10);
        // 都需要展示汇总币
        groupFields.add("tarcurrency");
        if(isSummary){
            groupFields.add("sumlevel");
        }else {
            switch (statDim) {
                case "org":
                    groupFields.add("orgid");
                    groupFields.add("orgname");
                    groupFields.add("neworgname");
                    break;
                case "creditor":
                    groupFields.add("creditor");
                    groupFields.add("textcreditor");
                    break;
                case "finproduct":
                    groupFields.add("finproduct");
                    break;
                case "type":
                    groupFields.add("type");
                    break;
                case "allterm":
                    groupFields.add("allterm");
                    break;
                case "remainingterm":
                    groupFields.add("remainingterm");
                    break;
                case "currency":
                    groupFields.add("currency");
                    break;
                case "org_currency":
                    groupFields.add("orgid");
                    groupFields.add("orgname");
                    groupFields.add("currency");
                    groupFields.add("neworgname");
                    break;
                case "type_contractbillno":
                    groupFields.add("type");
                    groupFields.add("contractbillno");
                    break;
            }
        }
        return groupFields;
    }

    @Override
    public List<String> sumAmountFields() {
        List<String> sumFields = new ArrayList<>(10);
        if(isSummary){
            sumFields.add("shortavg");
            sumFields.add("shortinterestsum");
            sumFields.add("longavg");
            sumFields.add("longinterestsum");
            sumFields.add("occupancysum");
            sumFields.add("calculatedinterestsum");
            sumFields.add("weightperamt");
            sumFields.add("weightamt");

        }else {
            sumFields.add("converamt");
            sumFields.add("avgamt");
            sumFields.add("estimatedinterest");
        }

        return sumFields;
    }

    @Override
    public List<String> orderByFields(){
        List<String> orderByField = new ArrayList<>(10);
        switch (statDim){
            case "org":
                orderByField.add("orgname");
                break;
            case "creditor":
                orderByField.add("textcreditor");
                break;
            case "finproduct":
                orderByField.add("finproduct");
                break;
            case "type":
                orderByField.add("type");
                break;
            case "allterm":
                orderByField.add("allterm");
                break;
            case "remainingterm":
                orderByField.add("remainingterm");
                break;
            case "currency":
                orderByField.add("currency");
                break;
            case "org_currency":
                orderByField.add("orgid");
                orderByField.add("currency");
                break;
            case "type_contractbillno":
                orderByField.add("type");
                orderByField.add("contractbillno");
                break;
        }
        return orderByField;
    }

    @Override
    protected List<String> orinalAmountField() {
        // 借款明细的金额取自借款单的单币金额，其他情况的金额为汇总币金额，不需要原币
        if(isSummary){
            return new ArrayList<>();
        }
        return UNIT_AMT;
    }

    /**
     * 从账表过滤条件中获取参数
     * @param paramMap      参数map
     */
    private void initParams(Map<String, Object> paramMap) {
        // Kept for getColumns, which reads filter_summary from this map instead of the isSummary
        // field.
        paramMaps = paramMap;
        startDate = (Date) paramMap.get("filter_dateranges_startdate");
        endDate = (Date) paramMap.get("filter_dateranges_enddate");
        statDim = (String) paramMap.get("filter_statdim");
        String queryType = (String) paramMap.get("filter_queryway");
        DynamicObject orgViewDO = (DynamicObject) paramMap.get("filter_orgview");
        // The org view id is kept only when an org view is chosen and QueryTypeEnum.isCompview
        // accepts the query type; otherwise it is 0. doQueryDataSet then treats 0 as no view and
        // joins its own exchange rates.
        orgViewDOId = EmptyUtil.isNoEmpty(orgViewDO) && QueryTypeEnum.isCompview(queryType) ? orgViewDO.getLong("id") : 0L;
        DynamicObject statCurrency = (DynamicObject) paramMap.get("filter_statcurrency");
        // The stat currency is required; without it this line fails on a null dereference.
        statCurrencyId = statCurrency.getLong("id");
        // filter_summary must be present, since a null fails on unboxing. bankLevel may become
        // null, which never equals "1".
        isSummary = (Boolean) paramMap.get("filter_summary");
        bankLevel = (String) paramMap.get("filter_banklevel");
    }

    /**
     * Extension columns from addExtDetailColumList are appended after the fixed detail columns and
     * built by the same createColumn rules.
     */
    private void dealExtDetailCol(List<AbstractReportColumn> columns) {
        List<Triple<String, String, String>> extDetailColumnsList = new ArrayList<>();
        // 扩展列添加
        addExtDetailColumList(extDetailColumnsList);
        for (Triple<String, String, String> col : extDetailColumnsList) {
            columns.add(createColumn(col.getLeft(), col.getMiddle(), col.getRight()));
        }
    }

    /**
     * Translates one table-head filter into a QFilter. Upper-case LIKE matches anywhere, lIKE
     * matches values that start with the input, and lower-case like matches values that end with
     * it. ISNULL and NOTISNULL ignore the value, and any other compare type returns null. Example:
     * value "A1" with lIKE becomes like 'A1%'.
     */
    private QFilter filterItemInfoToQFilter(String property, FilterItemInfo filterItemInfo) {
        String compareType = filterItemInfo.getCompareType();
        QFilter qFilter = null;
        switch (compareType) {
            case "LIKE":
                qFilter = new QFilter(property, QCP.like, "%" + filterItemInfo.getValue() + "%");
                break;
            case "NOT LIKE":
                qFilter = new QFilter(property, QCP.not_like, "%" + filterItemInfo.getValue() + "%");
                break;
            case "=":
                qFilter = new QFilter(property, QCP.equals, filterItemInfo.getValue());
                break;
            case "<>":
                qFilter = new QFilter(property, QCP.not_equals, filterItemInfo.getValue());
                break;
            case "lIKE":
                qFilter = new QFilter(property, QCP.like, filterItemInfo.getValue() + "%");
                break;
            case "like":
                qFilter = new QFilter(property, QCP.like, "%" + filterItemInfo.getValue());
                break;
            case "ISNULL":
                qFilter = new QFilter(property, QCP.is_null, null);
                break;
            case "NOTISNULL":
                qFilter = new QFilter(property, QCP.is_notnull, null);
                break;
        }
        return qFilter;
    }
    /**
     * Base conditions are status C, a non-negative notrepayamount and a borrower org among orgIds.
     * Product, currency, region, loan-type and lender-nature filters are added only when the map
     * holds them. Table-head filters are then mapped to loan-bill fields, and the period-overlap
     * condition goes last. As a side effect, the loan-type check sets splitBankCate and
     * splitBondCate for doQueryDataSet.
     */
    public QFilter buildFilter(Map<String, Object> paramMap, List<Long> orgIds){
        QFilter qFilter = new QFilter("billstatus", QCP.equals, "C");
        qFilter.and("notrepayamount",QCP.large_equals,0);
        //按组织数据权限控制查询条件，如果选择了借款人组织，则也加入到条件中。
        qFilter.and(new QFilter("org.id", QCP.in, orgIds));
        // 融资品种
        DynamicObjectCollection finproducts = (DynamicObjectCollection) paramMap.get("filter_finproduct");
        if (!CollectionUtils.isEmpty(finproducts)) {
            qFilter.and(new QFilter("finproduct.id", QCP.in, finproducts.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 借款币种
        DynamicObjectCollection currency = (DynamicObjectCollection) paramMap.get("filter_currency");
        if (!CollectionUtils.isEmpty(currency)) {
            qFilter.and(new QFilter("currency.id", QCP.in, currency.stream().map(DataEntityBase::getPkValue).toArray()));
        }
        // 境内外
        String region = (String)paramMap.get("filter_region");
        if (region != null) {
            // The first and last characters are dropped and the rest is split on commas. Example:
            // ",a,b," becomes {"a","b"}.
            String[] regions = region.substring(1, region.length() - 1).split(",");
            qFilter.and(new QFilter("region", QCP.in, regions));
        }
        // 借款类型
        String loantype = (String)paramMap.get("filter_loantype");
        // Loan types are comma separated, and empty pieces are dropped, so "sl,,bond" gives [sl,
        // bond]. If nothing is left, neither the filter nor the split flags change. Only an absent
        // value turns both splits on.
        if (loantype != null) {
            List<String> loantypeList = new ArrayList<>(Arrays.asList(loantype.split(",")));
            loantypeList.removeIf(String::isEmpty);
            if (EmptyUtil.isNoEmpty(loantypeList)) {
                if (loantypeList.contains("sl")) {
                    splitBankCate = true;
                }
                if (loantypeList.contains("bond")) {
                    splitBondCate = true;
                }
                qFilter.and(new QFilter("loantype", QCP.in, loantypeList));
            }
        } else {
            splitBankCate = true;
            splitBondCate = true;
        }
        // 机构类别
        String orgType = (String) paramMap.get("filter_orgtype");
        if (orgType != null) {
            String[] orgTypes = orgType.substring(1, orgType.length() - 1).split(",");
            qFilter.and(new QFilter("lendernature", QCP.in, orgTypes));
        }
        // The helper returns the filter to use, so its result replaces qFilter rather than being
        // and-ed onto it.
        qFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, qFilter);
        ReportQueryParam queryParam = this.getQueryParam();
        //左上角的头部过滤。
        if (EmptyUtil.isNoEmpty(queryParam)) {
            // Only five head columns are mapped, each to its loan-bill path: contract number, bill
            // number, org name, creditor text and product name. Head filters on other columns add
            // no condition here.
            List<FilterItemInfo> tableHeadFilters = queryParam.getFilter().getTableHeadFilterItems();
            for (FilterItemInfo filterItemInfo : tableHeadFilters) {
                if ("contractbillno".equals(filterItemInfo.getPropName())) {
                    qFilter.and(this.filterItemInfoToQFilter("loancontractbill.number", filterItemInfo));
                }
                if ("billno".equals(filterItemInfo.getPropName())) {
                    qFilter.and(this.filterItemInfoToQFilter("billno", filterItemInfo));
                }
                if ("orgname".equals(filterItemInfo.getPropName())) {
                    qFilter.and(this.filterItemInfoToQFilter("org.name", filterItemInfo));
                }
                if ("textcreditor".equals(filterItemInfo.getPropName())) {
                    qFilter.and(this.filterItemInfoToQFilter("textcreditor", filterItemInfo));
                }
                if ("finproduct".equals(filterItemInfo.getPropName())) {
                    qFilter.and(this.filterItemInfoToQFilter("finproduct.name", filterItemInfo));
                }
            }
        }
        //有效借款
        qFilter.and(initBizdateFitler(paramMap));
        logger.info("select all qFilter:{}", qFilter);
        return qFilter;
    }

    /**
     * 有效借款过滤条件：计息期间与查询期间重叠，并按单据日期范围过滤
     *
     * @param paramMap 账表参数map
     * @return 过滤条件
     */
    public QFilter initBizdateFitler(Map<String, Object> paramMap){
        // A loan counts when interest starts on or before the period end and the loan is still
        // open at the period start, meaning it was cleared after that day or not cleared at all.
        QFilter filter = new QFilter("startintdate", QCP.less_equals, DateUtils.getDataFormat(endDate,false));
        filter.and(new QFilter("cleardate", QCP.large_than, DateUtils.getDataFormat(startDate,true))
                .or(new QFilter("cleardate", QCP.is_null, null)));
        // 单据日期过滤 - start
        String bizDate = (String) paramMap.get("bizdateranges");
        // The preset bizdate ranges are anchored on today's date. Example: "thismonth" keeps
        // bizdate from the first of this month up to, but not including, the first of next month.
        Date currentDate = DateUtils.getCurrentDate();
        if (!EmptyUtil.isEmpty(bizDate)) {
            switch (bizDate) {
                case "thisyear":
                    filter.and(new QFilter("bizdate", QCP.large_equals, DateUtils.getFirstYearDate(currentDate))
                            .and(new QFilter("bizdate", QCP.less_than, DateUtils.getLastDayOfCurYear())));
                    break;
                case "thismonth":
                    filter.and(new QFilter("bizdate", QCP.large_equals, DateUtils.getFirstDayOfMonth(currentDate))
                            .and(new QFilter("bizdate", QCP.less_than, DateUtils.getFirstDateOfNextMonth(currentDate))));
                    break;
                case "thisweek":
                    filter.and(new QFilter("bizdate", QCP.large_equals, DateUtils.getFirstDayOfWeek(currentDate))
                            .and(new QFilter("bizdate", QCP.less_than, DateUtils.getNextWeekMonday(currentDate))));
                    break;
                case "thisday":
                    filter.and(new QFilter("bizdate", QCP.large_equals, currentDate)
                            .and(new QFilter("bizdate", QCP.less_than, DateUtils.getNextDay(currentDate,1))));
                    break;
                default:
                    break;
            }
        }
        // A custom range uses inclusive bounds and applies only when both dates are set. With
        // either date missing, no bizdate condition is added.
        if (RptDateRangeEnum.CUSTOM.getValue().equals(bizDate)) {
            Date bizDateStartDate = (Date)paramMap.get("bizdateranges_startdate");
            Date bizDateEndDate = (Date)paramMap.get("bizdateranges_enddate");
            if (!EmptyUtil.isEmpty(bizDateStartDate) && !EmptyUtil.isEmpty(bizDateEndDate)) {
                filter.and(new QFilter("bizdate", QCP.large_equals, bizDateStartDate)
                        .and(new QFilter("bizdate", QCP.less_equals, bizDateEndDate)));
            }
        }
        // 单据日期过滤 - end
        return filter;
    }

    /**
     * Term columns become combo columns whose items come from ALL_TERMS or REMAINING_TERMS, in
     * HashMap iteration order rather than key order. The other columns are plain: the original
     * balance shows in the loan currency, converted amounts show in tarcurrency, helper fields are
     * hidden and the bill number is a link. Every plain column gets scale 10 and a 100px width.
     */
    private AbstractReportColumn createColumn(String fieldKey, String caption, String type) {
        // 年限枚举列：原始期限和剩余期限
        if(!"allterm".equals(fieldKey) && !"remainingterm".equals(fieldKey)){
            ReportColumn reportColumn = new ReportColumn();
            reportColumn.setFieldKey(fieldKey);
            reportColumn.setFieldType(type);
            if("balance".equals(fieldKey)){
                reportColumn.setCurrencyField("currency");
            }
            if(Arrays.asList("converamt", "avgamt", "estimatedinterest").contains(fieldKey)){
                reportColumn.setCurrencyField("tarcurrency");
            }
            if(Arrays.asList("loantype", "tarcurrency", "sumlevel").contains(fieldKey)){
                reportColumn.setHide(true);
            }
            if("billno".equals(fieldKey)){
                reportColumn.setHyperlink(true);
            }
            if("estimatedinterest".equals(fieldKey)){
                reportColumn.setZeroShow(true);
            }
            reportColumn.setScale(10);
            reportColumn.setCaption(new LocaleString(caption));
            reportColumn.setWidth(new LocaleString("100px"));
            return reportColumn;
        }else{
            ComboReportColumn comboReportColumn = new ComboReportColumn();
            comboReportColumn.setFieldKey(fieldKey);
            comboReportColumn.setFieldType(type);
            comboReportColumn.setCaption(new LocaleString(caption));
            List<ValueMapItem> comboItems = new ArrayList<>(10);
            Map<String,String> tempMap = "allterm".equals(fieldKey) ? ALL_TERMS : REMAINING_TERMS;
            for(Map.Entry<String,String> entry : tempMap.entrySet()){
                ValueMapItem item = new ValueMapItem();
                item.setName(new LocaleString(entry.getValue()));
                item.setValue(entry.getKey());
                comboItems.add(item);
            }
            comboReportColumn.setComboItems(comboItems);
            return comboReportColumn;
        }
    }


    /**
     * Main fetch. The cost helper returns loan-bill rows with period start and end dates, day
     * counts and a day weight. Each row is priced in the stat currency, weighted, and grouped per
     * loan and period. Syndicated and bond loans are then split per creditor net of repayments and
     * creditor filters are applied. Term buckets are added, and the outstanding amount and span
     * are joined on. The order matters: the split needs the priced balances, and the term and
     * summary fields need the split rows.
     */
    public DataSet doQueryDataSet(Map<String, Object> paramMap, List<Long> orgIds) {
        long startTime = System.currentTimeMillis();
        QFilter qFilters = buildFilter(paramMap, orgIds);
        // 调用出口BuildExtQfilter
        buildExtQfilter(paramMap, qFilters);
        logger.info("qFilters: {}", qFilters.toString());
        CostCalRequest costCalRequest = new CostCalRequest("cfm_loanbill", startDate, endDate, qFilters, statCurrencyId, orgViewDOId);
        DataSet allViewData = FinCostCalCommonHelper.getAllViewData(costCalRequest, paramMap);
        // The select below reads rate in both cases, so when an org view is set, rate must already
        // be in allViewData.
        if (EmptyUtil.isEmpty(orgViewDOId)) {
            DataSet exChangeDs = this.getExChangeRateDs(allViewData, paramMap);
            allViewData = allViewData.leftJoin(exChangeDs).on("currency", "tarcurrency")
                    .select(allViewData.getRowMeta().getFieldNames(), new String[]{"rate"})
                    .finish();
        }
        // Derivations: converamt is principal times rate, avgamt is converamt times dayweight, and
        // estimatedinterest is avgamt times intrate over 100. The end date moves one day later.
        // Example: principal 1,000,000, rate 1, dayweight 0.5 and intrate 4 give converamt
        // 1,000,000, avgamt 500,000 and interest 20,000.
        allViewData = allViewData.select("id",
                "loantype", "interesttype",
                "orgid", "companyname orgname",
                "finproductid", "finproductname finproduct",
                "drawamount", "contractbillno","billno", "creditortype", "creditor", "textcreditor", "currency", "currencyname",
                "startintdate", "expiredate", "begindate startdate", "(DATEADD('Day', 1, enddate)) as enddate",
                "intrate as yearrate", "srcprinciple as balance", "rate exchangerate", "srcprinciple*rate converamt",
                "daynum day", "dayweight", "perpetualbond","cleardate", "isnofixedterm", "term",
                "residueterm",
                "srcprinciple*rate*dayweight  avgamt", "srcprinciple*rate*dayweight*intrate/100 estimatedinterest");
        // Rows without positive interest or average balance are dropped, so a zero-rate loan never
        // appears. The groupBy merges rows that share every key and sums the four amounts; term,
        // residueterm and interest dates outside the keys are dropped.
        allViewData = allViewData
                .filter("estimatedinterest>0")
                .filter("avgamt>0")
                .groupBy(new String[]{"id", "loantype", "interesttype", "orgid", "orgname", "finproductid", "finproduct", "drawamount", "contractbillno",
                        "billno", "creditortype", "creditor", "textcreditor", "currency", "currencyname", "startintdate", "expiredate", "startdate", "enddate",
                        "yearrate", "exchangerate", "day", "dayweight", "perpetualbond","isnofixedterm","cleardate"})
                .sum("balance").sum("converamt").sum("avgamt").sum("estimatedinterest")
                .finish();
        // The copy exposes id also as loanbillid for the repayment helper. The repayment filter
        // keeps audited, confirmed repayments dated up to the query end.
        DataSet loanBillDs = allViewData.copy().addField("id", "loanbillid");
        QFilter qFilter = getRepaymentFilter(costCalRequest.getQueryEndDate());
        DataSet repaymentDs = TradeFinanceRptHelper.getRepaymentDs(loanBillDs, qFilter);
        // A separate copy of all repayments is kept for getNotRepayDs, since the sl and bond
        // branches below each take their own filtered view.
        DataSet repayDsCopy = repaymentDs != null ? repaymentDs.copy() : repaymentDs;
        if (splitBankCate) {
            long splitBankStartTime = System.currentTimeMillis();
            DataSet repayResDs = repaymentDs != null ? repaymentDs.copy().filter("loantype='sl'") : null;
            allViewData = combineBizTypeData(allViewData, "cfm_loanbill", "sl", SL_FIELDS, repayResDs);
            logger.info("银团取数耗时：" + (System.currentTimeMillis() - splitBankStartTime) / 1000);
        }
        if (splitBondCate) {
            long splitBankStartTime = System.currentTimeMillis();
            // The bond branch filters repaymentDs itself rather than a copy, as it is the last
            // user of that set.
            DataSet repayResDs = repaymentDs != null ? repaymentDs.filter("loantype='bond'") : null;
            allViewData = combineBizTypeData(allViewData, "cfm_loanbill_bond", "bond", BOND_FIELDS, repayResDs);
            logger.info("发债取数耗时：" + (System.currentTimeMillis() - splitBankStartTime) / 1000);
        }
        // Creditor filters run only when a split happened; the creditor-type check also requires
        // the bond split.
        if (splitBankCate || splitBondCate) {
            allViewData = filterByCreditor(allViewData, paramMap, splitBondCate);
        }
        // Non-positive averages are dropped again, because a creditor share cut to zero by
        // repayments leaves avgamt at 0.
        allViewData = allViewData.filter("avgamt>0");
        allViewData = addTermFieldDS(allViewData);
        logger.info("doQueryDataSet()方法，总共执行时间：{}", (System.currentTimeMillis() - startTime) / 1000);
        // The outstanding amount and day span are joined after the term fields. The summary
        // builders need notrepayamt and difdays, and the extension hook sees the finished rows.
        allViewData = getNotRepayDs(allViewData, repayDsCopy);
        allViewData = reCombineExtResult(allViewData);
        return allViewData;
    }

    /**
     * 银团/发债的过滤
     * @param result 取数结果集
     * @param paramMap 账表参数map
     * @param isBond 是否按债权人类型过滤
     * @return 取数结果集
     */
    private DataSet filterByCreditor(DataSet result, Map<String, Object> paramMap, boolean isBond) {
        // 首先根据债权人类型过滤
        String creditorType = (String) paramMap.get("filter_creditortype");

        // The type filter applies only to bond splits, where creditortype comes from the investor
        // entry.
        if (EmptyUtil.isNoEmpty(creditorType) && isBond) {
            result = result.filter(String.format("creditortype= '%s'", creditorType));
        }
        // 若无债权人过滤直接返回
        String creditor = (String) paramMap.get("filter_creditor");
        // Without a creditor value, all rows pass whatever the creditor type.
        if (EmptyUtil.isEmpty(creditor)) {
            return result;
        }
        // 类型是其他时，按名称过滤
        if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
            // For the OTHER creditor type, only the text before the first ';' is used, and it is
            // matched as a substring of textcreditor. Example: "ABC;x" keeps rows whose creditor
            // text contains "ABC".
            String textCredit = creditor.split(";")[0];
            return result.filter(new FilterFunction() {
                @Override
                public boolean test(Row row) {
                    return row.getString("textcreditor").contains(textCredit);
                }
            });
        } else {
            // 按照债权人id过滤，债权人id可能是多个
            String creditorId = (String) paramMap.get("filter_creditorid");
            if (EmptyUtil.isNoEmpty(creditorId)) {
                // Ids are ';'-separated with blanks skipped, so "12;34;" gives [12, 34], and rows
                // whose creditor is not listed are removed. An empty id string leaves the rows
                // unfiltered.
                List<Long> creditList = Arrays.stream(creditorId.split(";"))
                        .filter(EmptyUtil::isNoEmpty)
                        .map(Long::valueOf).collect(Collectors.toList());
                result = result.filter(new FilterFunction() {
                    @Override
                    public boolean test(Row row) {
                        return creditList.contains(row.getLong("creditor"));
                    }
                });
            }
        }
        return result;
    }

    /**
     * 查询已审核、已确认的还款单
     * @param endDate         查询截止日期
     * @return                还款过滤条件
     */
    private static QFilter getRepaymentFilter(Date endDate) {
        // The bizdate bound is inclusive, so a repayment on the query end date still counts.
        QFilter qFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("bizdate", QCP.less_equals, endDate);
        return qFilter;
    }

    /**
     * 优化银行类别数据，将银团类和发债类分离处理
     * @param result                总体数据集
     * @param entityName            查询债权人分录的实体标识
     * @param loanType              借款类型
     * @param bizSelectFields       债权人分录查询字段
     * @param repayResDs            还款数据集
     * @return                      处理后数据集
     */
    private static DataSet combineBizTypeData(DataSet result, String entityName, String loanType, String bizSelectFields, DataSet repayResDs) {
        // 是否已经存在分录提款金额字段
        boolean isConDraAmount = Arrays.stream(result.getRowMeta().getFieldNames()).anyMatch(o -> "edrawamount".equals(o));
        // Adds edrawamount as 0 when absent, so rows of both loan types share one column list. The
        // second call, bond after sl, finds the column already present.
        if (!isConDraAmount) {
            result = result.addField("0", "edrawamount");
        }
        // Rows of other loan types are set aside and rejoined at the end. They are reordered to
        // this type's column list so the union lines up, and they come first in the output.
        DataSet othreResult = result.copy().filter("loantype!='" + loanType + "'");
        result = result.copy().filter(" loantype='" + loanType + "' ");
        // When there are no bills of this type, the rows pass through without a split.
        Set<Long> slBillIds = FinCostCalCommonHelper.getDataSetIds(result, "id");
        // 拼接债权人分录数据
        if (EmptyUtil.isNoEmpty(slBillIds)) {
            QFilter filter = new QFilter("id", QCP.in, slBillIds);
            // Each loan row is joined to every creditor entry of its bill, so a loan with three
            // banks becomes three rows per period.
            DataSet loanDataSet = getFinanceCostDataSet("FinanceCostDataHelper.queryDataSet" + loanType, entityName, filter, bizSelectFields);
            // left join union数据集处理
            result = result.leftJoin(loanDataSet).on("id", "id").select(result.getRowMeta().getFieldNames(),
                    new String[]{"entryid",  "ecreditor", "etextcreditor", "edrawamount vamount", "ecreditortype"}).finish();
            // Rows with an entry amount take the entry's creditor, name, type and amount. Rows
            // with no match keep the bill-level values and, for edrawamount, the existing column
            // value.
            result = result.updateFields(
                    new String[]{"edrawamount", "creditor", "textcreditor", "creditortype"},
                    new String[]{"case when vamount!=null then vamount else edrawamount end",
                            "case when vamount is null then creditor else ecreditor end",
                            "case when vamount is null then textcreditor else etextcreditor end",
                            "case when vamount is null then creditortype else ecreditortype end"})
                    .select("id", "loantype", "interesttype", "orgid", "orgname", "finproductid", "finproduct", "drawamount", "edrawamount",  "contractbillno", "billno",
                            "creditortype", "entryid", "creditor", "textcreditor", "currency", "currencyname",
                            "startintdate", "expiredate", "startdate", "enddate",
                            "yearrate", "balance", "exchangerate", "converamt", "day",
                            "dayweight", "perpetualbond", "isnofixedterm", "cleardate", "avgamt", "estimatedinterest");
            // 还款金额处理
            result = getSlAndBondRepayDs(result, repayResDs, loanType).removeFields("entryid");
        }
        return othreResult.select(result.getRowMeta().getFieldNames()).union(result);
    }

    /**
     * Cuts each creditor entry's drawn amount by the repayments made up to the row's start date,
     * then re-splits the row's amounts by share. Repayments are first grouped per loan, entry,
     * date and buyback flag, so each entry has one row per day and flag.
     */
    private static DataSet getSlAndBondRepayDs(DataSet result, DataSet repayResDs, String loanType) {
        // without repayments the entries keep their amounts, and the shares below still split the balance
        boolean repaid = repayResDs != null && !repayResDs.isEmpty();
        // 直接使用还款单处理必须按照还款单分组求和
        repayResDs = repaid ? repayResDs.copy().groupBy(new String[]{"loanid", "entryid", "repaydate", "isbuyback"}).sum("repayamt").finish() : null;
        // For syndicated loans, running totals per bank are subtracted where the repayment date
        // equals the row's start date; a row whose start date has no repayment keeps its amount.
        if (repaid && "sl".equals(loanType)) {

            // 累计各还款日之前的还款金额
            repayResDs = getAllRepayDs(repayResDs.copy());
            result = result.leftJoin(repayResDs.copy()).on("id", "loanid").on("creditor", "entryid").on("startdate", "repaydate").select(result.getRowMeta().getFieldNames(), new String[]{"repayamt"})
                    .finish().updateField("edrawamount", "edrawamount-(case when repayamt !=null then repayamt else 0 end)").removeFields("repayamt");
        } else if (repaid) {
            result = getBondRepayDs(result.copy(), repayResDs);
        }
        // 此时edrawamount为扣减还款后的分录存续金额
        // 按分录占比重算余额、平均余额和利息
        DataSet creditSumAmount = result.copy().groupBy(new String[]{"id", "startdate"}).sum("edrawamount").finish();
        // creditorSumamt is the sum of the remaining entry amounts for the same loan and start
        // date. It is replaced by 1 when it is 0, so the divisions below never divide by zero.
        if ("sl".equals(loanType)) {
            // Syndicated rows keep the loan's totals scaled by the entry's share. Example: a
            // balance of 900 with remaining entry amounts 200 and 100 (sum 300) splits into 600
            // and 300, and avgamt and interest split two to one the same way.
            result = result.leftJoin(creditSumAmount).on("id", "id").on("startdate", "startdate").select(result.getRowMeta().getFieldNames(), new String[]{"case when edrawamount=0 then 1 else edrawamount end creditorSumamt"})
                    .finish().updateFields(new String[]{"balance", "converamt", "avgamt", "estimatedinterest"},
                            new String[]{"balance*edrawamount/creditorSumamt",
                                    "balance*edrawamount/creditorSumamt*exchangerate",
                                    "avgamt*edrawamount/creditorSumamt",
                                    "estimatedinterest*edrawamount/creditorSumamt"}).removeFields("creditorSumamt");
        } else {
            // Bond rows are rebuilt from the entry amount itself: balance becomes edrawamount,
            // converamt uses the row's exchange rate, then avgamt uses dayweight and interest uses
            // yearrate. The steps run in that order because each uses the one before.
            result = result.leftJoin(creditSumAmount).on("id", "id").on("startdate", "startdate").select(result.getRowMeta().getFieldNames(), new String[]{"case when edrawamount=0 then 1 else edrawamount end creditorSumamt"})
                    .finish().updateFields(new String[]{"balance", "converamt"},
                            new String[]{"edrawamount",
                                    "edrawamount*exchangerate"}).updateField("avgamt", "converamt*dayweight")
                    .updateField("estimatedinterest", "avgamt*yearrate/100").removeFields("creditorSumamt");
        }
        // The sort keeps each loan's creditor rows together, ordered by creditor name.
        return result.orderBy(new String[]{"id", "textcreditor"});
    }

    /**
     * 发债类借款的还款处理：买返还款按分录直接抵减，
     * 非买返还款按分录提款金额占比分摊抵减。
     */
    private static DataSet getBondRepayDs(DataSet result, DataSet repayResDs) {
        // Buyback repayments reduce only the entry they belong to. bankRepayAllDs keeps their
        // total per loan and date for the sharing step further down.
        DataSet backRepayDs = repayResDs.copy().filter("isbuyback");
        DataSet bankRepayAllDs = backRepayDs.copy().groupBy(new String[]{"loanid", "repaydate"}).sum("repayamt").finish();
        // Non-buyback repayments are shared among all entries of the loan.
        DataSet notBackRepayDs = repayResDs.filter("!isbuyback");
        // 非买返还款
        if (!notBackRepayDs.isEmpty()) {
            // 找出没有对应买返还款的还款日期
            DataSet newBackDs = notBackRepayDs.copy().leftJoin(backRepayDs.copy()).on("loanid", "loanid").on("repaydate", "repaydate")
                    .select(notBackRepayDs.getRowMeta().getFieldNames(), new String[]{"loanid lid"}).finish().filter("lid=null").removeFields("lid");
            // For non-buyback dates with no buyback on the same loan and date, zero-amount buyback
            // rows are added for each entry. The running totals below then also yield a value on
            // those dates, so earlier buybacks are still deducted there.
            if (!newBackDs.isEmpty()) {
                // 这些日期按分录补充还款金额为0的记录
                DataSet loanCreditorDs =  result.copy().groupBy(new String[]{"id", "entryid"}).finish();
                // Each such date is paired with every entry of the loan, with isbuyback taken from
                // the non-buyback row and repayamt set to 0.
                DataSet notBackDs = newBackDs.leftJoin(loanCreditorDs).on("loanid", "id")
                                    .select(new String[]{"loanid", "entryid", "repaydate", "isbuyback", "0 repayamt"}).finish() ;
                backRepayDs = backRepayDs.union(notBackDs);
            }
        }

        // 累计各还款日之前的还款金额
        backRepayDs = getAllRepayDs(backRepayDs);
        // 累计还款抵减分录提款金额
        if (!backRepayDs.isEmpty()) {
            // Subtracts the running buyback total per entry where the repayment date equals the
            // row's start date.
            result = result.leftJoin(backRepayDs).on("id", "loanid").on("entryid", "entryid").on("startdate", "repaydate").select(result.getRowMeta().getFieldNames(), new String[]{"repayamt"})
                    .finish().updateField("edrawamount", "edrawamount-(case when repayamt !=null then repayamt else 0 end)").removeFields("repayamt");

        }

        // Shares the non-buyback repayments made on or before each row's start date across entries
        // by their current amounts. Example: drawamount 1000, entries 600 and 400, no buyback and
        // 100 repaid: 60 and 40 are deducted, leaving 540 and 360.
        if (!notBackRepayDs.isEmpty()) {
            // 按借款和开始日汇总开始日及之前的非买返还款金额
            DataSetBuilder builder = Algo.create("notbackds").createDataSetBuilder(new RowMeta(new String[]{"loanid", "startdate", "amount"},
                    new DataType[]{DataType.LongType, DataType.DateType, DataType.BigDecimalType}));
            DataSet resultResDs = result.copy().groupBy(new String[]{"id", "startdate"}).finish();
            // One filtered scan of the repayments runs per distinct loan and start date. A pair
            // with no repayment up to that date gets no row, and its entries stay unchanged.
            for (Row resultRes : resultResDs) {
                Long id = resultRes.getLong("id");
                Date startDate = resultRes.getDate("startdate");
                // Dates are compared as yyyyMMdd text, so a repayment on the start date itself
                // counts.
                DataSet repayamtDs = notBackRepayDs.copy().filter("loanid=" + id + " and to_char(repaydate, 'yyyyMMdd') <=" + DateUtils.formatString(startDate, "yyyyMMdd"))
                        .groupBy(new String[]{"loanid"}).sum("repayamt").finish();
                if (repayamtDs == null || repayamtDs.isEmpty()) {
                    continue;
                }

                builder.append(new Object[]{id, startDate, repayamtDs.iterator().next().getBigDecimal("repayamt")});
            }

            DataSet repayDs = builder.build();
            if (!repayDs.isEmpty()) {
                // 按分录提款金额占比分摊抵减非买返还款
                result = result.leftJoin(bankRepayAllDs).on("id", "loanid").on("startdate", "repaydate").select(result.getRowMeta().getFieldNames(), new String[]{"repayamt brepayamt"}).finish()
                        .addField("case when brepayamt!=null then drawamount-brepayamt else drawamount end", "sumamount").removeFields("brepayamt");
                // sumamount is the drawn amount less that day's buyback total. Each entry then
                // loses amount times its share of sumamount.
                result = result.leftJoin(repayDs).on("id", "loanid").on("startdate", "startdate").select(result.getRowMeta().getFieldNames(), new String[]{"amount"})
                        .finish().updateField("edrawamount",
                                "edrawamount-case when amount!=null then amount*edrawamount/sumamount else 0 end").removeFields(new String[]{"sumamount", "amount"});
            }

        }


        return result;
    }

    /**
     * Turns per-day repayments into running totals per loan and entry: each row's amount plus
     * every amount on an earlier date. Example: 100, 50 and 30 on three successive dates become
     * 100, 150 and 180. It scans the data once per row. The rebuilt row assumes the column order
     * loanid, entryid, repaydate, isbuyback, repayamt.
     */
    private static DataSet getAllRepayDs(DataSet repayResDs) {
        DataSetBuilder builder = Algo.create("getAllRepayDs").createDataSetBuilder(repayResDs.getRowMeta());
        for (Row payDs : repayResDs.copy()) {
            Long loanId = payDs.getLong("loanid");
            Long entryId = payDs.getLong("entryid");
            Date repayDate = payDs.getDate("repaydate");
            // 汇总同一分录在该还款日之前的还款金额
            DataSet resDs = repayResDs.copy().filter("loanid=" + loanId + " and entryid=" + entryId)
                    .filter("to_char(repaydate, 'yyyyMMdd') < " + DateUtils.formatString(repayDate, "yyyyMMdd"))
                    .select(repayResDs.getRowMeta().getFieldNames()).groupBy(new String[]{"loanid", "entryid"})
                    .sum("repayamt").finish();
            // A row with no earlier repayment, or with a null amount, is copied unchanged.
            if (resDs.isEmpty()) {
                builder.append(payDs);
                continue;
            }
            BigDecimal repayamt = payDs.getBigDecimal("repayamt");
            Row res = resDs.iterator().next();
            if (resDs.isEmpty() || repayamt == null || res.getBigDecimal("repayamt") == null) {
                builder.append(payDs);
                continue;
            }
            builder.append(new Object[]{loanId, entryId, repayDate, payDs.get("isbuyback"), repayamt.add(res.getBigDecimal("repayamt"))});
        }
        repayResDs = builder.build();
        return repayResDs;
    }


    /**
     * 查询银团类/发债类的债权人分录数据集
     * @param algoKey        算法标识
     * @param entityName     实体标识
     * @param filter         过滤条件
     * @param selectField    查询字段
     * @return               取数结果
     */
    private static DataSet getFinanceCostDataSet(String algoKey, String entityName, QFilter filter, String selectField) {
        // The algo key gets a fixed suffix, and the result is the raw rows of the given entity and
        // fields.
        return QueryServiceHelper.queryDataSet(algoKey + "getFinanceDataSet", entityName, selectField, new QFilter[]{filter}, null);
    }

    /**
     * Adds the target currency, the query end date and two day counts, then derives the term
     * buckets, the short/long type and the row rate. allterm uses the days from interest start to
     * expiry: up to 366 is '1', up to 1096 '2', up to 1826 '3', up to 3651 '4', and beyond that
     * '5'. Perpetual or no-fixed-term loans are 'n'. Example: 730 days falls in '2'.
     */
    private DataSet addTermFieldDS(DataSet dataSet) {
        // remainingterm counts the days from the query end to expiry. Open-ended loans are 'n'
        // unless cleared by the query end, which gives '1'. Expired loans are '1' if cleared by
        // then, else '2'; otherwise the 366/1096/1826/3651-day bounds give '3' to '7'. type is
        // long for perpetual bonds and for loans over 366 days, and short for no-fixed-term loans
        // and the rest.
        return dataSet.addField(String.valueOf(statCurrencyId), "tarcurrency")
                .addField("Cast('" + DateUtils.formatString(endDate, "yyyy-MM-dd") + "' as Date)", "queryenddate")
                .addField("DATEDIF(startintdate,expiredate,D)", "allday")
                .addField("DATEDIF(queryenddate,expiredate,D)", "remainingday")
                .addField("case when perpetualbond   or isnofixedterm  then  'n'  " +
                        "when allday<=366 then '1' " +
                        "when allday>366 and allday <=1096 then '2' " +
                        "when allday>1096 and allday<=1826 then '3' " +
                        "when allday>1826 and allday<=3651 then '4' " +
                        "when allday>3651 then '5' end", "allterm")
                .addField("case when (perpetualbond  or isnofixedterm ) and (cleardate is null or  cleardate > queryenddate) then 'n' " +
                        "when (perpetualbond  or isnofixedterm ) and ( cleardate <= queryenddate) then '1' " +
                        "when remainingday<=0 and cleardate is not null and  cleardate  <= queryenddate then '1' " +
                        "when remainingday<=0 and (cleardate is null or  cleardate > queryenddate) then '2' " +
                        "when remainingday>0 and remainingday<=366 then '3' " +
                        "when remainingday>366 and remainingday <=1096 then '4' " +
                        "when remainingday>1096 and remainingday<=1826 then '5' " +
                        "when remainingday>1826 and remainingday<=3651 then '6' " +
                        "when remainingday>3651 then '7' end", "remainingterm")
                .addField("case when perpetualbond   then '"+ getLondTypeMsg() +"'  when isnofixedterm then '"+ getShortTypeMsg() +"'  " +
                        "when DATEDIF(startintdate,expiredate,D)>366   then '"+ getLondTypeMsg() +"'  " +
                        "when  DATEDIF(startintdate,expiredate,D)<=366 then '"+ getShortTypeMsg() +"' end", "type")
                .addField("estimatedinterest/avgamt*100","avginterestrate");
    }

    /**
     * These long and short captions are also the type values that updateFields matches, so both
     * places must take them from these two methods.
     */
    private String getLondTypeMsg(){
        return ResManager.loadKDString("长期借款", "AvgInterestRateDataRptPlugin_36", "tmc-cfm-report", new Object[0]);
    }

    private String getShortTypeMsg(){
        return ResManager.loadKDString("短期借款", "AvgInterestRateDataRptPlugin_37", "tmc-cfm-report", new Object[0]);
    }

    /**
     * Each dimension builder returns one row per dimension value with the short/long amounts and
     * weighting fields; any other dimension returns the rows unchanged.
     */
    private DataSet querySumDataSet(DataSet dataSet) {
        DataSet sumData = dataSet.copy();
        // 根据统计维度进行汇总获取数据
        switch (statDim) {
            case "org":
                sumData = getSumDataByOrgDim(sumData);
                break;
            case "creditor":
                sumData = getSumDataByCreditorDim(sumData);
                break;
            case "finproduct":
                sumData = getSumDataByFinproductDim(sumData);
                break;
            case "allterm":
                sumData = getSumDataByAlltermDim(sumData);
                break;
            case "remainingterm":
                sumData = getSumDataByRemainingtermDim(sumData);
                break;
            case "currency":
                sumData = getSumDataByCurrencyDim(sumData);
                break;
        }
        return sumData;
    }

    /**
     * Groups by org and type and sums the amounts and weighting inputs. It then builds one
     * zero-filled row per org and fills it from the grouped rows through updateFields. The other
     * dimension builders follow the same pattern.
     */
    private DataSet getSumDataByOrgDim(DataSet sumData) {
        // weightperamt is the outstanding amount times the years spanned (difdays/365.25), and
        // weightamt is the outstanding amount. Example: 1,000 outstanding over 730.5 days adds
        // 2,000 to weightperamt, and weightterm becomes 2.00 years.
        DataSet orgGroup = sumData.copy()
                .groupBy(new String[]{"orgid", "orgname", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet orgDS = orgGroup.copy().groupBy(new String[]{"orgid", "orgname"}).finish()
                .select(new String[]{"orgid", "orgname", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        // Fills the amount and weighting fields per orgid; the rate columns keep their 0.0
        // placeholder.
        DataSet updateOrgDS = updateFields(orgDS, orgGroup, "orgid");
        return updateOrgDS;
    }

    private DataSet getSumDataByCreditorDim(DataSet sumData) {
        DataSet creditorGroup = sumData.copy()
                .groupBy(new String[]{"creditor", "textcreditor", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet creditrDS = creditorGroup.copy().groupBy(new String[]{"creditor", "textcreditor"}).finish()
                .select(new String[]{"creditor", "textcreditor", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        DataSet updateCreditrDS = updateFields(creditrDS, creditorGroup, "creditor");
        // 根据债权人基础资料大类汇总
        if("1".equals(bankLevel)){
            // With bank level 1, the creditor rows, whose textcreditor already holds the bank
            // category name, are merged per name by summing every numeric column.
            updateCreditrDS = updateCreditrDS.groupBy(new String[]{"textcreditor"})
                    .sum("shortavg")
                    .sum("shortinterestsum")
                    .sum("shortavgrate")
                    .sum("longavg")
                    .sum("longinterestsum")
                    .sum("longavgrate")
                    .sum("weightterm")
                    .sum("weightperamt")
                    .sum("weightamt")
                    .finish();
        }
        return updateCreditrDS;
    }

    private DataSet getSumDataByFinproductDim(DataSet sumData) {
        DataSet finproductGroup = sumData
                .groupBy(new String[]{"finproductid", "finproduct", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet finproductDS = finproductGroup.copy().groupBy(new String[]{ "finproductid", "finproduct"}).finish()
                .select(new String[]{"finproductid", "finproduct", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        // finproductid is numeric, so getAmount matches it without quotes.
        DataSet updateFinproductDS = updateFields(finproductDS, finproductGroup, "finproductid");
        return updateFinproductDS;
    }

    private DataSet getSumDataByAlltermDim(DataSet sumData) {
        DataSet alltermGroup = sumData
                .groupBy(new String[]{"allterm", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet alltermDS = alltermGroup.copy().groupBy(new String[]{ "allterm"}).finish()
                .select(new String[]{"allterm", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        // Term codes are text, so getAmount quotes them in its where clause.
        DataSet updateAlltermDS = updateFields(alltermDS, alltermGroup, "allterm");
        return updateAlltermDS;
    }

    private DataSet getSumDataByRemainingtermDim(DataSet sumData) {
        DataSet remainingtermGroup = sumData
                .groupBy(new String[]{"remainingterm", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet remainingtermDS = remainingtermGroup.copy().groupBy(new String[]{"remainingterm"}).finish()
                .select(new String[]{"remainingterm", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        DataSet updateDS = updateFields(remainingtermDS, remainingtermGroup, "remainingterm");
        return updateDS;
    }

    private DataSet getSumDataByCurrencyDim(DataSet sumData) {
        DataSet currencyGroup = sumData.groupBy(new String[]{"currency", "currencyname", "type"})
                .sum("avgamt")
                .sum("estimatedinterest")
                .sum("avginterestrate")
                .sum("notrepayamt * difdays/365.25","weightperamt")
                .sum("notrepayamt","weightamt")
                .finish();
        DataSet currencyDS = currencyGroup.copy().groupBy(new String[]{"currency", "currencyname"}).finish()
                .select(new String[]{"currency", "currencyname", "0.0 as shortavg",
                        "0.0 as shortinterestsum", "0.0 as shortavgrate", "0.0 as longavg",
                        "0.0 as longinterestsum", "0.0 as longavgrate",
                        "0.0 as weightterm", "0.0 as weightperamt", "0.0 as weightamt"});
        // The currency id is numeric and matched without quotes; currencyname stays as the display
        // field.
        DataSet updateDS = updateFields(currencyDS, currencyGroup, "currency");
        return updateDS;
    }

    /**
     * Maps each template row to a filled row with the same columns. The seven amount and weighting
     * fields come from the matching grouped rows, and the rest, including the rate placeholders,
     * are copied from the template.
     */
    private DataSet updateFields(DataSet creditrDS, DataSet creditorGroup, String field) {
        RowMeta rowMeta = creditrDS.getRowMeta();
        // The fields filled from getAmount; shortavgrate and longavgrate are not among them.
        List<String> filedNames = Arrays.asList("shortavg", "shortinterestsum", "longavg",
                "longinterestsum", "weightterm", "weightperamt", "weightamt");
        return creditrDS.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>();
                // Runs a filtered scan of the grouped data for every output row. A type with no
                // group leaves its keys absent from the map, so those columns come out as 0.
                Map<String, BigDecimal> amountMap = getAmount(creditorGroup.copy(), field, row.get(field));
                for (String filedName : rowMeta.getFieldNames()) {
                    if (filedNames.contains(filedName)) {
                        rowInfo.add(amountMap.getOrDefault(filedName, BigDecimal.ZERO));
                    } else {
                        rowInfo.add(row.get(filedName));
                    }
                }
                return rowInfo.toArray();
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }

            private Map<String, BigDecimal> getAmount(DataSet dataSet, String field, Object value) {
                Map<String, BigDecimal> amountMap = new HashMap<>(4);
                DataSet shortData;
                DataSet longData;
                // Term codes are text and need quotes in the where clause; the id fields of the
                // other dimensions are numeric and go in without quotes.
                if("allterm".equals(field) || "remainingterm".equals(field)){
                    shortData = dataSet.copy().where(field + "='" + value + "' and type = '"+ getShortTypeMsg() +"'");
                    longData = dataSet.copy().where(field + "='" + value + "' and type = '"+ getLondTypeMsg() +"' ");
                }else{
                    shortData = dataSet.copy().where(field + "=" + value + " and type = '"+ getShortTypeMsg() +"' ");
                    longData = dataSet.copy().where(field + "=" + value + " and type = '"+ getLondTypeMsg() +"' ");
                }
                // Each where matches at most one grouped row, because the groups are keyed by the
                // field plus type. When both exist, the long row's weightperamt and weightamt are
                // added to the short row's, and weightterm is recomputed from the sums.
                Iterator shortDataRow = shortData.iterator();
                while (shortDataRow.hasNext()) {
                    final Row row = (Row) shortDataRow.next();
                    amountMap.put("shortavg", row.getBigDecimal("avgamt"));
                    amountMap.put("shortinterestsum", row.getBigDecimal("estimatedinterest"));
                    amountMap.put("weightterm", calWeightValue(row.getBigDecimal("weightperamt"), row.getBigDecimal("weightamt")));
                    amountMap.put("weightperamt", row.getBigDecimal("weightperamt"));
                    amountMap.put("weightamt", row.getBigDecimal("weightamt"));
                }
                Iterator longDataRow = longData.iterator();
                while (longDataRow.hasNext()) {
                    final Row row = (Row)longDataRow.next();
                    amountMap.put("longavg",row.getBigDecimal("avgamt"));
                    amountMap.put("longinterestsum", row.getBigDecimal("estimatedinterest"));
                    BigDecimal weightPerAmt = addAmt(amountMap.get("weightperamt"), row.getBigDecimal("weightperamt"));
                    BigDecimal weightAmt = addAmt(amountMap.get("weightamt"), row.getBigDecimal("weightamt"));
                    amountMap.put("weightterm", calWeightValue(weightPerAmt, weightAmt));
                    amountMap.put("weightperamt", weightPerAmt);
                    amountMap.put("weightamt", weightAmt);
                }
                return amountMap;
            }

            // Null-safe addition: a null side is skipped, and two nulls give null.
            private BigDecimal addAmt(BigDecimal a, BigDecimal b) {
                if (a == null) {
                    return b;
                }
                return b == null ? a : a.add(b);
            }

            // Rounded to two decimals, half up. A null amount, or a divisor that EmptyUtil counts
            // as empty, leaves the result at 0. Example: 2,000 over 1,000 gives 2.00.
            private BigDecimal calWeightValue(BigDecimal weightPerAmt, BigDecimal divideAmt){
                // 加权期限 = 加权期限金额 / 加权金额
                BigDecimal weightVal = BigDecimal.ZERO;
                if(EmptyUtil.isNoEmpty(divideAmt) && weightPerAmt != null){
                    weightVal = weightPerAmt.divide(divideAmt,2,RoundingMode.HALF_UP);
                }
                return weightVal;
            }
        });
    }

    /**
     * Replaces each creditor's display name with its bank category name, read from the bank base
     * data for the distinct creditor ids in the rows. Creditors not found as banks, or banks
     * without a category, keep their own name. The creditor id is unchanged, so the later grouping
     * by creditor still splits rows by bank before the merge by name.
     */
    private DataSet dealDataSetByBankLevel(DataSet dataSet) {
        DataSet bankDs = dataSet.copy().select("creditor").distinct();
        Set<Long> bankSet = new HashSet<>();
        bankDs.forEach(r -> bankSet.add(r.getLong("creditor")));
        QFilter bankQF = new QFilter("id", QCP.in, bankSet);
        DataSet bdBankDs = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_bank", CreditorTypeEnum.BANK.getFormId(),
                "id bankid, bank_cate.name bankcgname,bank_cate.id bankcgid", bankQF.toArray(), null);
        dataSet = dataSet.leftJoin(bdBankDs).on("creditor", "bankid")
                .select(dataSet.getRowMeta().getFieldNames(), new String[]{"bankcgname", "bankcgid"}).finish();
        DataSet resultDataSet = dataSet.updateField("textcreditor", "case when bankcgname != null then bankcgname else textcreditor end");
        return resultDataSet;
    }

    /**
     * 增加明细按钮的列头出口。
     * @param extDetailColumnsList 扩展列（字段标识、标题、字段类型）
     */
    public void addExtDetailColumList(List<Triple<String, String, String>> extDetailColumnsList) {
    }

    /**
     * 最后数据集处理出口，由子类来进行扩展。
     * 父类这里直接返回结果即可。
     * @param dataSet 结果数据集
     * @return 处理后数据集
     */
    public DataSet reCombineExtResult(DataSet dataSet) {
        // This method runs as the last step of doQueryDataSet.
        return dataSet;
    }

    /**
     * 查询过滤条件扩展出口，由子类来进行扩展。
     * @param paramMap 账表参数map
     * @param qFilters 查询过滤条件
     */
    public void buildExtQfilter(Map<String, Object> paramMap, QFilter qFilters) {
    }

    /**
     * Per loan it takes the largest drawamount, the earliest start, the latest end and the day
     * span between them. The outstanding amount is drawamount less all repayments in the passed
     * set, or drawamount when there is no set.
     */
    private DataSet getNotRepayDs(DataSet allViewData, DataSet repaymentDs) {
        // 计算剩余金额、剩余天数 difdays 剩余天数
        DataSet loanDistinctDs = allViewData.copy().groupBy(new String[]{"id"}).max("drawamount").min("startdate").max("enddate").finish()
                .addField("DATEDIF(startdate,enddate,D)", "difdays");
        DataSet tmpDistinctDs;
        // repaymentDs is null when the helper returned none; an empty set goes through the join
        // and gives repayamt 0.
        if(null == repaymentDs) {
            tmpDistinctDs =  loanDistinctDs.addField("drawamount", "notrepayamt");
        }else{
            //计算已还金额
            DataSet repayDistinctDs = repaymentDs.groupBy(new String[]{"loanid"}).sum("repayamt").finish();
            // Loans without a repayment get 0 through the null case, so their notrepayamt equals
            // drawamount.
            tmpDistinctDs = loanDistinctDs.leftJoin(repayDistinctDs).on("id", "loanid").select(new String[]{"id", "drawamount", "startdate", "difdays", "repayamt"})
                    .finish().updateField("repayamt", "case when repayamt is null then 0 else repayamt end").addField("drawamount-repayamt", "notrepayamt");
        }

        // Joined on id and start date, so only rows at a loan's earliest start date receive
        // difdays and notrepayamt; rows of later periods get nulls.
        allViewData = allViewData.leftJoin(tmpDistinctDs).on("id", "id").on("startdate", "startdate").select(allViewData.getRowMeta().getFieldNames(),new String[]{"difdays", "notrepayamt"})
                .finish();
        return allViewData;
    }


}
