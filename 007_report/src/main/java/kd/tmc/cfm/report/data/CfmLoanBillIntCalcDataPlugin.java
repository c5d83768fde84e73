/*
 * Builds a loan interest report from audited loan bills that match the query. Each bill gets the
 * annual rate in force at the start of the period, interest for the period is computed per bill,
 * and rows without interest days are dropped. Syndicated loans are then split into one row per
 * bank share, and bond loans into one row per investor, each with its interest prorated by its
 * share of the principal. queryDataSet sets statDim, isFrom and reportCurrency in initParams, and
 * the grouping, summary-name and currency hooks read them, so queryDataSet has to run before those
 * hooks.
 */
package kd.tmc.cfm.report.data;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * @Description 借款单利息计算报表
 *
 */
public class CfmLoanBillIntCalcDataPlugin extends AbstractTmcTreeReportDataPlugin {
	private static final Log logger = LogFactory.getLog(CfmLoanBillIntCalcDataPlugin.class);
	/**
	 * Set in initParams; it is the grouping field, and when it is org the creditor text becomes
	 * the summary name.
	 */
	private String statDim;
	/**
	 * Source marker from the query; the IFM value switches grouping to org and the summary name to
	 * the settlement center.
	 */
	private String isFrom;
	/**
	 * Report currency from the filter; reDealResultDataSet writes its primary key into every
	 * result row, so it must be set before that hook runs.
	 */
	private DynamicObject reportCurrency;
	private static final String ORG = "org";
	private static final String TEXTCREDITOR = "textcreditor";
	private static final String IFM_APP = TmcAppEnum.IFM.getValue();
	/**
	 * The bank syndicate entry is joined in, so a syndicated loan yields one row per bank with its
	 * share amount, which dealSlLoand later uses.
	 */
	private static final String SELECT_LOAN_FIELDS = "" +
			"id, loancontractbill.number contractbillno, loancontractbill.contractno contractno, billno, org.id orgid, org.name org, currency, "
			+ "currency.name, finproduct.name finproduct,  creditor, textcreditor, startintdate, expiredate, drawamount, loantype,"
			+ "banksyndicate_entry.e_bank bankid, banksyndicate_entry.e_shareamount shareamount,"
			+ "banksyndicate_entry.e_bank.name creditorname";
	/**
	 * The effective date is read twice, as effectdate and as loandate, so dealRateDS can take the
	 * earliest date in one column and still join on the other.
	 */
	private static final String SELECT_LOANRATE_FIELDS = "id, rateadjust_entry.ra_effectdate effectdate, " +
			"rateadjust_entry.ra_yearrate yearrate, rateadjust_entry.ra_effectdate loandate";

	@Override
	public DataSet queryDataSet(ReportQueryParam queryParam) {
		Map<String, Object> paramMap = transQueryParam(queryParam);
		// 初始化参数(转为具体的类属性)
		initParams(paramMap);
		// 获取贷款信息
		DataSet loanBillDS = getLoanBillDataSet(queryParam);
		if (loanBillDS == null || loanBillDS.isEmpty()) {
			return createEmptyDs();
		}
		// 获取债券信息
		Set<Long> bondIds = getBondIds(loanBillDS);
		// Bond investor rows are fetched before interest is computed, under the creditor filter;
		// when the creditor type is blank or 'other', dealBondDataSet adds a row for the amount
		// not held by listed investors.
		DataSet bondDataSet = getBondDataSet(bondIds, paramMap);
		String creditorType = (String) paramMap.get("filter_creditortype");
		if ("other".equals(creditorType) || EmptyUtil.isBlank(creditorType)) {
			bondDataSet = dealBondDataSet(bondDataSet);
		}
		Set<Long> ids = getDataSetIds(loanBillDS);
		// 获取利率变更信息
		DataSet loanRateDS = getLoanRateDataSet(ids, paramMap);
		// 处理利率过滤
		loanRateDS = dealRateDS(loanRateDS, paramMap);
		// Attaches one yearrate per loan; the left join keeps every loan row, so a loan with no
		// rate entry on or before the end date gets a null rate.
		loanBillDS = loanBillDS.leftJoin(loanRateDS).on("id", "id")
				.select(loanBillDS.getRowMeta().getFieldNames(), new String[] { "yearrate" }).finish();
		// 利息计算
		DataSet intBillSet = callInterest(paramMap, loanBillDS);
		// Interest columns come from callInterest by id; loans it skipped (no principal, failed
		// calculation, no details, or zero interest when hidden) get no interest values from this
		// join.
		DataSet resultSet = loanBillDS.leftJoin(intBillSet).on("id", "id")
				.select(loanBillDS.getRowMeta().getFieldNames(), new String[] { "begindate", "enddate", "interestdays", "origccy_intamt", "principle", "intdetail" }).finish();
		resultSet = resultSet.filter("interestdays > 0");
		// Syndicated splitting runs before bond splitting; both scale interest from the loan-level
		// principle produced by the join above.
		Date beginDate = (Date) paramMap.get("filter_begindate");
		// 处理银团
		resultSet = dealSlLoand(resultSet, beginDate);
		// 处理债券
		resultSet = dealBond(resultSet, bondDataSet, beginDate);
		return resultSet;
	}

	private void initParams(Map<String, Object> paramMap) {
		this.statDim = (String) paramMap.get("filter_statdim");
		this.isFrom = (String) paramMap.get("isfrom");
		this.reportCurrency = (DynamicObject) paramMap.get("filter_reportcurrency");
	}

	@Override
	protected boolean isNeedCurrencyUnit() {
		return false;
	}

	/**
	 * Only origccy_intamt is converted; getReportField maps every original field to rptccy_intamt,
	 * which sumAmountFields then totals.
	 */
	@Override
	protected List<String> orinalAmountField() {
		return Collections.singletonList("origccy_intamt");
	}

	@Override
	protected String getReportField(String field) {
		return "rptccy_intamt";
	}

	/**
	 * Adds src_currency copied from the currency column and rpt_currency as the report currency's
	 * primary key; an empty data set is returned before reportCurrency is touched.
	 */
	@Override
	public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
		if (dataSet == null || dataSet.isEmpty()) {
			return dataSet;
		}
		// 补充原币币种和报告币种字段
		dataSet = dataSet.addFields(new String[]{"currency", this.reportCurrency.getPkValue().toString()},
				new String[]{"src_currency", "rpt_currency" });
		return dataSet;
	}

	/**
	 * The row name is the settlement center for IFM, the creditor text when grouping by org, and
	 * org otherwise, so it never repeats the grouping field.
	 */
	@Override
	public String sumNameField() {
		if (IFM_APP.equals(this.isFrom)) {
			return "settlecenter";
		}
		return ORG.equals(this.statDim) ? TEXTCREDITOR : ORG;
	}

	@Override
	public List<String> groupFields() {
		List<String> groupFields = new ArrayList<>(10);
		if (IFM_APP.equals(this.isFrom)) {
			groupFields.add(ORG);
			return groupFields;
		}
		groupFields.add(this.statDim);
		return groupFields;
	}

	@Override
	public List<String> sumAmountFields() {
		return Collections.singletonList("rptccy_intamt");
	}

	private DataSet dealBondDataSet(DataSet bondDataSet) {
		String otherName = ResManager.loadKDString("其他", "RepaymentFormListPlugin_29", "tmc-cfm-report");
		// Investor rows with no name get the localized 'other' label, and rows with no investment
		// amount take the whole drawn amount, so a bond without investor entries counts as fully
		// held.
		String selects = "id, contractbillno, contractno, billno, orgid, org, currency, currency.name, finproduct, creditor, textcreditor, "
				+ "startintdate, expiredate, drawamount, loantype, entryid,"
				+ "case when investorname=null then '" + otherName + "' else investorname end as investorname, investorid,"
				+ " case when investamount=null then drawamount else investamount end as investamount";
		bondDataSet = bondDataSet.select(selects.split(","));
		String groupFields = "id, contractbillno, contractno, billno, orgid, org, currency, currency.name, finproduct, "
				+ "creditor, textcreditor, startintdate, expiredate, drawamount, loantype";
		// Per bond, investor amounts are summed and compared with the drawn amount, e.g. drawn
		// 1000 with investors of 300 and 500 sums to 800; rows already equal to the drawn amount
		// are dropped before grouping, and groups whose sum matches are dropped after.
		DataSet otherDS = bondDataSet.copy().filter("investamount!=drawamount").groupBy(groupFields.split(",")).sum("investamount").finish().filter("investamount!=drawamount");
		// The gap becomes one extra investor row, 1000 - 800 = 200, under the 'other' label with
		// entry and investor ids set to 0.
		otherDS = otherDS.updateField("investamount", "drawamount-investamount")
				.addField("'" + otherName + "'", "investorname").addField("0", "entryid").addField("0", "investorid");
		// Re-selecting the same column list gives both sets the same schema for the union.
		otherDS = otherDS.select(selects.split(","));
		return bondDataSet.union(otherDS);
	}

	/**
	 * Replaces each syndicated loan's rows with one row per bank, whose principal is that bank's
	 * share and whose interest is a prorated part of the loan's interest.
	 */
	private DataSet dealSlLoand(DataSet resultSet, Date date) {
		DataSet slLoandDs = resultSet.copy().filter("loantype='sl'");
		if (slLoandDs.isEmpty()) {
			return resultSet;
		}
		resultSet = resultSet.filter("loantype!='sl'");
		// Each row takes its bank share as the drawn amount and its bank as creditor; a row with
		// no share amount keeps the loan's drawn amount.
		slLoandDs = slLoandDs.updateField("drawamount", "case when shareamount!=null then shareamount else drawamount end");
		slLoandDs = slLoandDs.updateField("creditor", "case when loantype='sl' then bankid else creditor end");
		slLoandDs = slLoandDs.updateField("textcreditor", "case when loantype='sl' then creditorname else textcreditor end");
		if (EmptyUtil.isNoEmpty(date)) {
			// With a begin date, repayments up to the date from DateUtils.getLastDay(date, 1) are
			// summed per loan and bank and joined on id and creditor, and a missing payment counts
			// as 0.
			DataSet repaymentSlDs = TradeFinanceRptHelper.repaymentSlDs(getDataSetIds(slLoandDs).stream().collect(Collectors.toList()), DateUtils.getLastDay(date, 1));
			slLoandDs = slLoandDs.leftJoin(repaymentSlDs).on("id", "loanbillid").on("creditor", "bankid").select(resultSet.getRowMeta().getFieldNames(), new String[] { "paidamount" }).finish();
			slLoandDs = slLoandDs.updateField("paidamount", "case when paidamount!=null then paidamount else 0 end");
			// Share 400, paid 100, principle 1000 and interest 50 give (400-100)*50/1000 = 15 and
			// a new principle of 300; principle is overwritten only after this line because the
			// formula reads the old value.
			slLoandDs = slLoandDs.updateField("origccy_intamt", "(drawamount-paidamount)*origccy_intamt/principle");
			slLoandDs = slLoandDs.updateField("principle", "drawamount-paidamount").removeFields(new String[] { "paidamount" });
		} else {
			// Without a begin date the full share is used: share 400 of 1000 with interest 50
			// gives 20.
			slLoandDs = slLoandDs.updateField("origccy_intamt", "drawamount*origccy_intamt/principle");
			slLoandDs = slLoandDs.updateField("principle", "drawamount");
		}
		return resultSet.union(slLoandDs);
	}

	/**
	 * Replaces each bond loan's row with its investor rows and spreads interest by each investor's
	 * outstanding holding.
	 */
	private DataSet dealBond(DataSet resultSet, DataSet bondDataSet, Date date) {
		List<String> bondIds = getBondIds(resultSet).stream().map(String::valueOf).collect(Collectors.toList());
		if (bondIds.isEmpty()) {
			return resultSet;
		}
		// With no investor rows at all, for example when the creditor filter excluded them, the
		// bond loans are removed from the result.
		if (bondDataSet == null || bondDataSet.isEmpty()) {
			return resultSet.filter("id not in (" + String.join(",", bondIds) + ")");
		}
		// Investor columns come from bondDataSet and loan columns from the result; investor rows
		// whose loan is no longer in the result have a null drawamount and are dropped, and
		// investamount1 keeps the original holding.
		bondDataSet = bondDataSet.leftJoin(resultSet.copy()).on("id", "id").select(new String[]{"investorname", "investorid", "investamount","entryid" }, resultSet.getRowMeta().getFieldNames()).finish().filter("drawamount != null").addField("investamount", "investamount1");
		if (EmptyUtil.isNoEmpty(date)) {
			// Confirmed repayments before the begin date split into buybacks, tied to an investor
			// entry, and ordinary repayments, tied only to the loan.
			DataSet repaymentBackDs = getRepaymentBackDs(bondIds.stream().map(Long::parseLong).collect(Collectors.toSet()), date);
			DataSet notBackDs = repaymentBackDs.filter("!isbuyback");
			DataSet backDs = repaymentBackDs.filter("isbuyback");
			if (!backDs.isEmpty()) {
				// A buyback reduces only its own investor: a holding of 600 with 100 bought back
				// becomes 500.
				bondDataSet = bondDataSet.leftJoin(backDs).on("id", "loanbillid").on("entryid", "vid").select(bondDataSet.getRowMeta().getFieldNames(), new String[] { "vamount" }).finish();
				bondDataSet = bondDataSet.updateField("investamount", "case when vamount!=null then investamount-vamount else investamount end");
			}
			if (!notBackDs.isEmpty()) {
				// Ordinary repayments are shared by holdings after buybacks: holdings 600 and 400
				// (sum 1000) with 200 repaid become 600-120 = 480 and 400-80 = 320.
				DataSet bondSumDs = bondDataSet.groupBy(new String[]{"id" }).sum("investamount").finish();
				bondDataSet = bondDataSet.leftJoin(bondSumDs).on("id", "id").select(bondDataSet.getRowMeta().getFieldNames(), new String[] { "investamount sumamount" }).finish();
				bondDataSet = bondDataSet.leftJoin(notBackDs).on("id", "loanbillid").select(bondDataSet.getRowMeta().getFieldNames(), new String[] { "repayamount" }).finish();
				bondDataSet = bondDataSet.updateField("investamount", "case when repayamount!=null then investamount-investamount*repayamount/sumamount else investamount end");
			}
		}
		// Interest is prorated by holding over the loan principle before principle is overwritten;
		// the investor name becomes the creditor text and drawamount shows the original holding.
		bondDataSet = bondDataSet.updateField("origccy_intamt", "(investamount/principle)*origccy_intamt").updateField("textcreditor", "investorname").updateField("principle", "investamount").updateField("drawamount","investamount1");
		// Bond loans are removed whole and replaced by one row per investor. bondIds is non-empty
		// here because a result with no bond loans returned early above, so the "in ()" list is
		// never blank.
		resultSet = resultSet.filter("id not in (" + String.join(",", bondIds) + ")").union(bondDataSet.select(resultSet.getRowMeta().getFieldNames()));
		return resultSet;
	}

	/**
	 * Reads audited, confirmed repayment bills dated before the given date that touch the given
	 * bonds, and totals repaid and bought-back amounts per loan, investor entry and buyback flag.
	 */
	private DataSet getRepaymentBackDs(Set<Long> bondIdSet, Date date) {
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
				.and("loans.e_loanbill", "in", bondIdSet).and("bizdate", "<", DateUtils.getDataFormat(date, true))
				.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
		DataSet repaymentDS = QueryServiceHelper.queryDataSet(TradeFinanceRptHelper.class.getName() + "_backrepayment",
				"cfm_repaymentbill", "isbuyback,loans.e_loanbill as loanbillid,loans.e_repayamount repayamount,loans.buyback_entry.e_investentryid vid,loans.buyback_entry.e_buybackamt vamount", qFilter.toArray(), null);
		repaymentDS = repaymentDS.groupBy(new String[]{"loanbillid", "vid", "isbuyback" }).sum("repayamount").sum("vamount").finish();
		return repaymentDS;
	}

	/**
	 * 计算利息
	 * @param paramMap 计算参数
	 * @param loanBillDS 计算对象
	 * @return 利息数据集
	 */
	private DataSet callInterest(Map<String, Object> paramMap, DataSet loanBillDS) {
		Date beginDate = (Date) paramMap.get("filter_begindate");
		Date endDate = (Date) paramMap.get("filter_enddate");
		// Rows are built against getRowMeta, so the value order of each appended array must match
		// that column order.
		DataSetBuilder datasetBuilder = Algo.create("intBill").createDataSetBuilder(getRowMeta());
		// One entry per loan id; a syndicated loan contributes several rows with the same id, and
		// the last rate read is kept.
		Map<Long, BigDecimal> loanBillIdMap = new HashMap<>(10);
		for (Row loanBillRow : loanBillDS.copy()) {
			loanBillIdMap.put(loanBillRow.getLong("id"), loanBillRow.getBigDecimal("yearrate"));
		}
		// Loan bills are loaded in batches of 100 ids.
		List<List<Long>> loanBillIdLists = ListUtils.splitList(new ArrayList<>(loanBillIdMap.keySet()), 100L);
		for (List<Long> loanBillIdList : loanBillIdLists) {
			List<DynamicObject> loanBills = InterestCalcHelper.getLoanBills(loanBillIdList);
			for (DynamicObject loanBill : loanBills) {
				long loanBillId = loanBill.getLong("id");
				// Principal is taken as of the begin date; a loan with none is skipped and gets no
				// interest row.
				BigDecimal principle = InterestCalcHelper.getPrinciple(loanBill, beginDate);
				if (EmptyUtil.isEmpty(principle)) {
					continue;
				}
				BigDecimal yearrate = loanBillIdMap.get(loanBillId);
				IntBillExtInfo info;
				try {
					// The end is passed as the day after the filter end date, and a
					// TmcBizException only logs and skips that loan, so one failure does not stop
					// the report.
					info = InterestCalcHelper.callInt(loanBill, beginDate, DateUtils.getNextDay(endDate, 1), principle);
				} catch (TmcBizException e) {
					logger.error("计算利息失败: loanBillId={}, error: {}", loanBillId, e.getMessage());
					continue;
				}
				// Only results with interest details produce a row; the whole result is kept as
				// JSON in intdetail.
				if (EmptyUtil.isNoEmpty(info) && EmptyUtil.isNoEmpty(info.getDetails())) {
					Date intStartDate = info.getBeginDate();
					Date intEndDate = info.getEndDate();
					int interestDays = DateUtils.getDiffDays(intStartDate, intEndDate);
					BigDecimal intAmt = info.getAmount();
					Object[] row = new Object[]{loanBillId, intStartDate, intEndDate, interestDays, intAmt, principle, yearrate,
							JSON.toJSONString(info)};
					datasetBuilder.append(row);
				}
			}
		}
		DataSet intBillSet = datasetBuilder.build();

		// 服务端过滤利息为零的数据
		Boolean isDisplayZore = (Boolean) paramMap.get("filter_isplayzore");
		// Zero interest is removed only when the flag is explicitly false; a missing flag keeps
		// zero rows.
		if (isDisplayZore != null && !isDisplayZore) {
			intBillSet = intBillSet.filter("origccy_intamt <> 0");
		}
		return intBillSet;
	}

	/**
	 * Column layout of the interest data set; callInterest appends values in exactly this order,
	 * and queryDataSet joins it on id.
	 */
	private RowMeta getRowMeta() {
		List<Field> field = new ArrayList<>();
		field.add(new Field("id", DataType.LongType));
		field.add(new Field("begindate", DataType.DateType));
		field.add(new Field("enddate", DataType.DateType));
		field.add(new Field("interestdays", DataType.IntegerType));
		field.add(new Field("origccy_intamt", DataType.BigDecimalType));
		field.add(new Field("principle", DataType.BigDecimalType));
		field.add(new Field("yearrate", DataType.BigDecimalType));
		field.add(new Field("intdetail", DataType.StringType));

		RowMeta rowMeta = new RowMeta(field.toArray(new Field[0]));
		return rowMeta;
	}

	/**
	 * Chooses one rate entry per loan: the earliest one when there is no begin date, otherwise the
	 * one in force on the begin date.
	 */
	private DataSet dealRateDS(DataSet loanRateDS, Map<String, Object> paramMap) {
		Date beginDate = (Date) paramMap.get("filter_begindate");
		// Earliest effective date per loan; with no begin date the final join matches it against
		// effectdate, giving the first rate.
		DataSet dataSet = loanRateDS.copy().groupBy(new String[] { "id" }).min("loandate").finish();
		String joinField = "loandate";

		// 开始日期不为空时取开始日期当天有效的利率
		if (EmptyUtil.isNoEmpty(beginDate)) {
			// Every rate row now carries its loan's earliest effective date as loandate.
			DataSet loanDS = loanRateDS.removeFields(new String[] { "loandate" });
			loanRateDS = loanDS.leftJoin(dataSet).on("id", "id").select(loanDS.getRowMeta().getFieldNames(), new String[] { "loandate" }).finish();
			// Loans whose first rate starts on or after the begin date use that first rate.
			DataSet lessDS = loanRateDS.copy().filter("to_char(loandate, 'yyyyMMdd') >= " + DateUtils.formatString(beginDate, "yyyyMMdd"))
					.groupBy(new String[] { "id" }).min("effectdate").finish();
			// Loans with an earlier first rate use the latest entry effective on or before the
			// begin date, e.g. entries on the 1st and the 20th with a begin date on the 15th
			// choose the 1st.
			DataSet largeDS = loanRateDS.copy().filter("to_char(loandate, 'yyyyMMdd') < " + DateUtils.formatString(beginDate, "yyyyMMdd"))
					.filter("to_char(effectdate, 'yyyyMMdd') <= " + DateUtils.formatString(beginDate, "yyyyMMdd"))
					.groupBy(new String[] { "id" }).max("effectdate").finish();
			dataSet = lessDS.union(largeDS);
			joinField = "effectdate";
		}
		// Joining back on id and the chosen date returns the full rate rows, one for each entry
		// with that effective date.
		dataSet = dataSet.leftJoin(loanRateDS).on("id", "id").on(joinField, "effectdate")
				.select(loanRateDS.getRowMeta().getFieldNames()).finish();
		return dataSet;
	}

	/**
	 * Only rate entries effective on or before the end date are read, so later adjustments never
	 * reach dealRateDS.
	 */
	private DataSet getLoanRateDataSet(Set<Long> ids, Map<String, Object> paramMap) {
		QFilter filter = new QFilter("id", "in", ids);
		Date endDate = (Date) paramMap.get("filter_enddate");
		filter.and(new QFilter("rateadjust_entry.ra_effectdate", "<=", endDate));
		DataSet loanBalDS = QueryServiceHelper.queryDataSet("loanBillRate",
				"cfm_loanbill", SELECT_LOANRATE_FIELDS, filter.toArray(), null);
		return loanBalDS;
	}

	/**
	 * The IFM source reads ifm_loanbill for the chosen settlement center and adds the settlecenter
	 * column for sumNameField; the finance-lease source reads only that loan type, and any other
	 * source reads every cfm_loanbill type getQFilter allows.
	 */
	private DataSet getLoanBillDataSet(ReportQueryParam queryParam) {
		QFilter qFilter = getQFilter(queryParam);
		DataSet loanBillDS;
		Map<String, Object> paramMap = transQueryParam(queryParam);
		if ("ifm".equals(paramMap.get("isfrom"))) {
			DynamicObject settleCenter = (DynamicObject)paramMap.get("filter_settlecenter");
			qFilter.and(new QFilter("settlecenter.id", "=", settleCenter.getPkValue()));
			String selectFileds = SELECT_LOAN_FIELDS.concat(", settlecenter.name settlecenter");
			loanBillDS = QueryServiceHelper.queryDataSet("IFM_LoanBill",
					"ifm_loanbill", selectFileds, qFilter.toArray(), null);
		} else if ("fl".equals(paramMap.get("isfrom"))) {
			qFilter.and(new QFilter("loantype", "=", LoanTypeEnum.FINLEASE.getValue()));
			loanBillDS = QueryServiceHelper.queryDataSet("LoanBill",
					"cfm_loanbill", SELECT_LOAN_FIELDS, qFilter.toArray(), null);
		} else {
			loanBillDS = QueryServiceHelper.queryDataSet("LoanBill",
					"cfm_loanbill", SELECT_LOAN_FIELDS, qFilter.toArray(), null);
		}
		return loanBillDS;
	}

	/**
	 * One row per investor entry of the given bonds under the bond creditor filter, carrying the
	 * same loan columns as the main query so dealBondDataSet can union its rows.
	 */
	private DataSet getBondDataSet(Set<Long> bondIds, Map<String, Object> paramMap) {
		QFilter filter = new QFilter("id", "in", bondIds);
		filter.and(TradeFinanceRptHelper.getCreditorFilter(paramMap, "bond"));
		String selectFields = "id, loancontractbill.number contractbillno, loancontractbill.contractno contractno, billno, org.id orgid, org.name org, currency, "
				+ "currency.name, finproduct.name finproduct,  creditor, textcreditor, startintdate, expiredate, drawamount, loantype,"
				+ "banksyndicate_entry.e_bank bankid, banksyndicate_entry.e_shareamount shareamount,"
				+ "banksyndicate_entry.e_bank.name creditorname,investor_entry.id entryid, investor_entry.e_investorname investorname, investor_entry.e_investorid investorid, "
				+ "investor_entry.e_investamount investamount, investor_entry.e_investortype";

		return QueryServiceHelper.queryDataSet("bond", "cfm_loanbill_bond", selectFields, filter.toArray(), null);
	}

	private QFilter getQFilter(ReportQueryParam queryParam) {
		Map<String, Object> paramMap = transQueryParam(queryParam);
		QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		String loanBillIds = (String) paramMap.get("filter_loanbill");
		// Without chosen loan bills the org scope applies; with them, the ids from the JSON set
		// replace the filter built so far.
		if (EmptyUtil.isEmpty(loanBillIds)) {
			filter.and(new QFilter("org.id", "in", getQueryOrgIds(queryParam)));
		} else {
			Set idSet = SerializationUtils.fromJsonString(loanBillIds, Set.class);
			filter = new QFilter("id", "in", idSet);
		}
		String dataSource = (String) paramMap.get("filter_datasource");
		Date endDate = (Date) paramMap.get("filter_enddate");
		filter.and(new QFilter("startintdate", "<=", endDate));
		// 处理出借人性质过滤
		filter = ReportFilterParamHelper.initLenderNatureFilter(paramMap, filter);
		if (!EmptyUtil.isEmpty(dataSource)) {
			// With bond among the sources, the creditor filter is attached only to the other loan
			// types and the bond type is OR-ed on, since bond creditors are filtered on investor
			// entries in getBondDataSet; with bond alone getDataSourceFilter returns null and only
			// the bond type is required.
			if (dataSource.contains("bond")) {
				String[] split = dataSource.split(",");
				String[] newSource = Arrays.stream(split).filter(o -> !o.equals("bond")).toArray(String[]::new);
				String join = String.join(",", newSource);
				QFilter noBondSourceFilter = getDataSourceFilter(join);
				QFilter bondSourceFilter = getDataSourceFilter("bond");
				filter = noBondSourceFilter != null
						? filter.and(noBondSourceFilter.and(TradeFinanceRptHelper.getCreditorFilter(paramMap, ""))
						.or(bondSourceFilter))
						: filter.and(bondSourceFilter);
			} else {
				ReportFilterParamHelper.getDataSourceFilter(dataSource, filter).and(TradeFinanceRptHelper.getCreditorFilter(paramMap, ""));
			}
		}
		return filter;
	}

	/**
	 * Maps source keys to loan types: bankloan to bank and syndicated loans, entrustloan to
	 * entrust and linked lending, bond, and fl or finlease to finance lease; unknown keys add
	 * nothing, and null comes back when no type matched.
	 */
	private QFilter getDataSourceFilter(String dataSource) {
		QFilter qfilter = null;
		if (!EmptyUtil.isEmpty(dataSource)) {
			String[] split = dataSource.split(",");
			List<String> loanTypes = new ArrayList<>(4);
			for (int i = 0; i < split.length; i++) {
				String item = split[i];
				if (EmptyUtil.isNotEmpty(item)) {
					if ("bankloan".equals(item)) {
						loanTypes.add(LoanTypeEnum.BANKLOAN.getValue());
						loanTypes.add(LoanTypeEnum.BANKSLOAN.getValue());
					} else if ("entrustloan".equals(item)) {
						loanTypes.add(LoanTypeEnum.ENTRUSTLOAN.getValue());
						loanTypes.add(LoanTypeEnum.LINKLEND.getValue());
					} else if ("bond".equals(item)) {
						loanTypes.add(LoanTypeEnum.BOND.getValue());
					} else if ("fl".equals(item) || "finlease".equals(item)) {
						loanTypes.add(LoanTypeEnum.FINLEASE.getValue());
					}
				}
			}
			if (loanTypes.size() > 0) {
				qfilter = new QFilter("loantype", "in", loanTypes);
			}
		}
		return qfilter;
	}

	/**
	 * Collects ids of rows whose loantype BizTypeEnum.isBond accepts, iterating a copy so the data
	 * set passed in can still be used.
	 */
	private Set<Long> getBondIds(DataSet dataSet) {
		Set<Long> ids = new HashSet<>(16);
		dataSet.copy().forEach((o) -> {
			if (BizTypeEnum.isBond(o.getString("loantype"))) {
				ids.add(o.getLong("id"));
			}
		});
		return ids;
	}

	private Set<Long> getDataSetIds(DataSet dataSet) {
		Set<Long> ids = new HashSet<>(16);
		dataSet.copy().forEach((o) -> {
			ids.add(o.getLong("id"));
		});
		return ids;
	}

	/**
	 * One string column, orgname, and no rows; returned when no loan bill matches.
	 */
	public static DataSet createEmptyDs() {
		// 创建最简单的空数据集
		RowMeta rowMeta = new RowMeta(
				new String[]{"orgname"},
				new DataType[]{DataType.StringType}
		);

		return Algo.create("EmptyDataSet")
				.createDataSetBuilder(rowMeta)
				.build();
	}

}
