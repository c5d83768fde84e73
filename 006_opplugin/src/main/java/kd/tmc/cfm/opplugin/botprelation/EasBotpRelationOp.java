/*
 * Plugs one business service into the inherited operation plug-in, built anew on each call, and
 * supplies no validator of its own.
 */
package kd.tmc.cfm.opplugin.botprelation;

import kd.tmc.cfm.business.opservice.botprelation.EasBotpRelationService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 集成平台保存的单据关联关系
 */
public class EasBotpRelationOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new EasBotpRelationService();
    }
}
