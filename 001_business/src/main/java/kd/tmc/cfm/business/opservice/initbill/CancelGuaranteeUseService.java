/*
 * Cancels guarantee usage for the selected bills by passing all their ids to the helper in one
 * call.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;

/**
 * @Description 取消担保占用
 */
public class CancelGuaranteeUseService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Every entity's id is included, with no status or type filter.
        List<Long> loanBillIds = Arrays.stream(dataEntities).map(loanBill -> loanBill.getLong("id")).collect(Collectors.toList());
        GuaranteeUseHelper.cancelGuaranteeUse(loanBillIds);
    }
}
