/*
 * Lets a loan bill go on to choosing an interest date for early principal repayment only when it
 * is both audited and confirmed, checking each bill on its own.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @Description: 提前还本选择付息日校验器
 */
public class LoanPush2PreInstValidator extends AbstractTmcBizOppValidator {

    @Override
    public Set<String> preparePropertys() {
        // Only the two status fields that validate reads are added to the parent's selection.
        Set<String> sel = super.preparePropertys();
        sel.add("billstatus");
        sel.add("confirmstatus");
        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            // 非审核态不允许执行
            if (!BillStatusEnum.isAudit(bill.getString("billstatus"))) {
                // The two checks do not exclude each other, so a bill that is neither audited nor
                // confirmed gets both messages.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanPush2PreInstValidator_1.loadKDString());
            }
            // 非已确认态不允许执行
            if (!ConfirmStatusEnum.isYetconfirm(bill.getString("confirmstatus"))) {
                // Runs even when the audit check above has already failed.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanPush2PreInstValidator_2.loadKDString());
            }
        }
    }
}
