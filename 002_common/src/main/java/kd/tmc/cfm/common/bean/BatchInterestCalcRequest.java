/*
 * Bundles several single interest-calculation requests with one flag for batch processing. The
 * list starts empty, and callers either grow it one request at a time or replace it wholesale
 * through the constructor or setRequests.
 */
package kd.tmc.cfm.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 批量利息计算请求入参
 */
public class BatchInterestCalcRequest {

    private List<InterestCalcRequest> requests = new ArrayList<>(8);
    // 是否跳出异常
    private boolean isSkipException = false;

    public BatchInterestCalcRequest(List<InterestCalcRequest> requests) {
        this.requests = requests;
    }

    public BatchInterestCalcRequest() {

    }

    /**
     * Appends to whichever list is current. If a constructor or setRequests supplied null or an
     * unmodifiable list, this call throws.
     */
    public void addInterestCalcRequest(InterestCalcRequest request) {
        requests.add(request);
    }

    public List<InterestCalcRequest> getRequests() {
        return requests;
    }

    public BatchInterestCalcRequest setRequests(List<InterestCalcRequest> requests) {
        this.requests = requests;
        return this;
    }

    public boolean isSkipException() {
        return isSkipException;
    }

    public BatchInterestCalcRequest setSkipException(boolean skipException) {
        isSkipException = skipException;
        return this;
    }
}
