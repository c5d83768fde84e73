/*
 * A plain serializable holder for one floating-rate period. It holds the start and end dates, the
 * reference rate code, the sign and basis points of the spread, a loan rate, the adjustment style,
 * the cycle type and length, and the first adjustment settings. Values are set and read one field
 * at a time through setters and getters, and no method derives one field from another.
 */
package kd.tmc.cfm.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 浮动利率分段: one period of a floating rate (reference rate, sign and points, reset cycle), from
 * which the rate adjust rows are built.
 */
public class FloatRateCalBean implements Serializable {

    /**
     * Kept fixed so that serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private Date startDate;
    private Date endDate;
    private Date confirmDate;
    private String refrateNum; // 基准利率编码
    private String rateSign; // 利率浮动符号
    private BigDecimal rateBasePoint; // 利率浮动点数
    private BigDecimal loanRate;
    private String rateAdjustStyle; // 利率调整方式
    private String rateAdjustType; // 利率调整周期类型
    /**
     * A primitive int, so an unset cycle reads as 0, whereas rateBasePoint, a BigDecimal, reads as
     * null when unset.
     */
    private int rateAdjustCycle; // 利率调整周期
    /**
     * Also primitive, so it is false until set.
     */
    private boolean firstAdjust;
    private Date firstAdjustDate; // 首次调整日

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getRefrateNum() {
        return refrateNum;
    }

    public void setRefrateNum(String refrateNum) {
        this.refrateNum = refrateNum;
    }

    public String getRateSign() {
        return rateSign;
    }

    public void setRateSign(String rateSign) {
        this.rateSign = rateSign;
    }

    public BigDecimal getRateBasePoint() {
        return rateBasePoint;
    }

    public void setRateBasePoint(BigDecimal rateBasePoint) {
        this.rateBasePoint = rateBasePoint;
    }

    public void setLoanRate(BigDecimal loanRate) {
        this.loanRate = loanRate;
    }

    public String getRateAdjustStyle() {
        return rateAdjustStyle;
    }

    public void setRateAdjustStyle(String rateAdjustStyle) {
        this.rateAdjustStyle = rateAdjustStyle;
    }

    public String getRateAdjustType() {
        return rateAdjustType;
    }

    public void setRateAdjustType(String rateAdjustType) {
        this.rateAdjustType = rateAdjustType;
    }

    public int getRateAdjustCycle() {
        return rateAdjustCycle;
    }

    public void setRateAdjustCycle(int rateAdjustCycle) {
        this.rateAdjustCycle = rateAdjustCycle;
    }

    public void setFirstAdjust(boolean firstAdjust) {
        this.firstAdjust = firstAdjust;
    }

    public Date getFirstAdjustDate() {
        return firstAdjustDate;
    }

    public void setFirstAdjustDate(Date firstAdjustDate) {
        this.firstAdjustDate = firstAdjustDate;
    }
}
