package kd.tmc.cfm.business.opservice.loanbill;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 执行下推至利息预提单: each loan bill is pushed to its own pre-interest bill and saved. The
 * operation's variables (preperiod, preinstbillstatus, auto, instBillfilter) go on to the
 * conversion, whose plugin sets the accrual period, the amounts and the bill status from them.
 * BatchExecutePush2PreInstService is the batch variant, which builds one batch bill per loan.
 */
public class ExecutePush2PreInstService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(ExecutePush2PreInstService.class);

    /**
     * Expects at least one bill, since the entity name is read from the first.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // All bills of one call share one entity, as in the other init push-and-save services.
        String entityName = dataEntities[0].getDynamicObjectType().getName();
        // Each operation variable is copied by key into the new option, so the push-and-save sees
        // exactly the keys this operation received.
        OperateOption option = OperateOption.create();
        for (Map.Entry<String, String> variable : this.operationVariable.entrySet()) {
            option.setVariableValue(variable.getKey(), variable.getValue());
        }
        // One call pushes and saves all bills together, and its result covers all of them.
        OperationResult result = OperationServiceHelper.executeOperate("preinstinitpushandsave", entityName, dataEntities, option);
        // A failed push is logged (first error only) and does not fail this operation.
        if (!result.isSuccess() && EmptyUtil.isNoEmpty(result.getAllErrorInfo())) {
            // Any further errors, possibly from other bills, are not logged.
            OperateErrorInfo errorInfo = result.getAllErrorInfo().get(0);
            logger.info("ExecutePush2PreInstService preinstinitpushandsave error >> " + errorInfo.getMessage());
        }
    }
}
