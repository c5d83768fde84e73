/*
 * Drives a report form whose rows group by contract and by loan bill, adding filter handling,
 * validation and query setup on top of TradeFinanceBaseFormListPlugin. Before each query,
 * verifyQuery checks the required filters. Then beforeQuery copies display filters into the query,
 * moves the grid columns to follow the chosen statistic dimensions, resolves the organization ids
 * and stores a root org id as the custom param "orgid". While rows render, packageData compares
 * each row's contract id and loan bill id with the previous row's values, kept in the page cache,
 * to decide where merged cells break. Clicking a loan bill number opens that bill read-only in a
 * new tab.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.tmc.cfm.common.enums.QueryTypeEnum;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 预提未付利息报表表单插件
 *
 */
public class PreIntFromListPlugin extends TradeFinanceBaseFormListPlugin implements HyperLinkClickListener {
    /**
     * Columns that merge as one block while consecutive rows share the same contractid; contractid
     * is also the key column that packageData checks for this group.
     */
    private static final String[] MERGECOLUMCONTRACT = {"contractid","fincompanyname","fincreditorname","contractno","contractname","contractterm",
            "loancurrency","contractamt","unpaidamt","intrate"};
    /**
     * Columns that merge together while consecutive rows share the same loanbillid, which
     * packageData uses as the key for this group.
     */
    private static final String[] MERGECOLUMLOAN = {"loanbillno","loanbillid","drawamount","drawdate","expiredate",
            "renewalexpiredate","returnamt"};
    /**
     * Organization view id passed to TmcOrgDataHelper when the include-lower flag expands the
     * selected organizations in organization query mode.
     */
    private static final Long DEFAULTORGVIEWID = 8L;

    @Override
    public void setMergeColums(List<String> columns) {
        columns.addAll(Arrays.asList(MERGECOLUMCONTRACT));
        columns.addAll(Arrays.asList(MERGECOLUMLOAN));
        super.setMergeColums(columns);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs the base binding first, which rebuilds the creditor type combo items from the bound
        // creditor nature; the resets below come after it.
        super.afterBindData(e);
        // Only one of the two organization filters stays visible, and the hidden one is cleared
        // without a property-change event, so its old value cannot reach getQueryOrgIds.
        if (ReportOrgQueryWayEnum.ORG.getValue().equals(this.getModel().getValue("filter_queryway"))) {
            this.getView().setVisible(Boolean.TRUE, "filter_org");
            this.getView().setVisible(Boolean.FALSE, "filter_orgview");
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), "filter_orgview");
        } else {
            this.getView().setVisible(Boolean.FALSE, "filter_org");
            this.getView().setVisible(Boolean.TRUE, "filter_orgview");
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), "filter_org");
        }
        // Creditor type and creditor start empty and visible on every bind, whatever creditor
        // nature the base class read.
        TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), "filter_creditortype", "filter_creditor");
        getView().setVisible(true, "filter_creditortype", "filter_creditor");


        // 仅自定义时显示预提截止日期
        String queryCutOffDate = (String)this.getModel().getValue("filter_querycutoffdate");
        // filter_precutoffdate is shown only when the cut-off option is "custom"; propertyChanged
        // applies the same rule when the option changes later.
        if (!"custom".equals(queryCutOffDate)) {
            this.getView().setVisible(false, new String[] {"filter_precutoffdate"});
        }else  {
            this.getView().setVisible(true, new String[] {"filter_precutoffdate"});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Base handling runs first, so statistic dimension and creditor field changes are
        // processed before the cut-off check here.
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // The first change entry is read for every property, not only the cut-off option, so the
        // change set must hold at least one entry.
        Object newValue = changeData[0].getNewValue();
        switch (propName){
            case "filter_querycutoffdate":
                if(!"custom".equals(newValue)){
                    getView().setVisible(false, "filter_precutoffdate");
                }else{
                    getView().setVisible(true, "filter_precutoffdate");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        // Each call covers one cell; only the contractid and loanbillid cells drive merging, each
        // for its own column group and page-cache key.
        ReportColumn c = (ReportColumn) packageDataEvent.getSource();
        String fieldKey = c.getFieldKey();
        if (fieldKey.equals("contractid")) {
            mergeCol(packageDataEvent, Arrays.asList(MERGECOLUMCONTRACT),"contract_prevalue");
        }
        if (fieldKey.equals("loanbillid")) {
            mergeCol(packageDataEvent, Arrays.asList(MERGECOLUMLOAN),"loan_prevalue");
        }
        super.packageData(packageDataEvent);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached to the grid control "reportlistap"; hyperLinkClick then handles
        // clicks on the loanbillno column.
        ReportList reportList = (ReportList) this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        //统计类型
        String statdim = (String) this.getModel().getValue("filter_statdim");
        // Statistic dimension, currency and amount unit are read from the model and added as
        // filter items, so the query side receives them under the same keys.
        queryParam.getFilter().addFilterItem("filter_statdim", statdim);
        //币种
        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
        queryParam.getFilter().addFilterItem("filter_statcurrency", currency);
        //金额单位
        String currencyUnit = (String) this.getModel().getValue("filter_currencyunit");
        queryParam.getFilter().addFilterItem("filter_currencyunit", currencyUnit);

        //动态列
        initQueryColumn(statdim, queryParam);

        //参数设置组织id
        queryParam.getFilter().addFilterItem("filter_org_id", getQueryOrgIds(queryParam));

        String orgRootId;
        String queryType = (String)queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        // For a company-view query the root id comes from the chosen view's number through
        // TradeFinanceRptHelper, so filter_orgview must hold a value in that mode; otherwise the
        // current request org id is used as a string.
        if (QueryTypeEnum.isCompview(queryType)) {
            DynamicObject companyView = (DynamicObject) queryParam.getFilter().getFilterItem("filter_orgview").getValue();
            String companyViewNum = companyView.getString("number");
            orgRootId = TradeFinanceRptHelper.getOrgRootId(companyViewNum);
        } else {
            orgRootId = String.valueOf(RequestContext.get().getOrgId());
        }

        //集团id
        queryParam.getCustomParam().put("orgid", orgRootId);

        // The base query setup runs last, after the filter items and the custom param are in
        // place.
        super.beforeQuery(queryParam);
    }

    /**
     * Replaces the base checks without calling super, so the base filter_cutoffdate check does not
     * apply to this report; the first missing field shows a tip and stops the query.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        //预提截止日期
        String queryCutOffDate = (String)this.getModel().getValue("filter_querycutoffdate");
        Date cutoffDate = (Date)this.getModel().getValue("filter_precutoffdate");
        if (EmptyUtil.isEmpty(queryCutOffDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择预提截止日期。", "PreIntFromListPlugin_0", "tmc-cfm-report"));
            return false;
        }else if (EmptyUtil.isEmpty(cutoffDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择自定义预提截止日期。", "PreIntFromListPlugin_6", "tmc-cfm-report"));
            return false;
        }

        //债权人性质
        String lendernature = (String)this.getModel().getValue("filter_lendernature");
        if (EmptyUtil.isEmpty(lendernature)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择债权人性质。", "PreIntFromListPlugin_3", "tmc-cfm-report"));
            return false;
        }
        // 若债权人性质未全选，债权人类型和债权人必录
        if (!(lendernature.contains("outgroup") && lendernature.contains("ingroup"))) {
            // 债权人类型必须录入
            if (EmptyUtil.isEmpty(this.getModel().getValue("filter_creditortype"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择债权人类型。", "PreIntFromListPlugin_4", "tmc-cfm-report"));
                return false;
            }
            // A creditor counts as chosen when either its display text or its id field is filled,
            // because the base class's picker and settlement-center paths write both.
            if (EmptyUtil.isEmpty(this.getModel().getValue("filter_creditor")) && EmptyUtil.isEmpty(this.getModel().getValue("filter_creditorid"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择债权人。", "PreIntFromListPlugin_5", "tmc-cfm-report"));
                return false;
            }
        }
        if (EmptyUtil.isEmpty(this.getModel().getValue("filter_statcurrency"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种。", "PreIntFromListPlugin_1", "tmc-cfm-report"));
            return false;
        }

        return true;
    }

    /**
     * Moves the columns named in statdim to the front, in the listed order, then appends the rest
     * in their original order, rewriting the grid's column list in place. For example, statdim
     * "currency,creditor" over columns [amt, creditor, currency] yields [currency, creditor, amt].
     * Only ReportColumn instances can be moved; other columns keep their relative order after the
     * moved ones.
     */
    private void initQueryColumn(String statdim, ReportQueryParam param) {
        ReportList listTable = (ReportList)this.getView().getControl("reportlistap");
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> rebuildColumns = new ArrayList<>(columns.size());
        String[] dimFields = statdim.split(",");
        for (String dim : dimFields) {
            for (AbstractReportColumn column : columns) {
                if (!(column instanceof ReportColumn)) {
                    continue;
                }
                ReportColumn reportColumn = (ReportColumn) column;
                if (reportColumn.getFieldKey().equals(dim)) {
                    rebuildColumns.add(reportColumn);
                }
            }
        }
        for (AbstractReportColumn column : columns) {
            // contains keeps columns already moved to the front from being added a second time.
            if (!rebuildColumns.contains(column)) {
                rebuildColumns.add(column);
            }
        }
        // The list returned by getColumns is cleared and refilled, so the new order lands in that
        // same list object.
        columns.clear();
        columns.addAll(rebuildColumns);
    }


    /**
     * Acts only on the loanbillno column: reads the clicked row's loanbillid from the report model
     * and opens form "cim_invest_loanbill" for that id in view mode in a new main tab.
     */
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if ("loanbillno".equals(evt.getFieldName())) {
            int rowIdx = evt.getRowIndex();
            //获取选中的行数据
            ReportList reportList = (ReportList) evt.getSource();
            IReportListModel reportModel = reportList.getReportModel();
            DynamicObject rowData = reportModel.getRowData(rowIdx);
            //弹出借款单界面
            BillShowParameter sp = new BillShowParameter();
            // The cast expects loanbillid to be held as a Long in the row data.
            Long loanBillId = (Long) rowData.get("loanbillid");
            String formId = "cim_invest_loanbill";
            sp.setFormId(formId);
            sp.setPkId(loanBillId);
            sp.setStatus(OperationStatus.VIEW);
            sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);// 从主界面的标签页打开,与单据在同一层
            this.getView().showForm(sp);
        }
    }

    /**
     * Decides whether the current cell starts a new merge block for one column group. An empty
     * value never merges and leaves the cache as it is. Otherwise the value is compared with the
     * one cached under the given key by the previous call; a different value adds the group's
     * columns to the no-merge keys, and the current value becomes the cached one. For contract ids
     * A, A, B, the first row has no cached value, the second matches A, and the third breaks the
     * block.
     */
    private void mergeCol(PackageDataEvent packageDataEvent,List mergeCol,String cache){
        if (EmptyUtil.isEmpty(packageDataEvent.getFormatValue())) {
            packageDataEvent.getNoMergeKey().addAll(mergeCol);
        } else {
            String s = packageDataEvent.getFormatValue().toString();
            String condition_prevalue = getPageCache().get(cache);
            if (condition_prevalue!=null && !condition_prevalue.isEmpty() && !condition_prevalue.equals(s)){
                packageDataEvent.getNoMergeKey().addAll(mergeCol);
            }
            getPageCache().put(cache,s);
        }
    }

    /**
     * 获取查询组织用户过滤字段或组织视图字段
     */
    public List<Long> getQueryOrgIds(ReportQueryParam queryParam) {
        // Uses the standard filter keys filter_org and filter_orgview.
        return this.getQueryOrgIds(queryParam, "filter_org", "filter_orgview");
    }

    /**
     * 获取查询组织用户过滤字段或组织视图字段
     */
    public List<Long> getQueryOrgIds(ReportQueryParam queryParam, String orgField, String orgViewField) {
        // Starts empty, so an org-view query with no view selected returns an empty list.
        List<Long> orgIds = new ArrayList<>(10);
        // 当前用户id
        Long userId = RequestContext.get().getCurrUserId();
        // 得到菜单权限
        String formId = (String) queryParam.getCustomParam().get("formid");
        String appId = (String) queryParam.getCustomParam().get("appid");
        String queryWay = (String)queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        // Org-view mode: with no orgs picked, the orgs in the view that the user is authorized
        // for, with their subordinates, are returned; with orgs picked, those are expanded to
        // their subordinates within the view.
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay)) {
            DynamicObject orgView = (DynamicObject) queryParam.getFilter().getFilterItem(orgViewField).getValue();
            if(EmptyUtil.isNoEmpty(orgView)) {
                orgIds = (List<Long>) queryParam.getFilter().getFilterItem(orgField).getValue();
                if(EmptyUtil.isEmpty(orgIds)){
                    orgIds = TmcOrgDataHelper.getAuthorizedAndSubordinateOrgByView(orgView.getLong("id"),userId,appId,formId,"47150e89000000ac",true,true);
                }else{
                    orgIds = TmcOrgDataHelper.getAllSubordinateOrgs(orgView.getLong("id"), orgIds, true,true);
                }
            }
        } else {
            // Org mode: picked orgs are used as they are, or the user's authorized bank org ids
            // when none are picked; the include-lower flag, when present and true, then expands
            // the list through the default org view.
            orgIds = (List<Long>) queryParam.getFilter().getFilterItem(orgField).getValue();
            if (EmptyUtil.isEmpty(orgIds)) {
                //未选组织时，取有权限的组织
                orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId,appId,formId,"47150e89000000ac");
            }
            // containProp is checked first because the include-lower filter item may not exist on
            // the form; its value is then read as a Boolean.
            if (queryParam.getFilter().containProp("filter_isincludelower") && (Boolean) queryParam.getFilter().getFilterItem("filter_isincludelower").getValue()) {
                // 获取其下级组织
                orgIds = TmcOrgDataHelper.getAllSubordinateOrgsForCache(DEFAULTORGVIEWID, orgIds, true);
            }
        }
        return orgIds;
    }
}
