/*
 * Builds kd.bos ORM QFilter conditions from a report's filter parameter map, reading keys such as
 * "filter_org_id", "bizdateranges", "filter_drawtype" or any key ending in "_exflt". Each builder
 * either returns a new filter (null where it has nothing to filter on) or ANDs its condition onto
 * a filter passed in and returns that filter, so callers chain them. An organisation condition
 * starts the chain. initCfmReportCommonFilter then adds product, currency, lender nature and date
 * ranges, and the draw-type and data-source builders narrow the result further. Relative date
 * ranges are resolved against the current date at the moment the filter is built.
 */
package kd.tmc.cfm.report.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ReportFilterParamHelper {

	/**
	 * Reads organisation ids from "filter_org" and falls back to "filter_org_id" only when the
	 * first is empty; either value is cast to List<Long>. With no ids it returns org.id = -1
	 * instead of an open condition, so an empty selection never widens the query to all
	 * organisations.
	 */
	public static QFilter initOrgFilter(Map<String, Object> paramMap){
		QFilter ofilter;//组织条件
		List<Long> comIist = new ArrayList<Long>();
		if(!EmptyUtil.isEmpty(paramMap.get("filter_org"))){
			comIist = (List<Long>) paramMap.get("filter_org");
		}
		else if(!EmptyUtil.isEmpty(paramMap.get("filter_org_id"))){
			comIist = (List<Long>) paramMap.get("filter_org_id");
		}
		if(comIist.size() >0){
			ofilter= new QFilter("org.id", "in", comIist);
		}else{
			ofilter= new QFilter("org.id", "=", -1L);
		}
		return ofilter;
	}
	
	/**
	 * 组织或组织视图的组织过滤条件
	 */
	public static QFilter initOrgOrViewFilter(Map<String, Object> paramMap){
		QFilter ofilter;//组织条件

		// Only "filter_org_id" is read here. It may hold selected org objects, whose "id" values
		// are collected, or a ready id list. Any other type, null or an empty result falls back to
		// org.id = -1.
		Object orgParam = paramMap.get("filter_org_id");
		List<Long> comIdList = null;
		if(orgParam instanceof DynamicObjectCollection){			
			DynamicObjectCollection orgColls = (DynamicObjectCollection)orgParam;
			comIdList = orgColls.stream().map(o->o.getLong("id")).collect(Collectors.toList());
		}else if(orgParam instanceof List){
			comIdList = (List<Long>) paramMap.get("filter_org_id");
		}
		
		if(EmptyUtil.isNoEmpty(comIdList)){
			ofilter = new QFilter("org.id", "in", comIdList);
		}else{
			ofilter = new QFilter("org.id", "=", -1L);
		}
		return ofilter;
	}
	
	/**
	 * 通用的ids过滤条件获取
	 * 1.paramMap: 参数map; 2.prop：集合或者 id集合属性字段名; 3.field：过滤条件对应的实体字段
	 */
	public static QFilter getCollFilters(Map<String, Object> paramMap,String prop, String field) {
		// Returns null rather than an empty filter when the property is empty, so callers must
		// null-check before ANDing. The value is cast to DynamicObjectCollection and each
		// element's "id" is collected; for example, two selected products with ids 11 and 12 give
		// field in (11, 12).
		QFilter  qFilter = null;
		List<Long> finList = new ArrayList<>();
		if(!EmptyUtil.isEmpty(paramMap.get(prop))){
			DynamicObjectCollection finproducts = (DynamicObjectCollection)paramMap.get(prop);
			for(DynamicObject finproduct : finproducts){
				finList.add(finproduct.getLong("id"));
			}
		}
		if(finList.size() >0){
			qFilter = new QFilter(field, "in", finList); 
		}
		return qFilter;
	}
	
	/**
	 * Splits the comma-separated "filter_lendernature" value, skips empty pieces, ORs one equality
	 * per piece and ANDs that group onto the given filter. For example, "a,,b" gives lendernature
	 * = a OR lendernature = b. An empty value leaves the filter unchanged.
	 */
	public static QFilter initLenderNatureFilter(Map<String, Object> paramMap,QFilter filter){
		String lendernature = (String)paramMap.get("filter_lendernature");
		if(!EmptyUtil.isEmpty(lendernature)){
			String[] split = lendernature.split(",");		
			List<QFilter> qfilters = new ArrayList<QFilter>();		
			for(int i = 0 ; i < split.length; i++){
				String item = split[i];
				if(EmptyUtil.isNotEmpty(item)){			
					qfilters.add(new QFilter("lendernature", "=", item));
				}
			}
			if(qfilters.size()>0){ 
				QFilter qf = qfilters.get(0);
				// The first condition is the OR base, so the loop starts at index 1 and attaches
				// the rest to it.
				for(int i = 1 , len =qfilters.size(); i< len ; i++){
					qf.or(qfilters.get(i));
				}	
				filter.and(qf);
			}
		}
		return filter;
	}
	
	/**
	 * Only the tokens "drawed" and "partpayment" are recognised; other tokens are ignored. When
	 * the value is empty or holds no recognised token, drawtype is still restricted to both of
	 * those values, so every path through this method adds a draw-type condition.
	 */
	public static QFilter initDrawTypeFilter(Map<String, Object> paramMap,QFilter filter){
		String drawStatus = (String)paramMap.get("filter_drawtype");
		if(EmptyUtil.isNoEmpty(drawStatus)){
			String[] split = drawStatus.split(",");		
			List<QFilter> qfilters = new ArrayList<QFilter>();		
			for(int i = 0 ; i < split.length; i++){
				String item = split[i];
				if(EmptyUtil.isNotEmpty(item)){
					//已提款
					if("drawed".equals(item)){
						qfilters.add(new QFilter("drawtype", "=", DrawTypeEnum.DRAWED.getValue()));
					}
					//部分提款
					if("partpayment".equals(item)){
						qfilters.add(new QFilter("drawtype", "=", DrawTypeEnum.PARTPAYMENT.getValue()));
					}
				}
			}
			if(qfilters.size()>0){ 
				QFilter qf = qfilters.get(0);
				for(int i = 1 , len =qfilters.size(); i< len ; i++){
					qf.or(qfilters.get(i));
				}	
				filter.and(qf);
			}else{//不选择的时候，两种提款状态都查
				filter.and(new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(),DrawTypeEnum.PARTPAYMENT.getValue()}));
			}
		}else{//不选择的时候，两种提款状态都查
			filter.and(new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(),DrawTypeEnum.PARTPAYMENT.getValue()}));
		}
		return filter;
	}
	
	/**
	 * Starts from org.id in orgIds and adds the same conditions as initCfmReportCommonFilter:
	 * product and currency only when selected, then lender nature, then issue-date ("bizdate") and
	 * expiry-date ranges. The range types come from "bizdateranges" and "expiredateranges".
	 */
	public static QFilter initCfmReportFilter(Map<String, Object> paramMap,List<Long> orgIds){
		QFilter filter = new QFilter("org.id", "in", orgIds);//组织

		QFilter finProductfilter = getCollFilters(paramMap, "filter_finproduct", "finproduct.id");//融资产品
		if(finProductfilter!=null)
			filter = filter.and(finProductfilter);
		QFilter currencyfilter = getCollFilters(paramMap, "credit_currency", "currency.id");//币种
		if(currencyfilter!=null)
			filter = filter.and(currencyfilter);
		
		//出借人性质
		filter = initLenderNatureFilter(paramMap, filter);
		
		//发放时间或到期时间范围
		String bizDateType = (String)paramMap.get("bizdateranges");
		// A null or unrecognised range type yields null, so no date condition is added.
		QFilter bizDateFilter = getBizDateFilter(bizDateType, paramMap, "bizdate", "bizdateranges_startdate", "bizdateranges_enddate");
		if(bizDateFilter!=null)
			filter.and(bizDateFilter);
		
		String expireDateType = (String)paramMap.get("expiredateranges");
		QFilter expDateFilter = getBizDateFilter(expireDateType, paramMap, "expiredate", "expiredateranges_startdate", "expiredateranges_enddate");
		if(expDateFilter!=null)
			filter.and(expDateFilter);
		return filter;
	}
	
	/**
	 * Produces the same conditions as initCfmReportFilter by passing the org condition as the
	 * starting filter to initCfmReportCommonFilter.
	 */
	public static QFilter initCfmReportFilterWithOrgView(Map<String, Object> paramMap,List<Long> orgIds){
		QFilter filter = new QFilter("org.id", "in", orgIds);//组织
		return initCfmReportCommonFilter(paramMap, filter);
	}
	
	/**
	 * The incoming filter must be non-null because every condition is ANDed onto it.
	 */
	public static QFilter initCfmReportCommonFilter(Map<String, Object> paramMap,QFilter filter){

		QFilter finProductfilter = getCollFilters(paramMap, "filter_finproduct", "finproduct.id");//融资产品
		if(finProductfilter!=null)
			filter = filter.and(finProductfilter);
		QFilter currencyfilter = getCollFilters(paramMap, "credit_currency", "currency.id");//币种
		if(currencyfilter!=null)
			filter = filter.and(currencyfilter);
		
		//出借人性质
		filter = initLenderNatureFilter(paramMap, filter);
		
		//发放时间或到期时间范围
		String bizDateType = (String)paramMap.get("bizdateranges");
		QFilter bizDateFilter = getBizDateFilter(bizDateType, paramMap, "bizdate", "bizdateranges_startdate", "bizdateranges_enddate");
		if(bizDateFilter!=null)
			filter.and(bizDateFilter);
		
		String expireDateType = (String)paramMap.get("expiredateranges");
		QFilter expDateFilter = getBizDateFilter(expireDateType, paramMap, "expiredate", "expiredateranges_startdate", "expiredateranges_enddate");
		if(expDateFilter!=null)
			filter.and(expDateFilter);
		return filter;
	}
	
	/**
	 * Maps a range keyword to a condition on filterProp. "thismonth" spans the first to the last
	 * day of the current month. The rolling ranges run from 3 months, 6 months or 1 year before
	 * the current timestamp up to that timestamp; for example, "threemonth" ends at the current
	 * time, not at month end. The start and end property names are read only for "custom".
	 */
	private static QFilter getBizDateFilter(String bizDateType,Map<String, Object> paramMap,String filterProp,String startDataProp,String endDateProp) {
		Timestamp currentTime = DateUtils.getCurrentTime();
		QFilter filter = null;
		if(bizDateType ==null)
			return filter;
		switch (bizDateType) {
		case "thismonth":// 本月
			filter = (new QFilter(filterProp, ">=",DateUtils.getMinMonthDate(DateUtils.getCurrentDate()))).and(new QFilter(filterProp, "<=", DateUtils.getMaxMonthDate(DateUtils.getCurrentDate())));
			break;
		case "threemonth":// 最近三个月
			filter = (new QFilter(filterProp, ">=", DateUtils.getLastMonth(currentTime, 3))).and(new QFilter(filterProp, "<=", currentTime));
			break;
		case "sixmonth":// 最近六个月
			filter = (new QFilter(filterProp, ">=", DateUtils.getLastMonth(currentTime, 6))).and(new QFilter(filterProp, "<=", currentTime));
			break;
		case "oneyear":// 最近一年
			filter = (new QFilter(filterProp, ">=", DateUtils.getLastYear(currentTime, 1))).and(new QFilter(filterProp, "<=", currentTime));
			break;
		case "custom":// 自定义
			// Under "custom", a missing start or end date leaves that bound open, as
			// buildDateRangesFilter does.
			Date bizDateStartDate = (Date) paramMap.get(startDataProp);
			Date bizDateEndDate = (Date) paramMap.get(endDateProp);
			if (bizDateStartDate != null) {
				filter = new QFilter(filterProp, ">=", bizDateStartDate);
			}
			if (bizDateEndDate != null) {
				QFilter endFilter = new QFilter(filterProp, "<=", bizDateEndDate);
				filter = filter == null ? endFilter : filter.and(endFilter);
			}
			break;
		default:
			break;
		}
		return filter;
	}

	
	/**
	 * 支持提款状态过滤的公共过滤条件
	 */
	public static QFilter initCfmReportFilterIncludeDrawType(Map<String, Object> paramMap,List<Long> orgIds){
		// The common filter is built first. Approved (AUDIT) bills, org > 0 and loantype other
		// than the BOND value are then required, and the draw-type condition is appended last.
		QFilter filter = initCfmReportFilterWithOrgView(paramMap, orgIds);
		filter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()))
			.and(new QFilter("org", ">", 0))
			.and(new QFilter("loantype", "!=", BizTypeEnum.BOND.getValue()));
		//按提款状态过滤
		filter = initDrawTypeFilter(paramMap, filter);
		
		return filter;
	}
	
	// 加入扩展过滤条件
	public static QFilter addExtFilter(Map<String, Object> paramMap, QFilter filter) {
		// Each parameter ending in "_exflt" names a field by its prefix, so "creditor_exflt"
		// filters on "creditor". Other keys and empty values are skipped, and conditions are ANDed
		// onto the passed-in filter.
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			if (!entry.getKey().endsWith("_exflt")) {
				continue;
			}
			String key = entry.getKey();
			String fieldName = key.substring(0, key.lastIndexOf("_exflt"));
			Object value = entry.getValue();
			if (EmptyUtil.isEmpty(value)) {
				continue;
			}
			// A single object matches by its primary key; a collection matches by its primary keys
			// through "in".
			if (value instanceof DynamicObject) { // 单选基础资料
				DynamicObject dynamicObject = (DynamicObject) value;
				if (EmptyUtil.isNoEmpty(dynamicObject)) {
					filter.and(fieldName, "=", dynamicObject.getPkValue());
				}
			} else if (value instanceof DynamicObjectCollection) { // 多选基础资料
				DynamicObjectCollection doc = (DynamicObjectCollection) value;
				if (EmptyUtil.isNoEmpty(doc)) {
					List<Object> valueList = doc.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
					filter.and(fieldName, "in", valueList);
				}
			} else if (value instanceof String) { // 多选文本
				String string = (String) value;
				// A comma marks multi-select text. "a,b," splits into [a, b] once blank pieces are
				// dropped and becomes an "in" condition. Without a comma, a non-blank string
				// becomes an equality.
				if (string.contains(",")) {
					List<String> collect = Arrays.stream(string.split(",")).filter(StringUtils::isNotBlank).collect(Collectors.toList());
					if (!collect.isEmpty()) { // 多选文本有值
						filter.and(fieldName, "in", collect);
					}
				} else {
					if (EmptyUtil.isNotBlank(string)) { // 单选文本
						filter.and(fieldName, "=", string);
					}
				}
			}
		}
		return filter;
	}


	/**
	 * 时间段过滤
	 */
	public static QFilter buildDateRangesFilter(String rangeVal, String datefield, String rangeId, Map<String, Object> paramMap) {
		// Resolves rangeVal against today's date; an empty or unknown keyword returns null. For
		// "nextquarter", the quarter boundaries come from the date three months ahead. "thisweek"
		// uses an exclusive upper bound at next Monday, while "nextweek" runs from next Monday
		// through six days later, inclusive.
		Date currentDate = DateUtils.getCurrentDate();
		QFilter qfilter = null;
		if (EmptyUtil.isNoEmpty(rangeVal)) {
			switch (rangeVal) {
				case "thismonth": // 本月
					qfilter = new QFilter(datefield, ">=", DateUtils.getMinMonthDate(currentDate))
							.and(new QFilter(datefield, "<=", DateUtils.getMaxMonthDate(currentDate)));
					break;
				case "thisquarter": // 本季度
					qfilter = new QFilter(datefield, ">=", DateUtils.getFirstSeasonDate(currentDate))
							.and(new QFilter(datefield, "<=", DateUtils.getLastSeasonDate(currentDate)));
					break;
				case "nextquarter": // 下一季度
					Date nQuarterDate = DateUtils.getNextMonth(currentDate, 3);
					qfilter = new QFilter(datefield, ">=", DateUtils.getFirstSeasonDate(nQuarterDate))
							.and(new QFilter(datefield, "<=", DateUtils.getLastSeasonDate(nQuarterDate)));
					break;
				case "thisyear": // 本年
					qfilter = new QFilter(datefield, ">=", DateUtils.getFirstDayOfCurYear())
							.and(new QFilter(datefield, "<=", DateUtils.getLastDayOfCurYear()));
					break;
				case "nextmonth": // 下一月
					qfilter = new QFilter(datefield, ">=", DateUtils.getFirstDateOfNextMonth(currentDate))
							.and(new QFilter(datefield, "<=", DateUtils.getLastDateOfNextMonth(currentDate)));
					break;
				case "nextweek": // 下一周
					Date nextMonday = DateUtils.getNextWeekMonday(currentDate);
					qfilter = new QFilter(datefield, ">=", nextMonday)
							.and(new QFilter(datefield, "<=", DateUtils.getNextDay(nextMonday, 6)));
					break;
				case "thisweek": // 本周
					qfilter = new QFilter(datefield, ">=", DateUtils.getFirstDayOfWeek(currentDate))
							.and(new QFilter(datefield, "<", DateUtils.getNextWeekMonday(currentDate)));
					break;
				case "custom": // 自定义
					// Custom bounds are read from rangeId + "_startdate" and rangeId + "_enddate";
					// for example, rangeId "expiredateranges" reads "expiredateranges_startdate".
					// A missing bound is left open, and with both bounds missing the result is
					// null.
					Date startDate = (Date) paramMap.get(rangeId + "_startdate");
					if (startDate != null) {
						qfilter = new QFilter(datefield, ">=", startDate);
					}
					Date endDate = (Date) paramMap.get(rangeId + "_enddate");
					if (endDate != null) {
						QFilter filter = new QFilter(datefield, "<=", endDate);
						qfilter = qfilter == null ? filter : qfilter.and(filter);
					}
					break;
				default:
					break;
			}
		}
		return qfilter;
	}


	/**
	 * Handles three cases. The BANKSLOAN value filters on that type plus a non-zero
	 * "banksyndicate_entry" id. BOND or FINLEASE filter on equality. Any other value, null
	 * included, becomes loantype in (loan, entrust, ec).
	 */
	public static QFilter getLoandTypeFilter(String loandType) {
		if(LoanTypeEnum.BANKSLOAN.getValue().equals(loandType)) {
			return new QFilter("loantype", "=", loandType).and(new QFilter("banksyndicate_entry.id", "!=", 0));
		}else if(!LoanTypeEnum.BOND.getValue().equals(loandType) && !LoanTypeEnum.FINLEASE.getValue().equals(loandType)) {
			return new QFilter("loantype", "in", new String[] {"loan", "entrust", "ec"});
		}else {
			return new QFilter("loantype", "=", loandType);
		}
	}

	/**
	 * 根据借款类型数据源进行过滤
	 */
	public static QFilter getDataSourceFilter(String dataSource, QFilter filter) {
		// Comma-separated source keywords expand to loan types: "bankloan" adds BANKLOAN and
		// BANKSLOAN, "entrustloan" adds ENTRUSTLOAN and LINKLEND, "bond" adds BOND, and "fl" or
		// "finlease" adds FINLEASE. Unknown keywords add nothing. For example, "bankloan,bond"
		// gives an "in" over three values. If nothing matches, the filter is left unchanged.
		if(!EmptyUtil.isEmpty(dataSource)){
			String[] split = dataSource.split(",");
			List<String> loanTypes = new ArrayList<>(4);
			for(int i = 0 ; i < split.length; i++){
				String item = split[i];
				if(EmptyUtil.isNotEmpty(item)){
					if("bankloan".equals(item)) {
						loanTypes.add(LoanTypeEnum.BANKLOAN.getValue());
						loanTypes.add(LoanTypeEnum.BANKSLOAN.getValue());
					}else if("entrustloan".equals(item)){
						loanTypes.add(LoanTypeEnum.ENTRUSTLOAN.getValue());
						loanTypes.add(LoanTypeEnum.LINKLEND.getValue());
					}else if("bond".equals(item)) {
						loanTypes.add(LoanTypeEnum.BOND.getValue());
					}else if("fl".equals(item) || "finlease".equals(item)){
						loanTypes.add(LoanTypeEnum.FINLEASE.getValue());
					}
				}
			}
			if(loanTypes.size()>0){
				filter.and(new QFilter("loantype","in",loanTypes));
			}
		}
		return filter;
	}
}
