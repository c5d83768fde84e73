/*
 * Runs named operations on the loan bill entity through the shared operate service, creating a
 * fresh OperateOption whenever the caller passes null. Save, both submit overloads and the
 * object-array audit return null without calling the service when the array is null or empty. The
 * id-based audit, unaudit and delete forward their array without that check.
 */
package kd.tmc.cfm.common.helper.op.loanbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillOpHelper {

    public static OperationResult save(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)){
            return null;
        }
        // Save alone passes an extra true argument to execOperate; what it controls is defined by
        // TmcOperateServiceHelper.
        return TmcOperateServiceHelper.execOperate("save", "cfm_loanbill", bills,
                option != null ? option : OperateOption.create(), true);
    }

    public static OperationResult submit(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)){
            return null;
        }
        return TmcOperateServiceHelper.execOperate("submit", "cfm_loanbill", bills,
                option != null ? option : OperateOption.create());
    }

    /**
     * Same as the object-array submit but takes bill ids, with the same null return on empty
     * input.
     */
    public static OperationResult submit(Object[] billIds, OperateOption option) {
        if (EmptyUtil.isEmpty(billIds)){
            return null;
        }
        return TmcOperateServiceHelper.execOperate("submit", "cfm_loanbill", billIds,
                option != null ? option : OperateOption.create());
    }

    public static OperationResult audit(DynamicObject[] bills, OperateOption option) {
        if (EmptyUtil.isEmpty(bills)){
            return null;
        }
        return TmcOperateServiceHelper.execOperate("audit", "cfm_loanbill", bills,
                option != null ? option : OperateOption.create());
    }

    /**
     * Unlike the object-array audit above, an empty or null id array is passed straight to the
     * service.
     */
    public static OperationResult audit(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("audit", "cfm_loanbill", billIds,
                option != null ? option : OperateOption.create());
    }

    public static OperationResult unaudit(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("unaudit", "cfm_loanbill", billIds,
                option != null ? option : OperateOption.create());
    }

    public static OperationResult delete(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("delete", "cfm_loanbill", billIds,
                option != null ? option : OperateOption.create());
    }
}
