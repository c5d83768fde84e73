/*
 * Blocks unauditing of a financing application when downstream documents refer to it, reporting
 * each case as an error. Finance lease applications are checked for target bills. Every
 * application is searched for investment contracts whose source bill id is its primary key.
 * Applications with a settlement-centre creditor are checked for target bills unless their
 * business status is "5".
 */
package kd.tmc.cfm.business.validate.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Descripation  融资申请反审核校验器
 */
public class LoanApplyUnAuditValidator extends AbstractTmcBizOppValidator {

	@Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("creditortype");
        selector.add("businessstatus");
        return selector;
    }

	@Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            if ("fl_financelease_apply".equals(data.getDataEntityType().getName())) {
                // The helper returns a non-blank message when target bills exist; here that
                // message is replaced with a fixed lease-specific text.
                String checkTargetBillsMsg = BusinessHelper.checkTargetBills(data.getDataEntityType().getName(), data.getLong("id"));
                if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                    this.addErrorMessage(entity,
                            ResManager.loadKDString("下游已有合同关联此融资租赁申请单，不能反审核。", "LoanApplyUnAuditValidator_1", "tmc-cfm-business", new Object[0]));
                }
            }
            // When several contracts point to this bill, only the first returned bill number
            // appears in the message.
            DynamicObjectCollection dyColl = QueryServiceHelper.query("cim_invest_contract", "billno", new QFilter[] { new QFilter("sourcebillid", "=", data.getPkValue()) });
            if (EmptyUtil.isNoEmpty(dyColl)) {
                this.addErrorMessage(entity, String.format(ResManager.loadKDString("合同号%s已关联此融资借款申请单，不能反审核。", "LoanApplyUnAuditValidator_0", "tmc-cfm-business", new Object[0]),
                		dyColl.get(0).getString("billno")));
            }
            //债权人类型是结算中心
            String creditType = data.getString("creditortype");
            // For settlement-centre creditors the helper's own message is shown as is. A finance
            // lease bill with such a creditor can therefore get two messages from the same helper
            // call.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditType) && !"5".equals(data.getString("businessstatus"))) {
            	String checkTargetBillsMsg = BusinessHelper.checkTargetBills(data.getDataEntityType().getName(),data.getLong("id"));
        		if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
        			this.addErrorMessage(entity,checkTargetBillsMsg);
        		}
            }
        }
    }
}
