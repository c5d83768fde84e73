/*
 * Clears the confirmation data on each pre-interest bill through a shared helper, then saves the
 * whole batch in one call. Until that save, each bill is changed only in memory.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 预提利息单撤销逻辑
 */
public class PreInstBackService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("confirmstatus");  //确认信息
        selector.add("confirmer");
        selector.add("confirmtime");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject preInstBill : dataEntities) {
            //清空确认信息
            BusinessHelper.clearConfirmInfoForBack(preInstBill);
        }
        // The bills are saved once after the loop, so all of them are written together rather than
        // one by one.
        SaveServiceHelper.save(dataEntities);
    }
}
