/*
 * Blocks un-confirming a pre-interest bill when correction bills exist for it, found through
 * LoanBillHelper by the bill's primary key. A blocked bill gets one localized error message, and
 * other bills pass without one.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 取消确认预提单 校验规则
 */
public class PreInstBillUnConfirmValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject preIntBill = extendedDataEntity.getDataEntity();
            // Both operands make the same call with the same key, so the result equals a single
            // existCorrectBill call; each bill gets at most one message.
            if (LoanBillHelper.existCorrectBill(preIntBill.getPkValue())
                    && LoanBillHelper.existCorrectBill(preIntBill.getPkValue())) {
                addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("存在补提预提利息或冲销预提利息，不允许取消确认。", "PreInstBillUnConfirmValidator_0", "tmc-cfm-business", new Object[0]));
            }
        }
    }
}
