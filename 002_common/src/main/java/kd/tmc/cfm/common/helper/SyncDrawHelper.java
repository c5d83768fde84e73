/*
 * Turns a contract (loan, internal loan, investment, lease) or a bond plan into its follow-on
 * drawdown or issuance bill, then runs that bill through submit and audit in one call.
 * handleSyncDraw first resolves which entity to reload from and which to push to. It then reloads
 * the contract and returns early if a linked target bill already exists. Otherwise it pushes a new
 * bill and copies the sync fields, clones the contract's credit-use records for the collected
 * credit limits, copies guarantee-use rows, and submits and audits under an option carrying
 * ISSYNCDRAW and WF. handleSyncDrawForBond follows the same order for bond plans, with one credit
 * use per investor row. The remaining public methods undo steps after a failed sync by unauditing,
 * unsubmitting, resubmitting or deleting the bills involved.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 同步生成提款单帮助类
 */
public class SyncDrawHelper {
	
	private static final Log logger = LogFactory.getLog(SyncDrawHelper.class);

	/**
	 * Select list for gm_guaranteeuse records, joined with commas both when a contract's guarantee
	 * uses are copied onto a new bill and when a bond plan's uses are reset to saved status. Any
	 * field read from those records in either place has to be listed here, including the
	 * gcontract.amount and gcontract.currency paths.
	 */
	private static final String[] GUARANTEE_USE_PROPS = {
			"id",
			"gcomment",
			"gcontract",
			"gamount",
			"gcontract.amount",
			"gcontract.currency",
			"gratio",
			"gexchrate",
			"billstatus",
			"gsrcbilltype",
			"gsrcbillid"
	};

	/**
	 * Option variable set to "true" on each submit and audit call made by both sync paths.
	 * setLoanBillGuaranteeUse also reads a contract boolean field with this same name.
	 */
	public static final String ISSYNCDRAW = "issyncdraw";
	/**
	 * 自动生成提款单
	 * @param loanContract				贷款合同
	 */
	public static void handleSyncDraw(DynamicObject loanContract) {
		// Delegates with isConfirm false, so the target entity depends only on the contract's own
		// entity type.
		handleSyncDraw(loanContract, false);
	}

	/**
	 * 自动生成提款单或承销发行--确认方式自动完成提款生成lc单据
	 * @param loanContract				贷款合同
	 * @param  isConfirm    是否承销发行--确认方式
	 */
	public static void handleSyncDraw(DynamicObject loanContract, boolean isConfirm) {
		// 根据单据类型取对应的提款实体
		String conEntityName = loanContract.getDataEntityType().getName();
		// Index 0 is the entity the contract is reloaded from, index 1 is the entity the push
		// creates.
		String[] fileds = getEntityNames(conEntityName, isConfirm);
		String conEntityNumber = fileds[0];
		String loanBillEntityNumber = fileds[1];

		// The caller's object is replaced by a fresh load from the resolved entity using the same
		// id. In confirm mode that entity can differ from conEntityName: a cim_invest_contract
		// caller is reloaded from cfm_loancontractbill.
		loanContract = TmcDataServiceHelper.loadSingle(loanContract.getLong("id"), conEntityNumber);
		// 若该贷款合同已推过提款单，则直接返回
		DynamicObject targetBill = TmcBotpHelper.getTargetBill(conEntityName, loanContract.getLong("id"), loanBillEntityNumber);
		// When a target bill linked to this contract already exists, nothing is pushed, so a
		// repeated call does not create a second drawdown bill.
		if (EmptyUtil.isNoEmpty(targetBill)) {
			return;
		}
		// Only the first pushed bill is filled in below, but the whole array is passed to submit.
		DynamicObject[] targetBills = TmcBotpHelper.push(loanContract, loanBillEntityNumber);
		DynamicObject loanbill = targetBills[0];

		//租赁业务--同步期初放款单标志
		if("fl_leasecontractbill_init".equals(conEntityName)){
			// Lease opening-balance contracts mark their receipt bill as an opening one.
			loanbill.set("isinit","1");
		}
		// 设置提款单上的同步放款信息
		setLoanBillSyncDrawField(loanContract, loanbill);
		// creditUseSourceType is the source type the contract's own credit uses were saved under.
		// The checks run in order: invest data source first, then ifm by data source or by the
		// reloaded entity, then lease, and cfm_loancontractbill otherwise. It is taken from the
		// reloaded contract, whose entity may differ from conEntityName in confirm mode.
		String dataSource = loanContract.getString("datasource");
		String loadedConEntityName = loanContract.getDataEntityType().getName();
		String creditUseSourceType = "cfm_loancontractbill";
		if (DataSourceEnum.isInvest(dataSource)) {
			creditUseSourceType = "cim_invest_contract";
		} else if (DataSourceEnum.isIfm(dataSource) || "ifm_loancontractbill".equals(loadedConEntityName)) {
			creditUseSourceType = "ifm_loancontractbill";
		} else if (DataSourceEnum.isFl(dataSource)) {
			creditUseSourceType = "fl_leasecontractbill";
		}

		// Both stay null unless contract credit uses are found. loanCreditUseId holds the saved
		// clones so the catch block can remove them. loanBillCreditUseId only decides whether the
		// contract's guarantee uses are cleaned up after audit.
		Set<Long> loanBillCreditUseId = null;
		Object[] loanCreditUseId = null;
		Set<Long> limitIds = new HashSet<>();

		// 1、非银团贷款取同步授信额度
		DynamicObject syncLimit = loanContract.getDynamicObject("synccreditlimit");
		// A non-syndicated contract occupies its single sync credit limit, which is also placed on
		// the bill header.
		if (!LoanTypeEnum.isBanksLoan(loanContract.getString("loantype")) && EmptyUtil.isNoEmpty(syncLimit)) {
			loanbill.set("creditlimit", syncLimit);
			limitIds.add(syncLimit.getLong("id"));
		}
		DynamicObject productFact = loanContract.getDynamicObject("productfactory");
		// For syndicated loans whose product factory uses per-bank limits, each bank row's limit
		// is resolved through getRealCreditLimit. A row that resolves to nothing contributes 0L.
		boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(productFact, loanContract.getString("loantype"));
		if (isBanksLoanLimit) {
			DynamicObjectCollection bankCateEntrys = loanContract.getDynamicObjectCollection("banksyndicate_entry");
			Set<DynamicObject> entrys = bankCateEntrys.stream()
					.filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_creditlimit")))
					.collect(Collectors.toSet());
			for (DynamicObject entry : entrys) {
				syncLimit = CreditLimitHelper.getRealCreditLimit(entry.getDynamicObject("e_creditlimit"));
				limitIds.add(EmptyUtil.isNoEmpty(syncLimit) ? syncLimit.getLong("id") : 0L);
			}
		}
		// Removes ids that EmptyUtil reports as empty before the set is used as an "in" filter.
		limitIds.removeIf(o -> EmptyUtil.isEmpty(o));

		if (EmptyUtil.isNoEmpty(limitIds)) {
			// 2、复制契约型授信，生成授信使用记录
			DynamicObject[] loanContractCreditUse = getCreditUseBill(loanContract.getLong("id"), creditUseSourceType, limitIds);
			if (loanContractCreditUse != null && loanContractCreditUse.length > 0) {
				loanCreditUseId = saveCreditUse(loanContract, loanbill, loanContractCreditUse);
				// Only the non-emptiness of this set is used later, as the gate for
				// deleteContractGuaUse.
				loanBillCreditUseId = Arrays.stream(loanContractCreditUse).map(o -> o.getLong("id")).collect(Collectors.toSet());
			}
		}

		// 3、担保使用
		setLoanBillGuaranteeUse(loanContract, loanbill);

		// 4、提交、审核提款单
		OperateOption option = OperateOption.create();
		option.setVariableValue(ISSYNCDRAW, Boolean.TRUE.toString());
		option.setVariableValue("WF", "TRUE");
		// The operation runs on the pushed bill's actual entity, read from the object rather than
		// from loanBillEntityNumber.
		String entityName = targetBills[0].getDataEntityType().getName();
		try {
			// An empty success set means validation rejected the bill. Only the first message of
			// the first validation error is raised as a KDBizException.
			OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", entityName, targetBills, option);
			if (EmptyUtil.isEmpty(submitResult.getSuccessPkIds())) {
				throw new KDBizException(String.join(";", submitResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
			}

			logger.info("提款单提交成功后的提款单号：{}",targetBills[0].getString("billno"));
			// Audit receives the primary key reported by submit, not the in-memory pushed object.
			Object loanBillId = submitResult.getSuccessPkIds().toArray()[0];

			// The same option, including ISSYNCDRAW and WF, is reused for audit.
			OperationResult auditResult = TmcOperateServiceHelper.execOperate("audit", entityName, new Object[]{loanBillId}, option);
			if (EmptyUtil.isEmpty(auditResult.getSuccessPkIds())) {
				throw new KDBizException(String.join(";", auditResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
			}
			// 存在授信使用记录时，删除合同上对应授信额度的担保使用记录
			if (EmptyUtil.isNoEmpty(loanBillCreditUseId)) {
				// Runs only after audit succeeded and only when contract credit uses were cloned
				// onto the bill.
				deleteContractGuaUse(loanContract, (Long) loanBillId);
			}
		} catch (Exception e) {
			// On any failure the cloned credit uses still in saved status are deleted. The same
			// exception is then rethrown; this compiles without a throws clause because the try
			// body throws only unchecked exceptions. The pushed bill is not removed here;
			// unsubmitAndDeleteLoanBill does that separately.
			deleteCreditUse(loanCreditUseId);
			logger.error("同步提款出现异常：" , e);
			throw e;
		}
	}
	private static void deleteCreditUse(Object[] creditUseId) {
		// Takes the array returned by TmcDataServiceHelper.save. It returns without doing anything
		// on null, on empty, or when the first element is not a DynamicObject.
		if (creditUseId == null || creditUseId.length==0 || !(creditUseId[0] instanceof  DynamicObject)) {
			return;
		}
		Set<Long> ids = Arrays.stream(creditUseId).map(o -> ((DynamicObject) o).getLong("id")).collect(Collectors.toSet());
		// The status condition limits deletion to records still in saved status; records already
		// moved past it are kept.
		DeleteServiceHelper.delete("cfm_credituse", new QFilter[] {new QFilter("id", "in", ids).and("billstatus", "=", BillStatusEnum.SAVE.getValue())});
	}

	/**
	 * Maps the contract entity and mode to {entity to reload from, target bill entity}. Lease
	 * contracts, plain or opening, go to fl_receiptbill whatever isConfirm is. Without confirm,
	 * ifm and cim contracts map to themselves. In confirm mode the loan and invest contract
	 * entities swap: cfm_loancontractbill is reloaded from cim_invest_contract and targets
	 * cim_invest_loanbill. Any other name falls back to cfm_loancontractbill and cfm_loanbill.
	 */
	private static String[] getEntityNames(String conEntityName, boolean isConfirm) {
		// 根据单据类型取对应的提款实体
		String conEntityNumber = "cfm_loancontractbill";
		String targetEntityNumber = "cfm_loanbill";
		// 租赁期初合同，生成租赁放款单
		if ("fl_leasecontractbill".equals(conEntityName) || "fl_leasecontractbill_init".equals(conEntityName)) {
			conEntityNumber = "fl_leasecontractbill";
			targetEntityNumber = "fl_receiptbill";
		} else if (!isConfirm) {
			if ("ifm_loancontractbill".equals(conEntityName)) {
				conEntityNumber = "ifm_loancontractbill";
				targetEntityNumber = "ifm_loanbill";
			} else if ("cim_invest_contract".equals(conEntityName)) {
				conEntityNumber = "cim_invest_contract";
				targetEntityNumber = "cim_invest_loanbill";
			}
		} else {
			if ("cim_invest_contract".equals(conEntityName)) {
				conEntityNumber = "cfm_loancontractbill";
				targetEntityNumber = "cfm_loanbill";
			} else if ("cfm_loancontractbill".equals(conEntityName)) {
				conEntityNumber = "cim_invest_contract";
				targetEntityNumber = "cim_invest_loanbill";
			}
		}
		String[] fileds = {conEntityNumber, targetEntityNumber};
		return fileds;
	}

	/**
	 * 自动生成提款单 -- 债券
	 * @param bondPlan		债券计划
	 */
	public static void handleSyncDrawForBond(DynamicObject bondPlan) {
		// Bond plans are reloaded from cfm_loancontract_bo and push to cfm_loanbill_bond, with no
		// mode choice.
		bondPlan = TmcDataServiceHelper.loadSingle(bondPlan.getLong("id"), "cfm_loancontract_bo");
		DynamicObject bondbill = TmcBotpHelper.getTargetBill(bondPlan.getDataEntityType().getName(), bondPlan.getLong("id"), "cfm_loanbill_bond");
		// 若已生成发行单，则直接返回
		if (EmptyUtil.isNoEmpty(bondbill)) {
			return;
		}
		// The fields are copied before guarantee uses because setLoanBillGuaranteeUse reads
		// drawamount, which setBondSyncDrawField fills. Credit uses come after that, and they also
		// assign the investor row ids that the credit uses point to.
		DynamicObject[] bondbills = TmcBotpHelper.push(bondPlan, "cfm_loanbill_bond");
		// 生成发行单
		bondbill = bondbills[0];
		// 发行计划同步发行数据
		setBondSyncDrawField(bondPlan, bondbill);
		// 担保使用
		setLoanBillGuaranteeUse(bondPlan, bondbill);
		// 释放授信占额
		DynamicObjectCollection bondPlanInvEntrys = bondPlan.getDynamicObjectCollection("investor_entry");
		// Credit-use handling is skipped entirely for a plan with no investor rows.
		if (EmptyUtil.isNoEmpty(bondPlanInvEntrys)) {
			saveBondCreditUse(bondPlan, bondbill, bondPlanInvEntrys);
		}
		// 提交，审核
		OperateOption option = OperateOption.create();
		option.setVariableValue("WF", "TRUE");
		option.setVariableValue(ISSYNCDRAW, Boolean.TRUE.toString());
		String entityName = bondbills[0].getDataEntityType().getName();
		try {
			// Submit and audit mirror the loan path, but pass an extra false argument to
			// execOperate.
			OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", entityName, bondbills, option, false);
			if (EmptyUtil.isEmpty(submitResult.getSuccessPkIds())) {
				throw new KDBizException(String.join(";", submitResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
			}
			// Audit again takes the primary key reported by submit.
			Object loanBillId = submitResult.getSuccessPkIds().toArray()[0];
			OperationResult auditResult = TmcOperateServiceHelper.execOperate("audit", entityName, new Object[]{loanBillId}, option, false);
			if (EmptyUtil.isEmpty(auditResult.getSuccessPkIds())) {
				throw new KDBizException(String.join(";", auditResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage()));
			}
			// 担保材料使用状态变为暂存
			unauditBondBillPlanGuaUse(bondPlan);
		} catch (Exception e) {
			// Logs and rethrows unchanged. No credit-use cleanup happens on this path.
			logger.error("同步发行出现异常：", e);
			throw e;
		}
	}

	private static void unauditBondBillPlanGuaUse(DynamicObject bondPlan) {
		// Loads each guarantee use whose source bill is the bond plan and sets it to saved status.
		// A plan with none is left alone, and the changed records are saved in one call.
		QFilter idFilter = new QFilter("gsrcbillid", "=", bondPlan.getPkValue());
		DynamicObject[] gcBills = TmcDataServiceHelper.load("gm_guaranteeuse",String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{idFilter});
		if (EmptyUtil.isEmpty(gcBills)) {
			return;
		}
		for(DynamicObject gcBill:gcBills){
			gcBill.set("billstatus", BillStatusEnum.SAVE.getValue());
		}
		TmcDataServiceHelper.save(gcBills);
	}
	
	/**
	 * Three passes. First, map each plan investor id to its credit limit; for a repeated investor
	 * the later row's limit wins. Second, copy those limits onto the bill's matching investor rows
	 * and index the bill rows by investor. Third, for each plan row with a limit, give the bill
	 * row a fresh id and create a bill credit use from the plan's credit use for that plan row.
	 */
	private static void saveBondCreditUse(DynamicObject bondPlan, DynamicObject bondbill, DynamicObjectCollection bondPlanInvEntrys) {
		// 债券计划投资者表体
		Map<Long, DynamicObject> bondPlanVestLimitMap = bondPlanInvEntrys.stream()
				.filter(o1 -> EmptyUtil.isNoEmpty(o1.getDynamicObject("e_creditlimit_inv")))
				.collect(Collectors.toMap(o1 -> o1.getLong("e_investorid"), o1 -> o1.getDynamicObject("e_creditlimit_inv"), (v1, v2) -> v2));
		// 发行单投资者分录
		DynamicObjectCollection bondBillInvEntrys = bondbill.getDynamicObjectCollection("investor_entry");
		// 生成的发行单的投资者
		Map<Long, DynamicObject> bondBillInvMap = new HashMap<>(bondBillInvEntrys.size());
		long investorId;
		for (DynamicObject bondBillInvEntry : bondBillInvEntrys) {
			investorId = bondBillInvEntry.getLong("e_investorid");
			// Bill rows without an investor are neither given a limit nor indexed. Each plan row
			// that has a limit therefore needs a bill row for the same investor, because the later
			// lookup dereferences it.
			if (EmptyUtil.isEmpty(investorId)) {
				continue;
			}
			if (bondPlanVestLimitMap.containsKey(investorId)) {
				bondBillInvEntry.set("e_creditlimit", bondPlanVestLimitMap.get(investorId));
			}
			bondBillInvMap.put(investorId, bondBillInvEntry);
		}
		// When the plan holds any audited credit use, its occupation is cancelled through
		// CreditLimitServiceHelper before the bill's own records are created.
		boolean isBondPlanLimit = QueryServiceHelper.exists("cfm_credituse", new QFilter[]{new QFilter("sourcebillid", "=", bondPlan.getLong("id")).and("billstatus", "=", BillStatusEnum.AUDIT.getValue())});
		if (isBondPlanLimit) {
			CreditLimitServiceHelper.cancelCreditLimit(bondPlan, null, true);
		}
		// 分配id
		long[] entryIds = DB.genLongIds("cfm_loanbill_bond.investor_entry",bondPlanInvEntrys.size());
		int entryCnt = 0;
		DynamicObject[] loanContractCreditUses = getBondCreditUseBill(bondPlan.getLong("id"), "cfm_loancontract_bo");
		// Plan credit uses are keyed by the plan row id they reference. If two records point at
		// one row, the later one wins.
		Map<Long, DynamicObject> creditUseMap = Arrays.stream(loanContractCreditUses).collect(Collectors.toMap(o1 -> o1.getLong("sourcebillentryid"), Function.identity(), (v1, v2) -> v2));
		for (DynamicObject bondPlanInvEntry : bondPlanInvEntrys) {
			// 债券计划投资者授信额度不为空，需要生成对应的授信使用记录单
			if (EmptyUtil.isNoEmpty(bondPlanInvEntry.get("e_creditlimit_inv"))) {
				DynamicObject bondBillInvEntry = bondBillInvMap.get(bondPlanInvEntry.getLong("e_investorid"));
				// The bill row's id is replaced even when no matching plan credit use exists and
				// the row is skipped just below.
				bondBillInvEntry.set("id", entryIds[entryCnt++]);
				//保存授信使用记录单
				DynamicObject loanContractCreditUse = creditUseMap.get(bondPlanInvEntry.getLong("id"));
				if (EmptyUtil.isEmpty(loanContractCreditUse)) {
					continue;
				}
				saveBondCreditUse(bondbill, loanContractCreditUse, bondBillInvEntry);
			}
		}
	}

	/**
	 * 借款合同确认后删除非契约型授信（处理带子系统银团借款合同申请单）
	 * @param loanContract	当前单据
	 * @param loanBillId	提款单id
	 */
	private static void deleteContractGuaUse(DynamicObject loanContract, Long loanBillId) {
		// Reloads the drawdown bill with only its per-bank limits. Syndicated contracts take limit
		// ids from those bank rows; others take the contract's sync limit. Guarantee uses sourced
		// from those limits name guarantee contracts, and the loan contract's own uses on those
		// same guarantee contracts are deleted. Example: limit L has a use on guarantee contract
		// G, and the contract has uses on G and H; only the contract's G use is deleted.
		DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", "banksyndicate_entry.e_bankcreditlimit");
		if (EmptyUtil.isNoEmpty(loanBill)) {
			Set<Long> creditLimitIds = new HashSet<>(10);
			if (LoanTypeEnum.isBanksLoan(loanContract.getString("loantype"))) {
				DynamicObjectCollection bankCateEntrys = loanBill.getDynamicObjectCollection("banksyndicate_entry");
				creditLimitIds.addAll(bankCateEntrys.stream()
						.filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_bankcreditlimit")))
						.map(o -> o.getDynamicObject("e_bankcreditlimit").getLong("id"))
						.collect(Collectors.toSet()));
			} else if (EmptyUtil.isNoEmpty(loanContract.getDynamicObject("synccreditlimit"))) {
				creditLimitIds.add(loanContract.getDynamicObject("synccreditlimit").getLong("id"));
			}
			if (EmptyUtil.isEmpty(creditLimitIds)) {
				// No limit ids means nothing to match, so no deletion is attempted.
				return;
			}
			DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse", "id,gcontract",
					new QFilter("gsrcbillid", "in", creditLimitIds).toArray());
			if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
				List<Long> guaUseContractIdList = creditLimitGcBills.stream().map(guaUseBill -> guaUseBill.getLong("gcontract")).collect(Collectors.toList());
				// Restricting by gsrcbillid to the contract keeps the limits' own guarantee uses,
				// which were only used to find the guarantee contracts.
				QFilter contractCreditGuaUseFilter = new QFilter("gsrcbillid", "=", loanContract.getLong("id"))
						.and(new QFilter("gcontract", "in", guaUseContractIdList));
				DeleteServiceHelper.delete("gm_guaranteeuse", new QFilter[]{contractCreditGuaUseFilter});
			}
		}
	}

	private static DynamicObject[] getCreditUseBill(Long sourcebillId, String billType, Set<Long> limitIds) {

		// Matches source bill, source type and limit together, so uses on limits outside limitIds
		// are never cloned.
		QFilter qFilters = new QFilter("sourcebillid", "=", sourcebillId)
				.and("sourcetype", "=", billType)
				.and("creditlimit", "in", limitIds);
		DynamicObjectCollection creditColls = QueryServiceHelper.query("cfm_credituse", "id", new QFilter[]{qFilters});
		// Returns null rather than an empty array when nothing matches; handleSyncDraw checks for
		// both.
		if (EmptyUtil.isEmpty(creditColls)) {
			return null;
		}
		// The ids are reloaded as full cfm_credituse objects so that cloning copies every field,
		// not just the queried id.
		DynamicObject[] creditUses = TmcDataServiceHelper.load(creditColls.stream().map(o -> o.getLong("id")).toArray(), EntityMetadataCache.getDataEntityType("cfm_credituse"));
		return creditUses;
	}

	private static DynamicObject[] getBondCreditUseBill(Long sourcebillId, String billType) {
		// Unlike getCreditUseBill there is no limit filter, and the loader's result is returned as
		// is for the caller to stream.
		DynamicObject[] creditUse = TmcDataServiceHelper.loadByFilter("cfm_credituse", new QFilter[] {
				new QFilter("sourcebillid", "=", sourcebillId),
				new QFilter("sourcetype", "=", billType)
		});
		return creditUse;
	}
	
	private static Object[] saveCreditUse(DynamicObject loancontract, DynamicObject loanbill, DynamicObject[] contractCreditUses) {
		// Creates a copy of each contract credit use and points the copy at the new drawdown bill.
		// The source type follows the data source, checked in this order: ifm (or an ifm contract
		// entity) first, then invest, then lease, else cfm_loanbill. The result of
		// TmcDataServiceHelper.save is returned, and handleSyncDraw later passes it to
		// deleteCreditUse on failure.
		Map<Long, Long> conBankCateEntryMap = getBankCateEntryMap(loancontract, false); //key: 合同行分id
		Map<Long, Long> loanBankCateEntryMap = getBankCateEntryMap(loanbill, true);  // key: 行id
		List<DynamicObject> loanCreditUses = new ArrayList<>(contractCreditUses.length);
		DynamicObject loanCreditUse;
		String sourceType;
		String dataSource = loancontract.getString("datasource");
		String conEntityName = loancontract.getDataEntityType().getName();
		for (DynamicObject contractCreditUse : contractCreditUses) {
			loanCreditUse = TmcDataServiceHelper.clone(contractCreditUse);
			sourceType = "cfm_loanbill";
			if (DataSourceEnum.isIfm(dataSource) || "ifm_loancontractbill".equals(conEntityName)) {
				sourceType = "ifm_loanbill";
			} else if (DataSourceEnum.isInvest(dataSource)) {
				sourceType = "cim_invest_loanbill";
			} else if (DataSourceEnum.isFl(dataSource)) {
				//租赁匹配提款单单据类型值为"fl_leasecontractbill"
				sourceType = "fl_leasecontractbill";
			}
			loanCreditUse.set("sourcetype", sourceType);
			loanCreditUse.set("sourcename", CfmEntityEnum.getName(sourceType));
			loanCreditUse.set("sourcebillid", loanbill.getLong("id"));
			loanCreditUse.set("sourcebillno", loanbill.getString("billno"));
			// 源单分录行为合同分录行分id，映射为银行id，再获取生成的提款单该银行id的行id
			Long bankId = conBankCateEntryMap.get(loanCreditUse.getLong("sourcebillentryid"));
			Long loanEntryId = loanBankCateEntryMap.get(bankId);
			loanCreditUse.set("sourcebillentryid", EmptyUtil.isNoEmpty(loanEntryId) ? loanEntryId.longValue() : loanbill.getLong("id"));
			loanCreditUses.add(loanCreditUse);
		}
		return TmcDataServiceHelper.save(loanCreditUses.toArray(new DynamicObject[0]));
	}

	private static Map<Long, Long> getBankCateEntryMap(DynamicObject bill, boolean isBank) {
		// With isBank true the map goes from bank id to row id; with false it goes from row id to
		// bank id. Rows without a bank are skipped. In the bank-keyed map, two rows with the same
		// bank keep the later row.
		Map<Long, Long> entryIdTobank = new HashMap<>();
		DynamicObjectCollection bankCateEntrys = bill.getDynamicObjectCollection("banksyndicate_entry");
		DynamicObject bank;
		for (DynamicObject bankCateEntry : bankCateEntrys) {
			bank = bankCateEntry.getDynamicObject("e_bank");
			if (EmptyUtil.isNoEmpty(bank)) {
				if (isBank) {
					entryIdTobank.put(bank.getLong("id"), bankCateEntry.getLong("id"));
				} else {
					entryIdTobank.put(bankCateEntry.getLong("id"), bank.getLong("id"));
				}
			}
		}
		return entryIdTobank;
	}
	
	private static void saveBondCreditUse(DynamicObject bondBill, DynamicObject contractCreditUse, DynamicObject bondBillEntry) {
		// 创建授信使用记录单并保存
		DynamicObject creditUseBill = BusinessDataServiceHelper.newDynamicObject("cfm_credituse");
		creditUseBill.set("sourcetype", "cfm_loanbill_bond");
		creditUseBill.set("sourcename", CfmEntityEnum.getName(CfmEntityEnum.LOANBILL_BOND.getValue()));
		creditUseBill.set("sourcebillid", bondBill.getLong("id"));
		creditUseBill.set("billstatus", BillStatusEnum.SAVE.getValue());
		creditUseBill.set("sourcebillno", bondBill.getString("billno"));
		creditUseBill.set("currency", contractCreditUse.getDynamicObject("currency"));
		creditUseBill.set("org", bondBill.getDynamicObject("org").getLong("id"));
		creditUseBill.set("creditlimit", contractCreditUse.getDynamicObject("creditlimit").getLong("id"));
		creditUseBill.set("sourcebillentryid", bondBillEntry.getLong("id"));
		creditUseBill.set("creditvariety", contractCreditUse.getString("creditvariety"));
		creditUseBill.set("startdate", bondBill.getDate("startintdate"));
		creditUseBill.set("enddate", bondBill.getDate("expiredate"));
		creditUseBill.set("amount", contractCreditUse.getBigDecimal("amount"));
		creditUseBill.set("realamt", contractCreditUse.getBigDecimal("realamt"));
		creditUseBill.set("preamount", contractCreditUse.getBigDecimal("preamount"));
		// The returned amount starts at zero instead of being copied from the plan's record.
		creditUseBill.set("returnamt", BigDecimal.ZERO);

		creditUseBill.set("ctrltype", contractCreditUse.getString("ctrltype"));
		creditUseBill.set("bizcurrency", bondBill.getDynamicObject("currency"));
		creditUseBill.set("bizcreditamount", contractCreditUse.getBigDecimal("bizcreditamount"));
		creditUseBill.set("creditratio", contractCreditUse.getBigDecimal("creditratio"));
		creditUseBill.set("creditrate", contractCreditUse.getBigDecimal("creditrate"));
		creditUseBill.set("createtime", new Date());
		creditUseBill.set("creator", bondBill.getDynamicObject("creator").getLong("id"));
		creditUseBill.set("totalamt", contractCreditUse.getBigDecimal("totalamt"));
		creditUseBill.set("avaramt", contractCreditUse.getBigDecimal("avaramt"));
		// Credit type is optional on the plan's record and is set only when present.
		DynamicObject creditTypeDO = contractCreditUse.getDynamicObject("credittype");
		if (EmptyUtil.isNoEmpty(creditTypeDO)) {
			creditUseBill.set("credittype", creditTypeDO.getLong("id"));
		}

		// The plan's credit use is put back to saved status and saved in the same call as the new
		// record.
		contractCreditUse.set("billstatus", BillStatusEnum.SAVE.getValue());
		TmcDataServiceHelper.save(new DynamicObject[] {creditUseBill, contractCreditUse});
	}
	
	/**
	 * 复制担保使用记录
	 *
	 * @param loanContract  合同单
	 * @param loanBill      提款单/发行单
	 */
	private static void setLoanBillGuaranteeUse(DynamicObject loanContract, DynamicObject loanBill) {
		// Copies the contract's guarantee uses into the bill's entry_gcontract rows, skipping rows
		// whose ratio is 0. Each amount is base × ratio / 100, rounded half-up to the bill
		// currency's amount precision. The base is the per-guarantee-contract amount from
		// getBankSynBizAmountMap when one exists, otherwise the bill's drawamount. When non-credit
		// ratios total exactly 100, the last non-credit row takes the base minus what was already
		// assigned.
		QFilter idFilter = new QFilter("gsrcbillid", "=", loanContract.getPkValue());
		DynamicObjectCollection gcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS),  new QFilter[]{idFilter}, "id");
		if (EmptyUtil.isEmpty(gcBills)) {
			return;
		}
		//是否信用担保类型的担保合同与集合
		Set<Long> gContractIdSet = gcBills.stream().map(g -> (Long)g.getLong("gcontract")).collect(Collectors.toSet());

		DynamicObject[] guaranteeVarArr = BusinessDataServiceHelper.load("gm_guaranteecontract", "id,guarantee,guarantee.creditguarantee", new QFilter[] {
				new QFilter("id", "in", gContractIdSet)
		});
		// guarantee.creditguarantee marks credit-type guarantees, which are left out of both the
		// ratio total and the running sum. Each gcontract referenced by the uses must be found
		// here, because the lookups below unbox the map value.
		Map<Long, Boolean> guaranteeVarMap = Arrays.stream(guaranteeVarArr).collect(Collectors.toMap(k -> (Long)k.getLong("id"), e -> e.getBoolean("guarantee.creditguarantee")));
		//非信用担保类型担保合同的个数
		long noCreditGcUseCount = gcBills.stream().filter(e-> !guaranteeVarMap.get(e.getLong("gcontract"))).count();
		// 计算非信用担保类型的担保合同的总占比
		BigDecimal ratioTotal = BigDecimal.ZERO;
		//最后一个非信用担保类型合同的index
		int lastRowIdx = 0;
		if( noCreditGcUseCount > 1) {
			for (int rowIdx = 0; rowIdx < gcBills.size(); rowIdx++) {
				if( !guaranteeVarMap.get(gcBills.get(rowIdx).getLong("gcontract"))){
					ratioTotal = ratioTotal.add(gcBills.get(rowIdx).getBigDecimal("gratio"));
					lastRowIdx = rowIdx;
				}
			}
		}
		//业务金额
		BigDecimal bizAmt = loanBill.getBigDecimal("drawamount");

		Map<Long, BigDecimal> bankSynBizAmountMap = getBankSynBizAmountMap(loanContract, loanBill);
		DynamicObject currency = loanBill.getDynamicObject("currency");
		// 非信用担保类型担保合同业务金额
		BigDecimal gAmountTotal = BigDecimal.ZERO;
		DynamicObjectCollection guaUseCollection = loanBill.getDynamicObjectCollection("entry_gcontract");
		for (int i = 0; i < gcBills.size(); i++) {
			DynamicObject gcBill = gcBills.get(i);
			if(BigDecimal.ZERO.compareTo(gcBill.getBigDecimal("gratio"))==0){
				continue;
			}
			Long gcContractId = gcBill.getLong("gcontract");
			// A missing map, or no entry for this guarantee contract, falls back to the bill's
			// drawamount.
			BigDecimal bizAmtTemp = EmptyUtil.isEmpty(bankSynBizAmountMap) || EmptyUtil.isEmpty(bankSynBizAmountMap.get(gcContractId)) ? bizAmt : bankSynBizAmountMap.get(gcContractId);
			BigDecimal gAmount;
			// Example: base 10.00, precision 2, non-credit ratios 33.33, 33.33 and 33.34. The
			// first two rows get 3.33 each, and the last gets 10.00 − 6.66 = 3.34, whereas 10.00 ×
			// 33.34 / 100 would round to 3.33 and leave the total at 9.99.
			if (Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 &&
					i == lastRowIdx && EmptyUtil.isNoEmpty(bizAmtTemp)) {
				// 最后一个非信用担保类型合同取差额
				gAmount = bizAmtTemp.subtract(gAmountTotal);
			} else {
				BigDecimal gRatio = gcBill.getBigDecimal("gratio");
				//合同保证承诺占额不根据占比计算业务金额
				DynamicObject productFactory = loanContract.getDynamicObject("productfactory");
				boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
				//子系统提款不根据占比计算业务金额
				boolean isLoanAmount = loanContract.getBoolean("issyncdraw") && !isContractOccupy;
				gAmount = isLoanAmount ? gcBill.getBigDecimal("gamount") : bizAmtTemp.multiply(gRatio)
						.divide(Constants.ONE_HUNDRED, currency.getInt("amtprecision"), RoundingMode.HALF_UP);
				// 累计非信用担保类型担保合同的金额
				if (!guaranteeVarMap.get(gcBills.get(i).getLong("gcontract"))) {
					gAmountTotal = gAmountTotal.add(gAmount);
				}
			}
			// A new row is appended, so rows already in the bill's collection are kept.
			DynamicObject guaUseObject = guaUseCollection.addNew();
			addGuaranteeUseObject(gcBill, gAmount, guaUseObject);
		}
		// 设置提款单表体
		loanBill.set("entry_gcontract", guaUseCollection);
	}

	private static Map<Long, BigDecimal> getBankSynBizAmountMap(DynamicObject loanContractBill, DynamicObject loanBill) {
		// Returns null for a cfm_loancontractbill whose loantype is not "sl", and for a
		// cfm_loancontract_bo without issyncdraw. For the other two cases it first sums, per
		// credit limit, the bill amounts of the contract rows holding that limit: bank share
		// amounts, or investor amounts for bonds. It then regroups those sums by the guarantee
		// contracts whose uses are sourced from each limit.
		String contractEntityName = loanContractBill.getDataEntityType().getName();

		if (EmptyUtil.isEmpty(loanContractBill) || EmptyUtil.isEmpty(loanBill)
				|| ("cfm_loancontractbill".equals(contractEntityName) && !"sl".equals(loanContractBill.getString("loantype")))
				|| ("cfm_loancontract_bo".equals(contractEntityName) && !loanContractBill.getBoolean("issyncdraw")))
			return null;
		Map<Long, BigDecimal> bankSynMap = new HashMap<>(16);
		if ("cfm_loancontractbill".equals(contractEntityName)){
			// Bill bank rows are keyed by bank id, so each bank may appear only once on the bill,
			// because toMap rejects duplicate keys. Each contract bank row with a limit also needs
			// a bill row for its bank.
			Map<Long, BigDecimal> loanBankSynMap = loanBill.getDynamicObjectCollection("banksyndicate_entry").stream().collect(Collectors.toMap(k -> k.getLong("e_bank_id"), v -> v.getBigDecimal("e_shareamount")));
			for (DynamicObject bankSynDiCateDo : loanContractBill.getDynamicObjectCollection("banksyndicate_entry")) {
				DynamicObject creditLimitDo = bankSynDiCateDo.getDynamicObject(GuaranteeUseHelper.getBizPropName(contractEntityName, "entry_creditlimit"));
				if (EmptyUtil.isEmpty(creditLimitDo))	continue;
				BigDecimal tempVal = bankSynMap.get(creditLimitDo.getLong("id"));
				tempVal =  EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
				// Example: banks A (share 300) and B (share 200) both use limit L, so L maps to
				// 500.
				bankSynMap.put(creditLimitDo.getLong("id"), tempVal.add(loanBankSynMap.get(bankSynDiCateDo.getLong("e_bank_id"))));
			}
		}else if ("cfm_loancontract_bo".equals(contractEntityName)){
			// Same accumulation for bond plans, keyed by investor id and using each bill investor
			// row's investamount.
			Map<Long, BigDecimal> loanBankSynMap = loanBill.getDynamicObjectCollection("investor_entry").stream().collect(Collectors.toMap(k -> k.getLong("e_investorid"), v -> v.getBigDecimal("e_investamount")));
			for (DynamicObject investorDo : loanContractBill.getDynamicObjectCollection("investor_entry")) {
				DynamicObject creditLimitDo = investorDo.getDynamicObject(GuaranteeUseHelper.getBizPropName(contractEntityName,  "head_creditlimit"));
				if (EmptyUtil.isEmpty(creditLimitDo))	continue;
				BigDecimal tempVal = bankSynMap.get(creditLimitDo.getLong("id"));
				tempVal =  EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
				bankSynMap.put(creditLimitDo.getLong("id"), tempVal.add(loanBankSynMap.get(investorDo.getLong("e_investorid"))));
			}
		}
		Map<Long, BigDecimal> resultMap = new HashMap<>(16);
		DynamicObjectCollection gcBills = GuaranteeUseHelper.getGuaranteeUseBills(bankSynMap.keySet());
		for (DynamicObject gcBill : gcBills) {
			BigDecimal bizAmount = resultMap.get(gcBill.getLong("gcontract"));
			if (bizAmount == null) {
				bizAmount = BigDecimal.ZERO;
			}
			// Each guarantee use sourced from a limit adds that limit's sum to its guarantee
			// contract. A guarantee contract backing L1 (500) and L2 (200) gets 700; a limit with
			// no sum adds 0.
			bizAmount = bizAmount.add(bankSynMap.get(gcBill.getLong("gsrcbillid")) == null ? BigDecimal.ZERO : bankSynMap.get(gcBill.getLong("gsrcbillid")));
			resultMap.put(gcBill.getLong("gcontract"), bizAmount);
		}
		return resultMap;

	}

	/**
	 * 赋值提款单担保合同分录
	 */
	private static void addGuaranteeUseObject(DynamicObject guaranteeUseBill, BigDecimal gAmount, DynamicObject guaUseDynamicObject) {
		// The guarantee contract is read from the cached gm_guaranteecontract_f7 entity by id. The
		// amount is the computed gAmount, and ratio, contract amount, currency, exchange rate and
		// comment are copied from the use record.
		DynamicObject guaRaContract = TmcDataServiceHelper.loadSingleFromCache("gm_guaranteecontract_f7", new QFilter[]{
				new QFilter("id", "=", guaranteeUseBill.getLong("gcontract"))
		});
		guaUseDynamicObject.set("gcontract", guaRaContract);
		guaUseDynamicObject.set("gamount", gAmount);
		guaUseDynamicObject.set("gratio", guaranteeUseBill.getBigDecimal("gratio"));
		guaUseDynamicObject.set("gcontractamount", guaranteeUseBill.getBigDecimal("gcontract.amount"));
		guaUseDynamicObject.set("gcontractcurrency", guaranteeUseBill.get("gcontract.currency"));
		guaUseDynamicObject.set("gexchrate", guaranteeUseBill.getBigDecimal("gexchrate"));
		guaUseDynamicObject.set("gcomment", guaranteeUseBill.getString("gcomment"));
	}

	
	private static void setLoanBillSyncDrawField(DynamicObject loanContract, DynamicObject loanBill) {
		// The bill's drawn amount and business date come from the contract's sync fields, not from
		// its full amount.
		loanBill.set("drawamount", loanContract.get("syncdrawamount"));
		loanBill.set("bizdate", loanContract.get("syncdrawdate"));
		loanBill.set("startintdate", loanContract.get("startintdate"));
		loanBill.set("expiredate", loanContract.get("expiredate"));
		loanBill.set("datasource", loanContract.get("datasource"));
		//合同存在同步期限字段且有值时同步期限
		if (loanContract.containsProperty("syncterm")&& EmptyUtil.isNoEmpty(loanContract.get("syncterm"))){
			loanBill.set("term", loanContract.get("syncterm"));
		}
		loanBill.set("issofrrate", loanContract.getBoolean("issofrrate"));
		loanBill.set("iscallcompint", loanContract.getBoolean("iscallcompint"));
		loanBill.set("intcalmethod", loanContract.getString("intcalmethod"));
		loanBill.set("rateresetadjustrule", loanContract.getString("rateresetadjustrule"));
		// 工作日
		DynamicObjectCollection workCalendar = loanContract.getDynamicObjectCollection("workcalendar");
		// The contract's calendar rows are reduced to their base-data objects and rebuilt as rows
		// of the bill's own workcalendar field, rather than assigned directly.
		DynamicObject[] srcColArr = workCalendar.stream().map(o -> o.getDynamicObject("fbasedataid")).toArray(DynamicObject[]::new);
		// 根据源字段及目标字段关联关系获取目标DDO
		DynamicObjectCollection targetCol = TmcDataServiceHelper.generateMultiPropValue(loanBill, "workcalendar", srcColArr);
		loanBill.set("workcalendar", targetCol);

		// The undrawn amount starts at the contract's full amount.
		loanBill.set("notdrawamount", loanContract.get("amount"));
		loanBill.set("irr", loanContract.get("irr"));
		loanBill.set("fixedRepayAmount", loanContract.get("fixedrepayamount"));
		// Must run after startintdate is copied above, since the rate lookup uses the bill's start
		// date.
		setContractInterestRate(loanBill);
		// Optional properties are written only when the bill entity defines them, so one method
		// serves several bill types.
		if(loanBill.containsProperty("contractcny")){
			loanBill.set("contractcny", loanContract.get("currency"));
		}
		if(loanBill.containsProperty("convertdrawamt")){
			loanBill.set("convertdrawamt", loanContract.get("syncdrawamount"));
		}
		if(loanBill.containsProperty("convertrate")){
			// With the contract currency copied as-is, the conversion rate is fixed at "1" and the
			// converted amount equals the sync draw amount.
			loanBill.set("convertrate", "1");
		}
		// Runs last so bank rows receive amounts and limits after the header fields are set.
		setLoanBillBanksEntryAmount(loanContract, loanBill);
	}
	
	private static void setBondSyncDrawField(DynamicObject bondPlan, DynamicObject bondBill) {
		//记账本位币
		if(bondBill.containsProperty("contractcny")){
			bondBill.set("contractcny", bondPlan.get("currency"));
		}
		// 未提款金额
		bondBill.set("notdrawamount", bondPlan.getBigDecimal("amount"));
		//本期发行金额
		bondBill.set("drawamount", bondPlan.get("syncdrawamount"));

		bondBill.set("term", bondPlan.getString("syncterm"));
		bondBill.set("expiredate", bondPlan.getDate("expiredate"));
		bondBill.set("interesttype", bondPlan.getString("interesttype"));
		// Both the current rate and the start rate take the plan's sync start rate; unlike loan
		// bills, no reference-rate calculation is done here.
		bondBill.set("loanrate", bondPlan.getBigDecimal("syncstartloanrate"));
		bondBill.set("startloanrate", bondPlan.getBigDecimal("syncstartloanrate"));

		// 利率加点
		bondBill.set("ratesign", bondPlan.getString("ratesign"));
		bondBill.set("ratefloatpoint", bondPlan.getBigDecimal("ratefloatpoint"));
		// 利率调整方式
		bondBill.set("rateadjuststyle", bondPlan.getString("rateadjuststyle"));
		bondBill.set("rateadjustdate", bondPlan.getDate("rateadjustdate"));
		// 利率重定周期
		bondBill.set("rateadjustcycletype", bondPlan.getString("rateadjustcycletype"));
		bondBill.set("rateadjustcycle", bondPlan.getInt("rateadjustcycle"));
		bondBill.set("basis", bondPlan.getString("basis"));
		// 还款方式
		bondBill.set("repaymentway", bondPlan.getString("repaymentway"));
		bondBill.set("stageplan", bondPlan.getDynamicObject("stageplan"));
		bondBill.set("settleintmode", bondPlan.getString("settleintmode"));
		bondBill.set("interestsettledplan", bondPlan.getDynamicObject("interestsettledplan"));
		bondBill.set("accountbank", bondPlan.getDynamicObject("accountbank"));

		// 授信额度
		bondBill.set("occupybondlimit", bondPlan.getDynamicObject("syncoccupybondlimit"));
		bondBill.set("selfsubscribeamt", bondPlan.getBigDecimal("syncselfsubscribeamt"));
		if(bondBill.containsProperty("convertdrawamt")){
			bondBill.set("convertdrawamt", bondPlan.get("syncdrawamount"));
		}
		if(bondBill.containsProperty("convertrate")){
			bondBill.set("convertrate", "1");
		}

	}

	/**
	 * 反审核并删除提款单
	 * @param loanContract
	 */
	public static void unsubmitAndDeleteLoanBill(DynamicObject loanContract) {
		// Finds the bill linked to the contract by sourcebillid. The entity is chosen by contract
		// type: ifm_loanbill, cfm_loanbill_bond, or cfm_loanbill by default.
		Long loanContractId = loanContract.getLong("id");
		logger.info("贷款合同(审核/确认)-自动放款失败: loanContractId:{}", loanContractId);

		QFilter loanBillFilter = new QFilter("sourcebillid", "=", loanContractId);
		// 默认普通借款
		String mappedEntityName = "cfm_loanbill";
		String contractEntityName = loanContract.getDataEntityType().getName();
		// 内部借贷
		if ("ifm_loancontractbill".equals(contractEntityName)) {
			mappedEntityName = "ifm_loanbill";
		// 承销发行
		} else if ("cfm_loancontract_bo".equals(contractEntityName)) {
			mappedEntityName = "cfm_loanbill_bond";
		}
		// Nothing happens when no linked bill is found.
		DynamicObject loanBill = QueryServiceHelper.queryOne(mappedEntityName, "id,billstatus", loanBillFilter.toArray());
		if (EmptyUtil.isNoEmpty(loanBill)) {
			Long loanBillId = loanBill.getLong("id");
			String billStatus = loanBill.getString("billstatus");
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("WF", "TRUE");
			// An audited bill is unaudited and a submitted one is unsubmitted before deletion.
			// Other statuses go straight to delete.
			if (BillStatusEnum.isAudit(billStatus)) {
				logger.info("生成提款单失败, 反审核提款单 loanBillId: {}", loanBillId);
				OperationResult unsubmitResult = TmcOperateServiceHelper.execOperate("unaudit", mappedEntityName, new Object[]{loanBillId}, operateOption);
				logger.info("生成提款单失败, 反审核结果: {}, loanBillId: {}", unsubmitResult, loanBillId);
			} else if (BillStatusEnum.isSubmit(billStatus)) {
				logger.info("生成提款单失败, 撤销提款单 loanBillId: {}", loanBillId);
				OperationResult unsubmitResult = TmcOperateServiceHelper.execOperate("unsubmit", mappedEntityName, new Object[]{loanBillId}, operateOption);
				logger.info("生成提款单失败, 撤销结果: {}, loanBillId: {}", unsubmitResult, loanBillId);
			}
			logger.info("生成提款单失败, 删除提款单 loanBillId: {}", loanBillId);
			// Delete is attempted whatever the earlier result; all results are only logged, never
			// checked.
			OperationResult deleteResult = TmcOperateServiceHelper.execOperate("delete", mappedEntityName, new Object[]{loanBillId}, operateOption);
			logger.info("生成提款单失败, 删除结果: {}, loanBillId: {}", deleteResult, loanBillId);
		}
	}

	/**
	 * 反审核并提交贷款合同
	 * @param loanContract
	 */
	public static void unauditAndSubmitLoanContract(DynamicObject loanContract) {
		// Unaudits the contract and, only if that succeeded, submits it again.
		Long loanContractId = loanContract.getLong("id");
		logger.info("生成提款单失败, 反审核并提交贷款合同, loancontractId: {}", loanContractId);

		String entityNumber = loanContract.getDataEntityType().getName();
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("WF", "TRUE");
		OperationResult unauditResult = TmcOperateServiceHelper.execOperate("unaudit", entityNumber, new Object[]{loanContractId}, operateOption);
		logger.info("生成提款单失败, 反审核并提交贷款合同, 反审核结果: {}, loancontractId: {}", unauditResult, loanContractId);
		// A contract that could not be unaudited stays audited and is not resubmitted.
		if (unauditResult.isSuccess()) {
			// 把贷款合同单提交
			OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", entityNumber, new Object[]{loanContractId}, operateOption);
			logger.info("生成提款单失败, 反审核并提交贷款合同, 提交结果: {}, loancontractId: {}", submitResult, loanContractId);
		}
	}

	/**
	 * 反审核并删除贷款合同
	 * @param loanContract
	 */
	public static void unauditAndDeleteLoanContract(DynamicObject loanContract) {
		// Unaudits and then deletes the contract.
		Long loanContractId = loanContract.getLong("id");
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("WF", "TRUE");
		logger.info("业务受理生成提款单失败, 反审核并删除贷款合同, loancontractId: {}", loanContractId);
		OperationResult unauditResult = TmcOperateServiceHelper.execOperate("unaudit",
				loanContract.getDataEntityType().getName(), new Object[]{loanContractId}, operateOption);
		logger.info("业务受理生成提款单失败, 反审核并删除贷款合同, 反审核结果: {}, loancontractId: {}", unauditResult, loanContractId);

		// 把贷款合同单删除
		OperationResult deleteResult = TmcOperateServiceHelper.execOperate("delete",
				loanContract.getDataEntityType().getName(), new Object[]{loanContractId}, operateOption);
		logger.info("业务受理生成提款单失败, 反审核并删除贷款合同, 删除结果: {}, loancontractId: {}", deleteResult, loanContractId);
	}

	/**
	 * 反审核并提交业务受理单
	 * @param bizdeal
	 */
	public static void unauditAndSubmitBizdeal(DynamicObject bizdeal) {
		// Unaudits the bizdeal and then submits it again.
		Long bizdealId = bizdeal.getLong("id");
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("WF", "TRUE");
		logger.info("生成提款单失败, 反审核并提交业务受理单, bizdealId: {}", bizdealId);
		OperationResult unauditResult = TmcOperateServiceHelper.execOperate("unaudit",
				bizdeal.getDataEntityType().getName(), new Object[]{bizdealId}, operateOption);
		logger.info("生成提款单失败, 反审核并提交业务受理单, 反审核结果: {}, loancontractId: {}", unauditResult, bizdealId);
		// Submit runs whatever the unaudit result was; both results are only logged.
		OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit",
				bizdeal.getDataEntityType().getName(), new Object[]{bizdealId}, operateOption);
		logger.info("生成提款单失败, 反审核并提交业务受理单, 提交结果: {}, loancontractId: {}", submitResult, bizdealId);

	}

	/**
	 * 银团贷款提款单保存提款单金额
	 * @param loanContract 源单--贷款合同
	 * @param loanBill 目标单--提款单
	 */
	private static void setLoanBillBanksEntryAmount(DynamicObject loanContract, DynamicObject loanBill) {
		String longType = loanContract.getString("loantype");
		// For syndicated loans, each contract bank row is matched to the bill row with the same
		// bank id, and its loan amount is copied as the bill's share; the first match wins. Both
		// rows need a non-null e_bank.
		if (LoanTypeEnum.isBanksLoan(longType)) {
			DynamicObjectCollection loanContractBanksEntry = loanContract.getDynamicObjectCollection("banksyndicate_entry");
			DynamicObjectCollection loanBillBanksEntry = loanBill.getDynamicObjectCollection("banksyndicate_entry");
			DynamicObject productFact = loanContract.getDynamicObject("productfactory");
			boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(productFact, longType);
			for (DynamicObject loanContractBank : loanContractBanksEntry) {
				for (DynamicObject loanBillBank : loanBillBanksEntry) {
					if (loanContractBank.getDynamicObject("e_bank").getLong("id")
							== loanBillBank.getDynamicObject("e_bank").getLong("id")) {
						BigDecimal loanShareAmount = loanContractBank.getBigDecimal("e_loanamount");
						loanBillBank.set("e_shareamount", loanShareAmount);
						// 非期初合同按银行同步授信额度
						if (isBanksLoanLimit && !loanContract.getBoolean("isinit")) {
							loanBillBank.set("e_bankcreditlimit", loanContractBank.get("e_creditlimit"));
						}
						break;
					}
				}
			}
		}
	}

	//计算合同标识利率
	private static void setContractInterestRate(DynamicObject loanbill) {
		// Only floating-rate bills get a computed startloanrate; other interest types keep their
		// current value.
		String interestType = loanbill.getString("interesttype");
		if(!InterestTypeEnum.FLOAT.getValue().equals(interestType)){
			return;
		}
		DynamicObject referenceRate = loanbill.getDynamicObject("referencerate");
		Date startDate = loanbill.getDate("startintdate");
		BigDecimal rateFloatPoint = loanbill.getBigDecimal("ratefloatpoint");
		String rateSign = loanbill.getString("ratesign");
		// A missing reference rate or start date sets the rate to 0, as does a missing market rate
		// below.
		if (EmptyUtil.isEmpty(referenceRate) || EmptyUtil.isEmpty(startDate)) {
			loanbill.set("startloanrate", BigDecimal.ZERO);
			return;
		}
		//获取参考利率
		BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"),startDate,false);
		//利率为空，标识利率=0
		if (EmptyUtil.isEmpty(rate)) {
			loanbill.set("startloanrate", BigDecimal.ZERO);
			return;
		}
		BigDecimal rateFloat = BigDecimal.ZERO;
		// The float point is ignored when either it or the sign is empty. Otherwise it is divided
		// by 100 at six decimals, half-up, and negated for the subtract sign.
		if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
			rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
			//若利率类型为“浮动利率”，则合同标识利率=利率浮点+参考利率
			if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {//减号
				rateFloat = rateFloat.negate();
			}
		}
		// Example: reference 3.45, float point 50, subtract sign: 3.45 − 0.500000 = 2.950000.
		loanbill.set("startloanrate", rate.add(rateFloat));
	}
}
