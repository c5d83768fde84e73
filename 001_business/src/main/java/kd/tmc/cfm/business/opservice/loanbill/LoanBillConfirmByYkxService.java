/*
 * Confirms loan bills in afterProcess: each bill is audited, then confirmed, and saved only if
 * both steps report success through LoanBillYkxServiceHelper. The process step does nothing. If
 * the operation rolls back after afterProcess, every bill in the batch is passed to the helper's
 * rollback. The selector adds amount, date and status fields and interest_entry columns to the
 * fields the base selector already loads.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 贷款单确认（Ykx）
 */

public class LoanBillConfirmByYkxService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		// Adds to the base selector instead of replacing it, so the base fields stay loaded.
		List<String> sic = super.getSelector();
		sic.add("amount");
		sic.add("bizdate");
		sic.add("expiredate");
		sic.add("settleintmode");
		sic.add("confirmstatus");
		sic.add("payedintamount");
		sic.add("endinstdate");
		sic.add("creditortype");
		sic.add("interest_entry.intereststartdate");
		sic.add("interest_entry.interestenddate");
		sic.add("interest_entry.interestdate");
		sic.add("interest_entry.interestbalance");
		sic.add("interest_entry.interestrate");
		sic.add("interest_entry.interestdays");
		sic.add("interest_entry.interestamount");
		sic.add("interest_entry.interestcalamount");
		sic.add("interest_entry.interestway");
		sic.add("interest_entry.floatrate");
		sic.add("interest_entry.floatint");
		sic.add("interest_entry.intenddate");
		sic.add("interest_entry.lasttotalint");
		sic.add("interest_entry.curtotalint");
		sic.add("interest_entry.confirmratedate");
		sic.add("interest_entry.lookdays");
		
		return sic;
	}

	/**
	 * Left empty; all the work for this service is in afterProcess.
	 */
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		
	}
	
	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject loanBill : dataEntities) {
			
			// Confirmation is tried only after the audit succeeds, and the update only after both
			// succeed. A failure at either step skips the rest of the work for that bill, and the
			// loop moves on to the next bill.
			OperationResult opResult = LoanBillYkxServiceHelper.auditLoanBillForYkx(loanBill);
			if(LoanBillYkxServiceHelper.isSuccess(opResult)) {
				opResult = LoanBillYkxServiceHelper.confirmLoanBillForYkx(loanBill);
				if(LoanBillYkxServiceHelper.isSuccess(opResult)) {
					SaveServiceHelper.update(loanBill);
				}
			}
		}
	}
	/**
	 * Rollback is applied to every bill, including bills whose audit or confirmation failed.
	 */
	@Override
	public void afterProcessRollback(DynamicObject[] dataEntities)
			throws KDException {
		for (DynamicObject loanBill : dataEntities) {
			LoanBillYkxServiceHelper.rollbackLoanBillForYkx(loanBill);
		}
	}

}
