/*
 * Holds one rate adjustment row as a serializable bean. fromDo2Bean copies the ra_-prefixed fields
 * of a dynamic object into the bean, and the getters and setters expose them.
 */
package kd.tmc.cfm.business.service.loanbill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 贷款利率调整单数据信息封装bean
 *
 */
public class LoanRateAdjustBean implements Serializable {


	/**
	 * A fixed version id keeps serialized instances compatible as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 8376683863374060367L;

	private Date effectDate;
	private Date confirmDate;
	private BigDecimal yearRate;
	private String remark;
	private String datasource;
	/**
	 * Keeps only the id of the modifying user, not the user object, so the bean holds plain
	 * values.
	 */
	private Long modifier;
	private Date modifyDate;

	/**
	 * Expects a row that carries the ra_ fields; a null argument fails with a NullPointerException
	 * on the first read.
	 */
	public static LoanRateAdjustBean fromDo2Bean(DynamicObject loanRateAdjust) {
		LoanRateAdjustBean loanMarketRateBean = new LoanRateAdjustBean();
		loanMarketRateBean.setEffectDate(loanRateAdjust.getDate("ra_effectdate"));
		loanMarketRateBean.setConfirmDate(loanRateAdjust.getDate("ra_confirmdate"));
		loanMarketRateBean.setYearRate(loanRateAdjust.getBigDecimal("ra_yearrate"));
		loanMarketRateBean.setRemark(loanRateAdjust.getString("ra_remark"));
		loanMarketRateBean.setDatasource(loanRateAdjust.getString("ra_datasource"));
		DynamicObject modifier = loanRateAdjust.getDynamicObject("ra_modifier");
		// A row with no modifier gives a null id instead of failing on getLong.
		loanMarketRateBean.setModifier(modifier!=null ? modifier.getLong("id") : null);
		loanMarketRateBean.setModifyDate(loanRateAdjust.getDate("ra_modifydate"));
		return loanMarketRateBean;
	}

	public Date getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(Date effectDate) {
		this.effectDate = effectDate;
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

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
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

	public Date getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

}
