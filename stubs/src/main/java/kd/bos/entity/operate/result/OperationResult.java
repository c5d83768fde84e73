/* Stand-in for the host platform's operation result: success, the bills that went through, the messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success = true;
    private String message;
    private String sponsor;
    private List<Object> successPkIds = new ArrayList<>();
    private Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The message set; for a failed operation without one, its error and validation messages joined. */
    public String getMessage() {
        if (message != null || success) {
            return message;
        }
        List<String> all = new ArrayList<>();
        getAllErrorOrValidateInfo().forEach(info -> all.add(info.getMessage()));
        return all.isEmpty() ? null : String.join(";", all);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Who started the operation (the user id). */
    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    /** Bill numbers of the bills that went through, by primary key. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    /** Errors raised while the operation ran (validation messages are in getValidateResult). */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errorInfos.add(info);
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(errorInfos);
        all.addAll(validateResult.allInfos());
        return all;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", successPkIds=" + successPkIds
                + (message == null ? "" : ", message=" + message) + ", messages=" + getAllErrorOrValidateInfo() + "}";
    }
}
