/*
 * Post-interest variant of the shared batch check. isPreInt returns false, and the
 * pending-operation message names the affected loan bill.
 */
package kd.tmc.cfm.business.validate.interestbill;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description 利息单批量操作校验（后息）
 */
public class LoanIntBillBatchSaveValidator extends AbstractBillBatchSaveValidator {

    public LoanIntBillBatchSaveValidator() {
    }

    @Override
    public boolean isPreInt() {
        return Boolean.FALSE;
    }

    @Override
    public String getExistOnWayDataTip(String loanNum) {
        // loanNum fills the %s placeholder.
        return ResManager.loadKDString("%s存在正在处理的批量收息/付息操作，请先完成后再操作。", "LoanIntBillBatchSaveValidator_0", "tmc-cfm-business", new Object[]{loanNum});
    }
}
