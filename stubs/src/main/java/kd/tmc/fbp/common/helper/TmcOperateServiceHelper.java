/* Stand-in for the treasury base library's operation helper: runs an operation through the host's operation path. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    /** Runs the operation and throws a KDBizException with its messages when it fails. */
    public static OperationResult execOperate(String opKey, String entity, Object[] billsOrIds, OperateOption option) {
        return execOperate(opKey, entity, billsOrIds, option, true);
    }

    /** Runs the operation; when throwOnFail, a failure is thrown as a KDBizException with its messages. */
    public static OperationResult execOperate(String opKey, String entity, Object[] billsOrIds, OperateOption option,
            boolean throwOnFail) {
        OperationResult result = OperationServiceHelper.executeOperate(opKey, entity, billsOrIds, option);
        if (throwOnFail && !result.isSuccess()) {
            throw new KDBizException(String.join(";", decodeErrorMsg(result)));
        }
        return result;
    }

    public static OperationResult execOperateWithoutThrow(String opKey, String entity, Object[] billsOrIds,
            OperateOption option) {
        return execOperate(opKey, entity, billsOrIds, option, false);
    }

    /** The messages of a result: its errors and validation messages, else its message. */
    public static List<String> decodeErrorMsg(OperationResult result) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        if (messages.isEmpty() && result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        return messages;
    }
}
