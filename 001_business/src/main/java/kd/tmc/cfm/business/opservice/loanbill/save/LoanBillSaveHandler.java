/*
 * Default save step for loan bills not saved by init, not from ISC and not lease receipt bills.
 * Before processing, it generates the repay plan. Processing fills the unpaid amount of untouched
 * bills, sets messages on the operation result, takes credit for bills still in saved status whose
 * loan and creditor types call for it, and recomputes the term of non-bond bills. Before commit,
 * it writes the repay plan back for each bill id.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;

public class LoanBillSaveHandler extends AbstractBusinessBatchHandler {
    @Override
    public void doBeforeProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        // 自动根据要素生成还款计划
        LoanBillRepayPlanHelper.autoGenRepayPlan(bizBills);
    }

    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam)param.getInParam();
        this.doOnProcess(bizBills, saveParam);
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        this.doOnBeforeCommit(bizBills, param);
    }

    @Override
    public boolean doFilter(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam) param.getInParam();
        // The lease check looks only at the first bill, so a batch is treated as all lease bills
        // or none.
        return !saveParam.isByInit() && !saveParam.isFromIsc() && !isLeaseLoanBill(bizBills[0]);
    }

    private void doOnBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        for (DynamicObject dataEntity : bizBills) {
            Long loanBillId = dataEntity.getLong("id");
            LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN);
        }
    }

    private void doOnProcess(DynamicObject[] dataEntities, LoanBillSaveParam saveParam) {
        Map<String, String> operationVariable = saveParam.getOperationVariable();
        OperationResult operationResult = saveParam.getOperationResult();

        for (DynamicObject data : dataEntities) {
            // The resource, picked by the bill's datasource, supplies the message texts set below.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            // A bill with nothing repaid and nothing outstanding gets its full draw as unpaid:
            // draw 1000, repaid 0 and unpaid 0 gives unpaid 1000; once anything is repaid, the
            // value stays as it is.
            if (data.getBigDecimal("repayamount").compareTo(BigDecimal.ZERO) == 0 && data.getBigDecimal("notrepayamount").compareTo(BigDecimal.ZERO) == 0) {
                data.set("notrepayamount", data.getBigDecimal("drawamount"));
            }
            //保存成功
            if (operationResult.isSuccess() && ("1".equals(operationVariable.get("showmessagetype")) || "2".equals(operationVariable.get("showmessagetype")))) {
                operationResult.setMessage(bizResource.getLbSaveSucc());
            }

            //保存时校验
            if(!this.checkRepayPlan(data)){
                operationResult.setMessage(bizResource.getLbSaveTips());
            }

            // 如果贷款类别为额度承载则保存时做信用处理
            if (BillStatusEnum.SAVE.getValue().equals(data.getString("billstatus"))) {
                if (CfmContractBillHelper.creditPreUse(data.getString("loantype"), data.getString("creditortype"))) {
                    DynamicObject applybill = BusinessHelper.getLoanApplyBill(data.getDynamicObject("loancontractbill"));
                    String loanType = data.getString("loantype");
                    // 如果是银团贷款则处理银行做信用
                    if (LoanTypeEnum.isBanksLoan(loanType)) {
                        CreditLimitHelper.creditBizSave(data, applybill, "banksyndicate_entry", "e_bankcreditlimit");
                    } else {
                        CreditLimitHelper.creditBizSave(data, applybill, null, null);
                    }
                }
            }
            // 周期重新计算
            if (StringUtils.equals(data.getDynamicObjectType().getName(), "cfm_loanbill_bond")) {
                continue;
            } else {
                // The term is the year/month/day difference between the interest start date and
                // the expiry date; bond bills keep the term they already have.
                String term = DateUtils.getDiff_ymd(data.getDate("startintdate"), data.getDate("expiredate"));
                data.set("term", term);    // 周期
            }
        }
    }

    /**
     * An empty plan passes. Otherwise the first row's date must be strictly after bizdate, the
     * last row's date no later than expiredate, and the exdrawamount column must sum to
     * drawamount: a draw of 1000 with rows of 400 and 600 passes, while 400 and 500 fails. Dates
     * come from the first and last rows in entry order, not from the earliest and latest dates.
     */
    private Boolean checkRepayPlan(DynamicObject loanBillDO) {
        DynamicObjectCollection loanBillScheduleDC = loanBillDO.getDynamicObjectCollection("repayplan_entry");
        if (loanBillScheduleDC.size() > 0) {
            Date loanDate = loanBillDO.getDate("bizdate");
            Date expireDate = loanBillDO.getDate("expiredate");
            Date startDate = loanBillScheduleDC.get(0).getDate("exrepaymentdate");
            Date endDate = loanBillScheduleDC.get(loanBillScheduleDC.size() - 1).getDate("exrepaymentdate");
            if (startDate.compareTo(loanDate) <= 0 || endDate.after(expireDate)) {
                return Boolean.FALSE;
            }
            BigDecimal exdrawamount = new BigDecimal(0);
            for (int i = 0; i < loanBillScheduleDC.size(); ++i) {
                exdrawamount = exdrawamount.add(loanBillScheduleDC.get(i).getBigDecimal("exdrawamount"));
            }
            BigDecimal drawamount = loanBillDO.getBigDecimal("drawamount");
            // compareTo ignores scale, so 1000 and 1000.00 count as equal.
            if (exdrawamount.compareTo(drawamount) != 0) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    protected boolean isLeaseLoanBill(DynamicObject data) {
        return data.getDynamicObjectType().getName().equals("fl_receiptbill");
    }
}
