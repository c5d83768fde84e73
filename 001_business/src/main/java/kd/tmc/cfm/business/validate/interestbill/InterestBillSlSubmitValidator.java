/*
 * Checks on submit that a bank loan interest bill agrees with its three-party consistency entries.
 * The entries' repayment interest and converted interest are each summed and compared with the
 * bill's interest and converted interest. Each mismatch adds an error that shows both amounts.
 * Bills of other loan types, or bills with no entries, pass without messages.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 付息单三方一致性提交校验器
 */
public class InterestBillSlSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sel = super.getSelector();
        sel.add("slentryentity");//三方一致性分录
        sel.add("s_repayinst");//还款利息
        sel.add("s_bank");//银行
        sel.add("s_loanbillno");//借款单号
        sel.add("s_convertintamt");//折本位币利息
        sel.add("actualinstamt");//利息
        sel.add("convertintamt");//折本位币利息
        sel.add("currency");//币种
        sel.add("loancurrency");//借款币种
        sel.add("loantype");//借款类型

        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject data = dataEntity.getDataEntity();
            if (!LoanTypeEnum.isBanksLoan(data.getString("loantype"))) {//借款类型不为银行借款的过滤
                continue;
            }
            DynamicObjectCollection slBankEntrys = data.getDynamicObjectCollection("slentryentity");
            if (EmptyUtil.isEmpty(slBankEntrys)) {
                continue;
            }

            // The sum starts from the first entry, so the zero fallback only applies to an empty
            // stream, which the check above already rules out. For entries of 60 and 40.5 the sum
            // is 100.5.
            BigDecimal repayIntAmount = slBankEntrys.stream().map(o -> o.getBigDecimal("s_repayinst"))
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

            BigDecimal repayCoverAmount = slBankEntrys.stream().map(o -> o.getBigDecimal("s_convertintamt"))
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

            //付息单的利息和折本位币利息
            BigDecimal actualAmt = data.getBigDecimal("actualinstamt");
            BigDecimal convertAmt = data.getBigDecimal("convertintamt");

            // compareTo ignores scale, so 100.5 and 100.50 count as equal. A bill interest of 100
            // against the summed 100.5 gives the error.
            if (repayIntAmount.compareTo(actualAmt) != 0) {//付息单利息和三方一致性分录中的还款利息不一致
                int currencyPresion = BusinessHelper.getCurrencyPresion(data.getDynamicObject("currency"));
                // The amounts are only rescaled for display, rounded half-up to the currency
                // precision.
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillSlSubmitValidator_0.loadKDString(repayIntAmount.setScale(currencyPresion, RoundingMode.HALF_UP),
                        actualAmt.setScale(currencyPresion, RoundingMode.HALF_UP)));
            }
            // This check runs independently of the one above, so one bill can get two errors.
            // These amounts are rounded to the loan currency's precision rather than the bill
            // currency's; with 2 places, 100.455 shows as 100.46.
            if (repayCoverAmount.compareTo(convertAmt) != 0) {//付息单折本位币利息和三方一致性分录中的折本位币不一致
                int currencyPresion = BusinessHelper.getCurrencyPresion(data.getDynamicObject("loancurrency"));
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillSlSubmitValidator_0.loadKDString(repayCoverAmount.setScale(currencyPresion, RoundingMode.HALF_UP),
                        convertAmt.setScale(currencyPresion, RoundingMode.HALF_UP)));
            }
        }
    }
}
