/*
 * Edit-form logic for a loan contract bill that keeps the creditor fields, the overseas-fill flag
 * and the required state of e_creditlimit in step with the data. A change to the syndicate bank or
 * its role fills the creditor fields, a creditor-type change toggles the overseas flag, and the
 * product factory decides whether e_creditlimit is mandatory. For syndicated loans built from a
 * lender apply, the "MB" row is locked before binding and cannot be deleted.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 贷款合同单据编辑插件
 */

public class LoanContractEdit extends AbstractBillPlugIn {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		// e_bank and e_bankrole share one branch, so the creditor is refilled whichever of the
		// pair changes, but only when the role is "MB" and a bank is set.
		switch (key) {
		case "e_bank" :
		case "e_bankrole" :
			DynamicObject e_bank = (DynamicObject) this.getModel().getValue("e_bank");
			if ("MB".equals(this.getModel().getValue("e_bankrole")) && EmptyUtil.isNoEmpty(e_bank)) {
				// The bank is reloaded from bd_finorginfo by id so that its finorgtype and name
				// can be read.
				e_bank = TmcDataServiceHelper.loadSingleFromCache("bd_finorginfo", new QFilter[] { new QFilter("id", QCP.equals, e_bank.get("id")) });
				String finOrgType = e_bank.getDynamicObject("finorgtype").getString("number");
				// Finorgtype number "FI-014" gives BANK, "FI-015" gives SETTLECENTER, and any
				// other number gives FINORG.
				String creditorType = "FI-014".equals(finOrgType) ? CreditorTypeEnum.BANK.getValue() 
									: "FI-015".equals(finOrgType) ? CreditorTypeEnum.SETTLECENTER.getValue() : CreditorTypeEnum.FINORG.getValue();
				this.getModel().setValue("creditortype", creditorType);
				this.getModel().setValue("creditor", e_bank.get("id"));
				// Only the zh_CN text of the bank name is copied.
				this.getModel().setValue("textcreditor", ((OrmLocaleValue) e_bank.get("name")).get("zh_CN"));
			}
			break;
		case "creditortype":
			creditorTypeChangeEvent();
			break;
		case "productfactory":
			productFactoryChgEvt();
			break;
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// Runs after binding so that an opened bill gets the same e_creditlimit rule as a later
		// product factory change.
		productFactoryChgEvt();
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		// Applies only to syndicated loans (BizTypeEnum.SL) that carry a lender apply number; the
		// loop stops at the first "MB" row, so only that row's bank and role are locked.
		if (EmptyUtil.isNoEmpty(this.getModel().getValue("lenderapplyno")) 
				&& BizTypeEnum.SL.getValue().equals(this.getModel().getValue("loantype"))) {
			for (int rowIndex = 0; rowIndex < this.getModel().getEntryRowCount("banksyndicate_entry"); rowIndex++) {
				if ("MB".equals(this.getModel().getValue("e_bankrole", rowIndex))) {
					this.getView().setEnable(false, rowIndex, "e_bank", "e_bankrole");
					break;
				}
			}
		}
	}
	
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		if ("banksyndicate_entry".equals(e.getEntryProp().getName()) 
				&& EmptyUtil.isNoEmpty(this.getModel().getValue("lenderapplyno"))
				&& BizTypeEnum.SL.getValue().equals(this.getModel().getValue("loantype"))) {
			// Each selected row is checked, and one "MB" row among them cancels the whole
			// deletion.
			for (int rowIndex : e.getRowIndexs()) {
				if ("MB".equals(this.getModel().getValue("e_bankrole", rowIndex))) {
					this.getView().showTipNotification(ResManager.loadKDString("不能删除管理行。", "InitBillBankCreditLimitEdit_0", "tmc-cfm-formplugin", new Object[0]));
					e.setCancel(true);
				}
			}
		}
	}
	
	private void creditorTypeChangeEvent() {
		String creditorType = (String) this.getModel().getValue("creditortype");
		// A settlement-center creditor locks the overseas flag to false; any other type only
		// re-enables it and keeps its current value.
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
			this.getView().setEnable(false, "isoverseaentfill");
			this.getModel().setValue("isoverseaentfill", Boolean.FALSE);
		} else {
			this.getView().setEnable(true, "isoverseaentfill");
		}
	}
	
	private void productFactoryChgEvt() {
		DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
		String loanType = (String) this.getModel().getValue("loantype");
		// e_creditlimit becomes mandatory only for bank loans whose product factory has both
		// isloancommit and iscreditlimit set; otherwise the requirement is removed.
		if (LoanTypeEnum.isBanksLoan(loanType) && EmptyUtil.isNoEmpty(pfDO) 
				&& pfDO.getBoolean("isloancommit") && pfDO.getBoolean("iscreditlimit")) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, new String[] {"e_creditlimit"});
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, new String[] {"e_creditlimit"});
		}
	}
	
}
