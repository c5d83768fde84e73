package kd.tmc.cfm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;

/** The forms, lists and conversions of each job worked from launcher scripts (src/test/resources/forms). */
class FormJobsTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(FormJobsTest.class.getResource("/forms/" + script).toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(launcher.errors() == 0, "script errors in:\n" + out);
        return out;
    }

    private static void contains(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void j1LoanApply() throws Exception {
        contains(run("j1.txt"), "[error] 预计结束日期必须大于预计开始日。", "term=2y", "[error] 请先选择债权人类型。",
                "finproduct=30(LOAN)", "save: ok", "[error] 请填写“债权人”。", "submit: failed");
    }

    @Test
    void j2ContractApply() throws Exception {
        contains(run("j2.txt"), "[tip] 请先选择合同。", "contractbillno=HT-002", "settleintmode=gdpljx", "save: ok",
                "submit: ok");
    }

    @Test
    void j3LoanContract() throws Exception {
        contains(run("j3.txt"), "[tip] enddate不能小于startdate。", "term=1y", "save: ok", "[error] 债权人不能为空。", "submit: failed");
    }

    @Test
    void j4DrawApply() throws Exception {
        contains(run("j4.txt"), "[error] 请先进行提款申请选单。", "save: cancelled", "notdrawamount=600000", "save: ok", "submit: ok");
    }

    @Test
    void j5LoanBill() throws Exception {
        contains(run("j5.txt"), "[error] 请先选择合同单。", "submit: cancelled", "sourcebillid=130", "convertdrawamt=300000",
                "save: ok", "[error] 提款银行账号不能为空。");
    }
}
