/*
 * Returns loan bills by running the "unaudit" operation on one bill at a time with the "back"
 * variable set, and raises a business exception at the first bill that fails.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class LoanBillBackService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        for (DynamicObject dataEntity : dataEntities) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("back", "back");
            // Each bill gets its own option and its own call, so a failure result and its message
            // refer to that single bill.
            OperationResult result = TmcOperateServiceHelper.execOperateWithoutThrow("unaudit", dataEntity.getDataEntityType().getName(), new DynamicObject[]{dataEntity}, option);
            if (!result.isSuccess()) {
                // The localized template gets the operation's failure message in place of %s.
                throw new KDBizException(String.format(ResManager.loadKDString("退回失败,失败信息: %s。", "LoanBillBackService_01", "tmc-cfm-business", new Object[0]), result.getMessage()));
            }
        }
    }
}
