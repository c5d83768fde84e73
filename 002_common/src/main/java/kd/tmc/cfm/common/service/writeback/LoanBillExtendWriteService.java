/*
 * Handles extension writeback. For two repayment ways, it moves the principal due date on the last
 * repayment-plan entry to the renewal expiry date, or to the expiry date if none is set.
 */
package kd.tmc.cfm.common.service.writeback;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillExtendWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam loanWriteParam) {
        // 延期-到期反写时,变更最后一期的本金应还日期
        String repaymentWay = loanBill.getString("repaymentway");
        // Loan bills with any other repayment way pass through this step unchanged.
        if (RepaymentWayEnum.isBqhblsbq(repaymentWay) || RepaymentWayEnum.isBqhbdqhx(repaymentWay)) {
            DynamicObjectCollection repayPlanEntryDC = loanBill.getDynamicObjectCollection("repayplan_entry");
            if (EmptyUtil.isNoEmpty(repayPlanEntryDC)) {
                // The renewal expiry date takes precedence, and the plain expiry date is used only
                // when it is empty.
                Date repayPlanLastDate = loanBill.getDate("renewalexpiredate");
                if (EmptyUtil.isEmpty(repayPlanLastDate)) {
                    //延展到期日不存在，则使用到期日
                    repayPlanLastDate = loanBill.getDate("expiredate");
                }
                //更新还款计划最后一期的还本日期
                repayPlanEntryDC.get(repayPlanEntryDC.size() - 1).set("exrepaymentdate", repayPlanLastDate);
            }
        }
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam loanWriteParam) {
        // Applies only to EXTEND writebacks.
        return LoanWBTypeEnum.EXTEND == loanWriteParam.getLoanWBType();
    }

}
