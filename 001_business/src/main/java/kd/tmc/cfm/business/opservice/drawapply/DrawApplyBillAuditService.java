/*
 * Marks each selected draw application as in handling and then runs the push2loanbill operation on
 * the whole cfm_draw_apply batch, flagging it with byDrawApply so the called operation can tell
 * where it was started from. The selector adds the draw-request fields that operation reads.
 */
package kd.tmc.cfm.business.opservice.drawapply;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @description: 提款申请下推结算依据
 */
public class DrawApplyBillAuditService extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loancontractbill");
        sic.add("notdrawamount");
        sic.add("predrawdate");
        sic.add("predrawamount");
        sic.add("description");
        sic.add("businessstatus");
        return sic;
    }

    public void process(DynamicObject[] infos) throws KDException {
        for (DynamicObject drawApplyBill : infos) {
            drawApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDING.getValue());
        }
        OperateOption option = OperateOption.create();
        // The flag is passed as the text "true", so whoever reads this variable has to compare
        // strings, not Booleans.
        option.setVariableValue("byDrawApply", "true");
        TmcOperateServiceHelper.execOperate("push2loanbill", "cfm_draw_apply", infos, option);
    }


}
