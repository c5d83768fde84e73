/*
 * Keeps loan applications in step with the loan, lease and investment contracts that reference
 * them, and holds shared rules for those contracts: whether credit limits may or must be used, how
 * bills are pushed downstream, and how fields are tidied on save. Apply-status sync runs in two
 * steps: setLoanApplyBillConfirmStatus derives each referenced application's status from every
 * contract linked to it through the bill tracker, while resetApplyBillConfirmStatus releases
 * applications that a contract no longer points to. contractRepay checks loan bills and open
 * repayments, then hands off to pushRepaymentBill, which picks the entity and layout pair for the
 * push.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class CfmContractBillHelper {

	/**
	 * Maps a contract's bill status to the business status its loan application should show: saved
	 * and submitted both map to "handling", audited maps to "handled". A status missing from this
	 * map yields null from get.
	 */
	private static final Map<String, String> statusMap = new HashMap<>(16);

	static {
		statusMap.put(BillStatusEnum.SAVE.getValue(), ApplyBusinessStatusEnum.HANDING.getValue());
		statusMap.put(BillStatusEnum.SUBMIT.getValue(), ApplyBusinessStatusEnum.HANDING.getValue());
		statusMap.put(BillStatusEnum.AUDIT.getValue(), ApplyBusinessStatusEnum.HANDED.getValue());
	}

	/**
	 * 借款合同引用借款申请后, 若对应的借款合同改为已提交/已审核, 其借款申请要更改处理状态为办理中/已办理
	 * @param contractBills 借款合同
	 * @param isDel 是否删除借款合同
	 */
	public static void setLoanApplyBillConfirmStatus(DynamicObject[] contractBills, boolean isDel) {
		// Only contracts that carry an application number can affect an application, so the others
		// are dropped before any lookup.
		List<DynamicObject> afterFilterBizBills = Arrays.stream(contractBills)
				.filter(o -> !EmptyUtil.isEmpty(o.getString("lenderapplyno")))
				.collect(Collectors.toList());

		if (EmptyUtil.isEmpty(afterFilterBizBills) || afterFilterBizBills.size() <= 0) {
			// 没有借款合同引用借款申请
			return;
		}
		// Each contract is resolved to its application on its own; a null result means no change
		// is needed. The changed applications are then saved in one batch.
		List<DynamicObject> needSaveApplyBills = afterFilterBizBills.stream().map(contractBill
						-> getTargetPriorityBillStautsApplyBill(contractBill, isDel))
				.filter(EmptyUtil::isNoEmpty)
				.collect(Collectors.toList());
		if (!needSaveApplyBills.isEmpty()) {
			SaveServiceHelper.save(needSaveApplyBills.toArray(new DynamicObject[] {}));
		}
	}

	/**
	 * 借款合同删除后重置应用办理处理状态
	 * @param contractBills 借款合同
	 */
	public static void resetApplyBillConfirmStatus(DynamicObject[] contractBills) {
		// Contracts without an id cannot have a stored copy, so they are left out of the query.
		List<Long> contractIds = Arrays.stream(contractBills)
				.map(o1 -> o1.getLong("id"))
				.filter(EmptyUtil::isNoEmpty)
				.collect(Collectors.toList());
		// Reads the stored (pre-save) source application of each contract, keeping only rows that
		// are linked to an application.
		DynamicObjectCollection contractDOs = QueryServiceHelper.query("cfm_loancontractbill",
				"id, sourcebillid",
				new QFilter[] {new QFilter("id", "in", contractIds),
						new QFilter("sourcebillid", ">", 0L)
				});
		if (EmptyUtil.isEmpty(contractDOs)) {
			return;
		}
		List<Long> needResetApplyIds = new ArrayList<>(contractBills.length);
		Map<Long, Long> idSourceBillIdMap = new HashMap<>(10);
		for (DynamicObject contract : contractDOs) {
			idSourceBillIdMap.put(contract.getLong("id"), contract.getLong("sourcebillid"));
		}
		for (DynamicObject contract : contractBills) {
			// 查询出来的关联申请单id和合同上的申请单id不一致时,重置该申请单
			Long sourceBillId = idSourceBillIdMap.get(contract.getLong("id"));
			// Example: stored sourcebillid 100, in-memory sourcebillid 0 (cleared by
			// dealFieldValueOnSave when the application number is blanked) gives application 100
			// reset. This only finds changes while the database still holds the previous values,
			// so it must run before the contracts are saved.
			if (EmptyUtil.isNoEmpty(sourceBillId) && !sourceBillId.equals(contract.getLong("sourcebillid"))) {
				needResetApplyIds.add(sourceBillId);
			}
		}
		if (EmptyUtil.isEmpty(needResetApplyIds)) {
			return;
		}
		DynamicObject[] applyDOs = TmcDataServiceHelper.load(CfmEntityEnum.LOAN_APPLY.getValue(),
				"id,businessstatus",
				new QFilter[] {new QFilter("id", "in", needResetApplyIds)});
		for (DynamicObject applyDo : applyDOs) {
			// An application released by its contract goes back to "not handled".
			applyDo.set("businessstatus", ApplyBusinessStatusEnum.NOTHAND.getValue());
		}
		if (EmptyUtil.isNoEmpty(applyDOs)) {
			SaveServiceHelper.save(applyDOs);
		}
	}

	/**
	 * 设置借款合同提款计划的行号
	 * @param contractBills 借款合同
	 */
	public static void setDrawPlanOrder(DynamicObject[] contractBills) {
		for (DynamicObject contractBill : contractBills) {
			// 债券、融资租赁不处理
			String loanType = contractBill.getString("loantype");
			// A bond or finance-lease contract ends the whole loop, so contracts later in the
			// array are not renumbered either.
			if (BizTypeEnum.isBond(loanType) || BizTypeEnum.isFinLease(loanType)) return;
			DynamicObjectCollection planEntrys = contractBill.getDynamicObjectCollection("drawdownplan_entry");
			// Walks backwards so that removing an incomplete row (no date or no amount) does not
			// shift rows still to be visited.
			for (int i = planEntrys.size() - 1; i >= 0; i--) {
				DynamicObject entry = planEntrys.get(i);
				if (EmptyUtil.isEmpty(entry.get("e_plandrawdate"))
						|| EmptyUtil.isEmpty(entry.get("e_plandrawamt"))) {
					planEntrys.remove(i);
				}
			}
			// Sorting by planned draw date and then writing seq from 1 makes the row numbers
			// follow the draw dates.
			Collections.sort(planEntrys, Comparator.comparing( o -> o.getDate("e_plandrawdate")));
			for (int i = 0; i <= planEntrys.size() - 1; i++) {
				planEntrys.get(i).set("seq", i + 1);
			}
		}
	}

	/**
	 * 由引用的借款合同单据确认其借款申请单的状态
	 * @param contractBill 借款合同
	 * @param isDelOp 是否删除借款合同
	 * @return 需要保存的借款申请单, 无需更新时返回null
	 */
	public static DynamicObject getTargetPriorityBillStautsApplyBill(DynamicObject contractBill, boolean isDelOp) {
		// Ordered by the status string's hashCode, so last() is the status with the greatest hash,
		// and two statuses with equal hash count as one. For one-character codes the hash is the
		// character code, so a later letter ranks higher.
		TreeSet<String> tagBillBillStatus = new TreeSet<>(Comparator.comparingInt(String::hashCode));
		String lenderApplyNo = contractBill.getString("lenderapplyno");
		String applyName = CfmEntityEnum.LOAN_APPLY.getValue();
		// Lease contracts reference a finance-lease application rather than a loan application.
		if ("fl_leasecontractbill".equals(contractBill.getDataEntityType().getName())) {
			applyName = "fl_financelease_apply";
		}
		DynamicObject lenderApplyDo = TmcDataServiceHelper.loadSingle(applyName, "id,businessstatus",
				new QFilter[] { new QFilter("billno", "=", lenderApplyNo) });
		if (EmptyUtil.isEmpty(lenderApplyDo)) {
			return null;
		}
		// Finds every downstream bill of the application across all target entities; each map
		// entry is one entity name with its bill ids.
		Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(applyName, new Long[]{lenderApplyDo.getLong("id")});
		for (Map.Entry<String, HashSet<Long>> targetBillMap : targetBills.entrySet()) {
			DynamicObject[] targetDOs = TmcDataServiceHelper.load(targetBillMap.getValue().toArray(),
					MetadataServiceHelper.getDataEntityType(targetBillMap.getKey()));
			if (EmptyUtil.isEmpty(targetDOs)) {
				continue;
			}
			List<DynamicObject> contractTarList = Arrays.stream(targetDOs)
					.filter(o -> CfmEntityEnum.INVEST_CONTRACT.getValue().equals(o.getDynamicObjectType().getName())
							|| CfmEntityEnum.CONTRACTBILL.getValue().equals(o.getDynamicObjectType().getName())
							|| CfmEntityEnum.FL_LEASECONTRACTBILL.getValue().equals(o.getDynamicObjectType().getName()))
					.collect(Collectors.toList());
			// A downstream entity group that holds no contracts is skipped.
			if (contractTarList.isEmpty()) {
				continue;
			}
			// On delete, the contract being deleted must not count, otherwise it would keep the
			// application in a handled state after it is gone.
			if (isDelOp) {
				for (DynamicObject targetDO : contractTarList) {
					// 删除时排除当前合同
					if (!contractBill.getPkValue().equals(targetDO.getPkValue())) {
						tagBillBillStatus.add(targetDO.getString("billstatus"));
					}
				}
			} else {
				// Outside delete, the statuses of every loaded bill in the group are collected.
				for (DynamicObject targetDO : targetDOs) {
					tagBillBillStatus.add(targetDO.getString("billstatus"));
				}
			}
		}
		if (!tagBillBillStatus.isEmpty()) {
			String priorityBillStauts = tagBillBillStatus.last();
			String confirmStatus = lenderApplyDo.getString("businessstatus");
			// The application is returned for saving only when its status actually changes, so
			// unchanged applications are not saved again.
			if (!statusMap.get(priorityBillStauts).equals(confirmStatus)) {
				lenderApplyDo.set("businessstatus", statusMap.get(priorityBillStauts));
				return lenderApplyDo;
			}
		} else if (isDelOp) {
			// 删除后重置到未办理
			lenderApplyDo.set("businessstatus", ApplyBusinessStatusEnum.NOTHAND.getValue());
			return lenderApplyDo;
		}
		return null;
	}

	/**
	 * 是否可以使用授信额度
	 */
	public static boolean mayUseCreditLimit(DynamicObject contractBill) {
		// Lease contracts, including their initial-data form, may always use credit.
		String entityName = contractBill.getDynamicObjectType().getName();
		if (Arrays.asList("fl_leasecontractbill", "fl_leasecontractbill_init").contains(entityName))
			return true;

		DynamicObject pfDO = contractBill.getDynamicObject("productfactory");
		String loanType = contractBill.getString("loantype");
		String dataSource = contractBill.getString("datasource");
		String creditType = contractBill.getString("creditortype");
		// For contracts that come from investment, the relevant counterparty is the debtor, not
		// the creditor.
		if (DataSourceEnum.INVEST.getValue().equals(dataSource))
			creditType = contractBill.getString("debtortype");

		// Type SL may use credit without any further check.
		if (BizTypeEnum.SL.getValue().equals(loanType))
			return true;

		// Otherwise the loan type and counterparty must qualify and the product factory must allow
		// loan commitment.
		if (creditLoanType(loanType, creditType) && EmptyUtil.isNoEmpty(pfDO) && pfDO.getBoolean("isloancommit")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否可以使用授信额度
	 */
	public static boolean mayUseCreditLimit(IDataModel model) {

		String entityName = model.getDataEntityType().getName();
		if (Arrays.asList("fl_leasecontractbill", "fl_leasecontractbill_init").contains(entityName))
			return true;

		Object pfDO = model.getValue("productfactory");
		String loanType = (String) model.getValue("loantype");
		String creditType = (String) model.getValue("creditortype");
		String dataSource = (String) model.getValue("datasource");
		if (DataSourceEnum.INVEST.getValue().equals(dataSource)){
			creditType = (String) model.getValue("debtortype");
			if (!CreditorTypeEnum.isInnerUnit(creditType)) {
				return false;
			}
		}

		if (BizTypeEnum.SL.getValue().equals(loanType))
			return true;

		if (creditLoanType(loanType, creditType) && EmptyUtil.isNoEmpty(pfDO) && ((DynamicObject) pfDO).getBoolean("isloancommit")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否必须使用授信额度
	 */
	public static boolean mustUseCreditLimit(DynamicObject contractBill) {
		DynamicObject pfDO = contractBill.getDynamicObject("productfactory");
		String loanType = contractBill.getString("loantype");
		String creditType = contractBill.getString("creditortype");
		String dataSource = contractBill.getString("datasource");
		if (DataSourceEnum.INVEST.getValue().equals(dataSource)){
			creditType = contractBill.getString("debtortype");
			if (!CreditorTypeEnum.isInnerUnit(creditType)) {
				return false;
			}
		}

		if (creditLoanType(loanType, creditType) && EmptyUtil.isNoEmpty(pfDO) && pfDO.getBoolean("isloancommit") && pfDO.getBoolean("iscreditlimit")) {
			return true;
		}
		return false;
	}

	/**
	 * 贷款合同下推借款单
	 */
	public static void pushLoanBill(IFormView view, Long contractId) {
		// The form that opened the contract decides which entity and layout pair the push uses.
		String srcLayoutFormId = CfmBillCommonHelper.getFormIdByShowParameter(view);

		// Defaults cover the generic loan contract; layout-only variants change just the target
		// layout, while bond, investment and international forms change both entities.
		String targetLayoutFormId = "cfm_loanbill";
		String targetEntityNumber = "cfm_loanbill";
		String srcEntityNumber = "cfm_loancontractbill";
		if ("cfm_loancontract_bl_l".equals(srcLayoutFormId)) {
			targetLayoutFormId = "cfm_loanbill_b_l";
		} else if ("cfm_loancontract_ic_l".equals(srcLayoutFormId)) {
			targetLayoutFormId = "cfm_loanbill_e_l";
		} else if ("cfm_loancontract_bo".equals(srcLayoutFormId)) {//债券合同
			srcEntityNumber = "cfm_loancontract_bo";
			targetLayoutFormId = "cfm_loanbill_bond";
			targetEntityNumber = "cfm_loanbill_bond";
		} else if ("cim_invest_contract".equals(srcLayoutFormId)) {//投资合同
			srcEntityNumber = "cim_invest_contract";
			targetLayoutFormId = "cim_invest_loanbill";
			targetEntityNumber = "cim_invest_loanbill";
		} else if("ifm_loancontractbill".equals(srcLayoutFormId)){//国际业务贷款合同
			srcEntityNumber = "ifm_loancontractbill";
			targetLayoutFormId = "ifm_loanbill";
			targetEntityNumber = "ifm_loanbill";
		}

		TmcBotpHelper.doPush(view, contractId, srcEntityNumber, targetEntityNumber, srcLayoutFormId, targetLayoutFormId);
	}

	/**
	 * 借款单下推还款单
	 */
	public static void pushRepaymentBill(IFormView view, DynamicObject[] loanBills) {
		String thisSrcFormId = CfmBillCommonHelper.getFormIdByShowParameter(view);

		String srcEntityNumber = "cfm_loanbill";
		String srcLayoutFormId = "cfm_loanbill_b_l";
		String biztype = loanBills[0].getString("loantype");
		String targetEntityNumber = "cfm_repaymentbill";
		String targetLayoutFormId = "cfm_repaymentbill_b_l";
		if (BizTypeEnum.BOND.getValue().equals(biztype)) {
			srcEntityNumber = "cfm_loanbill_bond";
			srcLayoutFormId = "cfm_loanbill_bond";
			targetLayoutFormId = "cfm_repaymentbill_bond";
		} else if (BizTypeEnum.ENTRUST.getValue().equals(biztype) || BizTypeEnum.EC.getValue().equals(biztype)) {
			if ("cfm_loancontract_ic_l".equals(thisSrcFormId)) {
				srcLayoutFormId = "cfm_loanbill_e_l";
				targetLayoutFormId = "cfm_repaymentbill_e_l";
			} else if ("cim_invest_contract".equals(thisSrcFormId)) {
				srcEntityNumber = "cim_invest_loanbill";
				srcLayoutFormId = "cim_invest_loanbill";
				targetEntityNumber = "cim_invest_repaybill";
				targetLayoutFormId = "cim_invest_repaybill";
			}
		} else {//国际贷款业务
			if("ifm_loancontractbill".equals(thisSrcFormId)) {
				srcEntityNumber = "ifm_loanbill";
				srcLayoutFormId = "ifm_loanbill";
				targetEntityNumber = "ifm_repaymentbill";
				targetLayoutFormId = "ifm_repaymentbill";
			} else if (BizTypeEnum.isFinLease(biztype)){
				// 租金支付下推
				srcEntityNumber = "fl_receiptbill";
				srcLayoutFormId = "fl_receiptbill";
				targetEntityNumber = "fl_rentpaybill";
				targetLayoutFormId = "fl_rentpaybill";
			}
		}

		List<Long> loanIds = Arrays.stream(loanBills).map(v -> v.getLong("id")).collect(Collectors.toList());
		TmcBotpHelper.doPush(view, loanIds, srcEntityNumber, targetEntityNumber, srcLayoutFormId, targetLayoutFormId);
	}

	/**
	 * 保存时,处理借款合同的字段值
	 */
	public static void dealFieldValueOnSave(DynamicObject[] dataEntities) {

		// Fixed or agreed interest has no rate adjustment, so every floating-rate field is cleared
		// to avoid saving stale values.
		for (DynamicObject dataEntity : dataEntities) {
			String intType = dataEntity.getString("interesttype");
			if (InterestTypeEnum.FIXED.getValue().equals(intType) || InterestTypeEnum.AGREE.getValue().equals(intType)) {
				dataEntity.set("rateadjuststyle", null);
				dataEntity.set("rateadjustcycle", 0);
				dataEntity.set("rateadjustcycletype", null);
				dataEntity.set("rateadjustdate", null);
				dataEntity.set("referencerate", null);
				dataEntity.set("ratesign", null);
				dataEntity.set("ratefloatpoint", null);
			}
			if (InterestTypeEnum.FLOAT.getValue().equals(intType)) {
				// For floating rates, cycle settings are kept only when the adjust style is
				// cyclical.
				CfmBillCommonHelper.dealFloatRateVal(dataEntity);
				String adjuststyle = dataEntity.getString("rateadjuststyle");
				if (!RateAdjustStyleEnum.CYCLE.getValue().equals(adjuststyle)) {
					dataEntity.set("rateadjustcycle", 0);
					dataEntity.set("rateadjustcycletype", null);
					dataEntity.set("rateadjustdate", null);
				}
			}
			// 未填关联申请单号时清空关联申请单
			if (EmptyUtil.isEmpty(dataEntity.getString("lenderapplyno"))) {
				dataEntity.set("loanapply", null);
				dataEntity.set("sourcebillid", 0L);
			}
		}
	}

	/**
	 * 判断是否可以操作借款合同
	 */
	public static boolean isCanOpContract(String dataSource, String contractBillFormId) {
		if (DataSourceEnum.BOND.getValue().equals(dataSource) && "cfm_loancontract_bo".equals(contractBillFormId))
			return true;
		if (DataSourceEnum.INVEST.getValue().equals(dataSource) && "cim_invest_contract".equals(contractBillFormId))
			return true;

		if (DataSourceEnum.CFM.getValue().equals(dataSource) && ("cfm_loancontract_ic_l".equals(contractBillFormId)
				|| "cfm_loancontract_bl_l".equals(contractBillFormId))
				|| "cfm_loancontractbill".equals(contractBillFormId))
			return true;
		if (DataSourceEnum.IFM.getValue().equals(dataSource) && "ifm_loancontractbill".equals(contractBillFormId))
			return true;
		if (DataSourceEnum.FL.getValue().equals(dataSource) && "fl_leasecontractbill".equals(contractBillFormId))
			return true;
		return false;
	}

	/**
	 * 合同还款：由借款单下推还款单
	 */
	public static void contractRepay(Long id, IFormView view) {
		// Returns null when no contract has this id; the user is then told that only executing
		// bills can be used.
		DynamicObject contractBill = TmcDataServiceHelper.loadSingle(id, "cfm_loancontractbill",
				"id, contractstatus, datasource, creditortype, creditorg, org, productfactory");
		if (EmptyUtil.isEmpty(contractBill)) {
			view.showTipNotification(ResManager.loadKDString("执行中的单据才能进行此操作。", "CfmContractBillHelper_0", "tmc-cfm-common"));
			return;
		}
		// Only loan bills that have been drawn or partly repaid can still be repaid.
		QFilter filter = new QFilter("loancontractbill.id", "=", id)
				.and(new QFilter("drawtype", "in", Arrays.asList(DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue())));
		Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("cfm_loanbill",
				"id,loantype,repaymentway,repayplan_entry,repayplan_entry.exrepaymentdate,repayplan_entry.enotrepayamount,repayplan_entry.repaystate",
				filter.toArray());
		if (map != null && !map.isEmpty()) {
			DynamicObject[] loanBills = map.values().toArray(new DynamicObject[0]);
			// 按还款计划还款时,多张借款单最近一期待还日期不一致则不能一起还款
			if (isRepayByPlan(contractBill) && loanBills.length > 1) {
				if (isCanNotRepay(loanBills)) {
					AbstractBizResource bizResource = new BizResourceFactory().getBizResource(contractBill.getString("datasource"));
					view.showTipNotification(bizResource.getrepayByPlanLoansCheck());
					return;
				}
			}
			// 判断当前借款合同是否有正在进行中的还款，则进行提示
			QFilter repayFilter = new QFilter("loancontractbill.id", "=", id)
					.and(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue()));
			boolean isHasIngRepayBill = TmcDataServiceHelper.exists("cfm_repaymentbill", repayFilter.toArray());
			if (isHasIngRepayBill) {
				String appId = view.getFormShowParameter().getAppId();
				String errorMsg = ResManager.loadKDString("该单据有正在进行中的还款/收回单,请先处理。",
						"CfmContractBillHelper_2", "tmc-cfm-common");
				// The lease app gets wording about rent payment instead of repayment.
				if(StringUtils.equals(appId, "fl")) {
					errorMsg = ResManager.loadKDString("该单据有正在进行中的租金支付单,请先处理。",
							"CfmContractBillHelper_3", "tmc-cfm-common");
				}
				view.showTipNotification(errorMsg);
				return;
			}
			pushRepaymentBill(view, loanBills);
		} else {
			// With no eligible loan bills, the message tells apart a contract that is not
			// executing from one that simply has nothing to repay.
			if (!LoanContractStatusEnum.EXECUTING.getValue().equals(contractBill.getString("contractstatus"))) {
				view.showTipNotification(ResManager.loadKDString("执行中的单据才能进行此操作。",
						"CfmContractBillHelper_0", "tmc-cfm-common"));
			} else {
				view.showTipNotification(ResManager.loadKDString("没有符合状态的下游单据,不能进行此操作。",
						"CfmContractBillHelper_1", "tmc-cfm-common"));
			}
		}
	}

	/**
	 *
	 * @param type 借款类型
	 * @param creditType 授信主体类型
	 * @return 借款类型是否属于可占用授信的类型
	 */
	public static boolean creditLoanType(String type, String creditType ) {
		// A counterparty of type OTHER never takes credit, whatever the loan type. Example: a bank
		// loan with creditor type OTHER returns false.
		if (CreditorTypeEnum.OTHER.getValue().equals(creditType)) {
			return false;
		}
		List<String> types = Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(),
				LoanTypeEnum.BANKSLOAN.getValue(),
				LoanTypeEnum.ENTRUSTLOAN.getValue(),
				LoanTypeEnum.LINKLEND.getValue());
		return types.contains(type);
	}

	// 授信主体为结算中心时不控制提前使用
	public static boolean creditPreUse(String type, String creditorType ) {
		// Unlike creditLoanType, only the two bank loan types qualify here, and entrusted or
		// linked loans do not.
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
			return false;
		}
		List<String> types = Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(),
				LoanTypeEnum.BANKSLOAN.getValue());
		return types.contains(type);
	}

	/**
	 * 国内信用证-到单确认且仍有可用金额的单据
	 * @param org 组织
	 */
	public static QFilter getLcArrivalQfilter(DynamicObject org) {
		// Selects audited bills of this org whose arrival is confirmed, not protested and not yet
		// linked to a contract.
		QFilter lcPresentQF = new QFilter("billstatus", "=", "C")
				.and(new QFilter("org.id", "=", org.getPkValue()))
				.and("arrivalstatus", "=", "arrival_confirm")
				.and("arrivalway", "!=", "protest")
				.and("islinkcfm", "=", false);
		DynamicObject[] lcBills = TmcDataServiceHelper.load(RelationTypeEnum.IL.getEntiy(),
				"id,todoamount,lockamount", lcPresentQF.toArray());
		// Keeps only bills whose to-do amount exceeds the locked amount, so some amount is still
		// free. If none is left, the filter is "id in" an empty list.
		List<Long> presentIds = Arrays.stream(lcBills).filter(o -> o.getBigDecimal("todoamount").compareTo(o.getBigDecimal("lockamount")) > 0)
				.map(o -> o.getLong("id")).collect(Collectors.toList());
		return new QFilter("id", "in", presentIds);
	}

	/**
	 * 国内信用证-交单确认且未收款、未福费廷的单据
	 * @param org 组织
	 */
	public static QFilter getLcPresentQfilter(DynamicObject org) {
		// Built as a filter without loading data, unlike getLcArrivalQfilter, because no amount
		// check is needed.
		QFilter lcArralQF = new QFilter("org.id", "=", org.getPkValue());
		lcArralQF.and(new QFilter("billstatus", "=", "C"))
				.and("arrivalstatus", "=", "present_confirm")
				.and("arrivalway", "!=", "protest")
				.and("isreceipt", "=", false)
				.and("isforfaiting", "=", false)
				.and(new QFilter("islinkcfm", "=", "0"));
		return lcArralQF;
	}

	/**
	 * Returns the ids of the enabled currencies set on one bank account; the account id is
	 * compared with "=", so only one account is read.
	 */
	public static Set<Long> getCurrencyPks(Long acctIds){
		DynamicObjectCollection queryAcctColl = QueryServiceHelper.query("bd_accountbanks",
				"id,currency.fbasedataid.id,currency.fbasedataid.enable",
				new QFilter[]{new QFilter("id", "=", acctIds),
						new QFilter("currency.fbasedataid.enable", "=", '1')}, null);

		Set<Long> currencyIdSet = new HashSet<>(queryAcctColl.size());
		for (int i = 0; i < queryAcctColl.size(); i++) {
			DynamicObject acctObj = (DynamicObject) queryAcctColl.get(i);
			currencyIdSet.add(acctObj.getLong("currency.fbasedataid.id"));
		}
		return currencyIdSet;
	}

	/**
	 * 还款时是否按照还款计划还款
	 */
	public static boolean isRepayByPlan(DynamicObject bill) {
		String dataSource = bill.getString("datasource");
		String creditorType = bill.getString("creditortype");
		// The fund org field depends on data source and creditor type; without that org no
		// parameter can be read, so the answer is false.
		String mainOrgField = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
		DynamicObject org = bill.getDynamicObject(mainOrgField);
		if (EmptyUtil.isEmpty(org)) return false;

		DynamicObject product = bill.getDynamicObject("productfactory");
		boolean isRepayByPlan = EmptyUtil.isNoEmpty(product) && product.getBoolean("isrepayplan");
		// Plan repayment applies if the product requires it, or the org's cfm005 parameter is on
		// (non-bond), or its bond parameter bdim001 is on (bond).
		boolean isCfm = !dataSource.equals(DataSourceEnum.BOND.getValue()) && CfmSysParamHelper.getAppBoolParameter(org.getLong("id"), "cfm005");
		boolean isBdim = dataSource.equals(DataSourceEnum.BOND.getValue()) && TmcParameterHelper.getAppBoolParameter(TmcAppEnum.BOND.getId(), org.getLong("id"), "bdim001");
		return isCfm || isBdim || isRepayByPlan;
	}

	/**
	 * 多张借款单最近一期待还日期不一致时不能一起还款
	 */
	public static boolean isCanNotRepay(DynamicObject[] loanBills) {
		Date repaymentDate = null;
		for (DynamicObject loanBill : loanBills) {
			DynamicObjectCollection repayPlanEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
			// Takes each loan's earliest period that still has an unpaid amount and repaystate 0.
			DynamicObject repayPlanEntry = repayPlanEntrys.stream()
					.filter(o -> o.getBigDecimal("enotrepayamount").compareTo(BigDecimal.ZERO) > 0)
					.filter(o -> o.getInt("repaystate") == 0)
					.min(Comparator.comparing(c -> c.getDate("exrepaymentdate"))).orElse(null);
			if (EmptyUtil.isNoEmpty(repayPlanEntry)) {
				Date exRepaymentDate = repayPlanEntry.getDate("exrepaymentdate");
				// Example: loan A's earliest open period falls on one day and loan B's on a later
				// day, so the result is true. Loans with no open period are ignored, and the first
				// found date is the one compared against.
				if (repaymentDate != null && repaymentDate.compareTo(exRepaymentDate) != 0) {
					return true;
				} else {
					repaymentDate = exRepaymentDate;
				}
			}
		}
		return false;
	}

	/**
	 * 资金组织是否开启参数cfm011
	 */
	public static boolean isChangePlanByApply(DynamicObject loanBill) {
		String dataSource = loanBill.getString("datasource");
		String creditorType = loanBill.getString("creditortype");
		// Reads the cfm011 parameter from the same fund org that isRepayByPlan uses; a missing org
		// means the parameter is treated as off.
		String mainOrgField = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
		DynamicObject org = loanBill.getDynamicObject(mainOrgField);
		if (EmptyUtil.isEmpty(org)) {
			return false;
		}
		return CfmSysParamHelper.getAppBoolParameter(org.getLong("id"), "cfm011");
	}


}
