/*
 * Checks that an init bill holds what a repayment plan needs. It requires loan entries, a currency
 * and, for each entry, an amount, a start date and an expiry date. The repayment way, with its
 * interest-settlement and stage plans, is checked on the header for non-bond loans and on each
 * entry for bond loans. Messages come from a resource picked by the bill's data source. Missing
 * required fields end the check for that bill after one message, while the plan checks add
 * messages without stopping.
 */
package kd.tmc.cfm.business.validate.initbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 校验初始化单是否满足生成还款计划的条件
 */
public class InitBillGenRepayPlanValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        //数据来源
        sic.add("datasource");
        //借款分录
        sic.add("loanentry");
        //借款类型
        sic.add("loantype");
        //借款金额
        sic.add("drawamount");
        //执行利率
        sic.add("interestrate");
        //币别
        sic.add("currency");
        //还款方式
        sic.add("repaymentway");
        //起息日期
        sic.add("loaddate");
        //到期日期
        sic.add("expiredate");
        //借款分录-还款方式
        sic.add("loan_repaymentway");
        //借款分录-分期还款计划
        sic.add("loan_stageplan");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validateLoanEntry(dataEntity);
        }
    }

    private void validateLoanEntry(ExtendedDataEntity dataEntity) {
        DynamicObject initBill = dataEntity.getDataEntity();
        // The resource supplies every message text here, so the wording depends on the bill's
        // datasource value.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        // Without entries nothing below can be checked, so the bill stops with a single message.
        if (EmptyUtil.isEmpty(loanEntrys)) {
            this.addErrorMessage(dataEntity, bizResource.getInbEndLoanNotNull());
            return;
        }
        // 借款类型是否是债券
        boolean isBond = false;
        // Only a loantype equal to the BOND value counts as a bond. Any other or empty type takes
        // the header path.
        if (LoanTypeEnum.BOND.getValue().equals(initBill.getString("loantype"))) {
            isBond = true;
        }
        // 币别
        if (EmptyUtil.isEmpty(initBill.getDynamicObject("currency"))) {
            this.addErrorMessage(dataEntity, bizResource.getInitCurrenyIsNotNull());
            return;
        }
        // For non-bond loans the repayment way and its plans are read from the header, once per
        // bill and before the entry loop.
        if (!isBond) {
            //还款方式
            if (EmptyUtil.isEmpty(initBill.getString("repaymentway"))) {
                this.addErrorMessage(dataEntity, bizResource.getLoanRepayMentWayIsNotNull());
                return;
            }
            //利息支付计划、分期计划
            validateRepaymentWay(dataEntity, bizResource);
        }
        // Rows are reported 1-based: the third entry has i = 2, and String.format puts 3 into the
        // message.
        for (int i = 0; i < loanEntrys.size(); i++) {
            DynamicObject loanEntry = loanEntrys.get(i);
            //借款金额
            if (EmptyUtil.isEmpty(loanEntry.getBigDecimal("drawamount"))) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getLoanEntryDrawAmtIsNotNull(), i + 1));
                // Each return ends validation of the whole bill at the first missing field, so the
                // rows after it are never checked.
                return;
            }
            //起息日期
            if (EmptyUtil.isEmpty(loanEntry.getDate("loaddate"))) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getLoanEntryLoanDateIsNotNull(), i + 1));
                return;
            }
            //到期日期
            if (EmptyUtil.isEmpty(loanEntry.getDate("expiredate"))) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getLoanEntryExpireDateIsNotNull(), i + 1));
                return;
            }
            // 借款类型是债券
            if (isBond) {
                //还款方式
                if (EmptyUtil.isEmpty(loanEntry.getString("loan_repaymentway"))) {
                    this.addErrorMessage(dataEntity, String.format(bizResource.getLoanBondEntryRepayMentWayIsNotNull(), i + 1));
                    return;
                }
                //利息支付计划、分期计划
                validateEntryRepaymentWay(dataEntity, loanEntry, bizResource);
            }
        }
    }

    /**
     * The entry-level form of validateRepaymentWay. The way and the plans come from the loan
     * entry, but the interest rate is still read from the bill header.
     */
    private void validateEntryRepaymentWay(ExtendedDataEntity dataEntity, DynamicObject loanEntry, AbstractBizResource bizResource) {
        String repaymentWay = loanEntry.getString("loan_repaymentway");
        List<String> intPlanWays = Lists.newArrayList(new String[]{RepaymentWayEnum.bqhbdqhx.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.zdyhk.getValue()});
        BigDecimal interestRate = dataEntity.getDataEntity().getBigDecimal("interestrate");
        // An interest-settlement plan is needed only when the header rate is non-empty and the way
        // is bqhbdqhx, dqhbdqhx or zdyhk.
        if (EmptyUtil.isNoEmpty(interestRate) && intPlanWays.contains(repaymentWay))
            if (EmptyUtil.isEmpty(loanEntry.getDynamicObject("loan_interestsettledplan"))) {
                this.addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
            }
        List<String> repayWays = Lists.newArrayList(new String[]{RepaymentWayEnum.dqhblsbq.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.debx.getValue()});
        // dqhbdqhx is in both lists, so an entry with that way needs both an interest-settlement
        // plan and a stage plan.
        if (repayWays.contains(repaymentWay))
            if (EmptyUtil.isEmpty(loanEntry.getDynamicObject("loan_stageplan")))
                this.addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());

    }

    /**
     * The header rules match validateEntryRepaymentWay but read the header fields
     * "interestsettledplan" and "stageplan". Both checks can add a message for the same bill.
     */
    private void validateRepaymentWay(ExtendedDataEntity dataEntity, AbstractBizResource bizResource) {
        DynamicObject initBill = dataEntity.getDataEntity();
        String repaymentWay = initBill.getString("repaymentway");
        List<String> intPlanWays = Lists.newArrayList(new String[]{RepaymentWayEnum.bqhbdqhx.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.zdyhk.getValue()});
        BigDecimal interestRate = initBill.getBigDecimal("interestrate");
        if (EmptyUtil.isNoEmpty(interestRate) && intPlanWays.contains(repaymentWay))
            if (EmptyUtil.isEmpty(initBill.getDynamicObject("interestsettledplan"))) {
                this.addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
            }
        List<String> repayWays = Lists.newArrayList(new String[]{RepaymentWayEnum.dqhblsbq.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.debx.getValue()});
        if (repayWays.contains(repaymentWay))
            if (EmptyUtil.isEmpty(initBill.getDynamicObject("stageplan")))
                this.addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());
    }
}
