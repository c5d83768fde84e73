/* Stand-in for the treasury base library's rate with its confirm date and its split into normal and float rate. */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RateExtInfo extends RateInfo {
    private Date confirmDate;
    private BigDecimal normalRate;
    private BigDecimal floatRate;

    public static RateExtInfo build(Date effectiveDate, BigDecimal rate) {
        RateExtInfo info = new RateExtInfo();
        info.setEffectiveDate(effectiveDate);
        info.setRate(rate);
        return info;
    }

    /** The rates as plain rate infos, in list order. */
    public static Set<RateInfo> convertRateInfo(List<RateExtInfo> rates) {
        return new LinkedHashSet<>(rates == null ? new ArrayList<>() : rates);
    }

    public RateExtInfo setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
        return this;
    }

    public RateExtInfo setNormalRate(BigDecimal normalRate) {
        this.normalRate = normalRate;
        return this;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public RateExtInfo setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
        return this;
    }
}
