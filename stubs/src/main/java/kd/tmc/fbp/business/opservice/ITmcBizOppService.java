/* Stand-in for the treasury base library's operation service: the phases an op plugin hands over. */
package kd.tmc.fbp.business.opservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public interface ITmcBizOppService {

    List<String> getSelector();

    void setOperationVariable(Map<String, String> operationVariable);

    void setOperationResult(OperationResult operationResult);

    void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException;

    void process(DynamicObject[] dataEntities) throws KDException;

    void beforeCommit(DynamicObject[] dataEntities) throws KDException;

    void afterProcess(DynamicObject[] dataEntities) throws KDException;

    void afterProcessRollback(DynamicObject[] dataEntities) throws KDException;

    void handlerException(DynamicObject[] dataEntities) throws KDException;
}
