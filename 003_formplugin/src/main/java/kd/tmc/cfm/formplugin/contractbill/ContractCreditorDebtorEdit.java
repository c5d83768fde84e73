/*
 * Provides the creditor and debtor F7 editing for loan, financing, investment and lease contracts,
 * built on AbstractMultCateTextF7Plugin. The type, text and id property getters choose the
 * creditor fields, or the debtor fields for cim_invest_contract. Property changes cascade: a
 * product factory fills the party type, and a creditor or debtor change fills or clears
 * creditorg/org and clears a bank account. Most of these changes then recompute the lender nature.
 * Before a bank-account F7 opens, currency and the owning org must be set, and the list is
 * restricted to that org's normal accounts whose acctclassify is not I.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.formplugin.bill.AbstractMultCateTextF7Plugin;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款、融资、投资、租赁合同的放款方/借款方类型F7编辑器，使用多类别多文本类型
 */
public class ContractCreditorDebtorEdit extends AbstractMultCateTextF7Plugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		String entity = this.getModel().getDataEntityType().getName();
		// cfm_loancontract_bo gets no bank-account F7 hooks from this class, only what super
		// registers.
		if ("cfm_loancontract_bo".equals(entity)) {
			return;
		}
		BasedataEdit creditorAcct = (BasedataEdit) this.getControl("loaneracctbank");
		if (creditorAcct != null) {
			creditorAcct.addBeforeF7SelectListener(this);
		}

		// The accountbank hook is added here only for cim_invest_contract.
		if ("cim_invest_contract".equals(entity)) {
			BasedataEdit debtorAcct = (BasedataEdit) this.getControl("accountbank");
			if (debtorAcct != null) {
				debtorAcct.addBeforeF7SelectListener(this);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		switch (key) {
			case "loaneracctbank":
				creditorBankAcctF7Evt(evt);
				break;
			case "accountbank":
				debtorBankAcctF7Evt(evt);
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// The parent's handling runs first, so its model updates happen before the cascades below.
		super.propertyChanged(e);

		String key = e.getProperty().getName();
		switch (key) {
			case "productfactory": // 产品厂商
				productFactoryChgEvt(e);
				break;
			case "creditor": // 放款方名称
				creditorChgEvt(e);
				// For bank loans a creditor change does not recompute the lender nature; every
				// other case in this switch does.
				if (!LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"))) {
					setLenderNature();
				}
				break;
			case "creditortype": // 放款方类型
				creditorTypeChgEvt(e);
				setLenderNature();
				break;
			case "debtortype":
				setLenderNature();
				break;
			case "debtor":
				debtorChgEvt(e);
				setLenderNature();
				break;
			case "loantype":
			case "e_bank":
				setLenderNature();
				break;
			default:
				break;
		}
	}

	@Override
	protected String getTypePropName() {
		// The four listed entities return the same value as the default, so only
		// cim_invest_contract switches to the debtor field; the same holds for the text and id
		// getters.
		String entity = this.getModel().getDataEntityType().getName();
		if ("cfm_loancontractbill".equals(entity) || "ifm_loancontractbill".equals(entity) || "fl_leasecontractbill".equals(entity)
				|| "fl_leasecontractbill_init".equals(entity)) {
			return "creditortype";
		} else if ("cim_invest_contract".equals(entity)) {
			return "debtortype";
		}
		return "creditortype";
	}

	@Override
	protected String getTextPropName() {
		String entity = this.getModel().getDataEntityType().getName();
		if ("cfm_loancontractbill".equals(entity) || "ifm_loancontractbill".equals(entity) || "fl_leasecontractbill".equals(entity)
				|| "fl_leasecontractbill_init".equals(entity)) {
			return "textcreditor";
		} else if ("cim_invest_contract".equals(entity)) {
			return "textdebtor";
		}
		return "textcreditor";
	}

	@Override
	protected String getIdPropName() {
		String entity = this.getModel().getDataEntityType().getName();
		if ("cfm_loancontractbill".equals(entity) || "ifm_loancontractbill".equals(entity) || "fl_leasecontractbill".equals(entity)
				|| "fl_leasecontractbill_init".equals(entity)) {
			return "creditor";
		} else if ("cim_invest_contract".equals(entity)) {
			return "debtor";
		}
		return "creditor";
	}

	@Override
	protected void addCustomFilter(String type, ListShowParameter lsp) {
		super.addCustomFilter(type, lsp);

		// For the inner-unit type the bill's own main org is excluded from the list, so a bill
		// cannot pick its own org as the counterparty; a null org adds no filter.
		if (CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
			String orgProp = this.getModel().getDataEntityType().getMainOrg();
			DynamicObject org = (DynamicObject) this.getModel().getValue(orgProp);
			// 放款方名称需要过滤内部单位类型时排除掉当前组织
			if (org != null) {
				QFilter orgQF = new QFilter("id", "!=", org.getPkValue());
				lsp.getListFilterParameter().getQFilters().add(orgQF);
			}
		}
	}

	/**
	 * 产品厂商改变时，根据新值，反写放款方/借款方类型
	 */
	private void productFactoryChgEvt(PropertyChangedArgs e) {
		// Once lenderapplyno is filled, changing the product factory no longer rewrites the party
		// type.
		String applyNO = (String) this.getModel().getValue("lenderapplyno");
		if (EmptyUtil.isNoEmpty(applyNO)) {
			return;
		}

		DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
		if (EmptyUtil.isEmpty(pf)) {
			return;
		}

		String creditorType = pf.getString("creditortype");
		// For investment contracts the factory's creditortype value is written into debtortype.
		if (!"cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
			this.getModel().setValue("creditortype", creditorType);
		} else {
			this.getModel().setValue("debtortype", creditorType);
		}
	}

	/**
	 * 放款方名称改变时，如果为内部单位，则反写放款人组织，否则放款人组织设置为空
	 */
	private void creditorChgEvt(PropertyChangedArgs e) {
		Long creditorid = (Long) this.getModel().getValue("creditor");
		String creditorType = (String) this.getModel().getValue("creditortype");
		// Both the inner-unit and the settlement-center types count as inner here, so the creditor
		// id is copied into creditorg.
		if (isInnerUnit(creditorType)) {
			this.getModel().setValue("creditorg", creditorid);
		} else {
			this.getModel().setValue("creditorg", null);
		}

		// 清空放款方银行账号
		this.getModel().setValue("loaneracctbank", null);
	}

	/**
	 * 放款方类型改变时，清空银行账号，由资金中心切换时清空资金中心的融资品种
	 */
	private void creditorTypeChgEvt(PropertyChangedArgs e) {
		String entity = this.getModel().getDataEntityType().getName();
		// Entities outside these three return before any field is cleared.
		if (!"cfm_loancontractbill".equals(entity) && !"fl_leasecontractbill".equals(entity) && !"fl_leasecontractbill_init".equals(entity)) { // 只有放款合同和租赁合同需要处理
			return;
		}
		// 清空银行账号
		this.getModel().setValue("accountbank", null);
		// 已选择融资品种
		DynamicObject finProd = (DynamicObject) this.getModel().getValue("finproduct");
		if (EmptyUtil.isEmpty(finProd)) {
			return;
		}
		// 旧值
		Object oldValue = e.getChangeSet()[0].getOldValue();
		// 若由资金中心切换为其他时，需清空融资品种
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(oldValue)) {
			DynamicObject fv = TmcDataServiceHelper.loadSingleFromCache(finProd.getPkValue(), "cfm_financingvarieties");
			if (fv != null && "ifm".equals(fv.getString("biztype"))) {
				this.getModel().setValue("finproduct", null);
			}
		}
	}

	private QFilter getBankAcctFilter(DynamicObject fundOrg) {
		// A null org maps to id 0; bankAcctF7Evt calls this method only after it has checked that
		// the org is present.
		long orgId = fundOrg == null ? 0 : Long.parseLong(fundOrg.getPkValue().toString());
		return TmcAccountHelper.getAccountBankFilterByOrg(orgId)
				.and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue())
				.and(new QFilter("acctclassify", "!=", "I"));
	}

	private void debtorChgEvt(PropertyChangedArgs e) {
		String debtorType = (String) this.getModel().getValue("debtortype");
		Long debtorid = (Long) this.getModel().getValue("debtor");
		// Mirrors creditorChgEvt on the debtor side, with org in place of creditorg and
		// accountbank in place of loaneracctbank.
		if (isInnerUnit(debtorType)) {
			this.getModel().setValue("org", debtorid);
		} else {
			this.getModel().setValue("org", null);
		}
		this.getModel().setValue("accountbank", null);
	}

	private boolean isInnerUnit(String type) {
		return CreditorTypeEnum.INNERUNIT.getValue().equals(type) || CreditorTypeEnum.SETTLECENTER.getValue().equals(type);
	}

	/**
	 * When currency is empty, this cancels the F7 and shows a tip naming the currency field's
	 * display name, then returns false.
	 */
	private boolean isCurrencyInputYet(BeforeF7SelectEvent evt) {
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		if (EmptyUtil.isEmpty(currency)) {
			evt.setCancel(true);
			this.getView().showTipNotification(
					String.format(ResManager.loadKDString("请先选择%s。", "ContractCreditorDebtorEdit_3", "tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "currency"))
			);
			return false;
		}
		return true;
	}

	private void creditorBankAcctF7Evt(BeforeF7SelectEvent evt) {
		bankAcctF7Evt(evt, "creditorg");
	}

	private void debtorBankAcctF7Evt(BeforeF7SelectEvent evt) {
		bankAcctF7Evt(evt, "org");
	}

	/**
	 * Currency is checked before the org, so at most one tip is shown per attempt.
	 */
	private void bankAcctF7Evt(BeforeF7SelectEvent evt, String orgProp) {
		if (!isCurrencyInputYet(evt)) {
			return;
		}
		DynamicObject fundOrg = (DynamicObject) this.getModel().getValue(orgProp);
		if (EmptyUtil.isEmpty(fundOrg)) {
			evt.setCancel(true);
			this.getView().showTipNotification(
					String.format(ResManager.loadKDString("请先选择%s。", "ContractCreditorDebtorEdit_3", "tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), orgProp))
			);
			return;
		}

		QFilter qFilter = getBankAcctFilter(fundOrg);

		ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
		// The org's primary key must be a Long for this cast. setFilter replaces the list filter,
		// whereas addCustomFilter appends to the QFilters.
		sp.setUseOrgId((Long) fundOrg.getPkValue());
		sp.setIsolationOrg(true);
		sp.getListFilterParameter().setFilter(qFilter);
	}

}
