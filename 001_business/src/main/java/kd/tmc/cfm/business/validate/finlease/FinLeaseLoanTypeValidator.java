/*
 * Checks that each bill's loan type fits its entity: a financial-lease loan type must sit on an
 * entity whose type name starts with "fl_", and any other loan type must not. The whole check is
 * skipped when the operation's variables carry a non-empty "ignoreFinLeaseFlag".
 */
package kd.tmc.cfm.business.validate.finlease;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinLeaseLoanTypeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // Adds the loan type field read in validate to the fields requested by the parent
        // selector.
        selector.add("loantype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // 是否忽略校验
        String ignoreFinLeaseFlag = this.getOption().getVariables().get("ignoreFinLeaseFlag");
        if (EmptyUtil.isNoEmpty(ignoreFinLeaseFlag)) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            String loanType = data.getString("loantype");
            String entityName = data.getDynamicObjectType().getName();
            boolean finLease = LoanTypeEnum.isFinLease(loanType);
            boolean isFlEntity = entityName.startsWith("fl_");
            // The two flags must agree. A financial-lease type on an entity named without "fl_"
            // gives true versus false and an error, and so does a non-lease type on an "fl_"
            // entity.
            if (finLease != isFlEntity) {
                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("实体名称:%1$s与借款类型%2$s不匹配。", "FinLeaseLoanTypeValidator_0", "tmc-cfm-business", new Object[0]), entityName, LoanTypeEnum.getName(loanType)));
            }
        }
    }


}
