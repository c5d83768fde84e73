/*
 * Holds the interest-settlement state of one loan bill: the date interest has been calculated to,
 * the date and amount paid so far, the last paid interest bill id and a settled flag. Setters
 * return this for chaining. build fills the three core values, while the bill id and status are
 * set separately.
 */
package kd.tmc.cfm.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description: 贷款账单和利息账单信息
 */
public class LoanBillIntBillInfo {

    private Date endIntDate; // 已算息至此日期
    private Date lastPayIntDate; // 已付息至此日期
    private BigDecimal payedIntAmount; // 已付息金额
    /**
     * Not set by build, so it stays null until setLastPayIntBillId is called.
     */
    private Long lastPayIntBillId; // 累计已付至的利息账单ID
    /**
     * Starts at 0. setStatus stores any Integer, including null, without checking it against the
     * 0/1 meaning.
     */
    private Integer status = 0; // 已全部结息 0-否 1-是


    /**
     * Fills only the three given values; lastPayIntBillId stays null and status stays 0.
     */
    public static LoanBillIntBillInfo build(Date endIntDate, Date lastPayIntDate, BigDecimal payedIntAmount) {
        return new LoanBillIntBillInfo()
                .setEndIntDate(endIntDate)
                .setLastPayIntDate(lastPayIntDate)
                .setPayedIntAmount(payedIntAmount);
    }

    public Date getEndIntDate() {
        return endIntDate;
    }

    public LoanBillIntBillInfo setEndIntDate(Date endIntDate) {
        this.endIntDate = endIntDate;
        return this;
    }

    public Date getLastPayIntDate() {
        return lastPayIntDate;
    }

    public LoanBillIntBillInfo setLastPayIntDate(Date lastPayIntDate) {
        this.lastPayIntDate = lastPayIntDate;
        return this;
    }

    public BigDecimal getPayedIntAmount() {
        return payedIntAmount;
    }

    public LoanBillIntBillInfo setPayedIntAmount(BigDecimal payedIntAmount) {
        this.payedIntAmount = payedIntAmount;
        return this;
    }

    public Long getLastPayIntBillId() {
        return lastPayIntBillId;
    }

    public LoanBillIntBillInfo setLastPayIntBillId(Long lastPayIntBillId) {
        this.lastPayIntBillId = lastPayIntBillId;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    public LoanBillIntBillInfo setStatus(Integer status) {
        this.status = status;
        return this;
    }
}
