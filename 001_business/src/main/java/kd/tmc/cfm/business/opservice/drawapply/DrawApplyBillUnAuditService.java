/*
 * Reverts each draw application to the applied status and deletes, through LoanBillOpHelper, the
 * loan bills that LoanBillDAOHelper finds for its id, undoing what the push created.
 */
package kd.tmc.cfm.business.opservice.drawapply;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 提款申请单撤销，删除下推的结算依据。
 */
public class DrawApplyBillUnAuditService extends AbstractTmcBizOppService {



    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("businessstatus");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject drawApplyBill : dataEntities) {
            doDelRepayBill(drawApplyBill);
        }
    }

    private void doDelRepayBill(DynamicObject drawApplyBill){
        // The status is reset even when no loan bill is found, whereas the extension-application
        // unaudit resets it only after deleting.
        drawApplyBill.set("businessstatus", ApplyBusinessStatusEnum.APPLY.getValue());
        Object[] loanIds = LoanBillDAOHelper.queryLoanBillIdByDrawApply(drawApplyBill.getLong("id"));
        // An empty id array skips the delete call altogether.
        if (EmptyUtil.isNoEmpty(loanIds)){
            LoanBillOpHelper.delete(loanIds, OperateOption.create());
        }
    }

}
