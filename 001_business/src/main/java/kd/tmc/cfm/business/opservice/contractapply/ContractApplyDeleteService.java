/*
 * On deletion of contract apply bills, each linked loan contract is reloaded with only its
 * contractstatus and set back to executing. All of the loan contracts are then written in one
 * update.
 */
package kd.tmc.cfm.business.opservice.contractapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description：删除合同申请单
 * 合同申请：删除的话，合同执行/修改中->执行
*/
public class ContractApplyDeleteService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List selector = super.getSelector();
		selector.add("loancontractbill");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		List<DynamicObject> loanContractBillList = new ArrayList<>(8);
		for (DynamicObject applyBill : dataEntities) {
			// getPkValue is called on the result directly, so each apply bill being deleted must
			// reference a loan contract.
			DynamicObject loanContractF7 = applyBill.getDynamicObject("loancontractbill");
			//删除时回写贷款合同为执行状态
			DynamicObject loanContractBill = ContractApplyHelper.queryLoanContractBill(loanContractF7.getPkValue(), "contractstatus");
			loanContractBill.set("contractstatus", ContractStatusEnum.EXECUTING.getValue());
			loanContractBillList.add(loanContractBill);
		}
		// Only the reloaded loan contracts are updated here; the apply bills themselves are not
		// saved by this method.
		SaveServiceHelper.update(loanContractBillList.toArray(new DynamicObject[loanContractBillList.size()]));
	}


}
