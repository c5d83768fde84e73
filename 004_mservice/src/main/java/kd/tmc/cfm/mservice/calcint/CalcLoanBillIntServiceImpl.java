/*
 * Implements the loan bill interest service by delegating to InterestCalcHelper. The single-bill
 * calls pass the bill id and period with preInt false for interest and true for pre-interest. The
 * batch-by-ids call returns an empty map for an empty id list without calling the helper.
 * batchCalcLoanBillInt loads every bill it needs in one call, then builds one request per usable
 * entry, each with its own period, pre-interest and overdue-interest flags.
 */
package kd.tmc.cfm.mservice.calcint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.BatchInterestCalcRequest;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.mservice.api.BatchCalcLoanBillIntReq;
import kd.tmc.cfm.mservice.api.CalcLoanBillIntReq;
import kd.tmc.cfm.mservice.api.CalcLoanBillIntService;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 服务实现-放款单利息计算
 */
public class CalcLoanBillIntServiceImpl implements CalcLoanBillIntService {

    @Override
    public IntBillInfo callLoanInt(Long loanBillId, Date beginDate, Date endDate) {
        return InterestCalcHelper.callInt(loanBillId, beginDate, endDate, false);
    }

    @Override
    public IntBillInfo callLoanPreInt(Long loanBillId, Date beginDate, Date endDate) {
        return InterestCalcHelper.callInt(loanBillId, beginDate, endDate, true);
    }

    @Override
    public IntBillInfo calRepayInt(Long loanBillId, Date beginDate, BigDecimal amount) {
        // Uses the helper overload that takes an amount in place of an end date.
        return InterestCalcHelper.callInt(loanBillId, beginDate, amount);
    }

    @Override
    public Map<Long, IntBillInfo> batchCallLoanInt(List<Long> loanBillIds, Date beginDate, Date endDate) {
        // Shorthand for the batch call with isPreInt false.
        return batchCallLoanInt(loanBillIds, beginDate, endDate, false);
    }

    @Override
    public Map<Long, IntBillInfo> batchCallLoanInt(List<Long> loanBillIds, Date beginDate, Date endDate, boolean isPreInt) {
        if (EmptyUtil.isEmpty(loanBillIds)) {
            return new HashMap<>(8);
        }
        return InterestCalcHelper.batchCallInt(loanBillIds, beginDate, endDate, isPreInt);
    }

    @Override
    public Map<Long, IntBillInfo> batchCalcLoanBillInt(BatchCalcLoanBillIntReq batchCalcParam) {
        // A null parameter or an empty request list yields a new empty map without loading
        // anything.
        if (batchCalcParam == null || EmptyUtil.isEmpty(batchCalcParam.getRequests())) {
            return new HashMap<>(8);
        }
        // Drops null requests and those without a loan bill id, since both the loading and the map
        // lookup below need the id.
        List<CalcLoanBillIntReq> reqs = batchCalcParam.getRequests().stream()
                .filter(r -> r != null && r.getLoanBillId() != null).collect(Collectors.toList());
        // distinct makes a bill asked for by several requests load only once.
        List<Long> ids = reqs.stream().map(CalcLoanBillIntReq::getLoanBillId).distinct().collect(Collectors.toList());
        // 一次加载全部放款单，每个请求按自己的计息区间和参数计算
        Map<Long, DynamicObject> loanBills = InterestCalcHelper.getLoanBills(ids).stream()
                .collect(Collectors.toMap(b -> b.getLong("id"), b -> b, (b1, b2) -> b1));
        List<InterestCalcRequest> requests = new ArrayList<>(reqs.size());
        for (CalcLoanBillIntReq req : reqs) {
            DynamicObject loanBill = loanBills.get(req.getLoanBillId());
            // A request whose bill was not loaded gets no InterestCalcRequest, so nothing is
            // calculated for it.
            if (Objects.nonNull(loanBill)) {
                requests.add(InterestCalcRequest.build(loanBill, req.getBeginDate(), req.getEndDate(), req.isPreInt())
                        .setCalcOverInt(req.isCalcOverInt()));
            }
        }
        return InterestCalcHelper.batchCalcLoanBillInt(new BatchInterestCalcRequest(requests));
    }
}
