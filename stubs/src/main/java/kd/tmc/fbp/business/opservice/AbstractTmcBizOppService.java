/*
 * Stand-in for the treasury base library's operation service base. TmcOperationServicePlugIn calls
 * beforeProcess before the transaction, process at its start, beforeCommit at its end, afterProcess
 * after commit, handlerException when a phase throws, afterProcessRollback when it rolled back.
 * Only process must be written; the other phases do nothing unless a service overrides them.
 */
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService implements ITmcBizOppService {

    protected Map<String, String> operationVariable = new HashMap<>();
    protected OperationResult operationResult;

    @Override
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public Map<String, String> getOperationVariable() {
        return operationVariable;
    }

    @Override
    public void setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
    }

    @Override
    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcessRollback(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
    }
}
