/*
 * Computes comprehensive cost and cost-rate beans for loan contracts by passing contract ids or
 * cost beans to CompCostHelper, and for loan applications by translating application ids to
 * contract ids and back around those same calls. buildContract2ApplyMap links the two sides by
 * bill number, producing a contract-id to application-id map. The application-level methods change
 * the billId of the beans they receive or return in place, so no new beans are built for the
 * translation. Empty or null input always yields a new empty list.
 */
package kd.tmc.cfm.mservice.compcost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.CompCostHelper;
import kd.tmc.cfm.mservice.api.CompCostService;
import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.collections.MapUtils;

/**
 * @description 服务实现-综合成本计算
 */
public class CompCostServiceImpl implements CompCostService {

    @Override
    public List<CompCostBean> calcCompCostForApply(List<Object> applyIdList) {
        if (EmptyUtil.isEmpty(applyIdList)) {
            return new ArrayList<>(8);
        }

        // Only contracts whose lenderapplyno matches one of the given applications appear as keys,
        // so applications without a contract produce no bean.
        Map<Long, Long> idMap = buildContract2ApplyMap(applyIdList);
        List<Object> contractIds = new ArrayList<>(idMap.keySet());

        List<CompCostBean> costBeans = calcCompCostForContract(contractIds);
        if (EmptyUtil.isEmpty(costBeans)) {
            return new ArrayList<>(8);
        }

        for (CompCostBean bean : costBeans) {
            // The helper returns beans keyed by contract id; each is rewritten to its application
            // id, so two contracts on one application give two beans with the same id.
            bean.setBillId(idMap.get(bean.getBillId()));
        }
        return costBeans;
    }

    @Override
    public List<CompCostBean> calcCompCostForContract(List<Object> contractIdList) {
        if (EmptyUtil.isEmpty(contractIdList)) {
            return new ArrayList<>(8);
        }

        return CompCostHelper.calcCompCost(contractIdList);
    }

    @Override
    public List<CompCostRateBean> calCompCostRateForApply(List<CompCostBean> list) {
        if (EmptyUtil.isEmpty(list)) {
            return new ArrayList<>(8);
        }

        List<Object> applyIds = list.stream().map(r -> r.getBillId()).collect(Collectors.toList());
        Map<Long, Long> idMap = buildContract2ApplyMap(applyIds);
        // If two contracts share one application, the inverted map keeps only one of them for that
        // application.
        Map<Long, Long> apply2ConMap = MapUtils.invertMap(idMap);
        for (CompCostBean bean : list) {
            // The input beans are switched to contract ids here and keep them afterwards; an
            // application with no contract leaves a null billId.
            bean.setBillId(apply2ConMap.get(bean.getBillId()));
        }

        List<CompCostRateBean> costRateBeans = calCompCostRateForContract(list);
        if (EmptyUtil.isEmpty(costRateBeans)) {
            return new ArrayList<>(8);
        }
        for (CompCostRateBean bean : costRateBeans) {
            // Each rate bean is mapped back from contract id to application id, using the map that
            // has every contract.
            bean.setBillId(idMap.get(bean.getBillId()));
        }

        return costRateBeans;
    }

    @Override
    public List<CompCostRateBean> calCompCostRateForContract(List<CompCostBean> list) {
        if (EmptyUtil.isEmpty(list)) {
            return new ArrayList<>(8);
        }
        return CompCostHelper.calcCompCostRate(list);
    }

    private Map<Long, Long> buildContract2ApplyMap(List<Object> applyIdList) {
        // 构造合同ID到申请ID的映射关系
        Map<Long, Long> resMap = new HashMap<>(applyIdList.size());
        // Fetches id and bill number of the requested applications so that contracts can be
        // matched by number.
        DynamicObjectCollection applyBills = QueryServiceHelper.query("cfm_loan_apply", "id,billno",
                new QFilter[]{new QFilter("id", "in", applyIdList)}, "");
        if (EmptyUtil.isEmpty(applyBills)) {
            return resMap;
        }
        // If two applications share a bill number, the first id read is kept.
        Map<String, Long> noToIdMap = applyBills.stream()
                .collect(Collectors.toMap(r -> r.getString("billno"),
                        r -> r.getLong("id"), (r1, r2) -> r1));

        // Example: application 101 with billno A1 and contract 9 with lenderapplyno A1 give the
        // entry 9 → 101.
        DynamicObjectCollection contractBills = QueryServiceHelper.query("cfm_loancontractbill", "id,lenderapplyno",
                new QFilter[]{new QFilter("lenderapplyno", "in", noToIdMap.keySet())}, "");
        if (EmptyUtil.isEmpty(contractBills)) {
            return resMap;
        }
        for (DynamicObject contract : contractBills) {
            Long applyId = noToIdMap.get(contract.getString("lenderapplyno"));
            // A contract whose number is not among the queried applications is skipped.
            if (EmptyUtil.isEmpty(applyId)) {
                continue;
            }
            resMap.put(contract.getLong("id"), applyId);
        }
        return resMap;
    }

}
