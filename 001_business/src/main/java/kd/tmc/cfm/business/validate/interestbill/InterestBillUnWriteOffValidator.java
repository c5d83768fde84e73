/*
 * Allows a write-off to be reversed only for interest bills whose write-off status is already
 * written off; every other bill gets one error.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 付息单反核销校验器
 */
public class InterestBillUnWriteOffValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("billstatus");//单状态
        sic.add("writeoffstatus");//核销状态
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject  intBill = dataEntity.getDataEntity();
            // Any status other than the write-off value fails, including an empty or null one,
            // because the comparison is called on the enum value.
            if(!WriteOffStatusEnum.WRITEOFF.getValue().equals(intBill.getString("writeoffstatus"))){
                String message = ResManager.loadKDString("已冲销单据才允许反冲销。","InterestBillUnWriteOffValidator_0","tmc-cfm-business",new Object[0]);
                addErrorMessage(dataEntity,message);
            }
        }
    }
}
