/*
 * Checks an extension application before an extension bill is generated from it. The application
 * must be in audited status, and no cfm_contractextendbill may already reference it through
 * extendapplyf7. Both checks run for every bill, so one bill can collect two errors.
 */
package kd.tmc.cfm.business.validate.extapplybill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @Description 展期申请单生成展期单，校验器
 */
public class ExtApplyBillPush2ExtendValidator extends AbstractTmcBizOppValidator {
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject extApplyBill = extendedDataEntity.getDataEntity();
            // Any status other than audited fails, including a null or empty billstatus.
            if (!BillStatusEnum.AUDIT.getValue().equals(extApplyBill.getString("billstatus"))) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("已审核状态才能点击该操作。", "ExtApplyBillPush2ExtendValidator_2",
                                "tmc-cfm-business", new Object[0]));
            }
            
            // This is an existence check only: one linked extension bill, in any status, is enough
            // to add the error.
            QFilter applyFilter = new QFilter("extendapplyf7", "=", extApplyBill.getPkValue());
            if (TmcDataServiceHelper.exists("cfm_contractextendbill", applyFilter.toArray())) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("该展期申请单已经生成展期单,不能进行此操作。", "ExtApplyBillPush2ExtendValidator_1",
                                "tmc-cfm-business", new Object[0]));
            }
        }
    }
    
}
