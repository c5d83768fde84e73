/*
 * Supplies only a service for the bond contract post-audit sync step. No validator method is
 * overridden here, so the base plugin's default applies.
 */
package kd.tmc.cfm.opplugin.contractbill;

import kd.tmc.cfm.business.opservice.contractbill.ContractBondAuditSyncDrawService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券合同审核后同步操作
 */
public class ContractBondAuditSyncDrawOp extends TmcOperationServicePlugIn {

    public ITmcBizOppService getBizOppService() {
        return new ContractBondAuditSyncDrawService();
    }
}
