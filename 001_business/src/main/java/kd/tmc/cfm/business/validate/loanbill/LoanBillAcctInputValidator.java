/*
 * Requires both account fields on linked-lending loan bills whose datasource passes
 * DataSourceEnum.isInvest or isCfm, unless the operation turns the check off. getSelector lists
 * only the four fields this check reads. validate adds one error per missing account, so a bill
 * lacking both gets two messages.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 联动放款时放款账号、付款银行账号必填校验
 */
public class LoanBillAcctInputValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>(10);
        sic.add("loaneracctbank");
        sic.add("accountbank");
        sic.add("datasource");
        sic.add("loantype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // The option InnerLoanNoValidateAcctBank defaults to "false"; any other value, such as
        // "true", skips every bill.
        if ("false".equals(this.getOption().getVariableValue("InnerLoanNoValidateAcctBank", "false"))) {
            for (ExtendedDataEntity dataEntity : dataEntitys) {
                DynamicObject loanBill = dataEntity.getDataEntity();
                String dataSource = loanBill.getString("datasource");
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
                // Loan types that are not linked lending need no accounts and are skipped before
                // the datasource test.
                if (!LoanTypeEnum.isLinklend(loanBill.getString("loantype"))) {
                    // 非联动放款时，付款账号和收款账号可默认为空，无需校验
                    continue;
                }
                // 来源=资金业务、资金系统时，放款账号和付款银行账号必填
                if (DataSourceEnum.isInvest(dataSource) || DataSourceEnum.isCfm(dataSource)) {
                    // 放款账号不能为空
                    if (EmptyUtil.isEmpty(loanBill.getDynamicObject("accountbank"))) {
                        // Checked independently of the next field, so both errors can be added to
                        // the same bill.
                        this.addErrorMessage(dataEntity, bizResource.getAcctBankNotNull());
                    }
                    // 付款银行账号不能为空
                    if (EmptyUtil.isEmpty(loanBill.getDynamicObject("loaneracctbank"))) {
                        this.addErrorMessage(dataEntity, bizResource.getLoanAcctBankNotNull());
                    }
                }
            }
        }

    }

}
