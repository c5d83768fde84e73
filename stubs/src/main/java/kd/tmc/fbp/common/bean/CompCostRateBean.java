/* Stand-in for the treasury base library's composite cost rate of one bill. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

public class CompCostRateBean {
    private long billId;
    private BigDecimal rateAmt;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public BigDecimal getRateAmt() {
        return rateAmt;
    }

    public void setRateAmt(BigDecimal rateAmt) {
        this.rateAmt = rateAmt;
    }
}
