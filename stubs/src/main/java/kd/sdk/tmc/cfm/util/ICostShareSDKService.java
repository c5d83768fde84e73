/* Stand-in for the extension SDK's fee cost-share (amortisation) service. */
package kd.sdk.tmc.cfm.util;

import java.util.List;

public interface ICostShareSDKService {
    List<FeeCostShareInfo> getCostShareList(FeeCostParam param);
}
