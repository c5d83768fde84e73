/*
 * Only the service hook is overridden; each call returns a new service and validation follows the
 * inherited plug-in.
 */
package kd.tmc.cfm.opplugin.guaranteeuse;

import kd.tmc.cfm.business.opservice.guaranteeuse.GuaranteeUseSaveService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 担保额度占用保存
 */
public class GuaranteeUseSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GuaranteeUseSaveService();
    }
}
