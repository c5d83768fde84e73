/*
 * One list plugin serves two list forms: the bdim_productfactory form lists only bond products,
 * and any other form lists only non-bond products. The filter is added in setFilter, which reads
 * the form id from the billlistap control.
 */
package kd.tmc.cfm.formplugin.productfactory;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;

public class ProductFactoryList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		BillList billlistap = (BillList) getView().getControl("billlistap");
		String billFormId = billlistap.getBillFormId();
    	if ("bdim_productfactory".equals(billFormId)) {
    		e.getQFilters().add(new QFilter("biztype", "=", BizTypeEnum.BOND.getValue()));
    	}else{
    		e.getQFilters().add(new QFilter("biztype", "!=", BizTypeEnum.BOND.getValue()));
    	}
	}

}
