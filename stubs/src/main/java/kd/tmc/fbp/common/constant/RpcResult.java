/* Stand-in for the treasury base library's remote-call result, sent as JSON. */
package kd.tmc.fbp.common.constant;

public class RpcResult {
    private String statusCode = RpcResultStatusCode.SUCCESS;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
