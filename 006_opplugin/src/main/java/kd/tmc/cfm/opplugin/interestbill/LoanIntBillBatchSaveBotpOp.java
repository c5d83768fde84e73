/*
 * Saves batch interest flow bills by building a LoanIntBillBatchSaveBotpService configured from
 * this operation's context. The service receives the option variables, extended with the operation
 * key, and this plug-in's operation result.
 */
package kd.tmc.cfm.opplugin.interestbill;

import java.util.Map;

import kd.tmc.cfm.business.opservice.interestbill.LoanIntBillBatchSaveBotpService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量结息单流水单保存
 */
public class LoanIntBillBatchSaveBotpOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        LoanIntBillBatchSaveBotpService loanIntBillBatchSaveBotpService = new LoanIntBillBatchSaveBotpService();
        // The variables carry the operation options into the service.
        Map<String, String> variables = this.getOption().getVariables();
        // The key from the operation metadata is stored under operatekey, so the service can see
        // which operation invoked it.
        variables.put("operatekey", (String) this.operateMeta.get("key"));
        loanIntBillBatchSaveBotpService.setOperationVariable(variables);
        // The service is given this plug-in's operation result object rather than its own.
        loanIntBillBatchSaveBotpService.setOperationResult(this.getOperationResult());
        return loanIntBillBatchSaveBotpService;
    }

}
