package kd.tmc.cfm.business.service.loanbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.RateAdjustBean;

/**
 * 贷款利率调整单数据信息封装bean
 *
 */
public class LoanRateAdjustBean extends RateAdjustBean {


	/**
	 * Fixed serial version; changing the field set incompatibly needs a new value.
	 */
	private static final long serialVersionUID = 8376683863374060367L;

	/**
	 * Mirrors ra_datasource; the other ra_ fields are those of RateAdjustBean.
	 */
	private String datasource;

	/**
	 * Copies the ra_-prefixed fields of one rate adjustment row into a new bean; the modifier is
	 * reduced to its id, or null when unset.
	 */
	public static LoanRateAdjustBean fromDo2Bean(DynamicObject loanRateAdjust) {
		LoanRateAdjustBean loanMarketRateBean = new LoanRateAdjustBean();
		loanMarketRateBean.setEffectDate(loanRateAdjust.getDate("ra_effectdate"));
		loanMarketRateBean.setConfirmDate(loanRateAdjust.getDate("ra_confirmdate"));
		loanMarketRateBean.setYearRate(loanRateAdjust.getBigDecimal("ra_yearrate"));
		loanMarketRateBean.setRemark(loanRateAdjust.getString("ra_remark"));
		loanMarketRateBean.setDatasource(loanRateAdjust.getString("ra_datasource"));
		DynamicObject modifier = loanRateAdjust.getDynamicObject("ra_modifier");
		// Keeps only the id so the bean stays serializable without the referenced user object.
		loanMarketRateBean.setModifier(modifier!=null ? modifier.getLong("id") : null);
		loanMarketRateBean.setModifyDate(loanRateAdjust.getDate("ra_modifydate"));
		return loanMarketRateBean;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

}
