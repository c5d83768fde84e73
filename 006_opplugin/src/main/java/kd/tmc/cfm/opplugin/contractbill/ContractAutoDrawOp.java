/*
 * Configures the contract auto-draw operation with a matching service and validator pair from the
 * contract bill packages. No state is kept between calls.
 */
package kd.tmc.cfm.opplugin.contractbill;

import kd.tmc.cfm.business.opservice.contractbill.ContractAutoDrawService;
import kd.tmc.cfm.business.validate.contractbill.ContractAutoDrawValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资合同-自动提款
 */
public class ContractAutoDrawOp extends TmcOperationServicePlugIn {

    /**
     * Builds the service that performs the auto-draw; a new instance is created for each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractAutoDrawService();
    }

    /**
     * Supplies the auto-draw checks through the single-validator method.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ContractAutoDrawValidator();
    }
}
