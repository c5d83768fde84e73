/*
 * Makes sure interest and accrual bills with an inner-unit counterparty come from the right kind
 * of source. Loan-side entities must not have datasource "invest", and deposit-side entities must
 * have it. validate passes accrual entities to validatePreInt. Other entities go to validateInt
 * unless the operation is a Ykx operation. Both methods report through addErrorMsg, which picks
 * the message from a "loan" or "entrust" tag. A repaymentFlag of "true" or any non-empty "back"
 * variable skips every bill.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.business.opservice.loanbill.LoanBillYkxServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillLoanTypeValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("datasource");
		selector.add("creditortype");
		selector.add("debtortype");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		if("true".equals(this.getOption().getVariableValue("repaymentFlag", "false"))){
			return;
		}
		String backFlage = this.getOption().getVariables().get("back");
		if(EmptyUtil.isNoEmpty(backFlage)){
			return;
		}
		for (ExtendedDataEntity extendedDataEntity : dataEntity) {
			DynamicObject intBill = extendedDataEntity.getDataEntity();
			String entityName = intBill.getDynamicObjectType().getName();
			// Accrual bills are recognised only by these two entity names; every other entity
			// counts as an interest bill.
			boolean isPreInt = StringUtils.equals(entityName, "cfm_preinterestbill") || StringUtils.equals(entityName, "cim_preinterestbill");
			if (isPreInt){
				this.validatePreInt(extendedDataEntity);
			}else{
				// A Ykx operation skips only the interest-bill check. Accrual bills are checked
				// either way.
				if (!LoanBillYkxServiceHelper.isYkxOp(this.getOption())) {
					this.validateInt(extendedDataEntity);
				}
			}
		}
	}

	private void validatePreInt(ExtendedDataEntity extendedDataEntity){
		DynamicObject intBill = extendedDataEntity.getDataEntity();
		String entityName = intBill.getDynamicObjectType().getName();
		String datasource = intBill.getString("datasource");
		// For cfm_preinterestbill the rule reads debtortype; for cim_preinterestbill it reads
		// creditortype. For example, a cfm_preinterestbill with an inner-unit debtor and
		// datasource "invest" gets the "loan" message. A cim_preinterestbill with an inner-unit
		// creditor and datasource "loan" gets the "entrust" message. Any other entity name is not
		// checked.
		if (entityName.equals("cfm_preinterestbill")){
			String debtorType = intBill.getString("debtortype");
			if (StringUtils.equals(debtorType, CreditorTypeEnum.INNERUNIT.getValue()) && datasource.equals("invest")) {
				// 内部单位贷款的预提，预提来源不能是存款
				this.addErrorMsg(extendedDataEntity, "loan");
			}
		} else if (entityName.equals("cim_preinterestbill")){
			String debtorType = intBill.getString("creditortype");
			if (StringUtils.equals(debtorType, CreditorTypeEnum.INNERUNIT.getValue()) && !datasource.equals("invest")) {
				// 内部单位存款的预提，预提来源只能是存款
				this.addErrorMsg(extendedDataEntity, "entrust");
			}
		}
	}
	
	/**
	 * Both interest entities are checked only on creditortype being inner unit. After that, the
	 * entity name decides which rule applies, and other entity names pass without a check.
	 */
	private void validateInt(ExtendedDataEntity extendedDataEntity){
		DynamicObject intBill = extendedDataEntity.getDataEntity();
		String creditType = intBill.getString("creditortype");
		String entityName = intBill.getDynamicObjectType().getName();
		String datasource = intBill.getString("datasource");
		if (StringUtils.equals(creditType, CreditorTypeEnum.INNERUNIT.getValue())) {
			if (entityName.equals("cfm_interestbill") && datasource.equals("invest")) {
				// 内部单位贷款的利息，利息来源不能是存款
				this.addErrorMsg(extendedDataEntity, "loan");
			} else if (entityName.equals("cim_invest_interestbill") && !datasource.equals("invest")) {
				// 内部单位存款的利息，利息来源只能是存款
				this.addErrorMsg(extendedDataEntity, "entrust");
			}
		} 
	}
	
	/**
	 * The "loan" tag gives the message that the operation may only be started from an enterprise
	 * loan. Any other tag gives the enterprise-borrowing message. The current operation's name
	 * fills the placeholder.
	 */
	private void addErrorMsg(ExtendedDataEntity extendedDataEntity, String loanType) {
		String operateName = getOperationName();
		if (StringUtils.equals(loanType, "loan")) {
			this.addErrorMessage(extendedDataEntity,
					ResManager.loadKDString("只能由企业贷款发起%s。", "InterestBillLoanTypeValidator_0", "tmc-cfm-business",
							new Object[] { operateName }));
		} else {
			this.addErrorMessage(extendedDataEntity,
					ResManager.loadKDString("只能由企业借款发起%s。", "InterestBillLoanTypeValidator_1", "tmc-cfm-business",
							new Object[] { operateName }));
		}
	}
}
