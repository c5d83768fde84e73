/*
 * Hands the Ykx audit action to its service alone and declares no validators of its own.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillAuditByYkxService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单 非流程问卷下的审核插件
 */

public class LoanBillAuditByYkxOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new LoanBillAuditByYkxService();
	}
}
