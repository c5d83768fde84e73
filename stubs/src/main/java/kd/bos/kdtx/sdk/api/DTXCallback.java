/* Stand-in for the host platform's distributed transactions: called with the result once the branches have run. */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResult;

public interface DTXCallback {

    void callback(DtxResult dtxResult);
}
