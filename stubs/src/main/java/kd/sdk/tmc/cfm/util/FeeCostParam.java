/* Stand-in for the extension SDK's input of a fee amortisation. */
package kd.sdk.tmc.cfm.util;

import java.math.BigDecimal;
import java.util.Date;

public class FeeCostParam {
    private String htRule;
    private Date startDate;
    private Date endDate;
    private String shareFrequency;
    private String basis;
    private BigDecimal amount;
    private BigDecimal feeAmount;
    private BigDecimal loanRate;
    private int amtPrecision;
    private String shareType;

    public String getHtRule() {
        return htRule;
    }

    public void setHtRule(String htRule) {
        this.htRule = htRule;
    }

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

    public String getShareFrequency() {
        return shareFrequency;
    }

    public void setShareFrequency(String shareFrequency) {
        this.shareFrequency = shareFrequency;
    }

    public String getBasis() {
        return basis;
    }

    public void setBasis(String basis) {
        this.basis = basis;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }

    public BigDecimal getLoanRate() {
        return loanRate;
    }

    public void setLoanRate(BigDecimal loanRate) {
        this.loanRate = loanRate;
    }

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
