/*
 * Connects a loan application bill to the credit-limit editing logic in its base class. It tells
 * that logic which bill fields hold the org, financing org, amount, currency and dates, which
 * credit type applies, and which financial product supplies the credit type, ratio and variety
 * name. Editing any of those mapped fields clears the chosen credit limit, so a limit picked for
 * the old values is not kept.
 */
package kd.tmc.cfm.formplugin.apply;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

public class LoanApplyBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {
	
	/**
	 * Keys are the names the base class asks for and values are this bill's field names;
	 * propertyChanged matches edits against the values only.
	 */
	protected Map<String, String> getBizPropertys() {
		Map<String,String> propertys = new HashMap<>();
		propertys.put("org", "company");
		propertys.put("finorg", "creditor");
		propertys.put("amount", "amount");
		propertys.put("currency", "currency");
		propertys.put("startDate", "startdate");
		propertys.put("endDate", "enddate");
		return propertys;
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		Map<String, String> map = getBizPropertys();
		// For example, editing "startdate" matches the value stored under "startDate" and clears
		// creditlimit, while "org" matches nothing because only "company" is a value.
		if(map.containsValue(key))
			getModel().setValue("creditlimit", null); // 相应数据有变动，清空关联的额度
	}

	protected String creditType() {
		String loanType = (String) getModel().getValue("loantype");
		// Entrust loans and link-lend loans use the organisation credit type; every other loan
		// type, including an empty one, uses the financing-organisation type.
		if(LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType))
			return CreditFinTypeEnum.ORG.getValue();
		else
			return CreditFinTypeEnum.FINORG.getValue();
	}
	
	protected Long getCreditTypeId() {
		return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) getFinProduct().getPkValue());
	}
	
	protected BigDecimal setCreditRatio() {
		return getFinProduct().getBigDecimal("creditratio");
	}
	
	protected String getCreditVariety() {
		return getFinProduct().getString("name");
	}
	
	/**
	 * The credit type id, ratio and variety name above are all read from this selected product
	 * record.
	 */
	private DynamicObject getFinProduct() {
		return (DynamicObject) getModel().getValue("finproduct");
	}
	
	public boolean isPreOccupy() {
		return true;
	}
	
	protected BigDecimal getAmount() {
		return (BigDecimal) getModel().getValue("amount");
	}
	
	/**
	 * Credit-limit parameters count as ready only when currency, amount, product and creditor text
	 * are all filled in.
	 */
	public boolean checkCreditlimitParams() {
		return TmcViewInputHelper.checkMustInput(getView(), getModel(), false, 
				new String[] {"currency", "amount", "finproduct", "textcreditor"});
	}

	protected String getCreditUseAmtField() {
		return "creditamt";
	}
	
	protected String getCreditUseCurrencyField() {
		return "creditcurrency";
	}
}
