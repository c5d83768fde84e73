/*
 * Checks a batch interest bill's repayment rows (slentryentity) against its detail rows (entry).
 * Each repayment row must name a loan bill that appears in the detail. For each loan, the summed
 * s_repayinst and s_convertintamt must equal the detail's actualinstamt and convertintamt. Each
 * row's s_instcurrency must match the detail currency. The detail rows are first indexed by
 * loanbillid into maps of amounts, bill numbers and currencies. The repayment rows are then
 * grouped by loan bill and summed per loan. Every mismatch adds a message and checking continues,
 * so one entity can collect several.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 校验还款信息与明细的付息金额、转利息金额及付息币种是否一致。
 */
public class LoanIntBillBatchSlSubmitValidator extends AbstractTmcBizOppValidator {

    public LoanIntBillBatchSlSubmitValidator() {
    }

    @Override
    public List<String> getSelector() {
        List<String> sel = super.getSelector();
        sel.add("entry");
        sel.add("loanbillid");
        sel.add("loanbillno");
        sel.add("actualinstamt");
        sel.add("convertintamt");
        sel.add("slentryentity");
        sel.add("s_loanbillno");
        sel.add("s_repayinst");
        sel.add("s_instcurrency");
        sel.add("s_convertintamt");
        sel.add("s_bank");
        sel.add("s_bankrole");
        sel.add("s_loanamount");
        sel.add("s_loancurrency");
        return sel;
    }

    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject data = dataEntity.getDataEntity();

            DynamicObjectCollection slBankEntrys = data.getDynamicObjectCollection("slentryentity");
            // With no repayment rows there is nothing to compare, so the entity passes unchecked.
            if(EmptyUtil.isEmpty(slBankEntrys)){
                continue;
            }

            // 取明细行的借款单id
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entry");
            // Detail rows without a loan bill id are left out, so they can never match a repayment
            // row.
            Set<Long> loanBillIds = entrys.stream()
                    .filter(o-> EmptyUtil.isNoEmpty(o.getLong("loanbillid")))
                    .map(o-> o.getLong("loanbillid")).collect(Collectors.toSet());

            // 判断还款信息借款单是否在明细中
            for (DynamicObject slBankEntry : slBankEntrys) {
                DynamicObject loanBill = slBankEntry.getDynamicObject("s_loanbillno");
                if(!EmptyUtil.isEmpty(loanBill) && loanBillIds.contains(loanBill.getLong("id"))){
                    continue;
                }
                // When s_loanbillno is empty, the message is added with an empty bill number.
                this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillBatchSlSubmitValidator_0.loadKDString(EmptyUtil.isEmpty(loanBill) ? "" : loanBill.getString("billno")));
            }

            // When two detail rows share a loan bill id, the merge keeps the later row (v2), so
            // only that row's amounts are compared.
            Map<Long, Pair<BigDecimal, BigDecimal>> loanEntryAmountPair = entrys.stream().collect(
                    Collectors.toMap(o -> o.getLong("loanbillid"),
                            o -> Pair.of(o.getBigDecimal("actualinstamt"), o.getBigDecimal("convertintamt")), (v1, v2) -> v2));
            Map<Long, String> billNoMap = entrys.stream().collect(Collectors.toMap(o -> o.getLong("loanbillid"), 
                    o -> o.getString("loanbillno"), (v1, v2) -> v2));
            // Rows without a currency are left out. For such loans the lookup returns null, and
            // the currency check further down skips them.
            Map<Long, DynamicObject> billIntCurrMap = entrys.stream()
                    .filter(o-> EmptyUtil.isNoEmpty(o.getDynamicObject("currency")))
                    .collect(Collectors.toMap(o -> o.getLong("loanbillid"),
                    		o-> o.getDynamicObject("currency"), (v1, v2) -> v2));


            // Repayment rows without a loan bill are dropped here because the membership loop
            // already reported them.
            Map<Long, List<DynamicObject>> slLoanMap = slBankEntrys.stream().filter(o-> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")))
                    .collect(Collectors.groupingBy(o -> o.getDynamicObject("s_loanbillno").getLong("id")));
            // Example: two rows for loan 7 with s_repayinst 100.00 and 50.00 sum to 150.00, which
            // is then compared with that loan's actualinstamt.
            Map<Long, BigDecimal> intAmountMap = slLoanMap.entrySet().stream().collect(
                    Collectors.toMap(o -> o.getKey(),
                            o -> o.getValue().stream().map(e -> e.getBigDecimal("s_repayinst")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
            Map<Long, BigDecimal> covertAmountMap = slLoanMap.entrySet().stream().collect(
                    Collectors.toMap(o -> o.getKey(),
                            o -> o.getValue().stream().map(e -> e.getBigDecimal("s_convertintamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));

            // 校验计息金额，转利息金额
            for (Map.Entry<Long, BigDecimal> entry : intAmountMap.entrySet()) {
                // Ids missing from the detail give a null pair here; the membership check above
                // already added a message, so they are skipped.
                Pair<BigDecimal, BigDecimal> loanAmountPair = loanEntryAmountPair.get(entry.getKey());
                if (loanAmountPair == null) {
                    continue;
                }
                // compareTo ignores scale, so 150.0 and 150.00 count as equal. Only a real numeric
                // difference is reported.
                if(entry.getValue().compareTo(loanAmountPair.getLeft()) != 0){
                    DynamicObject loanIntCurrency = billIntCurrMap.get(entry.getKey());
                    // Both amounts are shown at the currency's precision. setScale without a
                    // rounding mode only pads or drops zero decimals, for example 150.5 at
                    // precision 2 becomes 150.50.
                    int currencyPresion = BusinessHelper.getCurrencyPresion(loanIntCurrency);
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillBatchSlSubmitValidator_1.loadKDString(
                            billNoMap.get(entry.getKey()), entry.getValue().setScale(currencyPresion), loanAmountPair.getLeft().setScale(currencyPresion)));
                }
            }
            // Same check for the converted-interest amount, compared against the right side of the
            // detail pair.
            for (Map.Entry<Long, BigDecimal> entry : covertAmountMap.entrySet()) {
                Pair<BigDecimal, BigDecimal> loanAmountPair = loanEntryAmountPair.get(entry.getKey());
                if (loanAmountPair == null) {
                    continue;
                }
                if(entry.getValue().compareTo(loanAmountPair.getRight()) != 0){
                    DynamicObject loanIntCurrency = billIntCurrMap.get(entry.getKey());
                    int currencyPresion = BusinessHelper.getCurrencyPresion(loanIntCurrency);
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillBatchSlSubmitValidator_2.loadKDString(
                            billNoMap.get(entry.getKey()), entry.getValue().setScale(currencyPresion), loanAmountPair.getRight().setScale(currencyPresion)));
                }
            }


            // 校验付息币种
            for (DynamicObject slBankEntry : slBankEntrys) {
                DynamicObject loanBill = slBankEntry.getDynamicObject("s_loanbillno");
                DynamicObject instCurrency = slBankEntry.getDynamicObject("s_instcurrency");
                // loanBill is read only when it is not empty.
                DynamicObject loanIntCurrency = EmptyUtil.isEmpty(loanBill) ? null : billIntCurrMap.get(loanBill.getLong("id"));
                // A row fails when its loan has a detail currency and the row's currency is either
                // missing or has a different id. Example: detail currency id 1 and row currency id
                // 2 gives a message.
                if(!EmptyUtil.isEmpty(loanBill) && !EmptyUtil.isEmpty(loanIntCurrency)
                        && (EmptyUtil.isEmpty(instCurrency) || instCurrency.getLong("id") != loanIntCurrency.getLong("id"))){
                    this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanIntBillBatchSlSubmitValidator_3.loadKDString(
                            loanBill.getString("billno")));
                }

            }



        }

    }
}
