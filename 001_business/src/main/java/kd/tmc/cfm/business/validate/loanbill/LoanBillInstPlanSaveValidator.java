/*
 * Checks the interest plan rows of each loan bill before saving, adding an error for every problem
 * found. Rows flagged as accrued (intstate 1) are skipped. Each other row needs an interest date.
 * That date must not fall before the loan date or after the renewed expiry date, or after the
 * original expiry date when no renewal date exists. It must also not repeat within the bill. The
 * row also needs an interest amount within range and, unless the data source is investment, an
 * accrual account. getSelector returns its own list of the bill and entry fields these checks
 * read.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款单保存计息计划校验器
 */
public class LoanBillInstPlanSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Starts a new list instead of extending the parent selector, so only the fields named
		// here are requested.
		List<String> sic = new ArrayList<>(10);
		sic.add("drawamount"); //放款金额
		sic.add("renewalexpiredate");
		sic.add("expiredate");
		sic.add("datasource");
		sic.add("currency");
		sic.add("interest_entry");
		sic.add("bizdate");
		sic.add("interest_entry.seq");
		sic.add("interest_entry.interestseq");
		sic.add("interest_entry.interesdate");
		sic.add("interest_entry.interestcalamount");
		sic.add("interest_entry.intstate");// 是否已计提
		sic.add("interest_entry.intaccount"); //entry  计提账户
		return sic;
	}
	
	
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // One set is reused for all bills and cleared per bill, so duplicate dates are found only
        // within the same bill.
        Set<Date> dateSet = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            String dateSource = loanBillDO.getString("datasource");
            // 取得对应的资源
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dateSource);
            DynamicObjectCollection instPlans = loanBillDO.getDynamicObjectCollection("interest_entry");
            dateSet.clear();
            for (int i = 0; i < instPlans.size(); i++) {
                DynamicObject rowLoanBill = instPlans.get(i);
                // Accrued rows skip every check, and their dates never enter dateSet, so they
                // cannot clash with later rows.
                if (rowLoanBill.getInt("intstate") == 1) {
                    continue;
                }
                Date interesDate = rowLoanBill.getDate("interesdate");
                if (EmptyUtil.isEmpty(interesDate)) {
                    // The index is shifted to a 1-based row number for the message: the third row
                    // reports 3.
                    this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstDateIsNotnull(), i + 1));
                } else {
                    Date loanDate = loanBillDO.getDate("bizdate");
                    if (interesDate.compareTo(loanDate) < 0) {
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须大于等于放款日期:%s。", "LoanBillInstPlanSaveValidator_01", "tmc-cfm-business", new Object[0]), DateUtils.formatString(loanDate, "yyyy-MM-dd")));
                    }
                    // Only one upper bound applies. A renewal date, when present, replaces the
                    // original expiry date.
                    Date extendDate = loanBillDO.getDate("renewalexpiredate");
                    Date expireDate = loanBillDO.getDate("expiredate");
                    if (EmptyUtil.isNoEmpty(extendDate) && interesDate.compareTo(extendDate) > 0) {
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须小于等于展期后到期日:%s。", "LoanBillInstPlanSaveValidator_02", "tmc-cfm-business", new Object[0]), DateUtils.formatString(extendDate, "yyyy-MM-dd")));
                    }
                    if (EmptyUtil.isEmpty(extendDate) && interesDate.compareTo(expireDate) > 0) {
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须小于等于到期日:%s。", "LoanBillInstPlanSaveValidator_03", "tmc-cfm-business", new Object[0]), DateUtils.formatString(expireDate, "yyyy-MM-dd")));
                    }
                    // Set.add returns false when an earlier non-accrued row already used this
                    // date. The second use and every later one each add an error.
                    if (!dateSet.add(interesDate)) {
                        this.addErrorMessage(dataEntity, bizResource.getLbExInstdateCheck());
                    }
                    BigDecimal calInstAmount = rowLoanBill.getBigDecimal("interestcalamount");
                    if (EmptyUtil.isEmpty(calInstAmount)) {
                        this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstAmtIsNotnull(), i + 1));
                    } else if (calInstAmount.compareTo(new BigDecimal("9999999999999.9999")) > 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("金额数值不能大于9999999999999.9999。", "LoanBillInstPlanSaveValidator_04", "tmc-cfm-business", new Object[0]));
                    }

                    DynamicObject intAccount = rowLoanBill.getDynamicObject("intaccount");
                    // A missing account is accepted only for investment data sources.
                    if (EmptyUtil.isEmpty(intAccount) && !DataSourceEnum.isInvest(dateSource)) {
                    	this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstAccountIsNotnull(), i + 1));
                    }
                }
            }
        }
    }

}
