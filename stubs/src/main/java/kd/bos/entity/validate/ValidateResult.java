/* Stand-in for the host platform's validation result: the messages one validator gave. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
