/*
 * Submits interest bills. process marks the fields to save, then, for each bill, clears its return
 * reason and recalculates interest by running a new InterestCalService on that single bill. It
 * then handles attachments and writes back to the repayment records for the whole array. The
 * selector adds the entrys child fields (dates, days, principal, rate, amount) alongside the
 * header fields.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.InterestServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description: 借款利息利息计息单提交业务服务
 */
public class InterestBillSubmitService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        List<String> ias = super.getSelector();
        ias.add("sourcebillid");
        ias.add("predictinstamt");
        ias.add("actualinstamt");
        ias.add("endinstdate");
        ias.add("entrys");
        ias.add("billstatus");
        ias.add("confirmratedate");
        ias.add("lookdays");
        ias.add("entrys.seq");
        ias.add("entrys.inststartdate");
        ias.add("entrys.instenddate");
        ias.add("entrys.instdays");
        ias.add("entrys.instprincipalamt");
        ias.add("entrys.rate");
        ias.add("entrys.ratetrandays");
        ias.add("entrys.instamt");
        ias.add("entrys.instctg");
        ias.add("datasource");
        ias.add("org");
        ias.add("creditorg");
        ias.add("registorg");
        ias.add("returnreason");
        ias.add("textcreditor");
        ias.add("textdebtor");
        ias.add("creditor");
        ias.add("creditortype");
        ias.add("debtortype");
        ias.add("debtor");
        ias.add("lendernature");
        ias.add("calcoverint");
        ias.add("instbillctg");
        ias.add("repaymentid");
        ias.add("loaneracctbank");
        ias.add("lendernature");
        return ias;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // 设置需要保存的字段
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        //进行还息金额计算
        for (DynamicObject interestEntity : dataEntities) {
            //清空退回原因
            BusinessHelper.clearReturnreason(interestEntity);
            // A new calculator for each bill, each given a one-element array, so bills are
            // calculated one at a time and share no calculator instance.
            new InterestCalService().process(new DynamicObject[]{interestEntity});
        }
        // 关联附件面板
        CfmAttachmentHelper.dealAttachment(dataEntities);
        // Runs only after every bill has been recalculated.
        InterestServiceHelper.writeBackRePayment(dataEntities);
    }
}
