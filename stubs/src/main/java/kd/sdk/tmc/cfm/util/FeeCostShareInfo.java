/* Stand-in for the extension SDK's one period of a fee amortisation schedule. */
package kd.sdk.tmc.cfm.util;

import java.math.BigDecimal;
import java.util.Date;

public class FeeCostShareInfo {
    private Date startDate;
    private Date endDate;
    private int days;
    private BigDecimal ytm;
    private BigDecimal eiRate;
    private BigDecimal dayRate;
    private BigDecimal ccbAmt;
    private BigDecimal eiInterestAmt;
    private BigDecimal aiInterestAmt;
    private BigDecimal amAmt;
    private BigDecimal ccbEndAmt;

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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getYtm() {
        return ytm;
    }

    public void setYtm(BigDecimal ytm) {
        this.ytm = ytm;
    }

    public BigDecimal getEiRate() {
        return eiRate;
    }

    public void setEiRate(BigDecimal eiRate) {
        this.eiRate = eiRate;
    }

    public BigDecimal getDayRate() {
        return dayRate;
    }

    public void setDayRate(BigDecimal dayRate) {
        this.dayRate = dayRate;
    }

    public BigDecimal getCcbAmt() {
        return ccbAmt;
    }

    public void setCcbAmt(BigDecimal ccbAmt) {
        this.ccbAmt = ccbAmt;
    }

    public BigDecimal getEiInterestAmt() {
        return eiInterestAmt;
    }

    public void setEiInterestAmt(BigDecimal eiInterestAmt) {
        this.eiInterestAmt = eiInterestAmt;
    }

    public BigDecimal getAiInterestAmt() {
        return aiInterestAmt;
    }

    public void setAiInterestAmt(BigDecimal aiInterestAmt) {
        this.aiInterestAmt = aiInterestAmt;
    }

    public BigDecimal getAmAmt() {
        return amAmt;
    }

    public void setAmAmt(BigDecimal amAmt) {
        this.amAmt = amAmt;
    }

    public BigDecimal getCcbEndAmt() {
        return ccbEndAmt;
    }

    public void setCcbEndAmt(BigDecimal ccbEndAmt) {
        this.ccbEndAmt = ccbEndAmt;
    }
}
