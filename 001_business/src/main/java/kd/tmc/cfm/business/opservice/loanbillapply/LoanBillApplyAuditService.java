/*
 * Audit step for a loan application. It loads the application's status fields, its linked loan
 * bill and its repayment plan and interest plan entries. It then passes the whole batch to
 * LoanBillApplyHelper twice, both times with the flag false: first updateLoanBill, then
 * loanWriteBack.
 */
package kd.tmc.cfm.business.opservice.loanbillapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillApplyAuditService extends AbstractTmcBizOppService {


	@Override
	public List<String> getSelector() {
		// The list names the fields and child entry columns under repayplan_entry and
		// interest_entry that the two helper calls in process may read. A field dropped here may
		// not be loaded on the entities those calls receive.
		List<String> selector = new ArrayList<>(8);
		selector.add("loanbillno");
		selector.add("term");
		selector.add("expiredate");
		selector.add("startintdate");
		selector.add("bizstatus");
		selector.add("loanbill");
		selector.add("handinstplan");
		selector.add("creditortype");
		selector.add("confirmstatus");
		selector.add("settlestatus");
		selector.add("repayplan_entry");
		selector.add("exrepaymentdate");
		selector.add("exdrawamount");
		selector.add("erepayamount");
		selector.add("enotrepayamount");
		selector.add("repaystate");
		selector.add("repaymentdesc");
		selector.add("repayaccount");
		selector.add("repaymentmodifier");
		selector.add("repaymentmodifytime");
		selector.add("interest_entry");
		selector.add("intway");
		selector.add("interestseq");
		selector.add("intstartdate");
		selector.add("intenddate");
		selector.add("interesdate");
		selector.add("interestcalamount");
		selector.add("intstate");
		selector.add("instdescription");
		selector.add("intaccount");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		LoanBillApplyHelper.updateLoanBill(dataEntities, false);
		LoanBillApplyHelper.loanWriteBack(dataEntities, false);
	}
}
