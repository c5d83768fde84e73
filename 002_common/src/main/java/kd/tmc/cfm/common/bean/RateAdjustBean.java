package kd.tmc.cfm.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 利率调整行: one row of the loan bill's rate adjust entry (ra_effectdate, ra_confirmdate,
 * ra_yearrate, ra_remark, ra_modifier, ra_modifydate).
 */
public class RateAdjustBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date effectDate; // 生效日期
    private Date confirmDate; // 利率确定日期
    private BigDecimal yearRate; // 年利率
    private String remark;
    private Long modifier;
    private Date modifyDate;

    public RateAdjustBean() {
    }

    public RateAdjustBean(Date effectDate, Date confirmDate, BigDecimal yearRate) {
        this.effectDate = effectDate;
        this.confirmDate = confirmDate;
        this.yearRate = yearRate;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
