/*
 * Checks loan application bills before a loan contract is generated from them. Each bill must be
 * audited and must not have a settlement-center creditor type. Unless the company's cfm010
 * application parameter allows repeated generation, the bill must also not already be the source
 * of a loan contract. Existing contracts are fetched in one batch query keyed by source bill id
 * before the per-bill loop, so the loop only does map lookups.
 */
package kd.tmc.cfm.business.validate.apply;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 生成合同的校验器
 *
 */
public class LoanApplyGenerateContractValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // The extra fields are loaded onto each data entity so that validate can read them without
        // another query.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("billstatus");
        selector.add("creditortype");
        selector.add("org");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // 根据融资申请单ID查询已生成的合同，用于判断是否允许多次生成合同
        Set<Long> ids = Arrays.stream(dataEntity).map(o -> o.getDataEntity().getLong("id")).collect(Collectors.toSet());
        // Each failing rule below adds its own message, so one bill can collect several errors in
        // a single pass.
        Map<Long, DynamicObject> contractMap = queryContract(ids);

        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject loanApply = data.getDataEntity();
            String billStatus = loanApply.getString("billstatus");
            String creditorType = loanApply.getString("creditortype");
            Long id = loanApply.getLong("id");

            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                this.addErrorMessage(data, ResManager.loadKDString("只有审核态的融资申请单才允许生成借款合同。",
                        "LoanApplyGenerateContractValidator_0", "tmc-cfm-business", new Object[0]));
            }
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                this.addErrorMessage(data, ResManager.loadKDString("债权人类型为结算中心的不能直接生成合同。",
                        "LoanApplyGenerateContractValidator_1", "tmc-cfm-business", new Object[0]));
            }

            // 判断融资申请单生成合同时，是否允许多次生成
            DynamicObject mianOrgDy = loanApply.getDynamicObject("company");
            // Defaults to disallowing repeat generation when the bill has no company, so the
            // duplicate-contract check still runs.
            boolean isAllowManyPush = false;
            if (EmptyUtil.isNoEmpty(mianOrgDy)) {
                isAllowManyPush = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CFM.getId(), mianOrgDy.getLong("id"), "cfm010");
            }
            if (!isAllowManyPush) {
                if (contractMap.containsKey(id)) {
                    // The error names the bill number of the contract already generated from this
                    // bill.
                    String billNo = contractMap.get(id).getString("billno");
                    this.addErrorMessage(data, String.format(ResManager.loadKDString("已经生成了合同：%1s，不允许再次生成合同。",
                            "LoanApplyGenerateContractValidator_2", "tmc-cfm-business", new Object[0]), billNo));
                }
            }
        }
    }

    /**
     * 反向查询生成的合同，是否有合同
     */
    private Map<Long, DynamicObject> queryContract(Set<Long> ids) {
        // Stays empty when no contract references the given ids, so containsKey is false for every
        // bill.
        Map<Long, DynamicObject> map = new HashMap<>(4);

        QFilter qFilter = new QFilter("sourcebillid", "in", ids.toArray());
        DynamicObject[] loanContracts = TmcDataServiceHelper.load("cfm_loancontractbill", "id,sourcebillid,billno", qFilter.toArray());
        if (EmptyUtil.isNoEmpty(loanContracts)) {
            // When several contracts share one source bill id, the merge function keeps the later
            // one in load order, so the message names only one of them.
            map = Arrays.stream(loanContracts).collect(Collectors.toMap(o -> o.getLong("sourcebillid"), o -> o, (k1, k2) -> k2));
        }

        return map;
    }

}
