/*
 * Prepares loan contracts on submit. It uses the same opening helpers as save, then fills creditor
 * and lender nature for every contract. Bills that are not yet audited also get their return
 * reason cleared, their not-drawn amount reset to the full amount, their term recomputed and their
 * credit usage record completed. Then the limit is occupied through creditBizSubmit unless
 * CreditLimitHelper.isBanksLoanLimit says otherwise. Syndicated loans drop their contract-level
 * limits before that call, so their occupation rests on the banksyndicate_entry rows. afterProcess
 * updates the applications' confirm status and handles attachments, as on save.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.LoanContractHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款合同-提交
 */
public class LoanContractBillSubmitService extends AbstractTmcBizOppService {

    /**
     * Adds the fields that submit reads. Unlike save, it also loads the stored term.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loantype");
        sic.add("notdrawamount");
        sic.add("returnreason");//驳回原因
        sic.add("currency");
        sic.add("amount");
        sic.add("registorg"); //合同登记法人
        sic.add("datasource");
        sic.add("lendernature"); // 贷款性质
        sic.add("org");
        sic.add("sourcebillid");
        sic.add("lenderapplyno");
        sic.add("datasource");
        sic.add("rateadjustcycletype"); //利率调整周期
        sic.add("creditorg");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("textcreditor");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        sic.add("finproduct");
        sic.add("productfactory");
        sic.add("creditlimit");
        sic.add("loanapply");//贷款申请单/融资租赁申请单
        sic.add("e_creditlimit");
        sic.add("e_bankrole");   // 银团中的角色
        sic.add("e_bank");   // 银行-银团贷款
        sic.add("startdate");
        sic.add("enddate");
        sic.add("term");
        sic.add("iscycleloan");// 是否循环
        sic.add("drawway");// 放款方式
        sic.add("issyncdraw");
        sic.add("synccreditlimit");
        sic.add("isnofixedterm");
        sic.add("billstatus");
        sic.add("isinit");
        return sic;
    }


    /**
     * Unlike save, there is no initialization branch; every bill that is not yet audited goes
     * through the same steps.
     */
    public void process(DynamicObject[] dataEntities) throws KDException {
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        CfmContractBillHelper.dealFieldValueOnSave(dataEntities);
        CfmContractBillHelper.resetApplyBillConfirmStatus(dataEntities);
        CfmContractBillHelper.setDrawPlanOrder(dataEntities);

        for (DynamicObject contractDO : dataEntities) {
            CfmBillCommonHelper.setLenderNature(contractDO);
            LoanContractHelper.setCreditorInfo(contractDO);
            String billStatus = contractDO.getString("billstatus");
            // 已审核的单据不走以下逻辑
            if(!BillStatusEnum.isAudit(billStatus)) {
                BusinessHelper.clearReturnreason(contractDO);
                // 设置未放款金额
                contractDO.set("notdrawamount", contractDO.getBigDecimal("amount"));
                // 不可使用三方额度时清空额度
                if(!CfmContractBillHelper.mayUseCreditLimit(contractDO)){
                    contractDO.set("creditlimit", null);
                }

                if (DrawWayEnum.ONCE.getValue().equals(contractDO.getString("drawway"))) {
                    contractDO.set("iscycleloan", false);
                }

                DynamicObject applybillF7 = contractDO.getDynamicObject("loanapply");
                DynamicObject applyBill = null;
                // The application is read from fl_financelease_apply for finance-lease loan types
                // and from cfm_loan_apply otherwise. It stays null when none is linked.
                if (applybillF7 != null) {
                    // 融资租赁取融资租赁申请单，其余取贷款申请单
                    String applyEntity =  BizTypeEnum.isFinLease(contractDO.getString("loantype")) ?"fl_financelease_apply":"cfm_loan_apply";
                    applyBill = TmcDataServiceHelper.loadSingle(applybillF7.getPkValue(), applyEntity, "id,creditlimit");
                }

                Date startDate = contractDO.getDate("startdate");
                Date endDate = contractDO.getDate("enddate");
                if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
                    String term = DateUtils.getDiff_ymd(startDate, endDate);
                    contractDO.set("term", term);
                }

                // 保证额度使用情况信息完整
                CreditLimitHelper.createCreditUse(contractDO, false);

                // Syndicated loans drop the contract-level and synchronized limits after the usage
                // record is built, so creditBizSubmit works only from the syndicate entries.
                if (LoanTypeEnum.BANKSLOAN.getValue().equals(contractDO.getString("loantype"))) {
                    contractDO.set("creditlimit", null);
                    contractDO.set("synccreditlimit", null);
                }

                DynamicObject productFactory = contractDO.getDynamicObject("productfactory");
                // For a product factory and loan type that isBanksLoanLimit accepts, no limit is
                // occupied on submit.
                boolean isBanksLoanLimit =CreditLimitHelper.isBanksLoanLimit(productFactory,contractDO.getString("loantype"));
                if(!isBanksLoanLimit) {
                    CreditLimitHelper.creditBizSubmit(contractDO, applyBill, "banksyndicate_entry", "e_creditlimit");
                }
            }
        }
    }

    /**
     * Runs after the submit and updates the applications' confirm status with false, as on save.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        CfmContractBillHelper.setLoanApplyBillConfirmStatus(dataEntities, false);

        // 附件处理
        CfmAttachmentHelper.dealAttachment(dataEntities);

    }

}
