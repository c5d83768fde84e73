/*
 * Fills in and checks loan contracts on save. Shared helpers first set derived fields, reset the
 * confirm status of the linked applications and order the draw plans. Each contract then gets
 * creditor and lender-nature values and a term string, and its credit limit is handled. When the
 * operation variable byInit is "true", the limit is updated through creditBizSubmit. Otherwise,
 * and only for bills that are neither submitted nor audited, the not-drawn amount is reset and the
 * limit may be pre-occupied. After the save, afterProcess updates the applications' confirm status
 * and handles attachments.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.LoanContractHelper;
import kd.tmc.cfm.common.enums.DrawWayEnum;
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
 * 借款合同 - 保存
 */
public class LoanContractBillSaveService extends AbstractTmcBizOppService {

    /**
     * Loads the fields that the helpers and the loop below read, including the syndicate entry
     * limit, bank and role.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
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
        // 三方额度
        sic.add("productfactory");
        sic.add("creditlimit");
        sic.add("loanapply"); // 贷款申请单/融资租赁申请单
        sic.add("e_creditlimit"); // 银团贷款
        sic.add("e_bank");
        sic.add("e_bankrole");
        sic.add("loantype"); //贷款类型
        sic.add("startdate");
        sic.add("enddate");

        sic.add("iscycleloan");// 是否循环
        sic.add("drawway");// 放款方式
        sic.add("issyncdraw");
        sic.add("synccreditlimit");
        sic.add("isnofixedterm");
        sic.add("billstatus");
        sic.add("isinit");

        return sic;
    }


    public void process(DynamicObject[] dataEntities) throws KDException {
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        CfmContractBillHelper.dealFieldValueOnSave(dataEntities);
        CfmContractBillHelper.resetApplyBillConfirmStatus(dataEntities);
        CfmContractBillHelper.setDrawPlanOrder(dataEntities);

        // Only the exact string "true" selects the initialization path; a missing variable or any
        // other value takes the normal path.
        boolean isByInit = "true".equals(operationVariable.get("byInit"));
        for (DynamicObject contractDO : dataEntities) {
            LoanContractHelper.setCreditorInfo(contractDO);
            CfmBillCommonHelper.setLenderNature(contractDO);
            String loanType = contractDO.getString("loantype");
            // 计算期限:开始日期、结束日期不为空时进行计算
            Date startDate = contractDO.getDate("startdate");
            Date endDate = contractDO.getDate("enddate");
            // The term is recomputed only when both dates are present; otherwise the stored term
            // is kept.
            if(EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
                String term = DateUtils.getDiff_ymd(startDate, endDate);
                contractDO.set("term", term);
            }

            // 不可使用三方额度时清空额度的关联值
           if(!CfmContractBillHelper.mayUseCreditLimit(contractDO)){
                // The limit is cleared before the credit calls below, so they see no
                // contract-level limit for such contracts.
                contractDO.set("creditlimit", null);
           }
           // 走初始化逻辑
            if(isByInit){
                // 更新三方额度
                CreditLimitHelper.creditBizSubmit(contractDO, null,"banksyndicate_entry", "e_creditlimit");
            }else {
                // Submitted or audited bills skip the amount reset and the pre-occupation, so
                // saving them again does not occupy a limit twice.
                String billStatus = contractDO.getString("billstatus");
                // 已提交或已审核状态不走以下逻辑
                if (!BillStatusEnum.isSubmit(billStatus) && !BillStatusEnum.isAudit(billStatus)) {
                    // 设置未放款金额
                    contractDO.set("notdrawamount", contractDO.getBigDecimal("amount"));


                    // 一次放款时不循环
                    if (DrawWayEnum.ONCE.getValue().equals(contractDO.getString("drawway"))) {
                        contractDO.set("iscycleloan", false);
                    }

                    // Whether a limit is pre-occupied depends on the loan type and the creditor
                    // type.
                    if (CfmContractBillHelper.creditPreUse(loanType, contractDO.getString("creditortype"))) {
                        // 创建额度使用情况
                        CreditLimitHelper.createCreditUse(contractDO, true);

                        // The application is loaded with only id and creditlimit, and it is null
                        // when no application is linked; creditBizSave then occupies the limit
                        // from the contract and syndicate entries.
                        DynamicObject applyBillF7 = contractDO.getDynamicObject("loanapply");
                        DynamicObject applyBill = (applyBillF7 != null) ?
                                TmcDataServiceHelper.loadSingle(applyBillF7.getPkValue(),
                                        "cfm_loan_apply", "id,creditlimit"
                                ) : null;
                        // 预占额度
                        CreditLimitHelper.creditBizSave(contractDO, applyBill,"banksyndicate_entry", "e_creditlimit");
                    }
                }
            }

        }
    }

    /**
     * Runs after the save. The false argument is passed to the helper that sets the applications'
     * confirm status.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        CfmContractBillHelper.setLoanApplyBillConfirmStatus(dataEntities, false);

        // 附件处理
        CfmAttachmentHelper.dealAttachment(dataEntities);


    }

}
