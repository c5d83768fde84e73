/*
 * Rebuilds the repayment plan sub-rows of one loan-plan row per initialization bill: the row whose
 * seq matches the operation variable chooseParentEntrySeq. A request is built from that row and
 * the bill, and RepayPlanCallStragety computes the periods, which replace the existing sub-rows.
 * Bond bills take the stage plan and repayment way from the row, while all others take them from
 * the bill header. When the row records a repayment date and amount, the periods first pass
 * through UpdateRepayPlanService, so periods covered by that repayment are labelled as paid.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.bean.RepayPlanInfo;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.service.UpdateRepayPlanService;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.inst.plan.RepayPlanCallStragety;

public class InitBillGenRepayPlanService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the loan-plan rows, their repayment sub-rows and the amounts that dealAutoRepayPlan
        // reads.
        List<String> sic = super.getSelector();
        sic.add("org");//组织
        sic.add("loanentry");//放款计划分录
        sic.add("repaysubentry");//还款计划分录
        sic.add("repayamount"); //本次还款金额
        sic.add("drawamount"); //放款金额
        
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //根据还款方式生成还款计划
        for (DynamicObject initBill : dataEntities) {
            dealAutoRepayPlan(initBill);
        }
    }

    /**
     * 注意 此方法只生成页面所选择那一行的还款计划
     * @param initBill
     */
    private void dealAutoRepayPlan(DynamicObject initBill) {
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        // Set by the calling page. Without it no row is chosen, and the bill is left unchanged.
        String chooseParentEntrySeq = operationVariable.get("chooseParentEntrySeq");
        if (EmptyUtil.isEmpty(loanEntrys) || EmptyUtil.isEmpty(chooseParentEntrySeq)) {
            return ;
        }
        for (DynamicObject loanEntry : loanEntrys) {
            // The seq is compared as text, so seq 2 matches the variable "2". All other rows are
            // skipped.
            if (!(loanEntry.get("seq") + "").equals(chooseParentEntrySeq)) {
                continue;
            }

            DynamicObjectCollection repaySubEntrys = loanEntry.getDynamicObjectCollection("repaysubentry");

            //调用还款计划服务
            RepayPlanRequest request = genRepayPlanRequest(loanEntry, initBill);
            List<PlanCallResult> repayPlanList = new RepayPlanCallStragety().callPlan(request);
            // An empty plan result leaves the existing sub-rows in place, because the clear below
            // is never reached.
            if (EmptyUtil.isEmpty(repayPlanList)) {
                continue;
            }

            //删除所有已经存在的行
            repaySubEntrys.clear();

            //如果存在还款流水，需要计算标签
            BigDecimal repayAmt = loanEntry.getBigDecimal("repayamount");
            Date repayDate = loanEntry.getDate("repaydate");
            // Both a repayment date and a non-empty amount are needed to label paid periods.
            // Otherwise the plan is copied as computed.
            if (repayDate != null && EmptyUtil.isNoEmpty(repayAmt)) {
                UpdateRepayPlanService updateRepayPlanService = new UpdateRepayPlanService();
                List<RepayPlanInfo> repayPlans = new ArrayList<>(repayPlanList.size());
                // The row's single recorded repayment is the only repayment record passed in.
                RepayPlanInfo repayInfo = RepayPlanInfo.build(repayDate, repayAmt);
                for (PlanCallResult planInfo : repayPlanList) {
                    // Each period is built from its date and principal, with the principal passed
                    // twice.
                    repayPlans.add(RepayPlanInfo.build(planInfo.getBizDate(), planInfo.getPrinciple(), planInfo.getPrinciple()));
                }
                List<RepayPlanInfo> repayPlanInfos = updateRepayPlanService.updateRepayPlan(repayPlans, Collections.singletonList(repayInfo));
                for (int i = 0; i < repayPlanInfos.size(); i++) {
                    RepayPlanInfo repayPlanInfo = repayPlanInfos.get(i);
                    DynamicObject repayP = repaySubEntrys.addNew();
                    // Sub-rows are numbered from 1 in the order the updated plan returns them.
                    repayP.set("seq", i + 1);
                    repayP.set("exrepaymentdate", repayPlanInfo.getRepayDate());
                    repayP.set("exdrawamount", repayPlanInfo.getRepayAmount());

                    // Only periods reported as repaid get the PAYED description; the others keep a
                    // blank description.
                    if (repayPlanInfo.repayed()) {
                        repayP.set("repaymentdesc", RepayStateEnum.PAYED.getName());
                    }
                }
            } else {
                // With no recorded repayment, each computed period becomes one sub-row of date and
                // principal.
                for (int i = 0; i < repayPlanList.size(); i++) {
                    PlanCallResult planCallResult = repayPlanList.get(i);
                    DynamicObject repayP = repaySubEntrys.addNew();
                    repayP.set("seq", i + 1);
                    repayP.set("exrepaymentdate", planCallResult.getBizDate());
                    repayP.set("exdrawamount", planCallResult.getPrinciple());
                }
            }
        }
    }

    private RepayPlanRequest genRepayPlanRequest(DynamicObject loanEntry, DynamicObject initBill) {
        RepayPlanRequest request = new RepayPlanRequest();
        request.setLoanAmount(loanEntry.getBigDecimal("drawamount"));
        // The loan date comes from the row's "loaddate" field.
        request.setLoanDate(loanEntry.getDate("loaddate"));
        request.setExpiredate(loanEntry.getDate("expiredate"));
        if(LoanTypeEnum.BOND.getValue().equals(initBill.getString("loantype"))){
            //债券信息 次数计划、还款方式在分录上
            request.setRepayScheme(loanEntry.getDynamicObject("loan_stageplan"));
            // valueOf needs the stored string to be an exact RepaymentWayEnum constant name.
            // Otherwise Java throws IllegalArgumentException.
            request.setRepayWay(RepaymentWayEnum.valueOf(loanEntry.getString("loan_repaymentway")));
        }else{
            request.setRepayScheme(initBill.getDynamicObject("stageplan"));
            request.setRepayWay(RepaymentWayEnum.valueOf(initBill.getString("repaymentway")));
        }
        // The currency always comes from the bill header, for bond and non-bond bills alike.
        request.setCurrency(initBill.getDynamicObject("currency"));
        return request;
    }
}
