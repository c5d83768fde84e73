/* Stand-in for the treasury base library's interest detail row with its float/benchmark split, running totals and rate confirm dates. */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.tmc.fbp.common.util.DateUtils;

public class IntBillDetailExtInfo extends IntBillDetailInfo {
    private BigDecimal floatRate = BigDecimal.ZERO;
    private BigDecimal floatInt;
    private BigDecimal benchmarkInt;
    /** Interest of this row (totalInt), of the earlier rows (lastTotalInt) and of both (curTotalInt). */
    private BigDecimal totalInt;
    private BigDecimal lastTotalInt;
    private BigDecimal curTotalInt;
    private Date beginConfirmDate;
    private Date endConfirmDate;
    private int observeOffsetDay;

    public static IntBillDetailExtInfo clone(IntBillDetailInfo d) {
        IntBillDetailExtInfo e = new IntBillDetailExtInfo();
        e.setSeq(d.getSeq());
        e.setBeginDate(d.getBeginDate());
        e.setEndDate(d.getEndDate());
        e.setDays(d.getDays());
        e.setPrinciple(d.getPrinciple());
        e.setRate(d.getRate());
        e.setBasisDay(d.getBasisDay());
        e.setAmount(d.getAmount());
        e.setIntType(d.getIntType());
        if (d instanceof IntBillDetailExtInfo) {
            IntBillDetailExtInfo x = (IntBillDetailExtInfo) d;
            e.floatRate = x.floatRate;
            e.floatInt = x.floatInt;
            e.benchmarkInt = x.benchmarkInt;
            e.totalInt = x.totalInt;
            e.lastTotalInt = x.lastTotalInt;
            e.curTotalInt = x.curTotalInt;
        }
        return e;
    }

    /** The rate without its float part. */
    public BigDecimal getBenchmarkRate() {
        return getRate() == null || floatRate == null ? getRate() : getRate().subtract(floatRate);
    }

    /** Days of the rate observation period, from the begin to the end confirm date, less the offset beyond one day. */
    public int getConfirmDays() {
        if (beginConfirmDate == null || endConfirmDate == null) {
            return getDays();
        }
        long days = ChronoUnit.DAYS.between(DateUtils.date2LocalDate(beginConfirmDate), DateUtils.date2LocalDate(endConfirmDate));
        return (int) Math.max(0, days - Math.max(observeOffsetDay, 1) + 1);
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
    }

    public BigDecimal getFloatInt() {
        return floatInt;
    }

    public void setFloatInt(BigDecimal floatInt) {
        this.floatInt = floatInt;
    }

    public BigDecimal getBenchmarkInt() {
        return benchmarkInt;
    }

    public void setBenchmarkInt(BigDecimal benchmarkInt) {
        this.benchmarkInt = benchmarkInt;
    }

    public BigDecimal getTotalInt() {
        return totalInt;
    }

    public void setTotalInt(BigDecimal totalInt) {
        this.totalInt = totalInt;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public BigDecimal getCurTotalInt() {
        return curTotalInt;
    }

    public void setCurTotalInt(BigDecimal curTotalInt) {
        this.curTotalInt = curTotalInt;
    }

    public Date getBeginConfirmDate() {
        return beginConfirmDate;
    }

    public void setBeginConfirmDate(Date beginConfirmDate) {
        this.beginConfirmDate = beginConfirmDate;
    }

    public Date getEndConfirmDate() {
        return endConfirmDate;
    }

    public void setEndConfirmDate(Date endConfirmDate) {
        this.endConfirmDate = endConfirmDate;
    }

    public void setObserveOffsetDay(int observeOffsetDay) {
        this.observeOffsetDay = observeOffsetDay;
    }
}
