/* Stand-in for the treasury base library's interest detail row: one stretch of days at one principal and one rate. */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.InterTypeEnum;

public class IntBillDetailInfo implements Serializable {
    private int seq;
    /** First and last interest-bearing day of the row, both inclusive. */
    private Date beginDate;
    private Date endDate;
    /** Interest days of the row as the basis counts them. */
    private int days;
    private BigDecimal principle;
    private BigDecimal rate;
    /** Days of the year of the basis (365, 360, ...). */
    private int basisDay;
    private BigDecimal amount;
    private InterTypeEnum intType = InterTypeEnum.normal;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public void setBasisDay(int basisDay) {
        this.basisDay = basisDay;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public InterTypeEnum getIntType() {
        return intType;
    }

    public void setIntType(InterTypeEnum intType) {
        this.intType = intType;
    }
}
