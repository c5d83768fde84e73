package kd.tmc.cfm.business.service.contractapply;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同申请 接口
 *
 */
public interface IContractApplyService {

    /**
     *  更新合同信息
     * @param dataEntities
     */
    void updateContract(DynamicObject[] dataEntities);
}
