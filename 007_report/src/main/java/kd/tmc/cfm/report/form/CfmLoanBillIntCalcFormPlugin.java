/*
 * Drives a loan interest calculation report form: it sets filter defaults, checks the filters,
 * adds extra filter items to the query and moves the organization and creditor columns to the
 * front in the order set by the statistics dimension. The custom parameter isfrom picks a variant
 * (cfm, bdim, ifm or fl). The variant changes which filters are fixed or required and which bill
 * list the loan bill picker opens. Clicking the loan bill text field opens that list.
 * closedCallBack stores the chosen bill ids as JSON in the page cache and shows their bill
 * numbers, and verifyQuery passes the cached ids to the query. Hyperlinks in the result rows open
 * an interest detail form or the contract.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.SettleCenterHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class CfmLoanBillIntCalcFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {
    /**
     * Used three ways: as the filter field key, as the page cache key holding the selected bill
     * ids, and as the action id of the picker's close callback.
     */
    private static final String LOANBILL_KEY = "filter_loanbill";
    private static final String FILTER_REPORTCURRENCY = "filter_reportcurrency";
    private static final String FILTER_LENDERNATURE = "filter_lendernature";
    private static final String FILTER_DATASOURCE = "filter_datasource";
    private static final String FILTER_SETTLECENTER = "filter_settlecenter";


    @Override
    public void registerListener(EventObject e) {
        // Clicks on the loan bill text field go to click(), which checks the filters and then
        // opens the bill picker.
        this.addClickListeners(new String[]{LOANBILL_KEY});
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);

        BasedataEdit settleCenter = this.getControl(FILTER_SETTLECENTER);
        // The settle center edit is only registered when the control exists on this form layout,
        // so layouts without it don't fail here.
        if (EmptyUtil.isNoEmpty(settleCenter)) {
            settleCenter.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        if (FILTER_SETTLECENTER.equals(evt.getProperty().getName())) {
            // Restricts the settle center picker to centers the user has permission for. When the
            // app id is empty the set is empty, so the picker lists nothing.
            QFilter filter = new QFilter("id", QCP.in, this.getAuthorizedBankCenterIds());
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The bdim variant fixes lender nature to outgroup and data source to bond and hides both
        // fields. beforeQuery still sends these fixed values, and the cfm-only required checks in
        // verifyQuery never apply to this variant.
        if (isBdim()) {
            this.getView().getModel().setValue(FILTER_LENDERNATURE, "outgroup");
            this.getView().getModel().setValue(FILTER_DATASOURCE, "bond");
            this.getView().setVisible(Boolean.FALSE, new String[]{FILTER_LENDERNATURE, FILTER_DATASOURCE});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        // Only the first change set entry is read; each case below acts on that single new value.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (property) {
            case LOANBILL_KEY:
                // Emptying the bill text field also drops the cached bill ids, so an old selection
                // is not sent to the query afterwards.
                if (EmptyUtil.isEmpty(newValue) && this.getPageCache().getAll().containsKey(LOANBILL_KEY)) {
                    this.getPageCache().remove(LOANBILL_KEY);
                }
                break;
            case "filter_statdim":
                ReportFilter rptFilter = this.getControl("reportfilterap");
                // Changing the statistics dimension reruns the search at once, so beforeQuery
                // reorders the columns for the new dimension.
                if (EmptyUtil.isNoEmpty(newValue)) {
                    rptFilter.search();
                }
                break;
            case "filter_queryway":
            case "filter_org":
            case "filter_orgview":
                // A new organization scope makes the earlier bill selection stale, so the text
                // field is cleared. When this change is raised, the LOANBILL_KEY case above drops
                // the cached ids.
                this.getModel().setValue(LOANBILL_KEY, null);
                break;
            default:
                break;
        }

    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {

        //默认带出当前组织的基准货币
        long orgId = TmcOrgDataHelper.getCurrentOrgId();
        if (EmptyUtil.isNoEmpty(orgId)) {
            // The CAS base currency is preferred; the plain base currency of the organization is
            // used only when that lookup returns null.
            DynamicObject baseCurrency = TmcBusinessBaseHelper.getCasBaseCurrency(orgId);
            if (baseCurrency == null) {
                baseCurrency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            }
            if (EmptyUtil.isNoEmpty(baseCurrency)) {
                this.getModel().setValue(FILTER_REPORTCURRENCY, baseCurrency.getPkValue());
            }
        }

    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {

        // Form values are copied into filter items so the query side can read them from the
        // filter, along with the standard filter fields.
        String lenderNature = (String) this.getModel().getValue(FILTER_LENDERNATURE);
        queryParam.getFilter().addFilterItem(FILTER_LENDERNATURE, lenderNature);
        String dataSource = (String) this.getModel().getValue(FILTER_DATASOURCE);
        queryParam.getFilter().addFilterItem(FILTER_DATASOURCE, dataSource);
        String statdim = (String) this.getModel().getValue("filter_statdim");
        queryParam.getFilter().addFilterItem("filter_statdim", statdim);

        DynamicObject reportCurrency = (DynamicObject) this.getModel().getValue("filter_reportcurrency");
        // The report currency chosen on the form, whose default is set in initDefaultQueryParam,
        // is sent to the query under the key filter_statcurrency.
        queryParam.getFilter().addFilterItem("filter_statcurrency", reportCurrency);

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        queryParam.getFilter().addFilterItem("isfrom", customParams.get("isfrom"));

        // Columns are reordered before each query, so the first columns follow the statdim value
        // sent to the query just above.
        initQueryColumn(statdim);

        String appId = this.getView().getFormShowParameter().getAppId();
        // This checks the app id, not isfrom. Under the bdim app, subtotal and total rows are
        // always requested.
        if ("bdim".equals(appId)) {
            queryParam.getFilter().addFilterItem("filter_isshowsubtotal", Boolean.TRUE);
            queryParam.getFilter().addFilterItem("filter_isshowtotal", Boolean.TRUE);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        // The cached JSON id list is added to the filter before validation, so the filter carries
        // it even when the checks below fail.
        if (this.getPageCache().getAll().containsKey(LOANBILL_KEY) && EmptyUtil.isNoEmpty(this.getPageCache().get(LOANBILL_KEY))) {
            queryParam.getFilter().addFilterItem(LOANBILL_KEY, this.getPageCache().get(LOANBILL_KEY));
        }

        return this.verifyQuery();
    }

    private boolean verifyQuery() {
        DynamicObject currency = (DynamicObject) this.getModel().getValue(FILTER_REPORTCURRENCY);
        if (EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("报告币条件不能为空。", "CfmLoanBillIntCalcFormPlugin_1", "tmc-cfm-report", new Object[0]));
            return false;
        }

        Date startDate = (Date) this.getModel().getValue("filter_begindate");
        Date endDate = (Date) this.getModel().getValue("filter_enddate");
        if (EmptyUtil.isEmpty(endDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("计息结束日期条件不能为空。", "CfmLoanBillIntCalcFormPlugin_2", "tmc-cfm-report", new Object[0]));
            return false;
        }

        // The start date is optional. Equal start and end dates pass, because before() is strict.
        if ((startDate != null) && (endDate.before(startDate))) {
            this.getView().showTipNotification(ResManager.loadKDString("计息结束日期不能早于计息开始日期。", "CfmLoanBillIntCalcFormPlugin_3", "tmc-cfm-report", new Object[0]));
            return false;
        }

        // Lender nature and data source are required only in the cfm variant; bdim sets them
        // itself in beforeBindData.
        if (isCfm()) {
            String lenderNature = (String) this.getModel().getValue(FILTER_LENDERNATURE);
            if (EmptyUtil.isEmpty(lenderNature)) {
                this.getView().showTipNotification(ResManager.loadKDString("债权人性质条件不能为空。", "CfmLoanBillIntCalcFormPlugin_5", "tmc-cfm-report", new Object[0]));
                return false;
            }
            String dataSource = (String) this.getModel().getValue(FILTER_DATASOURCE);
            if (EmptyUtil.isEmpty(dataSource)) {
                this.getView().showTipNotification(ResManager.loadKDString("数据来源条件不能为空。", "CfmLoanBillIntCalcFormPlugin_6", "tmc-cfm-report", new Object[0]));
                return false;
            }
        }

        // The ifm variant needs a settle center, since the ifm loan bill picker and the query are
        // scoped by it.
        if (isIfm()) {
            DynamicObject settleCenter = (DynamicObject) this.getModel().getValue(FILTER_SETTLECENTER);
            if (EmptyUtil.isEmpty(settleCenter)) {
                this.getView().showTipNotification(ResManager.loadKDString("结算中心不能为空。", "CfmLoanBillIntCalcFormPlugin_7", "tmc-cfm-report", new Object[0]));
                return false;
            }
        }

        return true;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only text edits are handled, and the org view and settle center checks run before the
        // picker opens so that getOrgIds and showLoanBillF7 have the values they need.
        if (evt.getSource() instanceof TextEdit) {
            //校验查询方案的值
            String queryWay = (String) this.getModel().getValue("filter_queryway");
            if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay)) {
                DynamicObject orgView = (DynamicObject) this.getModel().getValue("filter_orgview");
                if (EmptyUtil.isEmpty(orgView)) {
                    this.getView().showTipNotification((ResManager.loadKDString("请选择资金组织视图。", "CfmLoanBillIntCalcFormPlugin_4", "tmc-cfm-report", new Object[0])));
                    return;
                }
            }
            // This guard lets showLoanBillF7 read the settle center id without a null check.
            if (isIfm()) {
                DynamicObject settleCenter = (DynamicObject) this.getModel().getValue(FILTER_SETTLECENTER);
                if (settleCenter == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("结算中心不能为空。", "CfmLoanBillIntCalcFormPlugin_7", "tmc-cfm-report", new Object[0]));
                    return;
                }
            }

            TextEdit text = (TextEdit) evt.getSource();
            if (LOANBILL_KEY.equals(text.getKey())) {
                this.showLoanBillF7();
            }
        }
    }

    private void showLoanBillF7() {
        // Only audited bills can be picked.
        QFilter filter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        List<Long> orgIds = this.getOrgIds();

        if (EmptyUtil.isNoEmpty(orgIds)) {
            filter.and(new QFilter("org.id", QCP.in, orgIds));
        } else {
            // When no organization resolves, the filter uses id -1 so that the list shows no bills
            // instead of every organization's bills.
            filter.and(new QFilter("org.id", QCP.equals, -1L));
        }

        String dataSource = (String) this.getModel().getValue(FILTER_DATASOURCE);
        //按数据来源过滤
        filter = ReportFilterParamHelper.getDataSourceFilter(dataSource, filter);

        // The checks run in order bdim, then ifm, then fl, and the first match wins. For example,
        // an ifm form whose data source is fl still opens ifm_loanbill.
        String formId = "cfm_loanbill";
        if (isBdim()) {
            formId = "cfm_loanbill_bond";
        } else if (isIfm()) {
            DynamicObject settleCenter = (DynamicObject) this.getModel().getValue(FILTER_SETTLECENTER);
            filter.and(new QFilter("settlecenter.id", QCP.equals, settleCenter.getLong("id")));
            formId = "ifm_loanbill";
        } else if (this.isFl(dataSource)) {
            formId = "fl_receiptbill";
        }

        ListShowParameter parameter = ShowFormHelper.createShowListForm(formId, true, 0, true);
        parameter.getListFilterParameter().getQFilters().add(filter);
        // The callback carries LOANBILL_KEY as its action id, and closedCallBack uses it to tell
        // this picker's return apart.
        parameter.setCloseCallBack(new CloseCallBack(this, LOANBILL_KEY));
        this.getView().showForm(parameter);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // The cast happens before the action id check; the rows are only read once the id matches
        // and return data is present.
        ListSelectedRowCollection selectedRow = (ListSelectedRowCollection) evt.getReturnData();
        if (LOANBILL_KEY.equals(evt.getActionId()) && EmptyUtil.isNoEmpty(evt.getReturnData())) {
            List<Object> billIds = selectedRow.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
            // Primary keys are stored as a JSON string because the page cache holds strings;
            // verifyQuery reads this string back.
            this.getPageCache().put(LOANBILL_KEY, SerializationUtils.toJsonString(billIds));

            List<String> billnos = selectedRow.stream().map(row -> row.getBillNo()).collect(Collectors.toList());
            // Bill numbers are joined for display only, for example two rows LB01 and LB02 show as
            // LB01;LB02. The query uses the cached ids, not this text.
            String billno = StringUtils.join(billnos, ";");
            this.getModel().setValue(LOANBILL_KEY, billno);
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);

        // The interest amount cell opens details only when the row has an intdetail string. The
        // contract number cell opens the contract for the row read from the report model.
        String intDetail = (String) evt.getRowData().get("intdetail");
        if ("origccy_intamt".equals(evt.getFieldName()) && EmptyUtil.isNoEmpty(intDetail)) {
            DynamicObject currency = (DynamicObject) evt.getRowData().get("src_currency");
            String billno = (String) evt.getRowData().get("billno");
            this.showIntDetailForm(intDetail, billno, currency.getPkValue());
        } else if ("contractbillno".equals(evt.getFieldName())) {
            //合约号链接
            ReportCommonHelper.showContractbill(rowData, this.getView());
        }
    }


    /**
     * With statdim textcreditor the columns start creditor, org. Any other value, null included,
     * starts them org, creditor.
     */
    private void initQueryColumn(String statdim) {
        String[] feilds = {"org", "textcreditor"};

        if ("textcreditor".equals(statdim)) {
            feilds = new String[]{"textcreditor", "org"};
        }
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        rebuildColumn(feilds, listTable);

    }

    private void rebuildColumn(String[] feilds, ReportList listTable) {
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> newColumns = new ArrayList<>(2);

        // Each pass over the fields clears rebuildColumns and collects every column other than org
        // and textcreditor again, so only the last pass's list remains and no column is added
        // twice. Example with fields {org, textcreditor} and columns [a, textcreditor, org, b]:
        // pass one adds org to newColumns, pass two adds textcreditor, and the final order is org,
        // textcreditor, a, b. Field keys match ignoring case, but the exclusion test is case
        // sensitive.
        List<AbstractReportColumn> rebuildColumns = new ArrayList<>(columns.size());
        for (int i = 0; i < feilds.length; i++) {
            String field = feilds[i].trim();
            rebuildColumns.clear();
            for (AbstractReportColumn column : columns) {
                if (column instanceof ReportColumn) {
                    ReportColumn col = (ReportColumn) column;
                    if (col.getFieldKey().equalsIgnoreCase(field)) {
                        newColumns.add(col);
                    } else if (!(col.getFieldKey().equals("org")) && (!(col.getFieldKey().equals("textcreditor")))) {
                        rebuildColumns.add(column);
                    }
                } else {
                    rebuildColumns.add(column);
                }
            }
        }
        newColumns.addAll(rebuildColumns);
        columns.clear();
        columns.addAll(newColumns);
    }

    private void showIntDetailForm(String detail, String billno, Object currencyId) {
        FormShowParameter parameter = new FormShowParameter();

        // The bill id is looked up in cfm_loanbill by bill number. When no bill matches, the
        // detail form is not opened.
        DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "id", new QFilter[]{new QFilter("billno", QCP.equals, billno)});
        if (EmptyUtil.isNoEmpty(loanBill)) {
            parameter.getCustomParams().put("intdetail", detail);
            parameter.getCustomParams().put("loanbillid", loanBill.getLong("id"));
            parameter.getCustomParams().put("currency", currencyId);

            parameter.setStatus(OperationStatus.VIEW);
            parameter.setFormId("ifm_intbill_detail");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(parameter);
        }

    }

    @SuppressWarnings("unchecked")
    private List<Long> getOrgIds() {
        ReportShowParameter parameter = (ReportShowParameter) this.getView().getFormShowParameter();
        List<Long> orgIds = new ArrayList<>(10);
        Long userId = RequestContext.get().getCurrUserId();

        String formId = parameter.getFormId();
        String appId = parameter.getAppId();

        String queryWay = (String) this.getModel().getValue("filter_queryway");
        // In org view mode, an empty org view leaves the list empty; click() stops before this
        // when no view is chosen. With a view and no picked orgs, the user's authorized and
        // subordinate orgs in that view are used; otherwise the subordinates of the picked orgs
        // within the view.
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay)) {
            DynamicObject orgView = (DynamicObject) this.getModel().getValue("filter_orgview");
            if (EmptyUtil.isNoEmpty(orgView)) {
                orgIds = getOrgPropValues();
                if (EmptyUtil.isEmpty(orgIds)) {
                    orgIds = TmcOrgDataHelper.getAuthorizedAndSubordinateOrgByView(orgView.getLong("id"), userId, appId, formId, "47150e89000000ac", true, true);
                } else {
                    orgIds = TmcOrgDataHelper.getAllSubordinateOrgs(orgView.getLong("id"), orgIds, true, true);
                }
            }
        } else {
            // Outside org view mode the picked orgs are used as they are; when none are picked,
            // the user's authorized bank orgs are used instead.
            orgIds = getOrgPropValues();
            if (EmptyUtil.isEmpty(orgIds)) {
                orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, formId, "47150e89000000ac");
            }
        }
        return orgIds;
    }

    @SuppressWarnings("unchecked")
    private List<Long> getOrgPropValues() {
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("filter_org");
        // The multi-select org value holds entry rows, and each row's fbasedataid object gives the
        // organization id.
        if (EmptyUtil.isEmpty(orgs))
            return Collections.EMPTY_LIST;
        return orgs.stream().map(v -> (Long) v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
    }


    private boolean isCfm() {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isfrom = customParams.get("isfrom");

        return EmptyUtil.isNoEmpty(isfrom) && ("cfm".equals(isfrom.toString()));
    }

    private boolean isBdim() {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isfrom = customParams.get("isfrom");

        return EmptyUtil.isNoEmpty(isfrom) && ("bdim".equals(isfrom.toString()));
    }

    private boolean isIfm() {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isfrom = customParams.get("isfrom");

        return EmptyUtil.isNoEmpty(isfrom) && ("ifm".equals(isfrom.toString()));
    }

    /**
     * 是否融资租赁
     */
    private boolean isFl(String dataSource) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isfrom = customParams.get("isfrom");
        // The && binds before the ||, so this is true when isfrom is fl or the data source without
        // commas equals fl. For example, a data source of ,fl, gives fl and is true, while fl,cfm
        // gives flcfm and is false.
        return EmptyUtil.isNoEmpty(isfrom) && ("fl".equals(isfrom.toString())) || (dataSource != null && "fl".equals(dataSource.replaceAll(",", "")));
    }


    private Set<Long> getAuthorizedBankCenterIds() {
        String appId = this.getView().getFormShowParameter().getAppId();
        if (EmptyUtil.isNoEmpty(appId)) {
            // Permission is checked against this form's entity name under the current app id.
            return SettleCenterHelper.hasPermissionSettleCenter(appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        }
        return Collections.emptySet();
    }
}
