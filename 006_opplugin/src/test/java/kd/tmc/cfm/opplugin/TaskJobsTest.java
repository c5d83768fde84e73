package kd.tmc.cfm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;

/**
 * J23 (its tasks run operations whose plugins are in this part) runs from the launcher on the scripts and data in src/test/resources/jobs.
 */
public class TaskJobsTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(TaskJobsTest.class.getResource("/jobs/" + script).toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertEquals(0, launcher.errors(), out);
        return out;
    }

    /** The printed fields of one stored bill: the lines after "  ENTITY #ID" that are indented further. */
    private static String bill(String out, String head) {
        int at = out.indexOf("\n  " + head + "\n");
        assertTrue(at >= 0, "no " + head + " in:\n" + out);
        StringBuilder sb = new StringBuilder();
        for (String line : out.substring(at + head.length() + 4).split("\n")) {
            if (!line.startsWith("    ")) {
                break;
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void j23ScheduledTasks() throws Exception {
        String out = run("j23-tasks.txt");
        assertTrue(out.contains("task LoanContractAutoCloseTask done"), out);
        String closed = bill(out, "cfm_loancontractbill #251");
        assertTrue(closed.contains("contractstatus: D") && closed.contains("ishandend: true"), closed);
        assertTrue(bill(out, "cfm_loancontractbill #252").contains("contractstatus: C"), out);
    }
}
