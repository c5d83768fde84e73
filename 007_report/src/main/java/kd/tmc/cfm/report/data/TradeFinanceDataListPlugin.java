/*
 * Builds the rows of a trade-finance report: it queries loan bills, bond issues (one row per
 * investor) and syndicated-loan shares (one row per bank) that match the filters, and can add an
 * "other" creditor row for bond amounts no investor covers. It then joins repaid principal,
 * accrued interest, interest rate and fees onto each row. queryDataSet runs these steps in a fixed
 * order, and each step reads columns that earlier steps added. initParams must run first, because
 * the repayment, interest and rate queries and groupFields() read the cutoff date and group fields
 * it sets. Later, addExchangeRateAndCurrencyUnit rounds the statistics-currency amounts, and
 * reDealResultDataSet adds a composite cost rate for each bill and moves the total rows to the
 * end.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * @Description 贸易融资报表数据取数公共方法
 */
public class TradeFinanceDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    // 融资借款单，列表展示需要的字段信息
    protected static final String LOANBILL_FORM_PROPS = "id, id as loanbillid, '' as summarycol, 0 as findebtslevel,org.id as orgid, org.name as fincompanyname,bizdate as drawdate, case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, billno as loanbillno, finproduct.name as finproductname, textcreditor as fincreditorname,creditortype as fincreditortype, loantype,amount,payinterestamount+calculaterateamount estinterestamt,creditortype,creditor as creditorid, currency as loancurrency, currency.name as loancurrencyname, drawamount, drawamount as drawamount1,0 repayamt,0 repayamt1,0 notrepayamt,interesttype,loancontractbill.number as contractbillno,loancontractbill.contractno as contractno,loancontractbill.currency as concurrency, loancontractbill.guarantee as guaranteeway, amount as contractamt, settleintmode, repaymentway,term,basis,cleardate";
    // 企业债券发行单，列表展示需要的字段信息
    protected static final String BOND_FORM_PROPS = "investor_entry.id as id, id as loanbillid, '' as summarycol, 0 as findebtslevel, org.id as orgid, org.name as fincompanyname, bizdate as drawdate,case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, billno as loanbillno,finproduct.name as finproductname,investor_entry.e_investorname as fincreditorname, investor_entry.e_investortype as fincreditortype, loantype,amount,payinterestamount+calculaterateamount estinterestamt,'' as creditortype, investor_entry.id as creditorid, currency as loancurrency,currency.name as loancurrencyname,investor_entry.e_investamount as drawamount,drawamount as drawamount1,0 repayamt,0 repayamt1,0 notrepayamt, interesttype, '' as contractbillno, '' as contractno,loancontractbill.currency as concurrency, loancontractbill.guarantee as guaranteeway, amount as contractamt,settleintmode, repaymentway,term,basis,cleardate";
    // 银团放款单，列表展示需要的字段信息
    protected static final String BANK_TEAM_PROPS = "banksyndicate_entry.id as id, id as loanbillid, '' as summarycol, 0 as findebtslevel,org.id as orgid, org.name as fincompanyname,bizdate as drawdate,case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, billno as loanbillno, finproduct.name as finproductname,banksyndicate_entry.e_bank.name as fincreditorname,'bank' as fincreditortype, loantype,amount,payinterestamount+calculaterateamount estinterestamt,banksyndicate_entry.e_bank.finorgtype.type as creditortype,banksyndicate_entry.e_bank.id as creditorid, currency as loancurrency, currency.name as loancurrencyname, banksyndicate_entry.e_shareamount as drawamount, drawamount as drawamount1,0 repayamt,0 repayamt1,0 notrepayamt,interesttype, loancontractbill.number as contractbillno,loancontractbill.contractno as contractno,loancontractbill.currency as concurrency, loancontractbill.guarantee as guaranteeway, amount as contractamt, settleintmode, repaymentway,term,basis,cleardate";
    /**
     * Columns that describe a whole loan bill rather than one creditor share. addExtraLoanBillDs
     * groups on them to add up drawamount across a bill's creditor rows, and copies them unchanged
     * into the "other" rows. The trailing comma inside the array initializer is legal Java and
     * adds no element.
     */
    protected static final String[] COMMON_GROUP_PROPS = {"loanbillid", "summarycol", "orgid", "fincompanyname", "drawdate", "expiredate", "loanbillno", "finproductname", "loantype", "amount", "estinterestamt", "creditortype", "loancurrency", "loancurrencyname", "drawamount1", "interesttype", "contractbillno", "contractno", "concurrency", "guaranteeway", "contractamt", "settleintmode", "repaymentway","term","basis","cleardate",};
    /**
     * Select list for bonds with no investor entry. drawamount is 0 and drawamount1 holds the
     * bill's drawn amount, so the "other" row built from it gets drawamount1-drawamount, which is
     * the whole drawn amount. Here contractamt takes drawamount rather than amount.
     */
    private static final String FILEDS = "id loanbillid,'' as summarycol,org.id as orgid,org.name as fincompanyname,'' as fincreditortype,bizdate as drawdate, case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate,billno as loanbillno,finproduct.name as finproductname,loantype,amount,payinterestamount+calculaterateamount estinterestamt,'' as creditortype,currency as loancurrency,currency.name as loancurrencyname,drawamount as drawamount1,interesttype, '' as contractbillno, '' as contractno,loancontractbill.currency as concurrency,loancontractbill.guarantee as guaranteeway,drawamount as contractamt,settleintmode,repaymentway,0 as drawamount,term,basis,cleardate";
    // 统计字段，目前现已本位币为统计单位，这是几个统计字段
    protected static final String[] AMOUNT_SUM_FIELDS = {
            "drawamount_statccy",
            "unpaidamt_statccy",
            "unpaidintamt_statccy",
            "paidamt_statccy",
            "estinterestamt_statccy",
            "paidintamt_statccy",
            "feeamt_statccy",
            "compamt_statccy",
    };

    // 扩展字段固定后缀
    private static final String CUST_FIELD_SUFFIX = "_ek";

    // 报表截止日期
    protected Date cutoffdate;
    /**
     * Replaced in initParams by the comma-split statistics dimension. groupFields() hands out a
     * copy, so callers cannot change this list.
     */
    protected List<String> groupFields = new ArrayList<>(10);

    private static final Log logger = LogFactory.getLog(TradeFinanceDataListPlugin.class);

    /**
     * The order of the steps matters. The repayment step adds notrepayamt, paidamt and unpaidamt.
     * The interest step adds paidintamt, which the unpaidintamt line needs. The fee step reads
     * estinterestamt after it has been scaled. loanBillIds is taken once, after all creditor
     * filtering, so the interest and rate queries cover the same bills.
     */
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(queryParam);
        // 1. 初始化参数
        initParams(paramMap);
        // 2. 借款数据源筛选
        DataSet loanBillDS = queryLoanBillDS(queryParam, paramMap);

        if (TradeFinanceRptHelper.isAddOther(paramMap)) {
            // The "other" rows come only from bond rows. A filtered copy is used so that
            // loanBillDS can still be read for the union below.
            DataSet extraLoanBillDs = addExtraLoanBillDs(loanBillDS.copy().filter("loantype='bond'"), queryParam, paramMap);
            // When only "other" creditors are asked for, the extra rows replace the queried rows.
            // Otherwise the two sets are combined.
            if (TradeFinanceRptHelper.isOnlyOther(paramMap.get("filter_creditorid"))) {
                loanBillDS = extraLoanBillDs;
            } else {
                loanBillDS = loanBillDS.union(extraLoanBillDs);
            }
        }

        // Stops here with the helper's empty data set, so none of the repayment, interest or fee
        // queries run when there is no bill.
        if (loanBillDS.isEmpty()) {
            return TradeFinanceRptHelper.createEmptyDS();
        }
        // 3. 债权人筛选（目前债权人切片只能指定其他时会查询出来其他的借款单）
        if (TradeFinanceRptHelper.isOther(paramMap.get("filter_creditorid"))) {
            // Rows read from the bills keep the creditor type from their source, and the extra
            // rows are typed 'other'. This filter therefore keeps only rows with the 'other' type.
            loanBillDS = loanBillDS.filter("fincreditortype='other'");
        }

        // 4. 还款列表数据
        List<Long> loanBillIds = TradeFinanceFilterHelper.getloanBillIds(loanBillDS, "loanbillid");
        Class<?> clazz = this.getClass();
        // Repayments are read up to cutoffdate. getLoanAndRepaymentDs returns the bills unchanged
        // when this is null.
        DataSet repaymentDS = TradeFinanceFilterHelper.repaymentDs(loanBillDS, cutoffdate);
        loanBillDS = getLoanAndRepaymentDs(loanBillDS, repaymentDS);
        // 5. 计息列表数据
        DataSet interestDS = TradeFinanceFilterHelper.interestDS(loanBillIds, cutoffdate, clazz);
        // 6. 统计已计提利息
        loanBillDS = getLoanAndInterestDs(loanBillDS, interestDS);
        // A bill with no estimated interest counts as 0, so the arithmetic below does not produce
        // null.
        loanBillDS = loanBillDS.updateField("estinterestamt", "case when estinterestamt is null then 0 else estinterestamt end");
        // Syndicated and bond rows are shares of one bill, so the bill's estimate is split by
        // share. Example: the bill drew 1000, this row's share is 250 and the estimate is 40, so
        // the row gets 40*250/1000 = 10.
        loanBillDS = loanBillDS.updateField("estinterestamt", "case when loantype in ('sl', 'bond') then estinterestamt*(drawamount/drawamount1) else estinterestamt end");
        // Unpaid interest is the estimate minus the accrued interest, floored at 0. Example:
        // estimate 10 and accrued 12 give 0, not -2.
        loanBillDS = loanBillDS.addField("estinterestamt-paidintamt", "unpaidintamt").updateField("unpaidintamt", "case when unpaidintamt>=0 then unpaidintamt else 0 end");

        // 7. 利率列表
        DataSet interestRateDS = TradeFinanceFilterHelper.interestRateDS(loanBillIds, cutoffdate, clazz);
        // Left join on the bill, so a bill with no rate row stays in the result with a null
        // intrate.
        loanBillDS = loanBillDS.leftJoin(interestRateDS).on("loanbillid", "loanbillid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"intrate"}).finish();
        // 8. 费用列表
        loanBillDS = addFeeAmtDs(loanBillDS, loanBillIds);

        return loanBillDS;
    }

    // 初始化取数和数据处理所需的参数：截止日期和统计维度
    protected void initParams(Map<String, Object> paramMap) {
        // The cutoff date is read by getExChangeEffectdate and by the repayment, interest and rate
        // queries.
        cutoffdate = ReportCommonHelper.getCutOffDate(paramMap);
        // filter_statdim must be present, because getGroupFieldByDim splits it without a null
        // check.
        String statDim = (String) paramMap.get("filter_statdim");
        groupFields = getGroupFieldByDim(statDim);
    }

    /**
     * Names the column that holds each row's original currency id.
     */
    protected String getCurrencyField() {
        return "loancurrency";
    }

    /**
     * Exchange rates apply on the cutoff date, cut to the day, or on today when no cutoff date is
     * set.
     */
    protected Date getExChangeEffectdate() {
        return DateUtils.truncateDate(cutoffdate == null ? DateUtils.getCurrentDate() : cutoffdate);
    }

    /**
     * Adds two keys after the inherited sort keys. Real creditor rows have findebtslevel 0 and
     * "other" rows have 1, so within equal inherited keys the "other" row comes after a bill's
     * creditor rows, and then by draw date.
     */
    @Override
    public List<String> orderByFields() {
        List<String> orderByField = super.orderByFields();
        orderByField.add("findebtslevel");
        orderByField.add("drawdate");
        return orderByField;
    }

    @Override
    public String subNameField() {
        return "term";
    }

    public String sumNameField() {
        return "term";
    }

    public List<String> groupFields() {
        return new ArrayList<>(this.groupFields);
    }

    /**
     * Returns a fixed-size list backed by the constant array, so callers must not add to it or
     * remove from it.
     */
    public List<String> sumAmountFields() {
        return Arrays.asList(AMOUNT_SUM_FIELDS);
    }

    /**
     * Amounts in the original currency. getReportField maps each one to its statistics-currency
     * column, for example drawamount to drawamount_statccy.
     */
    protected List<String> orinalAmountField() {
        return Arrays.asList(
                "contractamt", "drawamount", "unpaidamt", "unpaidintamt", "paidamt",
                "estinterestamt", "paidintamt", "feeamt", "compamt");
    }

    protected String getReportField(String field) {
        return field + "_statccy";
    }

    /**
     * Each data source chosen in filter_datasource adds one query, and the results are unioned.
     * All the select lists give the same column aliases in the same order, and the same extended
     * columns are appended to each, so the unions line up.
     */
    protected DataSet queryLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap) {
        List<String> extendedColumns = getExtendedColumnKeys(queryParam);
        String extendSelectProps = createExtendedColumnSelectStr(extendedColumns);

        List<Long> orgIds = getQueryOrgIds(queryParam);
        QFilter loanBillQFilter = TradeFinanceFilterHelper.loanBillQFilter(paramMap, orgIds);
        //融资报表,增加扩展过滤条件的过滤
        ReportFilterParamHelper.addExtFilter(paramMap, loanBillQFilter);
        // Bills whose debtortype is custom or other are dropped for every data source, because
        // this condition goes in before any of the copies are made.
        loanBillQFilter.and(new QFilter("debtortype", "not in", Arrays.asList("custom", "other")));
        // These three copies are taken before the creditor and lender-nature filters are added.
        // Bonds and syndicated loans then apply their own creditor filters, and the finance-lease
        // branch adds the common creditor filter back itself.
        QFilter slQFilter    = loanBillQFilter.copy();
        QFilter bondQFilter  = loanBillQFilter.copy();
        QFilter flQFilter    = loanBillQFilter.copy();

        loanBillQFilter.and(TradeFinanceFilterHelper.initCriditorFilter(paramMap));
        loanBillQFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, loanBillQFilter);
        // Copied after the creditor filters but before the entrust branch adds its loan types to
        // loanBillQFilter. The bank-loan query therefore sees only its own loantype condition.
        QFilter loanQFilter = loanBillQFilter.copy();
        String selectProps = "";
        List<DataSet> dataDS = new ArrayList<>();
        // filter_datasource must be present. It is comma text, and each branch checks it with
        // contains, a substring test.
        String dataSource = paramMap.get("filter_datasource").toString();
        if (dataSource.contains(LoanTypeEnum.BOND.getValue())) {
            String lenderNature = (String)paramMap.get("filter_lendernature");
            // Bonds are queried only when filter_lendernature, which must be present, includes
            // outgroup.
            if (lenderNature.contains("outgroup")) {
                QFilter bondTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter(LoanTypeEnum.BOND.getValue());
                bondQFilter.and(bondTypeFilter);
                // 筛选出正确的机构
                QFilter bondCredFilter = TradeFinanceRptHelper.getBondCreditorFilter(paramMap);
                bondQFilter.and(bondCredFilter);
                selectProps = EmptyUtil.isEmpty(extendSelectProps) ? BOND_FORM_PROPS : BOND_FORM_PROPS + ", " + extendSelectProps;
                // Returns one row per investor entry. drawamount is the investor's amount,
                // drawamount1 is the bill's drawn amount, and creditorid is the entry id.
                DataSet bondDS = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill_bond", selectProps, bondQFilter.toArray(), null);
                dataDS.add(bondDS);
            }
        }
        if (dataSource.contains("fl")) {
            flQFilter.and(TradeFinanceFilterHelper.initCriditorFilter(paramMap));
            flQFilter.and(new QFilter("loantype", "=", LoanTypeEnum.FINLEASE.getValue()));
            flQFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, flQFilter);
            selectProps = EmptyUtil.isEmpty(extendSelectProps) ? LOANBILL_FORM_PROPS : LOANBILL_FORM_PROPS + ", " + extendSelectProps;
            DataSet flDS = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill", selectProps, flQFilter.toArray(), null);
            dataDS.add(flDS);
        }
        if (dataSource.contains("entrustloan")) {
            loanBillQFilter.and(new QFilter("loantype", "in", Arrays.asList("entrust", "ec")));
            selectProps = EmptyUtil.isEmpty(extendSelectProps) ? LOANBILL_FORM_PROPS : LOANBILL_FORM_PROPS + ", " + extendSelectProps;
            DataSet entrustloanBillDS = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill", selectProps, loanBillQFilter.toArray(), null);
            dataDS.add(entrustloanBillDS);
        }
        if (dataSource.contains("bankloan")) {
            loanQFilter.and("loantype", "=", LoanTypeEnum.BANKLOAN.getValue());
            selectProps = EmptyUtil.isEmpty(extendSelectProps) ? LOANBILL_FORM_PROPS : LOANBILL_FORM_PROPS + ", " + extendSelectProps;
            DataSet loanBillDS = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill", selectProps, loanQFilter.toArray(), null);
            // Only syndicate entries with a positive share amount become rows, so each row is one
            // bank's share of the bill.
            slQFilter.and(new QFilter("loantype", "=", LoanTypeEnum.BANKSLOAN.getValue()).and("banksyndicate_entry.e_shareamount", ">", 0));
            //现在放款中的债权人为银行类型
            QFilter slCredFilter = TradeFinanceRptHelper.getSlCreditorFilter(paramMap);;
            slQFilter.and(slCredFilter);
            slQFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, slQFilter);
            selectProps = EmptyUtil.isEmpty(extendSelectProps) ? BANK_TEAM_PROPS : BANK_TEAM_PROPS + ", " + extendSelectProps;
            DataSet slDS = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill", selectProps, slQFilter.toArray(), null);
            // Maps the bank's finorgtype value '0' to 'bank' and any other value to 'finorg', then
            // copies it into fincreditortype. This keeps syndicated rows in step with the type
            // columns of ordinary loans.
            slDS = slDS.updateField("creditortype", "case when creditortype='0' then 'bank' else 'finorg' end").updateField("fincreditortype", "creditortype");
            dataDS.add(loanBillDS.union(slDS));
        }
        // An empty data set is returned if no data source matched. The data sources are
        // read from filter_datasource as a comma text.
        return dataDS.stream().reduce(DataSet::union).orElseGet(TradeFinanceRptHelper::createEmptyDS);
    }

    protected List<String> getGroupFieldByDim(String statdim) {
        // Splits without trimming. "orgid,loancurrency" gives two fields, while "orgid,
        // loancurrency" keeps a leading space on the second.
        String[] groupFields = statdim.split(",");
        return Arrays.asList(groupFields);
    }

    // 债券过滤后，借款列表增加一笔债券(定向)债权人为其他
    protected DataSet getNoInvestorBondBill(DataSet dataSet, ReportQueryParam queryParam, Map<String, Object> paramMap) {
        // Null means no extra rows. addExtraLoanBillDs checks for null before the union.
        if (!TradeFinanceRptHelper.isAddOther(paramMap)){
            return null;
        }
        List<String> extendedColumns = getExtendedColumnKeys(queryParam);
        String extendSelectProps = createExtendedColumnSelectStr(extendedColumns);
        List<Long> orgIds = getQueryOrgIds(queryParam);
        QFilter loanBillQFilter = TradeFinanceFilterHelper.loanBillQFilter(paramMap, orgIds);
        ReportFilterParamHelper.addExtFilter(paramMap, loanBillQFilter);
        String lenderNature = (String)paramMap.get("filter_lendernature");
        String dataSource = paramMap.get("filter_datasource").toString();
        // Looks for bonds that have no investor rows in dataSet. The not-in condition is added
        // only when there are ids, so the filter never gets an empty list.
        if (lenderNature.contains("outgroup") && dataSource.contains("bond")) {
            Set<Long> bondIds = TradeFinanceRptHelper.getBondIds(dataSet);
            if (bondIds.size() > 0) {
                loanBillQFilter.and(new QFilter("id", "not in", bondIds));
            }
            loanBillQFilter.and(new QFilter("loantype", "=", LoanTypeEnum.BOND.getValue()));
            String selectProps = EmptyUtil.isEmpty(extendSelectProps) ? FILEDS : FILEDS + ", " + extendSelectProps;
            return QueryServiceHelper.queryDataSet(this.getClass().getName(), "cfm_loanbill_bond", selectProps, loanBillQFilter.toArray(), null);
        }
        return null;
    }

    /**
     * Builds, for each bond bill, one "other" row for the part of the drawn amount that no
     * investor covers. Example: a bill drew 1000 and its investors hold 600 and 300. The grouped
     * drawamount is 900, so the "other" row has 100. A bill whose investors cover the full amount
     * gives 0 and is dropped at the end.
     */
    protected DataSet addExtraLoanBillDs(DataSet loanBillDS, ReportQueryParam queryParam, Map<String, Object> paramMap) {
        DataSet dsTemp = loanBillDS.copy();
        String[] selectProps = COMMON_GROUP_PROPS;
        List<String> extendedColumns = getExtendedColumnKeys(queryParam);
        if (!EmptyUtil.isEmpty(extendedColumns)) {
            List<String> strings = new ArrayList<>(Arrays.asList(COMMON_GROUP_PROPS));
            strings.addAll(extendedColumns);
            selectProps = strings.toArray(new String[]{});
        }
        // Grouping on the bill columns plus the extended columns collapses the investor rows of
        // one bill and sums their drawamount.
        GroupbyDataSet gdsTemp = dsTemp.groupBy(selectProps).sum("drawamount");;
        // Adds fincreditortype so the grouped rows have the same columns as the FILEDS query they
        // may be unioned with.
        DataSet ds = gdsTemp.finish().addNullField("fincreditortype");

        // 债券过滤后，借款列表增加一笔债权人为其他
        DataSet noInvestords = getNoInvestorBondBill(loanBillDS.copy(), queryParam, paramMap);
        if (noInvestords != null && !noInvestords.isEmpty()) {
            // Reorders the grouped columns to the field order of the no-investor bonds so the
            // union lines up by position.
            ds = ds.select(noInvestords.getRowMeta().getFieldNames());
            ds = ds.union(noInvestords);
        }

        List<String> selectField = new LinkedList<>();
        // Rebuilds the row shape of the bond data set for the "other" rows. Bill columns are kept,
        // drawamount becomes the uncovered remainder and id becomes the bill id. Extended columns
        // are kept. Any other per-creditor column, such as creditorid, becomes NULL.
        for (Field field : loanBillDS.getRowMeta().getFields()) {
            if (Arrays.asList(COMMON_GROUP_PROPS).contains(field.getName())) {
                selectField.add(field.getName());
            } else if ("drawamount".equals(field.getName())) {
                selectField.add("drawamount1-drawamount as " + field.getName());
            } else if (field.getName().equals("fincreditorname")) {
                // The creditor name comes from a resource string, so the label "其它" is localized.
                selectField.add(String.format(ResManager.loadKDString("'其它' as %s", "TradeFinancePlugin_0", "tmc-cfm-report"), field.getName()));
            } else if (field.getName().equals("findebtslevel")) {
                selectField.add("1 as findebtslevel");
            } else if (field.getName().equals("id")) {
                selectField.add("loanbillid as id");
            } else if (field.getName().equals(sumField)) {
                // The column named by sumField is set to 0 on the "other" rows.
                selectField.add("0 as " + sumField);

            } else if (field.getName().endsWith(CUST_FIELD_SUFFIX)) {
                selectField.add(field.getName());
            } else if (field.getName().equals("fincreditortype")) {
                selectField.add("'other' as fincreditortype");
            } else {
                selectField.add("NULL as " + field.getName());
            }
        }

        // genId builds row ids from id and creditorid. The final condition drops bills whose
        // investors already cover the drawn amount.
        return TradeFinanceRptHelper.genId(Arrays.asList("id", "creditorid"), ds.select(String.join(",", selectField))).where("drawamount > 0");
    }

    /**
     * 统计已还款金额
     * 银团贷款及回购：按借款单和债权人统计已还款金额
     * 其余借款：按借款单统计已还款金额，并按比例分摊到统计维度
     */
    private DataSet getLoanAndRepaymentDs(DataSet loanBillDS, DataSet repaymentDS) {

        // 如果还款单为空，直接返回借款单
        if (repaymentDS == null) {
            return loanBillDS;
        }
        // 未还款金额初始化为借款信息金额
        loanBillDS = loanBillDS.updateField("notrepayamt", "drawamount");

        // 银团贷款：已还款金额按照唯一key（借款单，债权人）分组，关联借款单按照比例进行对应（多个债权人的已还款首先要按照债权人进行分组）
        DataSet slorbackRepayDs = repaymentDS.copy().filter("loantype='sl' or isbuyback").groupBy(new String[]{"loanid", "entryid"}).sum("repayamt").finish();
        if (!slorbackRepayDs.isEmpty()) {
            loanBillDS = loanBillDS.leftJoin(slorbackRepayDs.copy()).on("loanbillid", "loanid").on("creditorid", "entryid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"repayamt vrepayamt"}).finish();
            // A row with no matching repayment gets 0. Its remaining principal is its own
            // drawamount minus its own repayment.
            loanBillDS = loanBillDS.updateField("repayamt", "case when vrepayamt!=null then vrepayamt else 0 end").updateField("notrepayamt", "drawamount-repayamt").removeFields(new String[]{"vrepayamt"});
        }

        // Each bill's total of creditor-specific repayments, used below to work out how much of
        // the drawn amount is still open to proration.
        DataSet slorbackRepayAllDs = slorbackRepayDs.groupBy(new String[]{"loanid"}).sum("repayamt").finish();
        // 非银团、非回购的还款
        DataSet notSlorbackRepayDs = repaymentDS.copy().filter("loantype!='sl' and !isbuyback").groupBy(new String[]{"loanid"}).sum("repayamt").finish();
        if (!notSlorbackRepayDs.isEmpty()) {
            // totaldrawamount is the bill's drawn amount minus its syndicated or buyback
            // repayments, and is the base for prorating the rest.
            loanBillDS = loanBillDS.leftJoin(slorbackRepayAllDs).on("loanbillid", "loanid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"repayamt slrepayamt"}).finish().addField("drawamount1-(case when slrepayamt!=null then slrepayamt else 0 end) ", "totaldrawamount").removeFields(new String[]{"slrepayamt"});
            // Other repayments are spread over a bill's rows by remaining principal and capped at
            // it. Example: rows with notrepayamt 600 and 400, a total of 1000 and a repayment of
            // 500 get 300 and 200 in repayamt1.
            loanBillDS = loanBillDS.leftJoin(notSlorbackRepayDs).on("loanbillid", "loanid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"case when repayamt!=null then repayamt*notrepayamt/totaldrawamount else 0 end repayamtrate"}).finish().updateField("repayamt1", "case when repayamtrate>notrepayamt then notrepayamt else repayamtrate end");
            // The shares above can leave rounding remainders, so this step rounds them to the
            // currency's precision and gives the remainders back to the rows.
            loanBillDS = getCurrencyPresion(loanBillDS, notSlorbackRepayDs);


        }
        // Paid principal is the creditor-specific part plus the prorated part.
        loanBillDS = loanBillDS.addField("repayamt+repayamt1", "paidamt");
        // Null paid counts as 0 and paid is capped at drawamount, so unpaidamt never goes below 0.
        // Example: drawamount 300 and paidamt 310 give paid 300 and unpaid 0.
        loanBillDS = loanBillDS.updateField("paidamt", "case when paidamt=null then 0 else paidamt end").updateField("paidamt", "case when paidamt>drawamount then drawamount else paidamt end").addField("case when drawamount-paidamt>0 then drawamount-paidamt else 0 end", "unpaidamt");
        return loanBillDS;
    }
    @Override
    protected DataSet addExchangeRateAndCurrencyUnit(DataSet bizDataSet, Map<String, Object> paramMap){
        // Rounds six statistics-currency amounts to the precision of the chosen statistics
        // currency, or to 2 places when none is chosen. feeamt_statccy and compamt_statccy are not
        // rounded here.
        DataSet resDs = super.addExchangeRateAndCurrencyUnit(bizDataSet, paramMap);
        DynamicObject standCur = (DynamicObject)paramMap.get("filter_statcurrency");
        int amtPrecision = EmptyUtil.isNoEmpty(standCur) ? standCur.getInt("amtprecision") : 2;
        return resDs.updateFields(new String[]{"drawamount_statccy","paidamt_statccy","unpaidamt_statccy" , "estinterestamt_statccy" , "paidintamt_statccy", "unpaidintamt_statccy"}
                , new String[]{String.format("round(drawamount_statccy, %s)", amtPrecision),
                    String.format("round(paidamt_statccy, %s)", amtPrecision),
                    String.format("round(unpaidamt_statccy, %s)", amtPrecision),
                    String.format("round(estinterestamt_statccy, %s)", amtPrecision),
                    String.format("round(paidintamt_statccy, %s)", amtPrecision),
                    String.format("round(unpaidintamt_statccy, %s)", amtPrecision),
        });
    }


    /**
     * Rounds each row's prorated repayment to its currency's precision, with 2 places when no
     * precision is found. For bills whose rows together cover the full drawn amount, it then moves
     * the gap between the bill's repayment and the sum of the rounded shares onto the rows.
     */
    private DataSet getCurrencyPresion(DataSet loanBillDS, DataSet repayDs) {
        // 处理币别精度带来的尾差问题
        loanBillDS = loanBillDS.updateField("repayamt1", "case when repayamt1=null then 0 else repayamt1 end");
        List<Long> currencyIds = TradeFinanceFilterHelper.getloanBillIds(loanBillDS, "loancurrency");
        DataSet currencyPresionDs = QueryServiceHelper.queryDataSet("getCurrencyPresion", "bd_currency", "id,amtprecision", new QFilter[]{new QFilter("id", "in", currencyIds)}, null);
        loanBillDS = loanBillDS.leftJoin(currencyPresionDs).on("loancurrency", "id").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"case when amtprecision=null then 2 else amtprecision end amtprecision"}).finish();
        loanBillDS = loanBillDS.updateField("repayamt1", "round(repayamt1, amtprecision)").removeFields(new String[]{"amtprecision"});
        DataSet distinctDs = loanBillDS.copy().select(new String[]{"loanbillid","drawamount1"}).distinct();
        DataSet loanAllPaidDs = loanBillDS.copy().groupBy(new String[]{"loanbillid"}).sum("repayamt1").sum("drawamount").finish();
        // Only bills whose rows add up to drawamount1 are corrected. If only part of a bill's
        // shares are in the data, the gap would not be a rounding remainder.
        loanAllPaidDs = distinctDs.leftJoin(loanAllPaidDs).on("loanbillid", "loanbillid").select(new String[]{"loanbillid","drawamount1"},new String[]{"repayamt1","drawamount"}).finish().filter("drawamount1=drawamount").select(new String[]{"loanbillid","repayamt1"});
        // subamt is the bill's actual repayment minus the sum of its rounded shares. Bills with no
        // repayment or no gap are dropped.
        DataSet subAmtDs =  loanAllPaidDs.leftJoin(repayDs).on("loanbillid", "loanid")
                .select(new String[]{"loanbillid", "loanid", "repayamt-repayamt1 subamt"}).finish()
                .filter("loanid!=null and subamt!=0");
        if (subAmtDs.isEmpty()) {
            return loanBillDS;
        }
        Map<Long, BigDecimal> loanSubAmtMap = new HashMap<>();
        for (Row subAmtD : subAmtDs) {
            loanSubAmtMap.put(subAmtD.getLong("loanbillid"), subAmtD.getBigDecimal("subamt"));
        }
        Set<Long> subIds = loanSubAmtMap.keySet();
        // Builds the id list as text for the filter expressions below. This list is not empty,
        // because subAmtDs was checked just above.
        String loanIds = subIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        DataSet notSubDs = loanBillDS.filter("loanbillid not in (" + loanIds + ")");
        DataSet subDs = loanBillDS.filter("loanbillid in (" + loanIds + ")");
        RowMeta rowMeta = loanBillDS.getRowMeta();
        // The remaining gap for a bill is stored in loanSubAmtMap, and each row takes what it can.
        // Example: a gap of 0.01 and a row with notrepayamt 600 and repayamt1 299.99 give the row
        // 300.00 and leave 0 for the bill's other rows.
        subDs = subDs.map(new MapFunction() {
            BigDecimal subAmt = BigDecimal.ZERO;
            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>();
                Long loanbillId = row.getLong("loanbillid");
                BigDecimal notRepayAmt = row.getBigDecimal("notrepayamt");
                BigDecimal repayAmt = row.getBigDecimal("repayamt1");
                BigDecimal loanSubAmt = loanSubAmtMap.getOrDefault(loanbillId, BigDecimal.ZERO);
                if (loanSubAmt != null) {
                    subAmt = getSubAmount(loanSubAmt, notRepayAmt, repayAmt);
                    loanSubAmtMap.put(loanbillId, loanSubAmt.subtract(subAmt));
                }
                for (String filedName : rowMeta.getFieldNames()) {
                    if ("repayamt1".equals(filedName)) {
                        rowInfo.add(repayAmt.add(subAmt));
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
        });
        return notSubDs.union(subDs);
    }

    /**
     * A positive gap is capped by the row's room, notRepayAmt minus repayAmt. A negative gap is
     * capped so that repayAmt does not go below 0. Example: a gap of -0.02 on a row with repayAmt
     * 0.01 returns -0.01, and -0.01 stays for the next row.
     */
    private BigDecimal getSubAmount(BigDecimal subAmt, BigDecimal notRepayAmt, BigDecimal repayAmt) {
        if (EmptyUtil.isEmpty(subAmt)) {
            return subAmt;
        }
        BigDecimal subAmount = notRepayAmt.subtract(repayAmt);
        if (subAmt.compareTo(BigDecimal.ZERO) > 0) {
            if (subAmount.compareTo(subAmt) > 0) {
                return subAmt;
            } else {
                return subAmount;
            }
        } else {
            if (repayAmt.compareTo(subAmt.abs()) > 0) {
                return subAmt;
            } else {
                return repayAmt.negate();
            }
        }
    }

    /**
     * Accrued interest is matched in three ways. Ordinary loans match by bill. Syndicated rows
     * match by bill and bank, using slpaidintamt. Bond rows take the bill's accrued interest
     * scaled by investor share. Bond rows with drawamount1 not above 0 are left out of the result.
     */
    private DataSet getLoanAndInterestDs(DataSet loanBillDS, DataSet interestDS) {
        // 非银团、非债券的计息按借款单统计
        DataSet notSlRepaymentDs = interestDS.filter("loantype!='sl' and loantype!='bond'");
        // 银团贷款计息按借款单和债权人统计
        DataSet slRepaymentDs = interestDS.filter("loantype='sl'");
        DataSet notSlloanBillDs = loanBillDS.filter("loantype!='sl' and loantype!='bond'").leftJoin(notSlRepaymentDs).on("loanbillid", "loanbillid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"paidintamt"}).finish();
        DataSet slloanBillDs = loanBillDS.filter("loantype='sl'").leftJoin(slRepaymentDs).on("loanbillid", "loanbillid").on("creditorid", "bankid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"slpaidintamt paidintamt"}).finish();
        DataSet bondloanBillDs = loanBillDS.filter("loantype='bond' and drawamount1>0").leftJoin(interestDS.filter("loantype='bond'")).on("loanbillid", "loanbillid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"drawamount*paidintamt/drawamount1 paidintamt"}).finish();
        // 给借款单加上paidintamt字段（已计提的利息字段）
        loanBillDS = notSlloanBillDs.union(slloanBillDs).union(bondloanBillDs).updateField("paidintamt", "case when paidintamt=null then 0 else paidintamt end");
        return loanBillDS;
    }

    protected List<String> getExtendedColumnKeys(ReportQueryParam param) {
        // Only requested column keys ending in the extension suffix are treated as extended
        // columns.
        String columnkeyStr = (String) param.getCustomParam().get("columnkeys");
        if (EmptyUtil.isEmpty(columnkeyStr)) {
            return Collections.emptyList();
        }
        String[] columns = columnkeyStr.split(",");
        List<String> keys = new ArrayList<>(columns.length);
        for (String column : columns) {
            if (column.endsWith(CUST_FIELD_SUFFIX)) {
                keys.add(column);
            }
        }
        return keys;
    }

    protected String createExtendedColumnSelectStr(List<String> keys) {
        List<String> sel = new ArrayList<>(keys.size());
        for (String key : keys) {
            // Turns a key such as "abc_ek" into "abc as abc_ek", which selects the base property
            // under its suffixed name.
            String str = key.substring(0, key.lastIndexOf(CUST_FIELD_SUFFIX)) + " as " + key;
            sel.add(str);
        }
        return String.join(",", sel);
    }

    protected DataSet addFeeAmtDs(DataSet loanBillDS, List<Long> loanBillIds){
        QFilter feeIdFilter = new QFilter("entry.srcbillid", "in", loanBillIds);
        // Fees count if they were generated by link, whatever their status, or if they were
        // entered by hand, patch or batch input and are audited.
        QFilter dataIsoRateFilter = new QFilter("feesource", "=", FeeSourceEnum.LINKGEN.getValue()).or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and(new QFilter("feesource", "in", Arrays.asList(FeeSourceEnum.HAND.getValue(), FeeSourceEnum.BIZPATCH.getValue(), FeeSourceEnum.BATCHINPUT.getValue()))));
        DataSet feeDs = QueryServiceHelper.queryDataSet("TradeFinanceDataListPlugin_Fee", "cfm_feebill", "entry.srcbillid as srcbillid,entry.feedetailamt as feedetailamt,entry.excrate as excrate", new QFilter[]{feeIdFilter, dataIsoRateFilter}, "");
        if (!feeDs.isEmpty()) {
            // Each fee line is converted with its own rate and then summed per source bill.
            // Example: lines of 10 at 7 and 5 at 1 give feeamt 75.
            DataSet midFeeDs = feeDs.groupBy(new String[]{"srcbillid"}).sum("feedetailamt*excrate","feeamt").finish().select("srcbillid,feeamt");
            loanBillDS = loanBillDS.leftJoin(midFeeDs).on("loanbillid", "srcbillid").select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"feeamt"}).finish().updateField("feeamt","case when feeamt is null then 0 else feeamt end");
        } else {
            loanBillDS = loanBillDS.addField("0", "feeamt");
        }
        // The composite cost is estimated interest plus fees. Bills without fees add 0.
        return loanBillDS.addField("estinterestamt + feeamt","compamt");
    }

    /**
     * 重新构造返回数据，计算综合融资成本率，合计行排在最后
     */
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        if (dataSet == null || dataSet.isEmpty()) {
            return dataSet;
        }
        // The cost period ends on the clear date once a bill is fully repaid and cleared, and on
        // its expiry date otherwise.
        dataSet=dataSet.addField("case when unpaidamt=0 and cleardate is not null then cleardate else expiredate end","comprateenddate");
        DataSet compDs = buildCompCalcDs(dataSet.copy());
        dataSet = dataSet.leftJoin(compDs).on("loanbillid","compid").select(dataSet.getRowMeta().getFieldNames(),new String[]{"compyearday","compdays"}).finish();
        // Annualized cost rate in percent. Example: compamt 50, drawamount 1000, year basis 360
        // and 180 days give 50*100*360/(1000*180) = 10. A zero draw or zero days gives 0.
        dataSet = dataSet.addField("case when drawamount_statccy=0 or compdays=0 then 0 else compamt_statccy * 100 * compyearday  /(drawamount_statccy * compdays) end","comprate_statccy");
        // Rows with sumlevel 2 are taken out before sorting and appended after it, so they always
        // come last.
        DataSet totalDs = dataSet.filter("sumlevel=2");
        dataSet = dataSet.filter("sumlevel!=2");
        dataSet = dataSet.orderBy(orderByFields().toArray(new String[]{}));
        return dataSet.union(totalDs);
    }

    /**
     * Works out the year length and day count under each bill's interest basis, from drawdate to
     * comprateenddate, using only sumlevel 0 rows. A missing date or basis gives 0 year days and 1
     * day, so the cost rate becomes 0. The bill's rows share these dates, so max per compid
     * collapses them to one row per bill.
     */
    private DataSet buildCompCalcDs(DataSet dataSet){
        List<Field> field = new ArrayList<>(8);
        field.add(new Field("compid", DataType.LongType));
        field.add(new Field("compyearday",DataType.IntegerType));
        field.add(new Field("compdays",DataType.IntegerType));
        RowMeta rowMeta = new RowMeta(field.toArray(new Field[0]));
        DataSetBuilder builder = Algo.create("Build_Day_Calc_Ds").createDataSetBuilder(rowMeta);
        for(Iterator<Row> iterator = dataSet.filter("sumlevel=0").iterator();iterator.hasNext();){
            Row row = iterator.next();
            Date startDate = row.getDate("drawdate");
            Date endDate = row.getDate("comprateenddate");
            String basis = row.getString("basis");
            int yearDay;
            int diffDays;
            if(EmptyUtil.isAnyoneEmpty(new Object[]{startDate,endDate,basis})){
                yearDay = 0;
                diffDays = 1;
            } else {
                yearDay = TermHelper.getBasis_YearDay(startDate, endDate, BasisEnum.getEnum(basis));
                diffDays = TermHelper.getBasis_BetweenDay(startDate, endDate, BasisEnum.getEnum(basis), null);
            }
            Object[] rowArr = {row.getLong("loanbillid"),yearDay,diffDays};
            builder.append(rowArr);
        }
        return builder.build().groupBy(new String[]{"compid"}).max("compyearday").max("compdays").finish();
    }
}
