/*
 * Sends interest bills back by running the unaudit operation on each bill, one bill at a time,
 * under its own entity name and with the operate option variable back set to back. The first bill
 * whose unaudit fails stops the loop with a KDBizException carrying that result's message.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @Description :利息计息单退回业务服务
 */
public class InterestBillBackService extends AbstractTmcBizOppService {
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("back", "back");
            OperationResult result = TmcOperateServiceHelper.execOperateWithoutThrow("unaudit", //要调用的单据操作（反审核）
                    data.getDataEntityType().getName(), // 实体号
                    new DynamicObject[]{data},
                    option);
            // execOperateWithoutThrow reports failure in its result instead of throwing, so this
            // check is what turns a failed unaudit into an error.
            if (!result.isSuccess()) {
                // 抛出退审核失败异常，并展示失败信息
                throw new KDBizException(String.format(
                        ResManager.loadKDString("退回失败,失败信息: %s。", "LoanBillBackService_01", "tmc-cfm-business", new Object[0]),
                        result.getMessage()));
            }
        }
    }
}
