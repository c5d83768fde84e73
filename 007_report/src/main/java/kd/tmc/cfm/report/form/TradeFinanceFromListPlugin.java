/*
 * Drives the filter panel and query setup of a financing detail report list, and opens source
 * bills from hyperlinks in the list. When the form opens it routes list hyperlink clicks to
 * hyperLinkClick. For the internal-loan detail report it also limits the settlement-center
 * selector. If the form is opened with an encoded "filters" parameter, initDefaultQueryParam
 * copies those values into the model and runs the search again. Before each query, beforeQuery
 * copies chosen filters into the query, moves the statistics-dimension columns to the front, and
 * passes the new column-key order and app id as custom parameters.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TradeFinanceFromListPlugin extends TradeFinanceBaseFormListPlugin implements HyperLinkClickListener{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on hyperlink cells in this list are handled by hyperLinkClick below.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
        initF7settlecenter();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The cut-off date field shows only when the query cut-off mode is "custom".
        // propertyChanged applies the same rule, so the field is correct both after binding and
        // after later edits.
        String queryCutOffDate = (String) this.getModel().getValue("filter_querycutoffdate");
        if(!"custom".equals(queryCutOffDate)) {
            this.getView().setVisible(false, "filter_cutoffdate");
        }else {
            this.getView().setVisible(true, "filter_cutoffdate");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is read, so these filters are treated as
        // single-row fields.
        Object newValue = changeData[0].getNewValue();
        switch (propName) {
            case "filter_querycutoffdate":
                if(!"custom".equals(newValue)) {
                    this.getView().setVisible(false, "filter_cutoffdate");
                }else {
                    this.getView().setVisible(true, "filter_cutoffdate");
                }
                break;
            // A change to any org or creditor filter clears filter_banktype, so a bank type chosen
            // for the old selection is not kept. Other properties fall through with no effect
            // here.
            case "filter_org":
            case "filter_orgview":
            case "filter_creditortype":
            case "filter_creditor":
                this.getModel().setValue("filter_banktype", "");
        }
    }

    private void initF7settlecenter() {
        String formId = this.getView().getFormShowParameter().getFormId();
        // The selector is restricted only on the internal-loan detail report; other forms leave it
        // as it is.
        if("ifm_internalloan_dtl_rpt".equals(formId)) {
            BasedataEdit company = this.getControl("filter_settlecenter");
            company.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
                String appId = this.getView().getFormShowParameter().getAppId();
                // An empty app id falls back to "cfm" for the permission lookup.
                appId = EmptyUtil.isNoEmpty(appId) ? appId : "cfm";
                List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
                // Offered orgs must have finorgtype.type "1" and be among the bank orgs the
                // current user is authorized for on this entity.
                qFilters.add(new QFilter("finorgtype.type", "=", "1"));
                qFilters.add(new QFilter("org", "in", comIdList));
            });
        }
    }
    
    @Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		Object datasource = getModel().getValue("filter_datasource");
		// A data source is required; without one the user sees a tip and the base checks are
		// skipped.
		if(EmptyUtil.isEmpty(datasource)) {
			getView().showTipNotification(ResManager.loadKDString("请选择数据来源。", "TradeFinanceFromListPlugin_5", "tmc-cfm-report", new Object[0]));
			return false;
		}
		return super.verifyQuery(queryParam);
	}

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
    	
        // filter_statdim is a comma-separated list of field keys, which initQueryColumn splits to
        // order the columns.
        String statdim = (String) this.getModel().getValue("filter_statdim");
        queryParam.getFilter().addFilterItem("filter_statdim", statdim);

        DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
        queryParam.getFilter().addFilterItem("filter_statcurrency", currency);

        String currencyUnit = (String) this.getModel().getValue("filter_currencyunit");
        queryParam.getFilter().addFilterItem("filter_currencyunit", currencyUnit);

        String bankLevel = (String) this.getModel().getValue("filter_banklevel");
        queryParam.getFilter().addFilterItem("filter_banklevel", bankLevel);

        //初始化列
        this.initQueryColumn(statdim, queryParam);
        //列
        ReportList listTable = this.getView().getControl("reportlistap");
        // The columns are read after initQueryColumn has reordered them, so columnKeys follow the
        // dimension-first order. Each column is cast to ReportColumn here, unlike initQueryColumn,
        // which skips other column types.
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<String> columnKeys = new ArrayList<>(columns.size());
        for (AbstractReportColumn column : columns) {
            ReportColumn reportColumn = (ReportColumn) column;
            columnKeys.add(reportColumn.getFieldKey());
        }
        // The bond-issue loan report marks its queries with from = "bondissue".
        if("bdim_loandyndetailrpt".equals(this.getView().getFormShowParameter().getFormId())){
            queryParam.getCustomParam().put("from", "bondissue");
        }
        // For example, columns org, currency and amount give "org,currency,amount".
        queryParam.getCustomParam().put("columnkeys", String.join(",", columnKeys));
        queryParam.getCustomParam().put("appid",  this.getView().getFormShowParameter().getAppId());
        // The base class runs last, so it sees every filter item and custom parameter added above.
        super.beforeQuery(queryParam);
    }

    /**
     * 统计维度选择之后，重新初始化统计列的顺序
     */
    private void initQueryColumn(String statdim,ReportQueryParam queryParam){
        ReportList listTable = this.getView().getControl("reportlistap");
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> rebuildColumns = new ArrayList<>(columns.size());
        // Example: statdim "org,currency" with columns [amount, currency, org]. The first pass
        // collects [org, currency], and the second appends amount, giving [org, currency, amount].
        // Dimension keys that match no column are ignored.
        String[] dimFields = statdim.split(",");
        for (String dim : dimFields) {
            for (AbstractReportColumn column : columns) {
                if(!(column instanceof ReportColumn)){
                    continue;
                }
                ReportColumn reportColumn = (ReportColumn)column;
                if(reportColumn.getFieldKey().equals(dim)){
                    rebuildColumns.add(reportColumn);
                }
            }
        }
        for (AbstractReportColumn column : columns) {
            if(!rebuildColumns.contains(column)){
                rebuildColumns.add(column);
            }
        }
        // The list returned by getColumns is cleared and refilled, so the control holds the new
        // order.
        columns.clear();
        columns.addAll(rebuildColumns);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIdx = evt.getRowIndex();
        ReportList reportList = (ReportList)evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIdx);
        // The loan bill number opens the bill in view mode in a new main tab, using loanbillid
        // from the row as its primary key.
        if("loanbillno".equals(evt.getFieldName())){
            BillShowParameter sp = new BillShowParameter();
            Long loanBillId = (Long) rowData.get("loanbillid");
            String viewForm = this.getView().getFormShowParameter().getFormId();
            if("ifm_internalloan_dtl_rpt".equals(viewForm)) {
                // The internal-loan report always opens ifm_loanbill, without reading the loan
                // type.
                sp.setFormId("ifm_loanbill");
            }else {
                // Otherwise only loantype is loaded from cfm_loanbill to pick the form. LOAN or SL
                // opens cfm_loanbill_b_l, BOND opens cfm_loanbill_bond, ENTRUST or EC opens
                // cfm_loanbill_e_l, FINLEASE opens fl_receiptbill, and any other type opens
                // cfm_loanbill.
                DynamicObject billData = TmcDataServiceHelper.loadSingle(loanBillId,"cfm_loanbill", "loantype");
                String loanType = billData.getString("loantype");
                String formId = "cfm_loanbill";
                if(BizTypeEnum.LOAN.getValue().equals(loanType) || BizTypeEnum.SL.getValue().equals(loanType)) {
                    formId = "cfm_loanbill_b_l";
                }else if(BizTypeEnum.BOND.getValue().equals(loanType)) {
                    formId = "cfm_loanbill_bond";
                }else if(BizTypeEnum.ENTRUST.getValue().equals(loanType) || BizTypeEnum.EC.getValue().equals(loanType)) {
                    formId = "cfm_loanbill_e_l";
                }else if(BizTypeEnum.FINLEASE.getValue().equals(loanType)) {
                    formId = "fl_receiptbill";
                }
                sp.setFormId(formId);
            }
            sp.setPkId(loanBillId);
            sp.setStatus(OperationStatus.VIEW);
            sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(sp);
        }else if("contractbillno".equals(evt.getFieldName())){
            // Contract bill numbers are opened by ReportCommonHelper from the row data.
            ReportCommonHelper.showContractbill(rowData, this.getView());
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam){
        super.initDefaultQueryParam(queryParam);
        IReportView view = this.getView();
        ReportShowParameter formShowParameter = (ReportShowParameter) view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String filters = (String) customParams.get("filters");
        // With no "filters" parameter the report keeps the defaults set by the base class.
        if(EmptyUtil.isEmpty(filters)){
            return;
        }
        IDataModel model = this.getModel();
        model.beginInit();
        // The parameter is a Base64-serialized map from filter property names to values.
        Map<String, Object> param = (Map<String, Object>)SerializationUtils.deSerializeFromBase64(filters);

        String creditorType = (String)param.get("filter_creditortype");
        Object creditorId = param.get("filter_creditorid");
        String creditor = (String)param.get("filter_creditor");
        // The three creditor keys are removed so the generic loop below does not overwrite the
        // values worked out here.
        param.remove("filter_creditortype");
        param.remove("filter_creditorid");
        param.remove("filter_creditor");
        // A creditor id of "0" with no creditor type is treated as the OTHER creditor type.
        if (EmptyUtil.isEmpty(creditorType) && EmptyUtil.isNoEmpty(creditorId) && "0".equals(String.valueOf(creditorId))) {
            creditorType = CreditorTypeEnum.OTHER.getValue();
        }
        model.setValue("filter_creditortype", creditorType);
        String stadim = (String)param.get("filter_statdim");
        String bankLevel = (String)param.get("filter_banklevel");
        String creditIdStr = String.valueOf(creditorId);
        // The bank-type case needs fincreditorname among the dimensions, bank level "1", and a
        // creditor id other than "1" or "0". filter_statdim must be present, or contains is called
        // on null.
        boolean isBankType = stadim.contains("fincreditorname") && "1".equals(bankLevel)  && !creditIdStr.equals("1") && !creditIdStr.equals("0");
        if(isBankType && EmptyUtil.isNoEmpty(creditorId)) {
            // The id must parse as a long. The bank-type case holds only if a bd_bankcgsetting
            // record has that id; for example, id 123 found there sets filter_banktype to 123 and
            // the creditor type to BANK.
            isBankType = QueryServiceHelper.exists("bd_bankcgsetting", new QFilter[]{new QFilter("id", "=", Long.parseLong(String.valueOf(creditorId)))});
        }
        if(isBankType){
            model.setValue("filter_banktype",creditorId);
            model.setValue("filter_creditortype", CreditorTypeEnum.BANK.getValue());
        }else {
            if(EmptyUtil.isNoEmpty(creditorId)){
                model.setValue("filter_creditorid",creditorId);
            }
            // The creditor name is restored only when an id is present and that id is not "1".
            if(EmptyUtil.isNoEmpty(creditorId) && !"1".equals(String.valueOf(creditorId))){
                model.setValue("filter_creditor", creditor);
            }
        }
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String propName = entry.getKey();
            Object value = entry.getValue();
            switch (propName){
                case "filter_lendernature":
                    model.setValue(propName, value);
                    // Lender nature also calls creditorNatureChanged so that fields depending on
                    // it follow the restored value.
                    super.creditorNatureChanged((String) value);
                    break;
                default:
                    model.setValue(propName, value);
                    break;
            }
        }
        // Initialization ends, the view is refreshed with the restored values, and reSearch runs
        // the query with them.
        model.endInit();
        this.getView().updateView();
        super.reSearch();
    }
}
