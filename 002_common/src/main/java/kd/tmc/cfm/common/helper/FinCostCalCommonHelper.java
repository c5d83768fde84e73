/*
 * Builds the financing-cost statistics dataset. It queries three groups of loan bills (ordinary,
 * syndicated and bond), each with its own creditor filter, and unions them. It then adds the
 * creditor's financial-organisation and internal-company information. Next it joins the interest
 * periods from InterestCalcHelper and can convert amounts to a base currency. Last, it clips each
 * interest period to the query window to derive the day weight, terms, average balance and
 * interest. getAllViewData drives this flow; the other public methods build the creditor filters
 * or process rows, and callers can use them on their own.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.CostCalRequest;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

/**
 * @description 融资成本计算公共处理类
 */
public class FinCostCalCommonHelper {

    private static final Log logger = LogFactory.getLog(FinCostCalCommonHelper.class);

    /**
     * Shared by all three bill queries, so the unioned datasets have identical columns.
     * financetype is coded 2 for entrust/ec, 1 for bond, 0 for loan or sl with a bank creditor and
     * 3 otherwise. expiredate prefers the renewal expiry date, and the unchanged value is kept as
     * srcexpiredate.
     */
    public static final String SELECT_FIELDS = "case when loantype = 'entrust' or loantype = 'ec' then 2 when loantype = 'bond' then 1 when ( loantype = 'loan' or loantype = 'sl' ) " +
            "and creditortype = 'bank' then 0 else 3 end as financetype,org.id as orgid,org.id as company,org.name companyname,currency.id as currency,currency.number " +
            "as currencynumber,currency.name as currencyname,finproduct.name as finproductname," +
            "finproduct.id as finproductid,finproduct.perpetualbond as perpetualbond,isnofixedterm," +
            "region,loantype,textcreditor,interesttype,drawamount,startintdate," +
            "endinstdate,drawtype,cleardate,interestsettledplan.intereststpd as intereststpd," +
            "case when renewalexpiredate is null then expiredate else renewalexpiredate end as expiredate," +
            "expiredate as srcexpiredate," +
            "billno,contractno,loancontractbill.number  contractbillno,creditortype,creditor,id";

    /**
     * Columns appended by handleIntCalc; they must stay index-aligned with INT_DATA_TYPES and with
     * the append order in dealQueryDate.
     */
    private static final String[] INT_FIELD_NAMES =
            new String[]{"principle", "intrate","begindate", "enddate", "daynum", "dayweight", "term", "residueterm", "inststartdate", "instenddate"};
    /**
     * Columns taken from the interest dataset in the join; the names must match those created in
     * getRowMeta.
     */
    private static final String[] INT_JOIN_FIELDS =
            new String[]{"interestbegindate", "interestenddate", "interestprinciple", "interestrate"};
    /**
     * One type per INT_FIELD_NAMES entry in the same order; term and residueterm are strings
     * produced by DateUtils.getDiff_ymd.
     */
    private static final DataType[] INT_DATA_TYPES =
            new DataType[]{DataType.BigDecimalType, DataType.BigDecimalType, DataType.DateType, DataType.DateType, DataType.IntegerType, DataType.BigDecimalType, DataType.StringType, DataType.StringType, DataType.DateType, DataType.DateType};

    /**
     * 构造统计数据的数据集合
     * @param request 参数
     * @param paramMap filter内容
     * @return DataSet
     */
    public static DataSet getAllViewData(CostCalRequest request, Map<String, Object> paramMap) {

        // The same request filter is applied to each of the three loan-bill queries.
        QFilter filter = request.getFilter();
        DataSet financeCostDataSet = queryLoanBillDs(filter, paramMap);

        Set<Long> loanBillIds = new HashSet<>(16);
        Set<Long> bankCreditorIds = new HashSet<>(16);
        Set<Long> companyCreditorIds = new HashSet<>(16);
        Set<Long> currencys = new HashSet<>(16);

        // Holds each distinct currency once, as single-column rows for createCurrencyDs.
        List<Object[]> currencyRow = new ArrayList<>(10);

        // 获取贷款单id，银行债权人，公司内部债权人
        DataSet copyDataSet = financeCostDataSet.copy();
        // Iterating a copy leaves financeCostDataSet available for the joins below.
        for (Row row : copyDataSet) {
            Long loanBillid = row.getLong("id");
            loanBillIds.add(loanBillid);
            Long currency = row.getLong("currency"); // 币种
            // Set.add returns false for a repeated currency, so currencyRow gets no duplicates.
            if (currencys.add(currency)) {
                currencyRow.add(new Object[]{currency});
            }
            // BANK and FINORG creditors are both resolved through bd_finorginfo and CUSTOM
            // creditors through bd_bizpartner; other creditor types collect no id here.
            if (CreditorTypeEnum.BANK.getValue().equals(row.getString("creditortype")) ||
                    CreditorTypeEnum.FINORG.getValue().equals(row.getString("creditortype"))) {
                bankCreditorIds.add(row.getLong("creditor"));
            }
            if (CreditorTypeEnum.CUSTOM.getValue().equals(row.getString("creditortype"))) {
                companyCreditorIds.add(row.getLong("creditor"));
            }
        }

        // 处理银行信息
        QFilter qFilter = new QFilter("id", "in", bankCreditorIds);
        DataSet finOrgInfos = QueryServiceHelper.queryDataSet("financecostdatahelper.getfinorginfo", "bd_finorginfo",
                "id,org.id as finorgid,bank_cate.id as bankcate,bank_cate.name as bankcatename", qFilter.toArray(), null);

        // 处理内部组织信息
        QFilter companyCreditorFilter = new QFilter("id", "in", companyCreditorIds);
        DataSet partnerUnits = QueryServiceHelper.queryDataSet("financecostdatahelper.getpartner", "bd_bizpartner",
                "id,internal_company.id as partnerorgid", companyCreditorFilter.toArray(), null);

        // 合并银行债权人，公司内部债权人到数据中
        String[] fieldNames = financeCostDataSet.getRowMeta().getFieldNames();
        // The left join keeps every loan row, with finorgid, bankcate and bankcatename left null
        // when the creditor is not a financial organisation.
        financeCostDataSet = financeCostDataSet.leftJoin(finOrgInfos)
                    .on("creditor", "id")
                    .select(fieldNames, new String[]{"finorgid", "bankcate", "bankcatename"})
                    .finish();

        // Field names are read again because the previous join added three columns.
        String[] fieldNames2 = financeCostDataSet.getRowMeta().getFieldNames();
        // After this join, creditorinnerorg is chosen in order: the financial organisation's org,
        // the creditor itself for innerunit, the partner's internal company, else 0.
        financeCostDataSet = financeCostDataSet.leftJoin(partnerUnits)
                .on("creditor", "id")
                .select(fieldNames2, new String[]{"partnerorgid"})
                .finish();
        // 构造内部组织
        financeCostDataSet = financeCostDataSet.addField("case when finorgid is not null then finorgid when creditortype = 'innerunit' then creditor " +
                "when partnerorgid is not null then partnerorgid else 0 end", "creditorinnerorg");

        long startTime = System.currentTimeMillis();
        // 获取利息计算的实体
        DataSet interestDataSet = getInterestDataSet(request.getQueryStartDate(), request.getQueryEndDate(), new ArrayList<>(loanBillIds));
        // Elapsed time is logged in whole seconds, so runs under a second log 0.
        logger.info("getInterestDataSet()利息计算，总共执行时间：{}", (System.currentTimeMillis() - startTime) / 1000);

        // join利息计算数据
        String[] fieldNames4 = financeCostDataSet.getRowMeta().getFieldNames();
        // A loan with several interest periods produces one row per period; the null filter then
        // drops loans that have no period, so the left join acts like an inner join.
        financeCostDataSet = financeCostDataSet.leftJoin(interestDataSet)
                .on("id", "loanbillid")
                .select(fieldNames4, INT_JOIN_FIELDS)
                .finish().filter("interestprinciple is not null");

        // Keeps the unconverted draw amount and principal before currency conversion overwrites
        // drawamount and interestprinciple.
        financeCostDataSet =  financeCostDataSet.addFields(new String[]{"drawamount", "interestprinciple"}, new String[]{"srcdrawamount", "srcprinciple"});

        // 处理币种转化
        if (EmptyUtil.isNoEmpty(request.getOrgViewId())) {
            DataSet currencyDs = createCurrencyDs(currencyRow);
            financeCostDataSet = AmountTransHelper.tranDataSetRate(financeCostDataSet, currencyDs, request.getOrgViewId(), request.getBaseCurrency(), "currency",
                    Stream.of("drawamount", "interestprinciple").collect(Collectors.toSet()), request.getQueryEndDate());
        }

        // handleIntCalc emits one row per clipped period with principle, intrate and dayweight.
        // For example, principle 1,000,000, dayweight 0.5 and intrate 4 give avgbalance 500,000
        // and interest 20,000 in the formulas below.
        financeCostDataSet = handleIntCalc(financeCostDataSet, request.getQueryStartDate(), request.getQueryEndDate());

        //  平均余额 = 本金 * 计息时间
        //  平均利息 = 本金 * 计息时间 * 利率 / 100
        financeCostDataSet = financeCostDataSet.addFields(new String[]{"principle * dayweight", "principle * dayweight * intrate / 100"}, new String[]{"avgbalance", "interest"});
        return financeCostDataSet;
    }

    /**
     * 查询贷款单的数据集合
     * @param filter 查询条件
     * @param paramMap filter中的内容
     * @return DateSet
     */
    private static DataSet queryLoanBillDs(QFilter filter, Map<String, Object> paramMap) {
        // Always receives exactly three datasets, one per addDataSet call below.
        List<DataSet> dataDS = new ArrayList<>();

        // 基础信息
        // 基础单据（除多银团、债券类型单据）
        addDataSet(dataDS, paramMap, filter, initCriditorFilter(paramMap), Arrays.asList("sl", "bond"), false, "cfm_loanbill");
        // 多银团单据
        addDataSet(dataDS, paramMap, filter, initSlCriditorFilter(paramMap), Collections.singletonList("sl"), true, "cfm_loanbill");
        // 债券类型单据
        addDataSet(dataDS, paramMap, filter, initBondCriditorFilter(paramMap), Collections.singletonList("bond"), true, "cfm_loanbill_bond");

        // The list is never empty, so get() has a value; union needs every part to share the
        // SELECT_FIELDS columns.
        return dataDS.stream().reduce(DataSet::union).get();
    }

    /**
     * 构造查询数据集合
     * @param dataDS 数据集
     * @param paramMap filter中的内容
     * @param filter 其他过滤信息
     * @param selfFilter 本身的过滤条件
     * @param loanTypeList 借款类型参数
     * @param isIn 是否是包含，否为不包含
     * @param entityName 实体名称
     */
    public static void addDataSet(List<DataSet> dataDS, Map<String, Object> paramMap, QFilter filter, QFilter selfFilter, List<String> loanTypeList, boolean isIn, String entityName) {
        // isIn false excludes the listed loan types, which makes the first query cover every type
        // other than sl and bond.
        QFilter loanTypeFilter = new QFilter("loantype", isIn ? "in" : "not in", loanTypeList);
        // filter_loantype is a comma-separated list of the user's selected loan types.
        String loantype = (String) paramMap.get("filter_loantype"); // 借款类型 （多选）
        QFilter loanFilter = QFilter.of("1=1");
        // The user's selection is narrowed to the types this query covers. Selecting "loan,bond"
        // leaves [bond] for the bond query and an empty list for the syndicated one.
        if (EmptyUtil.isNoEmpty(loantype)) {
            // 对于参数借款类型，存在筛选框内的借款类型与单据类型不匹配，进行后处理
            List<String> loantypeList = Arrays.stream(loantype.split(",")).filter(EmptyUtil::isNoEmpty)
                    .filter(r -> isIn ? loanTypeList.contains(r) : !loanTypeList.contains(r)).collect(Collectors.toList());
            loanFilter = new QFilter("loantype", "in", loantypeList);
        }
        // selfFilter can be null, because initSlCriditorFilter and initBondCriditorFilter return
        // null when no creditor criteria are given.
        DataSet loanDs = QueryServiceHelper.queryDataSet("cfm_loanbill.getLoanDs", entityName, SELECT_FIELDS, new QFilter[]{filter, selfFilter, loanTypeFilter, loanFilter}, null);
        dataDS.add(loanDs);
    }

    /**
     * 构造债券融资单查询条件
     * @param paramMap filter中内容
     * @return QFilter
     */
    public static QFilter initBondCriditorFilter(Map<String, Object> paramMap) {

        // Both parameters hold ';'-separated values.
        String creditorType = (String) paramMap.get("filter_creditortype");
        String creditorId = (String) paramMap.get("filter_creditorid");
        // 债权人类型
        QFilter typeQFilter = null;
        if (EmptyUtil.isNoEmpty(creditorType)) {
            // Bond creditor types are matched against the investor entry rows, not a header field.
            typeQFilter = new QFilter("investor_entry.e_investortype", "in", Arrays.asList(creditorType.split(";")));
        }
        // 债权人
        QFilter creditorQFilter = null;
        String creditorStr = (String) paramMap.get("filter_creditor");
        // Taken together, the condition holds when either a creditor type or a creditor name is
        // present.
        if (EmptyUtil.isNoEmpty(creditorType) || (EmptyUtil.isEmpty(creditorType) && EmptyUtil.isNoEmpty(creditorStr))) {
            // 债权人类型为其他，债权人存在债权人名称过滤条件
            if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
                creditorQFilter = new QFilter("investor_entry.e_investorname", "like", "%" + creditorStr + "%");
            } else {
                // 债权人存在过滤条件
                if (EmptyUtil.isNoEmpty(creditorId)) {
                    // Each id must parse as a long; a non-numeric value makes Long.parseLong throw
                    // NumberFormatException.
                    long[] creditorIds = Arrays.asList(creditorId.split(";")).stream().mapToLong(Long::parseLong).toArray();
                    creditorQFilter = new QFilter("investor_entry.e_investorid", "in", creditorIds);
                }
            }
        }
        // Returns the type filter combined with the creditor filter, or only the creditor filter,
        // which is null when neither was built.
        return typeQFilter != null ? typeQFilter.and(creditorQFilter) : creditorQFilter;
    }

    /**
     * 构造查询多银团条件语句
     * @param paramMap filter中内容
     * @return QFilter
     */
    public static QFilter initSlCriditorFilter(Map<String, Object> paramMap) {
        // Mirrors initBondCriditorFilter, but matches the type on the bill header and the
        // creditors on the syndicate bank entries.
        String creditorType = (String) paramMap.get("filter_creditortype");
        String creditorId = (String) paramMap.get("filter_creditorid");
        QFilter typeQFilter = null;
        // 债权人类型
        if (EmptyUtil.isNoEmpty(creditorType)) {
            // Types come from the ';'-separated filter_creditortype value.
            typeQFilter = new QFilter("creditortype", "in", Arrays.asList(creditorType.split(";")));
        }
        // 债权人
        QFilter creditorQFilter = null;
        String creditorStr = (String) paramMap.get("filter_creditor");
        if (EmptyUtil.isNoEmpty(creditorType) || (EmptyUtil.isEmpty(creditorType) && EmptyUtil.isNoEmpty(creditorStr))) {
            // 债权人类型为其他，债权人存在债权人名称过滤条件
            if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
                // For the OTHER type, the name is matched against syndicate bank names.
                creditorQFilter = new QFilter("banksyndicate_entry.e_bank.name", "like", "%" + creditorStr + "%");
            } else {
                // 债权人存在过滤条件
                if (EmptyUtil.isNoEmpty(creditorId)) {
                    // Explicit creditor ids are matched against the syndicate bank ids.
                    long[] creditorIds = Arrays.asList(creditorId.split(";")).stream().mapToLong(Long::parseLong).toArray();
                    creditorQFilter = new QFilter("banksyndicate_entry.e_bank.id", "in", creditorIds);
                }
            }
        }
        return typeQFilter != null ? typeQFilter.and(creditorQFilter) : creditorQFilter;
    }

    /**
     * 币种DS
     * @param currencyRow 币种集合
     * @return DataSet
     */
    private static DataSet createCurrencyDs(List<Object[]> currencyRow) {
        // The single column is named currency to match the field name that getAllViewData passes
        // to tranDataSetRate.
        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"currency"}, new DataType[]{ DataType.LongType });
        CollectionInput inputs =
                new CollectionInput(rowMeta, currencyRow);
        return Algo.create("financecostcommonhelper.new").createDataSet(new Input[]{inputs});
    }

    /**
     * 取所有贷款单号计算
     *
     * @param beginDate    开始日期
     * @param endDate      结束日期
     * @param loanBillIds  贷款信息Ids
     **/
    private static DataSet getInterestDataSet(Date beginDate, Date endDate, List<Long> loanBillIds) {

        // The builder uses the five-column layout from getRowMeta, which later joins on
        // loanbillid.
        DataSetBuilder datasetBuilder = Algo.create("intBill").createDataSetBuilder(getRowMeta());

        // Ids are sent to InterestCalcHelper in batches of 100.
        List<List<Long>> loanBillIdLists = ListUtils.splitList(loanBillIds, 100);

        for (List<Long> loanBillids : loanBillIdLists) {
            Map<Long, IntBillInfo> intBillInfoMap = InterestCalcHelper.batchCallInt(loanBillids, beginDate, endDate, true);
            // Ids that are absent from this batch's result map yield null and are skipped by the
            // check below.
            for (Long loanId : loanBillIds) {
                Object billInfo = intBillInfoMap.get(loanId);

                // A result that is not already an IntBillInfo is converted through a JSON round
                // trip into one.
                IntBillInfo intBill = !(billInfo instanceof IntBillInfo) && null !=  billInfo
                        ? SerializationUtils.fromJsonString(SerializationUtils.toJsonString(billInfo), IntBillInfo.class) : (IntBillInfo) billInfo;

                if (null == intBill) {
                    continue;
                }
                List<IntBillDetailInfo> details = intBill.getDetails();

                if (EmptyUtil.isNoEmpty(details)) {
                    for (IntBillDetailInfo detail : details) {
                        Date intStartDate = detail.getBeginDate();
                        Date intEndDate = detail.getEndDate();
                        BigDecimal principle = detail.getPrinciple();
                        BigDecimal yearrate = detail.getRate();
                        // Value order must match getRowMeta: id, begin date, end date, principal,
                        // rate.
                        Object[] row = {loanId, intStartDate, intEndDate, principle, yearrate};
                        datasetBuilder.append(row);
                    }
                }
            }
        }

        return datasetBuilder.build();
    }

    /**
     * Defines the interest dataset columns; loanbillid is the join key used in getAllViewData.
     */
    private static RowMeta getRowMeta() {
        List<Field> field = new ArrayList<>();
        field.add(new Field("loanbillid", DataType.LongType));
        field.add(new Field("interestbegindate", DataType.DateType));
        field.add(new Field("interestenddate", DataType.DateType));
        field.add(new Field("interestprinciple", DataType.BigDecimalType));
        field.add(new Field("interestrate", DataType.BigDecimalType));

        RowMeta rowMeta = new RowMeta(field.toArray(new Field[0]));

        return rowMeta;
    }

    /**
     * 利息计算拆分数据处理
     * @param unionDataSet 数据合并
     * @param queryBeginDate 查询开始日期
     * @param queryDate 查询结束日期
     * @return DataSet
     */
    public static DataSet handleIntCalc(DataSet unionDataSet, Date queryBeginDate, Date queryDate) {
        // The output layout is every input column followed by INT_FIELD_NAMES, typed by
        // INT_DATA_TYPES.
        DataType[] dataTypes = unionDataSet.getRowMeta().getDataTypes();
        String[] fieldNames = unionDataSet.getRowMeta().getFieldNames();

        String[] newFieldNames = new String[fieldNames.length + INT_FIELD_NAMES.length];
        DataType[] newDataTypes = new DataType[dataTypes.length + INT_DATA_TYPES.length];

        System.arraycopy(fieldNames, 0, newFieldNames, 0, fieldNames.length);
        System.arraycopy(INT_FIELD_NAMES, 0, newFieldNames, fieldNames.length, INT_FIELD_NAMES.length);

        System.arraycopy(dataTypes, 0, newDataTypes, 0, dataTypes.length);
        System.arraycopy(INT_DATA_TYPES, 0, newDataTypes, dataTypes.length, INT_DATA_TYPES.length);

        RowMeta builderMeta = RowMetaFactory.createRowMeta(newFieldNames, newDataTypes);
        DataSetBuilder builder = Algo.create("FinanceCostDataHelper.handleIntCalc").createDataSetBuilder(builderMeta);
        // Rows missing any of the four interest values are skipped, and dealQueryDate may skip
        // more.
        for (Row row : unionDataSet) {

            if (EmptyUtil.isAnyoneEmpty(row.getDate("interestbegindate"), row.getDate("interestenddate"),
                    row.getBigDecimal("interestprinciple"), row.getBigDecimal("interestrate"))) {
                continue;
            }
            dealQueryDate(queryBeginDate, fieldNames, builder, row, queryDate);
        }

        return builder.build();
    }

    /**
     * 处理结束日期
     * @param queryBeginDate 查询开始日期
     * @param fieldNames 字段集合
     * @param builder 数据集合构造器
     * @param row 每行数据
     * @param queryEndDate 查询截至日期
     */
    public static void dealQueryDate(Date queryBeginDate, String[] fieldNames, DataSetBuilder builder, Row row, Date queryEndDate) {

        // 利息开始日期/利息结束日期
        Date intBeginDate = row.getDate("interestbegindate");
        Date intEndDate = row.getDate("interestenddate");

        // 利息日期不再查询区间内则不进行显示
        if (intBeginDate.compareTo(queryEndDate) > 0 || intEndDate.compareTo(queryBeginDate) < 0) {
            // Periods that start after the query end or end before the query start produce no row;
            // a period touching a boundary is kept.
            return;
        }

        // Sized for the copied input fields plus the appended interest fields.
        List<Object> appendRow = new ArrayList<>(fieldNames.length + INT_FIELD_NAMES.length);
        // 利息计算日期
        Date lastBeginDate = intBeginDate.compareTo(queryBeginDate) >= 0 ? intBeginDate : queryBeginDate;
        // The period is clipped to the query window. For example, a period over days 10–200 with a
        // query over days 50–365 gives 50–200.
        Date lastEndDate = intEndDate.compareTo(queryEndDate) <= 0 ? intEndDate : queryEndDate;

        // 实际计息天数
        int realDays = DateUtils.getDiffDays(lastBeginDate, lastEndDate);
        // 查询总天数
        int queryDays = DateUtils.getDiffDays(queryBeginDate, queryEndDate);
        // 复制原有字段
        for (int j = 0; j < fieldNames.length; j++) {
            // Copies by index, so the values follow fieldNames order as the builder meta expects.
            appendRow.add(row.get(j));
        }
        // 本金、利率进行替换
        appendRow.add(row.get("interestprinciple"));
        // These two fill principle and intrate, the first appended columns.
        appendRow.add(row.get("interestrate"));
        appendRow.add(lastBeginDate);
        appendRow.add(lastEndDate);
        // The clipped day count becomes daynum.
        appendRow.add(realDays);
        // dayweight is the share of the query window covered, to 10 decimal places with HALF_UP
        // rounding. For example, 90 covered days in a 180-day window gives 0.5000000000.
        appendRow.add(new BigDecimal(realDays).divide(new BigDecimal(queryDays), 10, RoundingMode.HALF_UP));
        // 原始期限、剩余期限
        appendRow.add(DateUtils.getDiff_ymd(row.getDate("startintdate"), row.getDate("expiredate")));
        appendRow.add(DateUtils.getDiff_ymd(queryEndDate, row.getDate("expiredate")));
        // The unclipped period is kept as inststartdate and instenddate.
        appendRow.add(intBeginDate);
        appendRow.add(intEndDate);
        builder.append(appendRow.toArray());
    }

    /**
     * 获取id的集合
     * @param ds dataset
     * @param field 字段
     * @return Set
     */
    public static Set<Long> getDataSetIds(DataSet ds, String field) {
        // Reads a copy so that ds can still be used, and the Set removes duplicate ids.
        Set<Long> slBillIds = new HashSet<>(16);
        for (Row row : ds.copy()) {
            Long loanBillid = row.getLong(field);
            slBillIds.add(loanBillid);
        }
        return slBillIds;
    }

    /**
     * 债权人信息
     * @param paramMap filter中内容
     * @return QFilter
     */
    public static QFilter initCriditorFilter(Map<String, Object> paramMap) {

        // Unlike the bond and syndicated variants, this starts from "1=1" and so never returns
        // null.
        String creditorType = (String) paramMap.get("filter_creditortype");
        String creditorId = (String) paramMap.get("filter_creditorid");
        // 债权人类型
        QFilter qFilter = QFilter.of("1=1");
        if (EmptyUtil.isNoEmpty(creditorType)) {
            // The name and id conditions below apply only when a creditor type was chosen.
            qFilter = new QFilter("creditortype", "in", Arrays.asList(creditorType.split(";")));
            // 债权人类型为其他，债权人存在债权人名称过滤条件
            if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
                String creditorStr = (String) paramMap.get("filter_creditor");
                // The name match applies only when the type value is exactly OTHER.
                qFilter.and("textcreditor", "like", "%" + creditorStr + "%");
            }
            if (EmptyUtil.isNoEmpty(creditorId)) {
                // 债权人存在过滤条件
                long[] creditorIds = Arrays.stream(creditorId.split(";")).mapToLong(Long::parseLong).toArray();
                // Creditor ids are parsed from the ';'-separated filter_creditorid value; a
                // non-numeric id throws NumberFormatException.
                qFilter.and("creditor", "in", creditorIds);
            }
        }
        return qFilter;
    }
}
