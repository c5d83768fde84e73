/*
 * Checks extension bills on save, where the opName hook returns "save" unless a subclass overrides
 * it. All checks are bypassed when the byInit option is "true". For each bill,
 * ExtendHelper.isExtendAllowed runs first, and a refusal adds its message and skips the rest.
 * Otherwise the header term dates, the renewal interest fields, each loan-bill entry and any
 * in-progress application for the entries' loan bills are checked in turn. Every failed rule adds
 * its own error, so one bill can collect several.
 */
package kd.tmc.cfm.business.validate.extendbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.DefaultProductFactoryHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Descripotion 校验展期单:1.展期期限;2.利率信息;3.借款单;4.在途的展期申请单
 */
public class ExtendBillSaveValidator extends AbstractTmcBizOppValidator {
	
	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("ratetype");
		sic.add("ratedeadline");
		sic.add("ratesign");
		sic.add("ratefloatpoint");
		sic.add("renewalinteresttype");
		sic.add("rateadjuststyle");
		sic.add("rateadjustcycle");
		sic.add("loanbilllist");
		sic.add("datasource");
		sic.add("loanbilllist.drawbillno");
		sic.add("loanbilllist.lrenewalexpiredate");
		sic.add("loanbilllist.isrenewal");
		sic.add("loanbilllist.expiredate");//原到期日
        sic.add("loanbilllist.exrateadjustdate");//调整利率起始日期
        sic.add("loanbilllist.e_prevrenewalexpiredate");//展期前到期日
        sic.add("loanbilllist.interesttype");
        sic.add("loanbilllist.lreferencerate");
		sic.add("loanbilllist.loanrate");
		sic.add("loanbilllist.loandate");
        sic.add("loanbilllist.lisadjustinterestrate");
        sic.add("productfactory");
		sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("referencerate");
        sic.add("rateadjustcycletype");
        sic.add("isadjustinterestrate");
        sic.add("loantype");
		return sic;
	}
	
	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		// The option value is compared as a string; when the option is absent the default "false"
		// keeps validation on.
		if ("true".equals(getOption().getVariableValue("byInit", "false"))) return;
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject extendBill = dataEntity.getDataEntity();
			// The left value tells whether extension is allowed; the right value holds the message
			// shown when it is not.
			Pair<Boolean, String> result = ExtendHelper.isExtendAllowed(extendBill, "extend");
            if(!result.getLeft()){
                addErrorMessage(dataEntity, result.getRight());
                continue;
            }
            //   校验期限
            validateTerm(dataEntity,extendBill);
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(extendBill.getString("datasource"));
            //   校验利率信息
            validateInterestRate(dataEntity, extendBill, bizResource);
            validateLoanBill(dataEntity, extendBill,bizResource);
            validateOnWayApply(dataEntity,extendBill);

		}
	}

	/**
	 * Header term check, only when an extension expiry date is set. If the product factory, or the
	 * default one, forbids exceeding the term, the days from contract end to new expiry must not
	 * exceed the days from contract start to end. Separately, the new expiry is compared with the
	 * previous expiry.
	 */
	private void validateTerm(ExtendedDataEntity dataEntity,DynamicObject extendBill){
        DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(extendBill);
        Date renewalExpireDate = extendBill.getDate("renewalexpiredate");
        if(renewalExpireDate != null){
            if(!pfDO.getBoolean("iscanoverterm")){
                Date contractEndDate = extendBill.getDate("enddate");
                Date contractStartDate = extendBill.getDate("startdate");
                int contractDiffDays = DateUtils.getDiffDays(contractStartDate, contractEndDate);
                int extendDiffDays = DateUtils.getDiffDays(contractEndDate, renewalExpireDate);
                // Example: a 90-day contract with a 91-day extension fails, and a 90-day extension
                // passes.
                if(extendDiffDays > contractDiffDays){
                    addErrorMessage(dataEntity, ResManager.loadKDString("合同所选融资模型不允许展期期限超过借款期限，请修改展期后到期日期。",
                            "ExtendBillSaveValidator_01", "tmc-cfm-business", new Object[0]));
                }
            }
            Date prevRenewalExpireDate = extendBill.getDate("prevrenewalexpiredate");
            // Subtracting one turns a difference of 0 days into -1, so a difference of 0 raises
            // the error as well as negative ones.
            int renewalDateDiffDays = DateUtils.getDiffDays(prevRenewalExpireDate, renewalExpireDate)-1;
            if(renewalDateDiffDays<0){
                addErrorMessage(dataEntity, ResManager.loadKDString("展期后到期日必须大于等于展期前到期日。",
                        "ExtendBillSaveValidator_02", "tmc-cfm-business", new Object[0]));
            }
        }
    }

	/**
	 * Renewal rate checks run only when the rate is being adjusted, the renewal interest type is
	 * floating and opName returns "submit". Each missing field adds its own error. The cycle style
	 * also requires a cycle type and a positive cycle.
	 */
	private void validateInterestRate(ExtendedDataEntity dataEntity, DynamicObject extendBill, AbstractBizResource bizResource) {
        if(!extendBill.getBoolean("isadjustinterestrate")){
            return;
        }
		if(InterestTypeEnum.FLOAT.getValue().equals(extendBill.getString("renewalinteresttype"))){
			if(!"submit".equals(opName())){
				return;
			}
			if(EmptyUtil.isEmpty(extendBill.getString("rateadjuststyle"))){
				addErrorMessage(dataEntity,bizResource.getRateAdjustStyleNotNull());
			}
			if(EmptyUtil.isEmpty(extendBill.getString("ratesign"))){
				addErrorMessage(dataEntity,bizResource.getRatesignNotNull());
			}
			if(EmptyUtil.isEmpty(extendBill.getDynamicObject("referencerate"))){
				addErrorMessage(dataEntity,bizResource.getReferenceRateNotNull());
			}
			if(RateAdjustStyleEnum.CYCLE.getValue().equals(extendBill.getString("rateadjuststyle"))){
			    String rateAdjustCycleType = extendBill.getString("rateadjustcycletype");
			    if(EmptyUtil.isEmpty(rateAdjustCycleType)){
                    addErrorMessage(dataEntity,bizResource.getRateAdjustCycleTypeNotNull());
                }
				BigDecimal rateAdjustCycle = extendBill.getBigDecimal("rateadjustcycle");
				// Example: a cycle of 0 or -1 makes compareTo return 1 and adds the error; a cycle
				// of 3 returns -1 and passes.
				if(EmptyUtil.isEmpty(rateAdjustCycle) || BigDecimal.ZERO.compareTo(rateAdjustCycle) >= 0 ){
					addErrorMessage(dataEntity,bizResource.getRateAdjustCycleNotNull());
				}
			}
		}
	}

    /**
     * Per-entry checks. For bond data sources, floating-rate entries need a reference rate, and
     * fixed-rate entries that are flagged for adjustment must not have a zero loan rate. Renewal
     * entries need a new expiry date later than the previous one, within the loan term when the
     * product factory forbids exceeding it, and a valid rate adjust date.
     */
    protected void validateLoanBill(ExtendedDataEntity dataEntity, DynamicObject extendBill,AbstractBizResource bizResource) {
        DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
        for(DynamicObject entry:entrys){
            String loanBillNo = entry.getString("drawbillno");
            if(LoanTypeEnum.isBond(extendBill.getString("datasource"))){
                if (InterestTypeEnum.isFloat(entry.getString("interesttype"))) {
                    //并且基准利率为空
                    if(EmptyUtil.isEmpty(entry.getString("lreferencerate"))){
                        addErrorMessage(dataEntity,
                                CfmBusinessResourceEnum.ExtendBillSaveValidator_08.loadKDString());
                    }
                } else {
                    // compareTo ignores scale, so 0.00 counts as zero here just like 0.
                    if (new BigDecimal(0).compareTo(entry.getBigDecimal("loanrate")) == 0 && entry.getBoolean("lisadjustinterestrate")) {
                        addErrorMessage(dataEntity,CfmBusinessResourceEnum.ExtendBillSaveValidator_07.loadKDString(loanBillNo));
                    }
                }
            }
            if(entry.getBoolean("isrenewal")){
                //展期到期日,展期前到期日
                Date renewalExpireDate = entry.getDate("lrenewalexpiredate");
                Date prevRenewalExpireDate = entry.getDate("e_prevrenewalexpiredate");
                checkRateAdjustDate(dataEntity, entry);
                if(renewalExpireDate != null){
                    int diffDays = DateUtils.getDiffDays(prevRenewalExpireDate, renewalExpireDate);
                    // Unlike the header check, the raw difference is used, so a difference of 0
                    // days fails directly.
                    if(diffDays<=0){
                        addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_03.loadKDString(loanBillNo));
                    }
                    //融资模型不允许超期限时,展期天数不能超过借款期限
                    DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(extendBill);
                    if(!pfDO.getBoolean("iscanoverterm")){
                        Date loandate = entry.getDate("loandate");
                        Date expiredate = entry.getDate("expiredate");
                        int loanDiffDate = DateUtils.getDiffDays(loandate, expiredate);
                        // Example: a 180-day loan with a 200-day extension fails; a 180-day
                        // extension passes.
                        if(diffDays>loanDiffDate){
                            addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_04.loadKDString(loanBillNo));
                        }
                    }
                }else{
                    addErrorMessage(dataEntity,CfmBusinessResourceEnum.ExtendBillSaveValidator_05.loadKDString(loanBillNo));
                }
            }
        }
    }

    /**
     * A blank rate adjust date skips the check. Otherwise the date must not be before the previous
     * expiry date, and must not be after the new expiry date when that date is set, so both bounds
     * are inclusive.
     */
    private void checkRateAdjustDate(ExtendedDataEntity dataEntity, DynamicObject entry) {
        Date rateAdjustDate = entry.getDate("exrateadjustdate");
        if(EmptyUtil.isEmpty(rateAdjustDate)){
            return;
        }
        Date renewalExpireDate = entry.getDate("lrenewalexpiredate");
        Date prevRenewalExpireDate = entry.getDate("e_prevrenewalexpiredate");
        //调整利率起始日期≥展期前到期日
        if(rateAdjustDate.compareTo(prevRenewalExpireDate) < 0){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_09.loadKDString(entry.getString("drawbillno")));
        }
        //≤展期后到期日
        if(EmptyUtil.isNoEmpty(renewalExpireDate) && rateAdjustDate.compareTo(renewalExpireDate) > 0){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_10.loadKDString(entry.getString("drawbillno")));
        }
    }

    /**
     * 校验是否存在在途的展期申请单
     */
	protected void validateOnWayApply(ExtendedDataEntity dataEntity, DynamicObject extendBill) {

        // Bill numbers are taken from every entry, not only renewal ones, and duplicates are
        // merged by the set. When the helper finds any in-progress application, one error names
        // only the first one returned.
        DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
        Set<String> loanBillNos = entrys.stream().map(o->o.getString("drawbillno")).collect(Collectors.toSet());
        DynamicObjectCollection onWayApplys = LoanBillApplyHelper.queryOnWayApply(loanBillNos);
        if(onWayApplys.size()>0){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtendBillSaveValidator_11.loadKDString(onWayApplys.get(0).getString("billno")));
        }
    }

    /**
     * Hook compared with "submit" in validateInterestRate; returning "save" here keeps those
     * floating-rate field checks off.
     */
    protected String opName() {
		return "save";
	}

}
