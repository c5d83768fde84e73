/*
 * Validates and prepares queries for a loan summary report form. verifyQuery requires a statistics
 * dimension, statistics currency and currency unit, stopping with a tip at the first one missing,
 * then applies a shared filter check. beforeQuery passes the dimension on as "statdim". A single
 * chosen credit currency becomes the statistics currency, and a dimension change reruns the search
 * through the filter control.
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

public class LoanSumFormListPlugin extends AbstractReportFormPlugin {

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// Validation stops at the first missing filter, so each attempt shows at most one tip.
		String statdim = (String) this.getModel().getValue("filter_statdim");
		if(EmptyUtil.isEmpty(statdim)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择统计维度","LoanSumFormListPlugin_0","tmc-cfm-report", new Object[0]));
			return false;
		}
		DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
		if(EmptyUtil.isEmpty(currency)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种","LoanSumFormListPlugin_1","tmc-cfm-report", new Object[0]));
			return false;
		}
		String currencyunit = (String) this.getModel().getValue("filter_currencyunit");
		if(EmptyUtil.isEmpty(currencyunit)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择货币单位","LoanSumFormListPlugin_2","tmc-cfm-report", new Object[0]));
			return false;
		}
		// The query proceeds only when the shared filter check also returns true.
		boolean isVerify = ReportCommonHelper.verifyQueryFilter(queryParam);
		if(isVerify == false) {return isVerify;}
		return true;
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent's propertyChanged is not called here, so only the two reactions below run.
        String fieldName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        Object newValue = valSet[0].getNewValue();
        // Only a collection holding exactly one currency fills the statistics currency, and empty
        // or multiple selections leave it unchanged.
        if("credit_currency".equals(fieldName) && newValue instanceof DynamicObjectCollection){
        	DynamicObjectCollection currencyCol = (DynamicObjectCollection)newValue;
        	if(!EmptyUtil.isEmpty(currencyCol) &&  currencyCol.size() == 1){
        		this.getModel().setValue("filter_statcurrency", currencyCol.get(0).getDynamicObject("fbasedataid").getLong("id"));
        	}
        }
        //当统计维度发生变化时 重新进行查询
        if("filter_statdim".equals(fieldName)){      
        	ReportFilter rptFilter = getControl("reportfilterap");
        	if(!EmptyUtil.isEmpty(rptFilter)){
        		try {
					// A business exception raised by the search becomes an error notification
					// instead of leaving the handler.
					rptFilter.search();
				} catch (KDBizException bizEx) {
					this.getView().showErrorNotification(bizEx.getMessage());
				} 
        	}
        }
	}
	
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// The parent's preparation runs first, and then the dimension is added as "statdim" for
		// the query side.
		super.beforeQuery(queryParam);
		FilterInfo filter = queryParam.getFilter();
		String statdim = (String) this.getModel().getValue("filter_statdim");
		filter.addFilterItem("statdim", statdim);		
	}
}
