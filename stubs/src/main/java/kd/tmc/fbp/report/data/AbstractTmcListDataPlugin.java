/* Stand-in for the treasury base library's report data plugin base: the host calls query() with the
 * query parameter the report form filled, then getColumns(). */
package kd.tmc.fbp.report.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public abstract class AbstractTmcListDataPlugin {

    private ReportQueryParam queryParam;

    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        setQueryParam(queryParam);
        return queryDataSet(queryParam);
    }

    public DataSet queryDataSet(ReportQueryParam queryParam) {
        throw new UnsupportedOperationException(getClass().getName() + " has no queryDataSet");
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /** The filter items as a map: field key to value. */
    public Map<String, Object> transQueryParam(ReportQueryParam param) {
        Map<String, Object> map = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            map.put(item.getPropName(), item.getValue());
        }
        return map;
    }

    /** The organisations chosen in filter_org (with their subordinates when asked), else those the user may see. */
    @SuppressWarnings("unchecked")
    public List<Long> getQueryOrgIds(ReportQueryParam param) {
        FilterItemInfo orgItem = param.getFilter().getFilterItem("filter_org");
        List<Long> orgIds = orgItem == null || orgItem.getValue() == null ? new ArrayList<>() : new ArrayList<>((List<Long>) orgItem.getValue());
        String appId = (String) param.getCustomParam().get("appid");
        String formId = (String) param.getCustomParam().get("formid");
        if (orgIds.isEmpty()) {
            return TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, formId, "47150e89000000ac");
        }
        FilterItemInfo lower = param.getFilter().getFilterItem("filter_isincludelower");
        if (lower != null && Boolean.TRUE.equals(lower.getValue())) {
            return TmcOrgDataHelper.getAllSubordinateOrgs(null, orgIds, true, true);
        }
        return orgIds;
    }
}
