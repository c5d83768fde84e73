/*
 * Blocks a business bill when any amount field on its header exceeds Constants.MAX_AMOUNT, adding
 * one message per offending field and naming it by its display name.
 */
package kd.tmc.cfm.business.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.resource.TmcBizResource;

/**
 * 功能描述:业务单据保存、提交校验当前单据的最大金额字段
 * 
 */
public class BizBillAmountMaxValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(final ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkAmountMaxValue(dataEntity);
        }
    }

    private void checkAmountMaxValue(final ExtendedDataEntity data) {
        DynamicObject bill = data.getDataEntity();
        // Scans only the bill type's own properties, so amounts inside entry collections are not
        // reached. A value equal to the maximum passes, because compareTo must return above zero.
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
            if (prop instanceof AmountProp
                && bill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
                addErrorMessage(data, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
            }
        }
    }
}
