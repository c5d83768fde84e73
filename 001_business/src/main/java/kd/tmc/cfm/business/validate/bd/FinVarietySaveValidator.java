/*
 * Rejects saving a financing variety when its credit type or its entrusted-loan flag changes after
 * the variety is already in use. For each entity that came from the database, the stored copy is
 * loaded and its credit type and flag are compared with the values being saved. A credit type
 * change is checked through CfmFinVarietyHelper. A flag change is checked by looking for
 * cfm_loancontractbill records whose finproduct is this variety.
 */
package kd.tmc.cfm.business.validate.bd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 功能描述: 融资品种保存校验
 */
public class FinVarietySaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds the credit type to the fields loaded for validation, since validate reads it from
        // each entity.
        List<String> selector = super.getSelector();
        selector.add("credittype");// 授信类别
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();

            // 从db取出旧值后用于判断新值是否有修改
            DynamicObject creditTypeFromDb = null;
            Boolean isWtdkFromDb = null;
            // New entities skip the load and leave both stored values null, so neither check below
            // can fire for them.
            if (TmcDataServiceHelper.isFromDatabase(data)) {
                DynamicObject dataFromDb =
                    TmcDataServiceHelper.loadSingle(data.getPkValue(), data.getDataEntityType().getName());
                creditTypeFromDb = dataFromDb.getDynamicObject("credittype");
                isWtdkFromDb = dataFromDb.getBoolean("iswtdk");
            }

            // 授信类别变更时校验
            DynamicObject creditTypeNew = data.getDynamicObject("credittype");
            // True when a credit type was changed, added or cleared. For example, stored 10 and
            // saved 20 gives true, and both null gives false.
            boolean isCreditTypeChanged = creditTypeFromDb != null && creditTypeNew != null
                && !creditTypeFromDb.getPkValue().equals(creditTypeNew.getPkValue())
                || creditTypeFromDb == null && creditTypeNew != null
                || creditTypeFromDb != null && creditTypeNew == null;

            boolean isUsed;
            // Only a change away from an existing credit type is blocked, so adding one where none
            // was stored passes. The continue skips the flag check, so this entity gets a single
            // message.
            if (isCreditTypeChanged && creditTypeFromDb != null
                && (isUsed = CfmFinVarietyHelper.isFinVarietyUsed((Long)data.getPkValue()))) {
                addErrorMessage(entity,
                    ResManager.loadKDString("当前融资品种已被使用, 无法修改授信类别。",
                        "FinVarietySaveValidator_0", "tmc-cfm-business"));
                continue;
            }

            // 委托贷款标志变更时校验
            Boolean isWtdkNew = data.getBoolean("iswtdk");
            // Both old and new flags must be present and differ, so only edits of stored varieties
            // reach the usage lookup.
            boolean isWtdkChanged = isWtdkFromDb != null && isWtdkNew != null && !isWtdkNew.equals(isWtdkFromDb);
            if (isWtdkChanged) {
                // 委托贷款标志变更, 判断融资品种是否被使用
                QFilter finVarFilter = new QFilter("finproduct", "=", data.getPkValue());
                Boolean isexis = TmcDataServiceHelper.exists("cfm_loancontractbill", new QFilter[] {finVarFilter});
                if (isexis) {
                    addErrorMessage(entity,
                        ResManager.loadKDString("当前融资品种已被使用, 无法修改是否委托贷款。",
                            "FinVarietySaveValidator_1", "tmc-cfm-business"));
                }
            }
        }
    }
}
