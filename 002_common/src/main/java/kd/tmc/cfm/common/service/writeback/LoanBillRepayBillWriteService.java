/*
 * On repayment write-backs or re-saves, this service recomputes the loan bill's repaid and
 * outstanding amounts, last repayment date, clear date and possibly end interest date. It then
 * updates the contract's repaid and outstanding amounts, and for cycle loans the undrawn amount,
 * and finally refreshes the repayment plan list. repaymentDo loads the contract's repayment rows
 * once and passes the same collection to both update methods, so the loan-level and contract-level
 * figures come from one snapshot. Only loanBill and contractBill are changed here.
 */
package kd.tmc.cfm.common.service.writeback;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单确认、取消确认，更新已还金额字段及合同账单对应字段
 */
public class LoanBillRepayBillWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        logger.info("还款单确认、取消确认, param:{} ", param);
        // The contract bill comes from the base class and is the object whose amount fields
        // updateContractBillAmount sets.
        repaymentDo(loanBill, getContractBill(loanBill));
        // 反写还款计划列表
        LoanBillRepayPlanHelper.updateLoanBillRepayPlanList(loanBill);
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        return param.isReSaveLoan()
                // 还款单保存、确认、取消确认、删除时写提款单
                || LoanWBTypeEnum.REPAYMENT == param.getLoanWBType();
    }

    //同时更新了合同已还款金额和未还款金额
    private void repaymentDo(DynamicObject loanBill, DynamicObject contractBill) {
        // Each row carries fields of one loans entry, so a repayment bill covering several loan
        // bills gives several rows. The loan bill figures use only this bill's rows, while the
        // contract totals use them all.
        DynamicObjectCollection repayBills = RepaymentBillDAOHelper.getRepaymentBillByContractId(contractBill.getLong("id"));
        updateLoanBillInfo(loanBill, repayBills);
        updateContractBillAmount(loanBill, contractBill, repayBills);
    }

    /**
     * 根据合同下的还款单，更新提款单的已还款金额、未还款金额、上一还款日、结清日期及截止计息日
     */
    private void updateLoanBillInfo(DynamicObject loanBill, DynamicObjectCollection repayBills) {
        // Rows are grouped by target loan bill id; a null list for this bill means no repayments,
        // so the amount stays zero and the dates stay null.
        Map<Long, List<DynamicObject>> repayBillMap = repayBills.stream()
                .collect(Collectors.groupingBy(r -> r.getLong("loans.e_loanbill")));
        List<DynamicObject> repayBillList = repayBillMap.get(loanBill.getLong("id"));
        BigDecimal repayAmount =  BigDecimal.ZERO;
        Date lastRepayDate = null;
        BigDecimal lastPayIntAmt = BigDecimal.ZERO;
        boolean lastIsPayInst = false;
        if (EmptyUtil.isNoEmpty(repayBillList)) {
            // The sort is ascending by business date, with modify time breaking same-day ties, so
            // the last element is the latest repayment.
            repayBillList.sort(Comparator.comparing((DynamicObject b) -> b.getDate("bizdate"))
                    .thenComparing(c -> c.getDate("modifytime")));
            DynamicObject lastRepayBill = repayBillList.get(repayBillList.size() - 1);
            lastPayIntAmt = lastRepayBill.getBigDecimal("loans.e_actintamt");
            lastIsPayInst = lastRepayBill.getBoolean("loans.e_ispayinst");
            lastRepayDate = lastRepayBill.getDate("bizdate");
            repayAmount = repayBillList.stream().map(o -> o.getBigDecimal("loans.e_repayamount"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        // Example: drawamount 1000 with repayments of 400 and 600 gives repayamount 1000 and
        // notrepayamount 0, so the bill counts as cleared.
        BigDecimal notRepayAmount = loanBill.getBigDecimal("drawamount").subtract(repayAmount);
        loanBill.set("repayamount", repayAmount);
        loanBill.set("notrepayamount", notRepayAmount);
        loanBill.set("lastrepaydate", lastRepayDate);

        // Only an exact zero counts as cleared. Any other remainder, negative included, takes the
        // branch that sets cleardate to null.
        if (notRepayAmount.compareTo(BigDecimal.ZERO) == 0) {
            loanBill.set("cleardate", lastRepayDate);
            // endinstdate is set only when the final repayment also paid interest and its interest
            // amount is not empty. The value is derived from lastRepayDate through
            // DateUtils.getLastDay with offset 1.
            if (lastIsPayInst && EmptyUtil.isNoEmpty(lastPayIntAmt)) {
                // 已结清，且最后一笔还款同时付息时，按最后还款日反写截止计息日
                loanBill.set("endinstdate", DateUtils.getLastDay(lastRepayDate, 1));
            }
        }else {
            // cleardate is set back to null once money is outstanding again, so a previously
            // cleared bill loses its clear date.
            loanBill.set("cleardate", null);
        }
        logger.info("loanBillId:{},notRepayAmount:{}", loanBill.getPkValue(), notRepayAmount);
    }

    /**
     * 根据合同下的还款单，更新合同账单的已还款金额、未还款金额、未提款金额
     */
    private void updateContractBillAmount(DynamicObject loanBill, DynamicObject contractBill, DynamicObjectCollection repayBills) {
        // Only audited, confirmed loan bills of this contract count toward the drawn total, and
        // their converted draw amounts are used.
        QFilter qFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue())
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());

        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill"
                , "convertdrawamt", qFilter.toArray());
        BigDecimal yetLoanAmt = loanBills.stream().map(o -> o.getBigDecimal("convertdrawamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 已还款金额
        BigDecimal yetRepayAmt =  repayBills.stream().map(o -> o.getBigDecimal("loans.e_convertrepayamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Contract totals use converted repay amounts over all loan bills' rows, unlike the loan
        // bill, which uses e_repayamount.
        contractBill.set("repayamount", yetRepayAmt);
        // 未还款金额=已提款金额-已还款金额
        contractBill.set("notrepayamount", yetLoanAmt.subtract(yetRepayAmt));
        // 循环贷款 未提款金额 = 合同金额 - 已提额度 + 已还额度
        if (loanBill.getBoolean("iscycleloan")) {
            // Example: contract amount 1000, stored drawamount 800 and converted repaid 300 give
            // notdrawamount 1000 - 800 + 300 = 500. The contract's own drawamount field is used
            // here, not yetLoanAmt.
            BigDecimal amount = contractBill.getBigDecimal("amount");
            BigDecimal drawAmount = contractBill.getBigDecimal("drawamount");
            contractBill.set("notdrawamount", amount.subtract(drawAmount).add(yetRepayAmt));
        }
    }

}
