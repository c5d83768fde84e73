/*
 * Runs the `intersetinitpushandsave` operation on the whole batch with the option `auto` set to
 * "true". The entity name is taken from the first bill, so the array must be non-empty and every
 * bill is treated as that entity. A failure only logs the first error and does not stop the
 * operation.
 */
package kd.tmc.cfm.business.opservice.loanbill;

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

public class LoanBillAutoInterestService extends AbstractTmcBizOppService{


    private static Log logger = LogFactory.getLog(LoanBillAutoInterestService.class);

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // An empty array fails here with an index error before any operation runs.
        String entryName = dataEntities[0].getDynamicObjectType().getName();

        //调用计息下推并保存操作
        OperateOption option = OperateOption.create();
        option.setVariableValue("auto","true");
        OperationResult operationResult = OperationServiceHelper.executeOperate("intersetinitpushandsave", entryName, dataEntities, option);

        if (!operationResult.isSuccess() && EmptyUtil.isNoEmpty(operationResult.getAllErrorInfo())) {
            OperateErrorInfo operateErrorInfo = operationResult.getAllErrorInfo().get(0);
            logger.info("LoanBillAutoInterestService intersetinitpushandsave push and save error >> " + operateErrorInfo.getMessage());
        }
    }
}
