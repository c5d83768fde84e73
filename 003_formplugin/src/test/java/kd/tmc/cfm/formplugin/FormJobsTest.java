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
                "finproduct=30(LOAN)", "save: ok", "submit: ok");
    }

    @Test
    void j2ContractApply() throws Exception {
        contains(run("j2.txt"), "[tip] 请先选择合同。", "contractbillno=HT-002", "settleintmode=gdpljx", "save: ok",
                "submit: ok");
    }

    @Test
    void j3LoanContract() throws Exception {
        contains(run("j3.txt"), "[tip] enddate不能小于startdate。", "term=1y", "creditor=40, textcreditor=中国银行", "save: ok",
                "submit: ok");
    }

    @Test
    void j4DrawApply() throws Exception {
        contains(run("j4.txt"), "[error] 请先进行提款申请选单。", "save: cancelled", "drawplan: 2 rows",
                "predrawdate=2026-05-01, predrawamount=400000", "不能大于合同结束日期", "save: ok", "submit: ok");
    }

    @Test
    void j5LoanBill() throws Exception {
        contains(run("j5.txt"), "[error] 请先选择合同单。", "submit: cancelled", "sourcebillid=130", "convertdrawamt=300000",
                "save: ok", "contractbillno=HT-005", "[confirm YesNo confirmLoanRateCallback]", "billstatus=B", "unsubmit: ok");
    }

    @Test
    void j6LoanBillApply() throws Exception {
        contains(run("j6.txt"), "[tip] loanbillno不能为空。", "save: cancelled", "loanbillno=LB-006", "[tip] 起息日期必须大于等于合同开始日期",
                "term=10m30d", "interestcalamount=9853.15", "[confirm YesNo handInstPlan", "save: ok", "submit: ok");
    }

    @Test
    void j7RepayApply() throws Exception {
        contains(run("j7.txt"), "e_notrepayamount=50000", "[tip] 该行的预计还款金额不能大于未还本金。", "amount=30000", "切换还款选择方式",
                "repayway=loanrepay", "save: ok", "submit: ok");
    }

    @Test
    void j8RepaymentBill() throws Exception {
        contains(run("j8.txt"), "e_loanbill=340", "[tip] 该行的还款金额不能大于未还本金。", "e_actintamt=355.07", "totalamt=20355.07",
                "save: ok", "submit: ok");
    }

    @Test
    void j9InterestBill() throws Exception {
        contains(run("j9.txt"), "[tip] 请先选择一个提款单编号。", "loanbillno=LB-009", "endinstdate=2026-06-20",
                "predictinstamt=6840", "convertintamt=5000", "save: ok", "submit: ok", "basis_tv=1.0111111111", "totalamt=3160");
    }

    @Test
    void j10PreInterestBill() throws Exception {
        contains(run("j10.txt"), "[tip] 请先选择一个提款单编号。", "loanbillno=LB-010", "predictpreinstamt=0", "instdays=181",
                "actpreinstamt=7240", "save: ok", "submit: ok");
    }

    @Test
    void j11ContractExtension() throws Exception {
        contains(run("j11.txt"), "[tip] 请先选择合同单。", "renewalnum=1", "drawbillno=LB-011", "extendamount=300000",
                "展期签订日期必须大于等于合同开始日期", "save: ok", "submit: ok");
    }

    @Test
    void j12RateAdjust() throws Exception {
        contains(run("j12.txt"), "ldrawbill=321", "afterlloanrate=4.2", "[tip] 您所查询的数据不存在，请检查后再进行操作。", "save: ok",
                "submit: ok");
    }

    @Test
    void j13InitBill() throws Exception {
        contains(run("j13.txt"), "[tip] 合同结束日期不能小于合同开始日期。", "term=2y", "loanterm=1y", "save: ok", "initstatus=initing",
                "endinit: ok", "[error] 单据初始化状态不是初始化中,不允许初始化。");
    }

    @Test
    void j14BondPlan() throws Exception {
        contains(run("j14.txt"), "syncdrawamount=5000000", "syncterm=3y", "[tip] 该行的行权日期不能为空。", "save: ok", "submit: ok");
    }

    @Test
    void j15FeeShare() throws Exception {
        contains(run("j15.txt"), "[tip] 未进行摊销调整。", "feeamount=3600", "e_shareamount=874.68", "irr=4.61804157", "save: ok",
                "submit: ok");
    }

    @Test
    void j16UnifyLoanReturn() throws Exception {
        contains(run("j16.txt"), "[tip] 请先选择“来源类型”。", "e_useamt=150000", "e_newloanrate=3.8", "unifyloanreturn_save: ok",
                "submit: ok");
    }

    @Test
    void j17BusinessConfirm() throws Exception {
        contains(run("j17.txt"), "filter businesstype [contract=合同, loan=提款", "filter company.id \"贷款组织\"",
                "> form entryentity\n  entryentity: 0 rows",
                "entryentity: 2 rows", "loan=放款, repay=本金收回",
                "lender=远景投资, contractno=JK-2026-017", "确认失败1条。 (提款银行账号不能为空。", "[success] 操作成功。", "entryentity: 1 rows",
                "cfm_loanbill_layout ADDNEW {confirm=confirm} pk=321", "[success] 退回成功。", "confirmstatus: yetconfirm", "confirmstatus: yetreturn");
    }

    @Test
    void j18BaseData() throws Exception {
        String out = run("j18.txt");
        contains(out, "[message] 该名称已存在，请重新输入。", "name=流动资金贷款, enable=1", "delete: ok", "basis=Actual_365",
                "[error] 模型代码已存在，请修改。", "number=PF-02", "[message] 您必须选择四个结息月份。", "intereststmh=3,6,9,12",
                "[message] 您必须选择四个还款月份。", "[error] 预计结束日期必须大于预计开始日。", "[error] 请录入融资成本。", "compcostrate=4.35, interestrate=4.35",
                "[tip] 最多选择9种银行类别，请重新选择。", "save: ok");
        assertTrue(!out.contains("GUA01"), "a guarantee variety in the financing varieties' tree list:\n" + out);
    }

    @Test
    void j19DebtServiceWarn() throws Exception {
        contains(run("j19.txt"), "[tip] 请选择业务分类。", "repayamt=102500, actbalance=500000, warnstatus=2",
                "repayamt=80000, actbalance=50000, warnstatus=1", "[success] 刷新成功。", "[tip] 起始日期不能大于截止日期。", "opened list bos_list of cfm_loanbill", "billno=LB-020");
    }

    @Test
    void j20EntryImport() throws Exception {
        contains(run("j20.txt"), "cfm_entryimport ADDNEW", "第 6 行存在必录项未填写", "filename=drawplan.xlsx", "drawdownplan_entry: 2 rows",
                "e_plandrawamt=200000", "drawplansave: ok");
    }

    @Test
    void j21Conversions() throws Exception {
        contains(run("j21.txt"), "sourcebillid=900", "save: ok", "[error] 该单据已生成过贷款受理单不能重复生成。", "repaymentway=bqhbdqhx",
                "\"attachName\":\"融资申请书.pdf\"", "endinstdate=");
    }

    @Test
    void j22Attachments() throws Exception {
        contains(run("j22.txt"), "businessconfirm: ok", "\"attachName\":\"合同签字页.pdf\"", "[error] 无附件相关信息。", "合同扫描件.pdf",
                "FBillType: cim_invest_contract");
    }
}
