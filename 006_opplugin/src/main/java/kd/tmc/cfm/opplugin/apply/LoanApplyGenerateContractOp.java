/*
 * Wires the loan application generate-contract operation to one validator and one service. Each
 * factory method builds a new instance per call, so the plugin holds no state of its own.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplyGenerateContractService;
import kd.tmc.cfm.business.validate.apply.LoanApplyGenerateContractValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单-生成合同
 */
public class LoanApplyGenerateContractOp extends TmcOperationServicePlugIn {
    /**
     * Returns the single-validator form, which suits an operation with only one check.
     */
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanApplyGenerateContractValidator();
    }

    public ITmcBizOppService getBizOppService() {
        return new LoanApplyGenerateContractService();
    }
}
