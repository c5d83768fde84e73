/*
 * Runs the inherited submit-time checks at save, loading a narrower field set of datasource,
 * currency, drawamount and the repay plan entry.
 */
package kd.tmc.cfm.business.validate.loanbillapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

/**
 * 保存时校验
 */
public class LoanBillApplySaveValidator extends LoanBillApplySubmitValidator {
    /**
     * Entry fields are named with their repayplan_entry prefix, so that only those columns of the
     * entry are requested.
     */
    @Override
    public List<String> getSelector() {
        List<String> selectors = new ArrayList<>(10);
        selectors.add("datasource");
        selectors.add("currency");
        selectors.add("drawamount");
        selectors.add("repayplan_entry");
        selectors.add("repayplan_entry.seq");
        selectors.add("repayplan_entry.exdrawamount");
        selectors.add("repayplan_entry.erepayamount");
        selectors.add("repayplan_entry.exrepaymentdate");
        selectors.add("repayplan_entry.repaystate");
        return selectors;
    }

    /**
     * Delegates to the parent without extra checks.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        super.validate(dataEntitys);
    }
}
