/*
 * Checks whether a repayment bill, an invest loan bill or an interest bill may be pushed down to a
 * payment bill. Each verifier returns the localized message of the first rule that fails, or null
 * when every rule passes. The checks run in a set order: the optional status checks, the cash and
 * init flags, eassrcid, one rule for the bill type, then the optional remaining-payable check.
 * That last check subtracts the amount from RepaymentbillHelper.getAllPayBillAmt from the bill's
 * payable amount.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PushPayBillVerifyHelper {

    /**
     * 还本付息单下推付款单的校验
     * @param repaymentBill
     * @param isVerifyStatus 是否需要验证状态
     * @param isVerifyCanPayAmt 是否需要验证可以付款金额
     */
    public static String verifyRepaymentBill(DynamicObject repaymentBill, boolean isVerifyStatus, boolean isVerifyCanPayAmt) {
        // Audit status is checked before confirmation, so a bill that is neither audited nor
        // confirmed gets the audit message.
        if (isVerifyStatus) {
            if (!BillStatusEnum.isAudit(repaymentBill.getString("billstatus"))) {
                return CfmCommonResourceEnum.Push2PayValidator_2.loadKDString();
            }else if(!ConfirmStatusEnum.isYetconfirm(repaymentBill.getString("confirmstatus"))){
                return CfmCommonResourceEnum.Push2PayValidator_3.loadKDString();
            }
        }
        // A bill not linked to cash is rejected before the init flag is checked.
        if(!repaymentBill.getBoolean("isrelcash")){
            return CfmCommonResourceEnum.Push2PayValidator_0.loadKDString();
        }else if(repaymentBill.getBoolean("isinit")){
            return CfmCommonResourceEnum.Push2PayValidator_1.loadKDString();
        }
        // Any non-empty eassrcid blocks the push-down.
        if(EmptyUtil.isNoEmpty(repaymentBill.getString("eassrcid"))){
            return CfmCommonResourceEnum.Push2PayValidator_5.loadKDString();
        }
        // A surety repayment whose needpayamt is empty by EmptyUtil's rule is rejected, and the
        // message names the bill number.
        if (repaymentBill.getBoolean("issuretyrepay") &&
         EmptyUtil.isEmpty(repaymentBill.getBigDecimal("needpayamt"))) {
            return CfmCommonResourceEnum.Push2PayValidator_6.loadKDString(repaymentBill.getString("billno"));
        }
        if(isVerifyCanPayAmt){
            BigDecimal lockPayAmt = RepaymentbillHelper.getAllPayBillAmt(repaymentBill, null);
            // Fails when nothing remains to pay. For example, needpayamt 1000 with 1000 already
            // locked leaves 0 and fails, while 800 locked leaves 200 and passes.
            if(repaymentBill.getBigDecimal("needpayamt").subtract(lockPayAmt).compareTo(BigDecimal.ZERO) <= 0){
                return CfmCommonResourceEnum.Push2PayValidator_7.loadKDString(repaymentBill.getString("billno"));
            }
        }
        return null;
    }

    public static String verifyCimInvestLoanBill(DynamicObject loanBill, boolean isVerifyStatus, boolean isVerifyCanPayAmt) {
        if (isVerifyStatus) {
            if (!BillStatusEnum.isAudit(loanBill.getString("billstatus"))) {
                return CfmCommonResourceEnum.Push2PayValidator_2.loadKDString();
            }else if(!ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus"))){
                return CfmCommonResourceEnum.Push2PayValidator_3.loadKDString();
            }
        }
        if(!loanBill.getBoolean("isrelcash")){
            return CfmCommonResourceEnum.Push2PayValidator_0.loadKDString();
        }else if(loanBill.getBoolean("isinit")){
            return CfmCommonResourceEnum.Push2PayValidator_1.loadKDString();
        }
        if(EmptyUtil.isNoEmpty(loanBill.getString("eassrcid"))){
            return CfmCommonResourceEnum.Push2PayValidator_5.loadKDString();
        }
        // 仅提款之后的放款单允许下推付款单
        if (!DrawTypeEnum.isDrawed(loanBill.getString("drawtype"))){
            // Only loan bills whose drawtype DrawTypeEnum reports as drawn can be pushed to
            // payment.
            return CfmCommonResourceEnum.LoanPush2PayValidator_1.loadKDString();
        }
        if(isVerifyCanPayAmt){
            BigDecimal lockPayAmt = RepaymentbillHelper.getAllPayBillAmt(loanBill, null);
            // 可付款金额取放款单可付金额
            BigDecimal drawAmount = getLoanBillCanPayAmount(loanBill);
            // The payable amount here comes from getLoanBillCanPayAmount, not from needpayamt as
            // it does for repayment bills.
            if(drawAmount.subtract(lockPayAmt).compareTo(BigDecimal.ZERO) <= 0){
                return CfmCommonResourceEnum.Push2PayValidator_7.loadKDString(loanBill.getString("billno"));
            }
        }
        return null;
    }
    /**
     * 获取放款单可付金额
     *
     * @return 放款单可付金额
     */
    public static BigDecimal getLoanBillCanPayAmount(DynamicObject fromBill) {
        //判断是否有按月结息模式
        if (SettleIntModeEnum.isYkx(fromBill.getString("settleintmode"))) {
            // 已付息金额，本次付款需要减掉
            BigDecimal payedIntAmount = fromBill.getBigDecimal("payedintamount");
            //未记录时从已审核的预付息付息单汇总
            if (EmptyUtil.isEmpty(payedIntAmount)) {
                // Used only when payedintamount is empty: sums actualinstamt over the audited
                // prepaid-interest bills sourced from this loan bill. For example, drawamount 1000
                // with prepaid interest of 10 and 15 gives 975.
                QFilter instFilter = new QFilter("sourcebillid", "in", fromBill.getLong("id"))
                        .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                        .and("instbillctg", "=", InterestbillctgEnum.PREPAYINT.getValue());
                DynamicObjectCollection instBills = QueryServiceHelper.query("cfm_interestbill", "id,actualinstamt", instFilter.toArray());
                payedIntAmount = instBills.stream().map(o -> o.getBigDecimal("actualinstamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            //已经进行前置付息，此时付款需要减掉已经付过息的金额
            return fromBill.getBigDecimal("drawamount").subtract(payedIntAmount);
        }
        // For other settlement modes the whole drawamount is payable.
        return fromBill.getBigDecimal("drawamount");
    }
    /***
     * 付息单下推付款单可行性校验
     *
     * @param interestBill
     * @param isVerifyStatus 是否需要校验状态
     * @param isVerifyCanPayAmt 是否校验可以付款金额
     * @return
     */
    public static String verifyInterestBill(DynamicObject interestBill, boolean isVerifyStatus, boolean isVerifyCanPayAmt) {
        if (isVerifyStatus) {
            if (!BillStatusEnum.isAudit(interestBill.getString("billstatus"))) {
                return CfmCommonResourceEnum.Push2PayValidator_2.loadKDString();
            }else if(!ConfirmStatusEnum.isYetconfirm(interestBill.getString("confirmstatus"))){
                return CfmCommonResourceEnum.Push2PayValidator_3.loadKDString();
            }
        }
        if(!interestBill.getBoolean("isrelcash")){
            return CfmCommonResourceEnum.Push2PayValidator_0.loadKDString();
        }else if(interestBill.getBoolean("isinit")){
            return CfmCommonResourceEnum.Push2PayValidator_1.loadKDString();
        }else if(interestBill.getBoolean("combineinst")){
            // Combined-interest bills are rejected, after the cash and init checks.
            return CfmCommonResourceEnum.InterestBillPush2PayValidator_2.loadKDString();
        }
        if(EmptyUtil.isNoEmpty(interestBill.getString("eassrcid"))){
            return CfmCommonResourceEnum.Push2PayValidator_5.loadKDString();
        }
        // 预提 预收自动生成付息单 不需要付息
        if (LoanBillHelper.isPrePayint(interestBill.getString("instbillctg"))){
            // Prepaid-interest categories, as LoanBillHelper.isPrePayint judges them, are rejected
            // before any amount check.
            return CfmCommonResourceEnum.InterestBillPush2PayValidator_1.loadKDString();
        }
        if(isVerifyCanPayAmt) {
            BigDecimal lockPayAmt = RepaymentbillHelper.getAllPayBillAmt(interestBill, null);
            // The payable amount is actualinstamt less the amount already locked on payment bills.
            if (interestBill.getBigDecimal("actualinstamt").subtract(lockPayAmt).compareTo(BigDecimal.ZERO) <= 0) {
                return CfmCommonResourceEnum.Push2PayValidator_7.loadKDString(interestBill.getString("billno"));
            }
        }
        return null;
    }

}
