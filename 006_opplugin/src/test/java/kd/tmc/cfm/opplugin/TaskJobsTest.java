/*
 * Runs job scripts through the Launcher against the in-memory Store and then checks the stored
 * bills. The first test looks at rebuilt loan rate rows and contract states, and the second at how
 * a repayment audit changes its loan bill. Each test clears the Store and captures the launcher's
 * printed output. It fails on any reported error before it reads bills by entity and id.
 */
package kd.tmc.cfm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Launcher;
import kd.bos.host.Store;

/** The scheduled tasks run as the host runs them (execute with a request context and parameters), from jobs/j23.script. */
public class TaskJobsTest {

    /**
     * Reads one bill back from the Store by entity name and id, so the assertions see what the
     * script left there.
     */
    private static DynamicObject bill(String entity, long id) {
        return Store.loadSingle(entity, id);
    }

    @Test
    public void scheduledTasksResetFloatRatesAndCloseRepaidContracts() throws Exception {
        // Emptying the Store first keeps bills from an earlier test out of the ids checked below.
        Store.clear();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(TaskJobsTest.class.getResource("/jobs/j23.script").toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8);
        // The full output is the failure message, so a script error shows its log.
        assertEquals(0, launcher.errors(), out);

        // stripTrailingZeros is needed because List.equals uses BigDecimal.equals, which counts
        // scale: a stored 3.60 would not equal 3.6, the third expected value. Only the first three
        // rows are compared.
        List<BigDecimal> rates = bill("cfm_loanbill", 202).getDynamicObjectCollection("rateadjust_entry").stream()
                .map(r -> r.getBigDecimal("ra_yearrate").stripTrailingZeros()).collect(Collectors.toList());
        // LPR1Y 3.45 / 3.35 (from 2024-07-01) / 3.10 (from 2025) plus 50bp, reset every 6 months from 2024-09-01
        assertEquals(List.of(new BigDecimal("3.95"), new BigDecimal("3.85"), new BigDecimal("3.6")), rates.subList(0, 3));
        // the rebuilt rows carry who made them: the current user
        assertTrue(out.contains("ra_yearrate=3.85, ra_remark=null, ra_datasource=auto, ra_modifier=#1 (admin)"), out);
        assertTrue(bill("cfm_loanbill", 203).getDynamicObjectCollection("rateadjust_entry").isEmpty());

        assertEquals("D", bill("cfm_loancontractbill", 101).getString("contractstatus"));
        assertTrue(bill("cfm_loancontractbill", 101).getBoolean("ishandend"));
        assertEquals("C", bill("cfm_loancontractbill", 102).getString("contractstatus"));
    }

    @Test
    public void workflowRepaymentAuditWritesLoanBillBackThroughQueue() throws Exception {
        Store.clear();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(TaskJobsTest.class.getResource("/jobs/j24-wf.script").toURI()));
        assertEquals(0, launcher.errors(), bytes.toString(StandardCharsets.UTF_8));
        DynamicObject loan = bill("cfm_loanbill", 341);
        // compareTo ignores scale, so a stored 700000.00 still matches 700000.
        assertEquals(0, loan.getBigDecimal("notrepayamount").compareTo(new BigDecimal(700000)));
        // The repaid plan row carries the time the repayment was audited
        Object audited = bill("cfm_repaymentbill", 541).get("auditdate");
        // This is checked first because, if neither side had been stamped, assertEquals(null,
        // null) below would pass.
        assertTrue(audited != null, "repayment not stamped");
        assertEquals(audited, loan.getDynamicObjectCollection("repayplan_entry").get(0).get("repaymentmodifytime"));
    }
}
