/*
 * Runs repayment bill operations (save, submit, audit, delete, deleteinit) through
 * TmcOperateServiceHelper.execOperate. Each call passes the given OperateOption, or a new
 * OperateOption.create() when none is given. Every method except delete returns null without
 * running anything when the bill array is empty. save, delete and deleteinit always target
 * cfm_repaymentbill. submit and audit take the entity name from the first bill's data entity type,
 * so those two can run on any bill type, provided every bill in the array is of that type.
 */
package kd.tmc.cfm.common.helper.op.repaymentbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单操作调用帮助类
 */
public class RepaymentBillOpHelper {

    // 保存单据
    public static OperationResult save(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)) {
            return null;
        }
        // Only save passes an extra Boolean.TRUE argument to execOperate.
        return TmcOperateServiceHelper.execOperate("save", "cfm_repaymentbill", bills, option != null ? option : OperateOption.create(), Boolean.TRUE.booleanValue());
    }

    // 提交单据
    public static OperationResult submit(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)) {
            return null;
        }
        return TmcOperateServiceHelper.execOperate("submit", bills[0].getDataEntityType().getName(), bills, option != null ? option : OperateOption.create());
    }

    // 审核单据
    public static OperationResult audit(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)) {
            return null;
        }
        return TmcOperateServiceHelper.execOperate("audit", bills[0].getDataEntityType().getName(), bills, option != null ? option : OperateOption.create());
    }

    // 删除单据
    public static OperationResult delete(Object[] billIds, OperateOption option) {
        // Works on ids rather than loaded objects and, unlike the others, has no empty-input check
        // before calling the operation.
        return TmcOperateServiceHelper.execOperate("delete", "cfm_repaymentbill", billIds, option != null ? option : OperateOption.create());
    }

    // 删除期初单据
    public static OperationResult deleteinit(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)) {
            return null;
        }
        return TmcOperateServiceHelper.execOperate("deleteinit", "cfm_repaymentbill", bills, option != null ? option : OperateOption.create());
    }

}
