/* Stand-in for the host platform's distributed transactions: one branch (a registered service call) and its outcome. */
package kd.bos.kdtx.common.invoke;

import java.io.Serializable;

public class DtxBranch implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String serviceName;
    private final DtxResponse dtxResponse;
    private final String error;

    public DtxBranch(String serviceName, DtxResponse dtxResponse, String error) {
        this.serviceName = serviceName;
        this.dtxResponse = dtxResponse;
        this.error = error;
    }

    public String getServiceName() {
        return serviceName;
    }

    public DtxResponse getDtxResponse() {
        return dtxResponse;
    }

    /** Null when the branch succeeded. */
    public String getError() {
        return error;
    }
}
