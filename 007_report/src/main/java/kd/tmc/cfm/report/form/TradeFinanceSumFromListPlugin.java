/*
 * Drives a trade-finance summary report form: it checks and enriches the query filters, picks the
 * report columns, and opens a detail report from the whole filter or from one clicked row. Before
 * a query runs, filter values and the comma-joined column keys are copied into the query
 * parameters. A drill-down starts from the "trackdetail" toolbar item or from a "detail" hyperlink
 * cell. It copies the filter values into an ordered map, serializes that map to Base64 under the
 * "filters" custom parameter, and opens a detail form in a new main tab. The target detail form
 * depends on which summary form id this plugin is showing.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Each isFrom check reads the current form id, so one plugin can serve several summary forms and
 * send each to its own detail report.
 */
public class TradeFinanceSumFromListPlugin extends TradeFinanceBaseFormListPlugin implements HyperLinkClickListener {


    /**
     * 事件注册
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Super is called first so the base class registers its own listeners. Then the toolbar,
        // the two F7 pickers and the report grid hyperlinks are wired to this plugin.
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        this.initF7settlecenter();
        initFinproduct();
        ReportList reportListAp = this.getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
    }

    /**
     * Adds a picker restriction only on the internal-loan summary form. On other forms the
     * settle-center picker keeps its default list.
     */
    private void initF7settlecenter() {
        if (isFromByInternalLoan()) {
            BasedataEdit company = (BasedataEdit) this.getControl("filter_settlecenter");
            company.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
                String appId = getView().getFormShowParameter().getAppId();
                // An empty app id falls back to "cfm", so the authorized-org lookup always gets an
                // app scope.
                appId = EmptyUtil.isNoEmpty(appId) ? appId : "cfm";
                List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
                // The two filters are added together. Only orgs with finance org type "1" that are
                // also in the current user's authorized list can be picked.
                qFilters.add(new QFilter("finorgtype.type", "=", "1"));
                qFilters.add(new QFilter("org", "in", comIdList));
            });
        }
    }

    /**
     * 查询前校验
     *
     * @param queryParam 查询参数
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        // A query with no data source is refused before the base class validation runs.
        Object datasource = getModel().getValue("filter_datasource");
        if (EmptyUtil.isEmpty(datasource)) {
            getView().showTipNotification(ResManager.loadKDString("请选择数据来源。", "TradeFinanceFromListPlugin_5", "tmc-cfm-report"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    /**
     * 查询前注入过滤条件
     *
     * @param queryParam 查询参数
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        IDataModel model = this.getModel();
        // The selected dimension is passed to the query and also decides which columns are built
        // below.
        String statdim = (String) model.getValue("filter_statdim");//统计口径
        queryParam.getFilter().addFilterItem("filter_statdim", statdim);

        // Step (tree) display only when the show type is exactly "step". Any other or null value
        // means flat display.
        boolean showStep = "step".equals(model.getValue("filter_showttype"));

        DynamicObject currency = (DynamicObject) model.getValue("filter_statcurrency");//统计币种
        queryParam.getFilter().addFilterItem("filter_statcurrency", currency);

        String currencyUnit = (String) model.getValue("filter_currencyunit");//金额单位
        queryParam.getFilter().addFilterItem("filter_currencyunit", currencyUnit);

        // StringUtils.contains returns false on a null dimension, so the bank level is only sent
        // for dimensions that include a creditor name.
        if (StringUtils.contains(statdim, "creditorname")) {
            String bankLevel = (String) model.getValue("filter_banklevel");
            queryParam.getFilter().addFilterItem("filter_banklevel", bankLevel);
        }

        IReportView view = this.getView();
        // Columns must be rebuilt here, before the grid columns are read below. Otherwise the
        // column keys would reflect the previous query's layout.
        TradeFinanceRptHelper.initQueryColumn(view, statdim, showStep);

        ReportList listTable = (ReportList) view.getControl("reportlistap");
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<String> columnKeys = new ArrayList<>(columns.size());
        for (AbstractReportColumn column : columns) {
            ReportColumn reportColumn = (ReportColumn) column;//获得当前列
            columnKeys.add(reportColumn.getFieldKey());
        }
        if ("bdim_loandynsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            queryParam.getCustomParam().put("from", "bondissue");
        }
        // Field keys are joined in grid order. For example, columns "orgname" and "amount" give
        // "orgname,amount".
        queryParam.getCustomParam().put("columnkeys", String.join(",", columnKeys));
        queryParam.getCustomParam().put("appid", view.getFormShowParameter().getAppId());
        // The base class runs last, so it sees the custom parameters already set.
        super.beforeQuery(queryParam);
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only "trackdetail" is handled here. Other items are left to the base class call above.
        switch (evt.getItemKey()) {
            case "trackdetail":
                trackDetailRpt();
                break;
            default:
                break;
        }
    }

    /**
     * 穿透到明细
     */
    protected void trackDetailRpt() {
        IReportView view = this.getView();
        ReportShowParameter showParameter = new ReportShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        IDataModel model = this.getModel();
        Object lenderNature = model.getValue("filter_lendernature");
        if (EmptyUtil.isEmpty(lenderNature)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择债权人性质。", "TradeFinanceFromListPlugin_3", "tmc-cfm-report"));
            return;
        }
        Object creditor = model.getValue("filter_creditor");
        // The creditor id is forwarded only when a creditor name is filled. This keeps a leftover
        // id from narrowing the detail query.
        Object creditorId = EmptyUtil.isNoEmpty(creditor) ? model.getValue("filter_creditorid") : null;
        Object bizDateRanges = model.getValue("bizdateranges");
        // Start and end dates only matter for a custom range. Preset ranges pass nulls and let the
        // detail report derive the dates.
        boolean isCustom = RptDateRangeEnum.CUSTOM.getValue().equals(bizDateRanges);
        Object bizDateStartDate = isCustom ? model.getValue("bizdateranges_startdate") : null;
        Object bizDateEndDate = isCustom ? model.getValue("bizdateranges_enddate") : null;

        // A LinkedHashMap keeps the filters in insertion order in the serialized payload.
        Map<String, Object> param = new LinkedHashMap<>(16);
        param.put("filter_querycutoffdate", model.getValue("filter_querycutoffdate"));
        param.put("filter_cutoffdate", model.getValue("filter_cutoffdate"));

        param.put("filter_lendernature", lenderNature);
        param.put("filter_queryway", model.getValue("filter_queryway"));
        param.put("filter_orgview", model.getValue("filter_orgview"));
        param.put("filter_org", model.getValue("filter_org"));
        param.put("filter_creditortype", model.getValue("filter_creditortype"));
        param.put("filter_creditor", creditor);
        param.put("filter_creditorid", creditorId);
        param.put("filter_finproduct", model.getValue("filter_finproduct"));
        param.put("bizdateranges", bizDateRanges);
        param.put("bizdateranges_startdate", bizDateStartDate);
        param.put("bizdateranges_enddate", bizDateEndDate);
        param.put("filter_currencies", model.getValue("filter_currencies"));
        param.put("filter_includecloseout", model.getValue("filter_includecloseout"));
        param.put("filter_includebond", model.getValue("filter_includebond"));
        param.put("filter_currencyunit", model.getValue("filter_currencyunit"));
        param.put("filter_statcurrency", model.getValue("filter_statcurrency"));
        param.put("filter_datasource", model.getValue("filter_datasource"));

        // The internal-loan detail report also needs the settle-center ids, flattened from the
        // multi-select entries to a plain array.
        if (this.isFromByInternalLoan()) {
            showParameter.setFormId("ifm_internalloan_dtl_rpt");
            DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("filter_settlecenter");
            param.put("filter_settlecenter", value.stream().map(d -> d.getLong("fbasedataid_id")).toArray());
        } else if (isFromByLoan()) {
            showParameter.setFormId("bdim_loandyndetailrpt");
        } else if (isFromByEpeloancollect()) {
            showParameter.setFormId("cfm_epeloandetail_rpt");
        } else if (isFromFinlease()) {
            showParameter.setFormId("fl_tradefinancerpt");
        } else {
            showParameter.setFormId("cfm_tradefinancerpt");
        }

        String statdim = (String) model.getValue("filter_statdim");
        // The summary dimension is translated to the detail report's dimension. For example,
        // "orgname,loancurrencyname" becomes "fincompanyname", and any unmapped value becomes
        // "fincreditorname".
        statdim = getDetailStadim().getOrDefault(statdim, "fincreditorname");
        param.put("filter_statdim", statdim);

        // The detail form reads its filters back from this Base64 string under the "filters" key.
        showParameter.setCustomParam("filters", SerializationUtils.serializeToBase64(param));
        view.showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The cutoff date field is shown only when the cutoff mode is "custom". The same rule is
        // applied on change in propertyChanged.
        String queryCutOffDate = (String) this.getModel().getValue("filter_querycutoffdate");
        if (!"custom".equals(queryCutOffDate)) {
            this.getView().setVisible(false, "filter_cutoffdate");
        } else {
            this.getView().setVisible(true, "filter_cutoffdate");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read. This assumes the changed property is a
        // single-valued field.
        Object newValue = changeData[0].getNewValue();
        switch (propName) {
            case "filter_banklevel":
                // Changing the bank level re-runs the query immediately instead of waiting for the
                // search button.
                reSearch();
                break;
            case "filter_querycutoffdate":
                if (!"custom".equals(newValue)) {
                    this.getView().setVisible(false, "filter_cutoffdate");
                } else {
                    this.getView().setVisible(true, "filter_cutoffdate");
                }
                break;
            default:
                break;
        }
    }

    private void initFinproduct() {
        BasedataEdit finproduct = (BasedataEdit) this.getControl("filter_finproduct");
        // The include-bond flag is read each time the product picker opens, so the bond exclusion
        // reflects the current value.
        finproduct.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // String.valueOf turns a null flag into "null", which parses to false. So bonds are
            // excluded while the flag is unset.
            Boolean includebond = Boolean.parseBoolean(String.valueOf(this.getModel().getValue("filter_includebond")));
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            // Bond products are hidden from the picker unless bonds are included. This matches the
            // include-bond filter sent to the query.
            if (!includebond)
                qFilters.add(new QFilter("finsource", "!=", "bond"));
        });
    }

    /**
     * 穿透到明细
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Only clicks in the "detail" column drill down. Other hyperlink columns are ignored here.
        if (StringUtils.equals(fieldName, "detail")) {
            IReportView view = this.getView();
            IDataModel model = this.getModel();
            ReportList reportList = (ReportList) hyperLinkClickEvent.getSource();
            ReportShowParameter showParameter = new ReportShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            Object lenderNature = model.getValue("filter_lendernature");
            if (EmptyUtil.isEmpty(lenderNature)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择债权人性质。", "TradeFinanceFromListPlugin_3", "tmc-cfm-report"));
                return;
            }
            // The target form is chosen the same way as in trackDetailRpt. The filters, however,
            // come from the clicked row (or its leaf rows) rather than the form filter alone.
            if (this.isFromByInternalLoan()) {
                showParameter.setFormId("ifm_internalloan_dtl_rpt");
            } else if (isFromByLoan()) {
                showParameter.setFormId("bdim_loandyndetailrpt");
            } else if (isFromByEpeloancollect()) {
                showParameter.setFormId("cfm_epeloandetail_rpt");
            } else if (isFromFinlease()) {
                showParameter.setFormId("fl_tradefinancerpt");
            } else {
                showParameter.setFormId("cfm_tradefinancerpt");
            }

            List<DynamicObject> rows = this.getHyperLinkData(reportList, hyperLinkClickEvent.getRowIndex());
            showParameter.setCustomParam("filters", SerializationUtils.serializeToBase64(this.getHyperLinkParam(rows)));
            view.showForm(showParameter);
        }
    }


    /**
     * Builds detail filters from the given rows, falling back to form filter values where a row
     * lacks a field. Org ids, creditor ids, creditor names and currencies are gathered across
     * every row. The ids and names are ';'-separated strings.
     */
    private Map<String, Object> getHyperLinkParam(List<DynamicObject> curRowDatas) {

        IDataModel model = this.getModel();
        Object bizDateRanges = model.getValue("bizdateranges");
        boolean isCustom = RptDateRangeEnum.CUSTOM.getValue().equals(bizDateRanges);
        Object bizDateStartDate = isCustom ? model.getValue("bizdateranges_startdate") : null;
        Object bizDateEndDate = isCustom ? model.getValue("bizdateranges_enddate") : null;
        List<Long> orgIds = new ArrayList<>();
        StringBuilder creditorIds = new StringBuilder();
        StringBuilder creditors = new StringBuilder();
        MulBasedataDynamicObjectCollection loanCurrency = new MulBasedataDynamicObjectCollection();
        String statdim = (String) model.getValue("filter_statdim");
        for (DynamicObject curRowData : curRowDatas) {
            this.addOrgIds(orgIds, curRowData, statdim);
            this.addCreditorIds(creditorIds, curRowData);
            this.addCreditors(creditors, curRowData);
            this.addLoanCurrency(loanCurrency, curRowData);
        }


        Map<String, Object> param = new LinkedHashMap<>(16);


        param.put("filter_querycutoffdate", model.getValue("filter_querycutoffdate"));
        param.put("filter_cutoffdate", model.getValue("filter_cutoffdate"));
        Object lenderNature = model.getValue("filter_lendernature");
        param.put("filter_lendernature", lenderNature);

        param.put("filter_queryway", model.getValue("filter_queryway"));
        param.put("filter_orgview", model.getValue("filter_orgview"));

        // Grouping by org or creditor yields concrete org ids. So an org-view query is switched to
        // a plain org query with no view, and the detail report filters on those ids directly.
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(model.getValue("filter_queryway")) && (statdim.contains("orgname") || statdim.contains("creditorname"))) {
            param.put("filter_queryway", ReportOrgQueryWayEnum.ORG.getValue());
            param.put("filter_orgview", null);
        }

        // An empty row list leaves this array empty. The per-row fallback to the org filter only
        // runs when rows exist.
        param.put("filter_org", orgIds.stream().toArray());
        // The trailing ';' is stripped. For example, "BankA;BankB;" becomes "BankA;BankB", and
        // nothing collected gives "".
        param.put("filter_creditor", EmptyUtil.isNoEmpty(creditors.toString()) ? creditors.substring(0, creditors.length() - 1) : "");
        param.put("filter_creditorid", EmptyUtil.isNoEmpty(creditorIds.toString()) ? creditorIds.substring(0, creditorIds.length() - 1) : "");
        String creditType = (String) model.getValue("filter_creditortype");
        // For the creditor-type dimension, the type comes from the first row instead of the
        // filter. The OTHER type sends an empty type together with creditor id "2".
        if (!isEntrust() && "fincreditortype,loancurrencyname".equals(statdim) && EmptyUtil.isNoEmpty(curRowDatas)) {
            creditType = curRowDatas.get(0).getString("fincreditortype");
            if (CreditorTypeEnum.OTHER.getValue().equals(creditType)) {
                creditType = "";
                param.put("filter_creditorid", "2");
            }
        }
        param.put("filter_creditortype", creditType);
        DynamicObjectCollection finProducts = (DynamicObjectCollection) model.getValue("filter_finproduct");
        // Products already chosen in the filter are kept. The clicked row's product, if any, is
        // added to them below.
        List<Long> productIds = finProducts.stream().map(product -> product.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        if ("finproductname,loancurrencyname".equals(statdim) && EmptyUtil.isNoEmpty(curRowDatas)) {
            String finProductName = curRowDatas.get(0).getString("finproductname");
            // The row only carries the product name, so the id is looked up by name in
            // cfm_financingvarieties. If no match is found, the product list is left as it is.
            DynamicObject finProduct = QueryServiceHelper.queryOne("cfm_financingvarieties", "id", new QFilter[]{new QFilter("name", "=", finProductName)});
            if (EmptyUtil.isNoEmpty(finProduct)) {
                productIds.add(finProduct.getLong("id"));
            }
        }
        param.put("filter_finproduct", productIds.stream().toArray());
        param.put("bizdateranges", bizDateRanges);
        param.put("bizdateranges_startdate", bizDateStartDate);
        param.put("bizdateranges_enddate", bizDateEndDate);
        // Null rather than an empty collection when no currency was collected.
        param.put("filter_currencies", loanCurrency.size() != 0 ? loanCurrency : null);
        param.put("filter_includecloseout", model.getValue("filter_includecloseout"));
        param.put("filter_includebond", model.getValue("filter_includebond"));
        param.put("filter_datasource", model.getValue("filter_datasource"));
        param.put("filter_currencyunit", model.getValue("filter_currencyunit"));

        String bankLevel = (String) model.getValue("filter_banklevel");
        // Outside creditor dimensions the screen bank level is ignored and "2" is sent instead.
        if (!statdim.contains("creditorname")) {
            bankLevel = "2";
        }
        param.put("filter_banklevel", bankLevel);
        String statDim = getDetailStadim().getOrDefault(statdim, "fincreditorname");
        param.put("filter_statdim", statDim);
        param.put("filter_statcurrency", model.getValue("filter_statcurrency"));

        if (this.isFromByInternalLoan()) {
            DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("filter_settlecenter");
            param.put("filter_settlecenter", value.stream().map(d -> d.getLong("fbasedataid_id")).toArray());
        }


        return param;
    }

    /**
     * Returns the rows a hyperlink click stands for. In tile display, or on a row flagged as not a
     * group node, that is only the clicked row. Otherwise it walks the following rows and collects
     * the leaves under the clicked node.
     */
    private List<DynamicObject> getHyperLinkData(ReportList reportList, int rowIndex) {
        List<DynamicObject> hyperLinkData = new ArrayList<>(16);
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject selRow = reportModel.getRowData(rowIndex);
        String showType = (String) this.getModel().getValue("filter_showttype");
        // A row type without an "isgroupnode" property is treated like a group node, so the scan
        // below runs.
        if (!"tile".equals(showType) && (!selRow.getDynamicObjectType().getProperties().containsKey("isgroupnode")
                || selRow.getBoolean("isgroupnode"))) {
            List<Object> rowIds = new ArrayList<>(16);
            rowIds.add(selRow.get("rowid"));
            int totalRecords = reportList.getTotalRecords();
            // Rows are scanned in order while they are detail rows (sumlevel "0") whose parent is
            // already known. Nested group rows add their own row id so their children match too.
            // For example, clicked rowid 1; row 2 (pid 1, group, rowid 2) adds id 2; row 3 (pid 2,
            // leaf) and row 4 (pid 1, leaf) are collected; row 5 (pid 9) stops the scan.
            for (int i = rowIndex + 1; i < totalRecords; i++) {
                DynamicObject data = reportModel.getRowData(i);
                Object pId = data.get("pid");
                boolean isGroupNode = data.getBoolean("isgroupnode");
                if (data.getString("sumlevel").equals("0") && rowIds.contains(pId)) {
                    if (!isGroupNode) {
                        hyperLinkData.add(data);
                    } else {
                        rowIds.add(data.get("rowid"));
                    }

                } else {
                    // The first row outside the subtree ends the scan, because a node's
                    // descendants are contiguous in the list.
                    break;
                }
            }
            return hyperLinkData;
        } else {
            hyperLinkData.add(selRow);
            return hyperLinkData;
        }
    }


    /**
     * Takes the org id from the row when its type has an "orgid" property and the value is
     * non-empty. Under entrust the row's "creditorid" is read instead. Otherwise every org in the
     * org filter is appended, so rows that fall back can repeat the same ids.
     */
    private void addOrgIds(List<Long> orgIds, DynamicObject curRowData, String statdim) {
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("orgid"))) {
            String orgId = curRowData.getString(isEntrust() ? "creditorid" : "orgid");

            if (EmptyUtil.isNoEmpty(orgId)) {
                orgIds.add(Long.valueOf(orgId));
                return;
            }
        }
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("filter_org");
        if (EmptyUtil.isNoEmpty(orgs)) {
            orgIds.addAll(orgs.stream().map(v -> (Long) v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
        }

    }

    /**
     * Same pattern for creditor ids, each followed by ';'. Under entrust the row's "orgid" is
     * used. The fallback is the creditor-id filter string.
     */
    private void addCreditorIds(StringBuilder creditorIds, DynamicObject curRowData) {
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("creditorid"))) {
            String creditorId = curRowData.getString(isEntrust() ? "orgid" : "creditorid");
            if (EmptyUtil.isNoEmpty(creditorId)) {
                creditorIds.append(creditorId).append(";");

                return;
            }
        }

        String filterCreditorIds = (String) this.getModel().getValue("filter_creditorid");
        if (EmptyUtil.isNoEmpty(filterCreditorIds)) {
            creditorIds.append(filterCreditorIds).append(";");
        }
    }


    /**
     * Same pattern for creditor names, each followed by ';'. Under entrust the row's "orgname" is
     * used. The fallback is the creditor filter text.
     */
    private void addCreditors(StringBuilder creditors, DynamicObject curRowData) {
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("creditorname"))) {
            String creditor = curRowData.getString(isEntrust() ? "orgname" : "creditorname");
            if (EmptyUtil.isNoEmpty(creditor)) {

                creditors.append(creditor).append(";");

                return;
            }
        }

        String filterCreditors = (String) this.getModel().getValue("filter_creditor");
        if (EmptyUtil.isNoEmpty(filterCreditors)) {
            creditors.append(filterCreditors).append(";");

        }
    }

    /**
     * Adds the row's loan currency when present. Otherwise it adds every currency in the currency
     * filter, which can add the same currencies once per falling-back row.
     */
    private void addLoanCurrency(MulBasedataDynamicObjectCollection loanCurrency, DynamicObject curRowData) {
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("loancurrency"))) {
            DynamicObject currency = curRowData.getDynamicObject("loancurrency");
            if (!EmptyUtil.isEmpty(currency)) {
                loanCurrency.add(currency);

                return;
            }
        }

        MulBasedataDynamicObjectCollection currency = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_currencies");

        for (DynamicObject c : currency) {
            loanCurrency.add(c);
        }

    }

    private boolean isFromByInternalLoan() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "ifm_internalloan_clt_rpt".equals(formId);
    }

    public boolean isFromByEpeloancollect() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "cfm_epeloancollect_rpt".equals(formId);
    }

    private boolean isFromByLoan() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "bdim_loandynsumrpt".equals(formId);
    }

    private boolean isFromFinlease() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "fl_tradefinancesumrpt".equals(formId);
    }
    /**
     * The grid is shown as a tree only in step display with the org-and-currency dimension.
     */
    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        Boolean showStep="step".equals(this.getModel().getValue("filter_showttype"));
        String statDim = (String) this.getModel().getValue("filter_statdim");
        event.setTreeReportList(showStep&&"orgname,loancurrencyname".equals(statDim));
    }

    /**
     * Maps summary dimensions to detail report dimensions. A new map is built on each call.
     */
    private Map<String, String> getDetailStadim() {
        Map<String, String> staDims = new HashMap<>();
        staDims.put("creditorname,loancurrencyname", "fincreditorname");
        staDims.put("fincreditortype,loancurrencyname", "fincreditortype");
        staDims.put("finproductname,loancurrencyname", "finproductname");
        staDims.put("orgname,loancurrencyname", "fincompanyname");
        return staDims;
    }

    /**
     * Returns false here, so the org/creditor field swaps in the add methods stay inactive unless
     * a subclass overrides this.
     */
    protected boolean isEntrust() {
        return false;
    }
}
