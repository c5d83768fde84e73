/*
 * Checks repayment bills before a receipt bill is generated from them. Each bill is tested against
 * five separate conditions: it must produce real cash flow, be audited, be confirmed, not be an
 * opening bill, and have an empty eassrcid. Each failing condition adds its own error, so one bill
 * can collect several errors in one run.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillPush2RecValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds exactly the header fields that the five checks below read.
        final List<String> selector = super.getSelector();

        selector.add("isrelcash");
        selector.add("billstatus");
        selector.add("confirmstatus");
        selector.add("isinit");

        selector.add("eassrcid");

        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // No check returns early. Every bill and every condition is tested, so the user sees all
        // problems at once.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject dataEntityDataEntity = dataEntity.getDataEntity();

            //不产生实际现金流的单据不允许生单
            if (!dataEntityDataEntity.getBoolean("isrelcash")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该本金收回不产生实际现金流，不允许生成收款单，请检查。",
                        "RepaymentBillPush2RecValidator_0",
                        "tmc-cfm-business", new Object[0]));
            }

            //判断，单据状态为已审核！
            if (!BillStatusEnum.isAudit(dataEntityDataEntity.getString("billstatus"))) {
                // BillStatusEnum.isAudit decides which status strings count as audited. Every
                // other status adds this error.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_3.loadKDString());
            }
            //确认状态为“已确认”才能生单
            if (!ConfirmStatusEnum.isYetconfirm(dataEntityDataEntity.getString("confirmstatus"))) {
                // Being audited is not enough. The confirmation status must also count as
                // confirmed according to ConfirmStatusEnum.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_4.loadKDString());
            }
            //期初单不允许生单
            if (dataEntityDataEntity.getBoolean("isinit")) {
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_2.loadKDString());
            }

            //生单标识有值时不允许生单
            if (EmptyUtil.isNoEmpty(dataEntityDataEntity.getString("eassrcid"))) {
                // Only a non-empty eassrcid blocks generation. A bill with an empty value passes
                // this check.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_6.loadKDString());
            }
        }
    }
}
