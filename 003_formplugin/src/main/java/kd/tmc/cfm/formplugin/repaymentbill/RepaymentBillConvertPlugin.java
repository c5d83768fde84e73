/*
 * Fills in repayment bills created by conversion from loan bills. afterConvert marks each bill as
 * saved and flags it automatic when the conversion option auto is true. Then initRepaymentBill
 * runs three steps in order. First, the loan rows are priced from each loan's repayment plan and
 * the header totals are rebuilt. Next, a surety row is added when the loan contract has a surety
 * bill. Last, the bank repayment split defaults are set for principal and interest. The split
 * helpers read e_repayamount and e_actintamt, so they must run after initByPlan.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillConvertPlugin extends AbstractConvertPlugIn{

	private static final Log logger = LogFactory.getLog(RepaymentBillConvertPlugin.class);

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();//获取转换后的单据实体
		String entityName = this.getTgtMainType().getName();
		ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(entityName);
		Map<String, String> variables = this.getOption().getVariables();
		// Only the exact string true sets auto; a missing variable leaves the field unchanged.
		String autoRepay = variables.get("auto");
		logger.info("自动还款:autoPre=" + autoRepay);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject repaymentBill = extendedDataEntity.getDataEntity();

			if ("true".equals(autoRepay)) {
				repaymentBill.set("auto", "1");
			}
			repaymentBill.set("billstatus", BillStatusEnum.SAVE.getValue());
			initRepaymentBill(repaymentBill);
		}
	}

	private void initRepaymentBill(DynamicObject repaymentBill) {
		// 根据贷款单还款计划设置-还款明细
		initByPlan(repaymentBill);
		setSuretyEntry(repaymentBill);
		// 设置银行还款默认分摊
		RepaymentbillHelper.setSlBankRepayDefaultEntrys(repaymentBill, "e_repayamount", "s_repayamount");
		RepaymentbillHelper.setSlBankRepayDefaultEntrys(repaymentBill, "e_actintamt", "s_repayinst");
	}

	/**
	 * 设置保函信息
	 * @param repaymentBill
	 */
	private void setSuretyEntry(DynamicObject repaymentBill) {
		// Surety details are copied from the surety bill found through the loan contract; nothing
		// is added without a contract or surety bill.
		DynamicObject suretyBill = getSuretyBill(repaymentBill);
		if (null == suretyBill) {
			return;
		}
		DynamicObject suretyEntry = repaymentBill.getDynamicObjectCollection("entry_surety").addNew();
		suretyEntry.set("suretybill", suretyBill);
		suretyEntry.set("suretyinvestorgtype", suretyBill.getString("investorgtype"));
		suretyEntry.set("suretyfinorg", suretyBill.get("finorginfo"));
		suretyEntry.set("suretyfinorgother", suretyBill.getString("finorgother"));
		suretyEntry.set("suretyaccount", suretyBill.get("settleaccount"));
		suretyEntry.set("suretycurrency", suretyBill.get("currency"));
		suretyEntry.set("suretyamount", suretyBill.getBigDecimal("amount"));
		suretyEntry.set("suretysurplusamount", suretyBill.getBigDecimal("surplusamount"));
		suretyEntry.set("suretyintdate", suretyBill.getDate("intdate"));
		suretyEntry.set("suretyterm", suretyBill.getString("term"));
		suretyEntry.set("suretyexpiredate", suretyBill.getDate("expiredate"));
	}

	/**
	 * 根据贷款合同找到有效的保函
	 * @param repaymentBill
	 * @return
	 */
	private DynamicObject getSuretyBill(DynamicObject repaymentBill) {
		Object loanContract = repaymentBill.getDynamicObject("loancontractbill");
		if (EmptyUtil.isEmpty(loanContract)) {
			return null;
		}
		return SuretyHelper.loadSuretyBillByDebit(((DynamicObject) loanContract).getLong("id"));
	}

	/**
	 * 根据贷款单设置还款明细 - 收款计划
	 *
	 * @param repaymentBill
	 */
	private void initByPlan(DynamicObject repaymentBill) {
		boolean isRepayByPlan = CfmContractBillHelper.isRepayByPlan(repaymentBill);
		DynamicObjectCollection repayLoanEntrys = repaymentBill.getDynamicObjectCollection("loans");
		Date headRepayDate = DateUtils.getCurrentDate(); // 默认今天
		BigDecimal headRepayAmt = BigDecimal.ZERO;
		BigDecimal headIntAmt = BigDecimal.ZERO;
		for (DynamicObject repayLoanEntry : repayLoanEntrys) {
			DynamicObject loanBillF7 = repayLoanEntry.getDynamicObject("e_loanbill");
			String repayWays = loanBillF7.getString("repaymentway");
			// When the bill has more than one loan row, a loan whose repayment way contains any of
			// these three values stops the whole conversion with a business error.
			if (repayLoanEntrys.size() > 1 && (repayWays.contains(RepaymentWayEnum.debx.getValue()) || repayWays.contains(RepaymentWayEnum.debj.getValue()) || repayWays.contains(RepaymentWayEnum.dbdx.getValue()))){
				throw new KDBizException(ResManager.loadKDString("符合条件的单据有多个,该还款/收回方式不支持该批量操作。", "RepaymentBillConvertPlugin_01", "tmc-cfm-formplugin", new Object[0]));
			}
			DynamicObject[] loanbills = getLoanBills(loanBillF7);
			// Every row first gets the draw amount less the locked-in amount as both repayable and
			// repay amount. Rows whose loan still has an unpaid plan row have the repay amount
			// overwritten below.
			setEntryAmount(repayLoanEntry, loanBillF7);
			if (null == loanbills || loanbills.length <= 0) {
				continue;
			}
			DynamicObjectCollection intPlanEntrys = loanbills[0].getDynamicObjectCollection("interest_entry");//计息计划
			//获取还款计划
			DynamicObjectCollection repayPlanEntrys = loanbills[0].getDynamicObjectCollection("repayplan_entry");
			// The chosen plan row is the one with the earliest expected date among rows with an
			// unpaid amount above zero and repaystate 0. With none, the row keeps the draw-based
			// amounts and adds nothing to the header.
			DynamicObject repayPlanEntry = repayPlanEntrys.stream()
					.filter(o-> o.getBigDecimal("enotrepayamount").compareTo(BigDecimal.ZERO) > 0)
					.filter(o-> o.getInt("repaystate") == 0)
					.min(Comparator.comparing(c -> c.getDate("exrepaymentdate"))).orElse(null);

			if (EmptyUtil.isNoEmpty(repayPlanEntry)) {
				Date exRepaymentDate = repayPlanEntry.getDate("exrepaymentdate");
				BigDecimal enotRepayAmount = repayPlanEntry.getBigDecimal("enotrepayamount");
				BigDecimal payIntAmt = BigDecimal.ZERO;
				//需付息且计息计划不为空
				if (repayLoanEntry.getBoolean("e_ispayinst") && EmptyUtil.isNoEmpty(intPlanEntrys)){
					// Interest is the sum of unsettled interest-plan rows falling exactly on the
					// chosen plan date, e.g. two rows of 10 and 5 give 15.
					payIntAmt = intPlanEntrys.stream().
							filter(o-> o.getDate("interesdate").compareTo(exRepaymentDate) == 0)
							.filter(o-> o.getInt("intstate") == 0)
							.map(o-> o.getBigDecimal("interestcalamount"))
							.reduce(BigDecimal.ZERO, BigDecimal::add);
					repayLoanEntry.set("e_actintamt", payIntAmt);
					headIntAmt = headIntAmt.add(payIntAmt);
				}
				//设置本金和利息金额
				repayLoanEntry.set("e_repayamount", enotRepayAmount);
				//折算汇率不大于0时，默认为1
				BigDecimal convertRate = loanBillF7.getBigDecimal("convertrate");
				// Example: a rate of 0 becomes 1, so principal 500 converts to 500; a rate of 7
				// gives 3500.
				convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
				repayLoanEntry.set("e_convertactintamt", payIntAmt.multiply(convertRate));
				repayLoanEntry.set("e_convertrepayamt", enotRepayAmount.multiply(convertRate));
				setConvertRepayAmt(loanBillF7, repayLoanEntry, enotRepayAmount);
				//累加本金合计
				headRepayAmt = headRepayAmt.add(enotRepayAmount);
				// Without repay-by-plan, the header date is the latest plan date but never earlier
				// than today; with it, the last processed row's plan date wins.
				if (exRepaymentDate.compareTo(headRepayDate) > 0 || isRepayByPlan){
					headRepayDate = exRepaymentDate;
				}
				DynamicObject repayAccount = repayPlanEntry.getDynamicObject("repayaccount");
				if (repayAccount != null) {
					// Each row with a repay account overwrites the header bank account, so the
					// last such row decides.
					repaymentBill.set("accountbank", repayAccount);
				}
			}
		}
		repaymentBill.set("bizdate", headRepayDate);
		repaymentBill.set("amount", headRepayAmt);
		// Example: rows with plan principal 500 and interest 20, and principal 300 and interest 0,
		// give amount 800 and totalamt 820.
		repaymentBill.set("totalamt", headRepayAmt.add(headIntAmt));
	}

	private void setEntryAmount(DynamicObject repayLoanEntry, DynamicObject loanBillF7) {
		BigDecimal lockinamount= LoanBillHelper.calLockInAmout(loanBillF7.getLong("id"));
		// Example: drawn 1000 with 200 locked in gives 800 repayable.
		BigDecimal repayableamount = loanBillF7.getBigDecimal("drawamount").subtract(lockinamount);
		repayLoanEntry.set("e_repayableamount", repayableamount);
		repayLoanEntry.set("e_repayamount",repayableamount);

		//折算汇率不大于0时，默认为1
		BigDecimal convertRate = loanBillF7.getBigDecimal("convertrate");
		convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
		//本金折算金额
		repayLoanEntry.set("e_convertrepayamt", repayableamount.multiply(convertRate));
	}

	/**
	 * 加载存在未还计划的贷款单
	 * @param loanBillF7
	 * @return
	 */
	private DynamicObject[] getLoanBills(DynamicObject loanBillF7) {
		// Returns loans with this id that have at least one plan row with an unpaid amount above
		// zero, or null when the cache lookup finds none.
		QFilter qFilter = new QFilter("id", "=", loanBillF7.getPkValue())
				.and("repayplan_entry.enotrepayamount", ">", 0);
		Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("cfm_loanbill", qFilter.toArray());
		return (map == null || map.isEmpty()) ? null : map.values().toArray(new DynamicObject[0]);
	}

	/**
	 * 最后一次还款时，按已还折算金额反算本次折算还款金额
	 *
	 * @param loanBillF7
	 * @param repayLoanEntry
	 * @param repayAmt
	 */
	private void setConvertRepayAmt(DynamicObject loanBillF7, DynamicObject repayLoanEntry, BigDecimal repayAmt) {
		//当还款金额=剩余未还金额时，反算折算还款金额
		if (repayAmt.compareTo(loanBillF7.getBigDecimal("notrepayamount")) == 0) {
			// When this repayment clears the whole outstanding amount, the converted amount is the
			// loan's converted draw amount less the converted amounts on existing repayment bills.
			// This makes the converted figures add up to convertdrawamt, e.g. 7000 less 6300
			// already repaid gives 700.
			DynamicObjectCollection repayBills = RepaymentBillDAOHelper.getRepaymentBillByLoanBillId(loanBillF7.getLong("id"));
			//计算已还还款金额
			BigDecimal yetRepayAmt = repayBills.stream().map(o-> o.getBigDecimal("loans.e_convertrepayamt"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
			logger.info("最后一次还款，已还金额 yetRepayAmt=" + yetRepayAmt);
			repayLoanEntry.set("e_convertrepayamt", loanBillF7.getBigDecimal("convertdrawamt").subtract(yetRepayAmt));
		}
	}
}
