package kd.tmc.cfm.business.service.loanbillapply;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 *     提款申请与提款单之间的更新、回写业务接口类。
 * </p>
 */
public interface ILoanBillApplyService {
    /**
     * 根据提款申请更新提款单。
     * @param loanBillApplies 提款申请单
     */
    void updateLoanBill(DynamicObject[] loanBillApplies);
    /**
     * 根据提款申请回写提款单。
     * @param loanBillApplies 提款申请单
     */
    void writeBackLoanBill(DynamicObject[] loanBillApplies);
}
