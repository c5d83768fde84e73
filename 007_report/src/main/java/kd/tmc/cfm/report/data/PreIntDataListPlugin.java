/*
 * Builds the rows of an interest-accrual report. query first reads audited accrual bills up to a
 * cutoff date and collects their loan and contract bill numbers. It then joins the loan bills,
 * dropping accrual rows with no matching loan, and joins the contracts, whose rate is recomputed
 * from today's reference rates. Finally it scales the amounts by the chosen currency unit, adds
 * statistics-currency amounts through an exchange-rate join, and sorts the rows. The steps must
 * run in that order, because each one reads columns added by the one before it.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.QueryTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.MarketDataHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 利息计提报表
 */
public class PreIntDataListPlugin extends AbstractTmcListDataPlugin {
    /**
     * sumlevel, findebtslevel and summarycol are fixed constants, so every row read here has the
     * same values for them. loanbillno and contractbillno are the keys used by the loan and
     * contract joins.
     */
    protected static final String PREINT_FORM_PROPS = "id,0 as sumlevel, id as preintid, '' as summarycol" +
            ", 0 as findebtslevel,prestartdate" +
            ", bizdate as preenddate" +
            ", actpreinstamt as estinterestamt" +
            ", writeoffamt as paidintamt" +
            ", nowriteoffamt as unpaidintamt" +
            ", loanbillno, contractbillno";

    /**
     * loanno is matched against loanbillno in unionLoanDS. loanbillid is the column whose null or
     * zero value marks an accrual row with no matching loan, and those rows are dropped.
     */
    protected static final String CFMLOANBILL_FORM_PROPS =
            "id as loanbillid, bizdate as drawdate, drawamount" +
            ", expiredate, renewalexpiredate" +
            ", repayamount as returnamt, billno as loanno";

    /**
     * intrate is replaced by getContractRate using rrnumber, startinterestrate and ratefloatpoint.
     * loancurrency is the key for the exchange-rate join in changeCurAndUnit.
     */
    private static final String CFMCONTRACT_FORM_PROPS = "id as contractid,billno as contractnum,debtortype,debtor,textdebtor as fincompanyname" +
            ",contractno, contractname, term as contractterm, currency as loancurrency" +
            ", amount as contractamt, notrepayamount as unpaidamt" +
            ", textcreditor as fincreditorname, latestrate as intrate,startinterestrate,referencerate.number as rrnumber,ratefloatpoint";
    /**
     * Names of the three converted-amount columns that changeCurAndUnit adds.
     */
    protected static final String[] AMOUNT_SUM_FIELDS = new String[]{"estinterestamt_statccy", "paidintamt_statccy", "unpaidintamt_statccy"};

    /**
     * Returns the shared empty dataset when there are no accrual bills, or when none of them match
     * a loan bill.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(queryParam);

        DataSet preIntBillDS = queryPreIntBillDS(paramMap);
        if (preIntBillDS.isEmpty()) {
            return TradeFinanceRptHelper.createEmptyDS();
        }
        Set<String> contractNumList = new HashSet(10);
        Set<String> loanNumList = new HashSet(10);
        // Iterates a copy so that preIntBillDS itself stays available for the joins. The sets
        // remove duplicate bill numbers, so each number goes into the IN filters only once.
        preIntBillDS.copy().iterator().forEachRemaining(v -> {
            contractNumList.add(v.getString("contractbillno"));
            loanNumList.add(v.getString("loanbillno"));
        });
        // join 提款单
        preIntBillDS = unionLoanDS(preIntBillDS, paramMap, loanNumList);
        // The loan join discards unmatched rows, so it can empty a dataset that was not empty
        // before.
        if (preIntBillDS.isEmpty()) {
            return TradeFinanceRptHelper.createEmptyDS();
        }
        // join 合同单
        preIntBillDS = unionContractDS(preIntBillDS, contractNumList);
        // 折算币别汇率和查询单位
        preIntBillDS = changeCurAndUnit(preIntBillDS, queryParam, paramMap);
        // 增加小计和合计
        preIntBillDS = addSubAndAll(preIntBillDS, paramMap);
        return preIntBillDS;
    }

    /**
     * Keeps audited accrual bills dated on or before the cutoff, narrowed by the organisation,
     * currency, creditor and lender-nature filters taken from the parameters.
     */
    private DataSet queryPreIntBillDS(Map<String, Object> paramMap) {
        Date precutoffdate = getCutOffDate(paramMap);

        QFilter preintBillQFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        preintBillQFilter.and(new QFilter("bizdate", "<=", precutoffdate));
        preintBillQFilter.and(new QFilter("operatetype", "=", "preint"));
        preintBillQFilter.and(ReportFilterParamHelper.initOrgOrViewFilter(paramMap));
        preintBillQFilter.and(TradeFinanceFilterHelper.initCurrencyFilter(paramMap));
        preintBillQFilter.and(TradeFinanceFilterHelper.initCriditorFilter(paramMap));
        //初始化贷款单位性质
        preintBillQFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, preintBillQFilter);
        QFilter baseQFilter = new QFilter("loantype", "in", Arrays.asList("entrust", "ec"));
        //非投资来源的计提单须已确认，投资来源的不要求确认
        QFilter confirmedOrInvestFilter = new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()).and(new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue()));
        QFilter investSourceFilter = new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue());
        confirmedOrInvestFilter.or(investSourceFilter);

        return QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "cim_preinterestbill", PREINT_FORM_PROPS,
                new QFilter[]{preintBillQFilter, baseQFilter, confirmedOrInvestFilter}, null);
    }

    /**
     * When closed-out loans are excluded, a loan is kept if it has no close-off date, or closes
     * off after the cutoff, or closed off by then but is not a closeout draw and still has an
     * unpaid amount. A loan that closed off before the cutoff with nothing left to repay is
     * therefore dropped.
     */
    private DataSet unionLoanDS(DataSet preIntDS, Map<String, Object> paramMap, Set<String> loanNums){
        QFilter qFilter = new QFilter("billno", "in", loanNums);
        Boolean includeClose = (Boolean)paramMap.get("filter_includecloseout");
        if(!includeClose){
            QFilter noCloseOffDate = new QFilter("closeoffdate", "=", null);
            Date cutOffDate = getCutOffDate(paramMap);
            QFilter lessThanCutOffDate = new QFilter("closeoffdate", "<=", cutOffDate)
                    .and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue()))
                    .and(new QFilter("notrepayamount", ">", BigDecimal.ZERO));
            QFilter largeThanCutOffDate = new QFilter("closeoffdate", ">", cutOffDate);
            qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
        }
        DataSet cfmLoanBillDS = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "cim_invest_loanbill", CFMLOANBILL_FORM_PROPS, qFilter.toArray(), null);
        // The left join followed by this filter acts as an inner join: accrual rows without a loan
        // bill id are removed.
        return preIntDS.leftJoin(cfmLoanBillDS).on("loanbillno", "loanno")
                .select(preIntDS.getRowMeta().getFieldNames(), cfmLoanBillDS.getRowMeta().getFieldNames()).finish()
                .filter("loanbillid!=null and loanbillid!=0");
    }

    /**
     * A plain left join, so accrual rows whose contract is not found stay in the result with null
     * contract columns.
     */
    private DataSet unionContractDS(DataSet preIntDS, Set<String> contractNums) {
        QFilter qFilter = new QFilter("billno", "in", contractNums);
        DataSet cfmContractBillDS = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "cim_invest_contract", CFMCONTRACT_FORM_PROPS, qFilter.toArray(), null);
        cfmContractBillDS = getContractRate(cfmContractBillDS);
        return preIntDS.leftJoin(cfmContractBillDS).on("contractbillno", "contractnum")
                .select(preIntDS.getRowMeta().getFieldNames(), cfmContractBillDS.getRowMeta().getFieldNames()).finish();
    }
    //合同利率=参考利率当前值+浮动点数/100，无参考利率时取起始利率+浮动点数/100
    private DataSet getContractRate(DataSet cfmContractBillDS){
        // now is passed as both the start and the end date, so only today's reference rates are
        // requested. The market lookup is skipped when no reference-rate numbers were collected.
        Date now = new Date();
        Set<String> referNum = new HashSet();
        Iterator<Row> temp = cfmContractBillDS.copy().iterator();
        while (temp.hasNext()){
            Row param = temp.next();
            referNum.add(param.getString("rrnumber"));
        }
        Map<String, Map<Date, BigDecimal>> referRateMap = new HashMap<>();
        if (EmptyUtil.isNoEmpty(referNum)){
            referRateMap = MarketDataHelper.batchReferRate(referNum, now, now);
        }
        // Builds a case expression with one branch per reference-rate number that has a value. For
        // example, a rate of 3.45 with ratefloatpoint 50 gives 3.45+50/100 = 3.95. A number
        // without a returned rate falls to the else branch.
        StringBuilder updateTemp = new StringBuilder("case when rrnumber is null then startinterestrate+ratefloatpoint/100 " );
        for (Map.Entry<String, Map<Date, BigDecimal>> referRate : referRateMap.entrySet()){
            String rrnumber = referRate.getKey();
            Map<Date, BigDecimal> refermap = referRate.getValue();
            // Takes the first entry of the per-date map as the current value of that reference
            // rate.
            BigDecimal rrvalue = refermap.entrySet().stream().findFirst().get().getValue();
            updateTemp.append("when rrnumber='").append(rrnumber).append(
                    "' then ").append(rrvalue).append("+ratefloatpoint/100 ");
        }
        updateTemp.append(" else startinterestrate+ratefloatpoint/100 end");
        // The final select keeps only the contract's original columns, with intrate now replaced.
        return cfmContractBillDS.updateField("intrate", updateTemp.toString()).select(cfmContractBillDS.getRowMeta().getFieldNames());
    }

    /**
     * filter_statcurrency must be present, because its id is read without a null check.
     */
    private DataSet changeCurAndUnit(DataSet preIntBillDS, ReportQueryParam queryParam, Map<String, Object> paramMap) {
        String currencyUnit = (String) paramMap.get("filter_currencyunit");
        Date precutoffdate = getCutOffDate(paramMap);
        DynamicObject statCurrency = (DynamicObject) paramMap.get("filter_statcurrency");
        Long statCurrencyID = statCurrency.getLong("id");

        // A null cutoff falls back to today, and the time part is cut off so that the rates are
        // looked up by day.
        precutoffdate = DateUtils.truncateDate(precutoffdate == null ? DateUtils.getCurrentDate() : precutoffdate);
        Long orgRootId = Long.parseLong(queryParam.getCustomParam().get("orgid").toString());
        List<Long> currencyIdList = new ArrayList<>(10);
        // May contain the same currency more than once, once for each row that uses it.
        preIntBillDS.copy().iterator().forEachRemaining(v -> {
            if (EmptyUtil.isNoEmpty(v.getLong("loancurrency"))) {
                currencyIdList.add(v.getLong("loancurrency"));
            }
        });
        String queryType = (String) queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        // The last argument is true unless the query way is the company view.
        DataSet exchrateDS = TmcBusinessBaseHelper.getExChangeDataSet(currencyIdList, statCurrencyID, orgRootId,
                precutoffdate, !QueryTypeEnum.isCompview(queryType));

        RowMeta rowMeta = preIntBillDS.getRowMeta();
        // Left join, so a row whose currency has no rate keeps a null rate.
        preIntBillDS = preIntBillDS.leftJoin(exchrateDS).on("loancurrency", "tarcurrency")
                .select(rowMeta.getFieldNames(), new String[]{"rate"}).finish();
        // The statistics-currency columns are added before the updates below divide the originals,
        // so they use the raw amounts. For example, estinterestamt 10000 at rate 0.14 with unit
        // 1000 gives 1.4, and estinterestamt itself becomes 10.
        return preIntBillDS.addField(String.format("%s*rate/%s", "estinterestamt", currencyUnit), "estinterestamt_statccy")
                .addField(String.format("%s*rate/%s", "paidintamt", currencyUnit), "paidintamt_statccy")
                .addField(String.format("%s*rate/%s", "unpaidintamt", currencyUnit), "unpaidintamt_statccy")
                .updateField("estinterestamt", String.format("%s/%s", "estinterestamt", currencyUnit))
                .updateField("paidintamt", String.format("%s/%s", "paidintamt", currencyUnit))
                .updateField("unpaidintamt", String.format("%s/%s", "unpaidintamt", currencyUnit))
                .updateField("returnamt", String.format("%s/%s", "returnamt", currencyUnit))
                .updateField("drawamount", String.format("%s/%s", "drawamount", currencyUnit))
                .updateField("contractamt", String.format("%s/%s", "contractamt", currencyUnit))
                .updateField("unpaidamt", String.format("%s/%s", "unpaidamt", currencyUnit));
    }

    /**
     * Only sorts the rows and tags them with the statistics currency. The sort is by the dimension
     * fields, then contract, loan and accrual start date.
     */
    private DataSet addSubAndAll(DataSet preIntBillDS, Map<String, Object> paramMap) {
        String statdim = (String) paramMap.get("filter_statdim");
        DynamicObject statCurrency = (DynamicObject) paramMap.get("filter_statcurrency");
        Long statCurrencyID = statCurrency.getLong("id");

        List<String> groupFields = getGroupFieldByDim(statdim);
        List<String> orderbys = new ArrayList<>(5);
        orderbys.addAll(groupFields);
        orderbys.add("contractid");
        orderbys.add("loanbillno");
        orderbys.add("prestartdate");
        preIntBillDS = preIntBillDS.orderBy(orderbys.toArray(new String[0]));

        // The currency id is added as a constant expression, so every row gets the same value.
        return preIntBillDS.addField(statCurrencyID.toString(), "statcurrency");
    }

    /**
     * Splits on commas without trimming, so each part of statdim must be an exact column name.
     */
    protected List<String> getGroupFieldByDim(String statdim) {
        String[] groupFields = statdim.split(",");
        return Arrays.asList(groupFields);
    }

    /**
     * An unrecognised range key leaves the result null. lastweek and lastyear apply the same
     * getLastDay step used for lastday to the first day of the current week or year. custom takes
     * the date the user entered.
     */
    private Date getCutOffDate(Map<String, Object> paramMap) {
        String cutOffDateRange = (String) paramMap.get("filter_querycutoffdate");
        Date currentDate = DateUtils.getCurrentDate();
        Date cutOffDate = null;
        switch (cutOffDateRange) {
            case "thisday":
                cutOffDate = currentDate;
                break;
            case "lastday":
                cutOffDate = DateUtils.getLastDay(currentDate, 1);
                break;
            case "lastweek":
                cutOffDate = DateUtils.getLastDay(DateUtils.getFirstDayOfWeek(currentDate), 1);
                break;
            case "lastmonth":
                cutOffDate = DateUtils.getLastDateOfAnyMonth(currentDate, -1);
                break;
            case "lastyear":
                cutOffDate = DateUtils.getLastDay(DateUtils.getFirstDayOfCurYear(), 1);
                break;
            case "custom":
                cutOffDate = (Date) paramMap.get("filter_precutoffdate");
                break;
        }
        return cutOffDate;
    }
}
