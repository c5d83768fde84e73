/* Stand-in for the treasury base library's status codes of a remote-call result. */
package kd.tmc.fbp.common.constant;

public class RpcResultStatusCode {
    public static final String SUCCESS = "0";
    public static final String ERROR = "1";
}
