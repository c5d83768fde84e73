/*
 * Only attaches InterestBillLoanTypeValidator to its operation. No business service is supplied,
 * so the plug-in performs checking alone.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.validate.interestbill.InterestBillLoanTypeValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InterestBillLoanTypeValidateOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InterestBillLoanTypeValidator();
    }

}
