/* Stand-in for the host platform's distributed transactions: an open transaction; see DTX. */
package kd.bos.kdtx.sdk.session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.host.DtxBranchService;
import kd.bos.host.PluginRegistry;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxBranch;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.common.invoke.DtxResult;
import kd.bos.kdtx.sdk.api.DTXCallback;

public class DTXHandle implements AutoCloseable {

    private String businessType;
    private List<String> businessInfo = new ArrayList<>();
    private final String traceId = UUID.randomUUID().toString();
    private final Map<String, CommonParam> branches = new LinkedHashMap<>();
    private final List<DTXCallback> callbacks = new ArrayList<>();
    private boolean rollback;

    DTXHandle(String businessType) {
        this.businessType = businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setBusinessInfo(List<String> businessInfo) {
        this.businessInfo = new ArrayList<>(businessInfo);
    }

    public void register(String appCloud, String appId, String serviceName, CommonParam param) {
        branches.put(serviceName, param);
    }

    public void setCallback(String appId, DTXCallback callback) {
        callbacks.add(callback);
    }

    public void markRollback() {
        rollback = true;
    }

    /** Commits: runs the branches, then the callbacks; nothing runs after markRollback. */
    @Override
    public void close() {
        if (rollback) {
            DTX.LOG.add(businessType + ": rolled back");
            return;
        }
        DTX.LOCKED.addAll(businessInfo);
        List<DtxBranch> results = new ArrayList<>();
        for (Map.Entry<String, CommonParam> branch : branches.entrySet()) {
            String service = branch.getKey();
            try {
                List<String> classes = PluginRegistry.classes("dtx", service);
                if (classes.isEmpty()) {
                    throw new IllegalStateException("no branch service registered as dtx " + service);
                }
                CommonParam param = branch.getValue();
                param.put("businessType", businessType);
                param.put("traceId", traceId);
                param.put("businessInfo", businessInfo);
                DtxResponse response = ((DtxBranchService) PluginRegistry.newInstance(classes.get(0))).execute(param);
                results.add(new DtxBranch(service, response, null));
            } catch (RuntimeException e) {
                results.add(new DtxBranch(service, null, e.toString()));
            }
        }
        DtxResult result = new DtxResult(results);
        if (result.isSuccess()) {
            DTX.LOCKED.removeAll(businessInfo);
        }
        for (DtxBranch b : results) {
            DTX.LOG.add(businessType + " " + businessInfo + ": branch " + b.getServiceName() + " "
                    + (b.getError() == null ? "done " + b.getDtxResponse() : "failed: " + b.getError()));
        }
        for (DTXCallback callback : callbacks) {
            try {
                callback.callback(result);
                DTX.LOG.add(businessType + ": callback " + callback.getClass().getSimpleName() + " done");
            } catch (RuntimeException e) {
                DTX.LOG.add(businessType + ": callback " + callback.getClass().getSimpleName() + " failed: " + e);
            }
        }
    }
}
