/*
 * Builds the trade-finance summary report: queryDataSet reads the query parameters, loads loan
 * bills for each selected data source, and can append an "other" share for bond issues whose
 * investors do not cover the full draw amount. It then keeps positive draws, optionally swaps bank
 * creditors for their bank category, adds the balance at the cut-off date, and groups and sums the
 * amounts. initParams must run first: cutoffdate, statDim and groupFields are shared fields that
 * later steps and the tree-report overrides read. queryDataSet also appends creditorid to
 * groupFields for some dimensions. reDealResultDataSet then orders the finished rows and adds the
 * detail link text.
 */
package kd.tmc.cfm.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

import org.apache.commons.lang3.StringUtils;

public class TradeFinanceSumDataListPlugin extends AbstractTmcTreeReportDataPlugin {

    /**
     * 报表截止日期
     */
    protected Date cutoffdate;
    /**
     * 分析维度
     */
    protected List<String> groupFields = new ArrayList<>(10);

    /**
     * Each instance holds its own value. initParams overwrites it on every query.
     */
    private String statDim = "org";


    //非债券类型的字段
    protected static final String LOAN_FIELDS = "id, id loanbillid, org.id orgid, org.name orgname,loantype," +
            "finproduct.name finproductname, creditortype as fincreditortype, currency loancurrency," +
            " currency.name loancurrencyname, creditortype, 0 entryid,creditor creditorid, drawamount, drawamount drawamount1, 1 userate, textcreditor creditorname," +
            "0 repayamt,0 repayamt1,0 notrepayamt";

    // 银团字段
    protected static final String SL_FIELDS = "banksyndicate_entry.id id, id loanbillid, org.id orgid, org.name orgname,loantype," +
            "finproduct.name finproductname, creditortype as fincreditortype, currency loancurrency," +
            " currency.name loancurrencyname, banksyndicate_entry.e_bank.finorgtype.type creditortype, banksyndicate_entry.e_bank entryid," +
            "banksyndicate_entry.e_bank creditorid, banksyndicate_entry.e_shareamount drawamount, drawamount drawamount1," +
            "banksyndicate_entry.e_shareamount/drawamount userate, banksyndicate_entry.e_bank.name creditorname" +
            ",0 repayamt,0 repayamt1,0 notrepayamt";

    /**
     * One row per bond investor entry. drawamount is the investor's amount, drawamount1 keeps the
     * whole bill's amount, and userate is the investor's share, e.g. 300 of 1000 gives 0.3. All
     * three field lists use the same aliases in the same order, so their datasets can be unioned.
     */
    protected static final String BOND_FIELDS = "investor_entry.id id, id loanbillid, org.id orgid, org.name orgname," +
            "loantype,finproduct.name finproductname, investor_entry.e_investortype fincreditortype, currency loancurrency, " +
            "currency.name loancurrencyname, investor_entry.e_investortype creditortype," +
            "investor_entry.id entryid,investor_entry.e_investorid creditorid, investor_entry.e_investamount drawamount, drawamount drawamount1, " +
            "investor_entry.e_investamount/drawamount userate, investor_entry.e_investorname creditorname" +
            ",0 repayamt,0 repayamt1,0 notrepayamt";

    /**
     * 公共维度
     */
    protected static final String[] COMMON_GROUP_PROPS = new String[]{
            "loanbillid", "orgid", "orgname", "finproductname","loancurrency", "loancurrencyname", "drawamount1"
    };

    /**
     * Summed per group in queryDataSet. unpaidamt is not selected by any query field list, so
     * grouping depends on the balance field added just before it.
     */
    protected static final String[] AMT_FIELDS = {"drawamount", "unpaidamt"};
    /**
     * AMT_FIELDS with the "_statccy" suffix that getReportField appends; returned by
     * sumAmountFields.
     */
    protected static final String[] AMOUNT_SUM_FIELDS = {"drawamount_statccy", "unpaidamt_statccy"};



    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        // initParams has to run here, before anything reads statDim, groupFields or cutoffdate.
        Map<String, Object> paramMap = transQueryParam(queryParam);
        initParams(paramMap);
        List<Long> orgIds = getQueryOrgIds(queryParam);
        QFilter qFilter = TradeFinanceRptHelper.loanBillQFilter(paramMap, orgIds);
        DataSet loanBillDS = this.getLoanBillDS(queryParam, paramMap, qFilter);
        if (TradeFinanceRptHelper.isAddOther(paramMap)) {
            // Only bond rows are passed on, and on a copy, so loanBillDS stays usable for the
            // union with the residual "other" rows.
            DataSet extraLoanBillDs = addExtraLoanBillDs(loanBillDS.copy().filter("loantype='bond'"), queryParam, paramMap, qFilter);
            loanBillDS = loanBillDS.union(extraLoanBillDs);
        }
        // Emptiness is checked before the drawamount>0 filter, so a set holding only zero draws
        // still goes on through grouping.
        if (loanBillDS.isEmpty()) {
            return TradeFinanceRptHelper.createEmptyDS();
        }
        loanBillDS = loanBillDS.filter("drawamount>0");
        String bankLevel = (String) paramMap.get("filter_banklevel");
        // Dimensions that show the creditor name; for these, rows are also grouped by creditorid.
        List<String> containLoanerDim = Arrays.asList("orgname,creditorname,loancurrencyname", "creditorname,orgname,loancurrencyname", "creditorname,loancurrencyname");
        // Bank level "1": bank-type rows whose creditor has a bankcgid in bankDs get that id as
        // creditorid, while rows without a match keep their own creditorid.
        if ("1".equals(bankLevel)) {
            loanBillDS = TradeFinanceRptHelper.transToBankCate(loanBillDS);
            DataSet loanBillBankds = loanBillDS.copy().filter("creditortype='bank'");
            Set<Long> bankIds = new HashSet<>(16);
            // Bank ids are collected from a further copy, leaving loanBillBankds and loanBillDS
            // untouched for the join below.
            loanBillBankds.copy().forEach(bank -> bankIds.add(bank.getLong("creditorid")));
            DataSet bankDs = TradeFinanceRptHelper.getBankDs(bankIds);
            loanBillDS = loanBillDS.leftJoin(bankDs).on("creditorid", "bankid")
                    .select(loanBillDS.getRowMeta().getFieldNames(),new String[]{"bankcgid"})
                    .finish().updateField("creditorid", "case when bankcgid!=null then bankcgid else creditorid end");
        }
        // This adds to the shared list, but initParams rebuilds groupFields on every query, so
        // creditorid is not added twice across queries.
        if(containLoanerDim.contains(statDim)){
            groupFields.add("creditorid");
        }
        //增加时点余额字段
        loanBillDS = TradeFinanceRptHelper.addPaidAmtField(loanBillDS, cutoffdate);
        List<String> noBorrowerDim = Arrays.asList("creditorname,loancurrencyname", "fincreditortype,loancurrencyname", "loancurrencyname", "finproductname,loancurrencyname");
        // A copy is used so that dropping orgid for dimensions without the borrower leaves
        // groupFields at full size for groupFields() and addSubRowDataSet, which count on it.
        ArrayList<String> list = new ArrayList<>(groupFields);
        if (noBorrowerDim.contains(statDim)) {
            list.remove("orgid");
        }
        loanBillDS = TradeFinanceRptHelper.groupAndSumDataSet(loanBillDS, list.toArray(new String[0]), AMT_FIELDS);
        //明细展示
        boolean showStep = "step".equals(paramMap.get("filter_showttype"));
        // In step display by org and currency, the org and currency columns are exposed as org,
        // orgtext and currency, and the originals are removed. Every other case only adds currency
        // as a copy of loancurrency.
        if (showStep && "orgname,loancurrencyname".equals(statDim)) {
            return loanBillDS
                    .addFields(new String[]{"orgid", "orgname", "loancurrency",}, new String[]{"org", "orgtext", "currency"})
                    .removeFields(new String[]{"orgname", "loancurrency", "loancurrencyname"});
        }
        return loanBillDS.addFields(new String[]{"loancurrency",}, new String[]{"currency"});
    }



    @Override
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        // A null or empty result is handed back unchanged.
        if (dataSet == null || dataSet.isEmpty()) {
            return dataSet;
        }
        Map<String, Object> paramMap = transQueryParam(queryParam);
        boolean isStep = "step".equals(paramMap.get("filter_showttype"));
        // Step display is ordered by the inherited sumField, then by orgid.
        if (isStep) {
            dataSet = dataSet.orderBy(orderFields());
        }
        return addDetail(dataSet);
    }

    /**
     * Sets all three shared fields. groupFields is replaced with the helper's list plus orgid at
     * the end, so queryDataSet may later append creditorid after orgid.
     */
    protected void initParams(Map<String, Object> paramMap) {
        cutoffdate = ReportCommonHelper.getCutOffDate(paramMap);
        statDim = (String) paramMap.get("filter_statdim");
        groupFields = TradeFinanceRptHelper.getGroupFieldByDim(statDim);
        groupFields.add("orgid");
    }

    /**
     * Exchange-rate date: the cut-off date truncated to the day, or the current date when no
     * cut-off is set.
     */
    protected Date getExChangeEffectdate() {
        return DateUtils.truncateDate(cutoffdate == null ? DateUtils.getCurrentDate() : cutoffdate);
    }



    @Override
    protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        // For dimensions without the borrower, orgid is not grouped on, so two trailing fields are
        // discounted instead of three.
        List<String> noOrgId = Arrays.asList("creditorname,loancurrencyname", "fincreditortype,loancurrencyname", "loancurrencyname", "finproductname,loancurrencyname");
        int num  = 3;
        if(noOrgId.contains(statDim)){
            num = 2 ;
        }
        // Sub rows are added only when groupFields has more fields than the trailing count;
        // otherwise bizDs is returned as is.
        if (groupFields.size() > num) {
            return super.addSubRowDataSet(bizDs, paramMap);
        }
        return bizDs;
    }

    /**
     * 币种名称字段
     */
    @Override
    public String subNameField() {
        return "loancurrencyname";
    }

    /**
     * After initParams the list holds at least orgid, so index 0 exists.
     */
    public String sumNameField() {
        return groupFields.get(0);
    }

    public List<String> groupFields() {
        List<String> noOrgId = Arrays.asList("creditorname,loancurrencyname", "fincreditortype,loancurrencyname", "loancurrencyname", "finproductname,loancurrencyname");
        int num  = 3;
        if(noOrgId.contains(statDim)){
            num = 2 ;
        }
        // Drops the trailing num fields, e.g. five group fields with num 3 give the first two. The
        // subList view is copied, so callers cannot change groupFields through it.
        List<String> subGroupFields = groupFields.subList(0, groupFields.size() - num);
        return new ArrayList<>(subGroupFields);
    }

    public List<String> sumAmountFields() {
        return Arrays.asList(AMOUNT_SUM_FIELDS);
    }

    protected List<String> orinalAmountField() {
        return Arrays.asList("drawamount", "unpaidamt");
    }

    protected String getReportField(String field) {
        return field + "_statccy";
    }


    /**
     * 获取放款单数据集
     */
    protected DataSet getLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap, QFilter qFilter) {
        // The class name prefixes every query name, so subclasses get distinct algo keys.
        final String algoKey = getClass().getName();
        // The lender-nature filter goes on a copy, so the bond query below still gets the
        // unmodified qFilter. Debtor types custom and other are excluded for non-bond loans.
        QFilter loanQFilter = ReportFilterParamHelper.initLenderNatureFilter(paramMap,qFilter.copy());
        loanQFilter.and(new QFilter("debtortype","not in",Arrays.asList("custom","other")));
        // The creditor filter applies only to finance lease, entrust and ordinary bank loan
        // queries; bond and syndicated queries use their own creditor filters.
        QFilter filter = TradeFinanceFilterHelper.initCriditorFilter(paramMap);
        List<DataSet> dataDS = new ArrayList<>();

        // Matching is by substring on the parameter's string form, so several source keys can be
        // selected at once.
        String dataSource = paramMap.get("filter_datasource").toString();
        if (dataSource.contains("bond")) {
            String lenderNature = (String) paramMap.get("filter_lendernature");
            // Bonds are queried only when the lender nature includes the outside-group value.
            if (StringUtils.contains(lenderNature, LenderNatureEnum.OUTGROUP.getValue())) {
                QFilter bondTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter(LoanTypeEnum.BOND.getValue());
                QFilter bondCredFilter = TradeFinanceRptHelper.getBondCreditorFilter(paramMap);
                DataSet bondDS = QueryServiceHelper.queryDataSet(algoKey + "_queryloanbond", "cfm_loanbill_bond", BOND_FIELDS,
                        new QFilter[]{qFilter, bondTypeFilter, bondCredFilter ,new QFilter("debtortype","not in",Arrays.asList("custom","other"))}, null);
                dataDS.add(bondDS);
            }
        }
        if (dataSource.contains("fl")) {
            QFilter flTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter(LoanTypeEnum.FINLEASE.getValue());
            DataSet flDS = QueryServiceHelper.queryDataSet(algoKey + "_queryfl", "cfm_loanbill", LOAN_FIELDS,
                    new QFilter[]{loanQFilter, flTypeFilter, filter}, null);
            dataDS.add(flDS);
        }
        if (dataSource.contains("entrustloan")) {
            QFilter loanTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter("");
            DataSet entrustloanBillDS = QueryServiceHelper.queryDataSet(algoKey + "_queryentrustloan", "cfm_loanbill", LOAN_FIELDS,
                    new QFilter[]{loanQFilter, loanTypeFilter, filter}, null);
            dataDS.add(entrustloanBillDS);
        }
        if (dataSource.contains("bankloan")) {
            QFilter loanTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter("loan");
            DataSet loanBillDS = QueryServiceHelper.queryDataSet(algoKey + "_queryloan", "cfm_loanbill", LOAN_FIELDS, new QFilter[]{loanQFilter, loanTypeFilter, filter}, null);

            // Syndicated loans give one row per bank entry, carrying that bank's share as
            // drawamount.
            QFilter slTypeFilter = TradeFinanceRptHelper.getLoanTypeFilter(LoanTypeEnum.BANKSLOAN.getValue());
            QFilter slCredFilter = TradeFinanceRptHelper.getSlCreditorFilter(paramMap);
            DataSet slLoanDS = QueryServiceHelper.queryDataSet(algoKey + "_queryloansl", "cfm_loanbill", SL_FIELDS,
                    new QFilter[]{loanQFilter, slTypeFilter, slCredFilter}, null);
            // Syndicated creditor types of '0' become 'bank' and all others 'finorg'.
            // fincreditortype is set afterwards, so it copies the already mapped value.
            slLoanDS = slLoanDS.updateField("creditortype", "case when creditortype='0' then 'bank' else 'finorg' end")
                    .updateField("fincreditortype", "creditortype");
            // Ordinary bank loans and syndicated shares are reported together under the bankloan
            // source.
            dataDS.add(loanBillDS.union(slLoanDS));
        }
        // If no data source key matched, dataDS is empty and an empty dataset with the loan fields is returned.
        return  dataDS.stream().reduce(DataSet::union).orElseGet(() -> QueryServiceHelper.queryDataSet(algoKey + "_queryempty",
                "cfm_loanbill", LOAN_FIELDS, new QFilter[]{new QFilter("id", "=", 0L)}, null));
    }

    /**
     * Returns null when the "other" share is not requested. Otherwise it returns bonds without
     * investor entries, or an empty one-column set when lender nature or data source excludes
     * bonds; the caller skips that empty set.
     */
    protected DataSet getNoInvestorBondBill(DataSet dataSet, ReportQueryParam queryParam, Map<String, Object> paramMap, QFilter qFilter) {
        if (!TradeFinanceRptHelper.isAddOther(paramMap)) {
            return null;
        }
        RowMeta emptyRowMeta = new RowMeta(new String[]{"empty"}, new DataType[]{DataType.StringType});
        DataSet loanBillDS = Algo.create("EmptyDataSet").createDataSetBuilder(emptyRowMeta).build();
        String lenderNature = (String) paramMap.get("filter_lendernature");
        String dataSource = paramMap.get("filter_datasource").toString();
        if (StringUtils.contains(lenderNature, LenderNatureEnum.OUTGROUP.getValue()) && dataSource.contains("bond")) {
            // Bonds with no investor rows at all, so they never show up in the investor-based
            // dataset.
            QFilter bondFilter = new QFilter("loantype", "=", LoanTypeEnum.BOND.getValue()).and(QFilter.isNull("investor_entry"));
            Set<Long> bondIds = TradeFinanceRptHelper.getBondIds(dataSet);
            // Bills already present in dataSet are excluded so they are not counted twice; the
            // "not in" clause is left off for an empty id set.
            if (bondIds.size() > 0) {
                bondFilter.and("id", "not in", bondIds);
            }
            // drawamount is 0 here, so the later drawamount1-drawamount gives the bill's full
            // amount as the "other" share. The empty fincreditortype keeps the column list in step
            // with the grouped set.
            loanBillDS = QueryServiceHelper.queryDataSet(getClass().getName() + "_queryloanbond", "cfm_loanbill_bond",
                    "id loanbillid, org.id orgid, org.name orgname,finproduct.name finproductname, currency loancurrency, " +
                            "currency.name loancurrencyname,drawamount drawamount1,0 as drawamount,'' as fincreditortype",
                    new QFilter[]{qFilter, bondFilter}, null
            );
        }
        return loanBillDS;
    }

    protected DataSet addExtraLoanBillDs(DataSet loanBillDS, ReportQueryParam queryParam, Map<String, Object> paramMap, QFilter qFilter) {
        DataSet dsTemp = loanBillDS.copy();
        // Investor rows are summed per bill. E.g. a bill with drawamount1 1000 and investors of
        // 300 and 500 gets drawamount 800.
        GroupbyDataSet gdsTemp = dsTemp.groupBy(COMMON_GROUP_PROPS).sum("drawamount");
        // The null fincreditortype gives the grouped set the same columns, in the same order, as
        // the no-investor bond set, so the two can be unioned.
        DataSet ds = gdsTemp.finish().addNullField("fincreditortype");
        DataSet noInvestords = getNoInvestorBondBill(loanBillDS.copy(), queryParam, paramMap, qFilter);
        if (noInvestords != null && !noInvestords.isEmpty()) {
            ds = ds.union(noInvestords);
        }

        // The select list follows loanBillDS's own column order, so the residual rows can be
        // unioned back in queryDataSet.
        List<String> selectField = new LinkedList<String>();
        Field[] fields = loanBillDS.getRowMeta().getFields();
        for (Field field : fields) {
            if (Arrays.asList(COMMON_GROUP_PROPS).contains(field.getName())) {
                selectField.add(field.getName());
            } else if ("drawamount".equals(field.getName())) {
                // Residual amount not covered by investors; in the example above, 1000-800 gives
                // 200.
                selectField.add("drawamount1-drawamount as " + field.getName());
            } else if (field.getName().equals("creditorname")) {
                selectField.add(String.format(ResManager.loadKDString("'其它' as %s", "TradeFinancePlugin_0", "tmc-cfm-report", new Object[0]), field.getName()));
            } else if (field.getName().equals("userate")) {
                // Residual share of the bill, e.g. 200/1000 gives 0.2.
                selectField.add("(drawamount1-drawamount)/drawamount1 as userate");
            } else if (field.getName().equals("id")) {
                selectField.add("loanbillid as id");
            } else if (field.getName().equals("fincreditortype")) {
                selectField.add("'"+"other"+"' as fincreditortype");
            } else if (field.getName().equals("creditortype")) {
                selectField.add("'"+"other"+"' as creditortype");
            } else {
                // Columns with no meaning for the residual row, such as entryid and the repayment
                // amounts, are set to NULL.
                selectField.add("NULL as " + field.getName());
            }
        }
        // Ids are regenerated for the residual rows, and bills whose investors cover the full
        // amount drop out because their residual is zero.
        DataSet extendDs = TradeFinanceRptHelper.genId(Collections.singletonList(new String[]{"id"}), ds.select(String.join(",", selectField)))
                .where("drawamount > 0");
        // Every residual row gets the same creditorid, so the rows fall into one creditor group
        // when creditorid is a group field.
        extendDs = extendDs.updateField("creditorid", "1");
        return extendDs;
    }

    /**
     * Both tree hooks return true, so results are built on an org tree with a root node added.
     */
    @Override
    protected boolean isNeedOrgTree() {
        return true;
    }

    @Override
    protected boolean isOrgNeedAddRootNode() {
        return true;
    }



    public DataSet addDetail(DataSet resultDS) {
        String lvalue = ResManager.loadKDString("查看详情", "RepaymentSumDataListPlugin_5", "tmc-cfm-report",
                new Object[0]);
        // The detail text goes only on rows whose sumlevel is 0 or null; every other row gets an
        // empty string.
        resultDS = resultDS.addField("case when (sumlevel = 0 or sumlevel=null) then '" + lvalue + "' else '' end as detail", "detail");
        return resultDS;
    }

    protected String[] orderFields() {
        // sumField comes from the base class, with orgid as the tiebreak within each summary
        // value.
        return new String[]{sumField,"orgid"};
    }
}
