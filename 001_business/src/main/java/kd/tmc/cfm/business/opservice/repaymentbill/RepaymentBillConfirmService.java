/*
 * Confirms repayment bills. process fills the confirmation data, marks the linked repayment
 * application as handled, and confirms the interest bill for each loans row that pays interest,
 * writing the payment accounts onto it. Those interest bills are gathered in the payInterests
 * field, which beforeCommit reads after process has filled it, so the two steps must run in that
 * order on the same instance. beforeCommit writes the repayment back to each loan bill and returns
 * credit limit, then writes back and writes off each collected interest bill; afterProcess handles
 * attachments.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.business.service.repay.RepayServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.InterestServiceHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款处理单 - 确认
 *
 */
public class RepaymentBillConfirmService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(RepaymentBillConfirmService.class);
    /**
     * Interest bills confirmed in process, kept on the instance so beforeCommit can write them
     * back and write them off.
     */
    private List<DynamicObject> payInterests = new ArrayList<>(10);
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add("e_ispayinst");
        sic.add("repayapplyf7");
        sic.add("e_loanbill");
        sic.add("e_repayamount");
        sic.add("e_convertrepayamt");
        sic.add("amount");
        sic.add("confirmstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("accountbank");
        sic.add("loaneracctbank");
        sic.add("datasource");
        sic.add("lendernature");
        sic.add("bizdate");
        sic.add("loantype");
        sic.add("slentryentity");
        sic.add("s_repayinst");
        sic.add("s_repayamount");
        sic.add("s_bank");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject repay : dataEntities) {
            //填充确认信息
            BusinessHelper.fillConfirmInfo(repay);
            // 更新还款申请单业务状态为已处理
            CfmBillCommonHelper.updateApplyBizStatus(repay, "repayapplyf7", "cfm_repayapplybill", ApplyBusinessStatusEnum.HANDED.getValue());

            //付息时确认对应的结息单
            for (DynamicObject repayEntry : repay.getDynamicObjectCollection("loans")){
                boolean ispayinst = repayEntry.getBoolean("e_ispayinst");
                DynamicObject loanBill = repayEntry.getDynamicObject("e_loanbill");
                if (ispayinst){
                    // The interest bill is matched on both the repayment bill id and the loan bill
                    // id, so a repayment covering several loan bills finds a separate interest
                    // bill for each interest-paying loans row.
                    QFilter instFilter = new QFilter("repaymentid","=",repay.getPkValue()).and(new QFilter("sourcebillid", "=", loanBill.getPkValue()));
                    DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill",String.join(",", InterestServiceHelper.getAuditSelector()),instFilter.toArray());
                    //结息单确认处理
                    InterestServiceHelper.confirmProcess(interestBill);
                    //回写结息单账号信息
                    InterestServiceHelper.updatePayIntAcct(interestBill, repay);
                    payInterests.add(interestBill);
                }
            }
        }
        // The interest bills collected over all repayment bills are saved once.
        if (!EmptyUtil.isEmpty(payInterests)){
            SaveServiceHelper.save(payInterests.toArray(new DynamicObject[0]));
        }
        // Repayment bills are saved after the interest bills, storing the confirmation fields and
        // application status filled in above.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject repayBill : dataEntities) {
            for( DynamicObject entry : repayBill.getDynamicObjectCollection("loans")){
                DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                logger.info("========还款处理执行确认操作时反写提款处理,及计算利息操作,提款单id"+loanBill.getLong("id"));
                long loadId = loanBill.getLong("id");
                // Writes the repayment back to the loan bill; this runs once per loans row, so a
                // loan bill listed in two rows is written back twice.
                LoanWriteBackHelper.writeBack(loadId, LoanWBTypeEnum.REPAYMENT);
            }
            // Credit limit is returned once per repayment bill, after all of its loan bills have
            // been written back.
            RepayServiceHelper.returnCreditLimit(repayBill);
        }
        if (!EmptyUtil.isEmpty(payInterests)) {
            for (DynamicObject interestEntity : payInterests) {
                // Runs once for every collected interest bill, after the loop over repayment
                // bills, so each interest bill is written back and written off once.
                LoanWriteBackHelper.writeBack(interestEntity.getLong("sourcebillid"), LoanWBTypeEnum.INTEREST);
                //执行确认操作核销利息
                String settleInfoStr = this.getOperationVariable().get("settleinfo");
                // The settleinfo operation variable is passed unchanged to the write-off and is
                // read again for each interest bill.
                LoanBillHelper.autoWriteOff(interestEntity, settleInfoStr);
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        CfmAttachmentHelper.dealAttachment(dataEntities);
    }
}
