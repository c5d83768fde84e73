/*
 * Opens a new distributed transaction on the TMC route for a CfmConsistencyInfo and registers the
 * named CFM service, passing the info and the current user id as parameters. The info's callback
 * is attached only when one is set.
 */
package kd.tmc.cfm.mservice.consistency.helper;

import kd.bos.context.RequestContext;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.DTX;
import kd.bos.kdtx.sdk.session.DTXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.mservice.consistency.bean.CfmConsistencyInfo;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.TmcAppEnum;

/**
 * 分布式事务工具类
 */
public class CfmConsistencyServiceHelper {

    private static final Log logger = LogFactory.getLog(CfmConsistencyServiceHelper.class);

    public static void asyncPush(CfmConsistencyInfo info) {
        String businessType = info.getBusinessType();
        logger.info("asyncPush dtx start, param{}", businessType, info.toString());
        // The handle is closed when the block exits, including after a failure.
        try (DTXHandle dtx = DTX.requiresNew(businessType, DBRouteConst.TMC, false)) {
            try {
                CommonParam param = new CommonParam();
                param.put("asyncPushInfo", info);
                param.put("currUserId", RequestContext.get().getCurrUserId());
                dtx.setBusinessType(businessType);
                // The bill ids in string form are recorded as the transaction's business info.
                dtx.setBusinessInfo(info.getBusinessIdStr());
                dtx.register(TmcAppEnum.TMC.getValue(), TmcAppEnum.CFM.getValue(), info.getServiceName(), param);
                if (info.needCallback()) {
                    dtx.setCallback(TmcAppEnum.CFM.getValue(), info.getCallback());
                }
            } catch (Exception ex) {
                // Any failure marks the transaction for rollback before the exception is rethrown
                // to the caller.
                dtx.markRollback();
                logger.error("asyncPush dtx error,{}", ex.getMessage());
                throw ex;
            }
        }
    }
}
