/*
 * Runs a launcher script that drives the message consumer, captures everything it prints, and then
 * checks the stored loan bill and contract. run fails the test when the launcher reports any
 * error. bill cuts one bill's indented field lines out of the printout. messageWriteBack asserts
 * the repayment figures written back to both bills.
 */
package kd.tmc.cfm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;

/**
 * The message write-back runs from the launcher on the scripts and data in src/test/resources/jobs.
 */
public class BusinessJobsTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // A missing script makes getResource return null, so toURI throws and the test fails
        // before the launcher runs.
        launcher.runScript(Paths.get(BusinessJobsTest.class.getResource("/jobs/" + script).toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertEquals(0, launcher.errors(), out);
        return out;
    }

    /** The printed fields of one stored bill: the lines after "  ENTITY #ID" that are indented further. */
    private static String bill(String out, String head) {
        int at = out.indexOf("\n  " + head + "\n");
        assertTrue(at >= 0, "no " + head + " in:\n" + out);
        StringBuilder sb = new StringBuilder();
        // The offset skips the newline, the two spaces, the head and its newline, which is
        // head.length() + 4. Reading stops at the first line without four leading spaces.
        for (String line : out.substring(at + head.length() + 4).split("\n")) {
            if (!line.startsWith("    ")) {
                break;
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void messageWriteBack() throws Exception {
        String out = run("j24-mq.txt");
        assertTrue(out.contains("kd.tmc.cfm.business.mq.CfmMQConsumer: acked"), out);
        String loan = bill(out, "cfm_loanbill #341");
        // The repaid 300000 and outstanding 700000 must appear on both the loan bill and its
        // contract.
        for (String line : new String[] {"repayamount: 300000", "notrepayamount: 700000", "drawtype: partpayment",
                "lastrepaydate: 2026-04-01"}) {
            assertTrue(loan.contains("    " + line + "\n"), line + " missing in:\n" + loan);
        }
        String contract = bill(out, "cfm_loancontractbill #241");
        assertTrue(contract.contains("    repayamount: 300000\n") && contract.contains("    notrepayamount: 700000"), contract);
    }
}
