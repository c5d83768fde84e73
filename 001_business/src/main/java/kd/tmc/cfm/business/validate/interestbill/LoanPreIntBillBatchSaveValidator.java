/*
 * Pre-interest variant of the shared batch-save check, selected by isPreInt returning true.
 */
package kd.tmc.cfm.business.validate.interestbill;

/**
 * @description 利息单批量操作校验（先息）
 */
public class LoanPreIntBillBatchSaveValidator extends AbstractBillBatchSaveValidator {

    public LoanPreIntBillBatchSaveValidator() {
    }

    @Override
    public boolean isPreInt() {
        return Boolean.TRUE;
    }
}
