/*
 * Blocks un-auditing a draw application when it already has loan bills past the save stage. The
 * validator queries cfm_loanbill for bills that reference the application and whose status is not
 * SAVE. It adds an error when at least one is found.
 */
package kd.tmc.cfm.business.validate.drawapply;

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
 * @Description 提款申请单反审核校验器
 */
public class DrawApplyBillUnAuditValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject drawApplyBill = extendedDataEntity.getDataEntity();
            // Loan bills that are still in SAVE status are excluded. An application whose only
            // loan bills are saved drafts can be un-audited, but one submitted loan bill adds an
            // error.
            QFilter filter = new QFilter("billstatus", "!=", BillStatusEnum.SAVE.getValue());
            filter.and("drawapplybill", "=", drawApplyBill.getPkValue());
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id", filter.toArray());
            // Only the ids are selected, because only the row count matters.
            if (loanBills.size() > 0) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("存在已生成的提款单状态不是暂存状态，不能进行此操作。", "DrawApplyBillUnAuditValidator_1",
                                "tmc-cfm-business", new Object[0]));
            }
        }
    }

}
