/*
 * Tests three things. LoanWriteBackHelper.writeBackContract rebuilds a contract's drawn, undrawn,
 * unrepaid and unpaid-interest totals and its status from the draw bills stored for it.
 * RateAdjustHelper.getRateFloat turns a basis-point spread into percent.
 * UnifyLoanRepayHelper.calcSynthesiseRate weights each row's rate by its share of the use amounts.
 * contract and draw save records under fixed ids, writeBackContract(10L) reads them, and stored()
 * reloads contract 10 to see what was written back.
 */
package kd.tmc.cfm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.bean.FloatRateCalBean;

/** Contract totals written back from its draw bills, rate spreads and the combined rate of unified loans. */
public class WriteBackRulesTest {

    @BeforeEach
    public void clearStore() {
        Store.clear();
    }

    private static BigDecimal n(String value) {
        return new BigDecimal(value);
    }

    /**
     * Saves contract 10 with an amount of 1000; writeBackContract loads it by that id.
     */
    private static DynamicObject contract(boolean cycle, String repaid) {
        DynamicObject contract = BusinessDataServiceHelper.newDynamicObject("cfm_loancontractbill");
        contract.set("id", 10L);
        contract.set("amount", n("1000"));
        contract.set("iscycleloan", cycle);
        contract.set("repayamount", n(repaid));
        SaveServiceHelper.save(new DynamicObject[]{contract});
        return contract;
    }

    /**
     * Each draw carries an interest base of 10 in calculaterateamount and a conversion rate that
     * multiplies the unrepaid and interest amounts.
     */
    private static void draw(long id, DynamicObject contract, String status, String drawn, String notRepaid, String rate) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("id", id);
        bill.set("loancontractbill", contract);
        bill.set("billstatus", status);
        bill.set("confirmstatus", "yetconfirm");
        bill.set("convertdrawamt", n(drawn));
        bill.set("calculaterateamount", n("10"));
        bill.set("notrepayamount", n(notRepaid));
        bill.set("convertrate", n(rate));
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    private static DynamicObject stored() {
        return BusinessDataServiceHelper.loadSingle(10L, "cfm_loancontractbill");
    }

    /** Only audited, confirmed draws count; a rate of 0 counts as 1; the contract executes once anything is drawn. */
    @Test
    public void contractTotalsFromItsAuditedDraws() {
        DynamicObject contract = contract(false, "0");
        // Draws 11 and 12 (status C) count and draw 13 (status A) does not. Drawn is 300 + 100 =
        // 400 and undrawn 1000 − 400 = 600. Unrepaid is 200 × 1 (rate 0 taken as 1) + 100 × 2 =
        // 400, and interest is 10 × 1 + 10 × 2 = 30.
        draw(11L, contract, "C", "300", "200", "0");
        draw(12L, contract, "C", "100", "100", "2");
        draw(13L, contract, "A", "500", "500", "1");
        LoanWriteBackHelper.writeBackContract(10L);
        DynamicObject c = stored();
        assertEquals(0, n("400").compareTo(c.getBigDecimal("drawamount")));
        assertEquals(0, n("600").compareTo(c.getBigDecimal("notdrawamount")));
        assertEquals(0, n("400").compareTo(c.getBigDecimal("notrepayamount")));
        assertEquals(0, n("30").compareTo(c.getBigDecimal("notpayinterestamount")));
        assertEquals("C", c.getString("contractstatus"));
    }

    /** A revolving contract may draw again what was repaid; with nothing drawn it goes back to registered. */
    @Test
    public void revolvingContractFreesRepaidAmount() {
        DynamicObject contract = contract(true, "200");
        // Revolving: 1000 − 600 drawn + 200 repaid = 600 may be drawn again.
        draw(11L, contract, "C", "600", "400", "1");
        LoanWriteBackHelper.writeBackContract(10L);
        assertEquals(0, n("600").compareTo(stored().getBigDecimal("notdrawamount")));
        // Clearing drops draw 11, so the re-saved contract has nothing drawn: status B and all
        // 1000 undrawn.
        Store.clear();
        contract(true, "0");
        LoanWriteBackHelper.writeBackContract(10L);
        assertEquals("B", stored().getString("contractstatus"));
        assertEquals(0, n("1000").compareTo(stored().getBigDecimal("notdrawamount")));
    }

    @Test
    public void rateSpreadInBasisPointsToPercent() {
        FloatRateCalBean bean = new FloatRateCalBean();
        // 50 basis points are 0.5 percentage points, positive for "add" and negative for
        // "subtract".
        bean.setRateBasePoint(n("50"));
        bean.setRateSign("add");
        assertEquals(0, n("0.5").compareTo(RateAdjustHelper.getRateFloat(bean)));
        bean.setRateSign("subtract");
        assertEquals(0, n("-0.5").compareTo(RateAdjustHelper.getRateFloat(bean)));
    }

    /** Each row's rate weighted by its share of the use amounts; a row with neither amount nor rate is refused. */
    @Test
    public void combinedRateOfUnifiedLoans() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_unifyloanreturn");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("unifyloanfrom_entry");
        // Use amounts 300 and 700 add up to 1000, so the rows get 0.3 × 4.0 = 1.2 and 0.7 × 3.0 =
        // 2.1, which together make a combined rate of 3.3.
        String[][] data = {{"300", "4.0"}, {"700", "3.0"}};
        for (String[] d : data) {
            DynamicObject row = rows.addNew();
            row.set("e_loanbill", "L");
            row.set("e_useamt", n(d[0]));
            row.set("e_newloanrate", n(d[1]));
        }
        UnifyLoanRepayHelper.calcSynthesiseRate(bill);
        assertEquals(0, n("1.2").compareTo(rows.get(0).getBigDecimal("e_generalrate")));
        assertEquals(0, n("2.1").compareTo(rows.get(1).getBigDecimal("e_generalrate")));
        // An empty row has neither amount nor rate, so the whole calculation is refused with
        // KDBizException.
        rows.addNew();
        assertThrows(KDBizException.class, () -> UnifyLoanRepayHelper.calcSynthesiseRate(bill));
    }
}
