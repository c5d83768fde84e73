/* Stand-in for the host platform's operation service helper: runs an operation through the one operation path. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationRunner;

public class OperationServiceHelper {

    /** Runs the operation over bills or bill ids; failures are in the result, nothing is thrown. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] billsOrIds,
            OperateOption option) {
        return OperationRunner.run(operationKey, entityNumber, billsOrIds, option);
    }
}
