/* Stand-in for the treasury base library's return of guarantee use by a repaying bill. */
package kd.tmc.fbp.common.model.guaranteeuse;

import java.math.BigDecimal;

public class GuaranteeUseReturnBean {
    private Long bizBillId;
    private Long returnBillId;
    private String returnBillType;
    private BigDecimal returnAmount;

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public Long getReturnBillId() {
        return returnBillId;
    }

    public void setReturnBillId(Long returnBillId) {
        this.returnBillId = returnBillId;
    }

    public String getReturnBillType() {
        return returnBillType;
    }

    public void setReturnBillType(String returnBillType) {
        this.returnBillType = returnBillType;
    }

    public BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(BigDecimal returnAmount) {
        this.returnAmount = returnAmount;
    }
}
