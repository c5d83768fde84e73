/*
 * Checks each loan bill's repayment schedule and interest settings on save, adding errors to the
 * bill rather than throwing, so one bill can collect several messages. For each bill a resource
 * bundle is picked by its data source, and its message texts are used by both checks. The schedule
 * check walks every row once. It requires a planned draw amount, keeps the planned repayment from
 * exceeding the planned draw, rejects repeated due dates among unpaid rows and compares the summed
 * planned draws with the bill's draw amount. The interest check then requires an interest
 * settlement plan for certain rate and repayment combinations.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款提款单排期明细保存服务 校验器
 *
 */
public class LoanBillScheduleSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Dotted names such as repayplan_entry.seq load fields of the schedule entry rows, which
     * checkRepayAmount reads row by row.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>(10);
        sic.add("drawamount");//提款金额
        sic.add("datasource");//数据来源
        sic.add("currency");//币种
        sic.add("repayplan_entry");//还款计划分录
        sic.add("isnofixedterm");//无固定期限
        sic.add("repaymentway");//还款方式
        sic.add("startloanrate");//贷款利率（年）
        sic.add("interesttype");//利率类型
        sic.add("interestsettledplan");//利息结算计划
        sic.add("repayplan_entry.seq");//还款计划分录-序号
        sic.add("repayplan_entry.exdrawamount");//还款计划分录-计划提款金额
        sic.add("repayplan_entry.erepayamount");//还款计划分录-计划还款金额
        sic.add("repayplan_entry.exrepaymentdate");//还款计划分录-预还款日
        sic.add("repayplan_entry.repaystate");//还款状态

        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();

            // Message texts differ by data source, so the bundle is resolved per bill and passed
            // to both checks.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));

            // 校验提款金额是否与排期明细本金金额一致
            checkRepayAmount(dataEntity, loanBillDO, bizResource);

            // 变息校验
            checkIntSchema(dataEntity, loanBillDO, bizResource);
        }
    }


    /**
     * 变息方案校验
     */
    private void checkIntSchema(ExtendedDataEntity dataEntity, DynamicObject loanBill, AbstractBizResource bizResource) {
        String repaymentWay = loanBill.getString("repaymentway");
        BigDecimal startLoanRate = loanBill.getBigDecimal("startloanrate");
        String interestType = loanBill.getString("interesttype");
        // 利率是浮动或者非0时，变息方案必录
        boolean isNot0Rate = InterestTypeEnum.isFloat(interestType) || !InterestTypeEnum.isFloat(interestType) && BigDecimal.ZERO.compareTo(startLoanRate) != 0;
        // 若选择的还款方式为定期/不定期还本定期缴息时，提示必输(变息方案)
        boolean isDqhx = RepaymentWayEnum.isDqhbdqhx(repaymentWay) || RepaymentWayEnum.isBqhbdqhx(repaymentWay);

        // All three conditions must hold. A fixed rate of 0 never needs a plan, while a floating
        // rate, or a fixed rate such as 3.5, needs one when the repayment way is one of the two
        // regular-interest ways.
        if (isNot0Rate && isDqhx && loanBill.getDynamicObject("interestsettledplan") == null) {
            this.addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
        }
    }

    /**
     * 校验提款金额是否与排期明细本金一致
     */
    private void checkRepayAmount(ExtendedDataEntity dataEntity, DynamicObject loanBillDO, AbstractBizResource bizResource) {
        // With an empty schedule the loop is skipped and the total stays 0, so any nonzero
        // drawamount fails the final check.
        DynamicObjectCollection loanBillScheduleDC = loanBillDO.getDynamicObjectCollection("repayplan_entry");


        // Running sum of planned draw amounts over all rows, paid or not.
        BigDecimal exdrawamount = BigDecimal.ZERO;

        //预还款日是否有重复值
        Set<Date> dateSet = new HashSet<>();

        // 校验每行计划还款金额不能大于计划提款金额
        for (int i = 0; i < loanBillScheduleDC.size(); i++) {
            DynamicObject rowLoanBill = loanBillScheduleDC.get(i);
            BigDecimal exDrawAmount = rowLoanBill.getBigDecimal("exdrawamount"); // 计划提款金额
            BigDecimal repayAmount = rowLoanBill.getBigDecimal("erepayamount"); // 还款金额

            // A missing planned draw amount is reported, and the loop still goes on to the other
            // checks for this row.
            if (EmptyUtil.isEmpty(exDrawAmount)) {
                this.addErrorMessage(dataEntity, bizResource.getLbPreAmtIsNotnull());
            }

            DynamicObject currency = loanBillDO.getDynamicObject("currency");
            // The comparison needs both a repayment amount and a bill currency. The message shows
            // the 1-based row number and the repayment rounded half-up to the currency precision,
            // e.g. 100.125 at precision 2 becomes 100.13.
            if (EmptyUtil.isNoEmpty(repayAmount) && repayAmount.compareTo(exDrawAmount) > 0 && EmptyUtil.isNoEmpty(currency)) {
                BigDecimal newRepayAmount = repayAmount.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP);
                this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreAmtIsLessYetAmt(), i + 1, newRepayAmount));
            }

            exdrawamount = exdrawamount.add(exDrawAmount);


            //预还款日是否有重复值
            if (!RepayStateEnum.isPayed(rowLoanBill.getString("repaystate"))) { // 过滤已还款的数据
                // Paid rows are skipped, so they may share a due date with each other or with
                // unpaid rows.
                Date exrepaymentdate = rowLoanBill.getDate("exrepaymentdate");
                // HashSet.add returns false for a date already seen, so three unpaid rows on one
                // date give two errors. Two unpaid rows without a date also count as a repeat.
                if (!dateSet.add(exrepaymentdate)) {
                    this.addErrorMessage(dataEntity, bizResource.getLbExrepaymentdateCheck());
                }
            }
        }

        // 校验提款金额是否与保存的时候新增提款金额一致
        if (exdrawamount.compareTo(loanBillDO.getBigDecimal("drawamount")) != 0) {
            // compareTo ignores scale, so a total of 100.00 matches a drawamount of 100.
            this.addErrorMessage(dataEntity, bizResource.getLbExdrawamountCheck());
        }
    }
}
