/*
 * For loan bills that are not free-rate, this service rewrites the rate adjustment list through
 * CfmRateAdjustHelper, passing the write-back type and the isFromSch flag. It complements the
 * free-rate handler: doFiter rejects any bill that passes isFreeRate, so at most one of the two
 * rate-adjustment handlers runs for a given bill. Acceptance needs a first gate and then a
 * matching write-back type.
 */
package kd.tmc.cfm.common.service.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款计划、延期、收息等反写时，更新利率调整列表
 */
public class LoanBillRateAdjustWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        logger.info("更新汇率重置列表, param: {}", param);
        // 反写利率调整列表
        CfmRateAdjustHelper.updateRateAdjustList(loanBill, param.getLoanWBType(), param.isFromSch());
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        // 协议利率支持0， 不调整利率
        if (isFreeRate(loanBill)) {
            return false;
        }
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        // A bill without a product factory is treated as calling interest.
        boolean isCallInt = EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscallint");
        LoanWBTypeEnum loanWbType = param.getLoanWBType();
        boolean isTrue = param.isReSaveLoan()
                || (LoanWBTypeEnum.PREINTEREST != loanWbType && isCallInt);
        // Passing this gate is not enough. Even a re-save must still match one of the type
        // conditions below, and a pre-interest write-back for an interest-calling bill is already
        // rejected here.
        if (!isTrue) {
            return false;
        }

        // 收息后调整利率时，利息单反写
        return ( ((LoanWBTypeEnum.INTEREST == loanWbType)
                    && RateAdjustStyleEnum.isAfterint(loanBill.getString("rateadjuststyle"))))
                // 无固定期限提款单的还款、利息反写
                || (loanBill.getBoolean("isnofixedterm") && (LoanWBTypeEnum.REPAYMENT == loanWbType || LoanWBTypeEnum.INTEREST == loanWbType))
                // 还款计划保存时写利率调整列表
                || LoanWBTypeEnum.REPAYPLAN == loanWbType
                // 协议延期
                || LoanWBTypeEnum.EXTEND == loanWbType;
    }
}
