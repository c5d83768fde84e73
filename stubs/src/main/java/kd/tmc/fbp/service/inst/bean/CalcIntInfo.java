/* Stand-in for the treasury base library's simple interest of one stretch of days: principal x rate % x days / basis year. */
package kd.tmc.fbp.service.inst.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class CalcIntInfo {
    private Date beginDate;
    private Date endDate;
    private BigDecimal principle;
    private BigDecimal rate;
    private BasisEnum basis;

    /** The stretch from beginDate to endDate, both days bearing interest. */
    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis) {
        CalcIntInfo info = new CalcIntInfo();
        info.beginDate = beginDate;
        info.endDate = endDate;
        info.principle = principle;
        info.rate = rate;
        info.basis = basis;
        return info;
    }

    public int getDays() {
        return TermHelper.getBasis_BetweenDay(beginDate, DateUtils.getNextDay(endDate, 1), basis, null);
    }

    public int getBasisDay() {
        return TermHelper.getBasis_YearDay(beginDate, endDate, basis);
    }

    /** The interest unrounded (20 places). */
    public BigDecimal callInt() {
        if (principle == null || rate == null) {
            return BigDecimal.ZERO;
        }
        return principle.multiply(rate).multiply(BigDecimal.valueOf(getDays()))
                .divide(BigDecimal.valueOf(100L * getBasisDay()), 20, RoundingMode.HALF_UP);
    }

    /** The interest at the scale, rounded by the RoundingMode given as its int (4 = half up). */
    public BigDecimal callTotalInt(int scale, int roundMode) {
        return callInt().setScale(scale, RoundingMode.valueOf(roundMode));
    }
}
