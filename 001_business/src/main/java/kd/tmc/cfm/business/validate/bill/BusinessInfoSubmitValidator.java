/*
 * Runs submit checks on contract and issue bills. validateMustInput requires a bank role and a
 * bank on every syndicate row, then super.validate applies the rules of BusinessInfoSaveValidator.
 * The must-input pass runs for every entity, ifm_ types included, because the ifm_ check sits only
 * in the parent's validate.
 */
package kd.tmc.cfm.business.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.DefaultProductFactoryHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 功能描述: 合同、发行提交校验
 * ps：贸易融资信息、供应链融资信息和银团信息与保存校验一致。
 */
public class BusinessInfoSubmitValidator extends BusinessInfoSaveValidator {
    @Override
    public void validate(final ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        // Messages from this pass and from the parent's rules accumulate, so one bill can carry
        // both kinds.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validateMustInput(dataEntity);
        }
        // 调用保存校验
        super.validate(extendedDataEntities);
    }

    private void validateMustInput(ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(contractBill);
        // Runs only when the product factory has both islkbizprop and isslinfo set, unlike the
        // parent's syndicate check, which keys on loantype.
        if (!(pfDO.getBoolean("islkbizprop") && pfDO.getBoolean("isslinfo"))) {
            return;
        }
        DynamicObjectCollection bankEntryDOC = contractBill.getDynamicObjectCollection("banksyndicate_entry");
        for (DynamicObject bankEntryDO : bankEntryDOC) {
            String bankRole = bankEntryDO.getString("e_bankrole");
            DynamicObject bankDO = bankEntryDO.getDynamicObject("e_bank");
            // The row's seq, loaded through the parent selector's banksyndicate_entry.seq, places
            // each message. A row missing both fields gets two messages.
            int seq = bankEntryDO.getInt("seq");

            if (EmptyUtil.isEmpty(bankRole)) {
                addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("银团信息第%s行 银行角色为空。",
                        "BusinessInfoSubmitValidator_0", "tmc-cfm-business"), seq));
            }
            if (EmptyUtil.isEmpty(bankDO)) {
                addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("银团信息第%s行 银行名称为空。",
                        "BusinessInfoSubmitValidator_1", "tmc-cfm-business"), seq));
            }
        }
    }
}
