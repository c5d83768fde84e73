/*
 * Groups several single-bill interest requests into one list, so bills with different periods and
 * flags can be handed over together.
 */
package kd.tmc.cfm.mservice.api;

import java.util.List;

/**
 * <p>
 *     批量计算放款单利息请求对象
 * </p>
 */
public class BatchCalcLoanBillIntReq {
    /**
     * <p>
     * 请求参数列表
     * </p>
     */
    private List<CalcLoanBillIntReq> requests;

    public BatchCalcLoanBillIntReq(List<CalcLoanBillIntReq> requests) {
        this.requests = requests;
    }

    public BatchCalcLoanBillIntReq() {
    }

    public List<CalcLoanBillIntReq> getRequests() {
        return requests;
    }

    /**
     * Returns this so the call can be chained after the no-arg constructor.
     */
    public BatchCalcLoanBillIntReq setRequests(List<CalcLoanBillIntReq> requests) {
        this.requests = requests;
        return this;
    }
}
