/*
 * Runs operation scenario scripts through a Launcher whose console output is captured in a buffer.
 * It then checks the printed results and the records left in the Store. run returns everything a
 * script printed, and bills counts stored records of an entity whose sourcebillid is among the
 * given ids. Output fragments are matched with contains, so their order is not checked and a
 * fragment may match anywhere. On failure the whole output is shown.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** The further operations of 006_opplugin's scenario scripts j3ops, j5ops and j8surety, run here where this part's conversion plugins (auto draw, interest bills) are joined too. */
class OperationConversionJobsTest {

    /**
     * The script path is relative ("..", then 006_opplugin), so the test only finds it when the
     * working directory is this module's own directory.
     */
    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An auto-flushing UTF-8 stream, decoded back with the same charset, so the Chinese error
        // messages compare exactly as written.
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get("..", "006_opplugin", "src", "test", "resources", "scenarios", script));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Number of records of the entity converted from any of the given source bills.
     */
    private static int bills(String entity, Long... sourceIds) {
        return Store.load(entity, new QFilter[] {new QFilter("sourcebillid", "in", List.of(sourceIds))}, null, -1).size();
    }

    @Test
    void autoDraw() throws Exception {
        // Expected errors are listed next to successes: the script must both refuse the blocked
        // operations and complete the others.
        String out = run("j3ops.txt");
        for (String part : new String[] {"Error [142]: 还有在途的提款/放款单:", "e_tf_relatebillno=LC-001",
                "Error [141]: 信用证交单或到单已被其他合同“HT-040”关联。", "drawplansave cfm_loancontractbill: success",
                "activatecontract cfm_loancontractbill: success", "businessconfirm cfm_loancontractbill: success",
                "delete cfm_loancontractbill: success", "audit cfm_loancontract_bo: success",
                "ra_effectdate=2026-02-01, ra_yearrate=4.2", "interesdate=2027-01-31, interestcalamount=20942.47",
                "submit cfm_loancontractbill: success, done for [160, 161]"}) {
            assertTrue(out.contains(part), part + " missing in:\n" + out);
        }
        // Exactly three draw bills exist whose source is one of contracts 140, 142 and 147.
        assertEquals(3, bills("cfm_loanbill", 140L, 142L, 147L));
        assertEquals("D", Store.loadSingle("cfm_loancontractbill", 143L).getString("contractstatus"));
        assertEquals("yetreturn", Store.loadSingle("cfm_loancontractbill", 145L).getString("confirmstatus"));
    }

    @Test
    void interestRepaymentAndPreInterestBills() throws Exception {
        String out = run("j5ops.txt");
        for (String part : new String[] {"instbillctg: prepayint", "businessconfirm cfm_loanbill: success",
                "pushandsave2pay cfm_loanbill: success, done for [350]",
                "Error [350]: 单据TK-050的可付款金额为0，不允许生成付款单。", "feeshare cfm_loanbill: success",
                "loanbillpushandsaverecbill cfm_loanbill: success, done for [350]", "schedulesave cfm_loanbill: success",
                "cancelconfirm cfm_loanbill: success", "Error [354]: 同源数据不允许取消确认。", "audit fl_receiptbill: success",
                "Error [362]: 实体名称:cfm_loanbill与借款类型融资租赁不匹配。", "save cfm_loanbill: success, done for [357]",
                "schedulesave cfm_loanbill: success, done for [357]", "interesdate=2026-03-21, interestcalamount=150",
                "batchautointerest cfm_loanbill: success, done for [350, 363]", "batchexecutepush2preint cfm_loanbill: FAILED, done for [354]"}) {
            assertTrue(out.contains(part), part + " missing in:\n" + out);
        }
        // The pay and receipt bills from draw 350 are counted together, 2 in all.
        assertEquals(2, bills("cas_paybill", 350L) + bills("cas_recbill", 350L));
        assertEquals("waitconfirm", Store.loadSingle("cfm_loanbill", 353L).getString("confirmstatus"));
        assertEquals(2, bills("cfm_preinterestbill", 350L));
        assertEquals(1, bills("ifm_bizdealbill", 350L));
        assertEquals(2, bills("cfm_interestbill", 352L, 354L));
        assertEquals(0, bills("cfm_interestbill", 351L));
        // Reads the first repayment bill in load order, so at least one must exist after the
        // script.
        assertEquals("C", Store.load("cfm_repaymentbill", null, null, -1).get(0).getString("billstatus"));
        assertEquals(0, Store.loadSingle("cfm_loanbill", 352L).getBigDecimal("notrepayamount").signum());
        assertEquals(0, Store.loadSingle("cfm_loanbill", 351L).getBigDecimal("payedintamount").signum());
        assertEquals(1, bills("cfm_interestbill", 350L));
        assertEquals(1, bills("cfm_preinterestbill", 354L));
    }

    @Test
    void autoInterestRepayAndReceiptOnBankLoanBill() throws Exception {
        // The scenario j5auto.txt auto-repays on the bank loan bill entity cfm_loanbill_b_l, while
        // draw 352 is refused for an interest record still in process.
        String out = run("j5auto.txt");
        assertTrue(out.contains("autorepay cfm_loanbill_b_l: success, done for [352]"), out);
        assertTrue(out.contains("Error [352]: 当前提款单存在流程中的付息/收息记录"), out);
        assertEquals(1, bills("cfm_interestbill", 352L));
        assertEquals(0, Store.loadSingle("cfm_loanbill", 352L).getBigDecimal("notrepayamount").signum());
        assertEquals(1, bills("cas_recbill", 350L));
        // One batch interest bill has an entry row pointing at loan bill 350.
        assertEquals(1, Store.load("cfm_intbill_batch_loan", new QFilter[] {new QFilter("entry.loanbillid", "=", 350L)}, null, -1).size());
    }

    @Test
    void suretyRepayAndItsPayBill() throws Exception {
        String out = run("j8surety.txt");
        // Repayment 1714 releases 6000 of surety 1741, leaving 14000.
        for (String part : new String[] {"repaybillid: 1714", "repaybilltype: cfm_repaymentbill", "suretybill: 1741", "amount: 6000",
                "surplusamount: 14000", "e_sourcebillid=1714, e_payableamt=24000", "cancelsuretyrepay cfm_repaymentbill: success"}) {
            assertTrue(out.contains(part), part + " missing in:\n" + out);
        }
        // After cancelsuretyrepay no release bill for repayment 1714 remains, and the surety is
        // back at 14000 + 6000 = 20000.
        assertEquals(0, Store.load("fbd_suretyreleasebill", new QFilter[] {new QFilter("repaybillid", "=", 1714L)}, null, -1).size());
        assertEquals(0, Store.loadSingle("fbd_suretybill", 1741L).getBigDecimal("surplusamount").compareTo(new java.math.BigDecimal(20000)));
    }
}
