/*
 * Handles loan bill saves that arrive through ISC (op_from_isc = Y). Repay plans are generated
 * before processing. Before commit, each bill's repay plan is written back along with its loan
 * contract, and guarantee use is then merged once into each distinct contract.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.EasMigrateHelper;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

public class LoanBillSaveFromIscHandler extends AbstractBusinessBatchHandler {
    @Override
    public void doBeforeProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillRepayPlanHelper.autoGenRepayPlan(bizBills);
    }

    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        handleOpFromIsc(bizBills);
    }

    @Override
    public boolean doFilter(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam) param.getInParam();
        return saveParam.isFromIsc();
    }

    private void handleOpFromIsc(DynamicObject[] dataEntities) {
        // The set makes the guarantee merge below run once per contract even when several bills in
        // the batch share one.
        Set<Long> contractIds = new HashSet<>(dataEntities.length);
        for (DynamicObject loanBill : dataEntities) {
            LoanWriteBackHelper.writeBack(loanBill.getLong("id"), LoanWBTypeEnum.REPAYPLAN, true, true, false);
            DynamicObject cntr = loanBill.getDynamicObject("loancontractbill");
            if (cntr != null) {
                Long contractId = cntr.getLong("id");
                contractIds.add(contractId);
                // Contract write-back runs per bill, so a contract shared by several bills is
                // written back once for each of them; bills without a contract skip both steps.
                LoanWriteBackHelper.writeBackContract(contractId);
            }
        }
        for (Long contractId : contractIds) {
            EasMigrateHelper.mergeGuaranteeUseToContract(contractId);
        }
    }
}
