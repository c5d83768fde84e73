/*
 * Runs a repayment-warning report whose labels and filters depend on the form id it is opened
 * under: a bond form, a finance-lease form, or the default loan form. When default query
 * parameters are built, filter values are written into the model from up to three sources in turn:
 * home-link custom params, a Base64-serialized ReportQueryParam under "filter", and a
 * Base64-serialized map under "filters". The last two sources also start a search. Before each
 * query, common filters, the statistic dimension and form flags are added, and the list columns
 * are rebuilt in an order set by that dimension.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Acts as both the report plugin and the hyperlink listener of its own report list. It keeps no
 * fields, so all state lives in the view, the model and the custom params of the show parameter.
 */
public class RepaymentFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    
    /**
     * Hooks this plugin to hyperlink clicks on the report list and to item clicks on the toolbar;
     * hyperLinkClick only runs because of the first registration.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = (ReportList)this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
        super.addItemClickListeners(new String[]{"toolbarap"});
    }
    
    public void afterBindData(EventObject e){
        super.afterBindData(e);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // The clicked row is read from the list model by its index. billno is read on every click,
        // but only the billno branch uses it.
        int rowIndex = evt.getRowIndex();
        ReportList reportList = (ReportList)evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        String billno = rowData.getString("billno");
        if(evt.getFieldName().equals("billno")) {//点击借款单
            if(EmptyUtil.isNotEmpty(billno)) {
               // Looks up the loan bill by its number and uses only the first match. If nothing
               // matches, no form opens and no tip is shown.
               DynamicObjectCollection loanBill=QueryServiceHelper.query("cfm_loanbill", "id,billno,loantype", new QFilter[]{new QFilter("billno", "=", billno)});
               if(!loanBill.isEmpty()) {
                   String loanBillID = loanBill.get(0).getString("id");
                   IFormView view = this.getView();
                   BaseShowParameter parameter = new BaseShowParameter();
                   parameter.setPkId(loanBillID);
                   // The new tab gets the same parent form as this report view. Its form id comes
                   // from the bill's loantype through getShowFormId.
                   parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
                   parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                   String showFormId = getShowFormId(loanBill.get(0).getString("loantype"));
                   parameter.setFormId(showFormId);
                   view.showForm(parameter);  
               }    
            }else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "RepaymentFormListPlugin_20", "tmc-cfm-report", new Object[0]));
            }
        } else if(evt.getFieldName().equals("contractbillno")) {//点击合同编号
            // Opening the contract is left entirely to the shared report helper.
            ReportCommonHelper.showContractbill(rowData, this.getView());
        }
    }
    
    

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        // Order matters here. The home-link currency is set first, then initQueryParam and
        // initSkipQueryParam may overwrite model values from their own custom params, so the later
        // source wins when several are present.
        super.initDefaultQueryParam(queryParam);
        // 从首页链接进入时带入统计币种
        ReportShowParameter formShowParameter = (ReportShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if ("homelink".equals(customParams.get("showtype"))) {
            getModel().setValue("filter_statcurrency", customParams.get("filter_currency"));
        }
        initQueryParam();
        initSkipQueryParam();
    }

    /**
     * Restores filter values from a ReportQueryParam stored in Base64 under the "filter" custom
     * param, then runs a search; it returns at once when that param is empty.
     */
    private void initQueryParam() {
        ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (EmptyUtil.isEmpty(customParams.get("filter"))) {
            return;
        }
        ReportQueryParam queryParam = (ReportQueryParam) SerializationUtils
                .deSerializeFromBase64(customParams.get("filter").toString());
        Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(queryParam);
        String statdim = (String) paramMap.get("statdim");
        // Maps the caller's summary dimension to this report's detail dimension, for example
        // "creditorcny" becomes "finorginfo". Unlike getDetailStadim there is no default, so an
        // unmatched value leaves filter_statdim as it was.
        switch (statdim) {
        case "companycny": {
            getModel().setValue("filter_statdim", "company");
            break;
        }
        case "creditorcny": {
            getModel().setValue("filter_statdim", "finorginfo");
            break;
        }
        case "finprocreditorcny": {
            getModel().setValue("filter_statdim", "finproductfinorginfo");
            break;
        }
        case "finprocreditorcompcny": {
            getModel().setValue("filter_statdim", "finproductfinorgcomp");
            break;
        }
        }

        List<FilterItemInfo> filterItems = queryParam.getFilter().getFilterItems();
        for (int i = 0; i < filterItems.size(); i++) {
            FilterItemInfo filterItem = filterItems.get(i);
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();

            // For the two range selectors, the matching custom-date control is shown only when the
            // value equals RptDateRangeEnum.CUSTOM. For example, propName "bizdateranges" toggles
            // "definebizdate" and "repaydateranges" toggles "definedrepaydate".
            if (propName.equals("repaydateranges") || propName.equals("bizdateranges")) {
                if (null != value) {
                    String controlName = propName.equals("repaydateranges") ? "definedrepaydate" : "definebizdate";
                    this.getView().setVisible(RptDateRangeEnum.CUSTOM.getValue().equals(value.toString()),
                            new String[] { controlName });
                    // 设置默认范围
                    getModel().setValue(propName, value);
                }
            }

            // Range sub-fields, whose names carry the "_" suffix, and the statistic currency are
            // copied as they come.
            if (propName.startsWith("repaydateranges_") || propName.startsWith("bizdateranges_")
                    || "filter_statcurrency".equals(propName)) {
                getModel().setValue(propName, value);
            }

            // Any item whose name is also a control on the view is written here too, so one value
            // may be set twice. Collections of entities are reduced to their primary keys and
            // lists to arrays before being set.
            if (this.getView().getControl(propName) != null) {
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection objs = (DynamicObjectCollection) value;
                    List<Object> ids = new ArrayList<Object>();
                    objs.forEach(v -> ids.add(v.getPkValue()));
                    getModel().setValue(propName, ids.toArray(new Object[ids.size()]));
                } else if (value instanceof List)
                    getModel().setValue(propName, ((List<?>) value).toArray());
                else
                    getModel().setValue(propName, value);
            }
        }
        
        // Both filter panels are refreshed, custom-range visibility is applied again, and the
        // search then runs with the restored values.
        this.getView().updateView("reportfilterap");
        this.getView().updateView("flexpanelap");
        this.setDefinedDateRangeVisible();
        ReportFilter rptFilter = (ReportFilter) this.getControl("reportfilterap");
        rptFilter.search();
    }

    
    /**
     * Runs before each query and fills param in place; queryParam below is the same object under
     * another name.
     */
    @Override
    public void beforeQuery(ReportQueryParam param) {
        ReportShowParameter formShowParameter = (ReportShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        // commFilters, when present, is a Base64-serialized map from key to QFilter, and it
        // replaces the common filter of this query.
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map<String, QFilter>) SerializationUtils
                    .deSerializeFromBase64((String) customParams.get("commFilters"));
        }
        // 设置公共过滤条件
        if (null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }
        ReportQueryParam queryParam = param;
        // The current statistic dimension goes to the query as a filter item and also decides the
        // column layout through initQueryColumn.
        String statdim = (String)this.getModel().getValue("filter_statdim");
        queryParam.getFilter().addFilterItem("statdim", statdim);
        initQueryColumn(statdim);
        // The bond and finance-lease forms each add their own boolean custom param to the query;
        // the default form adds neither.
        if ("bdim_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
        	param.getCustomParam().put("isloanbillbondonly", true);
        }
        if ("fl_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
        	param.getCustomParam().put("isloanbillflonly", true);
        }
        // Only on home-link opens is the account bank from the custom params added as a filter
        // item.
        if ("homelink".equals(customParams.get("showtype"))) {
            queryParam.getFilter().addFilterItem("accountbank", customParams.get("accountbank"));
        }
        super.beforeQuery(param);
    }

    /**
     * Builds the localized column labels for the current form, then rebuilds the list columns in
     * an order chosen by statdim. An unmatched statdim leaves fields null, and then no rebuild
     * happens.
     */
    private void initQueryColumn(String statdim) {
        String[] fields = null;
        String currency = ResManager.loadKDString("借款币种", "RepaymentFormListPlugin_7", "tmc-cfm-report", new Object[0]);
        String bizDate = ResManager.loadKDString("放款日期", "RepaymentFormListPlugin_10", "tmc-cfm-report", new Object[0]);
        // Labels start from the default loan wording and are overridden per form. The bond form
        // changes the currency and business-date labels here, and every form except the bond one
        // replaces the bond-type label with the financing-variety label.
        if("bdim_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
        	currency = ResManager.loadKDString("发行币种", "RepaymentFormListPlugin_24", "tmc-cfm-report", new Object[0]);
        	bizDate = ResManager.loadKDString("发行日期", "RepaymentFormListPlugin_25", "tmc-cfm-report", new Object[0]);
        }
        String finproduct=ResManager.loadKDString("债券类型", "RepaymentFormListPlugin_0", "tmc-cfm-report", new Object[0]);
        if(!("bdim_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId()))) {
        	finproduct = ResManager.loadKDString("融资品种", "RepaymentFormListPlugin_33", "tmc-cfm-report", new Object[0]);
        }
        String finorginfo = ResManager.loadKDString("债权人", "RepaymentFormListPlugin_1", "tmc-cfm-report", new Object[0]);
        String creditorId = ResManager.loadKDString("债权人ID", "RepaymentFormListPlugin_46", "tmc-cfm-report", new Object[0]);
        String paymenttype = ResManager.loadKDString("付款类型", "RepaymentFormListPlugin_2", "tmc-cfm-report", new Object[0]);
        String exrepaydate = ResManager.loadKDString("预计付款日期", "RepaymentFormListPlugin_3", "tmc-cfm-report", new Object[0]);
        String cny_original = ResManager.loadKDString("业务币种", "RepaymentFormListPlugin_23", "tmc-cfm-report", new Object[0]);
        String examount_original = ResManager.loadKDString("预计付款金额(原币)", "RepaymentFormListPlugin_4", "tmc-cfm-report", new Object[0]);
        String examount = ResManager.loadKDString("预计付款金额(统计币)", "RepaymentFormListPlugin_22", "tmc-cfm-report", new Object[0]);
        String notrepayamt_original = ResManager.loadKDString("未还本金(原币)", "RepaymentFormListPlugin_30", "tmc-cfm-report", new Object[0]);
        String notrepayamt = ResManager.loadKDString("未还本金(统计币)", "RepaymentFormListPlugin_31", "tmc-cfm-report", new Object[0]);
        String company = ResManager.loadKDString("借款人", "RepaymentFormListPlugin_5", "tmc-cfm-report", new Object[0]);
        String project = ResManager.loadKDString("项目", "RepaymentFormListPlugin_6", "tmc-cfm-report", new Object[0]);
        String contractbillno=ResManager.loadKDString( "合同编号", "RepaymentFormListPlugin_42", "tmc-cfm-report", new Object[0]);
        String contractno=ResManager.loadKDString( "合同号", "RepaymentFormListPlugin_43", "tmc-cfm-report", new Object[0]);
        // The "%s" prefix comes from getString; on the default form "%s单" becomes "提款单". On the
        // finance-lease form these three labels are overwritten below, so the prefix is not used
        // there.
        String billno=String.format(ResManager.loadKDString( "%s单", "RepaymentFormListPlugin_8", "tmc-cfm-report", new Object[0]),getString());
        String drawamount_original=String.format(ResManager.loadKDString( "%s金额(原币)", "RepaymentFormListPlugin_26", "tmc-cfm-report", new Object[0]),getString());
        String drawamount=String.format(ResManager.loadKDString( "%s金额(统计币)", "RepaymentFormListPlugin_9", "tmc-cfm-report", new Object[0]),getString());
        String expiredate=ResManager.loadKDString( "到期日期", "RepaymentFormListPlugin_11", "tmc-cfm-report", new Object[0]);
        String sumlevel=ResManager.loadKDString( "排序", "RepaymentFormListPlugin_12", "tmc-cfm-report", new Object[0]);
        String cny=ResManager.loadKDString( "币种", "RepaymentFormListPlugin_13", "tmc-cfm-report", new Object[0]);
        // The finance-lease form renames the party, date, contract, bill and amount columns and
        // turns the plain currency label into a converted-currency label.
        if("fl_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
        	currency = ResManager.loadKDString( "币种", "RepaymentFormListPlugin_13", "tmc-cfm-report", new Object[0]);
        	cny = ResManager.loadKDString("折算币种", "RepaymentFormListPlugin_37", "tmc-cfm-report", new Object[0]);
        	bizDate = ResManager.loadKDString("回款日期", "RepaymentFormListPlugin_38", "tmc-cfm-report", new Object[0]);
            finorginfo = ResManager.loadKDString("出租人", "RepaymentFormListPlugin_39", "tmc-cfm-report", new Object[0]);
            company = ResManager.loadKDString("承租人", "RepaymentFormListPlugin_40", "tmc-cfm-report", new Object[0]);
            contractbillno=ResManager.loadKDString( "融资租赁合同单号", "RepaymentFormListPlugin_44", "tmc-cfm-report", new Object[0]);
            contractno=ResManager.loadKDString( "融资合同号", "RepaymentFormListPlugin_45", "tmc-cfm-report", new Object[0]);
            billno = ResManager.loadKDString( "售后租回回款单", "RepaymentFormListPlugin_34", "tmc-cfm-report", new Object[0]);
            drawamount_original = ResManager.loadKDString( "金额(原币)", "RepaymentFormListPlugin_35", "tmc-cfm-report", new Object[0]);
            drawamount = ResManager.loadKDString("金额(统计币)", "RepaymentFormListPlugin_36", "tmc-cfm-report", new Object[0]);
        }
        // Each case lists the same names in a different order, with the grouping columns of that
        // dimension first. Entries such as "season", "year", "seasonSort" and "finproductid" are
        // literal names, not localized labels.
        switch (statdim) {
        case "finproductfinorginfo":
            fields = new String[] { finproduct,finorginfo,creditorId,paymenttype, "season", "year", "month", exrepaydate,cny_original,examount_original,examount,notrepayamt_original,notrepayamt,company, project,currency,contractbillno,contractno,billno,drawamount_original,drawamount,bizDate,expiredate,sumlevel,"seasonSort","monthSort",cny,"finproductid"};
            rebuildColumn(fields);
            break;
        case "finproductfinorgcomp":
            fields = new String[] { finproduct,finorginfo,creditorId,company,paymenttype,"season","year","month",exrepaydate,cny_original,examount_original,examount, notrepayamt_original, notrepayamt,project,currency,contractbillno,contractno,billno,drawamount_original,drawamount,bizDate,expiredate,sumlevel,"seasonSort","monthSort",cny,"finproductid"};
            rebuildColumn(fields);
            break;
        case "company":
            fields = new String[] {company,paymenttype,"season", "year", "month", exrepaydate,cny_original,examount_original,examount,notrepayamt_original,notrepayamt,finorginfo,creditorId,finproduct,project,currency,contractbillno,contractno,billno,drawamount_original,drawamount,bizDate,expiredate,sumlevel,"seasonSort","monthSort",cny,"finproductid"};
            rebuildColumn(fields);
            break;
        case "finorginfo":
            fields = new String[] { finorginfo,paymenttype,"season","year","month", exrepaydate,cny_original,examount_original,examount,notrepayamt_original,notrepayamt,company,finproduct,creditorId,project,currency,contractbillno,contractno,billno,drawamount_original,drawamount,bizDate,expiredate,sumlevel,"seasonSort","monthSort",cny,"finproductid"};
            rebuildColumn(fields);
            break;
        }
    }
    
    /**
     * Returns the localized verb that prefixes the bill and amount labels: draw by default, issue
     * for the bond form, and receipt for the finance-lease form.
     */
    private String getString() {
    	String  drowAmountColumnName=ResManager.loadKDString("提款", "RepaymentFormListPlugin_27", "tmc-cfm-report", new Object[0]);
    	if("bdim_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
    		drowAmountColumnName=ResManager.loadKDString("发行", "RepaymentFormListPlugin_28", "tmc-cfm-report", new Object[0]);
    	}else if("fl_repaymentwarnrpt".equals(this.getView().getFormShowParameter().getFormId())) {
    		drowAmountColumnName=ResManager.loadKDString("回款", "RepaymentFormListPlugin_41", "tmc-cfm-report", new Object[0]);
    	}
		return drowAmountColumnName;
    }
    
    @Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
        if (EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种", "RepaymentFormListPlugin_17",
                    "tmc-cfm-report", new Object[0]));
            return false;
        }
        boolean isVerify=ReportCommonHelper.verifyQueryFilter(queryParam);
        if(!isVerify) {
        	return isVerify;
        }
        return true;
	}

	/**
	 * Appends the localized month-sort and season-sort labels after the given names, then hands
	 * the names and the report list control to the shared helper. The names are copied into a new
	 * ArrayList because Arrays.asList is fixed-size and cannot be appended to. Empty input does
	 * nothing.
	 */
	private void rebuildColumn(String[] fields) {
        if (EmptyUtil.isEmpty(fields)) {
            return;
        }
        String monthSort=ResManager.loadKDString("月排序", "RepaymentFormListPlugin_18", "tmc-cfm-report", new Object[]{});
        String seasonSort=ResManager.loadKDString("季排序", "RepaymentFormListPlugin_19", "tmc-cfm-report", new Object[]{});
        List<String> fieIdList=new ArrayList<String>(Arrays.asList(fields));
        fieIdList.add(monthSort);
        fieIdList.add(seasonSort);
        ReportList listTable = (ReportList) this.getView().getControl("reportlistap");
        ReportCommonHelper.rebuildColumn(fieIdList.toArray(new String[fieIdList.size()]), listTable);
    }
    
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Changing the statistic dimension or the currency unit reruns the search at once. A
        // business exception from the search is shown as an error notification instead of
        // propagating.
        if (propName.equals("filter_statdim") || propName.equals("filter_currencyunit")) {
            ReportFilter rptFilter = (ReportFilter) this.getControl("reportfilterap");
            try {
                rptFilter.search();
                
            } catch (KDBizException bizEx) {
                this.getView().showErrorNotification(bizEx.getMessage());
            }
        }
    }
    
    /**
     * On refresh with no organization chosen, the user must have at least one authorized
     * organization for this app and entity, or a tip is shown and the operation is cancelled. When
     * an organization is chosen, the check is skipped.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        if ("refresh".equals(operate.getOperateKey())) {
            DynamicObjectCollection companys = (DynamicObjectCollection)this.getModel().getValue("filter_org");
            if (EmptyUtil.isEmpty(companys)) {
                RequestContext context = RequestContext.get();
                String appId = this.getView().getFormShowParameter().getAppId();
                List<Long> orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(context.getUserId()), appId, 
                        this.getModel().getDataEntityType().getName(), "47150e89000000ac");
                if (orgIds.size() <= 0) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "当前用户没有该报表查询权限的资金组织。", "RepaymentFormListPlugin_32", "tmc-cfm-report", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }
    
  //根据借款类型确定跳转的对象
    private String getShowFormId(String bizType){
        // Any type not matched below, including null, falls back to the generic loan bill form.
        // For example, LOAN and SL open cfm_loanbill_b_l, EC and ENTRUST open cfm_loanbill_e_l,
        // and FINLEASE opens fl_receiptbill.
        String form = "cfm_loanbill";
        if (BizTypeEnum.LOAN.getValue().equals(bizType) || BizTypeEnum.SL.getValue().equals(bizType)) {
            form = "cfm_loanbill_b_l";
        } else if(BizTypeEnum.EC.getValue().equals(bizType) || BizTypeEnum.ENTRUST.getValue().equals(bizType)){
            form = "cfm_loanbill_e_l";
        } else if(BizTypeEnum.BOND.getValue().equals(bizType)){
            form = "cfm_loanbill_bond";
        } else if(BizTypeEnum.FINLEASE.getValue().equals(bizType)){
            form = "fl_receiptbill";
        }
        return form;
    }
    
    /**
     * A CUSTOM range is set to "nextmonth" and then back instead of being left alone, so the last
     * set changes the value from a different one. The stored value still ends as CUSTOM.
     */
    private void setDefinedDateRangeVisible() {
        IDataModel model = this.getModel();
        if (RptDateRangeEnum.CUSTOM.getValue().equals(model.getValue("repaydateranges"))) {
            model.setValue("repaydateranges", "nextmonth");
            model.setValue("repaydateranges", RptDateRangeEnum.CUSTOM.getValue());
        }
        if (RptDateRangeEnum.CUSTOM.getValue().equals(model.getValue("bizdateranges"))) {
            model.setValue("bizdateranges", "nextmonth");
            model.setValue("bizdateranges", RptDateRangeEnum.CUSTOM.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void initSkipQueryParam() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String filters = (String) customParams.get("filters");
        if (EmptyUtil.isEmpty(filters)) {
            return;
        }
        Map<String, Object> param = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(filters);
        if (EmptyUtil.isNoEmpty(param.get("skipfromsumrpt"))) {
            IDataModel model = this.getModel();
            IReportView view = this.getView();
            // The query way is fixed to "org", and the incoming summary dimension is converted to
            // the detail one.
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "filter_queryway", "org");
            TmcViewInputHelper.setValWithoutPropChgEvt(view, model, "filter_statdim",
                    this.getDetailStadim((String) param.get("filter_statdim")));
            // Organization and financing-variety ids are loaded as full entities by
            // setMutiPropValue before they are set.
            List<Object> orgIds = (List<Object>) param.get("filter_org");
            this.setMutiPropValue("bos_org", "filter_org", orgIds.toArray());
            List<Object> investVarieties = (List<Object>) param.get("filter_finproduct");
            if (EmptyUtil.isNoEmpty(investVarieties)) {
                this.setMutiPropValue("cfm_financingvarieties", "filter_finproduct", investVarieties.toArray());
            }
            String repayDateRanges = (String) param.get("repaydateranges");
            if (EmptyUtil.isNoEmpty(repayDateRanges)) {
                model.setValue("repaydateranges", repayDateRanges);
            }

            // Start and end dates are copied only for the "custom" range.
            if ("custom".equals(repayDateRanges)) {
                model.setValue("repaydateranges_startdate", param.get("repaydateranges_startdate"));
                model.setValue("repaydateranges_enddate", param.get("repaydateranges_enddate"));
            }
            String filterLenderNature = (String) param.get("filter_lendernature");
            if (EmptyUtil.isNoEmpty(filterLenderNature))
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_lendernature",
                        filterLenderNature);
            String filterCreditorType = (String) param.get("filter_creditortype");
            if (EmptyUtil.isNoEmpty(filterCreditorType)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_creditortype",
                        filterCreditorType);
            }
            String filterCreditor = (String) param.get("filter_creditor");
            if (EmptyUtil.isNoEmpty(filterCreditor)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_creditor",
                        filterCreditor);
            }
            String statDim = (String) param.get("filter_statdim");
            String level = (String) param.get("filter_banklevel");
            String filterCreditorId = (String) param.get("filter_creditorid");
            if (EmptyUtil.isNoEmpty(filterCreditorId)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_creditorid",
                        filterCreditorId);
            }
            // For example, statdim "creditorcny", level "1" and creditor id "123" that exists in
            // bd_bankcgsetting give true. The creditor id field is then set to 0, and
            // filter_banktype below gets 123, parsed from the unchanged local string.
            boolean bankTypeLevel = isBankTypeLevel(statDim, level, filterCreditorId);
            if (bankTypeLevel && !"1".equals(filterCreditorId)) { // 银行类别不为其他时，需清空银行机构Id，避免无效查询
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_creditorid", 0);
            }
            String warnings = (String) param.get("warnings");
            if (EmptyUtil.isNoEmpty(warnings)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "warnings", warnings);
            }
            
            // These values are cast to platform collection and entity types, so the serialized map
            // must hold those types under these keys.
            MulBasedataDynamicObjectCollection currencies=(MulBasedataDynamicObjectCollection) param.get("credit_currency");
            if(EmptyUtil.isNoEmpty(currencies)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "credit_currency", currencies);
            }
            
            DynamicObject currency=(DynamicObject) param.get("filter_statcurrency");
            if(EmptyUtil.isNoEmpty(currency)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_statcurrency", currency);
            }
            if (bankTypeLevel) {
                model.setValue("filter_banktype", Long.parseLong(filterCreditorId));
            }

            // Searches only after every value above is in place.
            autoSearch();
        }
    }

    /**
     * 银行机构各级
     */
    private boolean isBankTypeLevel(String statDim, String level, String creditId) {
        // The result is true only when the dimension is not "companycny", the level is "1", a
        // creditor id is given, and that id exists as a row in bd_bankcgsetting. In every other
        // case no database call is made.
        boolean isBankType = false;
        if (!"companycny".equals(statDim) && "1".equals(level) && EmptyUtil.isNoEmpty(creditId)) {
            isBankType = QueryServiceHelper.exists("bd_bankcgsetting",
                    new QFilter[] { new QFilter("id", "=", Long.parseLong(creditId)) });
        }
        return isBankType;
    }

    /**
     * 对多字段赋值
     */
    private void setMutiPropValue(String entityName, String propName, Object[] ids) {
        // Loads the entities for the ids through the metadata of entityName and sets them as one
        // collection. Empty ids, or no loaded entities, leave the field untouched.
        if (EmptyUtil.isEmpty(ids)) {
            return;
        }
        DynamicObject[] objs = TmcDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entityName));
        DynamicObjectCollection objList = new DynamicObjectCollection();
        Arrays.stream(objs).forEach(v -> objList.add(v));
        if (EmptyUtil.isNoEmpty(objList)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, objList);
        }
    }
    
    private void autoSearch() {
        // Runs the filter search only if the filter control exists, and shows a business exception
        // as an error notification.
        ReportFilter rptFilter = (ReportFilter) this.getControl("reportfilterap");
        if (!EmptyUtil.isEmpty(rptFilter)) {
            try {
                rptFilter.search();

            } catch (KDBizException bizEx) {
                this.getView().showErrorNotification(bizEx.getMessage());
            }
        }
    }

    /**
     * 汇总表统计维度转换为明细统计维度
     */
    private String getDetailStadim(String staDim) {
        // Unlike the switch in initQueryParam, an unknown or null dimension falls back to
        // "finproductfinorginfo".
        Map<String, String> staDimMap = new HashMap<>(8);
        staDimMap.put("companycny", "company");
        staDimMap.put("creditorcny", "finorginfo");
        staDimMap.put("finprocreditorcny", "finproductfinorginfo");
        staDimMap.put("finprocreditorcompcny", "finproductfinorgcomp");
        return staDimMap.getOrDefault(staDim, "finproductfinorginfo");
    }
}
