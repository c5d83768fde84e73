/*
 * Carries the operation variables and result of a repayment save, and exposes the three flags that
 * the save handlers' doFilter methods check to pick their path. When a field is null, its getter
 * returns a fresh empty map or result, so changes made to that fallback are not kept.
 */
package kd.tmc.cfm.business.opservice.repaymentbill.save;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

public class RepaymentBillSaveParam {

    public Map<String, String> getOperationVariable() {
        return operationVariable != null ? operationVariable : new HashMap<>(10);
    }

    public RepaymentBillSaveParam setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
        return this;
    }

    public OperationResult getOperationResult() {
        return operationResult != null ? operationResult : new OperationResult();
    }

    public RepaymentBillSaveParam setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
        return this;
    }

    private Map<String, String> operationVariable;
    private OperationResult operationResult;


    public RepaymentBillSaveParam(Map<String, String> operationVariable, OperationResult operationResult) {
        this.operationVariable = operationVariable;
        this.operationResult = operationResult;
    }

    /**
     * The flags compare exact strings: byInit and auto need true, op_from_isc needs Y; a null map
     * or a missing key gives false.
     */
    public boolean isByInit() {
        return operationVariable != null && "true".equals(operationVariable.get("byInit"));
    }

    public boolean isFromIsc() {
        return operationVariable != null && "Y".equals(operationVariable.get("op_from_isc"));
    }

    public boolean isAuto() {
        return operationVariable != null && "true".equals(operationVariable.get("auto"));
    }
}
