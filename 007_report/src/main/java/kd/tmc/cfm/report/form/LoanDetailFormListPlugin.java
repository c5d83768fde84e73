/*
 * Validates and prepares queries for a loan detail report form. verifyQuery requires a statistics
 * dimension, statistics currency and currency unit, showing a tip and stopping at the first one
 * missing, then defers to a shared filter check. beforeQuery adds the dimension to the filter as
 * "statdim". Choosing exactly one credit currency fills the statistics currency, and changing the
 * dimension reruns the search through the filter control, with any business exception shown as an
 * error.
 */
package kd.tmc.cfm.report.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanDetailFormListPlugin extends AbstractReportFormPlugin {

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// The checks run in a fixed order and return at the first gap, so only one tip appears per
		// attempt.
		String statdim = (String) this.getModel().getValue("filter_statdim");
		if(EmptyUtil.isEmpty(statdim)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择统计维度","LoanDetailFormListPlugin_0","tmc-cfm-report", new Object[0]));
			return false;
		}
		DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
		if(EmptyUtil.isEmpty(currency)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种","LoanDetailFormListPlugin_1","tmc-cfm-report", new Object[0]));
			return false;
		}
		String currencyunit = (String) this.getModel().getValue("filter_currencyunit");
		if(EmptyUtil.isEmpty(currencyunit)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择货币单位","LoanDetailFormListPlugin_2","tmc-cfm-report", new Object[0]));
			return false;
		}
		// The shared helper's result is passed through, and the query runs only when it is true.
		boolean isVerify = ReportCommonHelper.verifyQueryFilter(queryParam);
		if(isVerify == false) {return isVerify;}
		return true;
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent's handling runs before this form's own reactions.
        super.propertyChanged(e);
        String fieldName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        Object newValue = valSet[0].getNewValue();
        // Only a collection value counts. With none or several currencies, the statistics currency
        // is left unchanged.
        if("credit_currency".equals(fieldName) && newValue instanceof DynamicObjectCollection){
        	DynamicObjectCollection currencyCol = (DynamicObjectCollection)newValue;
        	if(!EmptyUtil.isEmpty(currencyCol) &&  currencyCol.size() == 1){
        		// The single entry's base-data object supplies the id written to the statistics
        		// currency.
        		this.getModel().setValue("filter_statcurrency", currencyCol.get(0).getDynamicObject("fbasedataid").getLong("id"));
        	}
        }
        //当统计维度发生变化时 重新进行查询
        if("filter_statdim".equals(fieldName)){      
        	ReportFilter rptFilter = getControl("reportfilterap");
        	if(!EmptyUtil.isEmpty(rptFilter)){
        		try {
					// A business exception from the search is shown as an error notification
					// instead of propagating out of the change handler.
					rptFilter.search();
				} catch (KDBizException bizEx) {
					this.getView().showErrorNotification(bizEx.getMessage());
				} 
        	}
        }
	}
	
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// The parent's preparation runs first, and then "statdim" carries the chosen dimension to
		// the query side.
		super.beforeQuery(queryParam);
		FilterInfo filter = queryParam.getFilter();
		String statdim = (String) this.getModel().getValue("filter_statdim");
		filter.addFilterItem("statdim", statdim);		
	}
}
