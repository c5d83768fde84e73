/*
 * Saves guarantee-use records when the operation comes from the edit form, and before commit
 * confirms usage for bills that arrive from the integration platform already in audited status.
 */
package kd.tmc.cfm.business.opservice.guaranteeuse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;

/**
 * @Description 担保申请额度占用保存服务
 */
public class GuaranteeUseSaveService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        boolean fromEdit = getOperationVariable().containsKey("op_from_edit_form");
        String formId = getOperationVariable().get("formId");
        //录入页面操作时,保存额度占用单
        if (fromEdit){
            // Unlike the confirm service, formId is passed as received, without mapping through
            // getBillFormId.
            GuaranteeUseHelper.saveGuaranteeUse(dataEntities, new String[]{formId});
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // 集成平台过来的已审核单据，确认担保额度占用
        handleOpFromIsc(dataEntities);
    }

    /**
     * Only bills whose billstatus equals the audit value are confirmed; the rest of the batch is
     * left as is, and an empty list skips the helper call.
     */
    private void handleOpFromIsc(DynamicObject[] dataEntities) {
        // 集成平台过来的操作
        if (this.isFromIsc()) {
            // 已审核的单据ID集合
            List<Long> confirmBizIdSet = new ArrayList<>(dataEntities.length);
            for (DynamicObject letter : dataEntities) {
                if (BillStatusEnum.AUDIT.getValue().equals(letter.getString("billstatus"))) {
                    confirmBizIdSet.add(letter.getLong("id"));
                }
            }
            if (!confirmBizIdSet.isEmpty()) {
                GuaranteeUseHelper.confirmGuaranteeUse(confirmBizIdSet);
            }
        }
    }

    private boolean isFromIsc() {
        // Requires the value Y, whereas op_from_edit_form in process only needs to be present as a
        // key.
        return "Y".equals(operationVariable.get("op_from_isc"));
    }

}
