/*
 * This service sets the loan bill's draw type and close-off date from amounts and dates already on
 * the bill, then decides whether the contract closes or goes back to executing. It reads
 * repayamount, notrepayamount, lastrepaydate and endinstdate from the bill instead of querying
 * them, so those fields must be current before it runs. Other loan bills of the contract are
 * loaded only to check their stored draw types. It runs on re-saves and on repayment or interest
 * write-backs.
 */
package kd.tmc.cfm.common.service.writeback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款或结息生成还款单和利息账单时，重新指定提款单状态；
 * 对应的合同生成还款单时，且所有提款账单已结清，也更新合同状态
 */
public class LoanBillStatusWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        DynamicObject contractBill = getContractBill(loanBill);
        BigDecimal repayAmount = loanBill.getBigDecimal("repayamount");
        BigDecimal notRepayAmount = loanBill.getBigDecimal("notrepayamount");
        // PARTPAYMENT is kept when something is repaid but the bill is not fully cleared with
        // interest paid.
        DrawTypeEnum drawType = DrawTypeEnum.PARTPAYMENT;
        // A free-rate bill closes as soon as nothing is outstanding, with no interest check, and
        // its close-off date is the current date.
        if (isFreeRate(loanBill) && notRepayAmount.compareTo(BigDecimal.ZERO) == 0) {
            drawType = DrawTypeEnum.CLOSEOUT;
            loanBill.set("closeoffdate", DateUtils.getCurrentDate());
        } else {
            // 是否已付清利息：截止计息日的次日不早于上一还款日，则已付清利息
            Date lastRepayDate = loanBill.getDate("lastrepaydate");
            Date lastPayInstDate = loanBill.getDate("lastpayinstdate");
            boolean isPayLastInst = false;
            Date endInstDate = loanBill.getDate("endinstdate");
            // Example: interest is calculated up to day 14 and the last repayment is on day 15;
            // the next day is 15, which is not before 15, so interest counts as paid. With an end
            // on day 13 the next day is 14, which is earlier, so it is not paid.
            if (EmptyUtil.isNoEmpty(lastRepayDate) && EmptyUtil.isNoEmpty(endInstDate)
                    && DateUtils.getNextDay(endInstDate, 1).compareTo(lastRepayDate) >= 0) {
                isPayLastInst = true;
            }

            // The close-off date is cleared first, so every outcome other than CLOSEOUT leaves it
            // null.
            loanBill.set("closeoffdate", null);
            // This is checked first, so a bill with nothing repaid is DRAWED even if
            // notrepayamount is also zero.
            if (repayAmount.compareTo(BigDecimal.ZERO) == 0) {
                drawType = DrawTypeEnum.DRAWED;
            } else if(!isPayLastInst && notRepayAmount.compareTo(BigDecimal.ZERO) == 0) {
                drawType = DrawTypeEnum.ALLPAYMENT;
            } else if(isPayLastInst && notRepayAmount.compareTo(BigDecimal.ZERO) == 0) {
                drawType = DrawTypeEnum.CLOSEOUT;
                // The close-off date is the last interest payment date and stays null if that date
                // is empty.
                loanBill.set("closeoffdate", lastPayInstDate);
                // 删除利息状态为0的利息计划
                updateIntPlans(loanBill);
            }
        }

        logger.info("loanBillId " + loanBill.getPkValue() + "drawType:" + drawType.getValue());

        loanBill.set("drawtype", drawType.getValue());
        // 合同状态更新
        BigDecimal contractRepayAmount = contractBill.getBigDecimal("repayamount");
        BigDecimal contractLoanAmt = contractBill.getBigDecimal("amount");
        // Sibling loan bills are loaded without this one, because this bill's new draw type is set
        // only in memory and the stored value would be stale.
        QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue())
                .and("id", "!=", loanBill.getPkValue());
        DynamicObject[] downLoanBills = TmcDataServiceHelper.load("cfm_loanbill"
                , "id,drawtype", qFilter.toArray());
        // With no other loan bills, the siblings count as all closed, so the decision rests on
        // this bill and the contract amounts.
        boolean isAllCloseLoanBill = true;
        if (EmptyUtil.isNoEmpty(downLoanBills)) {
            isAllCloseLoanBill = Arrays.stream(downLoanBills).allMatch(o -> DrawTypeEnum.CLOSEOUT.getValue().equals(o.getString("drawtype")));
        }
        // The contract closes only when its repaid amount exactly equals the contract amount,
        // every sibling is CLOSEOUT, this bill is CLOSEOUT and the contract is not a cycle loan.
        if (isAllCloseLoanBill && contractRepayAmount.compareTo(contractLoanAmt) == 0
                && DrawTypeEnum.CLOSEOUT.getValue().equals(drawType.getValue())
                && !contractBill.getBoolean("iscycleloan")) {
            // 其余提款单均已结清、合同已全部还款且本提款单已结清，非循环贷款时合同改为已结清
            contractBill.set("contractstatus", LoanContractStatusEnum.CLOSED.getValue());
            contractBill.set("closeoffdate", loanBill.get("closeoffdate"));
        } else if (LoanContractStatusEnum.CLOSED.getValue().equals(contractBill.getString("contractstatus"))) {
            // 恢复为执行中
            contractBill.set("contractstatus", LoanContractStatusEnum.EXECUTING.getValue());
            // When any close condition fails on a contract that is currently CLOSED, it goes back
            // to EXECUTING and loses its close-off date. Contracts in other states are left alone.
            contractBill.set("closeoffdate", null);
        }
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        LoanWBTypeEnum loanWbType = param.getLoanWBType();
        return param.isReSaveLoan()
                // 还款单保存、确认、取消确认、删除时写提款单
                || LoanWBTypeEnum.REPAYMENT == loanWbType
                // 利息单保存、确认、取消确认、删除时写提款单
                || LoanWBTypeEnum.INTEREST == loanWbType;
    }

    private void updateIntPlans(DynamicObject loanBill) {
        DynamicObjectCollection intPlans = loanBill.getDynamicObjectCollection("interest_entry");
        // The loop walks backwards so each removal does not shift the indices still to be visited.
        for (int i = intPlans.size() - 1; i >= 0; i--) {
            DynamicObject intPlan = intPlans.get(i);
            if (intPlan.getInt("intstate") == 0) {
                intPlans.remove(i);
            }
        }
    }
}
