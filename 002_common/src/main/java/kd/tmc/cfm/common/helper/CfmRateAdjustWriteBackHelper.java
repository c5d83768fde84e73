/*
 * Applies a rate adjustment bill to the draw bills it lists and, when the adjustment targets a
 * contract, to that loan contract as well. writeback indexes the entries marked for adjustment by
 * draw-bill id, loads those draw bills and any contracts, and passes them to
 * reWriteBackContractLoanBillOp, which edits them in memory. Contracts are then saved before the
 * draw bills. The path taken depends on whether the rate type is fixed or agreed versus floating,
 * and on the adjust-to-float flag. Every processed draw bill ends with a rate-history row.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

// 利率调整单利率回写更新
public class CfmRateAdjustWriteBackHelper {

	public static void writeback(DynamicObject[] dataEntities, Map<String, String> options) {
		
		// All three maps are keyed by draw-bill id; if two entries point at the same draw bill,
		// the later entry wins.
		Map<Long, DynamicObject> loanIdEntryMap = new HashMap<>(16);
		Map<Long, DynamicObject> loanIdHeadMap = new HashMap<>(16);
		Map<Long, Long> loanIdContractIdMap = new HashMap<>(16);
		for (DynamicObject dataEntity : dataEntities) {
			DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entry");
			for (DynamicObject entry : entrys) {
				// 分录勾选了利率调整
				if (entry.getBoolean("lisadjust")) {
					// Only entries with lisadjust set are indexed, so only their draw bills are
					// loaded and edited.
					loanIdHeadMap.put(entry.getDynamicObject("ldrawbill").getLong("id"), dataEntity);
					loanIdEntryMap.put(entry.getDynamicObject("ldrawbill").getLong("id"), entry);
				}

				// 指定利率调整方式为指定合同，取合同信息
				if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(dataEntity.getString("adjustele"))) {
					// The contract link is recorded for every entry of a contract-mode bill,
					// whether or not lisadjust is set.
					loanIdContractIdMap.put(entry.getDynamicObject("ldrawbill").getLong("id"),
							dataEntity.getDynamicObject("loancontractbill").getLong("id"));
				}
			}
		}
		
		// 查询提款单信息
		DynamicObject[] drawBills = TmcDataServiceHelper.load(loanIdEntryMap.keySet().toArray(),
				EntityMetadataCache.getDataEntityType("cfm_loanbill"));
		// 查询合同信息
		if (EmptyUtil.isNoEmpty(loanIdContractIdMap)) {
			// Contracts are loaded in one call and then matched back to draw-bill ids by primary
			// key in the loop below.
			DynamicObject[] contractBills = TmcDataServiceHelper.load(loanIdContractIdMap.values().toArray(),
					EntityMetadataCache.getDataEntityType("cfm_loancontractbill"));
			Map<Long, DynamicObject> loanIdContractMap = new HashMap<>(16);
			for (Map.Entry<Long, Long> entry : loanIdContractIdMap.entrySet()) {
				Long loanId = entry.getKey();
				Long contractId = entry.getValue();
				for (DynamicObject contractBill : contractBills) {
					if (contractBill.getPkValue().equals(contractId)) {
						loanIdContractMap.put(loanId, contractBill);
					}
				}
			}
			// 利率回写
			reWriteBackContractLoanBillOp(loanIdHeadMap, loanIdEntryMap, loanIdContractMap, drawBills);
			// Contracts are saved here, ahead of the draw bills saved after the branch.
			SaveServiceHelper.save(loanIdContractMap.values().toArray(new DynamicObject[0]));
		} else {
			// 利率回写
			reWriteBackContractLoanBillOp(loanIdHeadMap, loanIdEntryMap, new HashMap<Long, DynamicObject>(), drawBills);
		}
		SaveServiceHelper.save(drawBills);
	}
	
	static void reWriteBackContractLoanBillOp(Map<Long, DynamicObject> loanIdHeadMap,
			Map<Long, DynamicObject> loanIdEntryMap, Map<Long, DynamicObject> loanIdContractMap,
			DynamicObject[] drawBills) {

		for (DynamicObject drawBill : drawBills) {
			// Head and entry are looked up by the draw bill's id; both maps were filled together
			// for every id used to load drawBills.
			Long loanId = drawBill.getLong("id");
			DynamicObject adjustHeadInfo = loanIdHeadMap.get(loanId);
			DynamicObject adjustEntryInfo = loanIdEntryMap.get(loanId);
			// This contract from the adjustment header only decides the interest type; the
			// contract that gets edited is the separately loaded one from loanIdContractMap.
			DynamicObject loanContractBill = adjustHeadInfo.getDynamicObject("loancontractbill");
			boolean isAdjustToFloat = adjustHeadInfo.getBoolean("isadjusttofloat");
			String interestType = loanContractBill.getString("interesttype");
			// For bond loans, the contract's bond type overrides the stored interest type, as
			// worked out in reCalInterestType.
			if (LoanTypeEnum.isBond(drawBill.getString("loantype"))) {
				interestType = reCalInterestType(loanContractBill, interestType);
			}
			// 提款单可能没有合同
			DynamicObject contractBill = loanIdContractMap.get(loanId);
			// 按合同指定利率
			if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(adjustHeadInfo.getString("adjustele"))) {
				// 合同为固定利率或协定利率
				if (InterestTypeEnum.FIXED.getValue().equals(interestType)
						|| InterestTypeEnum.AGREE.getValue().equals(interestType)) {
					// 无需调整为浮动利率
					if (!isAdjustToFloat) {
						// The contract rate changes only when the new rate differs in value. For
						// example, 3.5 against 3.50 compares equal, so the contract is left
						// untouched. The draw bill's loanrate is still set below in every case.
						BigDecimal interestRate = adjustHeadInfo.getBigDecimal("interestrate");
						BigDecimal afterInterestrRate = adjustHeadInfo.getBigDecimal("afterinterestrate");
						// 合同利率不相等，才更新
						if (afterInterestrRate.compareTo(interestRate) != 0
								&& EmptyUtil.isNoEmpty(contractBill)) {
							contractBill.set("interestrate", afterInterestrRate);
						}
						BigDecimal afterLLoanRate = adjustEntryInfo.getBigDecimal("afterlloanrate");
						drawBill.set("loanrate", afterLLoanRate);
						writeBackLoanByFixed(adjustEntryInfo, drawBill);
					} else {
						// Converting a fixed rate to floating passes true, so every floating field
						// is copied even when unchanged.
						writeBackContractByFloat(adjustHeadInfo, contractBill, isAdjustToFloat);
						writeBackLoanByFloat(adjustEntryInfo, drawBill, isAdjustToFloat);
					}
				} else {
					// 合同为浮动利率
					writeBackContractByFloat(adjustHeadInfo, contractBill, isAdjustToFloat);
					writeBackLoanByFloat(adjustEntryInfo, drawBill, isAdjustToFloat);
				}

				// Applies after both the fixed and the floating branch: the contract and the draw
				// bill become floating and take the header's adjustment style, date and reset
				// days.
				if (isAdjustToFloat) {
					contractBill.set("interesttype", InterestTypeEnum.FLOAT.getValue());
					drawBill.set("interesttype", InterestTypeEnum.FLOAT.getValue());
					String rateAdjustStyle = adjustHeadInfo.getString("rateadjuststyle");
					contractBill.set("rateadjuststyle", rateAdjustStyle);
					drawBill.set("rateadjuststyle", rateAdjustStyle);
					Date rateAdjustDate = adjustHeadInfo.getDate("rateadjustdate");
					contractBill.set("rateadjustdate", rateAdjustDate);
					drawBill.set("rateadjustdate", rateAdjustDate);

					// Settlement mode and plan are also written back to the draw bill here, still
					// subject to its zero opening-rate check.
					writeBackLoanByFixed(adjustEntryInfo, drawBill);
					// 期初显示的值，没有调过利率，回写固定利率转浮动利率结息计划
					if (BigDecimal.ZERO.compareTo(contractBill.getBigDecimal("startinterestrate")) == 0) {
						contractBill.set("interestsettledplan",
								adjustHeadInfo.getDynamicObject("interestsettledplan"));
					}
					// 调整为浮动利率则需回写 利率重定日
					int rateResetDays = adjustHeadInfo.getInt("rateresetdays");
					contractBill.set("rateresetdays", rateResetDays);
					drawBill.set("rateresetdays", rateResetDays);
				}
				// 按借款单指定利率
			} else {
				// In draw-bill mode the contract is never edited; the floating path here passes
				// false, so only changed draw-bill values are copied.
				if (InterestTypeEnum.FIXED.getValue().equals(interestType)
						|| InterestTypeEnum.AGREE.getValue().equals(interestType)) {
					BigDecimal lLoanRate = adjustEntryInfo.getBigDecimal("lloanrate");
					BigDecimal afterLLoanRate = adjustEntryInfo.getBigDecimal("afterlloanrate");
					// 有调整，才更新
					if (afterLLoanRate.compareTo(lLoanRate) != 0) {
						// Unlike contract mode, loanrate is written here only when the rate
						// actually changed.
						drawBill.set("loanrate", afterLLoanRate);
					}
					writeBackLoanByFixed(adjustEntryInfo, drawBill);
				} else {
					// 合同为浮动利率
					writeBackLoanByFloat(adjustEntryInfo, drawBill, false);
				}
			}
			// A history row is written for every processed draw bill, whichever branch ran.
			genLoanRateAdjustEntry(adjustHeadInfo, adjustEntryInfo, drawBill);
		}
	}
	
	// 调整合同浮动利率
	private static void writeBackContractByFloat(DynamicObject adjustHeadInfo, DynamicObject contractBill, boolean isAdjustToFloat) {
		// 提款单没有合同
		if (EmptyUtil.isEmpty(contractBill)) {
			// With no contract, as in draw-bill mode or for an unmatched id, the method changes
			// nothing.
			return;
		}
		// 利率符号
		String rateSign = adjustHeadInfo.getString("ratesign");
		// Each pair below follows one rule: the after value is copied when it differs from the
		// before value or when converting to floating, so a conversion writes every field even
		// when the values are equal.
		String afterRateSign = adjustHeadInfo.getString("afterratesign");
		// 没有调整，就不更新
		if (!afterRateSign.equals(rateSign) || isAdjustToFloat) {
			contractBill.set("ratesign", afterRateSign);
		}

		// 利率浮动点
		BigDecimal rateFloatPoint = adjustHeadInfo.getBigDecimal("ratefloatpoint");
		BigDecimal afterRateFloatPoint = adjustHeadInfo.getBigDecimal("afterratefloatpoint");
		// 没有调整，就不更新
		if (afterRateFloatPoint.compareTo(rateFloatPoint) != 0 || isAdjustToFloat) {
			contractBill.set("ratefloatpoint", afterRateFloatPoint);
		}

		// 利率调整周期类型
		String rateAdjustKey = adjustHeadInfo.getString("rateadjustkey");
		String afterRateAdjustKey = adjustHeadInfo.getString("afterrateadjustkey");
		// 没有调整，就不更新
		if (!afterRateAdjustKey.equals(rateAdjustKey) || isAdjustToFloat) {
			contractBill.set("rateadjustcycletype", afterRateAdjustKey);
		}

		// 利率调整周期
		Integer rateAdjustVal = adjustHeadInfo.getInt("rateadjustval");
		Integer afterRateAdjustVal = adjustHeadInfo.getInt("afterrateadjustval");
		// 没有调整，就不更新
		if (afterRateAdjustVal.compareTo(rateAdjustVal) != 0 || isAdjustToFloat) {
			contractBill.set("rateadjustcycle", afterRateAdjustVal);
		}
		// 参考利率
		DynamicObject refRate = adjustHeadInfo.getDynamicObject("refrate");
		DynamicObject afterRefRate = adjustHeadInfo.getDynamicObject("afterrefrate");
		// 没有调整，就不更新
		if (!afterRefRate.equals(refRate) || isAdjustToFloat) {
			// Only the referenced rate's primary key is stored in referencerate.
			contractBill.set("referencerate", afterRefRate.getPkValue());
		}
		// The issofrrate flag is copied on every call, without a change check.
		contractBill.set("issofrrate", adjustHeadInfo.getBoolean("issofrrate"));
	}
	
	// 调整提款单浮动利率
	private static void writeBackLoanByFloat(DynamicObject adjustEntryInfo, DynamicObject drawBill,
			boolean isAdjustToFloat) {
		// 利率符号
		String lRateSign = adjustEntryInfo.getString("lratesign");
		// Follows the same rule as writeBackContractByFloat, using the entry's l-prefixed fields
		// and writing to the same field names on the draw bill.
		String afterLRateSign = adjustEntryInfo.getString("afterlratesign");
		// 利率符号有调整或调整为浮动利率
		if (!afterLRateSign.equals(lRateSign) || isAdjustToFloat) {
			drawBill.set("ratesign", afterLRateSign);
		}
		// 利率浮动点
		BigDecimal lrateFloatPoint = adjustEntryInfo.getBigDecimal("lratefloatpoint");
		BigDecimal afterLRateFloatPoint = adjustEntryInfo.getBigDecimal("afterlratefloatpoint");
		// 利率浮动点有调整或调整为浮动利率
		if (afterLRateFloatPoint.compareTo(lrateFloatPoint) != 0 || isAdjustToFloat) {
			drawBill.set("ratefloatpoint", afterLRateFloatPoint);
		}

		// 利率调整周期类型
		String lRateAdjustKey = adjustEntryInfo.getString("lrateadjustkey");
		String afterLRateAdjustKey = adjustEntryInfo.getString("afterlrateadjustkey");
		// 利率调整周期类型有调整或调整为浮动利率
		if (!afterLRateAdjustKey.equals(lRateAdjustKey) || isAdjustToFloat) {
			drawBill.set("rateadjustcycletype", afterLRateAdjustKey);
		}
		// 利率调整周期
		BigDecimal lRateAdjustVal = adjustEntryInfo.getBigDecimal("lrateadjustval");
		// The cycle length is read as a BigDecimal here, whereas the contract side reads it as an
		// int.
		BigDecimal afterLRateAdjustVal = adjustEntryInfo.getBigDecimal("afterlrateadjustval");
		// 利率调整周期有调整或调整为浮动利率
		if (afterLRateAdjustVal.compareTo(lRateAdjustVal) != 0 || isAdjustToFloat) {
			drawBill.set("rateadjustcycle", afterLRateAdjustVal);
		}
		// 参考利率
		DynamicObject lRefRate = adjustEntryInfo.getDynamicObject("lrefrate");
		DynamicObject afterLRefRate = adjustEntryInfo.getDynamicObject("afterlrefrate");
		// 参考利率有调整或调整为浮动利率
		if (!afterLRefRate.equals(lRefRate) || isAdjustToFloat) {
			drawBill.set("referencerate", afterLRefRate.getPkValue());
		}
		// lissofrrate is copied on every call, without a change check.
		drawBill.set("issofrrate", adjustEntryInfo.getBoolean("lissofrrate"));
	}

	// 利率回写后记录历史利率分录
	static void genLoanRateAdjustEntry(DynamicObject adjustInfo, DynamicObject adjustEntryInfo, DynamicObject drawBill) {
		// History rows are matched by id to the adjustment entry, so re-applying the same
		// adjustment overwrites its row instead of adding a second one.
		DynamicObjectCollection rateHistorys = drawBill.getDynamicObjectCollection("ratehistory_entry");
		DynamicObject rateAdjustEntryDo = null;
		// 新增的分录进行追加，以前有的进行覆盖
		for (DynamicObject entryDo : rateHistorys) {
			if (entryDo.getLong("id") == adjustEntryInfo.getLong("id")) {
				entryDo.set("rh_effectdate", adjustEntryInfo.getDate("ladjusteffectdate"));
				entryDo.set("rh_rateadjno", adjustInfo.getString("billno"));
				entryDo.set("rh_modifier", RequestContext.get().getCurrUserId());
				entryDo.set("rh_modifydate", DateUtils.getCurrentTime());
				rateAdjustEntryDo = entryDo;
				break;
			}
		}
		if (rateAdjustEntryDo == null) {
			rateAdjustEntryDo = rateHistorys.addNew();
			rateAdjustEntryDo.set("rh_effectdate", adjustEntryInfo.getDate("ladjusteffectdate"));
			// The new row takes the adjustment entry's id, which is what lets the loop above find
			// it on a later run.
			rateAdjustEntryDo.set("id", adjustEntryInfo.getLong("id"));
			rateAdjustEntryDo.set("rh_rateadjno", adjustInfo.getString("billno"));
			rateAdjustEntryDo.set("rh_modifier", RequestContext.get().getCurrUserId());
			rateAdjustEntryDo.set("rh_modifydate", DateUtils.getCurrentTime());
		}
	}

	// 按债券类型重新计算利率类型
	public static String reCalInterestType(DynamicObject loanContractBill, String interestType) {
		// Example: bondtype floatratebond gives FLOAT, fixedratebond or zerocouponbond gives
		// FIXED, and any other bond type returns the interest type passed in.
		String bondType = loanContractBill.getString("bondtype");
		String resIntType = interestType;
		switch (bondType) {

		case "floatratebond":
			resIntType = InterestTypeEnum.FLOAT.getValue();
			break;
		case "fixedratebond":
		case "zerocouponbond":
			resIntType = InterestTypeEnum.FIXED.getValue();
			break;
		default:
			break;
		}
		return resIntType;
	}
	

	// 提款单回写结息方式和结息计划
	private static void writeBackLoanByFixed(DynamicObject adjustInfo, DynamicObject loanBill) {
		// Only draw bills whose startloanrate is zero get their settlement fields replaced; any
		// other value leaves both fields unchanged.
		if (BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("startloanrate")) == 0) {
			String settleIntMode = adjustInfo.getString("lsettleintmode");
			DynamicObject interestSettledPlan = adjustInfo.getDynamicObject("linterestsettledplan");
			// Within that case, the settlement mode is written only for repayment ways accepted by
			// isZdyhk, while the plan is always written.
			if (RepaymentWayEnum.isZdyhk(loanBill.getString("repaymentway"))) {
				loanBill.set("settleintmode", settleIntMode);
			}
			loanBill.set("interestsettledplan", interestSettledPlan);
		}
	}
}
