/*
 * Reverses the audit of repayment applications by deleting, for each bill, the repayment bills
 * generated from it and returning the application to the apply status.
 */
package kd.tmc.cfm.business.opservice.repayapply;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款申请单——反审核
 *
 */
public class RepayApplyBillUnAuditService extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        // Only the business status is needed, since the repayment bills are found by the
        // application's primary key.
        List<String> selector = super.getSelector();
        selector.add("businessstatus");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject repayApplyBill : dataEntities) {
            doDelRepayBill(repayApplyBill);
        }
    }

    /**
     * 删除生成的还款单
     * @param repayApplyBill
     */
    private void doDelRepayBill(DynamicObject repayApplyBill) {
        // 删除已生成的还款单，并将还款申请业务状态恢复为申请
        Object[] repayIds = RepaymentBillDAOHelper.queryRepaymentBillIdByRepayApply(repayApplyBill.getPkValue());
        // The bills are deleted through the delete operation, and the status reset, only when at
        // least one generated repayment bill is found; an application with none keeps its current
        // status.
        if (EmptyUtil.isNoEmpty(repayIds)) {
            RepaymentBillOpHelper.delete(repayIds, OperateOption.create());
            repayApplyBill.set("businessstatus", ApplyBusinessStatusEnum.APPLY.getValue());
        }
    }

}
