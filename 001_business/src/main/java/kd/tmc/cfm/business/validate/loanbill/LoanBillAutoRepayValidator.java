/*
 * Checks whether each loan bill may be repaid automatically, adding an error message for every
 * rule it breaks instead of stopping at the first one. getSelector adds the fields that validate
 * reads. validate then checks, per bill, five things in turn: the bill status and draw type, the
 * confirmation status, whether any unconfirmed repayment bill exists, whether the repayment plan
 * is empty, and whether the entity matches the loan type. Most messages come from a resource
 * picked by the bill's datasource.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款单自动还款校验
 *
 */
public class LoanBillAutoRepayValidator extends AbstractTmcBizOppValidator {

    public LoanBillAutoRepayValidator() {
    }

    @Override
    public List<String> getSelector() {
        // Keeps the parent's selector entries and appends every field that validate reads.
        List<String> selector = super.getSelector();
        selector.add("billstatus"); // 单据状态
        selector.add("drawtype"); // 提还状态
        selector.add("confirmstatus"); // 确认状态
        selector.add("datasource"); // 来源
        selector.add("loantype"); // 贷款类型
        selector.add("repayplan_entry");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            // The resource is chosen per bill from its datasource, so the same rule can report
            // different wording for different sources.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            String drawType = data.getString("drawtype");
            // An error is added unless the bill is audited and its draw type is either DRAWED or
            // PARTPAYMENT. For example, an audited bill whose draw type is neither value fails
            // here.
            if (!BillStatusEnum.AUDIT.getValue().equals(data.getString("billstatus"))
                    || (!DrawTypeEnum.DRAWED.getValue().equals(drawType) && !DrawTypeEnum.PARTPAYMENT.getValue().equals(drawType))) {
                // 已审核且已提款之后才能自动还款
                addErrorMessage(entity, bizResource.getLoanStatus());
            }
            // 已确认之后才能自动还款
            String confirmStatus = data.getString("confirmstatus");
            // Any confirmation status other than YETCONFIRM is rejected, including an empty one.
            if (!ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)) {
                addErrorMessage(entity, bizResource.getLoanConfirmStatus());
            }
            // 存在未确认的还款单时不能自动还款
            QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", data.getPkValue());
            // Combined with the filter above, this matches repayment bills sourced from this loan
            // bill that are not yet confirmed.
            QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
            DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_repaymentbill", "billstatus",
                    new QFilter[]{loanbillnoFilter, confirmFilter});
            // Only whether rows exist matters here, so the query fetches a single field.
            if (EmptyUtil.isNoEmpty(submitInterestBills)) {
                addErrorMessage(entity, bizResource.getIbSubmitOnlyoneValidator());
            }
            // 判断还款计划是否为空
            DynamicObjectCollection repayEntrys = data.getDynamicObjectCollection("repayplan_entry");
            // An absent collection and a present but empty one both count as no repayment plan.
            if (EmptyUtil.isEmpty(repayEntrys) || repayEntrys.size() == 0) {
                addErrorMessage(entity, ResManager.loadKDString("还款计划为空，不能进行自动还款。",
                        "LoanBillAutoRepayValidator_01", "tmc-cfm-business", new Object[0]));
            }
            String entityName = data.getDynamicObjectType().getName();
            String loanType = data.getString("loantype");
            // 须判断实体与贷款类型一致
            if (("cfm_loanbill_bond".equals(entityName) && !LoanTypeEnum.BOND.getValue().equals(loanType))
                    || (!"cfm_loanbill_bond".equals(entityName) && LoanTypeEnum.BOND.getValue().equals(loanType))) {
                // An error is raised in both mismatch directions. A bond entity needs the BOND
                // loan type, and any other entity must not carry BOND.
                addErrorMessage(entity, String.format(ResManager.loadKDString("实体名称:%1$s与贷款类型%2$s不匹配。",
                        "LoanBillAutoRepayValidator_02", "tmc-cfm-business", new Object[0]), entityName, LoanTypeEnum.getName(loanType)));
            }
        }
    }

}
