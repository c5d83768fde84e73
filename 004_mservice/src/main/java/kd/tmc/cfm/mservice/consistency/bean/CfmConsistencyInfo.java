/*
 * Serializable, chainable holder of the arguments for a distributed-transaction push: business
 * scenario, service name, related bill ids, a free-form parameter and an optional callback. build
 * fills the three required fields, and each setter returns the same instance so param and callback
 * can be chained on. getBusinessIdStr turns the ids into strings, which toString uses for logging.
 */
package kd.tmc.cfm.mservice.consistency.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 分布式事务传参包装类
 */
public class CfmConsistencyInfo implements Serializable {

    /**
     * 分布式事务的场景
     */
    private String businessType = "";

    /**
     * 服务名称
     */
    private String serviceName = "";

    /**
     * 关联的业务单据唯一标识
     */
    private List<Object> businessIds = new ArrayList<>();

    /**
     * 参数
     */
    private Object param;

    /**
     * 回调
     */
    private DTXCallback callback;

    /**
     * Private so instances start from build or the defaults declared above.
     */
    private CfmConsistencyInfo() {
    }

    public static CfmConsistencyInfo build(String businessType, String serviceName, List<Object> businessIds) {

        return new CfmConsistencyInfo().setBusinessType(businessType).setServiceName(serviceName).setBusinessIds(businessIds);
    }

    public String getBusinessType() {
        return businessType;
    }

    public CfmConsistencyInfo setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public CfmConsistencyInfo setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public List<Object> getBusinessIds() {
        return businessIds;
    }

    public CfmConsistencyInfo setBusinessIds(List<Object> businessIds) {
        // The given list reference is stored as is.
        this.businessIds = businessIds;
        return this;
    }

    public Object getParam() {
        return param;
    }

    public CfmConsistencyInfo setParam(Object param) {
        this.param = param;
        return this;
    }

    public CfmConsistencyInfo setCallback(DTXCallback callback) {
        this.callback = callback;
        return this;
    }

    public DTXCallback getCallback() {
        return callback;
    }

    /**
     * True only after setCallback received a non-null callback.
     */
    public boolean needCallback() {
        return null != callback;
    }

    public List<String> getBusinessIdStr() {
        // A null or empty id list gives an immutable empty list; otherwise each id becomes its
        // toString form.
        if (EmptyUtil.isNoEmpty(businessIds)) {
            return businessIds.stream().map(Object::toString).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        // Example: ids 1 and 2 print as businessIds=[1,2].
        return "CfmConsistencyInfo{" +
                "businessType=" + businessType +
                ", serviceName=" + serviceName +
                ", businessIds=" + '[' + String.join(",", getBusinessIdStr()) + ']' +
                '}';
    }
}
