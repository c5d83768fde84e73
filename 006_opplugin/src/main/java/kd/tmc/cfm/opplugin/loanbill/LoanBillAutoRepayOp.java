/*
 * Connects automatic repayment on a loan bill to its repayment service and two validators. The
 * second validator is the finance-lease loan type check, which several other operations here
 * share.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillAutoRepayService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillAutoRepayValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单 - 动态表单界面点击还款进行还款
 */
public class LoanBillAutoRepayOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new LoanBillAutoRepayService();
	}

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		// Follows the same order as the other operations that include the loan type check: the
		// operation-specific check comes first and the loan type check second.
		return new AbstractTmcBizOppValidator[]{new LoanBillAutoRepayValidator(), new FinLeaseLoanTypeValidator()};
	}
}
