/* Stand-in for the treasury base library's chain handler base: the phases a handler leaves out do nothing. */
package kd.tmc.fbp.business.opservice.common.chain;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractBusinessBatchHandler implements BusinessBatchHandler {

    @Override
    public void doBeforeProcess(DynamicObject[] bills, BusinessHandleParam param) {
    }

    @Override
    public void doProcess(DynamicObject[] bills, BusinessHandleParam param) {
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bills, BusinessHandleParam param) {
    }
}
