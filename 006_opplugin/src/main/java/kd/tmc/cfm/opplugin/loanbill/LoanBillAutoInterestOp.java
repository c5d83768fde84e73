/*
 * Connects single-bill automatic interest calculation to its service. It is guarded by an
 * interest-specific validator followed by the finance-lease loan type validator.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillAutoInterestService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillAutoInterestValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资放款申请单 - 动态表单界面点击计息进行计息
 */
public class LoanBillAutoInterestOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		// Returns a new service on every call; the batch form returns
		// BatchLoanBillAutoInterestService instead.
		return new LoanBillAutoInterestService();
	}

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{new LoanBillAutoInterestValidator(), new FinLeaseLoanTypeValidator()};
	}
}
