/*
 * Confirms contract apply bills by stamping each one with the confirmed status, the current user
 * and the current time. It then applies their contract information to the contracts and saves the
 * bills.
 */
package kd.tmc.cfm.business.opservice.contractapply;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * @Description 合同申请单确认
 * 	记录确认状态、确认人和确认时间，并更新合同信息
*/
public class ContractApplyConfirmService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("confirmstatus");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dynamicObjects) throws KDException {
		for (DynamicObject data : dynamicObjects) {
			data.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
			data.set("confirmer", RequestContext.get().getCurrUserId());
			data.set("confirmtime", DateUtils.getCurrentTime());
		}
		// The contract update runs after the confirmation fields are set, so it sees the confirmed
		// bills.
		ContractApplyHelper.updateContractInfo(dynamicObjects);
		// The confirmation fields are written by this explicit save; without it they exist only in
		// memory.
		SaveServiceHelper.save(dynamicObjects);
	}

}
