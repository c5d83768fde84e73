/*
 * Checks cancelling a correction on pre-interest bills. validate first loads, in one query, the
 * source bills named by writeoffpreintbillid for the whole batch. Each bill must then be a
 * correction bill. Only if it is does a supplementary bill's amount get compared with its source
 * bill's amount not yet written off. Errors are added to the entities, not thrown.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 预提单撤销冲正取消校验器
 */

public class PreInstBillUnCorrectValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // operatetype drives both checks, writeoffpreintbillid finds the source bill and supintamt
        // is the amount that is compared.
        List<String> selector = super.getSelector();
        selector.add("operatetype");
        selector.add("writeoffpreintbillid");
        selector.add("supintamt");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Built before the loop so that one query serves the whole batch.
        Map<Object, DynamicObject> billMap = getSrcPreInstBillMap(dataEntity);
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            // The amount check runs only after the type check passes, so a bill that is not a
            // correction bill gets only the type message.
            if (validateOperateType(extendedDataEntity)) {
                validateSupIntAmt(extendedDataEntity, billMap);
            }
        }
    }

    /**
     * 获取原预提单
     *
     * @param dataEntity
     */
    private Map<Object, DynamicObject> getSrcPreInstBillMap(ExtendedDataEntity[] dataEntity) {

        // 批量查询被冲销的预提单
        Object[] ids = Arrays.stream(dataEntity).map(ExtendedDataEntity::getDataEntity)
                .map(v -> v.getLong("writeoffpreintbillid"))
                .toArray();
        // The array has one entry per entity, so it is empty only for an empty batch; an empty map
        // then skips the query.
        if (EmptyUtil.isEmpty(ids)) {
            return new HashMap<>();
        }
        // Only id and nowriteoffamt are read, from cfm_preinterestbill, for all referenced source
        // bills at once.
        DynamicObjectCollection preInterestBills = QueryServiceHelper
                .query("cfm_preinterestbill", "id,nowriteoffamt", new QFilter[] { new QFilter("id", "in", ids) });

        // Keyed by the id value of each query row; validateSupIntAmt looks it up with the bill's
        // writeoffpreintbillid value.
        return preInterestBills.stream().collect(Collectors.toMap(v -> v.get("id"), i -> i));
    }

    /**
     * 预提单类型校验，只有补提、冲销预提利息可以有取消冲正操作
     *
     * @param extendedDataEntity
     */
    private boolean validateOperateType(ExtendedDataEntity extendedDataEntity) {
        DynamicObject preIntBill = extendedDataEntity.getDataEntity();
        // LoanBillHelper decides whether the bill is a supplementary or reversal pre-interest
        // bill; false also stops the amount check in validate.
        if (!LoanBillHelper.isCorrectPreIntBill(preIntBill)) {
            addErrorMessage(extendedDataEntity, ResManager
                    .loadKDString("操作类别为补提预提利息或冲销预提利息才允许进行撤销冲正操作。", "PreInstBillUnCorrectValidator_0", "tmc-cfm-business", new Object[0]));
            return false;
        }

        return true;
    }

    /**
     * 校验补提金额与原预提单未冲销金额
     *
     * @param extendedDataEntity
     * @param billMap
     */
    private void validateSupIntAmt(ExtendedDataEntity extendedDataEntity, Map<Object, DynamicObject> billMap) {
        DynamicObject preIntBill = extendedDataEntity.getDataEntity();
        // Null when no source bill was found for this id; the amount check is then skipped.
        DynamicObject srcPreIntBill = billMap.get(preIntBill.get("writeoffpreintbillid"));

        // 1. 不校验单据为冲销预提利息
        if (PreIntOperateTypeEnum.isSupInt(preIntBill.getString("operatetype"))
                && EmptyUtil.isNoEmpty(srcPreIntBill)) {
            // 2. 补提金额与原预未冲销金额进行比较
            BigDecimal supIntAmt = preIntBill.getBigDecimal("supintamt");
            // Example: supintamt 100 and nowriteoffamt 80 give compareTo 1, so the error is added;
            // 80 against 80 gives 0 and passes. A null amount on either side skips the check.
            BigDecimal noWriteOffAmt = srcPreIntBill.getBigDecimal("nowriteoffamt");
            if (null != supIntAmt && null != noWriteOffAmt && 0 < supIntAmt.compareTo(noWriteOffAmt)) {
                addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("预提单未冲销金额不足，不允许撤销补提。", "PreInstBillUnCorrectValidator_1", "tmc-cfm-business", new Object[0]));
            }
        }
    }

}
