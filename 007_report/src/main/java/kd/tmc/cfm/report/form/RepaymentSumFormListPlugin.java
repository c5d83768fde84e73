/*
 * Turns the filter panel of a repayment summary report into report query parameters, shapes its
 * columns, and opens related forms from the toolbar and from a "detail" hyperlink. beforeQuery
 * copies model filter values, and any Base64-serialized common filters passed in by the opener,
 * into the ReportQueryParam. It then calls initQueryColumn, which picks an ordered caption list
 * for the chosen statistic dimension and has rebuildColumn keep only the report columns whose
 * captions match. The form id decides the extra query flags, some captions, and which detail
 * report opens. On a hyperlink click, getHyperLinkData gathers the rows behind the clicked row,
 * and getHyperLinkParam merges their values with the filter panel into a map for the detail
 * report.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 兑付汇总报表
 *
 */
public class RepaymentSumFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * Routes toolbar item clicks to itemClick and report list hyperlink clicks to hyperLinkClick,
     * which is why the class implements HyperLinkClickListener.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});

        ReportList reportListAp = (ReportList) this.getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // When the opener passes showtype "homelink", the statistic currency is preset from its
        // filter_currency value, so the required-currency check in verifyQuery can pass on the
        // first query.
        if ("homelink".equals(customParams.get("showtype"))) {
            this.getModel().setValue("filter_statcurrency", customParams.get("filter_currency"));
        }
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        String showType = (String) this.getModel().getValue("filter_showttype");
        // The list is drawn as a tree only for show type "step"; any other value leaves the flat
        // layout. getHyperLinkData reads the same field to decide how many rows a click covers.
        if ("step".equals(showType)) {
            event.setTreeReportList(true);
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        // commFilters arrives as a Base64 string of a serialized Map of QFilter; it is applied
        // only when present, otherwise the filter's own common filters stay as they are.
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map<String, QFilter>) SerializationUtils.deSerializeFromBase64((String) customParams.get("commFilters"));
        }
        if (null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }
        String statdim = (String) this.getModel().getValue("filter_statdim");

        // statdim, currency and currencyunit are always added, even when empty, while banklevel
        // and the show type are added only when non-empty.
        param.getFilter().addFilterItem("statdim", statdim);
        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
        param.getFilter().addFilterItem("currency", currency);
        String currencyUnit = (String) this.getModel().getValue("filter_currencyunit");
        param.getFilter().addFilterItem("currencyunit", currencyUnit);
        String bankLevel = (String) this.getModel().getValue("filter_banklevel");
        if (EmptyUtil.isNotEmpty(bankLevel)) {
            param.getFilter().addFilterItem("banklevel", bankLevel);
        }

        String showType = (String) this.getModel().getValue("filter_showttype");
        if (EmptyUtil.isNotEmpty(showType)) {
            param.getFilter().addFilterItem("filter_showttype", showType);
        }
        // The form id picks the custom flag: bdim_repaymentwarnsumrpt sets isloanbillbondonly,
        // fl_repaymentwarnsumrpt sets isloanbillflonly, and any other form id sets neither.
        if ("bdim_repaymentwarnsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            param.getCustomParam().put("isloanbillbondonly", true);
        }
        if ("fl_repaymentwarnsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            param.getCustomParam().put("isloanbillflonly", true);
        }
        // Columns are reshaped for the chosen dimension before the base class runs the query.
        this.initQueryColumn(statdim);
        super.beforeQuery(param);
    }

    /**
     * Loads the localized captions, swaps some of them for the bdim_ and fl_ forms, then passes
     * one ordered caption list per dimension to rebuildColumn. statdim must not be null, because a
     * switch on a null String throws NullPointerException. An unknown dimension leaves the columns
     * as they are.
     */
    private void initQueryColumn(String statdim) {
        //要显示的字段
        String company = ResManager.loadKDString("借款人", "RepaymentSumFormListPlugin_1", "tmc-cfm-report");
        String currency = ResManager.loadKDString("还款币种", "RepaymentSumFormListPlugin_2", "tmc-cfm-report");
        String creditorname = ResManager.loadKDString("债权人", "RepaymentSumFormListPlugin_3", "tmc-cfm-report");
        String amount = ResManager.loadKDString("付款金额原币","RepaymentSumFormListPlugin_4", "tmc-cfm-report");
        String examount = ResManager.loadKDString("付款金额折算","RepaymentSumFormListPlugin_5", "tmc-cfm-report");
        String paymenttype = ResManager.loadKDString("付款类型", "RepaymentSumFormListPlugin_6", "tmc-cfm-report");
        String cny = ResManager.loadKDString("币种", "RepaymentSumFormListPlugin_7", "tmc-cfm-report");
        String currencyid = ResManager.loadKDString("原币", "RepaymentSumFormListPlugin_8", "tmc-cfm-report");
        String sumlevel = ResManager.loadKDString("排序", "RepaymentSumFormListPlugin_9", "tmc-cfm-report");
        String sort = ResManager.loadKDString("合计排序", "RepaymentSumFormListPlugin_10","tmc-cfm-report");
        String finproduct = ResManager.loadKDString("债券类型", "RepaymentSumFormListPlugin_11", "tmc-cfm-report");
        String detail = ResManager.loadKDString("查看明细", "RepaymentSumFormListPlugin_14", "tmc-cfm-report");
        String companyid = ResManager.loadKDString("借款人(F7隐藏)", "RepaymentSumFormListPlugin_15", "tmc-cfm-report");
        String finproductid = ResManager.loadKDString("融资品种ID", "RepaymentSumFormListPlugin_16", "tmc-cfm-report");
        String creditorid = ResManager.loadKDString("债权人ID", "RepaymentSumFormListPlugin_17", "tmc-cfm-report");

        // Every form except the bdim_ one replaces the finproduct caption with the one under key
        // RepaymentFormListPlugin_33.
        if (!"bdim_repaymentwarnsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            //非债券报表 融资品种
            finproduct = ResManager.loadKDString("融资品种", "RepaymentFormListPlugin_33", "tmc-cfm-report");
        }
        // For the fl_ form, the borrower and creditor captions are renamed, and currency and cny
        // swap to the _7 and _8 captions. Because columns are matched by caption text, this
        // changes which existing columns are picked and in what order.
        if ("fl_repaymentwarnsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            //入租 承租
            company = ResManager.loadKDString("承租人", "RepaymentFormListPlugin_40", "tmc-cfm-report");
            companyid = ResManager.loadKDString("承租人(F7隐藏)", "RepaymentSumFormListPlugin_41", "tmc-cfm-report");
            //入租 出租
            creditorname = ResManager.loadKDString("出租人", "RepaymentFormListPlugin_39", "tmc-cfm-report");

            currency = ResManager.loadKDString("币种", "RepaymentSumFormListPlugin_7", "tmc-cfm-report");
            cny = ResManager.loadKDString("原币", "RepaymentSumFormListPlugin_8", "tmc-cfm-report");
        }

        String[] fields = null;
        // The four lists differ only in the leading dimension captions. For example, "creditorcny"
        // starts with creditor, currency and borrower, while "finprocreditorcompcny" starts with
        // finproduct, creditor, borrower and currency. The amount, sort and hidden id captions
        // follow in the same order in every list.
        switch (statdim) {
            case "companycny":
                fields = new String[]{
                		company, currency, creditorname, 
                		amount,examount, 
                		paymenttype,cny,currencyid, 
                		sumlevel, sort, detail,companyid,finproductid,creditorid};
                this.rebuildColumn(fields);
                break;
            case "creditorcny":
                fields = new String[]{
                		creditorname,currency, company,
                		amount,examount, 
                		paymenttype,cny,currencyid,  
                        sumlevel, sort, detail,companyid,finproductid,creditorid};
                this.rebuildColumn(fields);
                break;
            case "finprocreditorcny":
                fields = new String[]{
                		finproduct,creditorname,currency, 
                		amount,examount, 
                		paymenttype,cny,currencyid,
                        sumlevel, sort, detail,companyid,finproductid,creditorid};
                this.rebuildColumn(fields);
                break;
            case "finprocreditorcompcny":
                fields = new String[]{
                		finproduct,creditorname,company,currency, 
                		amount,examount, 
                		paymenttype,cny,currencyid, 
                        sumlevel, sort, detail,companyid,finproductid,creditorid}; 
                this.rebuildColumn(fields);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // A missing statistic currency stops the query with a tip. Otherwise the result of the
        // shared ReportCommonHelper filter check decides.
        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
        if (EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种。","RepaymentSumFormListPlugin_12", "tmc-cfm-report"));
            return false;
        }
        boolean isVerify = ReportCommonHelper.verifyQueryFilter(queryParam);
        if (!isVerify) {
            return isVerify;
        }
        return true;
    }

    /**
     * Rebuilds the list's columns in the order of fields, matching each trimmed caption against
     * column captions without regard to case. A column is added at most once, columns whose
     * captions are not requested are dropped, and requested captions with no column are ignored.
     * For example, fields [A, B] over columns [B, C, A] gives [A, B].
     */
    private void rebuildColumn(String [] fields) {
        if(EmptyUtil.isEmpty(fields)){
            return;
        }
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        List <AbstractReportColumn> columns = listTable.getColumns();//先取出原有的列
        // The new order is collected in a separate list first, because the loop still reads the
        // original columns.
        List <AbstractReportColumn> rebuildColumns = new ArrayList<>();//重新定义一个列存储动态改变的字段
        for (int i = 0; i < fields.length; i++) {//根据新需要的字段重新设置报表的列
            String field = fields[i].trim();
            for (AbstractReportColumn column : columns) {
                if (column.getCaption().toString().equalsIgnoreCase(field) && !rebuildColumns.contains(column)) {
                    rebuildColumns.add(column);
                }
            }
        }
        // The result is written back into the list returned by getColumns, which is emptied only
        // after the matching loop has finished reading it.
        columns.clear();//更新前将原有的列都清空
        columns.addAll(rebuildColumns);//将新的列重新设进列表
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Changing the dimension resets the show type to "tile" without raising another property
        // change, so the new dimension starts with a flat list.
        if ("filter_statdim".equals(propName)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_showttype", "tile");
        }
        // A change of dimension or bank level reruns the search at once. A business exception is
        // shown as an error notification instead of being propagated out of the event.
        if (propName.equals("filter_statdim")
                || propName.equals("filter_banklevel")) {
            ReportFilter rptFilter = (ReportFilter)this.getControl("reportfilterap");
            try {
                rptFilter.search();
            }catch (KDBizException bizEx){
                this.getView().showErrorNotification(bizEx.getMessage());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // On refresh with no fund organization chosen, the current user's authorized bank org ids
        // are looked up for this app and entity. An empty list throws TmcBizException, which stops
        // the refresh.
        if ("refresh".equals(operate.getOperateKey())) {
            //刷新之前判断资金组织，如果为空，则校验当前用户是否有有权限的资金组织
            DynamicObjectCollection companys = (DynamicObjectCollection) this.getModel().getValue("filter_org");
            if (EmptyUtil.isEmpty(companys)) {
                RequestContext context = RequestContext.get();
                String appId = this.getView().getFormShowParameter().getAppId();
                List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
                if (orgIds.size() <= 0) {
                    throw new TmcBizException(TmcErrorCode.COMMON,
                            new String[]{ResManager.loadKDString("当前用户没有该报表查询权限的资金组织。","RepaymentSumFormListPlugin_13", "tmc-cfm-report")});
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The detail report defaults to cfm_repaymentwarnrpt, and the bdim_ and fl_ summary forms
        // map to their own detail reports. hyperLinkClick makes the same choice from the entity
        // name instead.
        String queryDetailFormId = "cfm_repaymentwarnrpt";
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("bdim_repaymentwarnsumrpt".equals(formId)) {
            queryDetailFormId = "bdim_repaymentwarnrpt";
        }
        if ("fl_repaymentwarnsumrpt".equals(formId)) {
            queryDetailFormId = "fl_repaymentwarnrpt";
        }
        // "qinganalysis" opens cfm_repaymentwarnsqing in a new main tab with the current query
        // parameter serialized under "queryparam".
        if ("qinganalysis".equals(itemKey)) {
            IReportView view = this.getView();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("cfm_repaymentwarnsqing");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ReportQueryParam queryParam = this.getQueryParam();
            // 将过滤面板中的资金组织过滤条件移除
            this.removeOrgFilterItem(queryParam);
            showParameter.setCustomParam("queryparam", SerializationUtils.serializeToBase64(queryParam));
            view.showForm(showParameter);
        }else if("querydetail".equals(itemKey)){
            ReportQueryParam queryParam = this.getQueryParam();
            ReportShowParameter showParameter = new ReportShowParameter();
            showParameter.getCustomParams().put("filter", SerializationUtils.serializeToBase64(queryParam));
            showParameter.setFormId(queryDetailFormId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        // Only the "detail" column drills through; hyperlinks in other columns are ignored here.
        if (StringUtils.equals(fieldName, "detail")) {
            ReportList reportList = (ReportList) event.getSource();
            ReportShowParameter param = new ReportShowParameter();
            String billName = this.getModel().getDataEntity().getDataEntityType().getName();
            String formId = "";
            // Unknown entity names fall back to the cfm detail report, the same as
            // cfm_repaymentwarnsumrpt.
            switch (billName) {
                case "cfm_repaymentwarnsumrpt":
                    formId = "cfm_repaymentwarnrpt";
                    break;
                case "bdim_repaymentwarnsumrpt":
                    formId = "bdim_repaymentwarnrpt";
                    break;
                case "fl_repaymentwarnsumrpt":
                    formId = "fl_repaymentwarnrpt";
                    break;
                default:
                    formId = "cfm_repaymentwarnrpt";
                    break;
            }
            param.setFormId(formId);

            // selectRows may hold several leaf rows when a tree group row is clicked, while
            // currRow is always the clicked row itself. getHyperLinkParam uses currRow for the
            // group-row and creditor "1" checks.
            List<DynamicObject> selectRows = this.getHyperLinkData(reportList, event.getRowIndex());
            IReportListModel reportModel = reportList.getReportModel();
            DynamicObject currRow = reportModel.getRowData(event.getRowIndex());
            
            // 穿透查询参数
            param.setCustomParam("filters", SerializationUtils.serializeToBase64(this.getHyperLinkParam(selectRows,currRow)));
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);
        }
    }

    /**
     * Acts only when a filter_org item exists with a non-null value, and then removes every item
     * with that property name.
     */
    private void removeOrgFilterItem(ReportQueryParam queryParam) {
        // 有资金组织条件，则将过滤面板中的资金组织移除
        FilterItemInfo filterItem = queryParam.getFilter().getFilterItem("filter_org");
        if (filterItem != null && filterItem.getValue() != null) {
            List<FilterItemInfo> filterItems = queryParam.getFilter().getFilterItems();
            // The loop runs backwards so that removing by index does not skip the element that
            // shifts into the freed slot.
            for (int i = filterItems.size() - 1; i >= 0; i--) {
                if (filterItems.get(i).getPropName().equals("filter_org")) {
                    filterItems.remove(i);
                }
            }
        }

    }

    /**
     * In tile mode, or when a non-group row is clicked, the result is just the clicked row. For a
     * group row, the following rows are scanned while their sumlevel is "0" and their pid is a
     * collected rowid. Leaves are added, and nested group rows add their rowid so that their
     * children qualify too. Example: group rowid 1, leaf pid 1, group rowid 5 pid 1, leaf pid 5,
     * then a row with sumlevel "1" gives the two leaves.
     */
    private List<DynamicObject> getHyperLinkData(ReportList reportList, int rowIndex) {
        List<DynamicObject> hyperLinkData = new ArrayList<>(16);
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject firstData = reportModel.getRowData(rowIndex);
        String showType = (String) this.getModel().getValue("filter_showttype");
        if ("tile".equals(showType)) {
            hyperLinkData.add(firstData);
            return hyperLinkData;
        } else {
            List<Object> rowIds = new ArrayList<>(16);
            rowIds.add(firstData.get("rowid"));
            if (!firstData.getBoolean("isgroupnode")) {
                hyperLinkData.add(firstData);
                return hyperLinkData;
            } else {
                int totalRecords = reportList.getTotalRecords();
                for (int i = rowIndex + 1; i < totalRecords; i++) {
                    DynamicObject data = reportModel.getRowData(i);
                    Object pId = data.get("pid");
                    boolean isGroupNode = data.getBoolean("isgroupnode");
                    // The scan stops at the first row outside the subtree, which assumes children
                    // follow their parent directly.
                    if (!data.getString("sumlevel").equals("0") || !rowIds.contains(pId)) {
                        break;
                    }
                    if (!isGroupNode) {
                        hyperLinkData.add(data);
                    } else {
                        rowIds.add(data.get("rowid"));
                    }
                }
                return hyperLinkData;
            }
        }
    }

    /**
     * Builds the drill-through filter map. For each collected row it gathers org ids, product ids,
     * currencies, and, unless a step-mode borrower group row was clicked, creditor ids and names
     * joined with ";". When a row contributes nothing, these fall back to the summary's own filter
     * panel values.
     */
    private Map<String, Object> getHyperLinkParam(List<DynamicObject> curRowDatas, DynamicObject currRow) {
        Map<String, Object> hyperLinkParam = new HashMap<>(16);
        hyperLinkParam.put("skipfromsumrpt", "true");//竖走形式查询标志，区别于明细列表中链接的查询
        List<Object> orgIds = new ArrayList<>();
        List<Object> investVarieties = new ArrayList<>();
        StringBuilder creditorIds = new StringBuilder();
        StringBuilder creditors = new StringBuilder();
        MulBasedataDynamicObjectCollection loanCurrency = new MulBasedataDynamicObjectCollection();
        String statDim = (String) this.getModel().getValue("filter_statdim");
        String showType = (String) this.getModel().getValue("filter_showttype");
        String level = (String) this.getModel().getValue("filter_banklevel");
        hyperLinkParam.put("filter_statdim", statDim);
        hyperLinkParam.put("filter_banklevel", level);
        // Decided once from the clicked row, so for a "step" + "companycny" group row the creditor
        // fields are skipped for every collected row, and both creditor entries end up empty.
        boolean isGroupnode = "step".equals(showType)&&"companycny".equals(statDim)&&currRow.getBoolean("isgroupnode");
        for(DynamicObject curRowData:curRowDatas) {
            this.addOrgIds(orgIds, curRowData);
            this.addInvestIds(investVarieties, curRowData);
            this.addLoanCurrency(loanCurrency, curRowData);
            // 按借款人分级显示的分组行，不带债权人条件
            if (isGroupnode) {
                continue;
            }
            // 银行类型分级时，只传债权人id，不传债权人名称
            if (this.isBankTypeLevel(statDim, level,curRowData.getLong("creditorid"))) {
                this.addCreditorIds(creditorIds,curRowData);
            }else{
                this.addCreditorIds(creditorIds,curRowData);
                this.addCreditors(creditors,curRowData);
            }
        }

        hyperLinkParam.put("filter_org", orgIds);
        hyperLinkParam.put("filter_finproduct", investVarieties);
        hyperLinkParam.put("filter_statdim", this.getModel().getValue("filter_statdim"));
        hyperLinkParam.put("repaydateranges", this.getModel().getValue("repaydateranges"));
        hyperLinkParam.put("repaydateranges_startdate", this.getModel().getValue("repaydateranges_startdate"));
        hyperLinkParam.put("repaydateranges_enddate", this.getModel().getValue("repaydateranges_enddate"));
        hyperLinkParam.put("filter_lendernature", this.getModel().getValue("filter_lendernature"));//经济性质
        hyperLinkParam.put("filter_creditortype", this.getModel().getValue("filter_creditortype"));//债权人类别
        // The trailing separator is cut off, for example "10;20;" becomes "10;20". An empty
        // builder yields "".
        hyperLinkParam.put("filter_creditor", EmptyUtil.isNoEmpty(creditors.toString())?creditors.substring(0,creditors.length()-1):"");
        hyperLinkParam.put("filter_creditorid", EmptyUtil.isNoEmpty(creditorIds.toString())?creditorIds.substring(0,creditorIds.length()-1):"");
        // A clicked row whose creditorid is "1" overrides the gathered values: the id filter
        // becomes "1" and the name filter is cleared.
        if ("1".equals(currRow.getString("creditorid"))) {
            hyperLinkParam.put("filter_creditorid", "1");
            hyperLinkParam.put("filter_creditor", "");
        }

        hyperLinkParam.put("warnings", this.getModel().getValue("warnings"));
        hyperLinkParam.put("bizdateranges", this.getModel().getValue("bizdateranges"));
        hyperLinkParam.put("bizdateranges_startdate", this.getModel().getValue("bizdateranges_startdate"));
        hyperLinkParam.put("bizdateranges_enddate", this.getModel().getValue("bizdateranges_enddate"));
        // null is passed instead of an empty collection when no currency was gathered.
        hyperLinkParam.put("credit_currency", loanCurrency.size()!=0?loanCurrency:null);
        //统计币种
        hyperLinkParam.put("filter_statcurrency",this.getModel().getValue("filter_statcurrency"));

        return hyperLinkParam;
    }

    private boolean isBankTypeLevel(String statDim, String level, Long creditorId) {
        // True only when the dimension is not "companycny", the bank level is "1" and a creditor
        // id is present.
        return !"companycny".equals(statDim) && "1".equals(level) && EmptyUtil.isNoEmpty(creditorId);
    }


    /**
     * Adds the row's companyid id when the row type has that property and it is filled. Because
     * orgIds is shared across rows, a row with the same company adds its id again.
     */
    private void addOrgIds(List<Object>orgIds,DynamicObject curRowData){
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("companyid"))) {
            DynamicObject org = curRowData.getDynamicObject("companyid");
            if (EmptyUtil.isNoEmpty(org)) {
                orgIds.add(org.get("id"));
            }
        }
        // The fallback runs only while no earlier row has added an id. Query way "org" takes the
        // selected orgs' pk values; any other way expands the selected org view through
        // TmcOrgDataHelper.
        if (orgIds.isEmpty()) {
            String orgWay = (String) this.getModel().getValue("filter_queryway");
            DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("filter_org");
            if (StringUtils.equals(orgWay, "org")) {
                if (EmptyUtil.isNoEmpty(orgs)) {
                    orgIds.addAll(orgs.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
                }
            } else {
                DynamicObject orgView = (DynamicObject) this.getModel().getValue("filter_orgview");
                if (EmptyUtil.isNoEmpty(orgView)) {
                    orgIds.addAll(TmcOrgDataHelper.getOrgIds(orgView.getLong("id")));
                }
            }
        }
    }

    /**
     * Follows the same pattern as addOrgIds: the row's finproductid first, then the panel's
     * filter_finproduct selections while the list is still empty.
     */
    private void addInvestIds(List<Object>InvestIds,DynamicObject curRowData){
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("finproductid"))) {
            long investId = curRowData.getLong("finproductid");
            if (EmptyUtil.isNoEmpty(investId)) {
                InvestIds.add(investId);
            }
        }
        if (InvestIds.isEmpty()) {
            DynamicObjectCollection investCol = (DynamicObjectCollection) this.getModel().getValue("filter_finproduct");
            if (EmptyUtil.isNoEmpty(investCol)) {
            	InvestIds.addAll(investCol.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
            }
        }
    }

    /**
     * Appends the row's creditor name with ";" unless the row's creditorid is "1". While the
     * builder is still empty, the panel's filter_creditor text is appended instead.
     */
    private void addCreditors(StringBuilder creditors ,DynamicObject curRowData){
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("creditorname"))) {
            String creditor = curRowData.getString("creditorname");
            if (EmptyUtil.isNoEmpty(creditor) && !"1".equals(curRowData.getString("creditorid"))) {
                creditors.append(creditor).append(";");
            }
        }
        if (EmptyUtil.isEmpty(creditors.toString())) {
            String filterCreditors = (String) this.getModel().getValue("filter_creditor");
            creditors.append(filterCreditors).append(";");
        }
    }

    /**
     * Appends the row's creditor id with ";". While nothing has been appended, the panel's
     * filter_creditorid text is used instead.
     */
    private void addCreditorIds(StringBuilder creditorIds ,DynamicObject curRowData){
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("creditorid"))) {
            Long creditorId = curRowData.getLong("creditorid");
            if (EmptyUtil.isNoEmpty(creditorId)) {
                creditorIds.append(creditorId).append(";");
            }
        }
        if (EmptyUtil.isEmpty(creditorIds.toString())) {
            String filterCreditorIds = (String) this.getModel().getValue("filter_creditorid");
            creditorIds.append(filterCreditorIds).append(";");
        }
    }

    /**
     * Adds the row's currencyid object. While the collection is still empty, every currency from
     * the panel's credit_currency field is added instead.
     */
    private void addLoanCurrency(MulBasedataDynamicObjectCollection loanCurrency,DynamicObject curRowData){
        if (EmptyUtil.isNoEmpty(curRowData.getDynamicObjectType().getProperty("currencyid"))) {
            DynamicObject currency = curRowData.getDynamicObject("currencyid");
            if (!EmptyUtil.isEmpty(currency)) {
            	loanCurrency.add(currency);
            }
        }
        if (loanCurrency.isEmpty()) {
            MulBasedataDynamicObjectCollection currency = (MulBasedataDynamicObjectCollection) this.getModel().getValue("credit_currency");
            for (DynamicObject c : currency) {
            	loanCurrency.add(c);
            }
        }
    }
}
