/*
 * Returns extension bills by running the unaudit operation on each bill in turn, passing an option
 * whose variable back is set to "back". The bills are processed in order, and the first failed
 * result raises a business exception that carries the failure message, so bills later in the batch
 * are not processed.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 合同展期退回
 */
public class ExtendBillBackService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // Adds the product, date and loan type fields to the parent's list for the operation to
        // load.
        List<String> sic = super.getSelector();
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("loantype");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            //退回
            OperateOption option = OperateOption.create();
            option.setVariableValue("back", "back");
            // execOperateWithoutThrow returns a result instead of raising, so the check below
            // turns a failure into one localized exception; a null result counts as success.
            OperationResult result = TmcOperateServiceHelper.execOperateWithoutThrow("unaudit", data.getDataEntityType().getName(), new DynamicObject[]{data}, option);
            if (EmptyUtil.isNoEmpty(result) && !result.isSuccess()) {
                throw new KDBizException(String.format(ResManager.loadKDString("退回失败,失败信息: %s。", "LoanBillBackService_01", "tmc-cfm-business", new Object[0]), result.getMessage()));
            }
        }
    }
}
