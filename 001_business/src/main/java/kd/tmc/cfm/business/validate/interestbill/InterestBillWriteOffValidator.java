/*
 * Checks interest bills before a write-off and adds an error message to each bill that fails,
 * without stopping at the first failure. A bill must still be in the no-write-off status and,
 * unless the operation carries the auto-write-off variable, must be audited. The org whose
 * write-off parameter applies is then chosen, and the bill is rejected when the helper reports the
 * red write-off parameter for that org. getSelector adds the fields that validate reads.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

/**
 * @description 利息单冲销校验
 */
public class InterestBillWriteOffValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("instbillctg");
        sic.add("billstatus");
        sic.add("sourcebillid");
        sic.add("datasource");
        sic.add("writeoffstatus");
        sic.add("creditortype");
        sic.add("creditorg");
        sic.add("org");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject intBill = dataEntity.getDataEntity();
            // 未开启自动冲销时须为已审核，且须为未冲销
            if (!getOption().getVariables().containsKey(CfmBizConstant.PARAM_AUTOWRITEOFF) && !BillStatusEnum.AUDIT.getValue().equals(intBill.getString("billstatus"))
                    || !WriteOffStatusEnum.NO_WRITEOFF.getValue().equals(intBill.getString("writeoffstatus"))) {
                // Because && binds before ||, a bill with any write-off status other than
                // no-write-off always fails. Audit status only matters when the auto-write-off
                // variable is absent.
                String message = ResManager.loadKDString("已审核且未冲销单据允许冲销。", "InterestBillWriteOffValidator_0", "tmc-cfm-business", new Object[]{});
                this.addErrorMessage(dataEntity, message);
            }
            String creditorType = intBill.getString("creditortype");
            String entityName = intBill.getDataEntityType().getName();
            String mainOrgFeild = "org";
            // Investment interest bills and bills whose creditor is an inner unit use the creditor
            // org. All others use org.
            if (StringUtils.equals("cim_invest_interestbill", entityName) || StringUtils.equals(creditorType, CreditorTypeEnum.INNERUNIT.getValue())) {
                mainOrgFeild = "creditorg";
            }
            long orgId = intBill.getDynamicObject(mainOrgFeild).getLong("id");
            // This check runs even when the status check above already added a message, so one
            // bill can carry both errors.
            if (IntBillWriteOffHelper.isRedWriteOffParam(orgId)) {
                String message = ResManager.loadKDString("请选择参数：全额冲销法。", "InterestBillWriteOffValidator_4", "tmc-cfm-business", new Object[]{});
                this.addErrorMessage(dataEntity, message);
            }
        }

    }
}
