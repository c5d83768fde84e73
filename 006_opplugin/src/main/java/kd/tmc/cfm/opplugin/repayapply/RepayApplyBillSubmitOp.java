/*
 * Supplies the repay apply bill submit operation with two validators, the submit validator
 * followed by the amount maximum validator, and overrides no service hook.
 */
package kd.tmc.cfm.opplugin.repayapply;

import kd.tmc.cfm.business.validate.bill.BizBillAmountMaxValidator;
import kd.tmc.cfm.business.validate.repayapply.RepayApplyBillSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class RepayApplyBillSubmitOp extends TmcOperationServicePlugIn {

	@Override
	public AbstractTmcBizOppValidator[] getBizOppValidators() {
		return new AbstractTmcBizOppValidator[]{new RepayApplyBillSubmitValidator(),new BizBillAmountMaxValidator()};
	}

}
