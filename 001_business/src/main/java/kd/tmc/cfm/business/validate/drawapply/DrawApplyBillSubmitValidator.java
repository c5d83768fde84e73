/*
 * Checks a draw application on submit against its loan contract. The requested amount must fit the
 * contract's remaining undrawn amount. The expected draw date must be present and must fall within
 * the contract's start date and its end date, where a renewal expiry date replaces the end date
 * when one is set. When no contract is linked, none of these checks run.
 */
package kd.tmc.cfm.business.validate.drawapply;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 提款申请单提交校验器
 */
public class DrawApplyBillSubmitValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Loads the contract reference, the expected draw date and the requested amount that
        // validate compares.
        List<String> selector = super.getSelector();
        selector.add("loancontractbill");
        selector.add("predrawdate");
        selector.add("predrawamount");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject drawApplyBill = extendedDataEntity.getDataEntity();
            DynamicObject contractBill = drawApplyBill.getDynamicObject("loancontractbill");
            // Without a contract the loop moves to the next bill, so a missing draw date is not
            // reported in that case either.
            if (EmptyUtil.isEmpty(contractBill)) {
                continue;
            }
            
            // 申请提款金额与剩余未提款金额的校验
            BigDecimal preDrawAmount = drawApplyBill.getBigDecimal("predrawamount");
            BigDecimal notDrawAmount = contractBill.getBigDecimal("notdrawamount");
            // Equal amounts pass. A request of 100.00 against 100.00 undrawn is accepted, but
            // 100.01 adds an error.
            if (preDrawAmount.compareTo(notDrawAmount) > 0) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("申请提款金额必须小于等于剩余未提款金额。", "DrawApplyBillSubmitValidator_1",
                                "tmc-cfm-business", new Object[0]));
            }
            
            // 预计提款日期与合同结束、开始日期的校验
            Date preDrawDate = drawApplyBill.getDate("predrawdate");
            if (EmptyUtil.isEmpty(preDrawDate)) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("预计提款日期不能为空。", "DrawApplyBillSubmitValidator_4",
                                "tmc-cfm-business", new Object[0]));
            } else {
                Date contractEndDate = contractBill.getDate("enddate");
                // 展期后到期日不为空取此做为结束日期
                Date renewalExpiredate = contractBill.getDate("renewalexpiredate");
                // For example, with an end date of 30 June and a renewal expiry of 31 December,
                // the upper bound becomes 31 December.
                if (EmptyUtil.isNoEmpty(renewalExpiredate)) {
                    contractEndDate = renewalExpiredate;
                }
                // after() is strict, so a draw date equal to the effective end date passes. If
                // both end dates are empty, no upper bound is checked.
                if (EmptyUtil.isNoEmpty(contractEndDate) && ( preDrawDate.after(contractEndDate) )) {
                    this.addErrorMessage(extendedDataEntity, ResManager
                            .loadKDString("预计提款日期不能大于合同结束日期或展期后到期日期。", "DrawApplyBillSubmitValidator_2",
                                    "tmc-cfm-business", new Object[0]));
                }
                Date contractStartDate = contractBill.getDate("startdate");
                // before() is strict, so drawing on the start date itself is allowed. An empty
                // start date skips this bound.
                if (EmptyUtil.isNoEmpty(contractStartDate) && ( preDrawDate.before(contractStartDate) )) {
                    this.addErrorMessage(extendedDataEntity, ResManager
                            .loadKDString("预计提款日期不能小于合同开始日期。", "DrawApplyBillSubmitValidator_3",
                                    "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }

}
