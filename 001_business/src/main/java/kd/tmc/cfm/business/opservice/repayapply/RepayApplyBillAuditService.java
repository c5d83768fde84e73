/*
 * Handles the audit of repayment applications: each bill in the batch is set to the in-process
 * business status, and the whole batch is then handed to the push2repay operation on
 * cfm_repayapplybill, which builds the repayment bills. The selector loads the loan entries,
 * amounts, interest and payee fields that the pushed operation reads from these same objects.
 */
package kd.tmc.cfm.business.opservice.repayapply;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 还款申请单——审核
 *
 */
public class RepayApplyBillAuditService extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        // Extends the base field list so that the loaded bills carry every field the push to
        // repayment bills copies.
        List<String> selector = super.getSelector();
        selector.add("businessstatus");
        selector.add("loans");
        selector.add("e_loanbill");
        selector.add("isratio");
        selector.add("isrelcash");
        selector.add("amount");
        selector.add("instamt");
        selector.add("totalamt");
        selector.add("e_repayamount");
        selector.add("e_ispayinst");
        selector.add("e_preintamt");
        selector.add("e_combineinst");
        selector.add("loancontractbill");
        selector.add("prerepaydate");
        selector.add("businessstatus");
        selector.add("e_calintamt");
        selector.add("intdetail");
        selector.add("intdetail_tag");

        selector.add("payeetype");
        selector.add("payee");
        selector.add("payeetext");
        selector.add("payeeaccttext");
        selector.add("payeebank");
        selector.add("accountbank");
        selector.add("isbuyback");
        return selector;
    }

    @Override
    public void process(DynamicObject[] infos) throws KDException {
        // 修改业务状态为处理中
        for(DynamicObject repayApplyBill : infos) {
            repayApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDING.getValue());
        }
        // The status is set on the in-memory objects first, so the objects passed here already
        // carry it.
        TmcOperateServiceHelper.execOperate("push2repay", "cfm_repayapplybill", infos, OperateOption.create());
    }

}
