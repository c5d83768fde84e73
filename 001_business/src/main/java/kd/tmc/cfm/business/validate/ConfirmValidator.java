/*
 * Adds one error for each bill whose confirmstatus is not the waiting value. The error text comes
 * from the resource set that matches the bill's datasource, so one check serves several data
 * sources.
 */
package kd.tmc.cfm.business.validate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 确认校验: only bills waiting for confirmation may be confirmed.
 */
public class ConfirmValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // datasource is needed only to choose which resource set supplies the error text.
        selector.add("confirmstatus");
        selector.add("datasource");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (!ConfirmStatusEnum.isWaitconfirm(bill.getString("confirmstatus"))) {
                addErrorMessage(dataEntity, new BizResourceFactory().getBizResource(bill.getString("datasource")).getConfirmStatus());
            }
        }
    }
}
