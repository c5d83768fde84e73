/*
 * Reverses the investor buy-back figures on bond loan bills when a buy-back repayment bill is
 * un-audited. process walks the bills in ascending bizdate order and handles only those with
 * isbuyback set. For each such bill, revertBondLoanBillInvestInfo uses getLoanIdAndBuyBackCols to
 * group each loans row's buy-back rows by loan bill id, then loads those bond loan bills with the
 * fields in LOAN_BILL_PROPS. It lowers each investor's bought-back amount, recomputes the
 * investor's available amount and saves the loan bills. The recomputed available amount is also
 * copied onto the matching buy-back row of the repayment bill.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>债券类贷款账户操作处理: 回购还款单反审核, 回写投资人信息
 *
 */
public class RepaymentBillBuyBackUnAuditService extends AbstractTmcBizOppService {
    /**
     * Fields loaded for bond loan bills: the id, the investor entry and the five investor columns
     * that the reversal reads or writes.
     */
    private static final String LOAN_BILL_PROPS = String.join(",", "id",
            "investor_entry",
            String.join(".", "investor_entry", "e_buybackedamt"),
            String.join(".", "investor_entry", "e_investorname"),
            String.join(".", "investor_entry", "e_investorid"),
            String.join(".", "investor_entry", "e_investamount"),
            String.join(".", "investor_entry", "e_avalinvestamt"));

    /**
     * Adds the buy-back rows under loans, with their investor id, available amount and buy-back
     * amount, to the fields loaded for the repayment bills.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("buyback_entry");
        sic.add("loans");
        sic.add(String.join(".", "buyback_entry", "e_investorid"));
        sic.add(String.join(".", "buyback_entry", "e_avalinvestamt"));
        sic.add(String.join(".", "buyback_entry", "e_buybackamt"));
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Bills run from earliest to latest bizdate, and each reversal loads and saves on its own,
        // so a later bill on the same loan bill starts from the figures the earlier one saved.
        List<DynamicObject> repayBills = Arrays.stream(dataEntities).sorted(Comparator.comparing(d -> d.getDate("bizdate"))).collect(Collectors.toList());
        for (DynamicObject repayBill : repayBills) {
            // containsProperty covers bill types whose model has no isbuyback field; such bills,
            // and bills with the flag off, are left untouched.
            if (repayBill.containsProperty("isbuyback") && repayBill.getBoolean("isbuyback")) {
                // 回写债券类贷款账户投资人信息
                revertBondLoanBillInvestInfo(repayBill);
            }
        }
    }

    private static void revertBondLoanBillInvestInfo(DynamicObject repayBill) {
        // 恢复投资信息
        Map<Long, DynamicObjectCollection> loanIdAndBbCols = getLoanIdAndBuyBackCols(repayBill);
        // No loans row refers to a loan bill, so there is nothing to load or save.
        if (EmptyUtil.isEmpty(loanIdAndBbCols)) {
            return;
        }
        DynamicObject[] loanBillDbs = TmcDataServiceHelper.load("cfm_loanbill_bond", LOAN_BILL_PROPS, new QFilter[]{new QFilter("id", "in", loanIdAndBbCols.keySet())});
        for (DynamicObject loanBillDb : loanBillDbs) {
            // 回购投资人分录
            DynamicObjectCollection buyBackCols = loanIdAndBbCols.get(loanBillDb.getLong("id"));
            // Keys each buy-back row by the investor entry it refers to; Collectors.toMap throws
            // IllegalStateException if two rows name the same investor entry.
            Map<Long, DynamicObject> buyBackMap = buyBackCols.stream().collect(Collectors.toMap(k -> k.getLong("e_investentryid"), v -> v));
            DynamicObjectCollection investCols = loanBillDb.getDynamicObjectCollection("investor_entry");
            for (DynamicObject investCol : investCols) {
                DynamicObject buyBackCol = buyBackMap.get(investCol.getLong("id"));
                // Example: invested 1000, already bought back 300, this bill's buy-back 100 gives
                // bought back 200, and the next line then sets available to 1000 - 200 = 800.
                investCol.set("e_buybackedamt", investCol.getBigDecimal("e_buybackedamt").subtract(buyBackCol.getBigDecimal("e_buybackamt")));
                investCol.set("e_avalinvestamt", investCol.getBigDecimal("e_investamount").subtract(investCol.getBigDecimal("e_buybackedamt")));
                // 提前回购投资人可用金额为当前投资人可用投资金额
                buyBackCol.set("e_avalinvestamt", investCol.getBigDecimal("e_avalinvestamt"));
            }
        }
        // All loaded loan bills are saved in one call after every investor entry has been
        // adjusted.
        SaveServiceHelper.save(loanBillDbs);
    }

    /**
     * Maps each loans row's loan bill id to that row's buy-back rows. Rows without a loan bill are
     * skipped, and a later row with the same loan bill replaces the earlier one's rows. An empty
     * loans collection gives an empty map.
     */
    private static Map<Long, DynamicObjectCollection> getLoanIdAndBuyBackCols(DynamicObject repayBill) {
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        Map<Long, DynamicObjectCollection> loanIdAndBbCols = new HashMap<>(16);
        for (DynamicObject loan : loans) {
            DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
            if (EmptyUtil.isNoEmpty(loanBill)) {
                loanIdAndBbCols.put(loanBill.getLong("id"), loan.getDynamicObjectCollection("buyback_entry"));
            }
        }
        return loanIdAndBbCols;
    }
}
