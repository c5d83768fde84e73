/*
 * Builds interest-rate adjustment bills in a batch, one for each loan or bond contract the user
 * picked, and saves them together. createRateAdjustBill reads the contract ids from the
 * user-entered data (returnDataMap) and chooses a view enum from the page parameters (paramMap).
 * It then loads each contract and passes it to createRateAdjust. That method fills the header,
 * with setAfterProps supplying the after-adjustment rate fields, and then calls setAdjustEntry.
 * setAdjustEntry adds one entry row per audited, confirmed draw bill and prices each row through
 * getAfterAdjustRate. Both maps are read again at every level, so the same user input drives the
 * header and all rows.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class CreateRateAdjustBill {

	/**
	 * getLoanBills loads only these draw-bill fields, and setAdjustEntry and getAfterAdjustRate
	 * read draw-bill fields from this list, so reading a new draw-bill field needs it added here.
	 */
	private static final String[] drawProps = new String[] { "id", "billno", "loanrate", "ratesign", "startloanrate",
			"repaymentway", "ratefloatpoint", "drawamount", "notrepayamount", "settleintmode", "interestsettledplan",
			"interesttype", "rateresetdays", "rateadjuststyle", "loantype", "referencerate", "rateadjustcycletype",
			"rateadjustcycle", "currency", "issofrrate", "datasource" };

	/**
	 * 生成利率调整单
	 * 
	 * @param returnDataMap 用户设置的基础数据
	 * @param paramMap      页面参数
	 * @return 已保存的利率调整单，未选合同时为 null
	 */
	public static List<DynamicObject> createRateAdjustBill(Map<String, Object> returnDataMap,
			Map<String, String> paramMap) {
		// contractbill holds a JSON array of contract ids. When it is empty, the method returns
		// null before anything is built or saved.
		String contractBillIdStr = (String) returnDataMap.get("contractbill");
		if (EmptyUtil.isEmpty(contractBillIdStr)) {
			return null;
		}

		// For example, the text [101,102] gives the ids 101 and 102, and the list is presized to
		// that count.
		List<Long> contractIds = SerializationUtils.fromJsonStringToList(contractBillIdStr, Long.class);
		List<DynamicObject> rateAdjustBills = new ArrayList<>(contractIds.size());

		// 根据FormId判断，当前在哪个单据上批量生成变更单。
		BatchRateAdjustViewInfoEnum viewInfoEnum = getViewInfoEnum(paramMap);

		for (Long contractId : contractIds) {
			// Each contract becomes one bill, built entirely in memory. Nothing is saved until
			// every contract has been processed.
			DynamicObject contractBill = getcontractBill(paramMap, contractId);

			DynamicObject rateAdjust = createRateAdjust(returnDataMap, contractBill, paramMap, viewInfoEnum);
			if (rateAdjust == null) {
				continue;
			}
			rateAdjustBills.add(rateAdjust);
		}

		// One save operation on the view enum's parent entity stores every built bill. If building
		// any contract throws, for example because it has no qualifying draw bills, nothing in the
		// batch is saved.
		TmcOperateServiceHelper.execOperate("save", viewInfoEnum.getParentEntityId(),
				rateAdjustBills.toArray(new DynamicObject[0]), OperateOption.create());

		return rateAdjustBills;
	}

	/**
	 * dataSource equal to bond loads from the bond contract entity; any other value, including
	 * null, loads from the loan contract bill entity. Note that dataSource is a different key from
	 * dataSrc.
	 */
	private static DynamicObject getcontractBill(Map<String, String> paramMap, Long contractId) {
		DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractId,
				"bond".equals(paramMap.get("dataSource")) ? "cfm_loancontract_bo" : "cfm_loancontractbill");
		return contractBill;
	}

	/**
	 * 获取对应页面的View枚举对象
	 * 
	 * @param paramMap 页面参数
	 * @return 枚举类
	 */
	private static BatchRateAdjustViewInfoEnum getViewInfoEnum(Map<String, String> paramMap) {
		String formId = paramMap.get("formId");

		String dataSrc = paramMap.get("dataSrc");

		// When dataSrc is rateAdjust, formId names an adjustment bill form, so the enum is looked
		// up by form id. Otherwise formId names a contract form and the contract lookup is used.
		if ("rateAdjust".equals(dataSrc)) {
			return BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(formId);
		}

		return BatchRateAdjustViewInfoEnum.getInfoEnumByContractFormId(formId);
	}

	/**
	 * 根据合同创建利率调整单
	 * 
	 * @return 利率调整单
	 */
	private static DynamicObject createRateAdjust(Map<String, Object> returnDataMap, DynamicObject contractBill,
			Map<String, String> paramMap, BatchRateAdjustViewInfoEnum viewInfoEnum) {

		// intdate is text in yyyy-MM-dd form. It becomes the header effective date and the default
		// effective date of each entry row.
		Date intDate = DateUtils.stringToDate((String) returnDataMap.get("intdate"), "yyyy-MM-dd");
		DynamicObject referenceRate = (DynamicObject) returnDataMap.get("referencerate");

		// A missing or empty flag counts as false, meaning the contract keeps its current interest
		// type.
		boolean isAdjustToFloat = EmptyUtil.isEmpty(returnDataMap.get("isAdjustToFloat"))
				? false
				: (boolean) returnDataMap.get("isAdjustToFloat");
		String rateAdjustStyle = (String) returnDataMap.get("rateadjuststyle"); // 利率调整方式
		String rateAdjustCycleType = (String) returnDataMap.get("rateadjustcycletype"); // 利率调整周期方式
		// The cast unboxes to int, so rateadjustcycle must be present in the map; a null value
		// throws NullPointerException.
		int rateAdjustCycle = (int) returnDataMap.get("rateadjustcycle"); // 利率调整周期
		Date rateAdjustDate = (Date) returnDataMap.get("rateadjustdate");// 利率调整日期

		String settleIntMode = (String) returnDataMap.get("settleintmode");
		// An empty settlement mode falls back to gdpljx. The value is only used when the
		// contract's repayment way is zdyhk.
		settleIntMode = EmptyUtil.isNoEmpty(settleIntMode) ? settleIntMode : SettleIntModeEnum.gdpljx.getValue();
		DynamicObject interestSettledPlan = (DynamicObject) returnDataMap.get("interestsettledplan");

		// 利率调整单主表
		DynamicObject rateAdjust = BusinessDataServiceHelper.newDynamicObject(viewInfoEnum.getParentEntityId());
		// 单据状态
		rateAdjust.set("billstatus", BillStatusEnum.SAVE.getValue());
		// 贷款合同id
		rateAdjust.set("loancontractbill", contractBill);
		// 调整生效日期
		rateAdjust.set("adjusteffectdate", intDate);
		// 创建人
		rateAdjust.set("creator", RequestContext.get().getCurrUserId());
		rateAdjust.set("datasource", paramMap.get("dataSource"));

		// 如果是主要修改提款,否则是合同
		String formId = paramMap.get("formId");
		// The bond adjustment form and the bond contract form mark the bill as adjusting loans;
		// every other form marks it as adjusting the contract.
		if (StringUtils.equals("cfm_rateadjustbill_bond", formId)||StringUtils.equals("cfm_loancontract_bo", formId)) {
			rateAdjust.set("adjustele", AdjustEleEnum.ADJUSTLOAN.getValue());
		} else {
			rateAdjust.set("adjustele", AdjustEleEnum.ADJUSTCONTRACT.getValue());
		}

		// 变更后数据 是否转浮动，提款是否转浮动,债券类型为浮动利率债 都转浮动
		setAfterProps(contractBill, returnDataMap, paramMap, rateAdjust, isAdjustToFloat);

		// Only the product factory's id is copied, read through the id path of the reference.
		rateAdjust.set("productfactory", contractBill.getLong("productfactory" + ".id"));

		rateAdjust.set("org", contractBill.getDynamicObject("org"));
		// Credit org is left unset on the bond adjustment form.
		if(!StringUtils.equals("cfm_rateadjustbill_bond", formId)){
			rateAdjust.set("creditorg", contractBill.getDynamicObject("creditorg"));
		}

		rateAdjust.set("creditortype", contractBill.getString("creditortype"));
		rateAdjust.set("interestrate",
				contractBill.getBigDecimal("interestrate"));
		rateAdjust.set("currency", contractBill.getDynamicObject("currency"));
		rateAdjust.set("amount", contractBill.getBigDecimal("amount"));
		rateAdjust.set("drawamount", contractBill.getBigDecimal("drawamount"));
		rateAdjust.set("notrepayamount",
				contractBill.getBigDecimal("notrepayamount"));

		// When converting to float, the reference rate comes from user input. The before-cycle key
		// and value become null because the contract had no cycle before, and the after-cycle
		// comes from the user. Without conversion, the before and after values both equal the
		// contract's own.
		rateAdjust.set("refrate",
				isAdjustToFloat ? referenceRate : contractBill.getDynamicObject("referencerate"));
		rateAdjust.set("rateadjustkey",
				isAdjustToFloat ? null : contractBill.getString("rateadjustcycletype"));
		rateAdjust.set("rateadjustval",
				isAdjustToFloat ? null : contractBill.getInt("rateadjustcycle"));
		rateAdjust.set("afterrateadjustkey",
				isAdjustToFloat ? rateAdjustCycleType : contractBill.getString("rateadjustcycletype"));
		rateAdjust.set("afterrateadjustval",
				isAdjustToFloat ? rateAdjustCycle : contractBill.getInt("rateadjustcycle"));

		// Conversion records a before-sign of ADD and a float point of zero instead of the
		// contract's values.
		rateAdjust.set("ratesign",
				isAdjustToFloat ? RateSignEnum.ADD.getValue() : contractBill.getString("ratesign"));
		rateAdjust.set("ratefloatpoint",
				isAdjustToFloat ? BigDecimal.ZERO : contractBill.getBigDecimal("ratefloatpoint"));
		if (isAdjustToFloat) {
			rateAdjust.set("isadjusttofloat", true);
			rateAdjust.set("rateadjuststyle", rateAdjustStyle);
			rateAdjust.set("rateadjustdate", rateAdjustDate);
		}

		rateAdjust.set("beforeinteresttype", contractBill.getString("interesttype"));
		// 利息计算方式，对应提款单上利息计算日和结息方式。
		String repayWay = contractBill.getString("repaymentway");
		// An empty repayment way is stored as bqhbdqhx.
		rateAdjust.set("repaymentway",
				EmptyUtil.isEmpty(repayWay) ? RepaymentWayEnum.bqhbdqhx.getValue() : repayWay);
		// The user-chosen settlement mode applies only to a contract whose repayment way is zdyhk;
		// all other contracts get gdpljx. The test reads the contract's raw value, not the
		// defaulted one stored above.
		if (RepaymentWayEnum.isZdyhk(contractBill.getString("repaymentway"))) {
			rateAdjust.set("settleintmode", settleIntMode);
		} else {
			rateAdjust.set("settleintmode", SettleIntModeEnum.gdpljx.getValue());
		}
		rateAdjust.set("interestsettledplan", interestSettledPlan);

		// Entry rows are added last and read the same returnDataMap, so header and rows share one
		// set of after-values.
		setAdjustEntry(contractBill, returnDataMap, rateAdjust, isAdjustToFloat);
		return rateAdjust;
	}

	/**
	 * For non-bond data, a fixed or agreed interest type that is not being converted gets only a
	 * new fixed rate. Float contracts, and any conversion, get the reference rate, sign, float
	 * point and the contract's SOFR flag instead. For bond data the bond type decides:
	 * floatratebond takes the float fields and every other type takes the fixed rate.
	 */
	private static void setAfterProps(DynamicObject contractBill, Map<String, Object> returnDataMap,
			Map<String, String> paramMap, DynamicObject rateAdjust, boolean isAdjustToFloat) {
		BigDecimal interestRate = (BigDecimal) returnDataMap.get("interestrate");
		DynamicObject referenceRate = (DynamicObject) returnDataMap.get("referencerate");
		BigDecimal rateFloatPoint = (BigDecimal) returnDataMap.get("ratefloatpoint");
		String rateSign = (String) returnDataMap.get("ratesign");
		if (!"bond".equals(paramMap.get("dataSource"))) {
			String interestType = contractBill.getString("interesttype");
			if ((InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType) == true)
					&& isAdjustToFloat == false) {
				rateAdjust.set("afterinterestrate", interestRate);
			} else {
				rateAdjust.set("afterrefrate", referenceRate);
				rateAdjust.set("afterratesign", rateSign);
				rateAdjust.set("afterratefloatpoint", rateFloatPoint);
				rateAdjust.set("issofrrate",
						contractBill.getBoolean("issofrrate"));
			}
		} else {
			String bondtype = contractBill.getString("bondtype");
			if ("floatratebond".equals(bondtype)) {
				rateAdjust.set("afterrefrate", referenceRate);
				rateAdjust.set("afterratesign", rateSign);
				rateAdjust.set("afterratefloatpoint", rateFloatPoint);
			} else {
				rateAdjust.set("afterinterestrate", interestRate);
			}
		}
	}

	/**
	 * Adds one row per draw bill. Before-values come from the draw bill, or from its latest
	 * earlier adjustment when one exists. After-values come from user input, and the executed rate
	 * is computed per row.
	 */
	private static void setAdjustEntry(DynamicObject contractBill, Map<String, Object> returnDataMap,
			DynamicObject rateAdjust, boolean isAdjustToFloat) {
		BigDecimal afterLoanRate = (BigDecimal) returnDataMap.get("interestrate");
		String afterRateSign = (String) returnDataMap.get("ratesign");
		BigDecimal afterRateFloatPoint = (BigDecimal) returnDataMap.get("ratefloatpoint");
		DynamicObject afterReferenceRate = (DynamicObject) returnDataMap.get("referencerate");
		String afterRateAdjustStyle = (String) returnDataMap.get("rateadjuststyle"); // 利率调整方式
		String afterRateAdjustCycleType = (String) returnDataMap.get("rateadjustcycletype"); // 利率调整周期类型
		int afterRateAdjustCycle = (int) returnDataMap.get("rateadjustcycle"); // 利率调整周期

		String settleIntMode = (String) returnDataMap.get("settleintmode");
		settleIntMode = EmptyUtil.isNoEmpty(settleIntMode) ? settleIntMode : SettleIntModeEnum.gdpljx.getValue();
		DynamicObject interestSettledPlan = (DynamicObject) returnDataMap.get("interestsettledplan");

		// 根据合同查询底下提款信息
		DynamicObjectCollection entry = rateAdjust.getDynamicObjectCollection("entry");
		// If the contract has no audited, confirmed draw bills, getLoanBills throws, which ends
		// the whole batch.
		DynamicObject[] loanBills = getLoanBills(contractBill);
		// The map is keyed by draw-bill id and holds each draw bill's previous adjustment data. A
		// draw bill with no entry keeps its own values and the entered date.
		Map<Long, Map<String, Object>> loanIdAdjustInfoMap = RateAdjustHelper.getLoanIdAdjustInfoMap(loanBills);
		DynamicObject contractCurrency = contractBill.getDynamicObject("currency");

		Date intDate = DateUtils.stringToDate((String) returnDataMap.get("intdate"), "yyyy-MM-dd");
		for (DynamicObject loanBill : loanBills) {

			long loanId = loanBill.getLong("id");
			Date adjustDate = intDate;
			String rateSign = loanBill.getString("ratesign");
			BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
			DynamicObject referenceRate = loanBill.getDynamicObject("referencerate");
			String rateAdjustCycleType = loanBill.getString("rateadjustcycletype");
			int rateAdjustCycle = loanBill.getInt("rateadjustcycle");
			BigDecimal beforeLoanRate = loanBill.getBigDecimal("loanrate");

			// 如判断当前标准中已存在该提款，提款调整后的执行利率，应基于最近一次生效日期进行计算
			if (EmptyUtil.isNoEmpty(loanIdAdjustInfoMap.get(loanId))) {
				Map<String, Object> adjustInfoMap = loanIdAdjustInfoMap.get(loanId);
				// A loan with no earlier adjustment uses the entered effective date.
				// A loan with an earlier adjustment starts the day after it and takes its
				// sign, float point, reference rate and rate as the "before" values.
				adjustDate = DateUtils.getNextDay((Date) adjustInfoMap.get("adjustdate"), 1);
				rateSign = adjustInfoMap.get("ratesign").toString();
				rateFloatPoint = (BigDecimal) adjustInfoMap.get("ratefloatpoint");
				referenceRate = (DynamicObject) adjustInfoMap.get("referencerate");
				beforeLoanRate = (BigDecimal) adjustInfoMap.get("loanrate");
			}

			DynamicObject loanCurrency = loanBill.getDynamicObject("currency");
			// Currencies are compared by number. A mismatch blanks the row's after reference rate
			// and later forces its executed rate to zero.
			boolean isDiffCurrency = !StringUtils.equals(contractCurrency.getString("number"),
					loanCurrency.getString("number"));

			DynamicObject entryRow = entry.addNew();
			entryRow.set("ldrawbill", loanBill);
			entryRow.set("ldrawamount", loanBill.getBigDecimal("drawamount"));
			entryRow.set("lnotrepayamount",
					loanBill.getBigDecimal("notrepayamount"));
			entryRow.set("loancurrency", loanBill.getDynamicObject("currency"));
			// Every generated row is marked for adjustment, so the user has to clear the flag to
			// exclude a draw bill.
			entryRow.set("lisadjust", true);

			// 调整生效日期
			entryRow.set("ladjusteffectdate", adjustDate);

			// 变更前贷款利率,
			entryRow.set("lloanrate", beforeLoanRate);
			// 变更后贷款利率
			entryRow.set("afterlloanrate", afterLoanRate);

			// 利率正负,利率浮点是转浮动带过来的，否则是提款里面的基础信息。
			entryRow.set("lratesign", isAdjustToFloat ? RateSignEnum.ADD.getValue() : rateSign);
			entryRow.set("lratefloatpoint", isAdjustToFloat ? BigDecimal.ZERO : rateFloatPoint);
			// 变更后利率符号
			entryRow.set("afterlratesign", afterRateSign);
			// 变更后利率浮点
			entryRow.set("afterlratefloatpoint", afterRateFloatPoint);

			entryRow.set("lrefrate", isAdjustToFloat ? afterReferenceRate : referenceRate);
			// 变更后参考利率，如存在债券币种不一致的情况，明细中的变更后参考利率应为空
			entryRow.set("afterlrefrate", isDiffCurrency ? null : afterReferenceRate);
			entryRow.set("lissofrrate",
					loanBill.getBoolean("issofrrate"));

			// Cycle fields are filled when converting with a cycle style, or when the draw bill
			// already adjusts by cycle. On conversion the before key and value are null and the
			// after key and value come from the user. Otherwise both sides repeat the draw bill's
			// own cycle.
			if ((isAdjustToFloat && RateAdjustStyleEnum.isCycle(afterRateAdjustStyle))
					|| RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"))) {
				entryRow.set("lrateadjustdate", adjustDate);
				entryRow.set("lrateadjustkey",
						isAdjustToFloat ? null : rateAdjustCycleType);
				entryRow.set("lrateadjustval",
						isAdjustToFloat ? null : rateAdjustCycle);

				entryRow.set("afterlrateadjustkey",
						isAdjustToFloat ? afterRateAdjustCycleType : rateAdjustCycleType);
				entryRow.set("afterlrateadjustval",
						isAdjustToFloat ? afterRateAdjustCycle : rateAdjustCycle);
			}

			// 提款利率调整方式取自提款，转浮动时取变更后的调整方式。
			entryRow.set("loanrateadjuststyle", loanBill.getString("rateadjuststyle"));
			// On conversion the user's adjustment style replaces the draw bill's style written
			// just above.
			if (isAdjustToFloat) {
				entryRow.set("loanrateadjuststyle", afterRateAdjustStyle);
			}
			entryRow.set("lsettleintmode", loanBill.getString("settleintmode"));
			entryRow.set("linterestsettledplan", loanBill.getDynamicObject("interestsettledplan"));

			String interestType = loanBill.getString("interesttype");
			// Only a fixed or agreed draw bill whose start rate and loan rate are both zero has
			// its settlement data replaced. For zdyhk repayment it takes the user's mode and plan;
			// for bqhbdqhx or dqhbdqhx it takes only the plan; any other repayment way keeps the
			// draw bill's values.
			if ((InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType))
					&& BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("startloanrate")) == 0
					&& BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("loanrate")) == 0) {
				String repaymentWay = loanBill.getString("repaymentway");
				if (RepaymentWayEnum.isZdyhk(repaymentWay)) {
					entryRow.set("lsettleintmode", settleIntMode);
					entryRow.set("linterestsettledplan", interestSettledPlan);
				} else if (RepaymentWayEnum.isBqhbdqhx(repaymentWay) || RepaymentWayEnum.isDqhbdqhx(repaymentWay)) {
					entryRow.set("linterestsettledplan", interestSettledPlan);
				}

				// This checks the draw bill's original settlement mode. When that mode is lsbq,
				// the plan is cleared even if it was just set above.
				if (SettleIntModeEnum.isLsbq(loanBill.getString("settleintmode"))) {
					entryRow.set("linterestsettledplan", null);
				}
			}

			DynamicObject loanAfterReferenceRate = afterReferenceRate;
			if (LoanTypeEnum.isBond(loanBill.getString("loantype"))) {
				// A bond loan is priced on its own reference rate; other loans keep the chosen one.
				loanAfterReferenceRate = loanBill.getDynamicObject("referencerate");
			}
			// 变更后执行利率计算
			BigDecimal afterAdjustRate = getAfterAdjustRate(loanBill, afterLoanRate, adjustDate, loanAfterReferenceRate,
					afterRateSign, afterRateFloatPoint, isAdjustToFloat);

			// A currency mismatch overrides whatever getAfterAdjustRate returned.
			if (isDiffCurrency) {
				afterAdjustRate = BigDecimal.ZERO;
			}
			entryRow.set("afteradjustrate", afterAdjustRate);
		}

	}

	/**
	 * 获取变更后利率
	 * 
	 * @param loanBill         提款信息
	 * @param afterLoanRate    变更后利率
	 * @param adjustEffectDate 调整生效日期
	 * @param referenceRate    参考利率
	 * @param rateSign         利率符号
	 * @param rateFloatPoint   利率浮点
	 * @param isAdjustToFloat  是否转换为浮动利率
	 * @return 变更后利率
	 */
	public static BigDecimal getAfterAdjustRate(DynamicObject loanBill, BigDecimal afterLoanRate,
			Date adjustEffectDate, DynamicObject referenceRate, String rateSign, BigDecimal rateFloatPoint,
			boolean isAdjustToFloat) {
		// 非浮动利率类型且没有转换为浮动利率
		if (!InterestTypeEnum.FLOAT.getValue().equals(loanBill.getString("interesttype"))
				&& !isAdjustToFloat) {
			// A draw bill that is not float and is not being converted simply takes the
			// user-entered rate, with no market lookup.
			return afterLoanRate;
		}
		Date startDate = adjustEffectDate;
		// Without a reference rate or an effective date, the rate falls through to zero.
		if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
			// A rateresetdays value shifts the market lookup date through DateUtils.getLastDay
			// before the quote is read.
			if (EmptyUtil.isNoEmpty(loanBill.getInt("rateresetdays"))) {
				int rateResetDays = loanBill.getInt("rateresetdays");
				startDate = DateUtils.getLastDay(startDate, rateResetDays);
			}
			// 参考利率
			BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
			// When no market quote exists for that reference rate on that date, the result is zero
			// rather than a partial rate.
			if (EmptyUtil.isEmpty(rate)) {
				return BigDecimal.ZERO;
			}

			BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
			if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
				// The float point is divided by 100 at six decimals with half-up rounding, then
				// negated for SUBTRACT. Example: a quote of 3.45 with point 50 and SUBTRACT gives
				// 3.45 + (-0.500000) = 2.950000. If the sign or the point is empty, the float is
				// zero and the result is the bare quote.
				rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
				if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
					rateFloat = rateFloat.negate();
				}
			}
			return rate.add(rateFloat);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * 获取当前合同下的提款单据
	 */
	private static DynamicObject[] getLoanBills(DynamicObject contractBill) {
		// Draw bills qualify only when their sourcebillid equals the contract's primary key, they
		// are audited and they are confirmed.
		QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue())
				.and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
				.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
		DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", drawProps),
				new QFilter[] { qFilter });
		if (EmptyUtil.isEmpty(loanBills)) {
			// The error text comes from the tmc-cfm-common resource bundle under key
			// CfmRateAdjustHelper_2.
			throw new KDBizException(ResManager.loadKDString("此合同单下没有符合条件的提款单，请重新选择。", "CfmRateAdjustHelper_2", "tmc-cfm-common"));
		}
		return loanBills;
	}

}
