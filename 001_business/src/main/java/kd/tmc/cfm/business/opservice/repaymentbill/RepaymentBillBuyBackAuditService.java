/*
 * Handles buyback on repayment bills marked isbuyback. process, in bizdate order, adds each loan
 * entry's buyback amounts to the matching investor rows of its bond loan (cfm_loanbill_bond),
 * recomputes their available investment, copies that value onto the buyback rows and saves the
 * bonds. beforeCommit then builds one credit-limit return per bond from the investor rows that
 * carry a credit limit, and sends all of them in one batch call. Buyback rows are tied to investor
 * rows through e_investentryid.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.ReturnCreditLimitInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单回购审核
 *
 */
public class RepaymentBillBuyBackAuditService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(RepaymentBillBuyBackAuditService.class);

    /**
     * Fields loaded when updating investor rows: the investor entry with its bought-back, name,
     * investment and available amounts.
     */
    private final static String LOAN_BILL_PROPS = String.join(",",
            "id",
            "investor_entry",
            String.join(".", "investor_entry", "e_buybackedamt"),
            String.join(".", "investor_entry", "e_investorname"),
            String.join(".", "investor_entry", "e_investamount"),
            String.join(".", "investor_entry", "e_avalinvestamt")
    );
    /**
     * Read through QueryServiceHelper, so each investor row comes back as its own flat row. Each
     * row carries the bond id, notrepayamount and that entry's id under investor_entry, plus
     * e_creditlimit, e_investorid and e_investamount.
     */
    private final static String BOND_BILL_PROPS_QR = "id,billno,currency,notrepayamount,drawamount,"
            + "investor_entry" + "," + "investor_entry" + "." + "e_creditlimit"
            + "," + "investor_entry" + "." + "e_investorid"
            + "," + "investor_entry" + "." + "e_investamount";

    @Override
    public List<String> getSelector() {
        // Adds the loan entries, their buyback rows with investor id, available and buyback
        // amounts, and the loan currency to the loaded fields.
        List<String> sic = super.getSelector();
        sic.add("buyback_entry");
        sic.add("loans");
        sic.add("bizdate");
        sic.add(String.join(".", "buyback_entry", "e_investorid"));
        sic.add(String.join(".", "buyback_entry", "e_avalinvestamt"));
        sic.add(String.join(".", "buyback_entry", "e_buybackamt"));
        sic.add(String.join(".", "loans", "e_currency"));
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> repayBills = Arrays.stream(dataEntities)
                .sorted(Comparator.comparing(d -> d.getDate("bizdate"))).collect(Collectors.toList());
        for (DynamicObject repayBill : repayBills) {
            //更新债券的投资方信息
            if (repayBill.containsProperty("isbuyback") && repayBill.getBoolean("isbuyback")) {
                updateBondLoanBillInvestInfo(repayBill);
            }
        }
    }


    /**
     * 更新债券的投资方回购金额和可用投资金额
     */
    private static void updateBondLoanBillInvestInfo(DynamicObject repayBill) {
        Map<Long, DynamicObjectCollection> bondIdAndBbCols = getLoanIdAndBuyBackCols(repayBill);
        // A bill with no loan entry holding a loan bill has nothing to update.
        if (EmptyUtil.isEmpty(bondIdAndBbCols)) {
            return;
        }
        DynamicObject[] bondBills = TmcDataServiceHelper.load("cfm_loanbill_bond", LOAN_BILL_PROPS, new QFilter[]{new QFilter("id", "in", bondIdAndBbCols.keySet())});
        for (DynamicObject bondBill : bondBills) {
            DynamicObjectCollection buyBackCols = bondIdAndBbCols.get(bondBill.getLong("id"));
            // Buyback rows are keyed by the investor entry they refer to. Two rows for the same
            // investor entry would make toMap throw IllegalStateException.
            Map<Long, DynamicObject> buyBackMap = buyBackCols.stream().collect(Collectors.toMap(k -> k.getLong("e_investentryid"), v -> v));
            DynamicObjectCollection investCols = bondBill.getDynamicObjectCollection("investor_entry");
            for (DynamicObject investCol : investCols) {
                //累加已回购金额
                DynamicObject buyBackCol = buyBackMap.get(investCol.getLong("id"));
                // Worked example: a bought-back total of 200 plus a buyback of 300 gives 500. With
                // an investment of 1000, the available amount becomes 500, and that value is also
                // written back onto the buyback row.
                investCol.set("e_buybackedamt", investCol.getBigDecimal("e_buybackedamt").add(buyBackCol.getBigDecimal("e_buybackamt")));
                //更新可用投资金额
                investCol.set("e_avalinvestamt", investCol.getBigDecimal("e_investamount").subtract(investCol.getBigDecimal("e_buybackedamt")));
                buyBackCol.set("e_avalinvestamt", investCol.getBigDecimal("e_avalinvestamt"));
            }
        }
        //保存更新
        SaveServiceHelper.save(bondBills);
    }

    /**
     * Maps each loan bill id to its entry's buyback rows. Entries without a loan bill are left
     * out, and a loan appearing in several entries keeps the last entry's rows.
     */
    private static Map<Long, DynamicObjectCollection> getLoanIdAndBuyBackCols(DynamicObject repayBill) {
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        Map<Long, DynamicObjectCollection> loanIdAndBbCols = new HashMap<>(16);
        DynamicObject loanBill = null;
        for (DynamicObject loan : loans) {
            loanBill = loan.getDynamicObject("e_loanbill");
            if (EmptyUtil.isNoEmpty(loanBill)) {
                loanIdAndBbCols.put(loanBill.getLong("id"), loan.getDynamicObjectCollection("buyback_entry"));
            }
        }
        return loanIdAndBbCols;
    }

    private static Map<Long, List<DynamicObject>> getBondIdAndInvestCols(DynamicObject repayBill) {
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        List<Long> BondIds = loans.stream().filter(e -> EmptyUtil.isNoEmpty(e.getDynamicObject("e_loanbill"))).map(e -> e.getDynamicObject("e_loanbill").getLong("id")).collect(Collectors.toList());
        DynamicObjectCollection loanBillDbs = QueryServiceHelper.query("cfm_loanbill_bond", LOAN_BILL_PROPS, new QFilter[]{new QFilter("id", "in", BondIds)});
        return loanBillDbs.stream().collect(Collectors.groupingBy(e -> e.getLong("id")));
    }

    /**
     * Runs after process, and credit limits are returned only for bills whose isbuyback is true.
     */
    @Override
    public void beforeCommit(DynamicObject[] repayBills) throws KDException {
        super.beforeCommit(repayBills);
        for (DynamicObject repayBill : repayBills) {
            if (repayBill.getBoolean("isbuyback")) {
                //回还回购投资方的授信额度(只针对债券)
                returnBuyBackInvestCreditLimit(repayBill);
            }
        }
    }

    private void returnBuyBackInvestCreditLimit(DynamicObject repayBill) {
        //还款单的分录中包含的债券单
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        // A bill without loan entries returns nothing.
        if (EmptyUtil.isEmpty(loans)) {
            return;
        }
        DynamicObjectCollection entries = repayBill.getDynamicObjectCollection("loans");
        // Links each loan bill id to its entry's buyback rows. These are later looked up by the
        // bond id on each query row.
        HashMap<Object, DynamicObjectCollection> repayMap = entries.stream().collect(HashMap::new, (m, v) -> {
            m.put(v.getDynamicObject("e_loanbill").getLong("id"), v.getDynamicObjectCollection("buyback_entry"));
        }, HashMap::putAll);
        Set<Object> loanIds = entries.stream().map(o -> o.getDynamicObject("e_loanbill").getPkValue()).collect(Collectors.toSet());
        //还款单分录中对应的债券单
        DynamicObjectCollection bondBills = QueryServiceHelper.query("cfm_loanbill_bond", BOND_BILL_PROPS_QR, new QFilter[]{new QFilter("id", "in", loanIds)});
        List<ReturnCreditLimitInfo> paramList = new ArrayList<>(10);
        // Only investor rows with a non-empty credit limit take part. Grouping them by bond id
        // gives each bond its own list of such rows.
        List<DynamicObject> investCreditList = bondBills.stream().filter(o -> EmptyUtil.isNoEmpty(o.getLong(String.join(".", "investor_entry", "e_creditlimit")))).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> loanAndInvestCreditMap = investCreditList.stream().collect(Collectors.groupingBy(d -> d.getLong("id")));
        // Holds, per investor entry id, the buyback amount to return against that entry's credit
        // limit.
        Map<Long, BigDecimal> entryReturnAmtMap = new HashMap<>(investCreditList.size());
        //根据投资方条目，回还明细 来增加回还条目 回还金额
        //同一债券的不同投资方做批量回还

        for (Map.Entry<Long, List<DynamicObject>> loanAndInvestCredit : loanAndInvestCreditMap.entrySet()) {
            Long bondId = loanAndInvestCredit.getKey();
            List<DynamicObject> loadInvestCreditEntry = loanAndInvestCredit.getValue();
            for (DynamicObject loanInvestCredit : loadInvestCreditEntry) {
                //获取该债券对应的回购明细
                DynamicObjectCollection buybackEntries = repayMap.get(loanInvestCredit.getLong("id"));
                for (DynamicObject buybackEntry : buybackEntries) {
                    // An investor row matches a buyback row when its investor_entry id equals the
                    // row's e_investentryid. A buyback with an empty amount adds nothing.
                    if (loanInvestCredit.getLong("investor_entry") == buybackEntry.getLong("e_investentryid")) {
                        if (EmptyUtil.isNoEmpty(buybackEntry.getBigDecimal("e_buybackamt"))) {
                            entryReturnAmtMap.put(loanInvestCredit.getLong("investor_entry"), buybackEntry.getBigDecimal("e_buybackamt"));
                        }
                    }
                }
            }

            ReturnCreditLimitInfo param = getReturnInfo(repayBill);
            param.setId(bondId);
            param.setEntityName("cfm_loanbill_bond");
            // The return is flagged as last when the bond's notrepayamount is zero. The value is
            // read from the first row, since each flat row repeats the bond's header fields.
            param.setLast(loadInvestCreditEntry.get(0).getBigDecimal("notrepayamount").compareTo(BigDecimal.ZERO) == 0);
            param.setReturnBillId(bondId);
            param.setEntryReturnAmtMap(entryReturnAmtMap);
            paramList.add(param);
        }
        // Every bond's return goes into one batch call. Nothing is sent when no bond has an
        // investor row with a credit limit.
        if (EmptyUtil.isNoEmpty(paramList)) {
            CreditLimitServiceHelper.batchRreturnCreditLimit(paramList);
        }
    }

    /**
     * Fills the fields shared by each return: no pre-occupation, the repayment bill's entity name
     * and id as the business bill, and its bizdate as the return time. The cast requires a Long
     * primary key.
     */
    public static ReturnCreditLimitInfo getReturnInfo(DynamicObject bill) {
        ReturnCreditLimitInfo param = new ReturnCreditLimitInfo();
        param.setPreOccupy(false);
        param.setPreEntityName(bill.getDynamicObjectType().getName());
        param.setBizBillId((Long) bill.getPkValue());
        param.setReturnTime(bill.getDate("bizdate"));
        return param;
    }


}
