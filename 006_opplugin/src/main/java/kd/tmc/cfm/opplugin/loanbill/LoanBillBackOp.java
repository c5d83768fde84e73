/*
 * Maps the edit action on a loan bill to LoanBillBackService alone, and declares no validators of
 * its own.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillBackService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-业务操作-编辑按钮操作实现类
 */
public class LoanBillBackOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillBackService();
    }
}
