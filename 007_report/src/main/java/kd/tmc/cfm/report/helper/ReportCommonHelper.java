/*
 * Static helpers for report form plugins that turn report query parameters into values the reports
 * use. One part works on the filter: it flattens filter items into a name-to-value map, checks
 * that custom date ranges have both ends, and turns the cut-off filter into a date. Another part
 * resolves the organization scope from the chosen query way, and also covers the column list, an
 * empty placeholder data set, exchange-rate lookups and opening a lease contract bill from a
 * report row. The only shared state is the logger.
 */
package kd.tmc.cfm.report.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.common.enums.QueryTypeEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.errorcode.RptQingErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.SystemStatusCtrolHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ReportCommonHelper extends AbstractReportFormPlugin {
    private static final Log logger = LogFactory.getLog(ReportCommonHelper.class);

    /**
     * Each filter item's property name maps to its value, so a later item with the same name
     * overwrites an earlier one. The "appid" custom parameter is put last, so it wins over any
     * filter item also named "appid". The size only sets the initial capacity.
     */
    public static Map<String, Object> transQueryParam(ReportQueryParam param) {
        int size = param.getFilter().getFilterItems().size();
        Map<String, Object> paramMap = new HashMap<>(size);

        for (FilterItemInfo filterItem : param.getFilter().getFilterItems()) {
            paramMap.put(filterItem.getPropName(), filterItem.getValue());
        }
        paramMap.put("appid", param.getCustomParam().get("appid"));
        return paramMap;
    }

    /**
     * 校验查询条件
     * @param param
     * @return
     */
    public static boolean verifyQueryFilter(ReportQueryParam param) {
        Map<String, Object> paramMap = transQueryParam(param);
        for (Map.Entry<String, Object> entry: paramMap.entrySet()) {
            String key = entry.getKey();
            // A key such as "filter_dateranges" set to the custom range value must have both
            // "filter_dateranges_startdate" and "filter_dateranges_enddate" filled. The method
            // either throws or returns true; it never returns false.
            if (key.endsWith("ranges")) {
                if (RptDateRangeEnum.CUSTOM.getValue().equals(entry.getValue())) {
                    if (EmptyUtil.isEmpty(paramMap.get(key + "_startdate")) || EmptyUtil.isEmpty(paramMap.get(key + "_enddate"))) {
                        throw new TmcBizException(new RptQingErrorCode().DEFINEDATE_NULL());
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设置需要显示的列，有些ListView上的列不需要出现在报表中
     * @param fields
     * @param listTable
     */
    public static void rebuildColumn(String[] fields, ReportList listTable) {
        // The report's live column list is changed in place: matches are gathered first, then the
        // list is cleared and refilled.
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> rebuildColumns = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            // Fields are trimmed and compared to column captions ignoring case. The result follows
            // the order of the fields array, and columns matched by no field are dropped. With 3
            // fields and 10 columns, the info line below is logged 30 times.
            String field = fields[i].trim();
            for (AbstractReportColumn column : columns) {
                logger.info("rebuildColumn field:(" + field + "),rebuildColumn column :" + column.getCaption().toString());
                if (column.getCaption().toString().equalsIgnoreCase(field)) {
                    rebuildColumns.add(column);
                }
            }
        }
        columns.clear();
        columns.addAll(rebuildColumns);
    }

    public static DataSet createEmptyDataSet() {
        // One string column named "empty" and no rows.
        RowMeta rowMeta = new RowMeta(new String[] {"empty" }, new DataType[] {DataType.StringType});
        DataSet emptyDataSet = Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
        return emptyDataSet;
    }

    /**
     * 获取汇率表
     * @param lenOrg
     * @return
     */
    public static DynamicObject getExRateTable(Long lenOrg) {
        return SystemStatusCtrolHelper.getStandardExRateTable(lenOrg);
    }

    /**
     * 获取汇率
     * @param standardExRateTable
     * @param sourceCurrencyId
     * @param targetCurrencyId
     * @param date
     * @return
     */
    public static BigDecimal getExchangeRate(DynamicObject standardExRateTable, Long sourceCurrencyId, Long targetCurrencyId, Date date) {
        // The table's primary key is cast to Long, so the table passed in must be non-null with a
        // Long key, such as one returned by getExRateTable.
        return BaseDataServiceHelper.getExchangeRate((Long)standardExRateTable.getPkValue(), sourceCurrencyId, targetCurrencyId, date);
    }

    /**
     * 根据查询分析获取查询条件
     * @param queryParam
     * @param appId
     * @param entityName
     * @param isThrowException
     * @return
     */
    public static ReportQueryInfo getReportQueryInfo(ReportQueryParam queryParam, String appId, String entityName, boolean isThrowException) {
        // The query way decides where the organization root and the org id list come from.
        String queryType = (String)queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        long currUserId = RequestContext.get().getCurrUserId();
        List<Long> permOrgIds;
        String orgRootId;
        if (QueryTypeEnum.isCompview(queryType)) {
            // Company-view mode: both the root id and the org list come from the selected view's
            // number.
            DynamicObject companyView = (DynamicObject)queryParam.getFilter().getFilterItem("filter_orgview").getValue();
            String companyViewNum = companyView.getString("number");
            orgRootId = TradeFinanceRptHelper.getOrgRootId(companyViewNum);
            permOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            // When isThrowException is false, an empty org list is returned inside the query info
            // instead of raising an error.
            if (isThrowException && EmptyUtil.isEmpty(permOrgIds)) {
                throw new TmcBizException(TmcErrorCode.COMMON, new String[] {ResManager.loadKDString("资金组织视图对应的组织为空。", "CfmReportCommon_1", "tmc-cfm-report", new Object[0])});
            }
            return ReportQueryInfo.build(orgRootId, permOrgIds);
        } else {
            // Otherwise the root is the current request's org id, as a string.
            orgRootId = String.valueOf(RequestContext.get().getOrgId());
            FilterInfo filter = queryParam.getFilter();
            permOrgIds = (List<Long>)filter.getFilterItem("filter_org").getValue();
            // Orgs the user picked in "filter_org" are used as they are; only when none are picked
            // does the code fall back to the orgs the user is authorized for.
            if (permOrgIds != null && permOrgIds.size() > 0) {
                return ReportQueryInfo.build(orgRootId, permOrgIds);
            } else {
                // Authorized orgs are looked up for the current user, the given app and the given
                // entity.
                permOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(currUserId, appId, entityName, "47150e89000000ac");
                if (isThrowException && EmptyUtil.isEmpty(permOrgIds)) {
                    throw new TmcBizException(TmcErrorCode.COMMON, new String[] {ResManager.loadKDString("当前用户没有该报表查询权限的资金组织。", "CfmReportCommon_2", "tmc-cfm-report", new Object[0])});
                }
                return ReportQueryInfo.build(orgRootId, permOrgIds);
            }
        }
    }

    /**
     * 根据查询分析获取查询条件，没有权限时会报错
     * @param queryParam
     * @param appId
     * @param entityName
     * @return
     */
    public static ReportQueryInfo getReportQueryInfo(ReportQueryParam queryParam, String appId, String entityName) {
        // Same as the four-argument form with isThrowException set to true, so an empty org scope
        // always throws.
        return getReportQueryInfo(queryParam, appId, entityName, true);
    }

    public static String loadKDString(String description, String resourceID, Object... args) {
        // Loads the localized string from the fixed "tmc-cfm-report" resource project, using the
        // given id and arguments.
        return ResManager.loadKDString(description, resourceID, "tmc-cfm-report", args);
    }

    /**
     * 合同单单号，打开合同单据
     * @param rowData
     * @param view
     */
    public static void showContractbill(DynamicObject rowData, IReportView view) {
        String contractbillno = rowData.getString("contractbillno");
        BillShowParameter parameter = new BillShowParameter();
        // The lease contract bill is found by its bill number taken from the row; only the id is
        // queried.
        DynamicObjectCollection bills = QueryServiceHelper.query("fl_leasecontractbill", "id",
                new QFilter[]{new QFilter("billno", "=", contractbillno)});
        if (EmptyUtil.isNoEmpty(bills)){
            // If several bills share the number, the first returned row is the one opened.
            Long billId = bills.get(0).getLong("id");
            parameter.setFormId("fl_leasecontractbill");
            parameter.setPkId(billId);
            parameter.setStatus(OperationStatus.VIEW);
            // The bill opens read-only, in a new tab of the main page.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(parameter);
        } else {
            view.showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。",
                    "RepaymentFormListPlugin_20", "tmc-cfm-report", new Object[0]));
        }
    }

    /**
     * 获取截止日期
     *
     * @param paramMap
     * @return
     */
    public static Date getCutOffDate(Map<String, Object> paramMap) {
        // The filter value must be present, since a switch on a null String throws
        // NullPointerException. A value matching no case leaves the result null.
        String cutOffDateRange = (String) paramMap.get("filter_querycutoffdate");
        Date currentDate = DateUtils.getCurrentDate();
        Date cutOffDate = null;
        switch (cutOffDateRange) {
            case "thisday"://今日
                cutOffDate = currentDate;
                break;
            case "lastday"://昨日
                // One day before today, which the case label marks as yesterday.
                cutOffDate = DateUtils.getLastDay(currentDate, 1);
                break;
            case "lastweek"://上周
                // The day before the first day of the current week, which is the last day of the
                // previous week.
                cutOffDate = DateUtils.getLastDay(DateUtils.getFirstDayOfWeek(currentDate), 1);
                break;
            case "lastmonth"://上月
                // A month offset of -1 gives the last date of the previous month.
                cutOffDate = DateUtils.getLastDateOfAnyMonth(currentDate, -1);
                break;
            case "lastyear"://去年
                // The day before January 1 of the current year, which is December 31 of last year.
                cutOffDate = DateUtils.getLastDay(DateUtils.getFirstDayOfCurYear(),1);
                break;
            case "custom"://自定义
                // The user-entered date is returned unchecked and may be null.
                cutOffDate = (Date) paramMap.get("filter_cutoffdate");
                break;
        }
        return cutOffDate;
    }

}
