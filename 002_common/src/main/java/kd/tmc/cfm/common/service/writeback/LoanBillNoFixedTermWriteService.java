/*
 * For loan bills flagged isnofixedterm, this service pushes the expiry date out to one year after
 * the latest of three dates: the interest start date, the newest audited and confirmed interest
 * bill's business date, and the newest audited and confirmed repayment bill's business date. It
 * then recomputes the term and may move the last repayment plan date. doFiter admits re-saves and
 * repayment or interest write-backs, and doWrite returns early for bills without the flag. Other
 * bills are only queried; the passed loanBill is the only object changed.
 */
package kd.tmc.cfm.common.service.writeback;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 无固定期限提款单：取起息日、最后一笔利息单和还款单业务日期中的最晚者，顺延一年作为新的到期日
 */
public class LoanBillNoFixedTermWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        if (!loanBill.getBoolean("isnofixedterm")) {
            return;
        }
        Date compareStartIntDate = loanBill.getDate("startintdate");

        // 取最后一笔利息账单的业务日期
        QFilter qFilter = new QFilter("sourcebillid", "=", loanBill.getLong("id"))
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // Sorting by bizdate descending puts the newest interest bill first, so row 0 is the
        // latest; an empty result leaves the date null and it is ignored below.
        DynamicObjectCollection interestBills = QueryServiceHelper.query("cfm_interestbill", "bizdate",
                qFilter.toArray(), "bizdate desc");
        Date lastPayinstDate = null;
        if (EmptyUtil.isNoEmpty(interestBills)) {
            lastPayinstDate = interestBills.get(0).getDate("bizdate");
        }

        // 取最后一笔还款单的业务日期
        QFilter repayQFilter = new QFilter("loans.e_loanbill", "=", loanBill.getLong("id"))
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObjectCollection repaymentBills = QueryServiceHelper.query("cfm_repaymentbill", "bizdate",
                repayQFilter.toArray(), "bizdate desc");
        Date lastRepayDate = null;
        if (EmptyUtil.isNoEmpty(repaymentBills)) {
            lastRepayDate = repaymentBills.get(0).getDate("bizdate");
        }

        // These two comparisons keep whichever date is latest. Example: interest starts in month
        // 1, the last repayment is in month 5 and the last interest bill is in month 8, so month 8
        // wins and the new expiry lands one year after it.
        if (null != lastRepayDate && lastRepayDate.compareTo(compareStartIntDate) > 0) {
            compareStartIntDate = lastRepayDate;
        }
        if (null != lastPayinstDate && lastPayinstDate.compareTo(compareStartIntDate) > 0) {
            compareStartIntDate = lastPayinstDate;
        }

        Date newEndDate = DateUtils.getNextYear(compareStartIntDate, 1);
        // The term always runs from the original startintdate, not from the compared date, so it
        // grows with each extension.
        String termYmd = TermHelper.getTerm_ymd(loanBill.getDate("startintdate"), newEndDate);
        loanBill.set("expiredate", newEndDate);
        loanBill.set("term", termYmd);

        String repaymentWay = loanBill.getString("repaymentway");
        DynamicObjectCollection repayPlanEntryDC = loanBill.getDynamicObjectCollection("repayplan_entry");
        // The last plan row is moved only when the plan is not empty and either has exactly one
        // row or uses one of the two checked repayment ways; otherwise the plan dates are left as
        // they are.
        if (EmptyUtil.isNoEmpty(repayPlanEntryDC) && (repayPlanEntryDC.size() == 1 || RepaymentWayEnum.isBqhbdqhx(repaymentWay) || RepaymentWayEnum.isBqhblsbq(repaymentWay))) {
            // 单期还款计划或上述还款方式时，最后一期计划还款日取新的到期日
            Date repayPlanLastDate = loanBill.getDate("expiredate");
            DynamicObject lastRepayPlan = repayPlanEntryDC.get(repayPlanEntryDC.size() - 1);
            lastRepayPlan.set("exrepaymentdate", repayPlanLastDate);
        }

    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        LoanWBTypeEnum loanWbType = param.getLoanWBType();
        return param.isReSaveLoan()
                || LoanWBTypeEnum.REPAYMENT == loanWbType
                || LoanWBTypeEnum.INTEREST == loanWbType;
    }
}
