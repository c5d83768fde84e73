/*
 * Reconciles a loan bill's repayment-plan entry rows against its actual repayment bills.
 * updateLoanBillRepayPlanList groups both sides by date with getRepayPlanMap and turns them into
 * RepayPlanInfo beans. It runs updateRepayPlan to merge each repayment into the date-ordered plan,
 * then rewrites the entry collection from the result. updateRepayPlan works on a TreeMap keyed by
 * date, so at most one row survives per day and the output comes back in ascending date order.
 */
package kd.tmc.cfm.common.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.bean.RepayPlanInfo;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class UpdateRepayPlanService {
    
    /**
     * 根据实际还款计划更新原始计划
     * @param repayPlans 原始计划 
     * @param repayBills 实际还款计划
     * @return 更新后的还款计划
     */
    public List<RepayPlanInfo> updateRepayPlan(List<RepayPlanInfo> repayPlans, List<RepayPlanInfo> repayBills) {
    	// 计划还款表,先按日期排序[还款日期单日唯一,转为key-value结构]
    	TreeMap<Date, RepayPlanInfo> repayPlanMap = new TreeMap<>(repayPlans.stream()
    			.collect(Collectors.toMap(RepayPlanInfo::getRepayDate, Function.identity(), (v1, v2) -> v2)));
    	/*--------------------更新实际还款数据--------------------*/
    	for (RepayPlanInfo repayBill : repayBills) {
			Date repayDate = repayBill.getRepayDate();
			BigDecimal repayAmount = repayBill.getRepayAmount();
			// leftPlanAmount starts at minus the payment and grows by each unpaid plan amount, so
			// once positive it is what is still owed after this payment. Example: plans of 100 on
			// 1 Mar and 1 Apr, payment of 150 on 15 Feb: after March it is -50 and March is
			// dropped; after April it is 50, so April is cut to 50 owed.
			BigDecimal leftRepayAmount = repayAmount, leftPlanAmount = repayAmount.negate();
			boolean isClearLeftPlanAmount = false;
			List<RepayPlanInfo> repayPlanList = new ArrayList<>(repayPlanMap.values());
			int size = repayPlanList.size();
			for (int i = 0; i < size; i++) {
				RepayPlanInfo repayPlan = repayPlanList.get(i);
				boolean isLastPlan = i == size - 1;
				if (repayPlan.repayed()) {// 该计划已经还款
					if(repayPlan.getRepayDate().compareTo(repayDate) == 0) {
						// 更新计划已偿还金额
						BigDecimal amount = repayAmount.add(repayPlan.getRepayAmount());
						repayBill.setRepayAmount(amount)
							.setUnRepayAmount(BigDecimal.ZERO)
							.setRepayedAmount(amount);
					}
				} else {
					Date planDate = repayPlan.getRepayDate();
					BigDecimal planAmount = repayPlan.getUnRepayAmount();
					leftRepayAmount = leftRepayAmount.subtract(planAmount);
					if(!isClearLeftPlanAmount) {
						leftPlanAmount = leftPlanAmount.add(planAmount);
					}
					switch (planDate.compareTo(repayDate)) {
					// Date.compareTo returns exactly -1, 0 or 1, so these cases cover every
					// ordering; -1 means the plan falls before the payment.
					case -1:
						// The payment is only placed at the last plan. An earlier unpaid plan with
						// nothing repaid is removed, and any positive remainder becomes the
						// payment row's unpaid part. Example: plan 100 on 1 Mar, payment 60 on 1
						// Apr gives one row of 100 with 40 unpaid on 1 Apr.
						if(isLastPlan) {
							if(repayPlan.getRepayedAmount().compareTo(BigDecimal.ZERO) > 0) {
								repayPlan.setRepayAmount(repayPlan.getRepayedAmount()).setUnRepayAmount(BigDecimal.ZERO);
							}else {
								repayPlanMap.remove(planDate);
							}
							if(hasLeftPlanAmount(leftPlanAmount))
								repayBill.setRepayAmount(leftPlanAmount.add(repayAmount)).setUnRepayAmount(leftPlanAmount);
							repayPlanMap.put(repayDate, repayBill);
						}else {
							// 如果计划日期早于还款日期，则新增还款记录后移除计划
							addRepayBill(repayPlanMap, repayBill, planDate);
						}
						break;
					case 0:
						if(leftRepayAmount.compareTo(BigDecimal.ZERO) < 0) {
							leftRepayAmount = BigDecimal.ZERO;
						}
						// A plan on the payment date is only replaced when it is the last plan.
						// The payment row then takes the plan's earlier repaid amount plus this
						// payment as repaid, and leftPlanAmount as unpaid.
						if(isLastPlan) {
							BigDecimal repayedAmount = repayPlan.getRepayedAmount().add(repayAmount);
							BigDecimal repayPlanAmount = repayedAmount.add(leftPlanAmount);
							repayBill.setRepayAmount(repayPlanAmount).setRepayedAmount(repayedAmount).setUnRepayAmount(repayPlanAmount.subtract(repayedAmount));
							repayPlanMap.put(repayDate, repayBill);
						}
						continue;
					default:
						addRepayBill(repayPlanMap, repayBill, null);
						// Only the first later plan whose running remainder is positive is shrunk
						// to that remainder. Later plans fully covered before that point are
						// removed, and those after it are kept unchanged.
						if(!isClearLeftPlanAmount) {
							// 如果剩余计划金额仍大于0则更新计划
							if(leftPlanAmount.compareTo(BigDecimal.ZERO) > 0){
								repayPlanMap.put(planDate, repayPlan.setRepayAmount(leftPlanAmount).setUnRepayAmount(leftPlanAmount));
								isClearLeftPlanAmount = true;
								leftPlanAmount = BigDecimal.ZERO;
							}else {
								repayPlanMap.remove(planDate);
							}
						}
						continue;
					}
				}
			}
		}
    	return new ArrayList<>(repayPlanMap.values());
	}
    
    public void updateLoanBillRepayPlanList(DynamicObject loanBill, DynamicObjectCollection repaymentBills) {
		DynamicObjectCollection repayPlanColls = loanBill.getDynamicObjectCollection("repayplan_entry");
		if(EmptyUtil.isEmpty(repayPlanColls)) {
			return;
		}
		// With no repayments, every row is reset to unpaid; its drawable amount is rebuilt from
		// repaid plus unpaid before those two are overwritten.
		if(EmptyUtil.isEmpty(repaymentBills)) {
			for(DynamicObject repayPlan : repayPlanColls) {
				repayPlan.set("repaystate", 0);	
				// 可抽还金额 = 已还+未还
				repayPlan.set("exdrawamount", repayPlan.getBigDecimal("erepayamount").add(repayPlan.getBigDecimal("enotrepayamount")));
				repayPlan.set("erepayamount", BigDecimal.ZERO); // 已还为0
				repayPlan.set("enotrepayamount", repayPlan.getBigDecimal("exdrawamount")); // 未还=可抽还
			}
			return;
		}
		
		/*----------------实际还款表----------------*/
		TreeMap<Date, DynamicObject> repaymentBillMap = getRepayPlanMap(repaymentBills, "bizdate", "loans.e_repayamount");
		List<RepayPlanInfo> repayBillInfos = new ArrayList<>(repaymentBillMap.size());
		for(DynamicObject repayBill: repaymentBillMap.values()) {
			BigDecimal repayAmount = repayBill.getBigDecimal("loans.e_repayamount");
			repayBillInfos.add(RepayPlanInfo.build(repayBill.getDate("bizdate"), repayAmount));
		}
		/*----------------计划还款表----------------*/
		TreeMap<Date, DynamicObject> repayPlanMap = getRepayPlanMap(repayPlanColls, "exrepaymentdate", "exdrawamount");
		List<RepayPlanInfo> repayPlanInfos = new ArrayList<>(repayPlanMap.size());
		for(DynamicObject repayBill: repayPlanMap.values()) {
			BigDecimal repayAmount = repayBill.getBigDecimal("exdrawamount");
			RepayPlanInfo repayPlanInfo = RepayPlanInfo.build(repayBill.getDate("exrepaymentdate"), repayAmount, repayAmount);
			if(!repayPlanInfo.repayed()) {
				repayPlanInfos.add(repayPlanInfo);
			}
		}
		// 清空自定义还款表旧数据
		repayPlanColls.clear();
		long currUserId = loanBill.getDynamicObject("creator").getLong("id");
		Date currentTime = DateUtils.getCurrentTime();
		repayPlanInfos = this.updateRepayPlan(repayPlanInfos, repayBillInfos);
		for(int i = 0; i < repayPlanInfos.size(); i++) {
			RepayPlanInfo planBean = repayPlanInfos.get(i);
			Date repayDate = planBean.getRepayDate();
			DynamicObject repayPlan = repayPlanColls.addNew();
			repayPlan.set("seq", i + 1);
			Integer status = planBean.getStatus();
			DynamicObject repayAccount = loanBill.getDynamicObject("accountbank");
			String desc = null;
			DynamicObject repayBill = repaymentBillMap.get(repayDate);
			DynamicObject repayPlanObj = repayPlanMap.get(repayDate);
			// A status of 1 with a repayment bill on the same date takes that bill's account,
			// audit date and description. Otherwise a plan on that date supplies its account and
			// description. Failing both, the loan's account is used with no description, and the
			// modify time keeps the value set for an earlier row.
			if(Integer.valueOf(1).equals(status) && repayBill != null) {
				repayAccount = TmcDataServiceHelper.newDynamicObject("bd_accountbanks");
				repayAccount.set("id", repayBill.getLong("accountbank"));
				currentTime = repayBill.getDate("auditdate");
				desc = repayBill.getString("description");
			} else if(repayPlanObj != null) {
				repayAccount = repayPlanObj.getDynamicObject("repayaccount");
				desc = repayPlanObj.getString("repaymentdesc");
				currentTime = DateUtils.getCurrentTime();
			}
			repayPlan.set("exrepaymentdate", repayDate);
			repayPlan.set("exdrawamount", planBean.getRepayAmount());
			repayPlan.set("erepayamount", planBean.getRepayAmount().subtract(planBean.getUnRepayAmount()));
			repayPlan.set("enotrepayamount", planBean.getUnRepayAmount());
			repayPlan.set("repayaccount", repayAccount);
			repayPlan.set("repaymentmodifier", currUserId);
			repayPlan.set("repaymentmodifytime", currentTime);
			repayPlan.set("repaystate", status);
			repayPlan.set("repaymentdesc", desc);
		}
	}
    
    /**
     * Groups rows by date, where a null date makes groupingBy throw. It sums the amount field per
     * date and writes the total into the last row of each group, which then stands for that date,
     * so the rows passed in are changed in place.
     */
    private TreeMap<Date, DynamicObject> getRepayPlanMap(DynamicObjectCollection repayPlanColls, String dateProp, String amountProp) {
    	TreeMap<Date, DynamicObject> repayPlanBillMap = new TreeMap<>();
    	// 按日期归类，并汇总同一日期的金额
    	Map<Date, List<DynamicObject>> repayPlanMap = repayPlanColls.stream().collect(Collectors.groupingBy(r -> r.getDate(dateProp)));
		for(Entry<Date, List<DynamicObject>> entry: repayPlanMap.entrySet()) {
			Date repayDate = entry.getKey();
			BigDecimal repayAmount = BigDecimal.ZERO;
			List<DynamicObject> repyaBills = entry.getValue();
			for(DynamicObject repayBill: repyaBills) {
				repayAmount = repayAmount.add(repayBill.getBigDecimal(amountProp));
			}
			DynamicObject lastRepayPlan = repyaBills.get(repyaBills.size() - 1);
			lastRepayPlan.set(amountProp, repayAmount);
			repayPlanBillMap.put(repayDate, lastRepayPlan);
		}
    	return repayPlanBillMap;
    }

	private boolean hasLeftPlanAmount(BigDecimal leftPlanAmount) {
		return leftPlanAmount.compareTo(BigDecimal.ZERO) > 0;
	}
    
    /**
     * 新增计划还款数据
     * @param repayPlanMap
     * @param repayBill
     * @param planDate 还款前应该移除的还款日期
     */
    private void addRepayBill(TreeMap<Date, RepayPlanInfo> repayPlanMap, RepayPlanInfo repayBill, Date planDate) {
    	if(planDate != null) {
    		repayPlanMap.remove(planDate);
    	}
    	repayBill.setRepayedAmount(repayBill.getRepayAmount());
    	repayBill.setUnRepayAmount(BigDecimal.ZERO);
    	repayPlanMap.put(repayBill.getRepayDate(), repayBill);
    }
}
