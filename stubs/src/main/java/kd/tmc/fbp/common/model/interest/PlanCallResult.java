/* Stand-in for the treasury base library's plan node: a date with its principal (a repayment, or an interest settlement). */
package kd.tmc.fbp.common.model.interest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class PlanCallResult implements Serializable {
    private Date bizDate;
    private BigDecimal principle;
    /** Whether interest was settled together with this repayment. */
    private boolean payInt;

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public boolean isPayInt() {
        return payInt;
    }

    public void setPayInt(boolean payInt) {
        this.payInt = payInt;
    }
}
