/*
 * Drives a loan detail report form. Each query receives the statistics dimension, statistics
 * currency and currency unit as filter items. The grid's columns are reordered so the chosen
 * dimension columns come first, and their keys and the app id are passed as custom parameters
 * before the parent's query step runs. On open, the form can prefill filters from two
 * Base64-serialized maps in the show parameters, drill-down filters first and then the previous
 * page's filters, and then it reruns the search. Clicking a loan bill number opens that bill
 * read-only in a new main tab, and filter change handlers keep lender nature, the creditor fields
 * and the cut-off date field consistent.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EnterpriseLoanFromListPlugin extends TradeFinanceFromListPlugin {

	@Override
	public void registerListener(EventObject e) {
		// Hyperlink clicks on the report grid go to hyperLinkClick, and the creditor filter also
		// gets a click listener.
		ReportList reportList = getControl("reportlistap");
		reportList.addHyperClickListener(this);
		addClickListeners("filter_creditor");
	}
	
	@Override
	public void afterBindData(EventObject e){
		super.afterBindData(e);
		String queryCutOffDate = (String)this.getModel().getValue("filter_querycutoffdate");	
		// The explicit cut-off date field is shown only when the query cut-off mode is "custom";
		// propertyChanged keeps it in step after binding.
		this.getView().setVisible("custom".equals(queryCutOffDate), "filter_cutoffdate");	
	}

	/**
	 * Overridden with an empty body, so the parent's creditor type combo setup does nothing on
	 * this form.
	 */
	@Override
	protected void setCreditorTypeComboItem(boolean inGroup) {
	}
	
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		String statdim = (String)this.getModel().getValue("filter_statdim");
		queryParam.getFilter().addFilterItem("filter_statdim", statdim);			
		
		DynamicObject currency = (DynamicObject)this.getModel().getValue("filter_statcurrency");
		queryParam.getFilter().addFilterItem("filter_statcurrency", currency);	
		
		String currencyUnit = (String)this.getModel().getValue("filter_currencyunit");
		queryParam.getFilter().addFilterItem("filter_currencyunit", currencyUnit);
		
		// Columns must be reordered before their keys are collected below, so that "columnkeys"
		// lists the dimension columns first.
		this.initQueryColumn(statdim);
	    
		ReportList listTable = (ReportList)this.getView().getControl("reportlistap");
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<String> columnKeys = new ArrayList<String>(columns.size());
        for(AbstractReportColumn column : columns){
        	ReportColumn reportColumn = (ReportColumn)column;
        	columnKeys.add(reportColumn.getFieldKey());
        }
        // Keys are joined with commas in the new column order, e.g. statdim "a,b" over columns [x,
        // b, a] gives "a,b,x".
        queryParam.getCustomParam().put("columnkeys", String.join(",", columnKeys));
        queryParam.getCustomParam().put("appid", this.getView().getFormShowParameter().getAppId());
        
		super.beforeQuery(queryParam);
	}
	
	/**
	 * Reorders the grid's columns in place. For each comma-separated key in statdim, taken in the
	 * order given, the matching ReportColumns go first, and all other columns follow in their
	 * original order. Only ReportColumn instances can match, and a key with no column is ignored.
	 * A key repeated in statdim adds its column once per occurrence.
	 */
	private void initQueryColumn(String statdim) {	
    	ReportList listTable = (ReportList)this.getView().getControl("reportlistap");
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> rebuildColumns = new ArrayList<AbstractReportColumn>(columns.size());
        String[] dimFields = statdim.split(",");
        for(String dim : dimFields){
        	for(AbstractReportColumn column : columns){
        		if(!(column instanceof ReportColumn)){
                	continue;
                }
        		ReportColumn reportColumn = (ReportColumn)column;
        		if(reportColumn.getFieldKey().equals(dim)){
        			rebuildColumns.add(reportColumn);
        		}
        	}        	
        }
        for(AbstractReportColumn column : columns){
        	if(!rebuildColumns.contains(column)){      	
        		rebuildColumns.add(column);
        	}
        }
        
        // The control's own column list is cleared and refilled, so the new order takes effect on
        // the grid itself.
        columns.clear();
        columns.addAll(rebuildColumns);      
    }
	
	/**
	 * 超链接点击事件
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// 账单号列点击查看详情
		if ("loanbillno".equals(evt.getFieldName())) {
			int rowIdx = evt.getRowIndex();
			ReportList reportList = (ReportList) evt.getSource();
			IReportListModel reportModel = reportList.getReportModel();
			DynamicObject rowData = reportModel.getRowData(rowIdx);
			// 根据指定表单的FormId和主键弹出表单单据界面
			BillShowParameter sp = new BillShowParameter();
			// The row must carry a loanbillid. The bill is loaded with only its loantype, which
			// decides the form to open.
			Long loanBillId = (Long) rowData.get("loanbillid");

			DynamicObject billData = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill",
					"loantype");
			
			String loanType = billData.getString("loantype");
			String formId = "cfm_loanbill"; 
			// Entrusted and EC loan types open in the investment loan bill form, and every other
			// type opens in the loan bill form.
			if(BizTypeEnum.ENTRUST.getValue().equals(loanType) || BizTypeEnum.EC.getValue().equals(loanType)) {
				formId = "cim_invest_loanbill";
			}			
			sp.setPkId(loanBillId);
			sp.setStatus(OperationStatus.VIEW);
			sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			sp.setFormId(formId);
			this.getView().showForm(sp);
		}
	}
	
	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		IReportView view = getView();
		ReportShowParameter formShowParameter = (ReportShowParameter) view.getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String filtersTrackDetail = (String) customParams.get("filtersTrackDetail");// 下钻至明细所携带的过滤条件
		// Each setValue here raises propertyChanged. Setting the creditor type therefore resets
		// lender nature and clears both creditor fields, and entries applied later in the map are
		// set after that reset.
		if (EmptyUtil.isNoEmpty(filtersTrackDetail)) {
			Map<String, Object> param = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(filtersTrackDetail);
			IDataModel model = getModel();
			for (Map.Entry<String, Object> entry : param.entrySet()) {
				String propName = entry.getKey();
				Object value = entry.getValue();
				switch (propName) {
				case "filter_lendernature":
					model.setValue(propName, value);
					break;
				case "filter_creditortype":
					model.setValue(propName, value);
					// Refreshes the creditor field on screen after its type has changed.
					view.updateView("filter_creditor");	
					break;
				default:
					model.setValue(propName, value);
					break;
				}
			}
		}
		
		String filters = (String) customParams.get("filters");// 上一页面查询条件
		// With no previous-page filters, the search runs on the current values and the method
		// ends.
		if (EmptyUtil.isEmpty(filters)) {
			super.reSearch();
			return;
		}
		
		Map<String, Object> param = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(filters);
		IDataModel model = getModel();	
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			String propName = entry.getKey();
			Object value = entry.getValue();
			switch (propName) {
			// The creditor type is written without a change event, so lender nature and creditor
			// values carried in the same map are not reset.
			case "filter_creditortype":
				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, value);
				break;
			default:
				model.setValue(propName, value);
				break;
			}
		}	
		
		super.reSearch();
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
		ChangeData[] valSet = e.getChangeSet();
		// Only the first change-set entry is read.
		Object newValue = valSet[0].getNewValue();
        switch (propName) {
        	case "filter_statdim":
        		// A new dimension reruns the query, and beforeQuery reorders the columns for it.
        		this.reSearch();
        		break;
			case "filter_creditortype":
				// Custom and other creditor types mean an outside-group lender, and any other
				// value, including null, maps to in-group.
				if(CreditorTypeEnum.CUSTOM.getValue().equals(newValue) || CreditorTypeEnum.OTHER.getValue().equals(newValue)) {
					this.getModel().setValue("filter_lendernature", "outgroup");	
				}else {
					this.getModel().setValue("filter_lendernature", "ingroup");					
				}
				// A creditor chosen under the old type is cleared together with its id.
				this.getModel().setValue("filter_creditor", null);
				this.getModel().setValue("filter_creditorid", null);
				break;
			case "filter_creditor":
				// Choosing a creditor drops any creditor id left from an earlier choice.
				this.getModel().setValue("filter_creditorid", null);
				break;
			case "filter_settlecenter":
				this.setCreditor();
				break;
			case "filter_querycutoffdate":
				this.getView().setVisible("custom".equals(newValue), "filter_cutoffdate");	
				break;
			default:
				break;
        }
	}
}
