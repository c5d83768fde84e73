/*
 * Builds a repayment schedule report that lists each loan's upcoming principal repayments and
 * interest payments, with optional subtotal and total rows. queryDataSet first stores the
 * statistics dimension, the repayment date range and the grouping-key lists in instance fields. It
 * then queries bond, finance-lease, bank-loan and syndicated-loan bills, with their repayment-plan
 * or interest entries, through getBillAndEntryDs, and labels each row with year, season and month
 * texts. addSubRowDataSet, addSumRowDataSet and reDealResultDataSet read those stored fields, so
 * they depend on queryDataSet having run first on the same instance. Amounts are split per
 * creditor by a share rate, so one bill can yield several rows.
 */
package kd.tmc.cfm.report.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * 融资管理-还本付息明细表
 */
public class RepaymentDataListPlugin extends AbstractTmcTreeReportDataPlugin {

	/**
	 * Shared select list ending in a comma so each variant can append its own columns; expiredate
	 * prefers renewalexpiredate when it is set.
	 */
	private final static String LOAN_BASE_FIELDS = "id, org.id as companyid, org.name as company,finproduct.id finproductid, finproduct finproduct, billno, bizdate, case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, currency.id currencyid, currency.name currency, currency currencyobj, loancontractbill.number contractbillno, loancontractbill.contractno contractno, lastrepaydate, loantype, notrepayamount notrepayamt, ";
	/**
	 * Plain loans keep the full drawn amount and a constant rate of 1, so their plan amounts are
	 * not scaled later.
	 */
	private final static String LOAN_FIELDS = LOAN_BASE_FIELDS + "drawamount,textcreditor as finorginfo, 1 rate";
	/**
	 * One row per syndicate member: drawamount becomes the member's share and rate its fraction,
	 * e.g. a share of 300 on a 1000 draw gives rate 0.3.
	 */
	private final static String LOAN_SL_FIELDS = LOAN_BASE_FIELDS + "banksyndicate_entry.e_shareamount drawamount, banksyndicate_entry.e_bank.name as finorginfo, banksyndicate_entry.e_shareamount/drawamount rate";
	/**
	 * Keeps the bond's total as sumdrawamount beside each investor's amount, so getBillAndEntryDs
	 * can work out the part not covered by listed investors.
	 */
	private final static String LOAN_BOND_FIELDS = LOAN_BASE_FIELDS + "drawamount as sumdrawamount, investor_entry.e_investamount drawamount, investor_entry.e_investorname as finorginfo, investor_entry.e_investamount/drawamount rate";
	
	/**
	 * Both entry variants alias their date and amount to exrepaydate and examount, so principal
	 * and interest rows share one schema and can be unioned.
	 */
	private final static String AMOUNT_REPYA_FIELDS = ",repayplan_entry.exrepaymentdate as exrepaydate, repayplan_entry.enotrepayamount as examount, 'repay' paymenttype";
	private final static String AMOUNT_INTEREST_FIELDS = ",interest_entry.interesdate as exrepaydate, interest_entry.interestcalamount as examount,'interest' paymenttype";
	/**
	 * Every column except drawamount, finorginfo and rate, so grouping on these collapses all
	 * investors of one bond schedule row into a single row.
	 */
	private final static String GROUPFIELDS = "id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, currencyid, currency, currencyobj, contractbillno, contractno, lastrepaydate, loantype, notrepayamt, exrepaydate, examount, paymenttype, sumdrawamount";
	/**
	 * Column order every branch must share before union; the LOAN_FIELDS and LOAN_SL_FIELDS
	 * selects already produce exactly this order.
	 */
	private final static String SELECTFIELDS = "id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, currencyid, currency, currencyobj, contractbillno, contractno, lastrepaydate, loantype, notrepayamt, drawamount, finorginfo, rate, exrepaydate, examount, paymenttype";
	
	/**
	 * Both set by initParams from the query parameters and read later by the sort and subtotal
	 * steps.
	 */
	private String repayDate;
	private String statDim;

	/**
	 * Nested key lists for year, season and month subtotals, each one level deeper than the
	 * previous; filled by initParams.
	 */
	private List<String> yearGroupFields = null;
	private List<String> seasonGroupFields = null;
	private List<String> monthGroupFields = null;
	
	/**
	 * Entry point: resolves the filter, stores the parameters, then fetches and sorts the schedule
	 * rows.
	 */
	public DataSet queryDataSet(ReportQueryParam param) {
		Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(param);
		setCustomParam(param, paramMap);
		QFilter baseFilter = getBaseFilter();
		QFilter filter = baseFilter.and(ReportFilterParamHelper.initCfmReportFilter(paramMap, getQueryOrgIds(param)));
		// Must run before getOrderByField, which reads statDim.
		initParams(paramMap);
		//1、组织还款日程排序条件
		String[] orderByField = getOrderByField(statDim);
		//2、还款日程数据集
		DataSet initDataSet = this.queryDataSet(paramMap, filter, orderByField);
		// Null only when the warnings parameter selects neither principal nor interest.
		if (initDataSet == null) {
			return ReportCommonHelper.createEmptyDataSet();
		}
		// Text date used as the display column; reDealResultDataSet replaces it on rows where it
		// is null.
		return initDataSet.addField("TO_CHAR(exrepaydate,'yyyy-MM-dd')", "exrepaydatetext");
	}
	
	/**
	 * 对基础数据集进行二次处理
	 * @param dataSet
	 * @param queryParam
	 * @return
	 */
	public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {		
		// Final sort that places subtotal rows after the detail rows they summarise.
		if (dataSet == null || dataSet.isEmpty()) {
			return dataSet;
		}
		// Within a year, rows sort by sumField (year subtotals carry 3 there), then season and
		// seasonsort (season subtotals carry 2, others 0), then month and monthsort (month
		// subtotals carry 1), so each subtotal lands after its own group.
		if (statDim.equals("finproductfinorginfo")) {
			dataSet = dataSet.orderBy(new String[] { "finproduct desc", "finorginfo", "year", sumField, "season", "seasonsort", "month", "monthsort", "exrepaydate", "billno" });
		} else if (statDim.equals("finproductfinorgcomp")) {
			dataSet = dataSet.orderBy(new String[] { "finproduct desc", "finorginfo", "company", "year", sumField, "season", "seasonsort", "month", "monthsort", "exrepaydate", "billno" });
		} else {
			// Any other dimension sorts by company only when it is "company", otherwise by
			// finorginfo, matching initParams.
			String groupFields = "company".equals(statDim)?"company":"finorginfo";
			dataSet = dataSet.orderBy(new String[] { groupFields +" "+"desc", "year", sumField, "season", "seasonsort", "month", "monthsort", "exrepaydate", "billno" });
		}
		dataSet = dataSet.addFields(new String[] {"currencyid", "statcurrency"}, new String[] {"cny_original", "cny"});
		//还款日即便为为空也是显示还款类别名称,此处做控制
		return dataSet.updateField("exrepaydatetext", "case when exrepaydatetext is null then paymenttype else exrepaydatetext end");
	}
	
	/**
	 * Group keys start with the dimension columns and add year, season and month in turn;
	 * finproductfinorgcomp inserts company after finorginfo.
	 */
	private void initParams(Map<String, Object> paramMap) {
		this.statDim = (String) paramMap.get("statdim");
		this.repayDate = (String) paramMap.get("repaydateranges");
		if ("finproductfinorginfo".equals(this.statDim)) {
			this.yearGroupFields = Arrays.asList("finproduct", "finorginfo", "year");
			this.seasonGroupFields = Arrays.asList("finproduct", "finorginfo", "year", "season");
			this.monthGroupFields = Arrays.asList("finproduct", "finorginfo", "year", "season", "month");
		} else if ("finproductfinorgcomp".equals(this.statDim)) {
			this.yearGroupFields = Arrays.asList("finproduct", "finorginfo", "company", "year");
			this.seasonGroupFields = Arrays.asList("finproduct", "finorginfo", "company", "year", "season");
			this.monthGroupFields = Arrays.asList("finproduct", "finorginfo", "company", "year", "season", "month");
		} else {
			String groupFields = "company".equals(this.statDim)?"company":"finorginfo";
			this.yearGroupFields = Arrays.asList(groupFields, "year");
			this.seasonGroupFields = Arrays.asList(groupFields, "year", "season");
			this.monthGroupFields = Arrays.asList(groupFields, "year", "season", "month");
		}
	}

	/**
	 * Columns that queryDataSet emits with the _original suffix, holding amounts in the bill's own
	 * currency.
	 */
	protected List<String> orinalAmountField() {
		return Arrays.asList("examount_original", "drawamount_original", "notrepayamt_original");
	}

	/**
	 * Keeps the text before the first underscore, e.g. "examount_original" gives "examount".
	 */
	protected String getReportField(String field) {
		return field.split("_")[0];
	}

	protected String getCurrencyField() {
		return "currencyid";
	}

	/**
	 * 组织还款日程排序条件
	 * 
	 * @param statdim
	 * @return
	 */
	private String[] getOrderByField(String statdim) {
		// Keys mirror the leading group keys of initParams so detail rows come out grouped the
		// same way.
		String[] orderByField = null;
		switch (statdim) {
			case "finproductfinorginfo":
				orderByField = new String[] { "finproduct", "finorginfo" };
				break;
			case "finproductfinorgcomp":
				orderByField = new String[] { "finproduct", "finorginfo", "company" };
				break;
			case "company":
				orderByField = new String[] { "company" };
				break;
			case "finorginfo":
				orderByField = new String[] { "finorginfo" };
				break;
		}
		return orderByField;
	}

	//===========二次处理 开始===========
	//1、自定义合计行名称字段
	public String sumNameField() {
		// Subtotal and total labels are written into paymenttype.
		return "paymenttype";
	}
	
	//2、自定义合计行合计字段(即合计行哪些金额字段需要进行合计)
	public List<String> sumAmountFields() {
		// Only the plan amount is summed; drawamount and notrepayamt stay empty on subtotal rows.
		return Collections.singletonList("examount");
	}
	
	//3、添加小计行 并按参数 设置小计是否显示
	@Override
	protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
		Boolean isShowSubTotal = (Boolean) paramMap.get("filter_isshowsubtotal");
		// Detail rows get 0 in both sort columns so subtotal rows, which get 1 or 2, sort after
		// them.
		bizDs = bizDs.addFields(new String[] {"0", "0"}, new String[] {"seasonsort", "monthsort"});
		DataSet endDataSet = bizDs;
		if (isShowSubTotal) {
			String subNameField = this.subNameField();
			List<String> sumFields = this.sumAmountFields();
			DataSet dataSetMonth;
			DataSet dataSetSeason;
			DataSet dataSetYear;
			// Which subtotals appear depends on the date range: week ranges get none, a single
			// month gets month subtotals, a quarter gets season and month, a year gets year and
			// season, custom gets season only; any other value adds nothing.
			switch (repayDate) {
				case "thisweek":
				case "nextweek":
					break;
				case "thismonth":
					// The month column's value becomes the row's label; monthsort 1 puts it after
					// that month's detail rows.
					dataSetMonth = addTotalDataSet(bizDs, monthGroupFields, sumFields, subNameField, "month", "0");
					dataSetMonth = dataSetMonth.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"0", "1"});
					endDataSet = bizDs.union(dataSetMonth);
					break;
				case "thisquarter":
					dataSetSeason = addTotalDataSet(bizDs, seasonGroupFields, sumFields, subNameField, "season", "0");
					dataSetMonth = addTotalDataSet(bizDs, monthGroupFields, sumFields, subNameField, "month", "0");
					dataSetSeason = dataSetSeason.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"2", "0"});
					dataSetMonth = dataSetMonth.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"0", "1"});
					endDataSet = bizDs.union(new DataSet[] {dataSetSeason, dataSetMonth});
					break;
				case "thisyear":
					// 3 goes into the sumField column so the year subtotal sorts after the rest of
					// its year.
					dataSetYear = addTotalDataSet(bizDs, yearGroupFields, sumFields, subNameField, "year", "3");
					dataSetSeason = addTotalDataSet(bizDs, seasonGroupFields, sumFields, subNameField, "season", "0");
					dataSetYear = dataSetYear.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"0", "0"});
					dataSetSeason = dataSetSeason.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"2", "0"});
					endDataSet = bizDs.union(new DataSet[] {dataSetSeason, dataSetYear});
					break;
				case "nextmonth":
					dataSetMonth = addTotalDataSet(bizDs, monthGroupFields, sumFields, subNameField, "month", "0");
					dataSetMonth = dataSetMonth.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"0", "1"});
					endDataSet = bizDs.union(dataSetMonth);
					break;
				case "custom":
					dataSetSeason  = addTotalDataSet(bizDs, seasonGroupFields, sumFields, subNameField, "season", "0");
					dataSetSeason = dataSetSeason.updateFields(new String[] {"seasonsort", "monthsort"}, new String[] {"2", "0"});
					endDataSet = bizDs.union(dataSetSeason);
					break;
			}
		}
		return endDataSet;
	}
	
	@Override
	protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
		Boolean isShowTotal = (Boolean) paramMap.get("filter_isshowtotal");
		if (isShowTotal) {
			//总计行的rowLevel为4
			DataSet dataSetSum = addTotalDataSet(bizDs.copy().filter("sumlevel=0 and level=1"), Collections.singletonList(sumField), sumAmountFields(),
					"paymenttype", "'" + this.getTotalMsg() + "'", "4");
			bizDs =  bizDs.union(dataSetSum);
		}
		return bizDs;
	}
	//===========二次处理 结束===========
	
	/**
	 * 统计- 还本付息明细（分类汇总）-取数
	 * @param paramMap 过滤参数
	 * @param filter 基础过滤信息
	 * @param orderByField 排序字段
	 * @return
	 */
	private DataSet queryDataSet(Map<String, Object> paramMap, QFilter filter, String[] orderByField) {
		DataSet loanBillRepayDs = null;
		DataSet loanBillInterestDs = null;

		// Principal rows are fetched when warnings is empty or contains "payprincipal".
		if (isNeedWarn(paramMap, "payprincipal")) {
			// 本金
			QFilter repayFilter = filter.copy().and(queryPlanQFilter(paramMap, "repayplan_entry.exrepaymentdate"));
			// Skips plan entries with nothing left to repay.
			repayFilter.and(new QFilter("repayplan_entry.enotrepayamount", ">", 0));
			loanBillRepayDs = getBillAndEntryDs(paramMap, repayFilter, AMOUNT_REPYA_FIELDS);
		}

		if (isNeedWarn(paramMap, "payinterest")) {
			// 利息
			filter = filter.and(queryPlanQFilter(paramMap, "interest_entry.interesdate"));
			// Only interest entries whose intstate is "0".
			filter.and(new QFilter("interest_entry.intstate", "=", "0"));
			loanBillInterestDs = getBillAndEntryDs(paramMap, filter, AMOUNT_INTEREST_FIELDS);
		}

		DataSet repayAndInterestDs = null;
		// Merges whichever branches ran; stays null when neither did.
		if (loanBillRepayDs == null) {
			repayAndInterestDs = loanBillInterestDs;
		} else if (loanBillInterestDs == null) {
			repayAndInterestDs = loanBillRepayDs;
		} else {
			repayAndInterestDs = loanBillRepayDs.union(loanBillInterestDs);
		}

		if (repayAndInterestDs != null) {
			// Builds label texts from the date, e.g. a 2024-05-10 row gets the year text, the year
			// word and the second-quarter label as season, and "2024"+year word+"05"+month label
			// as month. Plan amounts are scaled by rate, so 1000 with a 0.3 share becomes 300,
			// while drawamount is already the share.
			return repayAndInterestDs.select(new String[] {
				"concat(concat(TO_CHAR(exrepaydate,'yyyy'),'" + getYearstrMsg() + "'),"//
					+ "case when MONTH(exrepaydate) >= 1 and MONTH(exrepaydate) <= 3 then '"+getQuarterFirstMsg()+"'"//
					+ "when MONTH(exrepaydate) >= 4 and MONTH(exrepaydate) <= 6 then '"+getQuarterSecMsg()+"'"//
					+ "when MONTH(exrepaydate) >= 7 and MONTH(exrepaydate) <= 9 then'"+getQuarterThirdMsg()+"'"//
					+ "else'"+getQuarterForthMsg()+"' end) as season", //
				"concat( TO_CHAR(exrepaydate,'yyyy'),'" + getYearTotalMsg() + "')as year",
				"concat( TO_CHAR(exrepaydate,'yyyy'),'" + getYearstrMsg() + "',TO_CHAR(exrepaydate,'MM'),'" + getMonthTotalMsg() + "') as month",//
				"id", "companyid", "company", "finorginfo", "finproductid", "finproduct", //
				"currencyid", "currency", "currencyobj", "billno", "drawamount as drawamount_original", "bizdate", "expiredate", "contractbillno",//
				"contractno", "exrepaydate","examount*rate as examount_original", "notrepayamt*rate notrepayamt_original", //
				"( case when paymenttype='repay' then '" + getRepaymentMsg() + "' else '" + getInterestMsg()+ "' end ) as paymenttype"})
				.orderBy(orderByField);
		}
		return repayAndInterestDs;
	}

	/**
	 * Collects bond, finance-lease, bank-loan and syndicated rows in the SELECTFIELDS layout, with
	 * the given entry fields appended to each query.
	 */
	private DataSet getBillAndEntryDs(Map<String, Object> paramMap, QFilter filter, String fields) {
		//债券债权人
		QFilter bondCredFilter = TradeFinanceRptHelper.getBondCreditorFilter(paramMap);
		//债券的非100%的其他融资机构出借金额
		DataSet bondBillDs = QueryServiceHelper.queryDataSet("cfmLoanBill", "cfm_loanbill_bond",
			LOAN_BOND_FIELDS + fields, new QFilter[]{filter, bondCredFilter}, null);

		// Label for the creditor bucket covering bond amounts not assigned to a listed investor.
		String otherName = ResManager.loadKDString("其它","RepaymentSumDataListPlugin_0","tmc-cfm-report",new Object[]{});
		// Replaces nulls from bonds without investor entries: amount and rate 0 and the
		// other-creditor label. The case expressions contain no commas, so the later split on ","
		// stays valid.
		final String SELECTS = "id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, "
				+ "currencyid, currency, currencyobj, contractbillno,contractno, lastrepaydate, loantype, "
				+ "notrepayamt, sumdrawamount, exrepaydate, examount, paymenttype,"
				+ "case when drawamount is null then 0 else drawamount end as drawamount, "
				+ "case when rate is null then 0 else rate end as rate, "
				+ "case when finorginfo is null then '"+otherName+"' else finorginfo end as finorginfo";

		bondBillDs = bondBillDs.select(SELECTS.split(","));
		Object creditorId = paramMap.get("filter_creditorid");
		boolean onlyOther = TradeFinanceRptHelper.isOnlyOther(creditorId);
		boolean isOther = TradeFinanceRptHelper.isAddOther(paramMap);

		if (isOther) {
			 // Sums investor amounts and rates per bond schedule row. E.g. a 1000 bond with
			 // investors of 600 and 300 gives drawamount 900, rate 0.9, and survives because 900
			 // differs from 1000.
			 final DataSet otherDS = bondBillDs.copy().filter("rate!=1").groupBy(GROUPFIELDS.split(",")).sum("drawamount").sum("rate").finish()
					.filter("rate!=1 and sumdrawamount!=drawamount");

			// Turns that sum into the remainder, 100 at rate 0.1 in the example, under the
			// other-creditor label; finorginfo must be added because grouping dropped it.
			final DataSet otherDs = otherDS.updateField("rate", "1-rate").updateField("drawamount", "sumdrawamount-drawamount")
					.addField("'"+otherName+"'", "finorginfo").select(SELECTS.split(","));

			// With only the other-creditor bucket requested, listed investors are discarded.
			if (onlyOther) {
				bondBillDs = otherDs;
			} else {
				bondBillDs = bondBillDs.union(otherDs);
			}
		}
		// Drops zero-amount rows, such as bonds with no investor entry, and aligns to SELECTFIELDS
		// for the unions below.
		bondBillDs = bondBillDs.filter("drawamount>0").select(SELECTFIELDS.split(","));
		// Bond-only callers stop here.
		if(Boolean.TRUE.equals(paramMap.get("isloanbillbondonly"))){
			return bondBillDs;
		}

		QFilter credFilter = TradeFinanceFilterHelper.initCriditorFilter(paramMap);
		DataSet flLoanBillDs = null;
		if(!onlyOther){
			// 融资租赁
			QFilter loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.FINLEASE.getValue());
			// Lease bills use LOAN_FIELDS, so their rate is 1 and amounts are unsplit.
			flLoanBillDs = QueryServiceHelper.queryDataSet("cfmLoanBill", "cfm_loanbill",
					LOAN_FIELDS + fields, new QFilter[]{filter, loandTypeFilter, credFilter}, null);
			if(Boolean.TRUE.equals(paramMap.get("isloanbillflonly"))){
				return flLoanBillDs;
			}
		}
		QFilter loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.BANKLOAN.getValue());
		QFilter loanFilter = loandTypeFilter.copy();
		if(onlyOther){
			loanFilter.and(new QFilter("creditortype","=", CreditorTypeEnum.OTHER.getValue()));
		}
		DataSet loanBillDs = null;
		// 非100%其他融资机构借款合同
		if(!TradeFinanceRptHelper.isOnlyOther(creditorId)){
			// Bank loans are filtered by loan type and the creditor filter and also use rate 1.
			loanBillDs = QueryServiceHelper.queryDataSet("cfmLoanBill", "cfm_loanbill",
					LOAN_FIELDS + fields, new QFilter[]{filter, loanFilter, credFilter}, null);
		}

		DataSet slBillDs = null;
		if(!onlyOther){
			QFilter slCredFilter = TradeFinanceRptHelper.getSlCreditorFilter(paramMap);
			// 非100%其他融资机构银团贷款
			slBillDs = QueryServiceHelper.queryDataSet("cfmLoanBill", "cfm_loanbill",
					LOAN_SL_FIELDS + fields, new QFilter[]{filter, slCredFilter}, null);
		}

		// Empty result sets are skipped; all parts share the SELECTFIELDS column order, which the
		// unions need.
		DataSet resData = bondBillDs;
		if(loanBillDs!=null&&!loanBillDs.isEmpty()){
			resData = resData.union(loanBillDs);
		}
		if(slBillDs!=null&&!slBillDs.isEmpty()){
			resData = resData.union(slBillDs);
		}
		if(flLoanBillDs!=null&&!flLoanBillDs.isEmpty()){
			resData = resData.union(flLoanBillDs);
		}
		return resData.filter("drawamount>0");
	}

	/**
	 * 获取自定义参数中选择的预警条件，如果为空，则全部输出
	 * @param paramMap 过滤条件
	 * @param warnStr 过滤值
	 */
	private boolean isNeedWarn(Map<String, Object> paramMap,String warnStr){
		// Plain substring test, so "payprincipal,payinterest" enables both; null or empty enables
		// both.
		String warnings = (String) paramMap.get("warnings");
		if (EmptyUtil.isEmpty(warnings)) {
			return true;
		}else{
			if(warnings.contains(warnStr)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Groups rowSet by the given keys and sums the given columns. The name field gets the
	 * expression passed as season, the sumField column gets order_str, and other columns become
	 * NULL. Output keeps rowSet's column order so it can be unioned back.
	 */
	protected DataSet addTotalDataSet(DataSet rowSet, List<String> gruopFields, List<String> sumFields, String sumNameField, String season, String order_str) {
		// Groups a copy because rowSet is still read afterwards, here for its row meta and by the
		// caller's union.
		DataSet dsTemp = rowSet.copy();
		GroupbyDataSet gdsTemp = dsTemp.groupBy(gruopFields.toArray(new String[gruopFields.size()]));
		for (String sumField : sumFields) {
			gdsTemp.sum(sumField);
		}
		final DataSet ds = gdsTemp.finish();
		final List<String> selectField = new LinkedList<>();
		Field[] fields = rowSet.getRowMeta().getFields();
		for (Field field : fields) {
			if (!gruopFields.contains(field.getName()) && !sumFields.contains(field.getName())) {
				if (field.getName().equals(sumNameField)) {
					selectField.add(season + " as " + field.getName());
				} else if (field.getName().equals(sumField)) {
					selectField.add(order_str + " as "+sumField);
				} else {
					selectField.add("NULL as " + field.getName());
				}
			} else {
				selectField.add(field.getName());
			}
		}
		return ds.select(String.join(",", selectField));
	}

	/**
	 * Combines an optional account-bank match, applied only when the id is present and non-zero,
	 * with the selected date range applied to datefield.
	 */
	public static QFilter queryPlanQFilter(Map<String, Object> paramMap, String datefield) {
		QFilter actfilter = null;
		Long actId = (Long) paramMap.get("accountbank");
		if (actId != null && actId.intValue() != 0) {
			actfilter = new QFilter("accountbank", "=", actId);
		}
		QFilter repayDateFilter = ReportFilterParamHelper.buildDateRangesFilter((String) paramMap.get("repaydateranges"), datefield,
				"repaydateranges", paramMap);
		return actfilter == null ? repayDateFilter : actfilter.and(repayDateFilter);
	}

	/**
	 * Only bills whose drawtype is drawn or partly repaid and that have a non-zero org.
	 */
	public static QFilter getBaseFilter() {
		QFilter filter = new QFilter("drawtype", "in",
				Arrays.asList(new String[] { DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue() }))
						.and("org", "!=", 0);
		return filter;
	}
	
	/**
	 * Localized labels; the period labels are embedded as quoted literals in the select
	 * expressions of queryDataSet.
	 */
	private String getRepaymentMsg() {
		return ResManager.loadKDString("偿还本金", "RepaymentDataListPlugin_8", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getYearstrMsg() {
		return ResManager.loadKDString("年", "RepaymentDataListPlugin_11", "tmc-cfm-report", new Object[0]);	
	}

	private String getInterestMsg() {
		return ResManager.loadKDString("付利息", "RepaymentDataListPlugin_9", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getQuarterFirstMsg() {
		return ResManager.loadKDString("1季度小计", "RepaymentDataListPlugin_12", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getQuarterSecMsg() {
		return ResManager.loadKDString("2季度小计", "RepaymentDataListPlugin_13", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getQuarterThirdMsg() {
		return ResManager.loadKDString("3季度小计", "RepaymentDataListPlugin_14", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getQuarterForthMsg() {
		return ResManager.loadKDString("4季度小计", "RepaymentDataListPlugin_21", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getYearTotalMsg() {
		return ResManager.loadKDString("年小计", "RepaymentDataListPlugin_16", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getMonthTotalMsg() {
		return ResManager.loadKDString("月小计", "RepaymentDataListPlugin_18", "tmc-cfm-report", new Object[0]);	
	}
	
	private String getTotalMsg() {
		return ResManager.loadKDString("合计", "RepaymentDataListPlugin_10", "tmc-cfm-report", new Object[0]);	
	}
	
	/**
	 * Copies at most one flag into paramMap; when both are present the bond-only flag wins and the
	 * lease-only flag is ignored.
	 */
	private void setCustomParam(ReportQueryParam param, Map<String, Object> paramMap) {
		Map<String, Object> customParam = param.getCustomParam();
		if (customParam.containsKey("isloanbillbondonly")){
			paramMap.put("isloanbillbondonly", customParam.get("isloanbillbondonly"));
		} else if (customParam.containsKey("isloanbillflonly")) {
			paramMap.put("isloanbillflonly", customParam.get("isloanbillflonly"));
		}		
	}
}
