/*
 * Clears the confirmation data of fund interest accrual bills during unaudit through
 * BusinessHelper.clearConfirmInfoForUnAudit, then saves every bill.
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
 * 确认状态字段锁定中，反审核的时候要解锁
 */
public class PreInterestBillUnAuditService extends AbstractTmcBizOppService {

    /**
     * 获取扩展操作所需要的字段列表
     *
     * @return
     */
    @Override
    public List<String> getSelector() {
        // Starts from an empty list instead of the base selector, so only the three confirmation
        // fields are requested.
        List<String> selector = new ArrayList<>();
        selector.add("confirmstatus");
        selector.add("confirmer");
        selector.add("confirmtime");
        return selector;
    }

    /**
     * 资金预提利息单反审核事件，会清空确认状态等相关数据
     *
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            BusinessHelper.clearConfirmInfoForUnAudit(interestEntity);
        }
        // All bills are saved in one call after the loop, so each bill is cleared before anything
        // is written.
        SaveServiceHelper.save(dataEntities);
    }

}
