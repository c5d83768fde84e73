/*
 * Checks each loan bill before batch automatic interest payment and adds an error to the entity
 * for every rule it breaks, instead of stopping at the first. getSelector extends the inherited
 * field list with the fields the checks read. validate then applies the rules to each bill in
 * turn: audit and draw state, receipt confirmation, the financing model's interest flag, repayment
 * way, pending interest bills in cfm_interestbill, and a match between entity type and loan type.
 * Messages come either from a resource object chosen by the bill's datasource or from localized
 * strings.
 */
package kd.tmc.cfm.business.validate.loanbill;

import com.google.common.collect.Lists;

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
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>批量贷款自动付息操作校验
 */
public class BatchLoanAutoInterestValidator  extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		// Starts from the parent's selector so the inherited fields stay listed; the names added
		// here are the fields validate reads.
		List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("drawtype");
        selector.add("confirmstatus");
        selector.add("productfactory");
        selector.add("repaymentway");
        selector.add("datasource");
        selector.add("interest_entry");
        selector.add("loantype");
		return selector;
	}
	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            // The resource is looked up per bill from its datasource, so the message wording
            // follows that bill's source.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            // 1.已审核且已提款或部分提款的放款单
            String  drawType = data.getString("drawtype");
            // Because && binds tighter than ||, the error fires when the bill is not audited, or
            // when its drawtype is neither drawn nor partly paid; e.g. an audited bill with any
            // other drawtype still fails.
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
            // A bill with no financing model passes; only a model that is present and has
            // iscallint set to false is rejected.
            if (EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")){
                addErrorMessage(entity, ResManager.loadKDString("融资模型为不计息。", "LoanBillAutoInterestValidator_2", "tmc-cfm-business", new Object[0]));
            }

            //  4.还款方式为等额本息、等额本金、等本等息时，不能进行付息操作。
            String repaymentWay = data.getString("repaymentway");
            List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.dbdx.getValue());
            // Membership test on a three-element list; a null repaymentway is not in it and
            // passes.
            if (repayWays.contains(repaymentWay)) {
                addErrorMessage(entity, ResManager.loadKDString("还款方式为等额本息、等额本金、等本等息时,不能进行付息操作。",
                        "LoanBillAutoInterestValidator_3", "tmc-cfm-business", new Object[0]));
            }
            // 6.不能存在未确认的付息单
            QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", data.getPkValue());
            QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
            // Finds interest bills whose sourcebillid is this loan and whose confirmstatus is
            // anything but confirmed. Only emptiness is tested, so a single such row blocks the
            // bill.
            DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_interestbill", "billstatus", new QFilter[]{loanbillnoFilter, confirmFilter});
            if (EmptyUtil.isNoEmpty(submitInterestBills)) {
                addErrorMessage(entity, bizResource.getIbSubmitOnlyoneValidator());
            }

            // 7. 实体名、贷款类型 正确；如果实体不是债券，则贷款类型不能为债券
            String entityName = data.getDynamicObjectType().getName();
            String loanType = data.getString("loantype");
            // Exclusive check: a cfm_loanbill_bond entity must carry the bond loan type, and any
            // other entity must not. An ordinary loan bill with loantype bond, or a bond bill with
            // another type, gets the mismatch message naming both.
            if (("cfm_loanbill_bond".equals(entityName) && !LoanTypeEnum.BOND.getValue().equals(loanType))
                    || (!"cfm_loanbill_bond".equals(entityName) && LoanTypeEnum.BOND.getValue().equals(loanType))) {
                addErrorMessage(entity, String.format(ResManager.loadKDString("实体名称:%1$s与贷款类型%2$s不匹配。", "LoanBillAutoRepayValidator_02",
                        "tmc-cfm-business", new Object[0]), entityName, LoanTypeEnum.getName(loanType)));
            }
        }
	}
}
