/*
 * Prepares loan bills for submission in three hooks that run in order on the same bills. Before
 * processing, it handles no-fixed-term data and auto-generates the repayment plan. During
 * processing, it resets amounts, occupies credit limits and derives the term. Just before commit,
 * it recomputes the not-yet-drawn amount and writes the repayment plan back. Values set in
 * process, such as notrepayamount, are already on the bill when beforeCommit runs. getSelector
 * lists fields loaded for these steps.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillSumbitService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        List<String> logfield = new ArrayList<>(10);
        logfield.add("notrepayamount");
        logfield.add("creditlimit");
        logfield.add("billno");
        logfield.add("datasource");
        logfield.add("org");
        logfield.add("creditorg");
        logfield.add("registorg");
        logfield.add("textdebtor");
        logfield.add("textcreditor");
        logfield.add("returnreason");
        logfield.add("productfactory");
        logfield.add("isinit");

        logfield.add("lendernature");
        logfield.add("creditorg");
        logfield.add("creditor");
        logfield.add("creditortype");
        logfield.add("textcreditor");
        logfield.add("debtortype");
        logfield.add("debtor");
        logfield.add("textdebtor");
        logfield.add("loancontractbill");
        logfield.add("issetpluspoint");
        logfield.add("condition_entry_er");

        logfield.add("startintdate");
        logfield.add("term");
        logfield.add("convertrate");
        logfield.add("loancontractbill");
        logfield.add("issofrrate");
        logfield.add("iscallcompint");
        logfield.add("intcalmethod");
        logfield.add("workcalendar");
        logfield.add("rateresetadjustrule");
        logfield.add("accountbank");
        logfield.add("drawamount");
        logfield.add("bizdate");
        logfield.add("expiredate");
        logfield.add("stageplan");
        logfield.add("repaymentway");
        logfield.add("currency");
        logfield.add("currency.amtprecision");
        logfield.add("productfactory");
        logfield.add("fixedRepayAmount");
        logfield.add("loancontractbill");
        logfield.add("repayplan_entry");
        logfield.add("repayplan_entry.exrepaymentdate");
        logfield.add("repayplan_entry.exdrawamount");
        logfield.add("repayplan_entry.erepayamount");
        logfield.add("repayplan_entry.enotrepayamount");
        logfield.add("repayplan_entry.repayaccount");
        logfield.add("repayplan_entry.repaymentmodifier");
        logfield.add("repayplan_entry.repaymentmodifytime");
        logfield.add("repayplan_entry.seq");
        logfield.add("repayplan_entry.repaystate");
        logfield.add("eassrcid");
        logfield.add("isnofixedterm");

        logfield.add("banksyndicate_entry");
        logfield.add("workcalendar");
        logfield.add("banksyndicate_entry.e_bankcreditlimit");

        return logfield;
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
        super.beforeProcess(dataEntities);
        // Both helpers work on the extended entities before process runs; the no-term handling is
        // called first, then the plan generation.
        CfmBillCommonHelper.dealNoTermInfo(dataEntities);

        LoanBillRepayPlanHelper.autoGenRepayPlan(dataEntities);

    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Applied to the whole batch before the per-bill loop starts.
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        for(DynamicObject data:dataEntities) {
            // 重新提交时，清空上次审批拒绝理由
            BusinessHelper.clearReturnreason(data);


            // A submitted bill counts its whole draw as outstanding, e.g. drawamount 500000 gives
            // notrepayamount 500000.
            data.set("notrepayamount", data.getBigDecimal("drawamount"));

            // The apply bill is looked up from the linked contract and this bill's entity type
            // name, and is handed to the credit occupation below.
            DynamicObject applybill = BusinessHelper.getLoanApplyBill(data.getDynamicObject("loancontractbill"), data.getDataEntityType().getName());
            String loanType = data.getString("loantype");
            //判断是否为银团贷款，是的话分别占用授信项目和子项
            if(LoanTypeEnum.isBanksLoan(loanType)){
                // Syndicated loans pass the bank entry and its per-bank credit limit field to the
                // occupation.
                CreditLimitHelper.creditBizSubmit(data, applybill, "banksyndicate_entry", "e_bankcreditlimit");
            }else{
                // Other loan types pass no entry or field name.
                CreditLimitHelper.creditBizSubmit(data, applybill, null, null);
            }

            // Bond bills (cfm_loanbill_bond) keep their term; every other type recomputes it from
            // startintdate to expiredate through DateUtils.getDiff_ymd.
            if(!StringUtils.equals(data.getDynamicObjectType().getName(), "cfm_loanbill_bond")) {
                String term = DateUtils.getDiff_ymd(data.getDate("startintdate"), data.getDate("expiredate"));
                data.set("term", term);
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for(DynamicObject loanBill : dataEntities) {
            Long loanBillId = loanBill.getLong("id");
            // notdrawamount is updated before the repayment plan write-back for the same bill.
            this.updateNotDrawAmount(loanBill);
            LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN);
        }
    }

    /**
     * Sets notdrawamount to the contract's not-drawn amount from LoanBillHelper, computed with
     * this bill's convertrate and currency precision, plus this bill's drawamount; e.g. 300 left
     * on the contract and a draw of 200 give 500.
     */
    private void updateNotDrawAmount(DynamicObject loanBill) {
        BigDecimal convertRate = loanBill.getBigDecimal("convertrate");
        DynamicObject currency = loanBill.getDynamicObject("currency");
        // Without a currency the amount is scaled to 6 decimal places.
        int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 6;
        // The bill must link a loan contract at this point.
        long contractId = loanBill.getDynamicObject("loancontractbill").getLong("id");
        BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount(contractId, convertRate, scale);
        loanBill.set("notdrawamount", notDrawAmount.add(loanBill.getBigDecimal("drawamount")));
    }
}
