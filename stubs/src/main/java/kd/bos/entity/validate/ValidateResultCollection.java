/* Stand-in for the host platform's validation results of one operation, one per validator that spoke. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** True when no message of level Error was given. */
    public boolean isSuccess() {
        return allInfos().stream().noneMatch(i -> i.getLevel() == ErrorLevel.Error);
    }

    public String getMessage() {
        return allInfos().stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }

    public List<OperateErrorInfo> allInfos() {
        return validateErrors.stream().flatMap(r -> r.getAllErrorInfo().stream()).collect(Collectors.toList());
    }
}
