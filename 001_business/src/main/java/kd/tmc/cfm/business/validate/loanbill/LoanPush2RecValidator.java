/*
 * Screens loan bills before a receipt bill is pushed from them. Each bill must be linked to cash
 * pooling, audited, confirmed, not an initialization bill and carry no EAS source id. All five
 * checks run for every bill with no early exit, so one bill can collect several messages at once.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description:推收款单校验器
 */
public class LoanPush2RecValidator extends AbstractTmcBizOppValidator {

    @Override
    public Set<String> preparePropertys() {
        // Each field added here is read by one of the checks in validate, so its check has the
        // value to read.
        Set<String> sel = super.preparePropertys();
        sel.add("isrelcash");
        sel.add("billstatus");
        sel.add("confirmstatus");
        sel.add("isinit");
        sel.add("eassrcid");
        return sel;
    }
    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            // 关联资金归集为是
            boolean isRelCash = bill.getBoolean("isrelcash");
            if(!isRelCash){
                // A false link flag fails the bill, but the loop goes on to the remaining checks.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_1.loadKDString());

            }
            // 审核态
            if (!BillStatusEnum.isAudit(bill.getString("billstatus"))) {
                // A bill in any status other than audited is rejected.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_3.loadKDString());
            }
            // 执行态
            if (!ConfirmStatusEnum.isYetconfirm(bill.getString("confirmstatus"))) {
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_4.loadKDString());
            }
            // 非初始化贷款单
            if (bill.getBoolean("isinit")) {
                // Here the flag being true fails the bill, the reverse of the cash-pooling check.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_2.loadKDString());
            }
            // 是否来源于EAS eassrcid
            if (EmptyUtil.isNoEmpty(bill.getString("eassrcid"))) {
                // Any non-empty EAS source id blocks the push, whatever its content.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_6.loadKDString());
            }




        }
    }
}
