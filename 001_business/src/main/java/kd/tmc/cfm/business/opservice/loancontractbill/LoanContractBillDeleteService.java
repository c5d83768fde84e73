/*
 * Prepares loan contracts for deletion by first resetting the linked loan applications' confirm
 * status with the flag true. For each contract it then releases credit, if needed, through
 * CreditLimitHelper.creditBizDel, and removes the contract's credit use records.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractBillDeleteService extends AbstractTmcBizOppService{

	@Override
	public List<String> getSelector() {
		// Adds the fields for the financing view and for the credit checks that process uses.
		List<String> sic = super.getSelector();
		sic.add("notdrawamount");
		sic.add("amount");
		//融资界面中融资信息相关字段
		sic.add("registorg");
		sic.add("lendernature");
		sic.add("org");
		sic.add("creditorg");
		sic.add("sourcebillid");
		sic.add("lenderapplyno");
		sic.add("textcreditor");
		sic.add("textdebtor");

		sic.add("loanapply");   //融资申请单
		sic.add("creditlimit");
		sic.add("e_creditlimit");
		sic.add("loantype");
		sic.add("creditortype");
		sic.add("productfactory");
		sic.add("isinit");
		return sic;
	}
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		CfmContractBillHelper.setLoanApplyBillConfirmStatus(dataEntities, true);
		for(DynamicObject dataEntity : dataEntities){
			boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(dataEntity.getDynamicObject("productfactory"), dataEntity.getString("loantype"));
			DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("banksyndicate_entry");
			// Counts the bank syndicate entries that have a credit limit.
			long eCreditms = entrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_creditlimit"))).count();
			// Credit is released when the contract has its own credit limit, or when it is not a
			// bank-loan limit but has entry limits, and in both cases only if creditPreUse holds
			// for its loan and creditor types.
			if((dataEntity.getDynamicObject("creditlimit")!=null||
					(!isBanksLoanLimit && eCreditms > 0))
					&& CfmContractBillHelper.creditPreUse(dataEntity.getString("loantype"), dataEntity.getString("creditortype"))){
				DynamicObject applybillF7 = dataEntity.getDynamicObject("loanapply");
				DynamicObject applyBill = null;
				// applyBill stays null when the contract has no linked loan application.
				if(applybillF7 !=null)
					applyBill = TmcDataServiceHelper.loadSingle(applybillF7.getPkValue(),"cfm_loan_apply");
				CreditLimitHelper.creditBizDel(dataEntity,applyBill, "banksyndicate_entry", "e_creditlimit");
			}
			// Runs for every contract, whether or not credit was released.
			CreditLimitHelper.deleteCreditUse(dataEntity.getLong("id"),dataEntity.getDataEntityType().getName());
		}
	}
}
