package kd.tmc.cfm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;
import kd.bos.host.Store;

/** Operations of the bill kinds run from launcher scripts (src/test/resources/scenarios) through the registered op plugins. */
class OperationScenarioTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(OperationScenarioTest.class.getResource("/scenarios/" + script).toURI()));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static String status(String entity, long id) {
        return Store.loadSingle(entity, id).getString("billstatus");
    }

    private static void contains(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void j1LoanApplySaveAndRefusedSubmit() throws Exception {
        String out = run("j1.txt");
        contains(out, "save cfm_loan_apply: success", "submit cfm_loan_apply: FAILED", "请填写“债权人”。");
        assertEquals("A", status("cfm_loan_apply", 900));
    }

    @Test
    void j4DrawApplySubmitAndRefusal() throws Exception {
        String out = run("j4.txt");
        contains(out, "done for [200]", "Error [201]: 申请提款金额必须小于等于剩余未提款金额。");
        assertEquals("B", status("cfm_draw_apply", 200));
        assertEquals("A", status("cfm_draw_apply", 201));
    }

    @Test
    void j5LoanBillRefusedSaveAndAudit() throws Exception {
        String out = run("j5.txt");
        contains(out, "合同下所有提款的金额合计不能超过合同的借款金额。", "审核 needs a bill in status B");
        assertEquals("A", status("cfm_loanbill", 301));
    }

    @Test
    void j7RepayApplySaveSubmit() throws Exception {
        String out = run("j7.txt");
        contains(out, "save cfm_repayapplybill: success", "撤销 needs a bill in status B", "submit cfm_repayapplybill: success");
        assertEquals("B", status("cfm_repayapplybill", 600));
    }

    @Test
    void j12RateAdjustSaveSubmitAudit() throws Exception {
        contains(run("j12.txt"), "save cfm_rateadjustbill: success", "submit cfm_rateadjustbill: success",
                "audit cfm_rateadjustbill: success");
        assertEquals("C", status("cfm_rateadjustbill", 700));
    }

    @Test
    void j13InitBillRefusedSaveAndImport() throws Exception {
        contains(run("j13.txt"), "save cfm_initbill: FAILED", "合同开始日期不能为空。",
                "row refused: 找不到匹配债权人不存在的银行的基础资料数据。");
    }

    @Test
    void j14BondPlanSaveSubmitAudit() throws Exception {
        contains(run("j14.txt"), "save cfm_bondbillplan: success", "submit cfm_bondbillplan: success",
                "audit cfm_bondbillplan: success");
        assertEquals("C", status("cfm_bondbillplan", 1400));
    }

    @Test
    void j15FeeShareRefusedSave() throws Exception {
        contains(run("j15.txt"), "save cfm_loanfeeshare: FAILED", "摊销明细数据为空，不允许提交。");
    }

    @Test
    void j18SchemeRefusedSave() throws Exception {
        contains(run("j18.txt"), "save cfm_financingscheme: FAILED", "请录入融资成本。");
        assertEquals("A", Store.loadSingle("cfm_financingscheme", 400L).getString("status"));
    }
    @Test
    void j2ContractApplySaveSubmitAudit() throws Exception {
        String out = run("j2.txt");
        contains(out, "save cfm_contract_apply: success", "审核 needs a bill in status B", "audit cfm_contract_apply: success");
        assertEquals("C", status("cfm_contract_apply", 500));
        assertEquals("E", Store.loadSingle("cfm_loancontractbill", 100L).getString("contractstatus"));
    }

    @Test
    void j6LoanBillApplyRefusedSave() throws Exception {
        contains(run("j6.txt"), "save cfm_apply_loanbill: FAILED", "合同单据编号为空，请重新选单。");
    }

    @Test
    void j8RepaymentSaveAndRefusedSubmit() throws Exception {
        contains(run("j8.txt"), "save cfm_repaymentbill: success", "最少有一条提款单分录。");
        assertEquals("A", status("cfm_repaymentbill", 1700));
    }

    @Test
    void j9InterestBillRefusedSave() throws Exception {
        contains(run("j9.txt"), "save cfm_interestbill: FAILED", "请先选择一个提款单编号。");
    }

    @Test
    void j11ExtensionSaveSubmitAudit() throws Exception {
        contains(run("j11.txt"), "save cfm_contractextendbill: success", "submit cfm_contractextendbill: success",
                "audit cfm_contractextendbill: success");
        assertEquals("C", status("cfm_contractextendbill", 1800));
    }

    @Test
    void j16UnifyReturnRefusedSubmit() throws Exception {
        contains(run("j16.txt"), "submit cfm_loanbill: FAILED", "请维护统借统还信息。");
        assertEquals("A", status("cfm_loanbill", 310));
    }

    @Test
    void j17BizDealAudit() throws Exception {
        contains(run("j17.txt"), "audit ifm_bizdealbill: success");
        assertEquals("C", status("ifm_bizdealbill", 1900));
    }
    @Test
    void j3LoanContractSaveAndRefusedSubmit() throws Exception {
        contains(run("j3.txt"), "save cfm_loancontractbill: success", "submit cfm_loancontractbill: FAILED", "债权人不能为空。");
        assertEquals("A", status("cfm_loancontractbill", 110));
    }

    @Test
    void j10PreInterestRefusedAuditAndDelete() throws Exception {
        contains(run("j10.txt"), "审核 needs a bill in status B", "delete cfm_preinterestbill: success", "cfm_preinterestbill #1500: not stored");
    }
}
