/*
 * Checks that a repayment application can be pushed to a repayment bill. The application must be
 * audited, and no repayment bill may already point to it through repayapplyf7. Both checks run for
 * each bill, so one bill can collect both errors.
 */
package kd.tmc.cfm.business.validate.repayapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @类名: RepayApplyBillPush2RepayValidator
 * @描述: 还款申请单生成还款单校验类
 */
public class RepayApplyBillPush2RepayValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the base selector with the status that validate reads.
        List<String> sic = super.getSelector();

        sic.add("id");
        sic.add("billstatus");

        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject repayApplyBill = dataEntity.getDataEntity();
            // Messages come from the default resource set, except for the rent-payment application
            // type, which uses the FL data source's messages.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource("");
            if ("fl_rentpay_apply".equals(repayApplyBill.getDynamicObjectType().getName())) {
                bizResource = new BizResourceFactory().getBizResource(DataSourceEnum.FL.getValue());
            }
            if (!BillStatusEnum.AUDIT.getValue().equals(repayApplyBill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已审核状态才能点击该操作。", "RepayApplyBillPush2RepayValidator_2", "tmc-cfm-business", new Object[0]));
            }
            // Any existing repayment bill linked to this application blocks a second push.
            QFilter applyFilter = new QFilter("repayapplyf7", "=", repayApplyBill.getPkValue());
            if (TmcDataServiceHelper.exists("cfm_repaymentbill", applyFilter.toArray())) {
                addErrorMessage(dataEntity, bizResource.getRepayApplyBillPush2RepayBill());
            }
        }
    }
}
