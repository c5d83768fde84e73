/*
 * Cancels confirmation of fund interest accrual bills by running BusinessHelper.clearConfirmInfo
 * on each one, then saving them all in one call. It differs from PreInterestBillUnAuditService
 * only in the helper it calls.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 解除资金利息单确认后的锁定信息
 * @desc: 资金利息单解除确认后，需要更新确认状态、确认人、确认时间
 */
public class PreInterestBillUnConfirmService extends AbstractTmcBizOppService {

    /**
     * 获取扩展操作所需要的字段列表
     *
     * @return
     */
    @Override
    public List<String> getSelector() {
        // Only the three confirmation fields are requested, since the base selector is not
        // included.
        List<String> selector = new ArrayList<>();
        selector.add("confirmstatus");
        selector.add("confirmer");
        selector.add("confirmtime");
        return selector;
    }

    /**
     * 资金预提利息单解除确认事件，取消确认状态
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            BusinessHelper.clearConfirmInfo(interestEntity);
        }
        // The cleared fields are written through SaveServiceHelper.save in a single call for the
        // whole array.
        SaveServiceHelper.save(dataEntities);
    }

}
