/* Stand-in for the host platform's distributed transactions: a branch service, registered "dtx SERVICENAME CLASS" in kd-plugins.txt. */
package kd.bos.host;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;

public interface DtxBranchService {

    DtxResponse execute(CommonParam param);
}
