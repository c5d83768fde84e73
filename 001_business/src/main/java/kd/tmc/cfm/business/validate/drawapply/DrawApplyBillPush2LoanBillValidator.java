/*
 * Checks each draw application before a loan bill is generated from it. The application must be
 * audited, and no loan bill in cfm_loanbill may already point to it through drawapplybill. The two
 * checks are independent, so one bill can collect both errors.
 */
package kd.tmc.cfm.business.validate.drawapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @Description 提款申请单生成提款单校验器
 */
public class DrawApplyBillPush2LoanBillValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds id and billstatus to the base field list so that validate can read the status and
        // use the primary key in the lookup.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("billstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject drawApplyBill = extendedDataEntity.getDataEntity();
            // Any status other than the audited value fails, including an empty or null status.
            if (!BillStatusEnum.AUDIT.getValue().equals(drawApplyBill.getString("billstatus"))) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("已审核的单据才能进行生成提款单操作。", "DrawApplyBillPush2RepayValidator_1",
                                "tmc-cfm-business", new Object[0]));
            }
            
            // Runs even when the status check has already failed, so a saved bill that already has
            // a loan bill reports both problems.
            QFilter applyFilter = new QFilter("drawapplybill", "=", drawApplyBill.getPkValue());
            if (TmcDataServiceHelper.exists("cfm_loanbill", applyFilter.toArray())) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("该提款申请单已经生成提款单,不能进行此操作。", "DrawApplyBillPush2RepayValidator_2",
                                "tmc-cfm-business", new Object[0]));
            }
        }
    }

}
