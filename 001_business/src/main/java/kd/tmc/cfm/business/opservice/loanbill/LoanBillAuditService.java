/*
 * Sets loan bill statuses when a bill is audited: each bill becomes audited and waiting for
 * confirmation. A bill whose creditor is a settlement center only gets a settle status. Any other
 * bill, when it is auto-confirmed or the draw is synchronous, is marked drawn, has confirmation
 * info filled in and sets its draw application to handed. `beforeCommit` writes back the contract
 * and the unified borrow-and-repay links for those same bills, and `afterProcess` handles their
 * attachments.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

/**
 *  贷款单审核时置相应单据状态
 */
public class LoanBillAuditService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(LoanBillAuditService.class);

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("drawtype");
        sic.add("sourcebillid");
        sic.add("confirmstatus");
        sic.add("lendernature");
        sic.add("loantype");
        sic.add("datasource");
        sic.add("creditorg");
        sic.add("org");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("accountbank");
        sic.add("loaneracctbank");
        sic.add("calculaterateamount");
        sic.add("notrepayamount");
        sic.add("amount");
        sic.add("drawamount");
        sic.add("productfactory");
        sic.add("isinit");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("textcreditor");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        sic.add("loancontractbill");
        sic.add("settlestatus");
        sic.add("currency");
        sic.add("bizdate");
        sic.add("convertdrawamt");
        sic.add("convertrate");
        sic.add("calculaterateamount");
        sic.add("notrepayamount");
        sic.add("loanrate");
        sic.add("startintdate");
        sic.add("term");
        sic.add("expiredate");
        sic.add("isunifyloanreturn");
        sic.add("unifyloanfrom_entry");
        sic.add("unifyloanfrom_entry.e_loanbillid");
        sic.add("unifyloanfrom_entry.e_useamt");
        sic.add("unifyloanfrom_entry.e_payamt");
        sic.add("unifyloanfrom_entry.e_notpayint");
        sic.add("unifyloanfrom_entry.e_payint");
        sic.add("unifyloanfrom_entry.e_useloanamt");
        sic.add("issofrrate");
        sic.add("iscallcompint");
        sic.add("intcalmethod");
        sic.add("workcalendar");
        sic.add("rateresetadjustrule");
        sic.add("drawapplybill");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Counts as true only if the operation variable `issyncdraw` equals "true", ignoring case;
        // a missing variable gives false.
        boolean isSyncDraw = Boolean.TRUE.toString().equalsIgnoreCase(this.getOperationVariable().get("issyncdraw"));

        for( DynamicObject loanBill : dataEntities ) {
            loanBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // Every bill is first set to waiting for confirmation; only the auto-confirm branch
            // below goes on to fill in confirmation info.
            loanBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());

            String creditorType = loanBill.getString("creditortype");
            // For a settlement-center creditor, a `cfm_loanbill` goes to submitted and any other
            // entity goes to accepted, and the confirm step is skipped.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                String entityName = loanBill.getDataEntityType().getName();
                if ("cfm_loanbill".equals(entityName)) {
                    loanBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                } else {
                    loanBill.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
                }
            } else if (BusinessHelper.isAutoConfirm(loanBill) || isSyncDraw) {
                loanBill.set("drawtype", DrawTypeEnum.DRAWED.getValue());
                BusinessHelper.fillConfirmInfo(loanBill);
                CfmBillCommonHelper.updateApplyBizStatus(loanBill, "drawapplybill",
                        "cfm_draw_apply", ApplyBusinessStatusEnum.HANDED.getValue());
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // Read the same way as in `process`, so both steps agree on which bills are synchronous
        // draws.
        boolean isSyncDraw = Boolean.TRUE.toString().equalsIgnoreCase(this.getOperationVariable().get("issyncdraw"));
        for( DynamicObject loanBill : dataEntities ) {
            String creditorType = loanBill.getString("creditortype");
            // Settlement-center bills were not confirmed in `process`, so they get no contract or
            // unified-loan write-back.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                continue;
            }

            // 如果自动确认或同步提款，则回写合同并更新统借统还关联
            if (BusinessHelper.isAutoConfirm(loanBill) || isSyncDraw) {
                LoanWriteBackHelper.writeBackContract(loanBill);
                // Called once per bill with a one-element array rather than once for the batch.
                UnifyLoanRepayHelper.updateRelateLoanUnify(new DynamicObject[]{loanBill});
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // Runs after the parent's post-processing for the whole batch of audited bills.
        CfmAttachmentHelper.dealAttachment(dataEntities);
    }
}
