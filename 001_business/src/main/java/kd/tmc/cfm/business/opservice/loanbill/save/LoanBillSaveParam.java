/*
 * Carries the operation variables and result into the loan bill save handlers, which choose their
 * route and steps from the string flags read here.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

/**
 * @Description 借款保存入参
 */
public class LoanBillSaveParam {

    private Map<String, String> operationVariable;
    private OperationResult operationResult;

    public Map<String, String> getOperationVariable() {
        // A null map yields a new empty map on each call, so entries put into it are not kept.
        return this.operationVariable != null ? this.operationVariable : new HashMap<>(10);
    }

    public LoanBillSaveParam setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
        return this;
    }

    public OperationResult getOperationResult() {
        // A null result likewise yields a new OperationResult on each call, so messages set on it
        // are not kept here.
        return this.operationResult != null ? this.operationResult : new OperationResult();
    }

    public LoanBillSaveParam setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
        return this;
    }

    public LoanBillSaveParam(Map<String, String> operationVariable, OperationResult operationResult) {
        this.operationVariable = operationVariable;
        this.operationResult = operationResult;
    }

    public boolean isByInit() {
        // Each flag is false when the map is null and needs an exact, case-sensitive value: byInit
        // must be "true", the other two "Y".
        return this.operationVariable != null && "true".equals(this.operationVariable.get("byInit"));
    }

    public boolean isFromIsc() {
        return this.operationVariable != null && "Y".equals(this.operationVariable.get("op_from_isc"));
    }

    public boolean isFromPerpetualBond() {
        return this.operationVariable != null && "Y".equals(this.operationVariable.get("IS_UPDATE_OPERATE"));
    }

}
