/*
 * Runs named operations on the interest bill entity through the shared operate service and hands
 * back its result. Submit takes loaded bill objects and returns null without calling the service
 * when the array is null or empty. The other five take ids and pass them and the option straight
 * through, so the caller handles empty input and a null option.
 */
package kd.tmc.cfm.common.helper.op.interestbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillOpHelper {

    public static OperationResult submit(DynamicObject[] bills, OperateOption option) {
        // A null return means nothing was submitted, so callers must check for null before reading
        // the result.
        if (EmptyUtil.isEmpty(bills)) {
            return null;
        }
        return TmcOperateServiceHelper.execOperate("submit", "cfm_interestbill", bills, option);
    }

    public static OperationResult audit(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("audit", "cfm_interestbill", billIds, option);
    }

    public static OperationResult unaudit(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("unaudit", "cfm_interestbill", billIds, option);
    }

    public static OperationResult delete(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("delete", "cfm_interestbill", billIds, option);
    }

    public static OperationResult businessConfirm(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("businessconfirm", "cfm_interestbill", billIds, option);
    }

    public static OperationResult cancelConfirm(Object[] billIds, OperateOption option) {
        return TmcOperateServiceHelper.execOperate("cancelconfirm", "cfm_interestbill", billIds, option);
    }
}
