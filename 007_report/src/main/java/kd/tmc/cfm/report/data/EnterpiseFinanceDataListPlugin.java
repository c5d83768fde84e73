/*
 * Builds the detail dataset for an entrusted-loan report taken from investment loan bills. The
 * loan query is filtered by audit status, closing state against the cutoff date, the business
 * date, the currency, the creditor organisation and the debtor options. Repaid principal, paid
 * interest and interest rate are then left-joined on by loan bill id. The two public static filter
 * builders read the same report parameter map that `queryDataSet` converts and passes to
 * `initParams` before the query.
 */
package kd.tmc.cfm.report.data;

import java.math.BigDecimal;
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
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EnterpiseFinanceDataListPlugin extends TradeFinanceDataListPlugin {
	private static Log logger = LogFactory.getLog(EnterpiseFinanceDataListPlugin.class);

	protected static final String LOANBILL_FORM_PROPS = "id, id as loanbillid, '' as summarycol,"
	        + "org.id as orgid,textdebtor as fincompanyname,creditortype as fincreditortype,bizdate as drawdate, "
	        + "case when renewalexpiredate is null then expiredate else renewalexpiredate end expiredate, "
	        + " billno as loanbillno, finproduct.name as finproductname, creditorg.name as fincreditorname, "
	        + "loantype,amount,payinterestamount+calculaterateamount estinterestamt, "
	        + "0 as findebtslevel,creditortype,creditorg as creditorid, currency as loancurrency, currency.name as loancurrencyname, "
	        + "drawamount, drawamount as drawamount1, interesttype,0 repayamt,0 repayamt1,0 notrepayamt,"
	        + "loancontractbill.contractno as contractno,loancontractbill.currency as concurrency, "
	        + "loancontractbill.guarantee as guaranteeway, loancontractbill.amount as contractamt, "
	        + "settleintmode, repaymentway,term,basis,cleardate";

	@Override
	public DataSet queryDataSet(ReportQueryParam queryParam) {
		Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(queryParam);
		initParams(paramMap);

		DataSet loanBillDS = queryLoanBillDS(queryParam, paramMap);
		// With no matching loan bills the method returns a prepared empty dataset and skips every
		// join below.
		if (loanBillDS.isEmpty()) {
			return TradeFinanceFilterHelper.createEmptyDS();
		}
		// Sums repayments per loan up to the cutoff date, giving one `repayamt` row per `loanid`.
		DataSet repaymentDS = TradeFinanceFilterHelper.repaymentDs(loanBillDS, cutoffdate).groupBy(new String[] {"loanid"}).sum("repayamt")
				.finish();
		if (repaymentDS != null) {
			// The left join keeps loans that have no repayment, and those rows get a null
			// `paidamt`. The next line turns that null into 0, so that the `drawamount-paidamt`
			// subtraction stays numeric.
			loanBillDS = loanBillDS.leftJoin(repaymentDS).on("loanbillid", "loanid").select(loanBillDS.getRowMeta().getFieldNames(),
					new String[] {"repayamt as paidamt"}).finish();
			loanBillDS = loanBillDS.updateField("paidamt", "case when paidamt=null then 0 else paidamt end");
		} else {
			loanBillDS = loanBillDS.addField("0", "paidamt");
		}
		// Outstanding principal is the drawn amount less repayments; for example, 100 drawn minus
		// 30 repaid gives 70.
		loanBillDS = loanBillDS.addField("drawamount-paidamt", "unpaidamt");

		List<Long> loanBillIds = TradeFinanceFilterHelper.getloanBillIds(loanBillDS, "loanbillid");
		Class clazz = this.getClass();

		DataSet interestDS = TradeFinanceFilterHelper.interestDS(loanBillIds, cutoffdate, clazz);
		// Adds paid interest in the same way: a loan with no interest rows gets 0, and
		// `unpaidintamt` is the estimated interest less the paid interest.
		loanBillDS = loanBillDS.leftJoin(interestDS).on("loanbillid", "loanbillid")
				.select(loanBillDS.getRowMeta().getFieldNames(), new String[] {"paidintamt"}).finish()
				.updateField("paidintamt", "case when paidintamt=null then 0 else paidintamt end").addField("estinterestamt-paidintamt", "unpaidintamt");

		// "综合收益率"
		DataSet interestRateDS = TradeFinanceFilterHelper.interestRateDS(loanBillIds, cutoffdate, clazz);
		loanBillDS = loanBillDS.leftJoin(interestRateDS).on("loanbillid", "loanbillid")
				.select(loanBillDS.getRowMeta().getFieldNames(), new String[] {"intrate"}).finish();

		// 修正未还本金、未还利息为0
		loanBillDS = loanBillDS.updateField("unpaidamt", "case when unpaidamt>0 then unpaidamt else 0 end").updateField("unpaidintamt",
				"case when unpaidintamt>0 then unpaidintamt else 0 end");

		loanBillDS = addFeeAmtDs(loanBillDS, loanBillIds);

		return loanBillDS;
	}

	@Override
	public DataSet queryLoanBillDS(ReportQueryParam queryParam, Map<String, Object> paramMap) {
		List<String> extendedColumns = getExtendedColumnKeys(queryParam);
		String extendSelectProps = createExtendedColumnSelectStr(extendedColumns);
		// The base condition keeps confirmed bills whose creditor organisation is set and whose
		// creditor type is an inner unit or a settlement centre.
		QFilter qf = new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
		qf.and(new QFilter("creditorg", ">", 0L)).and(new QFilter("creditortype", "in",
				Arrays.asList(new String[] {CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.SETTLECENTER.getValue()})));// 内部单位，资金中心的

		// The investment data-source condition is joined with OR to the conditions built so far,
		// and the filters added after it are joined with AND.
		qf.or(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));

		List<Long> orgIds = getQueryOrgIds(queryParam);
		qf.and(loanBillQFilter(paramMap));
		qf.and(initCriditorFilter(paramMap, orgIds));
		qf.and(new QFilter("loantype", "in", Arrays.asList(new String[] {"entrust", "ec"})));// 委托贷款贷款

		ReportFilterParamHelper.addExtFilter(paramMap, qf);
		logger.info("Enterpise:query" + qf.toString());
		String selectProps =
				EmptyUtil.isEmpty(extendSelectProps) ? LOANBILL_FORM_PROPS : LOANBILL_FORM_PROPS + ", " + extendSelectProps;
		return QueryServiceHelper.queryDataSet(this.getClass().getName(), "cim_invest_loanbill", selectProps, qf.toArray(), null);
	}

	public static QFilter loanBillQFilter(Map<String, Object> paramMap) {
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		// `paramMap` must hold a Boolean under this key, because a missing value fails when it is
		// unboxed.
		Boolean includeClose = (Boolean) paramMap.get("filter_includecloseout");
		if (!includeClose) {
			// 排除已结息或已关闭的
			QFilter noCloseOffDate = new QFilter("closeoffdate", "=", null);
			Date cutOffDate = ReportCommonHelper.getCutOffDate(paramMap);
			// 截至日期前结息不包含期末余额全额还款的
			QFilter lessThanCutOffDate =
					new QFilter("closeoffdate", "<=", cutOffDate).and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue())).and(
							new QFilter("notrepayamount", ">", BigDecimal.ZERO));
			QFilter largeThanCutOffDate = new QFilter("closeoffdate", ">", cutOffDate);
			qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
		}
		qFilter.and(TradeFinanceRptHelper.initBizdateFitler(paramMap));
		qFilter.and(TradeFinanceRptHelper.initCurrencyFilter(paramMap));
		qFilter.and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
		return qFilter;
	}

	public static QFilter initCriditorFilter(Map<String, Object> paramMap, List<Long> orgIds) {
		// The creditor organisation must be one of the organisations allowed for this query.
		QFilter creditorFilter = new QFilter("creditorg", "in", orgIds);
		String debtorType = (String) paramMap.get("filter_creditortype");
		if (EmptyUtil.isNoEmpty(debtorType)) {
			// Debtor types arrive as one semicolon-separated string, for example "a;b", which
			// becomes an IN list.
			creditorFilter.and(new QFilter("debtortype", "in", Arrays.asList(debtorType.split(";"))));
		}
		String debtorStr = (String) paramMap.get("filter_creditor");
		String debtorIdStr = (String) paramMap.get("filter_creditorid");

		if (EmptyUtil.isNoEmpty(debtorStr)) {
			// A debtor id of "0" means the name was typed in freely, so it is matched exactly.
			// With no id at all, the name is matched as a substring.
			if ("0".equals(debtorIdStr)) {
				// id==0 时应用 = 搜索
				creditorFilter.and("textdebtor", "=", debtorStr);
			} else if (EmptyUtil.isEmpty(debtorIdStr)) {
				creditorFilter.and("textdebtor", "like", "%" + debtorStr + "%");
			}
		}
		// Any other id string is parsed as semicolon-separated longs, so "12;34" gives debtor in
		// (12, 34), and a non-numeric part throws. When an id is given, the typed name is not
		// used.
		if (EmptyUtil.isNoEmpty(debtorIdStr) && !"0".equals(debtorIdStr)) {
			long[] debtorIds = Arrays.asList(debtorIdStr.split(";")).stream().mapToLong(Long::parseLong).toArray();
			creditorFilter.and("debtor", "in", debtorIds);
		}
		return creditorFilter;
	}

}
