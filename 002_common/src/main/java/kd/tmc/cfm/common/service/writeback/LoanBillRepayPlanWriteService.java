/*
 * On re-saves or repayment-plan write-backs, this service refreshes the loan bill's repayment plan
 * list through LoanBillRepayPlanHelper. LoanBillRepayBillWriteService.doWrite ends with the same
 * call, so a re-save runs it in both handlers.
 */
package kd.tmc.cfm.common.service.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;

/**
 * 还款计划保存时，写最新还款计划列表
 */
public class LoanBillRepayPlanWriteService extends AbstractLoanBillWriteService {
    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        logger.info("还款计划保存反写, param:{}", param);

        LoanBillRepayPlanHelper.updateLoanBillRepayPlanList(loanBill);
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        LoanWBTypeEnum loanWbType = param.getLoanWBType();
        return param.isReSaveLoan()
                // 还款计划保存时写还款计划列表
                || LoanWBTypeEnum.REPAYPLAN == loanWbType;
    }
}
