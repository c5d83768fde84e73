/*
 * Allows un-auditing a repayment application only while every repayment bill generated from it,
 * linked through repayapplyf7, is still in saved status.
 */
package kd.tmc.cfm.business.validate.repayapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @类名: RepayApplyBillUnAuditValidator
 * @描述: 还款申请单反审核校验类
 */
public class RepayApplyBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Only billstatus is added to the base selector; the check itself reads downstream bills
        // rather than this bill's fields.
        List<String> sic = super.getSelector();
        sic.add("billstatus");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject repayApplyBill = dataEntity.getDataEntity();
            QFilter applyFilter = new QFilter("repayapplyf7", "=", repayApplyBill.getPkValue());
            DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill", "id,billstatus", applyFilter.toArray());
            // allMatch on an empty result is true, so an application with no repayment bills
            // passes. A single bill in any other status triggers the error.
            boolean isAllSaveStauts = repayBills.stream().allMatch(o -> BillStatusEnum.SAVE.getValue().equals(o.getString("billstatus")));
            if (!isAllSaveStauts) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只能在下游没有还款单或者还款单是暂存状态下反审核。", "RepayApplyBillUnAuditValidator_1", "tmc-cfm-business", new Object[0]));
            }

        }
    }
}
