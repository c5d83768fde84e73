/*
 * Supplies only a business service to the inherited plug-in, constructing a fresh one every time
 * the hook is called.
 */
package kd.tmc.cfm.opplugin.contractbill;

import kd.tmc.cfm.business.opservice.contractbill.ContractBondSubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券合同提交
 */
public class ContractBondSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractBondSubmitService();
    }
}
