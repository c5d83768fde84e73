/*
 * Generates contracts from loan applications by pushing them to one of two target bill types and
 * saving the result. process reads the cfm009 parameter of each bill's company and splits the bill
 * ids into a loan-contract set and an investment-contract set. It then calls generateContract once
 * per set. Each call batch-pushes the ids from cfm_loan_apply, runs the save operation on the
 * produced bills and turns any save failure into a business exception.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanApplyGenerateContractService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("company");
        selector.add("creditortype");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Empty input returns before any parameter lookup.
        if (EmptyUtil.isEmpty(dataEntities)){
            return;
        }
        Set<Long> cfmContractIds = new HashSet<>(4);
        Set<Long> investContractIds = new HashSet<>(4);
        // 按所属组织的参数cfm009区分下推融资合同或投资合同
        Set<Long> orgIds = Arrays.stream(dataEntities).map(o -> o.getDynamicObject("company").getLong("id")).collect(Collectors.toSet());
        Map<String, Object> cfm009S = getSystemParamsByOrgIds(TmcAppEnum.CFM.getId(),new ArrayList<>(orgIds),"cfm009");
        fileterContractType(dataEntities,cfm009S,cfmContractIds,investContractIds);
        generateContract(cfmContractIds,"cfm_loancontractbill");
        generateContract(investContractIds,"cim_invest_contract");
    }

    private void generateContract(Set<Long> contractIds,String tagBillNumber) {
        // An empty set skips the push, so a batch holding only one contract kind makes a single
        // push.
        if (EmptyUtil.isNoEmpty(contractIds)) {
            DynamicObject[] contractBills = TmcBotpHelper.batchPush(contractIds.toArray(new Long[0]), "cfm_loan_apply", tagBillNumber);
            if (EmptyUtil.isNoEmpty(contractBills)) {
                try {
                    TmcOperateServiceHelper.execOperate("save", tagBillNumber,
                            contractBills, OperateOption.create(),Boolean.TRUE);
                } catch (Exception e) {
                    // The caught exception's message is placed into the localized text; the
                    // exception object itself is not attached as a cause.
                    throw new KDBizException(ResManager.loadKDString("融资申请下推合同失败:%s。","LoanApplyGenerateContractService_1","tmc-cfm-business",e.getMessage()));
                }
            }
        }
    }

    /**
     * 区分合同类型：债权人类型为内部单位且参数cfm009为B时取投资合同，否则取融资合同
     * @param loanApplyBills        本次事务操作实体
     * @param cfm009s               各组织的cfm009参数值
     * @param cfmContractIds        融资合同ID集合
     * @param investContractIds     投资合同ID集合
     */
    private void fileterContractType(DynamicObject[] loanApplyBills,Map<String,Object> cfm009s,Set<Long> cfmContractIds,Set<Long> investContractIds) {
        for (DynamicObject loanApplyBill : loanApplyBills) {
            String creditorType = loanApplyBill.getString("creditortype");
            Long id = loanApplyBill.getLong("id");
            Long orgId = loanApplyBill.getDynamicObject("company").getLong("id");
            // The parameter map is keyed by org id as a string, so the Long id is converted before
            // lookup. A missing org or parameter gives null, which sends the bill to the loan
            // contract. For example, creditortype INNERUNIT with cfm009 "B" goes to
            // cim_invest_contract, while INNERUNIT with any other value, or any other creditor
            // type, goes to cfm_loancontractbill.
            String cfm009 = (String)cfm009s.get(String.valueOf(orgId));
            if (CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType) && "B".equals(cfm009)) {
                investContractIds.add(id);
                continue;
            }
            cfmContractIds.add(id);
        }
    }

    /**
     * 获取上述业务单据所属组织的系统参数
     * @param appId             应用ID
     * @param orgIds            上述业务单据所属组织列表
     * @param key               系统参数标识
     * @return                  key为组织ID，value为系统参数值
     */
    private static Map<String, Object> getSystemParamsByOrgIds(String appId, List<Long> orgIds, String key) {
        // One cached batch call fetches every org's parameters for the app. An org whose parameter
        // map is null still appears in the result, with a null value rather than being dropped.
        Map<String, Map<String, Object>> params = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(new AppParam(appId, "08", null, 0L), orgIds);
        Map<String, Object> result = new HashMap<>(params.size());
        for (Map.Entry<String, Map<String, Object>> entry : params.entrySet()) {
            Map<String, Object> paramData = entry.getValue();
            Object data = paramData == null ? null : paramData.get(key);
            result.put(entry.getKey(), data);
        }
        return result;
    }
}
