/* Stand-in for the treasury base library's chain handler: one step of a service, taken when doFilter says so. */
package kd.tmc.fbp.business.opservice.common.chain;

import kd.bos.dataentity.entity.DynamicObject;

public interface BusinessBatchHandler {

    boolean doFilter(DynamicObject[] bills, BusinessHandleParam param);

    void doBeforeProcess(DynamicObject[] bills, BusinessHandleParam param);

    void doProcess(DynamicObject[] bills, BusinessHandleParam param);

    void doBeforeCommit(DynamicObject[] bills, BusinessHandleParam param);
}
