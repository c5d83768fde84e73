/*
 * Reverses audit of loan bills: for each bill it puts the linked draw application back into
 * handling, releases the credit limit it occupied, resets the draw type, clears confirmation data
 * and, for settlement-centre creditors, rolls back the settlement status. The operation variable
 * back switches between two paths, changing which bill the credit release uses and which
 * confirmation data is cleared. beforeCommit then writes back the loan contract and its draw plan
 * for each bill.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款单据反审核操作服务
 */
public class LoanBillUnAuditService  extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {

        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        selector.add("drawtype");
        selector.add("creditlimit");
        selector.add("confirmstatus");
        selector.add("confirmer");
        selector.add("confirmtime");
        selector.add("loancontractbill");
        selector.add("productfactory");
        selector.add("isinit");

        selector.add("lendernature");
        selector.add("creditorg");
        selector.add("creditor");
        selector.add("creditortype");
        selector.add("textcreditor");
        selector.add("debtortype");
        selector.add("debtor");
        selector.add("textdebtor");
        selector.add("loancontractbill");
        selector.add("settlestatus");
        selector.add("bizdate");
        selector.add("billno");
        selector.add("loantype");
        selector.add("bankcheckflag");
        selector.add("bitbackinfo");
        selector.add("payedintamount");
        selector.add("convertdrawamt");
        selector.add("convertrate");
        selector.add("calculaterateamount");
        selector.add("notrepayamount");

        selector.add("isunifyloanreturn");
        selector.add("unifyloanfrom_entry");
        selector.add("unifyloanfrom_entry.e_loanbillid");
        selector.add("unifyloanfrom_entry.e_useamt");
        selector.add("unifyloanfrom_entry.e_payamt");
        selector.add("unifyloanfrom_entry.e_notpayint");
        selector.add("unifyloanfrom_entry.e_payint");
        selector.add("unifyloanfrom_entry.e_useloanamt");

        selector.add("banksyndicate_entry");
        selector.add("banksyndicate_entry.e_bankcreditlimit");

        selector.add("drawapplybill");
        selector.add("datasource");
        selector.add("accountbank");
        selector.add("loaneracctbank");

        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity : dataEntities) {
            // The draw application held in drawapplybill returns to the handling business status.
            CfmBillCommonHelper.updateApplyBizStatus(dataEntity, "drawapplybill",
                    "cfm_draw_apply", ApplyBusinessStatusEnum.HANDING.getValue());
            String loanType = dataEntity.getString("loantype");
            // Non-syndicated bills release credit only when a header credit limit is set,
            // syndicated bills always release, and other bills release nothing.
            if(!LoanTypeEnum.isBanksLoan(loanType) && EmptyUtil.isNoEmpty(dataEntity.getDynamicObject("creditlimit"))) {
                DynamicObject bizBill = dataEntity;
                // All property names of this bill's type, joined with commas, become the field
                // list for the reload below.
                String fields = dataEntity.getDataEntityType().getProperties().parallelStream()
                        .map(o -> o.getName()).collect(Collectors.joining(","));
                if (getOperationVariable().containsKey("back")) {
                    // With back present, the bill with the same primary key is loaded from the
                    // paired entity, cim_invest_loanbill for a cfm_loanbill and cfm_loanbill for
                    // any other type, and the credit is released against that loaded bill.
                    String entityName = "cfm_loanbill".equals(bizBill.getDataEntityType().getName()) ? "cim_invest_loanbill" : "cfm_loanbill";
                    bizBill = TmcDataServiceHelper.loadSingle(bizBill.getPkValue(), entityName, fields);
                }
                CreditLimitHelper.creditBizUnSubmit(bizBill);
            }else if(LoanTypeEnum.isBanksLoan(loanType)){
                CreditLimitHelper.creditBizUnSubmit(dataEntity);
            }
            // Unaudit always returns the draw type to drawing, whichever path is taken.
            dataEntity.set("drawtype", DrawTypeEnum.DRAWING.getValue());
            // Here back counts as absent when its value is empty, while the check above only asks
            // whether the key exists, so an empty back value reloads the paired bill yet still
            // takes this non-back branch.
            if(EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
                BusinessHelper.clearConfirmInfoForUnAudit(dataEntity);
                // Only the non-back path clears the full confirmation data and removes unify-loan
                // links.
                UnifyLoanRepayHelper.removeRelateLink(new DynamicObject[]{dataEntity});
            } else {
                BusinessHelper.clearConfirmInfoForBack(dataEntity);
            }
            //反审核时，根据单据类型，改回结算中心状态
            String creditorType = dataEntity.getString("creditortype");
            // Settlement status is rolled back only for settlement-centre creditors: cfm_loanbill
            // clears it together with bitbackinfo, other types go back to ADDNEW and clear
            // bankcheckflag.
            if(CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                String entityName = dataEntity.getDataEntityType().getName();
                if("cfm_loanbill".equals(entityName)) {
                    dataEntity.set("settlestatus", "");
                    dataEntity.set("bitbackinfo", null);
                } else {
                    dataEntity.set("settlestatus", SettleCenterStatusEnum.ADDNEW.getValue());
                    dataEntity.set("bankcheckflag", null);
                }
            }
        }

    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for(DynamicObject dataEntity:dataEntities) {
            // The contract id comes from loancontractbill, so every bill needs one; the contract
            // is written back before its draw plan.
            Long sourcebillid = dataEntity.getDynamicObject("loancontractbill").getLong("id");
            LoanWriteBackHelper.writeBackContract(sourcebillid);
            LoanWriteBackHelper.writerContractDrawPlan(sourcebillid,dataEntity);
        }
    }
}
