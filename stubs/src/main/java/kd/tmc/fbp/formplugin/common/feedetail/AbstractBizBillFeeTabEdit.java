/* Stand-in for the treasury base library's base of a bill's fee tab: the bill's amount, currency and term fields, and the term and year basis of the fee calculation. */
package kd.tmc.fbp.formplugin.common.feedetail;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public abstract class AbstractBizBillFeeTabEdit extends AbstractBillPlugIn {

    public abstract Pair<String, String> getBizBillFeeAmtFieldProp();

    public abstract Pair<String, String> getBizBillCurrencyFieldProp();

    public boolean isLoanOrCreditOrPresentFee(DynamicObject feeBill) {
        return false;
    }

    public void addFeeBilIdQfilter(QFilter feeIdFilter) {
    }

    public String getBizBillTermFieldProp() {
        return "term";
    }

    public boolean verifyTerm(boolean isShowErrorTip) {
        return getModel().getValue(getBizBillTermFieldProp()) != null;
    }

    /** The term in years: a term such as "1y2m3d" (years, months, days) counted as y + m/12 + d/365. */
    public BigDecimal getTerm(boolean isShowErrorTip) {
        Object term = getModel().getValue(getBizBillTermFieldProp());
        if (term == null) {
            return BigDecimal.ZERO;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)([ymd])").matcher(term.toString());
        BigDecimal years = BigDecimal.ZERO;
        while (m.find()) {
            BigDecimal n = new BigDecimal(m.group(1));
            int div = "y".equals(m.group(2)) ? 1 : "m".equals(m.group(2)) ? 12 : 365;
            years = years.add(n.divide(new BigDecimal(div), 10, java.math.RoundingMode.HALF_UP));
        }
        return years;
    }

    public BigDecimal getYrBasis(boolean isShowErrorTip) {
        return new BigDecimal(360);
    }
}
