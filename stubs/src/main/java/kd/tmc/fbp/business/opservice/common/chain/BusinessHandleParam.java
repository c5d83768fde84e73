/* Stand-in for the treasury base library's handler-chain parameter: what the service hands in and gets back. */
package kd.tmc.fbp.business.opservice.common.chain;

public class BusinessHandleParam {

    private final Object inParam;

    /** The services hand no output parameter (null) to their chains. */
    public BusinessHandleParam(Object inParam, Object outParam) {
        this.inParam = inParam;
    }

    public Object getInParam() {
        return inParam;
    }
}
