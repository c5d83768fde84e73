/* Stand-in for the treasury base library's day-count basis of an interest period. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

public class CalcBasisInfo {
    private BigDecimal basisAmt;

    public BigDecimal getBasisAmt() {
        return basisAmt;
    }

    public void setBasisAmt(BigDecimal basisAmt) {
        this.basisAmt = basisAmt;
    }
}
