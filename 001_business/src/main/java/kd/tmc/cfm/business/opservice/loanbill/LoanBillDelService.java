/*
 * Undoes a loan bill's side effects when it is deleted. It returns credit-limit usage in one of
 * two ways. When the bill has a header creditlimit, credit goes back against it, but only if the
 * loan type and creditor type pre-use credit. When the header field is empty and the loan is a
 * bank syndicate loan, credit goes back per banksyndicate_entry row using e_bankcreditlimit. For
 * every bill, the credit use records are then deleted by bill id and entity name. Any linked draw
 * application is reset to not handled.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @descruption 贷款单删除服务类
 */
public class LoanBillDelService extends AbstractTmcBizOppService {
	
	@Override
	public List<String> getSelector() {

		// Builds a new list without the base selector, so only these fields are requested by this
		// service.
		List<String> sic = new ArrayList<>(20);
		sic.add("creditlimit");
		sic.add("billno");
		sic.add("datasource");
		sic.add("org");
		sic.add("creditorg");
		sic.add("registorg");
		sic.add("textdebtor");
		sic.add("textcreditor");
		sic.add("returnreason");
		sic.add("productfactory");
		sic.add("isinit");
		sic.add("lendernature");
		sic.add("creditorg");
		sic.add("creditor");
		sic.add("creditortype");
		sic.add("textcreditor");
		sic.add("debtortype");
		sic.add("debtor");
		sic.add("textdebtor");
		sic.add("loancontractbill");
		sic.add("drawamount");
		sic.add("loantype");
		sic.add("drawapplybill");
		sic.add("banksyndicate_entry");
		sic.add("banksyndicate_entry.e_bankcreditlimit");
		return sic;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject data : dataEntities) {
			// 授信传递业务回补授信占用
			if (EmptyUtil.isNoEmpty(data.getDynamicObject("creditlimit"))) {
				// Header-level credit return: unlike the syndicate branch below, no entry name or
				// field name is passed. The apply bill comes from the bill's loan contract.
				if(CfmContractBillHelper.creditPreUse(data.getString("loantype"), data.getString("creditortype"))) {
					DynamicObject applyBill = BusinessHelper.getLoanApplyBill(data.getDynamicObject("loancontractbill"));
					CreditLimitHelper.creditBizDel(data, applyBill, null, null);
				}
			} else if(LoanTypeEnum.isBanksLoan(data.getString("loantype"))){
				// 联合贷授信回补
				if(CreditLimitHelper.isLoanBillEntryCredit(data)) {
					// Reached only when creditlimit is empty and the loan type is a bank syndicate
					// loan, and only if the bill carries credit on its entries.
					DynamicObject applyBill = BusinessHelper.getLoanApplyBill(data.getDynamicObject("loancontractbill"));
					CreditLimitHelper.creditBizDel(data, applyBill, "banksyndicate_entry", "e_bankcreditlimit");
				}
			}
			
			// 删除授信使用记录
			CreditLimitHelper.deleteCreditUse(data.getLong("id"), data.getDataEntityType().getName());
			
			// 更新放款申请单业务状态
			if (EmptyUtil.isNoEmpty(data.get("drawapplybill"))) {
				DynamicObject drawApplyBill = data.getDynamicObject("drawapplybill");
				// The referenced draw application is reloaded by primary key from cfm_draw_apply
				// before its status is changed and saved.
				drawApplyBill = TmcDataServiceHelper.loadSingle(drawApplyBill.getPkValue(), "cfm_draw_apply");
				drawApplyBill.set("businessstatus", ApplyBusinessStatusEnum.NOTHAND.getValue());
				// Saves the single reloaded draw application with the not-handled status.
				SaveServiceHelper.update(new DynamicObject[]{ drawApplyBill });
			}
		}
	}
	
}
