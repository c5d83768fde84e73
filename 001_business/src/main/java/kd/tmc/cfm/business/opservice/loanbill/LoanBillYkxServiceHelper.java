/*
 * Keeps the interest bill of a ykx loan bill in step with the loan bill's own lifecycle. On audit
 * it pushes a new interest bill from the loan bill, fills it from the first interest plan row and
 * that row's detail rows, then submits and audits it. Rollback, unaudit and unconfirm undo this,
 * either by unauditing the loan bill or by unauditing and deleting its interest bills. Every
 * operation runs with an option from getOperateOption, which isYkxOp can later recognise.
 * updateLoanBill only sets payedintamount and endinstdate in memory, so the caller must save the
 * loan bill.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillDAOHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillOpHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillOpHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 预扣息贷款单相关操作的辅助类
 * 
 */
public class LoanBillYkxServiceHelper {
	/**
	 * Name of the option variable that marks an operation as started here; its value is the loan
	 * bill id.
	 */
	public static final String OP_VAR_YKX = "ykx";

	private static final Log log = LogFactory.getLog(LoanBillYkxServiceHelper.class);

	/**
	 * Returns null when the bill is skipped or lacks plan data, and a fresh success result when an
	 * interest bill already exists. Otherwise it returns the submit result on failure, or the
	 * audit result.
	 */
	public static OperationResult auditLoanBillForYkx(DynamicObject loanBill) {
		if (checkIsYkx(loanBill)) {
			return null;
		}
		long loanBillId = loanBill.getLong("id");
		log.info("开始生成预扣息利息单, loanbillId: {}", loanBillId);
		DynamicObjectCollection intEntry = loanBill.getDynamicObjectCollection("interest_entry");
		if (EmptyUtil.isEmpty(intEntry)) {
			log.info("付息计划为空,无法生成预扣息利息单, loanbillId: {}", loanBillId);
			return null;
		}
		DynamicObjectCollection intBills = InterestBillDAOHelper.queryInterestBillsByLoanBillId(loanBillId, false);
		if (EmptyUtil.isNoEmpty(intBills)) {
			log.info("已经生成过预扣息利息单, loanbillId: {}", loanBillId);
			// When a bill already exists, only the first one's amount and end date are copied back
			// and nothing is pushed, so a repeated audit that finds a bill creates no second one.
			DynamicObject interestBill = intBills.get(0);
			updateLoanBill(loanBill, interestBill.getBigDecimal("actualinstamt"), interestBill.getDate("endinstdate"));
			return getSuccessOperationResult();
		}

		boolean isSettler = false;
		String loanType = loanBill.getString("loantype");
		Pair<String, String> intBotpPair = BatchIntBillHelper.getIntBotpPair(loanType);
		// For ifm_loanbill entities the push pair is fixed to ifm_loanbill to ifm_interestbill
		// whatever the loantype, and only these bills can set isSettler from creditortype.
		if (loanBill.getDataEntityType().getName().equals("ifm_loanbill")) {
			intBotpPair = Pair.of("ifm_loanbill", "ifm_interestbill");
			isSettler = loanBill.getString("creditortype").equals(CreditorTypeEnum.SETTLECENTER.getValue());
		}
		// The push source is a bare object of the left entity type that carries only the loan bill
		// id.
		DynamicObject sourceBill = new DynamicObject(EntityMetadataCache.getDataEntityType(intBotpPair.getLeft()));
		sourceBill.set("id", loanBill.getLong("id"));
		DynamicObject[] interestBills = TmcBotpHelper.push(sourceBill, intBotpPair.getRight());
		// Only the first pushed bill and, below, only the first interest plan row are used.
		DynamicObject interestBill = interestBills[0];

		DynamicObject intPlan = intEntry.get(0);
		interestBill.set("instbillctg", InterestbillctgEnum.PREPAYINT.getValue());
		interestBill.set("bizdate", loanBill.getDate("bizdate"));

		// The amount comes from interestcalamount of the first plan row and is reused for
		// actualinstamt, predictinstamt and convertintamt with a convert rate of 1. For example,
		// 30 gives 30 in all three fields.
		BigDecimal intAmt = intPlan.getBigDecimal("interestcalamount");
		interestBill.set("actualinstamt", intAmt);

		DynamicObjectCollection intPlanEntrys = intPlan.getDynamicObjectCollection("interest_subentry");
		// This check comes after the push but before submit, so a plan row with no detail rows
		// returns null without submitting the pushed bill.
		if (EmptyUtil.isEmpty(intPlanEntrys)) {
			log.info("付息计划的测算明细为空,无法生成预扣息利息单, loanbillId: {}", loanBillId);
			return null;
		}
		Date intEndDate = intPlan.getDate("intenddate");
		interestBill.set("endinstdate", intEndDate);
		interestBill.set("predictinstamt", intAmt);
		interestBill.set("convertrate", BigDecimal.ONE);
		interestBill.set("convertintamt", intAmt);

		DynamicObjectCollection entrys = interestBill.getDynamicObjectCollection("entrys");
		for (DynamicObject intPlanEntry : intPlanEntrys) {
			buildIntPlanEntry(intPlanEntry, entrys);
		}
		log.info("开始提交生成的预扣息利息单, loanbillId: {}", loanBillId);
		OperateOption option = getOperateOption(loanBillId);
		OperationResult opResult = InterestBillOpHelper.submit(interestBills, option);
		log.info("结束提交生成的预扣息利息单,提交结果: {}, loanbillId: {}", opResult, loanBillId);

		// A failed submit is returned as it is, which skips the audit and the loan bill update.
		if (!isSuccess(opResult)) {
			return opResult;
		}
		// The first success pk id is taken as the new interest bill's id; it is cast to Long when
		// the relation is saved below.
		Object interestBillId = opResult.getSuccessPkIds().toArray()[0];
		log.info("开始审核生成的预扣息利息单, loanbillId: {}", loanBillId);
		opResult = InterestBillOpHelper.audit(new Object[] { interestBillId }, option);
		log.info("结束审核生成的预扣息利息单,审核结果: {}, loanbillId: {}", opResult, loanBillId);
		if (isSuccess(opResult)) {
			// The loan bill fields are updated only when the audit succeeds.
			updateLoanBill(loanBill, intAmt, intEndDate);
		}

		// The relation from cfm_loanbill is saved for settlement-center bills even when the audit
		// failed, as long as the submit succeeded.
		if (isSettler) {
			TmcBotpHelper.saveRelation("cfm_loanbill", loanBillId,
					interestBill.getDataEntityType().getName(), (Long) interestBillId);
		}

		log.info("结束生成预扣息利息单, loanbillId: {}, interestBillId: {}", loanBillId, interestBillId);
		return opResult;
	}

	/**
	 * Copies one plan detail row into a new interest bill detail row. Every row gets seq 1, and
	 * both instamt and totalint take interestamount.
	 */
	private static DynamicObject buildIntPlanEntry(DynamicObject intPlanEntry, DynamicObjectCollection entrys) {
		DynamicObject intDetail = entrys.addNew();
		intDetail.set("seq", 1);
		intDetail.set("inststartdate", intPlanEntry.get("intereststartdate"));
		intDetail.set("instenddate", intPlanEntry.getDate("interestenddate"));
		intDetail.set("instdays", intPlanEntry.get("interestdate"));
		intDetail.set("instprincipalamt", intPlanEntry.get("interestbalance"));
		intDetail.set("rate", intPlanEntry.get("interestrate"));
		intDetail.set("ratetrandays", intPlanEntry.get("interestdays"));
		intDetail.set("instamt", intPlanEntry.get("interestamount"));
		intDetail.set("instctg", intPlanEntry.get("interestway"));
		intDetail.set("floatrate", intPlanEntry.get("floatrate"));
		intDetail.set("floatint", intPlanEntry.get("floatint"));
		intDetail.set("totalint", intPlanEntry.get("interestamount"));

		intDetail.set("lasttotalint", intPlanEntry.get("lasttotalint"));
		intDetail.set("curtotalint", intPlanEntry.get("curtotalint"));
		intDetail.set("confirmratedate", intPlanEntry.get("confirmratedate"));
		intDetail.set("lookdays", intPlanEntry.get("lookdays"));
		return intDetail;
	}

	/**
	 * Sets the values in memory only; nothing here saves the loan bill.
	 */
	private static void updateLoanBill(DynamicObject loanBill, BigDecimal intAmt, Date endIntDate) {
		loanBill.set("payedintamount", intAmt);
		loanBill.set("endinstdate", endIntDate);
	}

	/**
	 * Uses the same skip rule as audit. When no interest bill exists, it unaudits the loan bill
	 * and submits it again only if the unaudit succeeded. It returns the last result, or null when
	 * skipped or when a bill already exists.
	 */
	public static OperationResult rollbackLoanBillForYkx(DynamicObject loanBill) {
		if (checkIsYkx(loanBill)) {
			return null;
		}
		// 如果利息单不存在,执行还原操作
		long loanBillId = loanBill.getLong("id");
		log.info("生成预扣息利息单失败,开始反审核提款单: loanbillId:{}", loanBillId);
		OperateOption option = getOperateOption(loanBillId);
		if (InterestBillDAOHelper.isExistByLoanBillId(loanBillId)) {
			log.info("生成预扣息利息单失败,反审核提款单结果:利息单已经生成, loanbillId: {}", loanBillId);
			return null;
		}
		OperationResult opResult = LoanBillOpHelper.unaudit(new Object[] { loanBillId }, option);
		log.info("生成预扣息利息单失败,结束反审核提款单,反审核结果: {}, loanbillId: {}", opResult, loanBillId);
		if (isSuccess(opResult)) {
			log.info("生成预扣息利息单失败,开始反审核后提交提款单: loanbillId:{}", loanBillId);
			opResult = LoanBillOpHelper.submit(new Object[] { loanBillId }, option);
			log.info("生成预扣息利息单失败,反审核后提交提款单,提交结果: {}, loanbillId: {}", opResult, loanBillId);
		}
		return opResult;
	}

	/**
	 * Returns true to mean skip: either LoanBillHelper says the bill is not ykx, or
	 * ConfirmStatusEnum says its confirmstatus is not yet-confirmed.
	 */
	private static boolean checkIsYkx(DynamicObject loanBill) {
		if (!LoanBillHelper.isYkx(loanBill)) {
			return true;
		}
		if (!ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus"))) {
			return true;
		}
		return false;
	}

	/**
	 * 确认预扣息贷款单生成的利息单 如果已经存在了确认状态的利息单,则无需再次确认
	 */
	public static OperationResult confirmLoanBillForYkx(DynamicObject loanBill) {
		// Unlike the other entry points there is no ykx check here. A loan bill with no interest
		// bills returns null.
		long loanBillId = loanBill.getLong("id");
		DynamicObjectCollection interestBills = InterestBillDAOHelper.queryInterestBillsByLoanBillId(loanBillId, false);
		if (EmptyUtil.isEmpty(interestBills)) {
			return null;
		}
		// 结算中心贷款单,预扣息确认时要回写收款事项单的收款金额
		if (loanBill.getString("creditortype").equals(CreditorTypeEnum.SETTLECENTER.getValue())) {
			// Only the first receipt bill whose sourcebillid equals the loan bill id is updated:
			// actrecamt becomes drawamount minus payedintamount, for example 1000 minus 30 gives
			// 970. This runs before confirming, even when every interest bill is already
			// confirmed.
			DynamicObject[] recTransBills = BusinessDataServiceHelper.load("ifm_rectransbill", "actrecamt", new QFilter("sourcebillid", "=", loanBillId).toArray());
			if (EmptyUtil.isNoEmpty(recTransBills)) {
				recTransBills[0].set("actrecamt", loanBill.getBigDecimal("drawamount").subtract(loanBill.getBigDecimal("payedintamount")));
				SaveServiceHelper.update(recTransBills);
			}
		}
		// Bills that are already confirmed are filtered out. When none are left, a fresh success
		// result is returned without calling businessConfirm.
		Long[] interestBillIds = interestBills.stream()
				.filter(i -> !ConfirmStatusEnum.isYetconfirm(i.getString("confirmstatus"))).map(i -> i.getLong("id"))
				.collect(Collectors.toList()).toArray(new Long[] {});
		if (EmptyUtil.isEmpty(interestBillIds)) {
			return getSuccessOperationResult();
		}
		log.info("开始确认生成的预扣息利息单, loanbillId: {}", loanBillId);
		OperateOption option = getOperateOption(loanBillId);
		OperationResult opResult = InterestBillOpHelper.businessConfirm(interestBillIds, option);
		log.info("结束确认生成的预扣息利息单,审核结果: {}, loanbillId: {}", opResult, loanBillId);
		return opResult;
	}

	/**
	 * Only the ykx check applies here, not the confirm status. With no interest bills, the loan
	 * bill is reset to zero interest and a null end date. Otherwise all bills are unaudited and
	 * then deleted, and the reset happens only after the delete succeeds.
	 */
	public static OperationResult unAuditLoanBillForYkx(DynamicObject loanBill) {
		if (!LoanBillHelper.isYkx(loanBill)) {
			return null;
		}
		long loanBillId = loanBill.getLong("id");
		DynamicObjectCollection interestBills = InterestBillDAOHelper.queryInterestBillsByLoanBillId(loanBillId, false);
		if (EmptyUtil.isEmpty(interestBills)) {
			updateLoanBill(loanBill, BigDecimal.ZERO, null);
			return getSuccessOperationResult();
		}
		OperateOption option = getOperateOption(loanBillId);
		Long[] interestBillIds = interestBills.stream().map(i -> i.getLong("id")).collect(Collectors.toList())
				.toArray(new Long[] {});
		log.info("开始反审核生成的预扣息利息单, loanbillId: {}", loanBillId);
		OperationResult opResult = InterestBillOpHelper.unaudit(interestBillIds, option);
		log.info("结束反审核生成的预扣息利息单,反审核结果: {}, loanbillId: {}", opResult, loanBillId);
		if (!isSuccess(opResult)) {
			return opResult;
		}
		log.info("开始删除生成的预扣息利息单, loanbillId: {}", loanBillId);
		opResult = InterestBillOpHelper.delete(interestBillIds, option);
		log.info("结束删除生成的预扣息利息单,删除结果: {}, loanbillId: {}", opResult, loanBillId);
		if (isSuccess(opResult)) {
			updateLoanBill(loanBill, BigDecimal.ZERO, null);
		}
		return opResult;
	}

	public static OperationResult unConfirmLoanBillForYkx(DynamicObject loanBill) {
		if (!LoanBillHelper.isYkx(loanBill)) {
			return null;
		}
		long loanBillId = loanBill.getLong("id");
		// Same flow as unAuditLoanBillForYkx, except that this query passes true instead of false.
		DynamicObjectCollection interestBills = InterestBillDAOHelper.queryInterestBillsByLoanBillId(loanBillId, true);
		if (EmptyUtil.isEmpty(interestBills)) {
			updateLoanBill(loanBill, BigDecimal.ZERO, null);
			return getSuccessOperationResult();
		}
		OperateOption option = getOperateOption(loanBillId);
		log.info("开始取消确认生成的预扣息利息单, loanbillId: {}", loanBillId);
		Long[] interestBillIds = interestBills.stream().map(i -> i.getLong("id")).collect(Collectors.toList())
				.toArray(new Long[] {});
		log.info("开始反审核生成的预扣息利息单, loanbillId: {}", loanBillId);
		OperationResult opResult = InterestBillOpHelper.unaudit(interestBillIds, option);
		log.info("结束反审核生成的预扣息利息单,反审核结果: {}, loanbillId: {}", opResult, loanBillId);
		if (!isSuccess(opResult)) {
			return opResult;
		}
		log.info("开始删除生成的预扣息利息单, loanbillId: {}", loanBillId);
		opResult = InterestBillOpHelper.delete(interestBillIds, option);
		log.info("结束删除生成的预扣息利息单,删除结果: {}, loanbillId: {}", opResult, loanBillId);
		if (isSuccess(opResult)) {
			updateLoanBill(loanBill, BigDecimal.ZERO, null);
		}
		return opResult;
	}

	private static OperationResult getSuccessOperationResult() {
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		return result;
	}

	/**
	 * Every option this helper builds sets WF to TRUE and sets the ykx variable to the loan bill
	 * id.
	 */
	private static OperateOption getOperateOption(long loanBillId) {
		OperateOption option = OperateOption.create();
		option.setVariableValue("WF", "TRUE");
		option.setVariableValue(OP_VAR_YKX, String.valueOf(loanBillId));
		return option;
	}

	/**
	 * A null result counts as failure. This matters because several methods here return null when
	 * they skip work.
	 */
	public static boolean isSuccess(OperationResult opResult) {
		return opResult != null && opResult.isSuccess();
	}

	/**
	 * Checks only that the ykx variable is present, not its value.
	 */
	public static boolean isYkxOp(OperateOption option) {
		return option.containsVariable(OP_VAR_YKX);
	}
}
