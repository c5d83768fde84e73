/*
 * Hands the Ykx confirm action to its service and declares no validators, unlike
 * LoanBillConfirmOp, which adds confirm and account input checks.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillConfirmByYkxService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanBillConfirmByYkxOp extends TmcOperationServicePlugIn{
    
    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillConfirmByYkxService();
    }
}
