/*
 * Builds the parent's selector but returns a new empty list instead, and validate has an empty
 * body, so this validator adds no fields and no error messages of its own.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class LoanContractAutoClosedValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();
        return new ArrayList<>(2);
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

    }
}
