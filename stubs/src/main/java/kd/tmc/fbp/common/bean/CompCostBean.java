/* Stand-in for the treasury base library's composite cost amount of one bill. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

public class CompCostBean {
    private Long billId;
    private BigDecimal costAmt;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public BigDecimal getCostAmt() {
        return costAmt;
    }

    public void setCostAmt(BigDecimal costAmt) {
        this.costAmt = costAmt;
    }
}
