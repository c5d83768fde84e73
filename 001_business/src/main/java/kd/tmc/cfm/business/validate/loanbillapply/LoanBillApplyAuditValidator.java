/*
 * Applies the submit-time checks inherited from LoanBillApplySubmitValidator unchanged at audit,
 * and only supplies its own list of fields to load.
 */
package kd.tmc.cfm.business.validate.loanbillapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

/**
 * 审核时校验
 */
public class LoanBillApplyAuditValidator extends LoanBillApplySubmitValidator {

    /**
     * Covers header dates, the loan bill and contract references, and the repayplan_entry fields,
     * such as repaystate and seq, that the inherited checks may read.
     */
    @Override
    public List<String> getSelector() {
        List<String> selectors = new ArrayList<>(8);
        selectors.add("applydate");
        selectors.add("startintdate");
        selectors.add("expiredate");
        selectors.add("loanbillno");
        selectors.add("loanbill");
        selectors.add("datasource");
        selectors.add("loancontractbill");
        selectors.add("currency");
        selectors.add("drawamount");
        selectors.add("bizdate");
        selectors.add("expiredate");
        selectors.add("renewalexpiredate");
        selectors.add("repayplan_entry");
        selectors.add("exrepaymentdate");
        selectors.add("exdrawamount");
        selectors.add("erepayamount");
        selectors.add("repaystate");
        selectors.add("seq");
        return selectors;
    }

    /**
     * Delegates directly to the parent, so audit and submit reject the same cases.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        super.validate(dataEntities);
    }

}
