/*
 * Backs the recalculate-interest operation with InterestReCalService and declares no validator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestReCalService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * kd.tmc.cfm.opplugin.interestbill.InterestReCalOp
 * 重算借款利息
 */
public class InterestReCalOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service is created for each call.
        return new InterestReCalService();
    }
}
