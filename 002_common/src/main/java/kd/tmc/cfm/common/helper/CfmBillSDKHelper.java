/*
 * Hands custom-field initialisation to plugins registered for the IInitBillSecondDevFields
 * extension point. The proxy invokes each plugin with the initialisation bill and the target bill,
 * and logs before, during and after the call.
 */
package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.tmc.cfm.extpoint.init.IInitBillSecondDevFields;

public class CfmBillSDKHelper {
    private static Log logger = LogFactory.getLog(CfmBillSDKHelper.class);

    /**
     * 初始化单据二开扩展字段赋值
     *
     * @param initBill   初始化单据
     * @param targetBill 目标单据
     */
    public static void dealInitBillSecondDevFields(DynamicObject initBill, DynamicObject targetBill) {
        PluginProxy<IInitBillSecondDevFields> pluginProxy = PluginProxy
                .create(IInitBillSecondDevFields.class, "kd.sdk.tmc.cfm.extpoint.init.IInitBillSecondDevFields");
        logger.info("begin do IInitBillSecondDevFields");
        pluginProxy.callReplace(plugin -> {
            logger.info("doing IInitBillSecondDevFields");
            ((IInitBillSecondDevFields) plugin).initBillSecondDevFields(initBill, targetBill);
            // The value returned here is not read by this method.
            return new Object();
        });
        logger.info("end do IInitBillSecondDevFields");
    }
}
