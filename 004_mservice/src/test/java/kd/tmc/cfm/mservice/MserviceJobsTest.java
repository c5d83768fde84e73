package kd.tmc.cfm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;
import kd.bos.kdtx.sdk.check.TxCheckUtil;

/**
 * The microservice jobs run from the launcher on the scripts and data in src/test/resources/jobs.
 */
public class MserviceJobsTest {

    /**
     * Loads the script from the classpath under /jobs/ and fails unless the launcher's error count
     * equals expectedErrors, showing the output.
     */
    private static String run(String script, int expectedErrors) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(MserviceJobsTest.class.getResource("/jobs/" + script).toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertEquals(expectedErrors, launcher.errors(), out);
        return out;
    }

    /**
     * Each line must appear as a whole output line indented by two spaces, so a partial match on a
     * longer line does not pass.
     */
    private static void contains(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains("\n  " + line + "\n"), "missing \"" + line + "\" in:\n" + out);
        }
    }

    @Test
    public void compositeCost() throws Exception {
        String out = run("j25-compcost.txt", 0);
        // fees 500 (contract) + 200 (its loan bill) + interest 3000 + 1000; rate over 364 days, actual/360
        for (String bean : new String[] {"201,\n      \"costAmt\":4700", "101,\n      \"costAmt\":4700",
                "201,\n      \"rateAmt\":4.65", "101,\n      \"rateAmt\":4.65"}) {
            // The output prints billId and the next property on separate lines, hence the embedded
            // newline.
            assertTrue(out.contains("\"billId\":" + bean + "\n"), out);
        }
        // working-day basis: 100 x 252 x 100 / (25200 x 21 working days of the contract's calendar)
        assertTrue(out.contains("\"billId\":202,\n      \"rateAmt\":4.76\n"), out);
    }

    @Test
    public void loanInterest() throws Exception {
        // Each value is 1,000,000 × 0.036 × days / 360: 89 days give 8900.00, 90 give 9000.00, 180
        // give 18000.00, and half the principal over 89 days gives 4450.00.
        String out = run("j26-loanint.txt", 0);
        // 1,000,000 at 3.6%, actual/360: 89 days to 2026-03-31 (90 as pre-interest), half the principal, 180 days
        assertEquals(List.of("8900.00", "9000.00", "4450.00", "8900.00", "18000.00"), firstAfter(out, "> call", "\"amount\":"));
    }

    @Test
    public void payBillWriteBack() throws Exception {
        // Three errors are expected: the three messages asserted below.
        String out = run("j27-writeback.txt", 3);
        // Values come from successive print commands, so the list order follows the script.
        assertEquals(List.of("600", "1000", "600"), firstAfter(out, "> print", "lockpayamt: "));
        assertEquals(List.of("FKD-801", "FKD-802", "FKD-801"), firstAfter(out, "> print", "paybillno: "));
        assertTrue(out.contains("付款单FKD-803的付款金额100超过源单HK-501的剩余可付金额0。"), out);
        assertTrue(out.contains("还款单HK-501, HK-502的组织、债权人、申请银行、币种不一致"), out);
        assertTrue(out.contains("只有已审核的单据才能生成付款单。"), out);
        // the receipt module's receive write-back: a payee date typed as a date, cleared by a refund; pay is refused
        out = run("j27-receive.txt", 1);
        // "null" is the printed text once the refund clears the date.
        assertEquals(List.of("2026-01-05", "null"), firstAfter(out, "> print", "receivedate: "));
        assertTrue(out.contains("KDBizException: 收款反写融资提款服务异常,入参有误。"), out);
    }

    /** For each output part that starts with marker, the value after the first key in it (to ',' or the line end). */
    private static List<String> firstAfter(String out, String marker, String key) {
        List<String> values = new ArrayList<>();
        // The marker must start a line; part 0 is the text before the first marker and is skipped.
        String[] parts = out.split("\n" + marker);
        for (int i = 1; i < parts.length; i++) {
            int at = parts[i].indexOf(key);
            // A part lacking the key adds nothing, so the list can be shorter than the marker
            // count.
            if (at >= 0) {
                // The value ends at the first comma or line break.
                values.add(parts[i].substring(at + key.length()).split("[,\n]")[0]);
            }
        }
        return values;
    }

    @Test
    public void consistentPush() throws Exception {
        String out = run("j28-consistency.txt", 0);
        assertTrue(out.contains("branch cas_pushtransbill done"), out);
        assertTrue(out.contains("callback PushCasBillDtxCallback done"), out);
        contains(out, "  sourcebillid: 311", "  billno: JY-312");
        assertTrue(out.contains("branch no_such_service failed"), out);
        // Of the three ids, only 313 is still reported locked after the script.
        assertEquals(List.of("313"), TxCheckUtil.getLocked(List.of("311", "312", "313")));
    }

    @Test
    public void upgradeServices() throws Exception {
        String out = run("j29-upgrade.txt", 0);
        // "107 | " expects an empty value after the separator.
        contains(out, "1 | 501", "2 | 502", "3 | 900",
                "101 | ingroup", "102 | outgroup", "103 | ingroup", "104 | outgroup", "105 | outgroup", "106 | ingroup", "107 | ",
                "201 | ingroup", "202 | ingroup",
                "301 | 100.00 | 3.6000", "302 | 0.00 | 0.0000", "301 | 1 | 利息 | 3.6000 | 100.00",
                "401 | 9001", "401 | 9002", "402 | 9003", "501 | 300.00", "701 | 50.00");
    }

    @Test
    public void lenderNatureOfEntrustedFinOrgLoan() throws Exception {
        contains(run("r31-lendernature.txt", 0), "111 | outgroup", "112 | ingroup", "211 | outgroup");
    }
}
