/*
 * Rejects reversal of pre-accrued interest bills that are not in a reversible state, and rejects
 * write-off amounts larger than what is left unwritten-off. The getSelector fields supply the
 * status and amount values read in validate. validate reads two operation variables once: the
 * confirm type and a JSON map of bill id to requested write-off amount. Each bill is then checked
 * twice, first for its status and then, when the map and confirm type apply, for its amount. Each
 * failure adds an error message to that bill and does not stop the loop.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款合同预提利息记录单冲正校验器
 */
public class PreInstBillCorrectValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Extends the parent selector so that the status, amount and organization fields are
        // loaded before validate reads them.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("confirmstatus");
        selector.add("writeoffstatus");
        selector.add("nowriteoffamt");
        selector.add("operatetype");
        selector.add("org");
        selector.add("creditortype");
        selector.add("creditorg");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        String confirmType = this.getOption().getVariables().get("confirmtype");
        String dataStr = this.getOption().getVariables().get("param_preintbillids");
        // A missing or empty parameter gives an empty map, which turns the amount check in
        // validateAmt off for every bill.
        Map<String, BigDecimal> dataMap = EmptyUtil.isNoEmpty(dataStr) ? JSON.parseObject(dataStr, Map.class) : Collections.emptyMap();

        // Both checks run for every bill, so one bill can receive both error messages.
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            this.validateBizInfo(extendedDataEntity);
            this.validateAmt(extendedDataEntity,dataMap,confirmType);
        }

    }

    /**
     * The four conditions are chained so that a later one is only read while all earlier ones
     * hold. A bill passes only if it is audited, its operation type is PREINT, it is confirmed,
     * and it is not completely written off. Any failure produces the same single message.
     */
    private void validateBizInfo(ExtendedDataEntity extendedDataEntity) {
        DynamicObject preInstBill = extendedDataEntity.getDataEntity();
        boolean result = BillStatusEnum.isAudit(preInstBill.getString("billstatus"));
        if (result){
            String operateType = preInstBill.getString("operatetype");
            result= StringUtils.equals(operateType, PreIntOperateTypeEnum.PREINT.getValue());
        }
        if (result) {
            String confirmStatus = preInstBill.getString("confirmstatus");
            result= ConfirmStatusEnum.isYetconfirm(confirmStatus);
        }
        if (result) {
            String writeOffStatus = preInstBill.getString("writeoffstatus");
            // Both unwritten-off and partly written-off bills pass; only a complete write-off
            // fails here.
            result = !WriteOffStatusEnum.isCompleteWriteOff(writeOffStatus);
        }

        if (!result){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("只允许对预提利息、单据状态为已审核、确认状态为已确认、冲销状态为未冲销或者部分冲销的预提记账单据操作冲正。", "PreInstBillCorrectValidator_0", "tmc-cfm-business", new Object[0]));
        }
    }

    /**
     * Only applies when the map is non-empty and the confirm type counts as a write-off of
     * interest. A bill with no map entry, or with no nowriteoffamt, is skipped.
     */
    private void validateAmt(ExtendedDataEntity extendedDataEntity, Map<String, BigDecimal> dataMap, String confirmType) {
        if (!CollectionUtils.isEmpty(dataMap) && PreIntOperateTypeEnum.isWriteOffInt(confirmType)) {
            DynamicObject preInstBill = extendedDataEntity.getDataEntity();
            BigDecimal writeOffAmt = dataMap.get(preInstBill.getPkValue());
            BigDecimal noWriteOffAmt = preInstBill.getBigDecimal("nowriteoffamt");
            // An amount equal to the remainder is allowed. For example, a request of 150 against
            // 100 left fails, while 100 against 100 passes.
            if (null != writeOffAmt && null != noWriteOffAmt && writeOffAmt.compareTo(noWriteOffAmt) > 0) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("冲销金额不能大于预提单的未冲销预提金额。", "PreInstBillCorrectValidator_1", "tmc-cfm-business", new Object[0]));
            }
        }
    }
}
