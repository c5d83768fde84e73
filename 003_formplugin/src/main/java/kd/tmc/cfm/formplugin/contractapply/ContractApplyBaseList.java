/*
 * Restricts the contract application list to records of one data source, chosen by the prefix of
 * the bill form id, and validates a selected record before it is pushed to the settlement center.
 * Prefix cim_ shows INVEST, ifm_ shows IFM, fl_ shows FL, and cfm_ shows everything except those
 * three; any other prefix adds no filter.
 */
package kd.tmc.cfm.formplugin.contractapply;

import java.util.Collections;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class ContractApplyBaseList extends AbstractTmcBillBaseList {

	public void setFilter(SetFilterEvent e) {
		String formId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
		if (formId.startsWith("cim_")) {
			e.getQFilters().add(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));
		} else if(formId.startsWith("ifm_")){
			e.getQFilters().add(new QFilter("datasource", "=", DataSourceEnum.IFM.getValue()));
		} else if(formId.startsWith("cfm_")){
			// The three not-equal conditions are joined with AND, so a cfm_ list excludes rows
			// from every one of the other three sources.
			e.getQFilters().add(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue())
					.and("datasource", "!=", DataSourceEnum.IFM.getValue())
					.and("datasource", "!=", DataSourceEnum.FL.getValue()));
		} else if(formId.startsWith("fl_")){
			e.getQFilters().add(new QFilter("datasource", "=", DataSourceEnum.FL.getValue()));
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		if ("pushandsave".equals(operateKey)) {
			// 推送结算中心前校验数据
			Long contractApplyId = getSelectedId();
			// With no selected id, no validation runs here and the operation goes on as the parent
			// allows.
			if (EmptyUtil.isEmpty(contractApplyId)) {
				return;
			}
			// The helper receives the view, the event args and a one-element id list. The entity
			// name is always cfm_contract_apply, whichever prefix list is open.
			IfmBizDealHelper.validatePush2SettleCenter(getView(), "cfm_contract_apply", Collections.singletonList(contractApplyId), args);
		}
	}
}
