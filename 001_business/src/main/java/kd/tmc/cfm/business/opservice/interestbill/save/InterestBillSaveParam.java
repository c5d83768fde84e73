/*
 * Carries the save operation's string variables and its operation result between handlers. Each
 * is* check reads its own key, and every handler's doFilter calls one of them to decide whether it
 * takes the batch, so several handlers can accept the same save.
 */
package kd.tmc.cfm.business.opservice.interestbill.save;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

public class InterestBillSaveParam {

    private Map<String, String> operationVariable;
    private OperationResult operationResult;

    public Map<String, String> getOperationVariable() {
        // A null map gives a new empty map on each call, so writes to the returned map are lost.
        return operationVariable != null ? operationVariable : new HashMap<>(10);
    }

    public InterestBillSaveParam setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
        return this;
    }

    public OperationResult getOperationResult() {
        // As with the variables, a fresh OperationResult is returned when none was set, and it is
        // not stored.
        return operationResult != null ? operationResult : new OperationResult();
    }

    public InterestBillSaveParam setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
        return this;
    }

    public InterestBillSaveParam(Map<String, String> operationVariable, OperationResult operationResult) {
        this.operationVariable = operationVariable;
        this.operationResult = operationResult;
    }

    public boolean isByInit() {
        // Only the exact string "true" counts, so "TRUE" or "1" leaves the opening-balance handler
        // filtered out.
        return operationVariable != null && "true".equals(operationVariable.get("byInit"));
    }

    public boolean isFromIsc() {
        return operationVariable != null && "Y".equals(operationVariable.get("op_from_isc"));
    }

    public boolean isByHbfx() {
        return operationVariable != null && "true".equals(operationVariable.get("repaymentFlag"));
    }
}
