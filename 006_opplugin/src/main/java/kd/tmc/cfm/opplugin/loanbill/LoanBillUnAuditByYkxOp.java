/*
 * Hands the Ykx unaudit action to its service alone, without the validators that LoanBillUnAuditOp
 * declares.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUnAuditByYkxService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanBillUnAuditByYkxOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new LoanBillUnAuditByYkxService();
	}
}
