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

/** Operations of 006_opplugin's scenario scripts whose effects need this part's conversion plugins (auto draw, interest bills). */
class OperationConversionJobsTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get("..", "006_opplugin", "src", "test", "resources", "scenarios", script));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int bills(String entity, Long... sourceIds) {
        return Store.load(entity, new QFilter[] {new QFilter("sourcebillid", "in", List.of(sourceIds))}, null, -1).size();
    }

    @Test
    void j3AutoDraw() throws Exception {
        String out = run("j3ops.txt");
        assertTrue(out.contains("Error [142]: 还有在途的提款/放款单:"), out);
        assertEquals(3, bills("cfm_loanbill", 140L, 142L, 147L));
    }

    @Test
    void j5InterestRepaymentAndPreInterestBills() throws Exception {
        String out = run("j5ops.txt");
        assertTrue(out.contains("instbillctg: prepayint") && out.contains("businessconfirm cfm_loanbill: success"), out);
        assertEquals(1, bills("cfm_preinterestbill", 350L));
        assertEquals(2, bills("cfm_interestbill", 352L, 354L));
        assertEquals(0, bills("cfm_interestbill", 351L));
        assertEquals("C", Store.load("cfm_repaymentbill", null, null, -1).get(0).getString("billstatus"));
        assertEquals(0, Store.loadSingle("cfm_loanbill", 352L).getBigDecimal("notrepayamount").signum());
        assertEquals(0, Store.loadSingle("cfm_loanbill", 351L).getBigDecimal("payedintamount").signum());
    }
}
