/*
 * Binds submitting a loan bill to LoanBillSumbitService with a submit validator and the same
 * maximum amount validator used on save, so both steps carry the amount limit check.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillSumbitService;
import kd.tmc.cfm.business.validate.bill.BizBillAmountMaxValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanBillSumbitOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new LoanBillSumbitService();
	}

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		// The submit-specific validator comes first and the shared amount check second, the same
		// order as in LoanBillSaveOp.
		return new AbstractTmcBizOppValidator[] {new LoanBillSubmitValidator(), new BizBillAmountMaxValidator()};
	}
}
