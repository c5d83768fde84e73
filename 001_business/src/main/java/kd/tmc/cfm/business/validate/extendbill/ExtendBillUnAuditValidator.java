/*
 * Decides whether an extension bill may be un-audited. The first block of checks can each stop
 * further checks for that bill by skipping to the next one: loan bills dated after the bill's
 * prevrenewalexpiredate are checked before this, then it requires the latest extension, a non-init
 * bill, and a contract not closed by hand. Settle-centre creditors are then checked for downstream
 * bills and for a data source that does not match the entity type. Bills outside the group compare
 * repayment plans against the original expiry dates, and bills inside the group must still be
 * awaiting confirmation. Last come the checks on audited rate adjustments, interest bills and
 * accrual bills.
 */
package kd.tmc.cfm.business.validate.extendbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 反审核校验
 */
public class ExtendBillUnAuditValidator extends AbstractTmcBizOppValidator {
	/**
	 * Loaded rather than queried, so repayment plan rows arrive as a collection on each loan bill
	 * for the plan date check.
	 */
	private static String[] loanBillProps = {"expiredate", "billno", "repaymentway","repayplan_entry","repayplan_entry.exrepaymentdate"};

	/**
	 * 加载自定义的字段
	 *
	 * @return List<String>
	 */
	@Override
	public List<String> getSelector() {
		// Adds the header and loanbilllist fields read below, including the contract reference
		// used by the loan bill and rate adjustment queries.
		List<String> sic = super.getSelector();
		sic.add("isinit");
		sic.add("lendernature");
		sic.add("datasource");
		sic.add("confirmstatus");
		sic.add("sourcebillid");
		sic.add("productfactory");
		sic.add("createtime");
		sic.add("renewalexpiredate");
		sic.add("enddate");
		sic.add("prevrenewalexpiredate");
		sic.add("startdate");
		sic.add("referencerate");
		sic.add("rateadjustcycletype");
		sic.add("loantype");
		sic.add("loancontractbill");
		sic.add("isadjustinterestrate");
		sic.add("debtortype");
		sic.add("creditortype");
		// 贷款借据信息
		sic.add("loanbilllist");
		sic.add("loanbilllist.drawbillid");
		sic.add("loanbilllist.drawbillno");
		sic.add("loanbilllist.isrenewal");
		sic.add("loanbilllist.e_prevrenewalexpiredate");
		sic.add("loanbilllist.lisadjustinterestrate");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject extendBill = dataEntity.getDataEntity();
			// Runs before the early exits below, so this error can be reported even for a bill
			// that fails the latest-extension rule.
			checkExistsLoanBill(dataEntity, extendBill);
			String creditorType = extendBill.getString("creditortype");
			String dataSource = extendBill.getString("datasource");
			// Only the most recent extension of a contract can be un-audited. The other checks are
			// skipped so they do not add noise to this error.
			if (!ExtendHelper.isTheLatestExtendBill(extendBill)) {
				addErrorMessage(dataEntity, ResManager.loadKDString("存在多次展期时只能从最后一次展期开始操作。",
						"ExtendBillUnAuditValidator_01", "tmc-cfm-business", new Object[0]));
				continue;
			}
			// The message texts depend on the datasource, so the resource object is chosen per
			// bill.
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
			if (extendBill.getBoolean("isinit")) {
				addErrorMessage(dataEntity, bizResource.getEbUnauditContractinit());//初始化合同，不能操作
				continue;
			}
			DynamicObject contractBillF7 = extendBill.getDynamicObject("loancontractbill");
			// The block applies only when the contract is CLOSED and also flagged ishandend. A
			// contract closed any other way, or a missing contract reference, falls through.
			if (EmptyUtil.isNoEmpty(contractBillF7)
					&& LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus"))
					&& contractBillF7.getBoolean("ishandend")) {
				String contractNum = contractBillF7.getString("number");
				addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
				continue;
			}
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
				// Any target bill traced from this extension bill, in any entity, counts as
				// downstream. No skip follows, so later checks still run.
				Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(extendBill.getDataEntityType().getName(), new Long[]{(extendBill.getLong("id"))});
				if (botpMap != null && botpMap.size() > 0) {
					addErrorMessage(dataEntity, bizResource.getIfmExtendBillExitDownBill());//该合同已存在下游单据，不允许反审核
				}
				// An ifm-sourced bill stored as cfm_contractextendbill, or a cfm-sourced bill
				// stored as ifm_contractextendbill, is rejected with a message specific to its
				// source.
				if ("ifm".equals(dataSource)
						&& "cfm_contractextendbill".equals(extendBill.getDynamicObjectType().getName())) {
					addErrorMessage(dataEntity, bizResource.getExtendBillGenTypeMsg());
				} else if ("cfm".equals(dataSource)
						&& ("ifm_contractextendbill".equals(extendBill.getDynamicObjectType().getName()))) {
					addErrorMessage(dataEntity, bizResource.getIfmExtendBillGenTypeMsg());
				}
			}
			//集团外的校验还款计划，集团内的校验确认状态
			if (BusinessHelper.isOutGroup(extendBill)) {
				DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
				List<Long> pkList = new ArrayList<>(entrys.size());
				Map<Long, DynamicObject> pkLoanMap = new HashMap<>(entrys.size());
				for (DynamicObject entry : entrys) {
					// Only renewal entries are checked. Their ids drive the load and their entries
					// supply the previous expiry date.
					if (entry.getBoolean("isrenewal")) {
						pkList.add(entry.getLong("drawbillid"));
						pkLoanMap.put(entry.getLong("drawbillid"), entry);
					}
				}
				if (CollectionUtils.isEmpty(pkList)) {
					// If no entry is a renewal, this skips the rate adjustment, interest and
					// accrual checks below as well.
					continue;
				}
				QFilter pkFilter = new QFilter("id", "in", pkList);
				DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", loanBillProps), new QFilter[]{pkFilter});
				for (DynamicObject loanBill : loanBills) {
					// The load is filtered by pkList, so each returned loan bill has a matching
					// entry here.
					DynamicObject entry = pkLoanMap.get(loanBill.getLong("id"));
					Date prevExpireDate = entry.getDate("e_prevrenewalexpiredate");
					// If the entry has no e_prevrenewalexpiredate, the loan bill's own expiredate
					// is the limit.
					Date expiredate = prevExpireDate == null ? loanBill.getDate("expiredate") : prevExpireDate;
					String repaymentWay = loanBill.getString("repaymentway");
					List<String> dqhbTypeList = Arrays.asList(RepaymentWayEnum.bqhblsbq.getValue(), RepaymentWayEnum.bqhbdqhx.getValue());
					//到期还本的不校验还款计划
					if (!dqhbTypeList.contains(repaymentWay)) {
						DynamicObjectCollection repayPlans = loanBill.getDynamicObjectCollection("repayplan_entry");
						if (EmptyUtil.isNoEmpty(repayPlans)) {
							for (DynamicObject repayPlan : repayPlans) {
								Date exrepaymentdate = repayPlan.getDate("exrepaymentdate");
								// Strict comparison: a plan date equal to the limit is allowed.
								// Each later plan row adds its own error naming the loan bill.
								if (exrepaymentdate.compareTo(expiredate) > 0) {
									addErrorMessage(dataEntity, String.format(bizResource.getEbUnauditRepayPlandate(), loanBill.getString("billno")));//预计还款日期要不晚于借据原始到期日。
								}
							}
						}
					}
				}
			} else {

				String confirmStatus = extendBill.getString("confirmstatus");
				String entityName = extendBill.getDynamicObjectType().getName();
				// Bills inside the group must still be WAITCONFIRM, except entities named
				// ifm_contractextendbill, which are exempt from this rule.
				if (!ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus)
						&& !StringUtils.equals(entityName, "ifm_contractextendbill")) {
					addErrorMessage(dataEntity, bizResource.getUnauditConfirmStatus());
				}
			}

			checkExistsRateAdjustBill(dataEntity, extendBill);
			// 校验结息日期大于原到期日的结息单
			checkPayIntByBizDate(dataEntity,extendBill.getDynamicObjectCollection("loanbilllist"));
            // 校验结息日期大于原到期日的预提单
            checkPreIntByBizDate(dataEntity,extendBill.getDynamicObjectCollection("loanbilllist"));

		}
	}

	private void checkExistsLoanBill(ExtendedDataEntity dataEntity, DynamicObject extendBill) {
		// Uses the header prevrenewalexpiredate. Any loan bill on the same contract whose bizdate
		// is strictly after it blocks the un-audit.
		Date renewalExpireDate = extendBill.getDate("prevrenewalexpiredate");
		DynamicObject loanContractBill = extendBill.getDynamicObject("loancontractbill");
		QFilter qFilter = new QFilter("loancontractbill", "=", loanContractBill.getPkValue());
		qFilter.and(new QFilter("bizdate",">",renewalExpireDate));

		if (TmcDataServiceHelper.exists("cfm_loanbill",qFilter.toArray())) {
			addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillUnAuditValidator_05.loadKDString(CfmBillCommonHelper.getLoanNameByDataSource(extendBill.getString("datasource")))); //存在原到期日之后的借款，不允许反审核。
		}
	}

	private void checkExistsRateAdjustBill(ExtendedDataEntity dataEntity, DynamicObject extendBill) {
		Date renewalExpireDate = extendBill.getDate("prevrenewalexpiredate");
		DynamicObject loanContractBill = extendBill.getDynamicObject("loancontractbill");
		QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		qFilter.and(new QFilter("loancontractbill", "=", loanContractBill.getPkValue()));
		// Here the bound is inclusive (>=): an audited adjustment taking effect on the previous
		// expiry date itself also blocks, unlike the strict checks elsewhere.
		qFilter.and(new QFilter("adjusteffectdate",">=",renewalExpireDate));

		if (TmcDataServiceHelper.exists("cfm_rateadjustbill",qFilter.toArray())) {
			addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillUnAuditValidator_02.loadKDString())  ; //存在原到期日及之后生效的已审核利率调整单，不允许反审核。
		}
	}

	/**
	 * 校验结息日期大于原到期日的结息单
	 */
	private void checkPayIntByBizDate(ExtendedDataEntity entity,  DynamicObjectCollection entrys){
		// Runs three passes over the same loan numbers: pending ordinary interest bills, pending
		// batch interest bills, then all ordinary interest bills found by loan number.
		List<String> loanBillNos = entrys.stream().map(o -> o.getString("drawbillno")).collect(Collectors.toList());
		// Entries without a previous expiry date map to null and are not compared; a repeated
		// draw bill number keeps the last entry's date.
		Map<String, Date> loanBill_DateMap = entrys.stream().
				collect(HashMap::new, (m, o) -> m.put(o.getString("drawbillno"), o.getDate("e_prevrenewalexpiredate")), HashMap::putAll);
		// 校验普通付息单
		DynamicObjectCollection interestBills = InterestBillDAOHelper.getOnWayInterestBills(loanBillNos);
		checkDate(entity,interestBills,loanBill_DateMap);
		DynamicObjectCollection batchIntBills = InterestBillDAOHelper.getOnWayBatchInterestBills(loanBillNos);
		if(EmptyUtil.isNoEmpty(batchIntBills)){
				for (DynamicObject batchIntBill : batchIntBills) {
					Date bizDate = batchIntBill.getDate("bizdate");
					String loanBillNo = batchIntBill.getString("entry.loanbillno");
					Date expireDate = loanBill_DateMap.get(loanBillNo);
					if (EmptyUtil.isNoEmpty(expireDate) && bizDate.compareTo(expireDate) >0) {
						addErrorMessage(entity,CfmBusinessResourceEnum.ExtendBillUnAuditValidator_03.loadKDString(loanBillNo)); //存在结息日期大于原到期日的结息通知单不允许反审核
						// The first batch match ends the method, so the final pass over all
						// interest bills is skipped in that case.
						return;
					}
				}
		}

		interestBills = InterestBillDAOHelper.getInterestBillsByLoanBillNos(loanBillNos);
		checkDate(entity,interestBills,loanBill_DateMap);
	}

	/**
	 * 日期比较
	 * @param entity
	 * @param interestBills
	 * @param loanBill_DateMap
	 */
	private void checkDate(ExtendedDataEntity entity, DynamicObjectCollection interestBills, Map<String, Date> loanBill_DateMap) {
		// Shared by the first and last passes of checkPayIntByBizDate. Bills are matched on
		// loanbillno, and any bizdate strictly after the mapped date adds an error.
		if (EmptyUtil.isNoEmpty(interestBills)) {
			for (DynamicObject interestBill : interestBills) {
				Date bizDate = interestBill.getDate("bizdate");
				String loanBillNo = interestBill.getString("loanbillno");
				Date expireDate = loanBill_DateMap.get(loanBillNo);
				if (EmptyUtil.isNoEmpty(expireDate) && bizDate.compareTo(expireDate) >0) {
					addErrorMessage(entity,CfmBusinessResourceEnum.ExtendBillUnAuditValidator_03.loadKDString(loanBillNo)); //存在结息日期大于原到期日的结息通知单不允许反审核
				}
			}
		}
	}


    /**
     * 校验结息日期晚于原到期日的预提单
     *
     * @param entity
     * @param entrys
     */
    private void checkPreIntByBizDate(ExtendedDataEntity entity, DynamicObjectCollection entrys) {
        // Accrual bills are matched through entry.loannum against drawbillno keys, and their
        // preintdate is compared instead of bizdate.
        List<String> loanBillNos = entrys.stream().map(o -> o.getString("drawbillno")).collect(Collectors.toList());
        //  预提单
        DynamicObjectCollection batchIntBills = InterestBillDAOHelper.getBatchPreIntBills(loanBillNos);
        if (EmptyUtil.isNoEmpty(batchIntBills)) {
            // The map is built only when accrual bills exist; null dates are kept and a repeated
            // draw bill number keeps the last entry's date.
            Map<String, Date> loanBill_DateMap = entrys.stream().
                    collect(HashMap::new, (m, o) -> m.put(o.getString("drawbillno"), o.getDate("e_prevrenewalexpiredate")), HashMap::putAll);
            for (DynamicObject batchIntBill : batchIntBills) {
                Date preintDate = batchIntBill.getDate("preintdate");
                String loanBillNo = batchIntBill.getString("entry.loannum");
                Date expireDate = loanBill_DateMap.get(loanBillNo);
                // Strict after-date rule. Each offending accrual bill adds an error, and loan
                // numbers with a null previous expiry date are skipped.
                if (EmptyUtil.isNoEmpty(expireDate) && preintDate.compareTo(expireDate) > 0) {
                    addErrorMessage(entity, CfmBusinessResourceEnum.ExtendBillUnAuditValidator_04.loadKDString(loanBillNo)); //存在结息日期晚于原到期日的预提单。
                }
            }
        }
    }

}
