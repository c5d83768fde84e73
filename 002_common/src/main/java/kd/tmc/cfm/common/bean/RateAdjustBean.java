package kd.tmc.cfm.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;

/**
 * 利率调整行: one row of the loan bill's rate adjust entry (ra_effectdate, ra_confirmdate,
 * ra_yearrate, ra_remark, ra_modifier, ra_modifydate), made by the program: the current user
 * and the time of making stand as its modifier and modify date.
 */
public class RateAdjustBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date effectDate; // 生效日期
    private final Date confirmDate; // 利率确定日期
    /**
     * Only the year rate can be replaced after construction. The dates, modifier and modify date
     * stay fixed.
     */
    private BigDecimal yearRate; // 年利率
    private String remark;
    private final Long modifier;
    private final Date modifyDate;

    /**
     * Must run within a request context. The modifier and modify date are taken here, so a bean
     * used later still carries who made it and when.
     */
    public RateAdjustBean(Date effectDate, Date confirmDate, BigDecimal yearRate) {
        this.effectDate = effectDate;
        this.confirmDate = confirmDate;
        this.yearRate = yearRate;
        this.modifier = RequestContext.get().getCurrUserId();
        this.modifyDate = new Date();
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public BigDecimal getYearRate() {
        return yearRate;
    }

    public void setYearRate(BigDecimal yearRate) {
        this.yearRate = yearRate;
    }

    public String getRemark() {
        return remark;
    }

    public Long getModifier() {
        return modifier;
    }

    public Date getModifyDate() {
        return modifyDate;
    }
}
