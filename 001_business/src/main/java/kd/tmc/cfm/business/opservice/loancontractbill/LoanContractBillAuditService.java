/*
 * Audits loan contracts by setting each to waiting confirmation. A settlement-center creditor then
 * gets an ACCEPT settlement status; otherwise, if BusinessHelper.isAutoConfirm holds, the contract
 * is registered and its confirm info is filled. After processing, the linked loan application's
 * confirm status is updated with the flag false, while the delete service passes true.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

public class LoanContractBillAuditService extends AbstractTmcBizOppService {

	/**
	 * Adds the fields that process and the confirm helpers read.
	 */
	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("confirmstatus");
		sic.add("lendernature");
		sic.add("contractstatus");
		sic.add("creditorg");//贷款银行
		sic.add("org");
		sic.add("sourcebillid");
		sic.add("lenderapplyno");
		sic.add("datasource");
		sic.add("textdebtor");
		sic.add("textcreditor");
		sic.add("confirmer");
		sic.add("confirmtime");
		sic.add("productfactory");
		sic.add("settlestatus");    //结算中心状态
		sic.add("creditortype");
		sic.add("loantype");
		sic.add("issyncdraw");
		sic.add("drawway");
		return sic;
	}

	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject loanContractBill : dataEntities) {
			// Set for every contract before branching, so auto-confirmed contracts get it as well.
			loanContractBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());

			String creditorType = loanContractBill.getString("creditortype");
			// Settlement-center contracts never reach the auto-confirm branch.
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType))
				loanContractBill.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
			// 自动确认，无需确认操作
			else if (BusinessHelper.isAutoConfirm(loanContractBill)) {
				// Of the two assignments, the second leaves the contract in REGISTERED.
				loanContractBill.set("contractstatus", LoanContractStatusEnum.REGISTER.getValue());
				loanContractBill.set("contractstatus", LoanContractStatusEnum.REGISTERED.getValue());
				BusinessHelper.fillConfirmInfo(loanContractBill);
			}
		}
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		
		CfmContractBillHelper.setLoanApplyBillConfirmStatus(dataEntities, false);

	}

}
