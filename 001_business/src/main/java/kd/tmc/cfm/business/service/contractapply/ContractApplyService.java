/*
 * Implements the contract apply interface by handing the bills straight to the helper that updates
 * contract information.
 */
package kd.tmc.cfm.business.service.contractapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.helper.ContractApplyHelper;

public class ContractApplyService implements IContractApplyService {

    @Override
    public void updateContract(DynamicObject[] dataEntities) {
        ContractApplyHelper.updateContractInfo(dataEntities);
    }
}
