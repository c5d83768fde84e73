/*
 * Guards un-auditing a contract. The contract status must be registered, and
 * BusinessHelper.checkTargetBills must find no downstream bills for the contract's entity type and
 * id. Both checks run for each entity, and each can add its own error.
 */
package kd.tmc.cfm.business.validate.contractbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * 合同反审核校验服务
 *
 */
public class ContractBondUnauditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();
        // The returned selector holds just the three fields this validator reads.
        List<String> selector = new ArrayList<>();
        selector.add("billstatus");
        selector.add("contractstatus");
        selector.add("datasource");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validate(dataEntity);
        }
    }

    /**
     * 反审核校验规则：
     * 1.是否为登记合同，如不为登记合同，禁止反审核
     * 2.检查合同的下游单据，存在则禁止反审核
     */
    private void validate(ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        // Picks the status error text according to the contract's datasource.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(contractBill.getString("datasource"));
        // 1.是否为登记合同，如不为登记合同，禁止反审核
        String contractStatus = contractBill.getString("contractstatus");
        // Any status other than registered, including a blank one, is rejected.
        if (!StringUtils.equals(LoanContractStatusEnum.REGISTERED.getValue(), contractStatus)) {
            addErrorMessage(dataEntity, bizResource.getCbUnauditContractStatus());
        }
        // 2.检查合同的下游单据，存在则禁止反审核
        String checkTargetBillsMsg = BusinessHelper.checkTargetBills(contractBill.getDataEntityType().getName(), contractBill.getLong("id"));
        // checkTargetBills returns the message to show, and any non-blank text blocks the
        // un-audit.
        if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
            addErrorMessage(dataEntity, checkTargetBillsMsg);
        }
    }

}
