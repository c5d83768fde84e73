/*
 * Rebuilds interest figures when interest bills are confirmed or unconfirmed, or when a loan is
 * re-saved. It sums the loan's confirmed interest bills into paid interest, end interest date and
 * last payment date. Depending on the org's red write-off parameters, it also updates the end
 * pre-accrual date. It then recomputes the contract's paid interest from every audited, confirmed
 * interest bill under that contract, with each bill's converted amount multiplied by its loan
 * bill's convert rate. Both bills are changed in memory only.
 */
package kd.tmc.cfm.common.service.writeback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.LoanBillIntBillInfo;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillDAOHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillIntBillWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam loanWriteParam) {
        logger.info("付息单确认、取消确认, param:{}", loanWriteParam);
        interestBillDo(loanBill, getContractBill(loanBill));
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam loanWriteParam) {
        // A re-save runs this step whatever the writeback type is.
        return loanWriteParam.isReSaveLoan() || LoanWBTypeEnum.INTEREST == loanWriteParam.getLoanWBType();
    }

    /**
     * Loan-level fields are written first, and then the contract total is recomputed.
     */
    private void interestBillDo(DynamicObject loanBill, DynamicObject contractBill) {
        // 汇总已确认付息单信息
        LoanBillIntBillInfo intBillInfo = getLoanBillIntBillInfo(loanBill.getLong("id"));

        // 回写已还利息、结束计息日、最近付息日
        loanBill.set("payinterestamount", intBillInfo.getPayedIntAmount());
        loanBill.set("endinstdate", intBillInfo.getEndIntDate());
        loanBill.set("lastpayinstdate", intBillInfo.getLastPayIntDate());
        // Both flags stay false unless an org id is present, and in that case the pre-accrual date
        // is not touched.
        Long orgId = getLoanMainOrgId(loanBill);
        boolean isRedWriteOffParam = false;
        boolean isAutoRedWriteOffParam = false;
        if (EmptyUtil.isNoEmpty(orgId)) {
            isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(orgId);
            isAutoRedWriteOffParam = IntBillWriteOffHelper.isAutoRedWriteOffParam(orgId);
        }
        //参数开启期初利息单红冲时更新结束预提日期，自动红冲时不取期初利息单日期
        if (isRedWriteOffParam) {
            // With automatic red write-off, pre-interest bills are ignored. setEndPreInstDate then
            // uses the interest end date, or the initial date if that is null.
            Date preInstEndDate = isAutoRedWriteOffParam ? null : getPreInstEndDate(loanBill);
            logger.info("提款单{}对应的自动红冲参数为{}", loanBill.getPkValue(), isAutoRedWriteOffParam);
            setEndPreInstDate(loanBill, preInstEndDate, intBillInfo.getEndIntDate());
        }

        // 回写合同已付利息金额
        QFilter contractNoFilter = new QFilter("contractbillno", "=", contractBill.getString("billno"))
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // Matches by contract number, so these are confirmed bills from every loan bill under the
        // contract, not just this one.
        DynamicObjectCollection yetInterestBills = QueryServiceHelper.query("cfm_interestbill", "cfm_interestbill", "id, actualinstamt, loanbillno, convertintamt", contractNoFilter.toArray(), null);
        List<String> loanBillNos = yetInterestBills.stream().map(o -> o.getString("loanbillno")).collect(Collectors.toList());
        // The current loan bill number is added so that its convert rate is also loaded.
        loanBillNos.add(loanBill.getString("billno"));
        QFilter qFilter = new QFilter("billno", "in", loanBillNos);
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "cfm_loanbill", "id, billno, convertrate", qFilter.toArray(), null);
        Map<String, BigDecimal> loanMap = loanBills.stream().collect(Collectors.toMap(o -> o.getString("billno"), o -> o.getBigDecimal("convertrate")));
        BigDecimal yetInstAmt = BigDecimal.ZERO;
        for (DynamicObject InterestBill : yetInterestBills) {
            BigDecimal convertintamt = InterestBill.getBigDecimal("convertintamt");
            BigDecimal convertrate = loanMap.get(InterestBill.getString("loanbillno"));
            // For example, a converted amount of 100 with a convert rate of 6.5 adds 650 to the
            // total.
            yetInstAmt = yetInstAmt.add(convertintamt.multiply(convertrate));
        }
        // Overwrites the contract total with a full recomputation instead of adding to it.
        contractBill.set("payinterestamount", yetInstAmt);

    }

    private LoanBillIntBillInfo getLoanBillIntBillInfo(Long loanBillId) {
        DynamicObject[] interestBills = InterestBillDAOHelper.getComfirmInterestBills(loanBillId, false, false);
        BigDecimal payYetInterestAmt = BigDecimal.ZERO;
        DynamicObject intBill = null;
        Date endDate = null;
        Date bizDate = null;
        if (EmptyUtil.isNoEmpty(interestBills)) {
            for (DynamicObject interestBill : interestBills) {
                // Keeps the first pay-interest category bill in the order the helper returns them.
                if (intBill == null && InterestbillctgEnum.PAYINTERST.getValue().equals(interestBill.getString("instbillctg"))) {
                    intBill = interestBill;
                }
                // The paid total includes every confirmed bill, whatever its category.
                payYetInterestAmt = payYetInterestAmt.add(interestBill.getBigDecimal("convertintamt"));
                // 取标记了isoverseaentfill的付息单中最晚的结束计息日
                if (interestBill.getBoolean("isoverseaentfill")) {
                    // Keeps the latest endinstdate among flagged bills. The first flagged bill
                    // sets the start value even if its date is null, and only later non-null,
                    // later dates replace it.
                    endDate = endDate == null || (interestBill.getDate("endinstdate") != null && endDate.before(interestBill.getDate("endinstdate"))) ? interestBill.getDate("endinstdate") : endDate;
                }
            }
            // 首张付息类付息单未标记isoverseaentfill时，结束计息日取该付息单的结束计息日
            if (intBill != null && !intBill.getBoolean("isoverseaentfill")) {
                endDate = intBill.getDate("endinstdate");
            }

            // The last pay date comes from the first returned bill, so it depends on the helper's
            // ordering.
            bizDate = interestBills[0].getDate("bizdate");
        }
        // With no confirmed bills, the amount is zero and both dates are null, which clears the
        // loan bill's fields.
        return LoanBillIntBillInfo.build(endDate, bizDate, payYetInterestAmt);
    }
}
