/*
 * Supplies the loan-bill values and field names that the base credit-limit edit plugin needs to
 * reserve and show credit-limit usage. It covers draw amount, currency, dates, financing product,
 * credit type and source apply bill. afterBindData checks whether the credit limit came from the
 * loan contract's apply bill. If so it locks the field and caches that bill's credit ratio in the
 * page cache, where setCreditRatio and getCreditUseSrcBillId read it later. The credit ratio is
 * the product's ratio minus the summed surety rates, floored at zero. beforeF7Select applies the
 * same rule to block choosing a limit when nothing would be left.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

public class LoanBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

	/**
	 * Maps logical keys to this form's field names. For cim_invest_loanbill the org and finorg
	 * keys point to debtor and creditorg instead of org and creditor.
	 */
	@Override
	protected Map<String, String> getBizPropertys(){
		Map<String,String> propertys = new HashMap<>();
		propertys.put("org", getOrgField());
		propertys.put("finorg", getFinOrgField());
		propertys.put("drawamount", "drawamount");
		propertys.put("startDate","bizdate");
		propertys.put("endDate","expiredate");
		propertys.put("currency","currency");
		return propertys;
	}
	/**
	 * 取单据融资品种对应的授信分类
	 */
	@Override
	protected Long getCreditTypeId() {
		return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long)getFinProduct().getPkValue());
	}
	/**
	 * 授信额度来自借款合同关联的申请单时，锁定授信额度字段并缓存申请单的授信占比
	 */
	@Override
	public void afterBindData(EventObject e) {
		// Runs only for a bill created from a loan contract that already holds a credit limit;
		// both credit-usage fields are then made visible.
		Object loanConId = getModel().getValue("sourcebillid");
		Object loandCredit = getModel().getValue("creditlimit");
		if (EmptyUtil.isNoEmpty(loanConId) && loandCredit != null) {
			getView().setVisible(Boolean.valueOf(true),new String[]{"creditamt","creditcurrency"});
			DynamicObject loandCon = TmcDataServiceHelper.loadSingle(loanConId, "cfm_loancontractbill", "id,loanapply");
			if (loandCon != null && loandCon.getDynamicObject("loanapply") != null) {
				DynamicObject  applyBill = TmcDataServiceHelper.loadSingle(loandCon.getDynamicObject("loanapply").getPkValue(), "cfm_loan_apply", "id,creditlimit");
				// The limit is locked only when the contract's apply bill used the same
				// credit-limit record, compared by id. The "creditLimit" marker and the apply
				// bill's stored "ratio" go into the page cache.
				if (applyBill != null && applyBill.getDynamicObject("creditlimit") != null && applyBill.getDynamicObject("creditlimit").getLong("id")==((DynamicObject)loandCredit).getLong("id")) {
					getView().setEnable(Boolean.valueOf(false),new String[]{"creditlimit"});
					getPageCache().put("creditLimit","creditlimit");
					DynamicObject creditBill = CreditLimitHelper.getCreditUseBill(applyBill.getLong("id"), "cfm_loan_apply");
					if (creditBill != null) {
						getPageCache().put("ratio", String.valueOf((creditBill.getBigDecimal("creditratio"))));
					}
				}
			}
		}
		// The base binding runs after the cache entries are written, so they are already in place
		// when it runs.
		super.afterBindData(e);
	}


	@Override
	public boolean isPreOccupy() {
		// Pre-occupation applies only while the bill is in SAVE status.
		Object status = getModel().getValue("billstatus");
		return BillStatusEnum.SAVE.getValue().equals(status);
	}

	@Override
	protected void setCreditUseFields() {
		String loanType = (String) getModel().getValue("loantype");
		// Bank-type loan types leave the credit-usage fields untouched; all others use the base
		// handling.
		if (LoanTypeEnum.isBanksLoan(loanType)) {
			// 银行大类单据不设置授信占用字段
		} else {
			super.setCreditUseFields();
		}
	}

	/**
	 * 取授信占比
	 */
	@Override
	protected BigDecimal setCreditRatio() {
		// Order of precedence once a limit is chosen: the ratio cached from the apply bill, then
		// this bill's existing credit-use record when it has an id, then the ratio derived from
		// product and sureties. With no product the base ratio is 100.
		DynamicObject creditLimit = (DynamicObject) getModel().getValue("creditlimit");
		DynamicObject finProduct = this.getFinProduct();
		BigDecimal creditRatio = finProduct != null ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
		creditRatio = dealSuretyRatio(creditRatio);
		if (creditLimit == null) {
			//未选择授信额度，占比为融资品种构造值
			return creditRatio;
		}
		if(getPageCache().get("ratio") != null)
			return new BigDecimal(getPageCache().get("ratio"));
		else if(EmptyUtil.isNoEmpty(getModel().getValue("id"))){
			DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill((Long)getModel().getValue("id"), "cfm_loanbill");
			if(creditUseBill != null)
			  return creditUseBill.getBigDecimal("creditratio");
		}
		return creditRatio;
	}

	/**
	 * Example: product ratio 100 with sureties at 30 and 20 gives 50. Sureties totalling 120 give
	 * -20, which is floored to 0. Surety rows without a surety bill are ignored.
	 */
	private BigDecimal dealSuretyRatio(BigDecimal creditRatio) {
		DynamicObjectCollection sureties = getModel().getEntryEntity("entry_surety");
		BigDecimal suretyRatio = sureties.stream().filter(
				d -> EmptyUtil.isNoEmpty(d.getDynamicObject("suretybill")))
				.map(d -> d.getDynamicObject("suretybill").getBigDecimal("suretyrate"))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal ratio = creditRatio.subtract(suretyRatio);
		return ratio.compareTo(BigDecimal.ZERO) > 0 ? ratio : BigDecimal.ZERO;
	}

	private DynamicObject getFinProduct(){
		return (DynamicObject) getModel().getValue("finproduct");
	}

	@Override
	protected String getCreditVariety() {
		DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
		return finProduct.getString("name");
	}

	@Override
	protected BigDecimal getAmount() {
		return (BigDecimal) this.getModel().getValue("drawamount");
	}

	@Override
	public boolean isSubmitReCreate() {
		// Credit usage is rebuilt on submit only when a credit limit is set.
		if (getModel().getValue("creditlimit") != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean checkCreditlimitParams() {
		// Every missing input is collected, so one tip lists them all. A draw amount of zero or
		// below counts as missing, and any message makes the check fail.
		StringBuilder errorMessage = new StringBuilder();
		if (getModel().getValue("currency") == null) {
			errorMessage.append(ResManager.loadKDString("请先填写借款币种。", "LoanBillCreditLimitPlugin_0", "tmc-cfm-formplugin", new Object[0]));
		}
		BigDecimal drawamt = (BigDecimal) getModel().getValue("drawamount");
		if (drawamt == null || drawamt.compareTo(BigDecimal.ZERO) <= 0) {
			errorMessage.append(ResManager.loadKDString("请先填写提款金额。", "LoanBillCreditLimitPlugin_1", "tmc-cfm-formplugin", new Object[0]));
		}
		if (getModel().getValue("finproduct") == null) {
			errorMessage.append(ResManager.loadKDString("请先填写融资品种。", "LoanBillCreditLimitPlugin_2", "tmc-cfm-formplugin", new Object[0]));
		}
		if (getModel().getValue("creditor") == null) {
			errorMessage.append(ResManager.loadKDString("请先填写债权人。", "LoanBillCreditLimitPlugin_3", "tmc-cfm-formplugin", new Object[0]));
		}
		if (EmptyUtil.isNoEmpty(errorMessage.toString())) {
			getView().showTipNotification(errorMessage.toString(), Integer.valueOf(6000));
		}
		return EmptyUtil.isNoEmpty(errorMessage.toString())? Boolean.FALSE : Boolean.TRUE;
	}

	@Override
	protected Long getSourceBillId(){
		// When the contract leads to a loan apply bill, its id is returned and "cfm_loan_apply" is
		// cached as the source type. getSourceType reads that cache, so it returns null until this
		// method has found an apply bill.
		Object loanContractBill = getModel().getValue("loancontractbill");
		if(loanContractBill == null)
			return null;
		DynamicObject applybill = BusinessHelper.getLoanApplyBill((DynamicObject) loanContractBill);
		if(applybill != null) {
			getPageCache().put("sourceType", "cfm_loan_apply");
			return applybill.getLong("id");
		}
		return null;
	}

	@Override
	protected String getSourceType() {
		return getPageCache().get("sourceType");
	}

	@Override
	protected String creditType() {
		String loanType =  (String) getModel().getValue("loantype");
		// Entrusted and linked lending count against the organisation's credit; every other loan
		// type counts against the financial institution's.
		if(LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType))
			return CreditFinTypeEnum.ORG.getValue();
		else
			return CreditFinTypeEnum.FINORG.getValue();
	}

	private String getOrgField(){
		String formId = this.getView().getFormShowParameter().getFormId();
		if("cim_invest_loanbill".equals(formId)){
			return "debtor";
		} else {
			return "org";
		}
	}

	private String getFinOrgField(){
		String formId = this.getView().getFormShowParameter().getFormId();
		if("cim_invest_loanbill".equals(formId)){
			return "creditorg";
		} else {
			return "creditor";
		}
	}

	@Override
	protected String getCreditUseAmtField() {
		// No usage amount field is given without a credit limit. A saved bill also gets none
		// unless creditPreUse allows pre-use for its loan type and creditor type.
		String creditorType = (String) getModel().getValue("creditortype");
		String loanType = (String) getModel().getValue("loantype");
		Object creditLimit = getModel().getValue("creditlimit");
		if(EmptyUtil.isEmpty(creditLimit)) return null;
		String billStatus = (String) getModel().getValue("billstatus");
		if(BillStatusEnum.SAVE.getValue().equals(billStatus) && !CfmContractBillHelper.creditPreUse(loanType, creditorType)){
			return null;
		} else {
			return "creditamt";
		}
	}

	@Override
	protected String getCreditUseCurrencyField() {
		return "creditcurrency";
	}

	@Override
	protected Long getCreditUseSrcBillId() {
		// Always returns null. It also hides the usage fields when afterBindData had locked a
		// limit that has since been cleared.
		Object limit = getModel().getValue("creditlimit");
		if(getPageCache().get("creditLimit") != null && EmptyUtil.isEmpty(limit)) {
			this.getView().setVisible(Boolean.valueOf(false), new String[]{"creditamt", "creditcurrency"});
		}
		return null;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		super.beforeF7Select(evt);
		String key=((Control)evt.getSource()).getKey();
		if(this.getCreditlimiFieldMap().containsKey(key)) {
			DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
			// A missing product, a missing creditratio property or an empty ratio is treated as
			// 100. This is looser than setCreditRatio, which reads the product's ratio directly.
			BigDecimal creditRatio = (finProduct == null || !finProduct.containsProperty("creditratio")) ? Constants.ONE_HUNDRED : finProduct.getBigDecimal("creditratio");
			if (EmptyUtil.isEmpty(creditRatio)) creditRatio = Constants.ONE_HUNDRED;//融资品种质押品占比为空时，按照100处理
			DynamicObjectCollection sureties = getModel().getEntryEntity("entry_surety");
			BigDecimal suretyRatio = sureties.stream().filter(
					d -> EmptyUtil.isNoEmpty(d.getDynamicObject("suretybill")))
					.map(d -> d.getDynamicObject("suretybill").getBigDecimal("suretyrate"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);

			// The F7 list is cancelled when the surety rates use up the whole ratio. Example:
			// ratio 60 with two sureties at 30 each gives 60 <= 60, so the selection is blocked.
			if(creditRatio.compareTo(suretyRatio) <= 0){
				this.getView().showTipNotification(
						ResManager.loadKDString("授信占比为0，无法选择授信额度单，请检查。", "LoanBillCreditLimitPlugin_4",
								"tmc-cfm-formplugin", new Object[0]));
				evt.setCancel(true);
			}
		}
	}
}
