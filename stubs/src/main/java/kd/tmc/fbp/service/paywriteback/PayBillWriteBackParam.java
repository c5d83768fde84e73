/* Stand-in for the treasury base library's pay-bill write-back parameter: the operation of the pay bill and the pay bill with its source bill. */
package kd.tmc.fbp.service.paywriteback;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayBillWriteBackParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private String operate;
    private PayBillInfo payBill;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    public void setPayBill(PayBillInfo payBill) {
        this.payBill = payBill;
    }

    public static class PayBillInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        private Long payBillId;
        private String payBillNo;
        private Long sourceBillId;
        private Long currencyId;
        private BigDecimal payAmount;

        public Long getPayBillId() {
            return payBillId;
        }

        public void setPayBillId(Long payBillId) {
            this.payBillId = payBillId;
        }

        public String getPayBillNo() {
            return payBillNo;
        }

        public void setPayBillNo(String payBillNo) {
            this.payBillNo = payBillNo;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public void setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
        }

        public BigDecimal getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(BigDecimal payAmount) {
            this.payAmount = payAmount;
        }
    }
}
