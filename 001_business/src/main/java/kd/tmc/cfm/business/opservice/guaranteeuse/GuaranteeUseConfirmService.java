/*
 * Saves guarantee-use records for bills coming from the edit form or a synchronized draw, then
 * confirms usage unless the form is a contract form; for the cfm_loanbill_b_l form only bills
 * whose creditor type is not the settlement center are confirmed.
 */
package kd.tmc.cfm.business.opservice.guaranteeuse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 担保信息占用服务类
 **/
public class GuaranteeUseConfirmService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        boolean fromEdit = getOperationVariable().containsKey("op_from_edit_form");
        boolean isSyncDraw = getOperationVariable().containsKey("issyncdraw");
        String formId = getOperationVariable().get("formId");
        // The raw formId from the operation variables is mapped through getBillFormId before the
        // save call and every comparison below.
        formId = TmcBusinessBaseHelper.getBillFormId(formId);
        //录入页面操作或同步提款时,保存担保额度占用单
        if (fromEdit || isSyncDraw){
            GuaranteeUseHelper.saveGuaranteeUse(dataEntities, new String[]{formId});
        }
        //合同类表单不需要确认担保占用
        if("cfm_loancontract_bl_l".equals(formId)
                || "ifm_loancontractbill".equals(formId)
                || "cim_invest_contract".equals(formId)
                || "cfm_loancontract_ic_l".equals(formId)
                || "fl_leasecontractbill".equals(formId)){
            // This return comes after the save step, so contract forms still save usage records
            // but never confirm them.
            return;
        }

        if("cfm_loanbill_b_l".equals(formId)){
            // Bills whose creditortype equals the settlement-center value are dropped; if none
            // remain, nothing is confirmed.
            List<Long> ids = Arrays.stream(dataEntities).filter(m -> !CreditorTypeEnum.SETTLECENTER.getValue().equals(m.getString("creditortype"))).map(m -> m.getLong("id")).collect(Collectors.toList());
            if(EmptyUtil.isEmpty(ids)){
                return;
            }
            //确认担保占用
            GuaranteeUseHelper.confirmGuaranteeUse(ids);
            return;
        }
        //确认担保占用
        GuaranteeUseHelper.confirmGuaranteeUse(dataEntities);
    }
}
