/*
 * Hands the Ykx unconfirm action to its service alone and declares no validators.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUnConfirmByYkxService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanBillUnConfirmByYkxOp extends TmcOperationServicePlugIn {
    
    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillUnConfirmByYkxService();
    }
}
