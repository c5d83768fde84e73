/*
 * Produces the summary version of the entrusted-loan report. Loan bills are grouped and summed by
 * the statistics dimension chosen in the filter. The `statDim` and `showStep` fields are set in
 * `queryDataSet` and read by the overridden hooks (org tree, group fields, sub-name field and the
 * currency flags). Those hooks therefore return the default behaviour until `queryDataSet` has set
 * the two fields. For the creditor-and-currency dimension shown step by step, amounts are
 * converted to the statistics currency here, and then the totals are rolled up per creditor.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class EnterpiseFinanceSumDataListPlugin extends TradeFinanceSumDataListPlugin {
	private static Log logger = LogFactory.getLog(EnterpiseFinanceSumDataListPlugin.class);

	/**
	 * Defaults to "org" and is overwritten with the `filter_statdim` value on every query.
	 */
	private String statDim = "org";
	private boolean showStep = false;

	/**
	 * `userate` is fixed at 1, and the repayment columns start at 0 for each loan row.
	 */
	protected static final String LOAN_FIELDS =
			"id, id loanbillid, debtor orgid, textdebtor orgname,loantype,finproduct.name finproductname, " + "creditortype as fincreditortype, currency loancurrency, currency.name loancurrencyname, "
					+ "creditortype, creditorg creditorid, drawamount,drawamount drawamount1, "
					+ "1 userate, creditorg.name creditorname,0 repayamt,0 repayamt1,0 notrepayamt";

	@Override
	public DataSet queryDataSet(ReportQueryParam queryParam) {
		Map<String, Object> paramMap = transQueryParam(queryParam);
		initParams(paramMap);
		DataSet ds = getLoanBillDS(queryParam, paramMap, null);
		if (ds.isEmpty()) {
			return TradeFinanceRptHelper.createEmptyDS();
		}

		// statDim and showStep are instance fields set per query;
		// the overridden hooks below read the values this query set.
		statDim = (String) paramMap.get("filter_statdim");

		// 维度中包含债权人，需分组读取
		List<String> containLoanerDim = Arrays.asList("orgname,creditorname,loancurrencyname", "creditorname,orgname,loancurrencyname",
				"creditorname,loancurrencyname");
		// Dimensions that include the creditor need `creditorid` in the group key, so that totals
		// are not merged across creditors.
		if (containLoanerDim.contains(statDim)) {
			groupFields.add("creditorid");
		}
		ds = TradeFinanceRptHelper.addPaidAmtField(ds, cutoffdate);

		// 展示方式 ： 逐步展开/逐键展开
		showStep ="step".equals(paramMap.get("filter_showttype"));
		// The step view of creditor by currency groups the amounts once and converts them at the
		// exchange rate joined on the loan currency. It then sums the four amount columns per
		// creditor only, and leaves `creditorname` null so that it can be filled in later.
		if("creditorname,loancurrencyname".equals(statDim) && showStep){// 债权人——逐步展开
			ds = TradeFinanceRptHelper.groupAndSumDataSet(ds, groupFields.toArray(new String[0]), AMT_FIELDS);
			DataSet exchangeRateSet = getExChangeRateDs(ds, paramMap);

			// 按汇率折算统计币金额
			String unit = (String) paramMap.get("filter_currencyunit");
			// Both flags are passed as true, because in this mode `isNeedDimCurrency` and
			// `isNeedCurrencyUnit` return false and the conversion is done here instead.
			String[] selectFields = initSelectFields(ds, unit, true, true);
			ds = ds.leftJoin(exchangeRateSet).on(getCurrencyField(), "tarcurrency")
					.select(selectFields)
					.finish();
			ds = TradeFinanceRptHelper
					.groupAndSumDataSet(ds, new String[] {"creditorid"},
							new String[] {"drawamount", "drawamount_statccy", "unpaidamt", "unpaidamt_statccy"})
					.addNullField("creditorname");
		}else {
			// 不含借款人的维度，不按组织分组
			List<String> noBorrowerDim = Arrays.asList("creditorname,loancurrencyname", "fincreditortype,loancurrencyname", "loancurrencyname",
					"finproductname,loancurrencyname");
			ArrayList<String> list = new ArrayList<>(groupFields);
			if (noBorrowerDim.contains(statDim)) {
				// Dimensions without a borrower drop `orgid` from a copy of the group list, so
				// that loans of different organisations are summed together.
				list.remove("orgid");
			}
			ds = TradeFinanceRptHelper.groupAndSumDataSet(ds, list.toArray(new String[0]), AMT_FIELDS);
		}

		return ds;
	}

	public Pair<String, String> getBizAndReportOrgProp() {
		// For the creditor-by-currency dimension, the creditor id and name serve as the
		// organisation key and label. In every other case the default org properties are used.
		return "creditorname,loancurrencyname".equals(statDim) ? Pair.of("creditorid", "creditorname") : Pair.of("org", "orgtext");
	}

	@Override
	protected boolean isNeedOrgTree() {
		// 债权人展开时，才显示债权人树
		return "creditorname,loancurrencyname".equals(statDim);
	}

	@Override
	public List<String> groupFields() {
		List<String> groupFields = super.groupFields();
		// For the creditor-by-currency dimension, the inherited list is emptied and grouping is by
		// statistics currency only.
		if ("creditorname,loancurrencyname".equals(statDim)) {// 债权人——币种
			groupFields.clear();
			groupFields.add("statcurrency");
		}
		return groupFields;
	}

	@Override
	public String subNameField() {
		String subNameField = super.subNameField();
		if ("creditorname,loancurrencyname".equals(statDim)) {
			return "creditorname";
		}
		return subNameField;
	}

	protected boolean isNeedDimCurrency() {
		// 逐步展开时，统计币别单位在分组排序后进行处理
		return !showStep;
	}

	protected boolean isNeedCurrencyUnit() {
		return !showStep;
	}

	@Override
	protected DataSet getLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap, QFilter qFilter) {
		String algoKey = this.getClass().getName();
		QFilter qf = new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
		qf.and(new QFilter("creditorg", ">", 0L)).and(new QFilter("creditortype", "in",
				Arrays.asList(new String[] {CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.SETTLECENTER.getValue()})));// 内部单位，资金中心的

		qf.or(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));
		// Unlike the detail query, settlement-centre creditors are excluded here, on the outer
		// filter. Loans whose settlement status is still "addnew" are also excluded below.
		qf.and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
		List<Long> orgIds = getQueryOrgIds(queryParam);
		qf.and(loanBillQFilter(paramMap, orgIds));
		// 借款附加条件
		qf.and(getCreditorFilter(paramMap));

		qf.and(new QFilter("loantype", "in", Arrays.asList(new String[] {"entrust", "ec"})));// 委托贷款贷款
		qf.and(new QFilter("settlestatus", "!=", "addnew"));
		logger.info("EnterpiseSum:query" + qf.toString());
		return QueryServiceHelper.queryDataSet(algoKey + "_queryloan", "cim_invest_loanbill", LOAN_FIELDS, new QFilter[] {qf},
				null);
	}

	public static QFilter loanBillQFilter(Map<String, Object> paramMap, List<Long> orgIds) {
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		Boolean includeClose = (Boolean) paramMap.get("filter_includecloseout");
		// The closing-state rule matches the detail report: loans with no closing date or a later
		// closing date are kept, and so are earlier-closed loans with an unrepaid amount that were
		// not closed out by a closeout draw.
		if (!includeClose) {
			// 排除已结息或已关闭的且期末未还款
			QFilter noCloseOffDate = new QFilter("closeoffdate", "=", null);
			Date cutOffDate = ReportCommonHelper.getCutOffDate(paramMap);
			// 截至日期前结息不包含期末余额全额还款的
			QFilter lessThanCutOffDate =
					new QFilter("closeoffdate", "<=", cutOffDate).and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue())).and(
							new QFilter("notrepayamount", ">", BigDecimal.ZERO));
			QFilter largeThanCutOffDate = new QFilter("closeoffdate", ">", cutOffDate);
			qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
		}
		// The creditor organisation must be in the organisations allowed for the query.
		qFilter.and(new QFilter("creditorg.id", "in", orgIds));
		qFilter.and(TradeFinanceRptHelper.initBizdateFitler(paramMap));
		qFilter.and(TradeFinanceRptHelper.initCurrencyFilter(paramMap));
		return qFilter;
	}

	public static QFilter getCreditorFilter(Map<String, Object> paramMap) {
		String debtorType = (String) paramMap.get("filter_creditortype");
		String debtorIdStr = (String) paramMap.get("filter_creditorid");
		// Starts from an always-true condition, so the optional debtor conditions can each be
		// ANDed on, or none at all.
		QFilter creditorFilter = QFilter.of("1==1");
		if (EmptyUtil.isNoEmpty(debtorType)) {
			creditorFilter.and(new QFilter("debtortype", "in", Arrays.asList(debtorType.split(";"))));
		}

		String debtorStr = (String) paramMap.get("filter_creditor");
		// A name is matched as a substring only when no debtor id was chosen. Unlike the detail
		// report, an id of "0" gets no exact-name case: it is parsed as debtor id 0.
		if (EmptyUtil.isNoEmpty(debtorStr) && EmptyUtil.isEmpty(debtorIdStr)) {
			creditorFilter.and("textdebtor", "like", "%" + debtorStr + "%");
		}
		if (EmptyUtil.isNoEmpty(debtorIdStr)) {
			long[] debtorIds = Arrays.asList(debtorIdStr.split(";")).stream().mapToLong(Long::parseLong).toArray();
			creditorFilter.and("debtor", "in", debtorIds);
		}
		return creditorFilter;
	}

	protected String getCurrencyField() {
		return "loancurrency";
	}

	// 初始化有汇率字段
	private String[] initSelectFields(DataSet bizDataSet, String unit, boolean isNeedCurrencyUnit,
			boolean isNeedDimCurrency) {
		List<String> amountFields = orinalAmountField();
		String[] oralfields = bizDataSet.getRowMeta().getFieldNames();
		List<String> fieldList = new ArrayList<>(oralfields.length);
		// 原币字段
		for (String field : oralfields) {
			// Non-amount fields are copied once, in their original order, and the amount fields
			// are left for the loop below.
			if (!fieldList.contains(field) && !amountFields.contains(field)) {
				fieldList.add(field);
			}
		}
		// 原币 或 原币单位转换
		for (String field : amountFields) {
			if (isNeedCurrencyUnit) {
				// With unit "10000", `drawamount` becomes "drawamount / 10000 drawamount", which
				// scales the value while keeping its name.
				fieldList.add(String.format(field + " / %s " + field, unit));
			} else {
				fieldList.add(field);
			}
			// 统计本位币字段
			if (isNeedDimCurrency) {
				if (isNeedCurrencyUnit) {
					// The statistics-currency value is the original amount times the joined rate,
					// optionally divided by the unit, and its alias comes from `getReportField`.
					fieldList.add(String.format("(" + field + " * rate) / %s " + getReportField(field),
							unit));
				} else {
					fieldList.add("(" + field + " * rate) " + getReportField(field));
				}
			}
		}

		if (isNeedDimCurrency) {
			// 汇率、目标币种
			fieldList.add("tarcurrency");
			fieldList.add("rate");
		}

		return fieldList.toArray(new String[0]);
	}

	@Override
	protected String[] orderFields() {
		// Rows are ordered by the sum field first and then by creditor id, so that rows with the
		// same sum value stay in a fixed order.
		return new String[] {sumField, "creditorid"};
	}

}
