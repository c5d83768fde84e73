/* Stand-in for the treasury base library's handler chain: each phase runs, in the order added, every handler whose doFilter accepts the bills. */
package kd.tmc.fbp.business.opservice.common.chain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessBatchHandlerChain {

    private final List<BusinessBatchHandler> handlers = new ArrayList<>();
    private BusinessHandleParam handleParam;

    public BusinessBatchHandlerChain addHandler(BusinessBatchHandler[] added) {
        handlers.addAll(Arrays.asList(added));
        return this;
    }

    public BusinessHandleParam getHandleParam() {
        return handleParam;
    }

    public void setHandleParam(BusinessHandleParam handleParam) {
        this.handleParam = handleParam;
    }

    public void doBeforeProcess(DynamicObject[] bills) {
        for (BusinessBatchHandler h : handlers) {
            if (h.doFilter(bills, handleParam)) {
                h.doBeforeProcess(bills, handleParam);
            }
        }
    }

    public void doProcess(DynamicObject[] bills) {
        for (BusinessBatchHandler h : handlers) {
            if (h.doFilter(bills, handleParam)) {
                h.doProcess(bills, handleParam);
            }
        }
    }

    public void doBeforeCommit(DynamicObject[] bills) {
        for (BusinessBatchHandler h : handlers) {
            if (h.doFilter(bills, handleParam)) {
                h.doBeforeCommit(bills, handleParam);
            }
        }
    }
}
