/*
 * Validates loan bills on submit when they are flagged as unified borrowing and repayment; bills
 * without the flag pass with no check. A flagged bill must have rows in unifyloanfrom_entry. The
 * use amounts of its complete rows must not add up to more than the bill's draw amount.
 * getSelector declares these fields so validate can read them from the loaded entities.
 */
package kd.tmc.cfm.business.validate.unifyloanreturn;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 统借统还借款单 提交校验
 */
public class UnifyLoanRepaySubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the flag, the amounts and the entry fields used in validate to the parent's field list.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isunifyloanreturn");
        selector.add("amount");
        selector.add("drawamount");
        selector.add("unifyloanfrom_entry");
        selector.add("unifyloanfrom_entry.e_loanbill");
        selector.add("unifyloanfrom_entry.e_useamt");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject loanBill = extData.getDataEntity();
            // 统借统还借款单校验
            if (loanBill.getBoolean("isunifyloanreturn")) {
                DynamicObjectCollection unifyLoanReturnEntry = loanBill.getDynamicObjectCollection("unifyloanfrom_entry");
                if (EmptyUtil.isEmpty(unifyLoanReturnEntry)) {
                    addErrorMessage(extData, ResManager.loadKDString("请维护统借统还信息。", "UnifyLoanReturnSaveOrSubmitValidator_0", "tmc-cfm-business"));
                } else {
                    // 只累计借款单和用款金额均已填写的行，用款金额之和不能超过放款金额
                    BigDecimal totalUseAmt = unifyLoanReturnEntry.stream().filter(o -> !EmptyUtil.isAnyoneEmpty(o.getString("e_loanbill"), o.getBigDecimal("e_useamt"))).map(o -> o.getBigDecimal("e_useamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    // Worked case: counted rows of 60 and 50 against a draw amount of 100 give 110
                    // > 100, so an error is added. A total of exactly 100 passes. A row with no
                    // loan bill is left out of the sum.
                    if (totalUseAmt.compareTo(loanBill.getBigDecimal("drawamount")) > 0) {
                        addErrorMessage(extData, ResManager.loadKDString("用款金额之和不能大于放款/发行金额。", "UnifyLoanReturnSaveOrSubmitValidator_1", "tmc-cfm-business"));
                    }
                }
            }
        }
    }
}
