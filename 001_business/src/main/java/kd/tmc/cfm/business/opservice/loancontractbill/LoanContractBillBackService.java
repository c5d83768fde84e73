/*
 * Sends each bill back by running the unaudit operation on it, one bill at a time, with the option
 * variable back set to back. When a bill's operation fails, every error and validation message is
 * joined with newlines into a KDBizException, which stops the remaining bills.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class LoanContractBillBackService extends AbstractTmcBizOppService{

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject data : dataEntities) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("back", "back");
			OperationResult result = TmcOperateServiceHelper.execOperate("unaudit", data.getDataEntityType().getName(),
					new DynamicObject[]{data}, option);
			// Collected before the success check, but only used when the operation failed.
			List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
			if (!result.isSuccess()) {
				List<String> errorMessages = new ArrayList<>(errorInfos.size());
				for (IOperateInfo iOperateInfo : errorInfos) {
					errorMessages.add(iOperateInfo.getMessage());
				}
				throw new KDBizException(String.join("\n", errorMessages));
			}
		}
		
	}
}
