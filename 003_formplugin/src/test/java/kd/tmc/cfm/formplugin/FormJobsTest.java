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

    @Test
    void j6LoanBillApply() throws Exception {
        contains(run("j6.txt"), "[tip] loanbillno不能为空。", "calinstplan: cancelled", "save: cancelled", "opened list bos_list of cfm_apply_loanbill");
    }

    @Test
    void j7RepayApply() throws Exception {
        contains(run("j7.txt"), "[tip] 该行的预计还款金额不能大于未还本金。", "amount=30000", "切换还款选择方式", "save: ok", "submit: failed");
    }

    @Test
    void j8RepaymentBill() throws Exception {
        contains(run("j8.txt"), "[tip] 该行的还款金额不能大于未还本金。", "e_repayamount=20000", "save: ok", "submit: ok");
    }

    @Test
    void j9InterestBill() throws Exception {
        contains(run("j9.txt"), "convertintamt=1300", "save: ok", "[error] 请先选择一个提款单编号。");
    }

    @Test
    void j10PreInterestBill() throws Exception {
        contains(run("j10.txt"), "sourcebillid=330", "opened list bos_list of cfm_preinterestbill", "submit: failed");
    }

    @Test
    void j11ContractExtension() throws Exception {
        contains(run("j11.txt"), "[tip] 请先选择合同单。", "loancontractbill=100", "展期签订日期必须大于等于合同开始日期", "save: ok", "submit: ok");
    }

    @Test
    void j12RateAdjust() throws Exception {
        contains(run("j12.txt"), "afterinterestrate=4.2", "org=10(ORG1)", "save: ok", "submit: ok");
    }

    @Test
    void j13InitBill() throws Exception {
        contains(run("j13.txt"), "[tip] 合同结束日期不能小于合同开始日期。", "term=2y", "loanterm=1y", "[error] 单据初始化状态不是初始化中,不允许初始化。");
    }

    @Test
    void j14BondPlan() throws Exception {
        contains(run("j14.txt"), "amount=5000000", "save: ok");
    }

    @Test
    void j15FeeShare() throws Exception {
        contains(run("j15.txt"), "sourcebillid=300", "[tip] 初始摊余成本必须大于0。", "calculation: ok", "[error] 摊销明细数据为空，不允许提交。");
    }

    @Test
    void j16UnifyLoanReturn() throws Exception {
        contains(run("j16.txt"), "[tip] 请先选择“来源类型”。", "unifyloanuse_entry: 1 rows", "opened list bos_list of cfm_loanbill");
    }

    @Test
    void j17BusinessConfirm() throws Exception {
        contains(run("j17.txt"), "opened form cfm_business_confirm", "[success] 操作成功。");
    }

    @Test
    void j18BaseData() throws Exception {
        contains(run("j18.txt"), "save: ok", "basis=Actual_365", "ckmar=false", "opened form cfm_homeset");
    }

    @Test
    void j19DebtServiceWarn() throws Exception {
        contains(run("j19.txt"), "opened form cfm_debtservicewarn");
    }

    @Test
    void j20EntryImport() throws Exception {
        contains(run("j20.txt"), "cfm_entryimport ADDNEW", "drawdownplan_entry: 2 rows", "e_plandrawamt=200000");
    }

    @Test
    void j21Conversions() throws Exception {
        contains(run("j21.txt"), "sourcebillid=900", "save: ok", "[error] 该单据已生成过贷款受理单不能重复生成。", "endinstdate=");
    }

    @Test
    void j22Attachments() throws Exception {
        contains(run("j22.txt"), "tmc_attachview ADDNEW", "合同扫描件.pdf", "viewattach: ok");
    }
}
