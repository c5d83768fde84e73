/*
 * Checks that pre-accrued interest or income bills may be red written off. A bill whose operation
 * type is not PREINT fails at once, and its message depends on whether the entity is a deposit
 * entity. Bills that pass that test are also checked for status. Their organization's parameters
 * must allow red write-off, unless the entity counts as a deposit pre-accrual. The
 * autoRedWriteOffOneSelf operation variable relaxes the audit requirement.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款合同预提利息记录单红字冲销校验器
 */
public class PreInstBillRedWriteOffValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds the date, status, operation type, organization and data source fields that validate
        // uses to pick the organization field and test the status.
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("writeoffpreintbillid");
        sic.add("writeoffstatus");
        sic.add("operatetype");
        sic.add("org");
        sic.add("creditortype");
        sic.add("creditorg");
        sic.add("datasource");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Read once for the whole batch; any non-empty value lifts the audited-status requirement
        // for every bill.
        String autoRedWriteOffOneSelf = this.getOption().getVariables().get("autoRedWriteOffOneSelf");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preintBill = dataEntity.getDataEntity();
            if (!PreIntOperateTypeEnum.PREINT.getValue().equals(preintBill.getString("operatetype"))) {
                String message = ResManager.loadKDString("操作类别为预提利息才允许红字冲销。", "PreInstRedWriteOffValidator_0", "tmc-cfm-business", new Object[0]);
                // For the two deposit entity names, the message speaks of pre-accrued income
                // instead of pre-accrued interest.
                if (Arrays.asList("cim_depositpreint", "ifm_depositpreint").contains(preintBill.getDynamicObjectType().getName())){
                    message = ResManager.loadKDString("操作类别为预提收益才允许红字冲销。", "PreInstRedWriteOffValidator_3", "tmc-cfm-business", new Object[0]);
                }
                this.addErrorMessage(dataEntity, message);
            } else {
                // Because && binds tighter than ||, a bill that is not unwritten-off always fails.
                // Audit status is only required when autoRedWriteOffOneSelf is empty.
                if (EmptyUtil.isEmpty(autoRedWriteOffOneSelf) && !BillStatusEnum.AUDIT.getValue().equals(preintBill.getString("billstatus")) || !WriteOffStatusEnum.NO_WRITEOFF.getValue().equals(preintBill.getString("writeoffstatus"))) {
                    String message = ResManager.loadKDString("已审核且未冲销单据才允许冲销。", "PreInstRedWriteOffValidator_1", "tmc-cfm-business", new Object[0]);
                    this.addErrorMessage(dataEntity, message);
                }
                String entityName = preintBill.getDataEntityType().getName();
                String creditorType = preintBill.getString("creditortype");
                String dataSource = preintBill.getString("datasource");
                // Which organization field holds the fund organization depends on the data source
                // and the creditor type, so the parameter check reads it from that field.
                String mainOrgField = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
                long orgId = preintBill.getDynamicObject(mainOrgField).getLong("id");
                boolean isDeposit = BatchIntBillHelper.isDepostPreInt(entityName);
                // Deposit pre-accruals skip this check. Any other bill fails unless the
                // organization's parameter enables red write-off.
                if (!IntBillWriteOffHelper.isRedWriteOffParam(orgId) && !isDeposit) {
                    String message = ResManager.loadKDString("请选择参数：差额补提法。", "PreInstRedWriteOffValidator_2", "tmc-cfm-business", new Object[0]);
                    this.addErrorMessage(dataEntity, message);
                }
            }
        }

    }
}
