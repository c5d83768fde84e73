/*
 * Allows a rate adjustment only on a contract that is audited and whose contract status is
 * executing; each unmet condition adds its own error, so both may appear.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 利率调整操作校验器
 */
public class LoanContractRateAdjustOpValidator extends AbstractTmcBizOppValidator {

    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("productfactory");
        sic.add("billstatus");
        sic.add("contractstatus");
        sic.add("interesttype");
        sic.add("datasource");
        sic.add("interestrate");
        return sic;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        // Only the first entry of the array is read, so the check relies on being called with at
        // least one entity and covers that one alone.
        ExtendedDataEntity extendedDataEntity = extendedDataEntities[0];
        DynamicObject contract = extendedDataEntity.getDataEntity();
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), contract.getString("billstatus"))) {
            // The audit-status message is taken from the resource for an empty datasource, while
            // the contract-status message uses the bill's own datasource.
            addErrorMessage(extendedDataEntity,new BizResourceFactory()
                    .getBizResource("").getCbStatusError());
        }
        String contractStatus = contract.getString("contractstatus");
        if (!StringUtils.equals(contractStatus, LoanContractStatusEnum.EXECUTING.getValue())) {
            addErrorMessage(extendedDataEntity,new BizResourceFactory()
                    .getBizResource(contract.getString("datasource")).getCbContractStatusIngError());
        }
    }

}
