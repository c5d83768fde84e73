/*
 * Blocks un-auditing a contract apply bill while its loan contract still has work in progress.
 * Unless the operation carries the variable back set to "back", each bill is checked against the
 * cfm_contract_apply bills of the same loan contract. If any of them is still applying or being
 * handled, the un-audit is rejected. Otherwise the bill must be the most recently modified apply
 * of that contract, and the contract must be executing. Errors are added per entity, so one bill
 * can collect both the order error and the status error.
 */
package kd.tmc.cfm.business.validate.contractapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 合同申请单反审核校验器
 *
 */
public class ContractApplyUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the loancontractbill reference to the base field list so validate can read it from
        // each bill.
        List<String> selector = super.getSelector();
        selector.add("loancontractbill");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        // 回退时跳过校验
        if ("back".equals(this.getOption().getVariables().get("back"))) {
            // The back operation skips every check for the whole batch, not just for one bill.
            return;
        }

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject bill = extendedDataEntity.getDataEntity();
            DynamicObject loanContractF7 = bill.getDynamicObject("loancontractbill");
            // The existence query covers all apply bills of the contract. When it matches, the
            // order and status checks in the else branch do not run.
            if (QueryServiceHelper.exists("cfm_contract_apply",
                    new QFilter[]{new QFilter("loancontractbill", "=", loanContractF7.getPkValue())
                            .and("bizstatus", "in", new String[]{ApplyBizStatusEnum.APPLYING.getValue(), ApplyBizStatusEnum.HANDING.getValue()})})) {
                // 存在申请中或办理中的合同申请单时，不允许反审核
                boolean isFlApply = bill.getDynamicObjectType().getName().equals("fl_contract_apply");
                // The entity type name picks the message: fl_contract_apply bills get
                // ContractApplyUnAuditValidator_3 and all others get _0. Both messages take the
                // contract number.
                CfmBusinessResourceEnum errorMsgEnum = isFlApply ? CfmBusinessResourceEnum.ContractApplyUnAuditValidator_3 : CfmBusinessResourceEnum.ContractApplyUnAuditValidator_0;
                addErrorMessage(extendedDataEntity, errorMsgEnum.loadKDString(loanContractF7.get("number")));
            } else {
                // Fetches only the id of the single apply bill with the latest modifytime for this
                // contract.
                DynamicObjectCollection applyBills = QueryServiceHelper.query("cfm_contract_apply",
                        "id",
                        new QFilter[] {new QFilter("loancontractbill", "=", loanContractF7.getPkValue())},
                        "modifytime desc",
                        1);
                // Enforces reverse order. If bill A was modified before bill B, un-auditing A
                // fails because B comes first, so B must be un-audited before A.
                if (bill.getLong("id") != applyBills.get(0).getLong("id")){
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s存在多张申请单，必须按倒序顺序依次反审核。",
                                    "ContractApplyUnAuditValidator_1", "tmc-cfm-business",
                                    new Object[]{loanContractF7.get("number")}));
                }

                // 反审核的合同状态必须为执行中
                if (!QueryServiceHelper.exists("cfm_loancontractbill",
                        new QFilter[]{new QFilter("id", "=", loanContractF7.getPkValue())
                                .and("contractstatus", "=", ContractStatusEnum.EXECUTING.getValue())})) {
                    addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("%s非执行中的合同不能反审核。",
                                    "ContractApplyUnAuditValidator_2", "tmc-cfm-business",
                                    new Object[]{loanContractF7.get("number")}));
                }
            }
        }
    }
}
