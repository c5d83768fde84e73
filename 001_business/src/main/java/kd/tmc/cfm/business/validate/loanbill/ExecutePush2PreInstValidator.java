/*
 * Checks loan bills before the scheduled transfer to interest accrual, adding an error to the
 * entity for each rule broken. The operation option variable preperiod selects the accrual period,
 * which sets the cut-off date that each bill's endpreinstdate is compared against; the cut-off is
 * recomputed for every bill. Each bill must also be receipt-confirmed, and its entity type must
 * agree with its bond loan type.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PrePeriodParamEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 转预提定时任务操作业务校验规则
 */
public class ExecutePush2PreInstValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("drawtype");
        selector.add("confirmstatus");
        selector.add("datasource");
        selector.add("loantype");
        selector.add("id");
        selector.add("sourcebillid");
        selector.add("endpreinstdate");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Read once for the whole batch; a missing preperiod leaves the cut-off at today.
        Map<String,String> variables = getOption().getVariables();
        String preperiod = variables.get("preperiod");
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            // 2.收款单确认成功的放款单
            String confirmStatus = data.getString("confirmstatus");
            if (!ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)) {
                addErrorMessage(entity, bizResource.getLoanPreInterestConfirmStatus());
            }
            // 3.结束预提日期存在且不小于当期计息期间的期末日期
            Date prestenddate = DateUtils.getCurrentDate();
            if (PrePeriodParamEnum.THISMONTH.getValue().equals(preperiod)) {
                prestenddate = DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate());
            } else if (PrePeriodParamEnum.LASTMONTH.getValue().equals(preperiod)) {
                // Last day of the month that DateUtils.getLastMonth returns for one month back
                // from today.
                prestenddate = DateUtils.getLastDayOfMonth(DateUtils.getLastMonth(DateUtils.getCurrentDate(),1));
            } else if (PrePeriodParamEnum.THISSEASON.getValue().equals(preperiod)) {
                prestenddate = DateUtils.getQuarterEnd(DateUtils.getCurrentDate());
            }
            Date endPreinstDate = data.getDate("endpreinstdate");
            // Rejects a bill whose accrual already reaches the cut-off. With THISMONTH the cut-off
            // is the month's last day, and an endpreinstdate on that day or later fails because
            // the compare is >= 0. A bill with no endpreinstdate passes.
            if (EmptyUtil.isNoEmpty(endPreinstDate) && endPreinstDate.compareTo(prestenddate) >= 0) {
                addErrorMessage(entity, bizResource.checkPreIntStartEndDate());
            }

            String entityName = data.getDynamicObjectType().getName();
            String loanType = data.getString("loantype");
            // A cfm_loanbill_bond entity must have the bond loan type, and any other entity must
            // not; the message shows the entity name and the loan type name.
            if (("cfm_loanbill_bond".equals(entityName) && !LoanTypeEnum.BOND.getValue().equals(loanType))
                    || (!"cfm_loanbill_bond".equals(entityName) && LoanTypeEnum.BOND.getValue().equals(loanType))) {
                addErrorMessage(entity, String.format(ResManager.loadKDString("实体名称:%1$s与贷款类型%2$s不匹配。", "LoanBillAutoRepayValidator_02",
                        "tmc-cfm-business", new Object[0]), entityName, LoanTypeEnum.getName(loanType)));
            }
        }
    }
}
