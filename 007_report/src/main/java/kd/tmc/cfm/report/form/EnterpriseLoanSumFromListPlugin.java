/*
 * Drives a loan summary report form and its drill-down to the detail report. The tree layout is
 * used only in step mode with the creditor-and-currency dimension, and otherwise the list is flat.
 * trackDetailRpt requires a lender nature and copies the current filters into an ordered map. It
 * fixes the detail dimension and opens the detail report in a new main tab, with the map
 * serialized to Base64 under "filtersTrackDetail". Filter changes keep lender nature, the creditor
 * fields, the display mode and cut-off date visibility consistent.
 */
package kd.tmc.cfm.report.form;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.report.IReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EnterpriseLoanSumFromListPlugin extends TradeFinanceSumFromListPlugin {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Toolbar item clicks are routed to this plugin in addition to the parent's listeners.
		this.addItemClickListeners("toolbarap");
	}
	
	@Override
	public void setTreeReportList(TreeReportListEvent event) {
		// Example: showttype "step" with a dimension of exactly "creditorname,loancurrencyname"
		// gives a tree, while the same fields in another order, or "tile" mode, give a flat list.
		Boolean showStep = "step".equals(this.getModel().getValue("filter_showttype"));
		String statDim = (String)this.getModel().getValue("filter_statdim");
		event.setTreeReportList(showStep && "creditorname,loancurrencyname".equals(statDim));
	}
	
	@Override
	public void afterBindData(EventObject e){
		super.afterBindData(e);
		String queryCutOffDate = (String)this.getModel().getValue("filter_querycutoffdate");	
		this.getView().setVisible("custom".equals(queryCutOffDate), "filter_cutoffdate");	
	}

	/**
	 * Overridden with an empty body, so the parent's creditor type combo setup does nothing here.
	 */
	@Override
	protected void setCreditorTypeComboItem(boolean inGroup) {
	}
	
	@Override
    protected void trackDetailRpt() {
		IReportView view = getView();
		ReportShowParameter showParameter = new ReportShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		IDataModel model = getModel();
		Object lenderNature = model.getValue("filter_lendernature"); // 债权人性质
		// Without a lender nature, a tip is shown and no detail report opens.
		if (EmptyUtil.isEmpty(lenderNature)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择债权人性质。",
					"TradeFinanceFromListPlugin_3", "tmc-cfm-report", new Object[0]));
			return;
		}
		Object creditor = model.getValue("filter_creditor"); // 债权人
		// The creditor id is sent only when a creditor is set, so a stale id never reaches the
		// detail form.
		Object creditorId = EmptyUtil.isNoEmpty(creditor) ? model.getValue("filter_creditorid") : null;
		Object bizDateRanges = model.getValue("bizdateranges"); // 日期范围
		// Start and end dates are sent only for the custom date range, and null is sent for both
		// otherwise.
		boolean isCustom = RptDateRangeEnum.CUSTOM.getValue().equals(bizDateRanges);
		Object bizDateStartDate = isCustom ? model.getValue("bizdateranges_startdate") : null;	
		Object bizDateEndDate = isCustom ? model.getValue("bizdateranges_enddate") : null;	
		// The map keeps insertion order, with creditor type placed before creditor and creditor
		// id. In the detail form, setting the type clears both creditor fields, so values applied
		// after it survive.
		Map<String, Object> param = new LinkedHashMap<String, Object>(16);
		param.put("filter_querycutoffdate", model.getValue("filter_querycutoffdate")); // 查询截至日期
		param.put("filter_cutoffdate", model.getValue("filter_cutoffdate")); // 截至日期
		param.put("filter_lendernature", lenderNature); // 债权人性质
		param.put("filter_queryway", model.getValue("filter_queryway")); // 查询方式
		param.put("filter_orgview", model.getValue("filter_orgview")); // 组织视图
		param.put("filter_org", model.getValue("filter_org")); // 组织
		param.put("filter_creditortype", model.getValue("filter_creditortype")); // 债权人类型
		param.put("filter_creditor", creditor); // 债权人
		param.put("filter_creditorid", creditorId); // 债权人ID
		param.put("filter_finproduct", model.getValue("filter_finproduct")); // 融资产品
		param.put("bizdateranges", bizDateRanges); // 日期范围
		param.put("bizdateranges_startdate", bizDateStartDate); // 开始日期
		param.put("bizdateranges_enddate", bizDateEndDate); // 结束日期
		param.put("filter_currencies", model.getValue("filter_currencies")); // 币种
		param.put("filter_includecloseout", model.getValue("filter_includecloseout")); // 包含已结清
		param.put("filter_currencyunit", model.getValue("filter_currencyunit")); // 货币单位
		param.put("filter_statcurrency", model.getValue("filter_statcurrency")); // 统计币种
		param.put("filter_datasource", model.getValue("filter_datasource"));
		showParameter.setFormId("cfm_epeloandetail_rpt");
		// The detail report always opens grouped by creditor name, whatever dimension the summary
		// used.
		param.put("filter_statdim", "fincreditorname");
		showParameter.setCustomParam("filtersTrackDetail", SerializationUtils.serializeToBase64(param));		
		view.showForm(showParameter);
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
		ChangeData[] valSet = e.getChangeSet();
		Object newValue = valSet[0].getNewValue();
        switch (propName) {
	        case "filter_statdim":
	        	// Display mode is forced to "tile" without a change event, so after a dimension
	        	// change the report reruns flat until step mode is chosen again.
	        	TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "filter_showttype", "tile");
	        	this.reSearch();
	        	break;
			case "filter_creditortype":
				// Custom and other creditor types mean an outside-group lender, and every other
				// value maps to in-group. Both creditor fields are then cleared.
				if(CreditorTypeEnum.CUSTOM.getValue().equals(newValue) || CreditorTypeEnum.OTHER.getValue().equals(newValue)) {
					this.getModel().setValue("filter_lendernature", "outgroup");	
				}else {
					this.getModel().setValue("filter_lendernature", "ingroup");					
				}
				this.getModel().setValue("filter_creditor", null);
				this.getModel().setValue("filter_creditorid", null);
				break;
			case "filter_creditor":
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
	
	@Override
	protected boolean isEntrust() {
		// Fixed to true on every call for this form, and the parent decides what the flag changes.
		return true;
	}
}
