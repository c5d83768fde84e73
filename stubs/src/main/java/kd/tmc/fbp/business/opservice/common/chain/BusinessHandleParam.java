/* Stand-in for the treasury base library's handler-chain parameter: what the service hands in and gets back. */
package kd.tmc.fbp.business.opservice.common.chain;

public class BusinessHandleParam {

    private final Object inParam;
    private final Object outParam;

    public BusinessHandleParam(Object inParam, Object outParam) {
        this.inParam = inParam;
        this.outParam = outParam;
    }

    public Object getInParam() {
        return inParam;
    }

    public Object getOutParam() {
        return outParam;
    }
}
