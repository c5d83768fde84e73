/*
 * Reverse-audit step for a loan application. It loads only status, creditor type, settlement and
 * linked-bill fields, then calls LoanBillApplyHelper.writeBackLoanBill and loanWriteBack in that
 * order, both with the flag false.
 */
package kd.tmc.cfm.business.opservice.loanbillapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillApplyUnAuditService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = new ArrayList<>(8);
		selector.add("bizstatus");
		selector.add("loanbill");
		selector.add("creditortype");
		selector.add("settlestatus");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		LoanBillApplyHelper.writeBackLoanBill(dataEntities, false);
		LoanBillApplyHelper.loanWriteBack(dataEntities, false);
	}
}
