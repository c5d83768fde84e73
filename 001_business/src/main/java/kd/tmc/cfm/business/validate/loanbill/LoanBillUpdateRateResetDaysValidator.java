/*
 * Checks whether each loan bill may have its rate reset point updated. Up to three independent
 * errors can be added per bill: the rate must be floating with a CYCLE or AFTERINT adjustment
 * style, EmptyUtil must treat rateresetdays as empty, and the bill must be audited. The parent's
 * checks are not run, and its field list is replaced by the four fields read here.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款提款单-更新利率重置点 校验器
 */
public class LoanBillUpdateRateResetDaysValidator extends LoanBillSaveValidator {

    @Override
    public List<String> getSelector() {
        // Only these four fields are requested for loading.
        List<String> sic = new ArrayList<>(10);
        sic.add("interesttype");
        sic.add("rateadjuststyle");
        sic.add("rateresetdays");
        sic.add("billstatus");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBill = dataEntity.getDataEntity();

            // 浮动利率 且 利率调整方式为 周期重置、结息后重置的提款单 才支持更新利率重置点
            List<String> resetDayStyles = Arrays.asList(RateAdjustStyleEnum.CYCLE.getValue(), RateAdjustStyleEnum.AFTERINT.getValue());
            // Either failing condition, a non-floating rate or another adjustment style, adds the
            // same message.
            if (!InterestTypeEnum.isFloat(loanBill.getString("interesttype")) || !resetDayStyles.contains(loanBill.getString("rateadjuststyle"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("浮动利率下,利率重置方式为周期性重置或者结息后重置才能进行此操作。","LoanBillUpdateRateResetDaysValidator_01","tmc-cfm-business"));
            }

            // 最小值校验
            int rateResetDays = loanBill.getInt("rateresetdays");
            // The error is added whenever EmptyUtil.isNoEmpty judges the offset non-empty.
            if (EmptyUtil.isNoEmpty(rateResetDays)){
                this.addErrorMessage(dataEntity,  ResManager.loadKDString("利率重置偏移小于等于0,才能进行此操作。","LoanBillUpdateRateResetDaysValidator_02","tmc-cfm-business"));
            }

            // 单据状态 为已审核，才能更新利率重置点
            if (!BillStatusEnum.isAudit(loanBill.getString("billstatus"))){
                // The checks do not stop each other, so one bill can collect all three messages.
                this.addErrorMessage(dataEntity,  ResManager.loadKDString("单据已审核,才能进行此操作。","LoanBillUpdateRateResetDaysValidator_03","tmc-cfm-business"));
            }

        }
    }
}
