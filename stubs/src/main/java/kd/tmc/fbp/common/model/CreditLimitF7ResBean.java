/* Stand-in for the treasury base library's answer of a credit limit check (also returned from the credit limit picker as JSON). */
package kd.tmc.fbp.common.model;

import java.math.BigDecimal;

public class CreditLimitF7ResBean {
    private Boolean success;
    private String msg;
    private Long creditLimitId;
    private Long targetCurrencyId;
    private BigDecimal exchangeAmt;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getCreditLimitId() {
        return creditLimitId;
    }

    public void setCreditLimitId(Long creditLimitId) {
        this.creditLimitId = creditLimitId;
    }

    public Long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    public void setTargetCurrencyId(Long targetCurrencyId) {
        this.targetCurrencyId = targetCurrencyId;
    }

    public BigDecimal getExchangeAmt() {
        return exchangeAmt;
    }

    public void setExchangeAmt(BigDecimal exchangeAmt) {
        this.exchangeAmt = exchangeAmt;
    }
}
