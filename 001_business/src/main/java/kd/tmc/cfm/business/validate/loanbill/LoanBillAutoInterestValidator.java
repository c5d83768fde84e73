/*
 * Checks loan bills before automatic interest payment, adding an error to the entity for every
 * rule broken instead of stopping at the first. It checks audit and draw state, receipt
 * confirmation, the financing model's interest flag, repayment way, pending interest bills and the
 * entity and loan type match. It also requires an interest plan with at least one entry that is
 * due by today and still in intstate "0". getSelector loads the interest_entry subfields that this
 * plan check reads. Each bill's messages come from a resource object chosen by its datasource, or
 * from localized strings.
 */
package kd.tmc.cfm.business.validate.loanbill;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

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
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款自动付息操作校验
 */
public class LoanBillAutoInterestValidator  extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("drawtype");
        selector.add("confirmstatus");
        selector.add("productfactory");
        selector.add("repaymentway");
        selector.add("datasource");
        selector.add("interest_entry");
        selector.add("loantype");
        // The plan filter below reads each entry's interesdate and intstate, so both are listed
        // with their entry prefix.
        selector.add("interest_entry.interesdate");
        selector.add("interest_entry.intstate");
		return selector;
	}
	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            // 1.已审核且已提款或部分提款的放款单
            String  drawType = data.getString("drawtype");
            // Because && binds tighter than ||, an unaudited bill fails, and so does an audited
            // one whose drawtype is neither drawn nor partly paid.
            if (!BillStatusEnum.AUDIT.getValue().equals(data.getString("billstatus"))
                   || !DrawTypeEnum.DRAWED.getValue().equals(drawType) && !DrawTypeEnum.PARTPAYMENT.getValue().equals(drawType)) {
                addErrorMessage(entity, bizResource.getLoanInterestStatus());
            }

            // 2.收款单确认成功的放款单
            String  confirmStatus = data.getString("confirmstatus");
            if (!ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)) {
                addErrorMessage(entity, bizResource.getLoanInterestConfirmStatus());
            }

            // 3.融资模型为计息的放款单
            DynamicObject productFactory = data.getDynamicObject("productfactory");
            // Only a model that is present and has iscallint set to false is rejected; a bill with
            // no financing model passes.
            if (EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")){
                addErrorMessage(entity, ResManager.loadKDString("融资模型为不计息。", "LoanBillAutoInterestValidator_2", "tmc-cfm-business", new Object[0]));
            }

            //  4.还款方式为等额本息、等额本金、等本等息时，不能进行付息操作。
            String repaymentWay = data.getString("repaymentway");
            List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.dbdx.getValue());
            // These three repayment ways block interest payment; a null repaymentway is not in the
            // list and passes.
            if (repayWays.contains(repaymentWay)) {
                addErrorMessage(entity, ResManager.loadKDString("还款方式为等额本息、等额本金、等本等息时,不能进行付息操作。",
                        "LoanBillAutoInterestValidator_3", "tmc-cfm-business", new Object[0]));
            }
            // 6.不能存在未确认的付息单
            QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", data.getPkValue());
            QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
            // Any interest bill whose sourcebillid is this loan and whose confirmstatus is not
            // confirmed blocks the bill; only emptiness of the result is tested.
            DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_interestbill", "billstatus", new QFilter[]{loanbillnoFilter, confirmFilter});
            if (EmptyUtil.isNoEmpty(submitInterestBills)) {
                addErrorMessage(entity, bizResource.getIbSubmitOnlyoneValidator());
            }

            // 7.付息计划存在 且执行日期小于等于当前处理日期的未执行的付息计划
            DynamicObjectCollection interestEntrys = data.getDynamicObjectCollection("interest_entry");
            // An absent or empty plan gets its message and skips the due-entry search, so it never
            // gets the second plan message as well.
            if (EmptyUtil.isEmpty(interestEntrys) || interestEntrys.size() == 0 ){
                addErrorMessage(entity, ResManager.loadKDString("付息计划为空，不能进行自动付息。",
                        "LoanBillAutoInterestValidator_4", "tmc-cfm-business", new Object[0]));
            } else {
                // Keeps entries whose interesdate is on or before the current date and whose
                // intstate is "0". With one past entry in state "1" and one future entry in state
                // "0", nothing qualifies and the bill fails.
                List<DynamicObject> instBills = interestEntrys.stream().filter(o -> o.getDate("interesdate").compareTo(DateUtils.getCurrentDate()) <= 0
                        && "0".equals(o.getString("intstate")))
                        .collect(Collectors.toList());
                if (EmptyUtil.isEmpty(instBills)) {
                    addErrorMessage(entity, ResManager.loadKDString("没有执行日期之前的未执行付息计划，执行失败。",
                            "LoanBillAutoInterestValidator_5", "tmc-cfm-business", new Object[0]));
                }
            }

            // 7. 实体名、贷款类型 正确；如果实体不是债券，则贷款类型不能为债券
            String entityName = data.getDynamicObjectType().getName();
            String loanType = data.getString("loantype");
            // A cfm_loanbill_bond entity needs the bond loan type, and any other entity must not
            // have it; the message shows the entity name and the loan type name.
            if (("cfm_loanbill_bond".equals(entityName) && !LoanTypeEnum.BOND.getValue().equals(loanType))
                    || (!"cfm_loanbill_bond".equals(entityName) && LoanTypeEnum.BOND.getValue().equals(loanType))) {
                addErrorMessage(entity, String.format(ResManager.loadKDString("实体名称:%1$s与贷款类型%2$s不匹配。", "LoanBillAutoRepayValidator_02",
                        "tmc-cfm-business", new Object[0]), entityName, LoanTypeEnum.getName(loanType)));
            }

        }
	}
}
