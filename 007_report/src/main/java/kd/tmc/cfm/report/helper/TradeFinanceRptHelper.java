/*
 * Builds the query filters and Algo datasets that the trade-finance reports share. Report
 * parameters arrive as a map keyed by filter names; loanBillQFilter combines status, close-out,
 * org, business-date, product and currency conditions, and the creditor helpers add conditions
 * that depend on the loan type. Repayments are read from cfm_repaymentbill through getRepayFilter
 * and getRepaymentDs. addPaidAmtField spreads those repayments over the loan-bill rows to derive
 * paid and unpaid amounts. The remaining helpers reorder report columns, rename bank creditors to
 * their category, generate row ids and resolve the organisation tree root.
 */
package kd.tmc.cfm.report.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 贸易融资报表公共方法
 */
public class TradeFinanceRptHelper {
	/**
	 * Keys of all dimension columns; initQueryColumn drops any of these that the chosen statdim
	 * does not select.
	 */
	private static final String[] DIM_FIELDS = new String[] {"orgname", "creditorname", "fincreditortype", "finproductname", "loancurrencyname"};
	// 统计维度为 债权人 是，银行的子类别创建 特殊处理
	public static final String[] OUTGROUP_CREDITOR_TYPES = new String[]{CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue()};

	/**
	 * 空数据集
	 */
	public static DataSet createEmptyDS() {
		// A zero-row dataset with one string column named "empty", so a valid schema exists even
		// when there is no data.
		RowMeta rowMeta = new RowMeta(new String[] {"empty"}, new DataType[] {DataType.StringType});
		DataSet emptyDataSet = Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
		return emptyDataSet;
	}

	/**
	 * 丝路贷剔除回购单后的有效还款单分录数据集
	 *
	 * @param loanBillIds 需要查找还款的借款单
	 * @param cutoffDate  截止日期
	 * @return
	 */
	public static DataSet repaymentSlDs(List<Long> loanBillIds, Date cutoffDate) {
		// Same base conditions as the other repayment queries, narrowed to non-buyback silk-road
		// repayments; the loan-bill restriction from getRepayFilter stays on loans.e_loanbill.
		QFilter qFilter = getRepayFilter(loanBillIds, cutoffDate).and("isbuyback", "=", false)
				.and("loantype", "=", LoanTypeEnum.BANKSLOAN.getValue());

		// Reads the silk-road entry rows, taking each entry's loan bill number, its repaid amount
		// and its bank.
		DataSet repaymentDS = QueryServiceHelper.queryDataSet(TradeFinanceRptHelper.class.getName() + "_slrepayment", "cfm_repaymentbill",
				"slentryentity.s_loanbillno as loanbillid , slentryentity.s_repayamount as paidamount,slentryentity.s_bank bankid",
				qFilter.toArray(), null);

		// One row per loan bill and bank; for example, entries of 100 and 50 for the same bill and
		// bank become a single row of 150.
		repaymentDS = repaymentDS.groupBy(new String[] {"loanbillid", "bankid"}).sum("paidamount", "paidamount").finish();

		return repaymentDS;
	}

	/**
	 * 剔除丝路贷还款回购单后的有效还款单分录数据集
	 *
	 * @param loanBillIds 需要查找还款的借款单
	 * @param cutoffDate  截止日期
	 * @return
	 */
	public static DataSet repaymentDS(List<Long> loanBillIds, Date cutoffDate) {
		// Mirror of repaymentSlDs that keeps every loan type except silk-road.
		QFilter qFilter = getRepayFilter(loanBillIds, cutoffDate)
				.and("isbuyback", "=", false)
				.and("loantype", "!=", LoanTypeEnum.BANKSLOAN.getValue());

		DataSet repaymentDS = QueryServiceHelper.queryDataSet(TradeFinanceRptHelper.class.getName() + "_repayment", "cfm_repaymentbill",
				"loans.e_loanbill as loanbillid , loans.e_repayamount as paidamount",
				qFilter.toArray(), null);
		// Collapses to one row per loan bill holding the summed repaid amount.
		repaymentDS = repaymentDS.groupBy(new String[] {"loanbillid"}).sum("paidamount", "paidamount").finish();
		return repaymentDS;
	}

	/**
	 * 已支用还款单过滤条件
	 *
	 * @param loanBillIds
	 * @param cutoffDate
	 * @return
	 */
	private static QFilter getRepayFilter(List<Long> loanBillIds, Date cutoffDate) {
		// Audited and confirmed repayment bills dated before the day after the cutoff, so the
		// whole cutoff day D is included through the bound D+1.
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
				.and("bizdate", "<", DateUtils.getDataFormat(DateUtils.getNextDay(cutoffDate, 1), true))
				.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
		// A null or empty id list adds no bill restriction, so repayments of all loan bills match.
		if (EmptyUtil.isNoEmpty(loanBillIds)) {
			return qFilter.and("loans.e_loanbill", "in", loanBillIds);
		}
		return qFilter;
	}

	/**
	 * Filter for audited, confirmed loan bills within the given orgs and the report's date,
	 * product and currency selections; paramMap must hold a Boolean under filter_includecloseout.
	 */
	public static QFilter loanBillQFilter(Map<String, Object> paramMap, List<Long> orgIds) {
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		qFilter.and(new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue()));
		Boolean includeClose = (Boolean) paramMap.get("filter_includecloseout");
		if(!includeClose) {
			// When closed bills are excluded, a bill is kept if it has no close-off date, was
			// closed after the cutoff, or was closed on or before it without a close-out draw type
			// and still has an unrepaid amount above zero.
			QFilter noCloseOffDate = new QFilter("closeoffdate", "=", null);
			Date cutOffDate = ReportCommonHelper.getCutOffDate(paramMap);
			QFilter lessThanCutOffDate = new QFilter("closeoffdate", "<=", cutOffDate)
					.and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue()))
					.and(new QFilter("notrepayamount", ">", BigDecimal.ZERO));
			QFilter largeThanCutOffDate = new QFilter("closeoffdate", ">", cutOffDate);
			qFilter.and(lessThanCutOffDate.or(largeThanCutOffDate).or(noCloseOffDate));
		}
		qFilter.and(new QFilter("org.id", "in", orgIds));
		// The product and currency helpers return null when nothing is selected.
		qFilter.and(initBizdateFitler(paramMap));
		qFilter.and(initFinProductFilter(paramMap));
		qFilter.and(initCurrencyFilter(paramMap));
		return qFilter;
	}

	/**
	 * The upper bound on the business date always applies; the bizdateranges value only adds a
	 * lower range on top of it.
	 */
	public static QFilter initBizdateFitler(Map<String, Object> paramMap) {
		String bizDate = (String) paramMap.get("bizdateranges");
		Date cutoffdate = ReportCommonHelper.getCutOffDate(paramMap);
		Date currentDate = DateUtils.getCurrentDate();
		// A missing cutoff falls back to today and is truncated to the start of the day, so the
		// next-day bound covers the whole cutoff day.
		cutoffdate = DateUtils.truncateDate(cutoffdate == null ? currentDate : cutoffdate);
		QFilter filter = new QFilter("bizdate", "<", DateUtils.getNextDay(cutoffdate, 1));
		if (EmptyUtil.isEmpty(bizDate)) {
			return filter;
		}

		// The preset ranges are measured from the current date, not from the cutoff, and are ANDed
		// with the cutoff bound, so the result is the overlap of the two.
		switch (bizDate) {
		case "thismonth":
			filter.and(new QFilter("bizdate", ">=", DateUtils.getFirstDayOfMonth(currentDate))
					.and(new QFilter("bizdate", "<", DateUtils.getFirstDateOfNextMonth(currentDate))));
			break;
		case "thisweek":
			filter.and(new QFilter("bizdate", ">=", DateUtils.getFirstDayOfWeek(currentDate))
					.and(new QFilter("bizdate", "<", DateUtils.getNextWeekMonday(currentDate))));
			break;
		case "thisday":
			filter.and(new QFilter("bizdate", ">=", currentDate)
					.and(new QFilter("bizdate", "<", DateUtils.getNextDay(currentDate, 1))));
			break;
		}
		// A custom range is applied only when both ends are present, and its end date is
		// inclusive.
		if (RptDateRangeEnum.CUSTOM.getValue().equals(bizDate)) {
			Object bizDateStartDate = paramMap.get("bizdateranges_startdate");
			Object bizDateEndDate = paramMap.get("bizdateranges_enddate");
			if (EmptyUtil.isNoEmpty(bizDateStartDate) && EmptyUtil.isNoEmpty(bizDateEndDate)) {
				filter.and(new QFilter("bizdate", ">=", bizDateStartDate)
						.and(new QFilter("bizdate", "<=", bizDateEndDate)));
			}
		}
		return filter;
	}

	/**
	 * 组织过滤
	 * @param paramMap
	 * @param entityName
	 * @return
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public static QFilter initOrgFilter(Map<String, Object> paramMap, String entityName) {
	    // Uses the selected orgs when the parameter is a non-empty collection of org objects or a
	    // list of ids; otherwise the filter falls back to the orgs the current user is authorised
	    // for.
	    QFilter ofilter = null;
	    Object org = paramMap.get("filter_org");
	    if (org instanceof DynamicObjectCollection) {
	        DynamicObjectCollection companys = (DynamicObjectCollection) org;
	        if (EmptyUtil.isNoEmpty(companys)) {
	            Set<Long> comList = companys.stream()
	                    .map(company -> company.getLong("id"))
	                    .collect(Collectors.toSet());
	            ofilter = new QFilter("org.id", "in", comList);
	        }
	    }else if(org instanceof List){
	    	ofilter = new QFilter("org.id", "in", org);
	    }
	    if (Objects.isNull(ofilter)) {
	        RequestContext context = RequestContext.get();
	        // With no appid in the parameters, "cfm" is used when looking up the authorised orgs.
	        String appid = (String) paramMap.get("appid");
	        List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(),
	                appid == null ? "cfm" : appid, entityName, "47150e89000000ac");
	        ofilter = new QFilter("org.id", "in", orgIds);
	    }
	    return ofilter;
	}
	
	/**
	 * Returns null when no financial product is selected, so the caller gets no product condition
	 * instead of an empty "in" list.
	 */
	public static QFilter initFinProductFilter(Map<String, Object> paramMap) {
        List<Object> finList = new ArrayList<Object>();
        DynamicObjectCollection finproducts = (DynamicObjectCollection) paramMap.get("filter_finproduct");
        if (!EmptyUtil.isEmpty(finproducts)) {
            for (DynamicObject finproduct : finproducts) {
            	finList.add(finproduct.getLong("id"));
            }
        }
        QFilter qfilter = null;
        if(finList.size()>0){
        	qfilter=new QFilter("finproduct.id", "in", finList);
        }
        return qfilter;
    }
	
	/**
	 * Same pattern as initFinProductFilter: null when no currency is selected.
	 */
	public static QFilter initCurrencyFilter(Map<String, Object> paramMap) {
		List<Object> cnyList = new ArrayList<Object>();
		DynamicObjectCollection currencys = (DynamicObjectCollection) paramMap.get("filter_currencies");
		if (!EmptyUtil.isEmpty(currencys)) {
			for (DynamicObject currency : currencys) {
				cnyList.add(currency.getLong("id"));
			}
		}
		QFilter qfilter = null;
		if (cnyList.size() > 0) {
			qfilter = new QFilter("currency.id", "in", cnyList);
		}
		return qfilter;
	}

	public static Set<Long> getBondIds(DataSet dataSet) {
		Set<Long> ids = new HashSet<>(16);
		// Iterates a copy so the caller's dataset is not consumed; the set removes duplicate bill
		// ids.
		dataSet.copy().forEach(o -> ids.add(o.getLong("loanbillid")));

		return ids;
	}

	public static QFilter getCreditorFilter(Map<String, Object> paramMap, String loanType) {
		// 债权人类型过滤
		QFilter typeFilter = null;
		// Bond bills keep the investor type on the investor entries, while other loan types keep
		// it on the bill's creditortype.
		String creditorType = (String) paramMap.get("filter_creditortype");
		if (EmptyUtil.isNoEmpty(creditorType)) {
			if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
				typeFilter = new QFilter("investor_entry.e_investortype", "=", creditorType);
			} else {
				typeFilter = new QFilter("creditortype", "=", creditorType);
			}
		}

		// 债权人过滤
		QFilter credFilter = null;
		String creditor = (String) paramMap.get("filter_creditor");
		// Taken together, the condition reduces to a non-empty creditor text; a type filter alone
		// never enters this block when the text is empty.
		if (typeFilter != null || (typeFilter == null && EmptyUtil.isNoEmpty(creditor))) {
			if (EmptyUtil.isNoEmpty(creditor)) {
				// 其他：模糊查债权人名称
				if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
					credFilter = getLikeCreditorNameFilter(loanType, creditor);
				} else {// 不是其他 就按id查
					String creditorId = (String) paramMap.get("filter_creditorid");
					credFilter = getInCreditorIdFilter(loanType, creditorId);
				}
			}
		}
		// Returns type AND creditor, either one alone, or null when neither type nor creditor text
		// was given.
		return typeFilter != null ? typeFilter.and(credFilter) : credFilter;
	}

	private static QFilter getLikeCreditorNameFilter(String loanType, String creditor) {
		QFilter credFilter;
		// Wrapped in % on both sides, so "abc" matches any name that contains abc.
		String creditorName = "%" + creditor + "%";
		if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
			credFilter = new QFilter("banksyndicate_entry.e_bank.name", "like", creditorName);
		} else if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
			credFilter = new QFilter("investor_entry.e_investorname", "like", creditorName);
		} else {
			credFilter = new QFilter("textcreditor", "like", creditorName);
		}
		return credFilter;
	}

	private static QFilter getInCreditorIdFilter(String loanType, String creditorId) {
		QFilter credFilter;
		// Ids are semicolon separated, so "12;34" gives [12, 34]; a null id string becomes an
		// empty list, and any non-numeric part throws NumberFormatException.
		String[] ids = StringUtils.split(StringUtils.defaultString(creditorId), ";");
		List<Long> idList = Arrays.stream(ids).map(Long::valueOf).collect(Collectors.toList());
		if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
			credFilter = new QFilter("banksyndicate_entry.e_bank.id", "in", idList);
		} else if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
			credFilter = new QFilter("investor_entry.e_investorid", "in", idList);
		} else {
			credFilter = new QFilter("creditor", "in", idList);
		}
		return credFilter;
	}

	/**
	 * 发行是包括委托贷款和信用证/保函类型
	 * fileter_loantype may be bankloan(bankloan & finlease) or bond
	 * @param loanType
	 * @return
	 */
	public static QFilter getLoanTypeFilter(String loanType) {
		// Silk-road bills must have a syndicate entry and bond bills an investor entry;
		// finance-lease and bank-loan types match on type alone, and any other value, including
		// null, selects the entrust and ec types.
		QFilter qFilter;
		if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
			// 银行类型是银行银团放款的
			qFilter = new QFilter("loantype", "=", loanType)
					.and(new QFilter("banksyndicate_entry.id", "!=", 0));
		} else if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
			//发行类型是债券包括发行登记
			qFilter = new QFilter("loantype", "=", loanType)
					.and(new QFilter("investor_entry.id", "!=", 0));
		} else if (LoanTypeEnum.FINLEASE.getValue().equals(loanType) || LoanTypeEnum.BANKLOAN.getValue().equals(loanType)) {
			qFilter = new QFilter("loantype", "=", loanType);
		} else {
			qFilter = new QFilter("loantype", "in", new String[]{"entrust", "ec"});
		}
		return qFilter;
	}

	/**
	 * 获取借款单分析报表分析维度及增加groupfield
	 */
	public static List<String> getGroupFieldByDim(String statdim) {
		// For example, "orgname,creditorname" gives [orgname, creditorname, loancurrency]; the
		// currency is always appended so that amounts in different currencies are never summed
		// together.
		String[] groupFields = statdim.split(",");
		List<String>  groupFieldList = Arrays.stream(groupFields).collect(Collectors.toList());
		groupFieldList.add("loancurrency");
		return groupFieldList;
	}

	/**
	 * 若统计维度包含 子类别，转化culumn 名称
	 *
	 */
	public static DataSet transToBankCate(DataSet loanBillDS){
		// Gathers the creditor ids of bank rows from a copy, leaving loanBillDS available for the
		// map below.
		DataSet bankLoanDs = loanBillDS.copy().filter("creditortype = 'bank'");
		Set<Long> bankIds = new HashSet<>(16);
		bankLoanDs.forEach(bankLoan -> bankIds.add(bankLoan.getLong("creditorid")));
		Map<Long, String> bankCateMap = getBankCateMap(bankIds);
		RowMeta rowMeta =loanBillDS.getRowMeta();

		// Keeps the schema unchanged; on bank rows creditorname is replaced by the bank's category
		// name when one is found, and all other rows pass through as they are.
		return loanBillDS.map(new MapFunction() {
			@Override
			public Object[] map(Row row) {
				List<Object> rowInfo = new ArrayList<>();
				boolean isBankLoan = CreditorTypeEnum.BANK.getValue().equals(row.getString("creditortype"));
				for (String fieldName : rowMeta.getFieldNames()) {
					if(isBankLoan && "creditorname".equals(fieldName)){
						String bankCateName = bankCateMap.get(row.getLong("creditorid"));
						rowInfo.add(EmptyUtil.isNoEmpty(bankCateName) ? bankCateName : row.get(fieldName));
					}else {
						rowInfo.add(row.get(fieldName));
					}
				}
				return rowInfo.toArray();
			}
			@Override
			public RowMeta getResultRowMeta() {
				return rowMeta;
			}
		});
	}

	/**
	 * Two lookups: bank to category id through getBankDs, then category id to name from
	 * bd_bankcgsetting; the join produces the bankid-to-category-name map.
	 */
	public static Map<Long, String> getBankCateMap(Set<Long> bankIds) {
		DataSet bankDs = getBankDs(bankIds);

		Set<Long> bakcgIds = new HashSet<>(16);
		bankDs.copy().forEach(bank -> bakcgIds.add(bank.getLong("bankcgid")));
		QFilter bankcgQF = new QFilter("id", "in", bakcgIds);
		DataSet bankcgDs = QueryServiceHelper.queryDataSet(TradeFinanceRptHelper.class.getName() + "_bankcgsetting", "bd_bankcgsetting",
				"id bankcgid,name bankcgname",
				bankcgQF.toArray(), null);
		DataSet bankcgNameDs = bankDs.join(bankcgDs).on("bankcgid", "bankcgid")
				.select(new String[]{"bankid","bankcgname"})
				.finish();
		Map<Long,String> bankCgNameMap = new HashMap<>(16);
		// If a bank id occurs more than once, the last row read wins.
		bankcgNameDs.forEach(b -> {bankCgNameMap.put(b.getLong("bankid"), b.getString("bankcgname"));});
		return bankCgNameMap;
	}

	public static DataSet getBankDs(Set<Long> bankIds) {
		QFilter bankQF = new QFilter("id", "in", bankIds);
		// Reads each bank's id and its bank_cate category from the bank form named by
		// CreditorTypeEnum.BANK.
		DataSet bankDs = QueryServiceHelper.queryDataSet(TradeFinanceRptHelper.class.getName() + "_bank", CreditorTypeEnum.BANK.getFormId(),
				"id bankid, bank_cate bankcgid",
				bankQF.toArray(), null);
		return bankDs;
	}

	/**
	 * Groups a copy of rowSet, so the input stays usable, and sums each listed field.
	 */
	public static DataSet groupAndSumDataSet(DataSet rowSet, String[] groupFields,String [] sumFields){
		DataSet dsTemp = rowSet.copy();
		GroupbyDataSet gdsTemp = dsTemp.groupBy(groupFields);
		for (String sumField:sumFields) {
			gdsTemp.sum(sumField);
		}
		return gdsTemp.finish();
	}

	/**
	 * 还款金额核销
	 * @param loanBillDS
	 * @return
	 */
	public static DataSet addPaidAmtField(DataSet loanBillDS,Date cutoffdate){
		// Empty input is returned unchanged and no repayment query is run.
		if(loanBillDS.isEmpty()){
			return loanBillDS;
		}
		// 还款单
		List<Long> loanBillIds = getLoanBillIds(loanBillDS);
		QFilter filter = getRepayFilter(loanBillIds, cutoffdate);
		// getRepaymentDs returns null when no bill ids can be read, and the input is then returned
		// without the paid and unpaid fields.
		DataSet repaymentDs = getRepaymentDs(loanBillDS, filter);
		if(repaymentDs == null){
			return loanBillDS;
		}
		// Each row starts with its unrepaid amount equal to its draw amount, and the repayment
		// steps below reduce it.
		loanBillDS = loanBillDS.updateField("notrepayamt", "drawamount");

		// sl&buyback
		DataSet slorbackRepayDs = repaymentDs.copy().filter("loantype='sl' or isbuyback")
				.groupBy(new String[]{"loanid", "entryid"}).sum("repayamt").finish();
		if(!slorbackRepayDs.isEmpty()){
			// Rows without a matching entry get 0; for example, a 1000 draw with 300 repaid by its
			// bank ends with repayamt 300 and notrepayamt 700.
			loanBillDS = loanBillDS.leftJoin(slorbackRepayDs).on("loanbillid", "loanid").on("entryid","entryid")
					.select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"repayamt vrepayamt"}).finish()
					.updateField("repayamt", "case when vrepayamt!=null then vrepayamt else 0 end")
					.updateField("notrepayamt", "notrepayamt-repayamt")
					.removeFields(new String[]{"vrepayamt"});
		}

		// not sl&not buyback
		DataSet notSlorbackRepayDs = repaymentDs.copy().filter("loantype!='sl' and !isbuyback")
				.groupBy(new String[]{"loanid"}).sum("repayamt").finish();
		if(!notSlorbackRepayDs.isEmpty()){
			// Per loan, the total draw amount less the entry-matched repayments, used below as the
			// base for spreading the loan-level repayment.
			DataSet loanRepayAmountDs = loanBillDS.copy().groupBy(new String[]{"loanbillid"}).sum("drawamount").sum("repayamt").finish()
					.updateField("repayamt", "case when repayamt=null then 0 else repayamt end");

			loanBillDS = loanBillDS.leftJoin(loanRepayAmountDs).on("loanbillid", "loanbillid")
					.select(loanBillDS.getRowMeta().getFieldNames(), new String[] {"drawamount1-repayamt totaldrawamount"}).finish();

			// The loan-level repayment is shared over the loan's rows in proportion to
			// notrepayamt/totaldrawamount; for example, rows of 600 and 400 out of 1000 sharing a
			// 500 repayment get 300 and 200.
			loanBillDS = loanBillDS.leftJoin(notSlorbackRepayDs).on("loanbillid", "loanid")
					.select(loanBillDS.getRowMeta().getFieldNames(), new String[]{"case when repayamt!=null then repayamt*notrepayamt/totaldrawamount else 0 end repayamtrate"}).finish()
					.updateField("repayamt1", "repayamtrate");
		}
		// 增加已付款金额(不超过支用金额)和未付款金额(支用金额-已付款金额，不小于0)
		return loanBillDS.updateFields(new String[]{"repayamt", "repayamt1"},
								new String[]{"case when repayamt = null then 0 else repayamt end", "case when repayamt1 = null then 0 else repayamt1 end"})
						.addField("repayamt+repayamt1","paidamt")
						.addField("drawamount-paidamt", "unpaidamt")
						.updateField("paidamt", "case when paidamt>drawamount then drawamount else paidamt end")
						.updateField("unpaidamt", "case when unpaidamt>0 then unpaidamt else 0 end");
	}

	/**
	 * Splits the bills by loan type because silk-road repayments are stored in slentryentity and
	 * the others in loans. Both queries produce the same seven columns, so they can be unioned.
	 * The result is null when neither group has ids.
	 */
	public static DataSet getRepaymentDs(DataSet loanBillDs,QFilter filter){

		// Both id lists are read from copies, so the caller's loanBillDs stays readable.
		List<Long> slloanBillIds = getLoanBillIds(loanBillDs.copy().filter("loantype='sl'"));
		List<Long> notSlLoanBillIds = getLoanBillIds(loanBillDs.copy().filter("loantype!='sl'"));

		DataSet repaymentDs = null;
		// 非丝路贷
		if(EmptyUtil.isNoEmpty(notSlLoanBillIds)){
			// Works on a copy so the non-silk-road id condition is not added to the filter that
			// the silk-road branch uses next.
			QFilter notSlFilter = filter.copy().and("loans.e_loanbill", "in", notSlLoanBillIds);
			// For rows that carry a buyback entry (entryid above 0), repayamt takes the buyback
			// amount, so the buyback rows match the per-entry path in addPaidAmtField.
			repaymentDs = QueryServiceHelper.queryDataSet("getRepaymentDs_notsl", "cfm_repaymentbill",
					"id,bizdate repaydate,loantype,isbuyback," +
							"loans.e_loanbill loanid,loans.e_repayamount repayamt,loans.buyback_entry.e_investentryid entryid,loans.buyback_entry.e_buybackamt buybackamt",
					new QFilter[]{notSlFilter}, null)
			.updateField("repayamt", "case when entryid>0 then buybackamt else repayamt end")
			.select("id,repaydate,loantype,isbuyback,loanid,repayamt,entryid");
		}
		// 丝路贷
		if(EmptyUtil.isNoEmpty(slloanBillIds)){
			// Silk-road rows use the bank as entryid, which lets addPaidAmtField match them to the
			// per-bank draw rows.
			QFilter slFilter = filter.and("loans.e_loanbill", "in", slloanBillIds);
			DataSet slLoandDs = QueryServiceHelper.queryDataSet("getRepaymentDs_sl", "cfm_repaymentbill",
					"id,bizdate repaydate,loantype,isbuyback," +
							"slentryentity.s_loanbillno loanid,slentryentity.s_repayamount repayamt,slentryentity.s_bank entryid",
					new QFilter[]{slFilter}, null);
			// Union only when the non-silk-road query ran; otherwise the silk-road set is returned
			// on its own.
			repaymentDs =repaymentDs != null? repaymentDs.union(slLoandDs) : slLoandDs;
		}
		return repaymentDs;
	}

	public static List<Long> getLoanBillIds(DataSet loanBillDS ) {
		List<Long> ids = new ArrayList<>(10);
		// One id per row, read from a copy; duplicates are kept.
		loanBillDS.copy().forEach(row -> ids.add(row.getLong("loanbillid")));
		return ids;
	}

	/**
	 * 根据分析维度及是否按步骤进行展示字段过滤
	 * @param view
	 * @param statdim
	 * @param showStep
	 */
	public static void initQueryColumn(IReportView view, String statdim, boolean showStep) {
		// Rebuilds the column list of the reportlistap control in place. The chosen dimension
		// columns come first, in statdim order. All remaining non-dimension columns follow in
		// their original order, and unselected dimension columns are dropped.
		ReportList listTable = view.getControl("reportlistap");
		List<AbstractReportColumn> columns = listTable.getColumns();
		List<AbstractReportColumn> rebuildColumns = new ArrayList<>(columns.size());
		String[] dimFields = statdim.split(",");
		//最终要展示的维度放前面
		for (String dim : dimFields) {
			for (AbstractReportColumn column : columns) {
				if(!(column instanceof ReportColumn)){
					continue;
				}
				ReportColumn reportColumn = (ReportColumn) column;
				if(reportColumn.getFieldKey().equals(dim)){
					rebuildColumns.add(reportColumn);
				}
			}
		}

		Set<String> allDimSet = Arrays.stream(DIM_FIELDS).collect(Collectors.toSet());
		List<String> amts = Arrays.asList("drawamount", "unpaidamt");
		// 控制是否按阶段展示,默认不展示币别
		if(showStep){
			rebuildColumns.removeIf(c -> ((ReportColumn) c).getFieldKey().equals("loancurrencyname"));
		}

		// 控制是否添加金额列
		view.getFormShowParameter().getFormId();
		for (AbstractReportColumn column : columns) {
			if (rebuildColumns.contains(column) || allDimSet.contains(((ReportColumn) column).getFieldKey())) {
				continue;
			} else {
				if (showStep && amts.contains(((ReportColumn) column).getFieldKey())) continue;
				rebuildColumns.add(column);
			}
		}
		// Clearing and refilling changes the control's own list, not a copy, so the new order
		// shows in the view.
		columns.clear();
		columns.addAll(rebuildColumns);
	}
	/**
	 * 获取当前业务单元根对应的组织id
	 *
	 */
	public static String getOrgRootId(String orgViewNumber) {
		OrgTreeParam param = new OrgTreeParam();
		param.setOrgViewNumber(orgViewNumber);
		// Returns the id of the root node of the named org view, or null when there is no root.
		TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
		return rootNode != null ? rootNode.getId() : null;
	}

	/**
	 * 根据组织获取对应的汇率表
	 * Deprecated 调用组织服务
	 */
	@Deprecated
	public static Long getExchageTableId(Long orgId) {
		// Delegates to TmcBusinessBaseHelper.
		return TmcBusinessBaseHelper.getExchageTableId(orgId);
	}

	/**
	 * 生成数据Id
	 *
	 * @param ids
	 * @param ds
	 * @return
	 */
	public static DataSet genId(List ids, DataSet ds) {
		// Copies every row, replacing each field whose name appears in ids with a new global long
		// id, so each row and field gets its own value. The input is iterated directly, and all
		// rows are held in memory before the new dataset is built with the same schema.
		List<Object[]> list = new ArrayList<>();
		Field[] fs = ds.getRowMeta().getFields();
		Iterator<Row> it = ds.iterator();
		while (it.hasNext()) {
			Row row = it.next();
			Object[] arr = new Object[fs.length];
			for (int i = 0; i < fs.length; i++) {
				String name = fs[i].getName();
				arr[i] = row.get(name);
				if (ids.contains(name)) {
					arr[i] = DBServiceHelper.genGlobalLongId();
				}
			}
			list.add(arr);
		}
		return Algo.create("EmptyDataSet").createDataSet(list, ds.getRowMeta());
	}

	/**
	 * 丝路贷 债权人（模糊查询本地导入）过滤
	 *
	 * @param paramMap
	 * @return
	 */
	public static QFilter getSlCreditorFilter(Map<String, Object> paramMap) {
		// Always restricted to silk-road bills.
		QFilter creditorTypeFilter = new QFilter("loantype", "=", LoanTypeEnum.BANKSLOAN.getValue());
		String creditorType = (String) paramMap.get("filter_creditortype");
		if (EmptyUtil.isNoEmpty(creditorType)) {
			// Creditor types other than financial org or bank return a filter that matches no
			// bill.
			if (!(CreditorTypeEnum.FINORG.getValue().equals(creditorType) || CreditorTypeEnum.BANK.getValue().equals(creditorType))) {
				// 不是金融机构或者银行，不展示任何单据
				return QFilter.of("1!=1");
			}
			// 债权人是金融机构
			if (CreditorTypeEnum.FINORG.getValue().equals(creditorType)) {
				// Financial org means a syndicate bank whose org type is not bank; the bank type
				// requires the opposite.
				creditorTypeFilter.and("banksyndicate_entry.e_bank.finorgtype.type", "!=", FinOrgTypeEnum.BANK.getValue());
			}
			// 债权人是 银行
			if (CreditorTypeEnum.BANK.getValue().equals(creditorType)) {
				creditorTypeFilter.and("banksyndicate_entry.e_bank.finorgtype.type", "=", FinOrgTypeEnum.BANK.getValue());
			}
		}
		String creditorText = (String) paramMap.get("filter_creditor");
		String creditorId = (String) paramMap.get("filter_creditorid");
		List<Long> idList = new ArrayList<>();
		// Ids from filter_creditorid restrict the syndicate bank directly, and the name search
		// below runs only when no id was parsed.
		if (EmptyUtil.isNoEmpty(creditorId)) {
			String[] ids = StringUtils.split(creditorId, ";");
			idList = Arrays.stream(ids).map(Long::valueOf).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
			if (idList.size() > 0) {
				creditorTypeFilter.and("banksyndicate_entry.e_bank", "in", idList);
			}
		}
		// 没有债权人id时按名称模糊查询
		if (EmptyUtil.isNoEmpty(creditorText) && idList.size() == 0) {
			QFilter likeCreditorNameFilter = getLikeCreditorNameFilter(LoanTypeEnum.BANKSLOAN.getValue(), creditorText);
			creditorTypeFilter.and(likeCreditorNameFilter);
		}
		DynamicObject bankType = (DynamicObject) paramMap.get("filter_banktype");
		if (EmptyUtil.isNoEmpty(bankType)) {
			// A selected bank type further limits the syndicate banks to that bank category.
			creditorTypeFilter.and("banksyndicate_entry.e_bank.bank_cate", "=", bankType.getPkValue());
		}
		return creditorTypeFilter;
	}

	/**
	 * 发行 债权人过滤
	 *
	 * @param paramMap
	 * @return
	 */
	public static QFilter getBondCreditorFilter(Map<String, Object> paramMap) {
		//  债权人类型过滤
		QFilter creditorTypeFilter = new QFilter("loantype", "=", LoanTypeEnum.BOND.getValue());
		String creditorType = (String) paramMap.get("filter_creditortype");
		if (EmptyUtil.isNoEmpty(creditorType)) {
			creditorTypeFilter.and("investor_entry.e_investortype", "=", creditorType);
		}
		String creditorText = (String) paramMap.get("filter_creditor");
		String creditorId = (String) paramMap.get("filter_creditorid");
		DynamicObject bankType = (DynamicObject) paramMap.get("filter_banktype");
		List<Long> idList = new ArrayList<>();
		// Ids are used unless the type is OTHER; for example "1;57" keeps only 57, and when
		// nothing is left but a bank type is set, every fin-org id in that category is used
		// instead.
		if ((EmptyUtil.isNoEmpty(creditorId) || EmptyUtil.isNoEmpty(bankType)) && !CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
			String[] ids = StringUtils.split(creditorId, ";");
			// 过滤掉 id 为 0、1、2 的预置数据
			if (ids != null) {
				idList = Arrays.stream(ids).map(Long::valueOf).filter(o -> o != 1 && o != 2 && o != 0).collect(Collectors.toList());
			}
			if (idList.size() == 0 && EmptyUtil.isNoEmpty(bankType)) {
				DynamicObjectCollection finorgs = QueryServiceHelper.query("bd_finorginfo", "id",
						new QFilter[]{new QFilter("bank_cate", "=", bankType.getPkValue())});
				idList.addAll(finorgs.stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
			}
			if (idList.size() > 0) {
				creditorTypeFilter.and("investor_entry.e_investorid", "in", idList);
			}
		}
		// When no id remains, the creditor text is used as an exact investor name if an id string
		// was given, for example only the preset ids, and as a contains match when none was given.
		if (EmptyUtil.isNoEmpty(creditorText) && idList.size() == 0) {
			QFilter likeCreditorNameFilter = new QFilter("investor_entry.e_investorname", "=", creditorText);
			if (EmptyUtil.isEmpty(creditorId)) {
				likeCreditorNameFilter = getLikeCreditorNameFilter(LoanTypeEnum.BOND.getValue(), creditorText);
			}
			creditorTypeFilter.and(likeCreditorNameFilter);
		}
		return creditorTypeFilter;
	}

	/**
	 * True when neither type nor creditor text is set, or when the creditor id is exactly "1" or
	 * "2".
	 */
	public static boolean isAddOther(Map<String, Object> paramMap) {
		Object creditorType = paramMap.get("filter_creditortype");
		Object creditor = paramMap.get("filter_creditor");
		Object creditorId = paramMap.get("filter_creditorid");
		return (EmptyUtil.isEmpty(creditorType) && EmptyUtil.isEmpty(creditor)) || isOnlyOther(creditorId) || isOther(creditorId);
	}

	/**
	 * 是否只有 itemId 为 1 的其他字段（无银行，金融机构数据）
	 */
	public static boolean isOnlyOther(Object creditorId) {
		// Compares the whole string value, so "1;2" counts as neither "1" nor "2".
		return EmptyUtil.isNoEmpty(creditorId) && "1".equals(String.valueOf(creditorId));
	}

	/**
	 * 是否为 itemId 为 1 或 2 的其他字段
	 */
	public static boolean isOther(Object creditorId) {
		return isOnlyOther(creditorId) || (EmptyUtil.isNoEmpty(creditorId) && "2".equals(String.valueOf(creditorId)));
	}

}
