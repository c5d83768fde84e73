/*
 * Validates an extension application on save or submit against its loan contract and product
 * settings. For each bill it runs four checks in a fixed order: whether an extension is allowed at
 * all, the extension term, the interest rate adjustment fields, and the per-loan entries. Errors
 * accumulate across the four checks. Inside the first check, each failure returns early.
 */
package kd.tmc.cfm.business.validate.extapplybill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.DefaultProductFactoryHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 展期申请单保存或提交校验器
 */
public class ExtApplyBillSaveOrSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("ratesign");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustcycle");
        selector.add("datasource");
        selector.add("productfactory");
        selector.add("renewalexpiredate");
        selector.add("referencerate");
        selector.add("rateadjustcycletype");
        selector.add("isadjustinterestrate");
        selector.add("loantype");
        selector.add("e_isrenewal");
        selector.add("e_lrenewalexpiredate");
        selector.add("e_prevrenewalexpiredate");
        selector.add("e_loanbill");
        selector.add("loans");
        selector.add("e_exrateadjustdate");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject extApplyBill = dataEntity.getDataEntity();
            // 合同f7
            DynamicObject contractF7 = extApplyBill.getDynamicObject("loancontractbill");
            // The bill's datasource selects the resource object that supplies the interest rate
            // error texts used in validateInterestRate.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(extApplyBill.getString("datasource"));
            // All four checks run for every bill, whatever errors the earlier ones add.
            validateIsAllowedExt(dataEntity, extApplyBill, contractF7);
            validateTerm(dataEntity, extApplyBill, contractF7);
            validateInterestRate(dataEntity, extApplyBill, contractF7, bizResource);
            validateLoanBill(dataEntity, extApplyBill);
        }
    }

    /**
     * Stops at the first failure. A product that cannot be deferred skips the in-progress and
     * count checks, and an in-progress bill skips the count check.
     */
    private void validateIsAllowedExt(ExtendedDataEntity dataEntity, DynamicObject extApplyBill, DynamicObject contractF7) {
        // 标准产品检查
        DynamicObject pf = extApplyBill.getDynamicObject("productfactory");
        // With no product factory on the bill, this check is skipped and the default limit below
        // applies.
        if (EmptyUtil.isNoEmpty(pf) && !pf.getBoolean("iscandefer")){
            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_1.loadKDString());
            return;
        }
        
        long contractId = contractF7.getLong("id");
        // 检查该合同下是否有进行中的展期单
        QFilter conFilter = new QFilter("sourcebillid", "=", contractId);
        // Counts extension bills for the same contract that are in SAVE or SUBMIT status, or
        // audited but not yet confirmed, other than a bill whose id equals this application's id.
        QFilter extendBillQF = new QFilter("billstatus", "in", new Object[] {BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue() });
        QFilter unconfirmStatus = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        unconfirmStatus.and("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
        extendBillQF = extendBillQF.or(unconfirmStatus);
        extendBillQF = extendBillQF.and(conFilter);
        // 排除当前展期申请单
        QFilter excludeQF = new QFilter("id", "!=", extApplyBill.getLong("id"));
        extendBillQF = extendBillQF.and(excludeQF);
        int ongoningBillCount = TmcDataServiceHelper.count("cfm_contractextendbill", extendBillQF.toArray());
        if (ongoningBillCount > 0) {
            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_2.loadKDString());
            return;
        }
        
        // 检查合同展期次数是否超限
        int renewalLimit = 99;
        // With no product, or no defermaxcount on it, the limit stays at 99.
        if (EmptyUtil.isNoEmpty(pf)) {
            Integer renewalLimitObj = pf.getInt("defermaxcount");
            if (EmptyUtil.isNoEmpty(renewalLimitObj)) {
                renewalLimit = renewalLimitObj;
            }
        }
        conFilter = conFilter.and(excludeQF);
        // This count ignores status, so every existing extension bill for the contract counts
        // toward the limit.
        int count = TmcDataServiceHelper.count("cfm_contractextendbill", conFilter.toArray());
        // For example, a defermaxcount of 2 with two existing extension bills gives 2 >= 2, so the
        // error is added.
        if (count >= renewalLimit) {
            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_3.loadKDString());
        }
    }
    
    /**
     * Does nothing when the application has no renewal expiry date. Otherwise it checks the
     * extension's length against the contract's length when the product forbids exceeding the
     * term, and it requires the new expiry date to come after the previous one.
     */
    private void validateTerm(ExtendedDataEntity dataEntity, DynamicObject extApplyBill, DynamicObject contractF7) {
        // 展期期限检查
        DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(extApplyBill);
        Date renewalExpireDate = extApplyBill.getDate("renewalexpiredate");
        if (renewalExpireDate != null) {
            if (!pfDO.getBoolean("iscanoverterm")) {
                // 展期天数不能超过原合同期限天数
                Date contractEndDate = contractF7.getDate("enddate");
                Date contractStartDate = contractF7.getDate("startdate");
                // The allowed extension length is the contract's own span, measured from start
                // date to end date. The extension is measured from the contract end date to the
                // new expiry date.
                int contractDiffDays = DateUtils.getDiffDays(contractStartDate, contractEndDate);
                int extendDiffDays = DateUtils.getDiffDays(contractEndDate, renewalExpireDate);
                // For example, if the contract span comes to 90 days and the extension to 120
                // days, then 120 > 90 adds an error. An extension of 90 days passes.
                if (extendDiffDays > contractDiffDays) {
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_4.loadKDString());
                }
            }
            // 原合同到期日应小于展期后到期日
            Date prevRenewalExpireDate = extApplyBill.getDate("prevrenewalexpiredate");
            // Subtracting 1 means a difference of 0 days gives -1 and fails, while 1 day gives 0
            // and passes. The new expiry date must therefore be at least one day after the
            // previous one.
            int renewalDateDiffDays = DateUtils.getDiffDays(prevRenewalExpireDate, renewalExpireDate) - 1;
            if (renewalDateDiffDays < 0) {
                this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_5.loadKDString());
            }
        }
    }

    /**
     * Applies only when the bill adjusts its interest rate and the contract's interest type is
     * floating. Each missing field adds its own message from the datasource-specific resource, so
     * several errors can be reported at once.
     */
    private void validateInterestRate(ExtendedDataEntity dataEntity, DynamicObject extApplyBill, DynamicObject contractF7,
                                      AbstractBizResource bizResource) {
        // 利率调整校验器
        if (!extApplyBill.getBoolean("isadjustinterestrate")) {
            // Without a rate adjustment no rate fields are required, even on a floating-rate
            // contract.
            return;
        }    
        // 检查利率类型为浮动利率的合同的利率调整信息是否录入
        if (InterestTypeEnum.FLOAT.getValue().equals(contractF7.getString("interesttype"))) {
            // 利率调整方式
            if (EmptyUtil.isEmpty(extApplyBill.getString("rateadjuststyle"))) {
                this.addErrorMessage(dataEntity, bizResource.getRateAdjustStyleNotNull());
            }
            // 浮动点方向
            if (EmptyUtil.isEmpty(extApplyBill.getString("ratesign"))) {
                this.addErrorMessage(dataEntity, bizResource.getRatesignNotNull());
            }
            // 参考利率
            if (EmptyUtil.isEmpty(extApplyBill.getDynamicObject("referencerate"))) {
                this.addErrorMessage(dataEntity, bizResource.getReferenceRateNotNull());
            }
            // The cycle fields are required only for the cycle adjustment style, not for other
            // styles.
            if (RateAdjustStyleEnum.CYCLE.getValue().equals(extApplyBill.getString("rateadjuststyle"))) {
                // 利率调整日期类型
                String rateAdjustCycleType = extApplyBill.getString("rateadjustcycletype");
                if (EmptyUtil.isEmpty(rateAdjustCycleType)) {
                    this.addErrorMessage(dataEntity, bizResource.getRateAdjustCycleTypeNotNull());
                }
                // 利率调整日期周期
                BigDecimal rateAdjustCycle = extApplyBill.getBigDecimal("rateadjustcycle");
                // Because ZERO.compareTo(cycle) >= 0 holds for zero and negative values, a cycle
                // of 0 or -1 fails while 3 passes.
                if (EmptyUtil.isEmpty(rateAdjustCycle) || BigDecimal.ZERO.compareTo(rateAdjustCycle) >= 0) {
                    this.addErrorMessage(dataEntity, bizResource.getRateAdjustCycleNotNull());
                }
            }
        }
    }
    
    /**
     * Checks each loan entry marked for renewal. The entry must have a new expiry date, and that
     * date must come after its previous expiry date and must not be later than the header's
     * renewal expiry date. Its extension must not exceed the loan's own span when the product
     * forbids it. Any rate adjustment date must fall between the previous and the new expiry date.
     */
    protected void validateLoanBill(ExtendedDataEntity dataEntity, DynamicObject extApplyBill) {
        DynamicObjectCollection entrys = extApplyBill.getDynamicObjectCollection("loans");
        Date headRenewalExpireDate = extApplyBill.getDate("renewalexpiredate");
        for (DynamicObject entry : entrys) {
            // Entries not marked for renewal are skipped entirely.
            if (entry.getBoolean("e_isrenewal")) {
                Date renewalExpireDate = entry.getDate("e_lrenewalexpiredate");
                Date prevRenewalExpireDate = entry.getDate("e_prevrenewalexpiredate");
                Date rateAdjustDate = entry.getDate("e_exrateadjustdate");
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill") ;
                String loanBillNo = loanBillF7.getString("number");
                if (renewalExpireDate != null) {
                    int diffDays = DateUtils.getDiffDays(prevRenewalExpireDate, renewalExpireDate);
                    // Here zero days also fails, unlike the header check in validateTerm. The new
                    // expiry date must be strictly later than the previous one.
                    if (diffDays <= 0) {
                        this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_6.loadKDString(loanBillNo));
                    }
                    // This bound applies only when the header has a renewal expiry date. An entry
                    // date equal to the header date passes.
                    if (headRenewalExpireDate != null && renewalExpireDate.compareTo(headRenewalExpireDate) > 0) {
                        this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_10.loadKDString(loanBillNo));
                    }
                    // Resolves the product the same way validateTerm does, so the term rule for
                    // each loan follows the same iscanoverterm setting as the header.
                    DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(extApplyBill);
                    // When the product does not allow exceeding the original term, a loan's extension
                    // days may not exceed its span from bizdate to expiredate.
                    if (!pfDO.getBoolean("iscanoverterm")) {
                        // 展期期限检查
                        Date loandate = loanBillF7.getDate("bizdate");
                        Date expiredate = loanBillF7.getDate("expiredate");
                        int loanDiffDate = DateUtils.getDiffDays(loandate, expiredate);
                        // For example, a loan running 180 days from bizdate to expiredate can be
                        // extended by at most 180 days, so an extension of 181 adds an error.
                        if (diffDays > loanDiffDate) {
                            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_7.loadKDString(loanBillNo));
                        }
                    }
                    // 调整计息日期应在展期后开始日至展期后到期日期之间
                    if (extApplyBill.getBoolean("isadjustinterestrate")
                        && EmptyUtil.isNoEmpty(rateAdjustDate) && (rateAdjustDate.compareTo(prevRenewalExpireDate) < 0
                            || rateAdjustDate.compareTo(renewalExpireDate) > 0)) {
                        // Both ends are inclusive. A rate adjustment date equal to the previous
                        // expiry date or to the new expiry date is accepted.
                        this.addErrorMessage(dataEntity,  CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_9.loadKDString(loanBillNo));
                    }
                } else {
                    // A renewal entry without a new expiry date gets only this error, and none of
                    // the other entry checks run for it.
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ExtApplyBillSaveOrSubmitValidator_8.loadKDString(loanBillNo));
                }
            }
            
        }
    }
}
