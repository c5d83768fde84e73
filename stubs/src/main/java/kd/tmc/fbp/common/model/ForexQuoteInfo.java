/* Stand-in for the treasury base library's exchange quote request and answer. */
package kd.tmc.fbp.common.model;

import java.math.BigDecimal;
import java.util.Date;

public class ForexQuoteInfo {
    private String fxquote;
    private Date issuetime;
    private BigDecimal middleprice;

    public String getFxquote() {
        return fxquote;
    }

    public void setFxquote(String fxquote) {
        this.fxquote = fxquote;
    }

    public Date getIssuetime() {
        return issuetime;
    }

    public void setIssuetime(Date issuetime) {
        this.issuetime = issuetime;
    }

    public BigDecimal getMiddleprice() {
        return middleprice;
    }

    public void setMiddleprice(BigDecimal middleprice) {
        this.middleprice = middleprice;
    }
}
