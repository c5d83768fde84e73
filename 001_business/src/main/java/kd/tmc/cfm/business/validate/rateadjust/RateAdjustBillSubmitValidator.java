/*
 * Checks rate adjustment bills on submit and adds error messages to each bill instead of throwing.
 * validate walks each bill's entries that are ticked for adjustment. For each one it runs field
 * and date checks through checkRateAdjustDate, validateMustInput and the RateAdjustHelper
 * in-progress lookups. For each loan that passes, it records the id, number, owning entity and
 * effective date in shared maps. Once every bill is read, it loads existing rate adjustments,
 * extensions and loan bills for the collected loans in one batch and compares each recorded
 * effective date with their dates. Contract end-date and settlement-plan checks run once per bill,
 * after that bill's entries.
 */
package kd.tmc.cfm.business.validate.rateadjust;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利率调整单提交校验
 */
public class RateAdjustBillSubmitValidator extends AbstractTmcBizOppValidator {
	
	/**
	 * Lists the header and entry fields that validate and its helpers read. The entry.* keys are
	 * read row by row, and the header keys are read by isAdjustToFloatValidate and
	 * validateMustInput.
	 */
	@Override
	public List<String> getSelector() {
        List<String> selectors = new ArrayList<>(10);
        selectors.add("billstatus");
        selectors.add("loancontractbill");
        selectors.add("adjustele");
        selectors.add("refrate");
        selectors.add("rateadjustkey");
        selectors.add("rateadjustval");
        selectors.add("ratesign");
        selectors.add("interestrate");
        selectors.add("ratefloatpoint");
        selectors.add("afterrefrate");
        selectors.add("afterrateadjustkey");
        selectors.add("afterrateadjustval");
        selectors.add("afterratesign");
        selectors.add("afterinterestrate");
        selectors.add("afterratefloatpoint");
        selectors.add("adjusteffectdate");
        selectors.add("datasource");
        selectors.add("isadjusttofloat");
        selectors.add("rateadjuststyle");
        selectors.add("rateadjustdate");
        selectors.add("settleintmode");
        selectors.add("interestsettledplan");
        selectors.add("entry");
        selectors.add("entry.lloanrate");
        selectors.add("entry.lratesign");
        selectors.add("entry.lratefloatpoint");
        selectors.add("entry.afterlloanrate");
        selectors.add("entry.afterlratesign");
        selectors.add("entry.afterlratefloatpoint");
        selectors.add("entry.ldrawbill");
        selectors.add("entry.lisadjust");
        selectors.add("entry.lsettleintmode");
        selectors.add("entry.linterestsettledplan");
        selectors.add("entry.lrateadjustdate");
        //匹配SOFR基准利率
        selectors.add("entry.lissofrrate");
        //利率调整调整方式
        selectors.add("entry.loanrateadjuststyle");
        //基准利率/后基准利率(基准利率名称/后基准利率名称)
        selectors.add("entry.lrefrate");
        selectors.add("entry.afterlrefrate");
        //利率调整调整方式周期键/值
        selectors.add("entry.lrateadjustkey");
        selectors.add("entry.lrateadjustval");
        //后利率调整调整方式周期键/值
        selectors.add("entry.afterlrateadjustkey");
        selectors.add("entry.afterlrateadjustval");
        //利率调整对应生效日期
        selectors.add("entry.ladjusteffectdate");
        return selectors;
    }

    /**
     * Works in two passes. The first loop checks each adjusted entry on its own and fills the
     * maps. The batch checks afterwards cover only loans whose entry reached the end of that loop,
     * and use the loan number to find the bill entity that gets each error.
     */
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
    	// Keyed by loan number. If two bills in one batch adjust the same loan, the later bill
    	// replaces the earlier one and receives any batch-check errors.
    	Map<String,ExtendedDataEntity> loanNoEntityMap = new HashMap<>(16);
    	Map<Long,String> loanIdNoMap = new HashMap<>(16);
    	List<Long> loanIds = new ArrayList<>(16);
    	List<String> loanNos = new ArrayList<>(16);
    	Map<String,Date> loanNoAdjustDateMap = new HashMap<>(16);
    	// Reassigned from each bill, so the batch queries and loan name after the loop use the
    	// data source of the last bill in the array. The CFM value remains only when the array is
    	// empty.
    	String dataSource = DataSourceEnum.CFM.getValue();
    	for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject adjustBill = dataEntity.getDataEntity();
			dataSource = adjustBill.getString("datasource");
			DynamicObjectCollection entrys = adjustBill.getDynamicObjectCollection("entry");
			for (DynamicObject entry : entrys) {
				 if(!entry.getBoolean("lisadjust")){
                    //没有勾选调整
                    continue;
                 }
				 DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
				 // The loan's id and number come from the entry's ldrawbill reference, and both
				 // key the maps filled at the end of this loop.
				 long loanId = loanBill.getLong("id");
				 String loanNo = loanBill.getString("number");
				 Date adjustDate = entry.getDate("ladjusteffectdate");
				 String loanName = CfmBillCommonHelper.getLoanNameByDataSource(dataSource);
				 // Skipping here keeps a null date out of loanNoAdjustDateMap, whose values are
				 // compared with compareTo in every batch check.
				 if(EmptyUtil.isEmpty(adjustDate)) {
					 addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_1.loadKDString(loanName, loanNo));
					 continue;
				 }
				 boolean isAdjustToFloat = adjustBill.getBoolean("isadjusttofloat");
				 // A true result means a date error was already added. continue then leaves this
				 // loan out of the maps, so none of the batch date checks run for it.
				 if(checkRateAdjustDate(dataEntity,entry,isAdjustToFloat)) {
					 continue;
				 }
				 if(!InterestTypeEnum.isFloat(loanBill.getString("interesttype")) && !isAdjustToFloat) {
					 if(isAdjustToFloat) {
						 //调整为浮动利率校验--如果有部分出账单调整为浮动利率的那么就全部单据都必录
						 validateMustInput(dataEntity);
					 }
				 } else {
					 // Reached when the loan is already floating or the bill converts it to
					 // floating; both cases need an after-adjustment reference rate on the entry.
					 if(!InterestTypeEnum.isFloat(loanBill.getString("interesttype")) && isAdjustToFloat) {
						 //调整为浮动利率校验--如果有部分出账单调整为浮动利率的那么就全部单据都必录
						 validateMustInput(dataEntity);
					 }
					 if(EmptyUtil.isEmpty(entry.getDynamicObject("afterlrefrate"))) {
						 addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_11.loadKDString(loanName,loanNo));
						 continue;
					 }
					 // This reads the adjustment style stored on the loan bill, not the entry's
					 // loanrateadjuststyle that checkRateAdjustDate tests.
					 if(RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"))) {
						 if(EmptyUtil.isEmpty(entry.getString("afterlrateadjustkey"))) {
							 addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_12.loadKDString(loanName,loanNo));
							 continue;
						 }
						 if(EmptyUtil.isEmpty(entry.getInt("afterlrateadjustval"))) {
							 addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_13.loadKDString(loanName,loanNo));
							 continue;
						 }
					 }
				 }
				 // These three lookups take the whole adjustBill rather than the entry, so they
				 // run again for each adjusted entry of the bill. Only the first on-way apply's
				 // billno is put into the message.
				 AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
				 if(RateAdjustHelper.validateLoanBillHasInDoingRepay(adjustBill)) {
					 addErrorMessage(dataEntity, bizResource.checkExtLoanBillHasInDoingRepay());
				 }
				 if(RateAdjustHelper.validateLoanBillHasInDoingInt(adjustBill)) {
					 addErrorMessage(dataEntity, bizResource.checkExtLoanBillHasInDoingInt());
				 }
				 DynamicObjectCollection onWayApplys = RateAdjustHelper.validateOnWayApply(adjustBill);
				 if(EmptyUtil.isNoEmpty(onWayApplys)) {
					 addErrorMessage(dataEntity, String.format(bizResource.checkExtOnWayLoanBillApply(), onWayApplys.get(0).getString("billno")));
				 }
				 // Only entries that passed every continue above reach these puts, so the batch
				 // checks ignore entries that already failed.
				 loanNoEntityMap.put(loanNo, dataEntity);
				 loanIdNoMap.put(loanId, loanNo);
				 loanIds.add(loanId);
				 loanNos.add(loanNo);
				 loanNoAdjustDateMap.put(loanNo, adjustDate);
			}
			// Bill-level checks, run once per bill after its entries. checkInterestSettledPlan
			// walks all entries again by itself.
			isAdjustToFloatValidate(dataEntity,adjustBill);
			checkInterestSettledPlan(dataEntity,adjustBill);
		}
    	//调整生效日须晚于已有利率调整单的生效日
    	DynamicObjectCollection rateAdjustBills = RateAdjustHelper.getRateAdjustBills(loanIds);
    	DynamicObjectCollection extendBills = RateAdjustHelper.getExtendBills(loanNos,dataSource);
    	DynamicObjectCollection loanBills = LoanBillDAOHelper.getLoanBillByIds(loanIds);
    	String loanName = CfmBillCommonHelper.getLoanNameByDataSource(dataSource);
    	// Maps each loan id to a date taken from its existing rate adjustment bills. The new
    	// effective date must be strictly later: both on the same day gives compareTo 0 and an
    	// error.
    	Map<Long, Date> loanIdDateMap = RateAdjustHelper.getLoanIdDateMap(rateAdjustBills);
    	for (Map.Entry<Long, Date> entry : loanIdDateMap.entrySet()) {
			Long loanId = entry.getKey();
			String loanNo = loanIdNoMap.get(loanId);
			// loanIdNoMap turns the id back into the number under which the effective date and
			// entity were stored.
			if(loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) <= 0) {
				String dateStr = DateUtils.formatString(entry.getValue(), "yyyy-MM-dd");
				addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_2.loadKDString(loanName,loanNo,dateStr));
			}
		}
    	//1、展期单
    	Map<String, Date> loanNoDateMap = RateAdjustHelper.getLoanNoDateMap(extendBills);
    	// Same strict rule against extension bills, which are keyed by loan number directly.
    	for (Map.Entry<String, Date> entry : loanNoDateMap.entrySet()) {
			String loanNo = entry.getKey();
			if(loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) <= 0) {
				String dateStr = DateUtils.formatString(entry.getValue(), "yyyy-MM-dd");
				addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_3.loadKDString(loanName,loanNo,dateStr));
			}
		}
    	//2、利率调整生效日期须晚于已付息日期
    	Map<Long, Date> loanIdPayIntDateMap = RateAdjustHelper.getLoanIdPayIntDateMap(loanBills);
    	// An effective date on or before the interest-paid date fails, equal days included.
    	for (Map.Entry<Long, Date> entry : loanIdPayIntDateMap.entrySet()) {
			Long loanId = entry.getKey();
			String loanNo = loanIdNoMap.get(loanId);
			if(loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) <= 0) {
				String dateStr = DateUtils.formatString(entry.getValue(), "yyyy-MM-dd");
				addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_4.loadKDString(loanName,loanNo,loanName,dateStr));
			}
		}
    	//3、利率调整生效日期早于起息日没有意义,不予支持
    	Map<String, Date> loanNoStartIntDateMap = getLoanNoStartIntDateMap(loanBills);
    	// Uses < 0, so an effective date equal to the start interest date passes, unlike the
    	// checks above where equality fails.
    	for (Map.Entry<String, Date> entry : loanNoStartIntDateMap.entrySet()) {
			String loanNo = entry.getKey();
			if(loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) < 0) {
				String dateStr = DateUtils.formatString(entry.getValue(), "yyyy-MM-dd");
				addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_5.loadKDString(loanName,loanNo,loanName,dateStr));
			}
		}
    	//4、利率调整生效日等于或晚于提款单到期日不支持
    	Map<String, Date> loanNoExpireDateMap = getLoanNoExpireDateMap(loanBills);
    	// ">= 0" means the effective date must fall strictly before the expiry.
    	// getLoanNoExpireDateMap already put the renewal expiry in place of the original when one
    	// is set.
    	for (Map.Entry<String, Date> entry : loanNoExpireDateMap.entrySet()) {
			String loanNo = entry.getKey();
			if(loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) >= 0) {
				String dateStr = DateUtils.formatString(entry.getValue(), "yyyy-MM-dd");
				addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_6.loadKDString(loanName,loanNo,loanName,dateStr));
			}
		}
    }

	/**
	 * Runs only when the whole bill converts to floating. The header effective date must fall
	 * before the contract end date, and a renewal expiry date takes the end date's place when
	 * present. Nothing is checked when there is no end date or the contract is flagged as having
	 * no fixed term.
	 */
	private void isAdjustToFloatValidate(ExtendedDataEntity dataEntity, 
			DynamicObject adjustBill) {
		if(!adjustBill.getBoolean("isadjusttofloat")) {
			return;
		}
		DynamicObject loanContractBill = adjustBill.getDynamicObject("loancontractbill");
		Date adjustEffectDate = adjustBill.getDate("adjusteffectdate");
		Date endDate = loanContractBill.getDate("enddate");
		Date renewalExpireDate = loanContractBill.getDate("renewalexpiredate");
		if(EmptyUtil.isNoEmpty(renewalExpireDate)) {
			//续签到期日优先级高于原到期日
			endDate = renewalExpireDate;
		}
		//贷款合同为无固定期限时，不校验调整生效日是否晚于到期日
		if(!EmptyUtil.isEmpty(endDate) 
				&& adjustEffectDate.compareTo(endDate) >= 0 && !getIsNoTerm(loanContractBill)) {
			String contractName = CfmBillCommonHelper.getContractNameByDataSource(adjustBill.getString("datasource"));
			String dateStr = DateUtils.formatString(endDate, "yyyy-MM-dd");
			addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_7.loadKDString(contractName, dateStr));
		}
	}
	
	/**
	 * Reads isnofixedterm only when the contract's type declares that property. Contract types
	 * without it count as having a fixed term rather than failing on an unknown field.
	 */
	private boolean getIsNoTerm(DynamicObject loanContractBill) {
	    boolean isNoTerm = false;
	    DataEntityPropertyCollection properties = loanContractBill.getDynamicObjectType().getProperties();
	    if(properties.containsKey("isnofixedterm")) {
	    	isNoTerm = loanContractBill.getBoolean("isnofixedterm");
	    }
	    return isNoTerm;
	}
	
	/**
	 * Maps loan number (billno) to start interest date. A null start date is still stored under
	 * its number.
	 */
	private HashMap<String, Date> getLoanNoStartIntDateMap(DynamicObjectCollection loanBills) {
		HashMap<String, Date> loanNoStartIntDateMap = new HashMap<>(16);
		for (DynamicObject loanBill : loanBills) {
			String loanNo = loanBill.getString("billno");
			Date startIntDate = loanBill.getDate("startintdate");
			loanNoStartIntDateMap.put(loanNo, startIntDate);
		}
		return loanNoStartIntDateMap;
	}

	/**
	 * Prefers renewalexpiredate over expiredate. Loans with neither date are left out, so the
	 * expiry check in validate skips them.
	 */
	private HashMap<String, Date> getLoanNoExpireDateMap(DynamicObjectCollection loanBills) {
		HashMap<String, Date> loanNoExpireDateMap = new HashMap<>(16);
		for (DynamicObject loanBill : loanBills) {
			String loanNo = loanBill.getString("billno");
			Date expireDate = loanBill.getDate("expiredate");
			Date reExpireDate = loanBill.getDate("renewalexpiredate");
			expireDate = EmptyUtil.isEmpty(reExpireDate)?expireDate:reExpireDate;
			if(EmptyUtil.isNoEmpty(expireDate)) {
				loanNoExpireDateMap.put(loanNo, expireDate);
			}
		}
		return loanNoExpireDateMap;
	}

	// 是否有结息计划必录校验
	private void checkInterestSettledPlan(ExtendedDataEntity dataEntity, DynamicObject adjustBill) {
		// Requires a settlement plan for each adjusted entry whose loan is fixed or agreed rate,
		// has startloanrate and loanrate both equal to zero, repays in one of the three listed
		// ways, and uses the gdpljx settlement mode.
		boolean isAdjustToFloat = adjustBill.getBoolean("isadjusttofloat");
		String loanName = CfmBillCommonHelper.getLoanNameByDataSource(adjustBill.getString("datasource"));
		DynamicObjectCollection entrys = adjustBill.getDynamicObjectCollection("entry");
		// Loops every entry, unticked ones included; lisadjust is tested inside the conditions
		// below.
		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject entry = entrys.get(i);
			DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
			String loanNo = loanBill.getString("number");
			// 调整后利率
			BigDecimal afterLLoanRate = entry.getBigDecimal("afterlloanrate");
			BigDecimal startInterestRate = loanBill.getBigDecimal("startloanrate");
			BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
			String settleIntMode = entry.getString("lsettleintmode");
			String repaymentWay = loanBill.getString("repaymentway");
			String interestType = loanBill.getString("interesttype");
			DynamicObject interestSettledPlan = entry.getDynamicObject("linterestsettledplan");
			List<String> intPlanWays = Lists.newArrayList(RepaymentWayEnum.bqhbdqhx.getValue(),
					RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.zdyhk.getValue());
			boolean isAdjust = entry.getBoolean("lisadjust");
			boolean isNotFloat = InterestTypeEnum.FIXED.getValue().equals(interestType) ||
							 InterestTypeEnum.AGREE.getValue().equals(interestType);
			// True only when the start rate and the current loan rate both compare equal to zero.
			boolean isNot0Rate = BigDecimal.ZERO.compareTo(startInterestRate) == 0 &&
							 	 BigDecimal.ZERO.compareTo(loanRate) == 0;
			boolean isGdpljx = intPlanWays.contains(repaymentWay) && SettleIntModeEnum.isGdpljx(settleIntMode);
			boolean isEmpty = EmptyUtil.isEmpty(interestSettledPlan);
			// When the bill converts to floating, the plan is required whatever the new rate.
			// Otherwise it is required only if the rate after adjustment is non-zero. Example: a
			// zero-rate fixed loan with after rate 0 passes, while the same loan with a non-zero
			// after rate and no plan fails.
			if (isAdjustToFloat) {
				if (isAdjust && isNotFloat && isNot0Rate && isGdpljx && isEmpty) {
					addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_8.loadKDString(loanName, loanNo));
				}
			} else {
				// 利率调整后的利率不为0
				if (isAdjust && isNotFloat && isNot0Rate && isGdpljx && isEmpty 
						&& BigDecimal.ZERO.compareTo(afterLLoanRate) != 0) {
					addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_8.loadKDString(loanName, loanNo));
				}
			}
		}
	}

	/**
	 * 出账单的利率调整日期不能早于利率调整生效日，且须早于出账单到期日
	 * @param dataEntity
	 * @param entry
	 * @param isAdjustToFloat 
	 * @return 校验不通过时返回true
	 */
	private boolean checkRateAdjustDate(ExtendedDataEntity dataEntity,
			DynamicObject entry, boolean isAdjustToFloat) {
		// Returns true after adding an error, which makes validate skip the rest of that entry. It
		// applies only to cyclic entries on a floating loan, or on any loan when the bill converts
		// to floating. It passes when no rate adjustment date is entered. Otherwise that date must
		// be on or after the effective date and strictly before the loan expiry, with the renewal
		// expiry preferred.
		DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
		if(RateAdjustStyleEnum.isCycle(entry.getString("loanrateadjuststyle")) && 
				(InterestTypeEnum.isFloat(loanBill.getString("interesttype")) || isAdjustToFloat)) {
			Date rateAdjustDate = entry.getDate("lrateadjustdate");
			if (EmptyUtil.isEmpty(rateAdjustDate)) {
				return false;
			}
			Date adjustEffectDate = entry.getDate("ladjusteffectdate");
			Date expireDate = loanBill.getDate("expiredate");
			Date renewalExpireDate = loanBill.getDate("renewalexpiredate");
			if(EmptyUtil.isNoEmpty(renewalExpireDate)) {
				expireDate = renewalExpireDate;
			}
			//时间维度 保留年月日
			rateAdjustDate = DateUtils.getDataFormat(rateAdjustDate, true);
			adjustEffectDate = DateUtils.getDataFormat(adjustEffectDate, true);
			expireDate = DateUtils.getDataFormat(expireDate, true);
			String loanNo = loanBill.getString("number");
			String loanName = CfmBillCommonHelper.getLoanNameByDataSource(loanBill.getString("datasource"));
			// Compared after truncation to the day, so a rate adjustment date on the effective day
			// passes even if the times differ. An adjustment date on the expiry day fails at the
			// next check.
			if(rateAdjustDate.compareTo(adjustEffectDate) < 0) {
				String dateStr = DateUtils.formatString(adjustEffectDate, "yyyy-MM-dd");
				addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_9.loadKDString(loanName,loanNo,dateStr));
				return true;
			}
			if(rateAdjustDate.compareTo(expireDate) >= 0) {
				String dateStr = DateUtils.formatString(expireDate, "yyyy-MM-dd");
				addErrorMessage(dataEntity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_10.loadKDString(loanName,loanNo,dateStr));
				return true;
			}
		}
		return false;
	}
	/**
	 * 调整为浮动利率校验--如果有部分出账单调整为浮动利率的那么就全部单据都必录
	 * @param entity
	 */
	private void validateMustInput(ExtendedDataEntity entity) {
		// Checks header fields, not entry fields. A missing adjustment style gives one message; a
		// cyclic style missing its key, value or adjustment date gives another; a missing after
		// sign or reference rate gives a third. The caller invokes this once per qualifying entry,
		// so one bill can receive the same messages more than once.
		DynamicObject adjustBill = entity.getDataEntity();
		DynamicObject afterRefRate = adjustBill.getDynamicObject("afterrefrate");
		String rateAdjustStyle = adjustBill.getString("rateadjuststyle");
		String afterRateAdjustKey = adjustBill.getString("afterrateadjustkey");
		int afterRateAdjustVal = adjustBill.getInt("afterrateadjustval");
		Date rateAdjustDate = adjustBill.getDate("rateadjustdate");
		String afterratesign = adjustBill.getString("afterratesign");
		if (EmptyUtil.isEmpty(rateAdjustStyle)) {
			addErrorMessage(entity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_14.loadKDString());
		} else if (RateAdjustStyleEnum.isCycle(rateAdjustStyle) 
				&& (EmptyUtil.isEmpty(afterRateAdjustKey) || EmptyUtil.isEmpty(afterRateAdjustVal) || EmptyUtil.isEmpty(rateAdjustDate))) {
				addErrorMessage(entity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_16.loadKDString());
		}
		if(EmptyUtil.isEmpty(afterratesign) || EmptyUtil.isEmpty(afterRefRate)) {
			addErrorMessage(entity, CfmBusinessResourceEnum.RateAdjustBillSubmitValidator_15.loadKDString());
		}
	}
}
