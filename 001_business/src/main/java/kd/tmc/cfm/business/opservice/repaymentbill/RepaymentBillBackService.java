/*
 * Sends repayment bills back by running the unaudit operation on each bill on its own with the
 * variable back set. At the first bill whose unaudit fails, it stops with a business exception
 * carrying the operation's message.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class RepaymentBillBackService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("back", "back");
            // execOperateWithoutThrow reports failure in its result rather than throwing, so a
            // failure is raised here as a KDBizException with the result's message.
            OperationResult result = TmcOperateServiceHelper.execOperateWithoutThrow("unaudit", data.getDataEntityType().getName(), new DynamicObject[]{data}, option);
            if (!result.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("退回失败,失败信息: %s。", "LoanBillBackService_01", "tmc-cfm-business", new Object[0]), result.getMessage()));
            }
        }
    }
}
