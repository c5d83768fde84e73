/*
 * Runs the financing form plugins end to end through text scripts. Each test hands one or more
 * script names to run, which drives a Launcher whose printed output is caught in memory, then
 * checks that expected fragments appear in that output. run fails the test as soon as the launcher
 * reports any error, so fragment checks only ever see output from an error-free run. Some tests go
 * further: they cut the output at a command echo with indexOf and substring, count repeats by
 * splitting, or read saved bills back through Store. Fragments follow the printed layout: commands
 * echo as "> ...", results are indented two spaces and row fields four, so a fragment spanning
 * lines ties a result to the command or row before it.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** The forms, lists and conversions of each job worked from launcher scripts (src/test/resources/forms). */
class FormJobsTest {

    /**
     * Returns all text the launcher printed while running one script from the /forms classpath
     * folder. getResource yields null for a name that is not on the classpath, so the toURI call
     * then throws. Paths.get on the URI needs the resource to be a plain file, as in a
     * test-resources directory, and not an entry inside a jar.
     */
    private static String run(String script) throws Exception {
        // A new buffer on each call keeps one run's text out of the next run's checks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream flushes on each write and encodes as UTF-8, and the buffer is decoded with
        // the same charset below, so the Chinese messages in the expected fragments come back
        // unchanged.
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Names are relative to /forms; for example "j1.txt" resolves to /forms/j1.txt.
        launcher.runScript(Paths.get(FormJobsTest.class.getResource("/forms/" + script).toURI()));
        // Read only after runScript returns, so the string holds the whole run's output.
        String out = bytes.toString(StandardCharsets.UTF_8);
        // This check runs before the caller looks at any fragment, and its message carries the
        // full output so a failing script can be traced.
        assertTrue(launcher.errors() == 0, "script errors in:\n" + out);
        // The text is returned as printed so callers can search it, cut it at a command echo, or
        // count repeats in it.
        return out;
    }

    /**
     * Each fragment is checked on its own as a plain substring, so neither their order nor their
     * position in the output is checked, and one piece of output can satisfy several fragments.
     * With no fragments the call passes. A fragment that includes "\n" pins where a line ends:
     * "payinterestamount: 0\n" fails on "payinterestamount: 0.5".
     */
    private static void contains(String out, String... parts) {
        for (String part : parts) {
            // The first missing fragment ends the test, and the message quotes that fragment
            // together with the whole output.
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    /**
     * Loan application (j1.txt). Two validations come first: the expected end date must be after
     * the expected start date, and a creditor type must be chosen. The run then expects a 2y term,
     * a 10000 cost at rate 3.65 on both the application and its scheme fields, save and submit,
     * two scheme cards, and a push whose target records source id 5000000903 and source type
     * cfm_loan_apply.
     */
    @Test
    void loanApply() throws Exception {
        // The fragment "c_name=方案一\n" stops at the end of the line, so it only matches the first
        // scheme's card, which prints nothing after its name. The second card goes on to
        // c_compcostrate=3.6. The list fragment at the end ties row id 33 to the line right after
        // the "1 rows" count.
        contains(run("j1.txt"), "[error] 预计结束日期必须大于预计开始日。", "term=2y", "[error] 请先选择债权人类型。",
                "finproduct=30(LOAN)", "compcost=10000, compcostrate=3.65", "costrate=3.65, costamt=10000", "save: ok", "submit: ok",
                "number: FA-950", "entry: 2 rows", "c_currency=1(CNY), c_name=方案二, c_compcostrate=3.6", "s_term=3m10d",
                "e_textcost=利息, e_costamt=10000", "c_currency=1(CNY), c_name=方案一\n", "fintype: ec", "creditortype: other", "guaranteeway: 7",
                "costrate=3.65, costamt=72.8", "interestrate=3.7", "ratetype=71(LPR1Y)", "accountbank=22(6222-22)",
                "pushbizdealbill: ok [5000000903]", "sourcebillid: 5000000903\n    sourcebilltype: cfm_loan_apply",
                "1 rows\n    id=33, number=SCLD, name=结算中心贷款");
    }

    /**
     * Contract application (j2.txt). A tip asks for a contract to be chosen first; contract
     * HT-002's fields are then carried in. The fc lines print field names with #ED9121, a change
     * opens ifm_contract_apply in EDIT with change=change for contract 5000000112, and the
     * entrusted contract TZ-113 ends with billstatus C and contractstatus E.
     */
    @Test
    void contractApply() throws Exception {
        // Both fc fragments start with repaymentway; the longer one fixes the full set and order
        // of the three fields. The fragment "OR (id = 5000000113))] {need_status_filter=1}" is the
        // tail of a printed lookup filter, so the list was filtered by id as well as by status.
        contains(run("j2.txt"), "[tip] 请先选择合同。", "contractbillno=HT-002", "settleintmode=gdpljx", "save: ok",
                "submit: ok", "fc {repaymentway=#ED9121", "fc {repaymentway=#ED9121, guarantee=#ED9121, loaneracctbank=#ED9121}",
                "loantype=loan, textcreditor=结算中心, startdate=2026-01-01, enddate=2027-12-31, creditortype=settlecenter",
                "1 rows\n    billstatus=A, org=10(ORG1), loantype=loan, textcreditor=结算中心",
                "[show MainNewTabPage] ifm_contract_apply EDIT {change=change, loancontractbill=5000000112}",
                "creditorg=10(ORG1), enddate=2027-12-31", "contractbillno=TZ-113", "OR (id = 5000000113))] {need_status_filter=1}",
                "1 rows\n    billstatus=A, org=10(ORG1), loantype=entrust, textcreditor=总公司",
                "billno: TZ-113\n    billstatus: C\n    contractstatus: E", "textcreditor: 总公司\n    repaymentway: dqhbdqhx\n    contractno: null");
    }

    /**
     * Loan contract, over six scripts. Each run must be error-free on its own before its fragments
     * are checked, and the runs happen in the order written.
     */
    @Test
    void loanContract() throws Exception {
        // j3.txt: a tip that enddate cannot be before startdate, a 1y term, latestrate 3.95
        // against reference rate 70 and later 4.15, and a change form for contract 121. A start of
        // 2026-01-01 with a 6m term is expected to give an end date of 2026-07-01.
        contains(run("j3.txt"), "[tip] enddate不能小于startdate。", "term=1y", "creditor=40, textcreditor=中国银行", "save: ok",
                "submit: ok", "latestrate=3.95, referencerate=70(LPR1Y)", "latestrate=4.15",
                "[show MainNewTabPage] cfm_contract_apply EDIT {change=change, loancontractbill=121}",
                "startdate=2026-01-01, term=6m, enddate=2026-07-01", "sourcebillid=0, contractstatus=D, status=C, closeoffdate=",
                "contractstatus=B, status=C, ishandend=false");
        // j3tabs.txt covers the contract's tab pages. The underwriting rows, 500000 at 25 and
        // 1500000 at 75, add up to 2000000, the same as the investor row's e_investamount. The
        // draw plan rows, 600000 and 400000, add up to 1000000, and the plan saves as id 100. A
        // tip asks for currency first.
        contains(run("j3tabs.txt"), "drawbilllistap: 1 rows", "icl_calamount=1515.07", "rpl_expectreamount=200000", "billno=RP-031",
                "ra_yearrate=3.5", "[show MainNewTabPage] cfm_loanbill_b_l EDIT pk=310", "[tip] 请先选择currency。",
                "e_underwriteamount=500000, e_underwriteratio=25", "e_underwritertype=joint, e_underwriteamount=1500000, e_underwriteratio=75",
                "interestrate=4.1, latestrate=4.1", "drawplansave: ok [100]", "e_plandrawdate=2026-03-01, e_plandrawamt=600000",
                "seq=2, e_plandrawamt=400000", "e_investorname=某基金, e_investamount=2000000");
        // j3more.txt covers extension, history and trade finance. Tips say the bill must be picked
        // through its button, and that a credit share of 0 means no credit limit bill can be
        // chosen. A guarantee of gratio 60 gives 180000, that is 60 percent of 300000, and
        // afterwards the guarantee entry is empty.
        contains(run("j3more.txt"), "ext_billno=ZQ-032", "h_version=1", "h_applybillno=BG-032", "cfm_contract_apply VIEW pk=150",
                "[tip] 请通过点击按钮来选择单据。",
                "e_tf_beneficiary=远洋贸易", "save: ok", "[tip] 授信占比为0，无法选择授信额度单，请检查。", "gratio=60, gamount=180000",
                "entry_gcontract: 0 rows", "creditortype=finorg", "textcreditor=中国银行", "e_bankrole=MB, e_bank=40(BOC)");
        // j3ic.txt: business confirmation and endcontract both succeed, and datasource cfm is
        // printed.
        contains(run("j3ic.txt"), "businessconfirm: ok", "endcontract: ok", "datasource=cfm");
        // j3limit.txt: the printed need of 364000 is the creditamt shown beside an amount of
        // 520000, which is 70 percent of it. That is above the 300000 left on limit SX-181, so the
        // save is refused and the script moves to SX-182, where the syndicated row shares 300000
        // and takes 200000.
        contains(run("j3limit.txt"), "[error] 授信额度SX-181可用额度不足：可用300000.00，需占用364000.00。",
                "creditlimit=182(SX-182), finproduct=34(FV4)", "amount=520000, creditamt=364000, creditcurrency=1",
                "e_creditlimit=182(SX-182), e_shareamount=300000, e_loanamount=200000, e_creditamt=200000");
        // j3inv.txt: the invest loan form takes contract 5000001185 and its lender account, and
        // the surety entry holds one row: first bill 5000007001, later 5000007003.
        contains(run("j3inv.txt"), "form cim_invest_loanbill", "loancontractbill=5000001185", "loaneracctbank=22(6222000055556666)",
                "entry_surety: 1 rows\n    [0] suretybill=5000007001", "entry_surety: 1 rows\n    [0] suretybill=5000007003");
    }

    /**
     * Draw application (j4.txt). Saving before a draw application has been picked gives an error
     * and cancels the save. The contract's two plan rows then appear, a pre-draw of 400000 on
     * 2026-05-01 is set, a date later than the contract end is refused, and the bill finally saves
     * and submits.
     */
    @Test
    void drawApply() throws Exception {
        contains(run("j4.txt"), "[error] 请先进行提款申请选单。", "save: cancelled", "drawplan: 2 rows",
                "predrawdate=2026-05-01, predrawamount=400000", "不能大于合同结束日期", "save: ok", "submit: ok");
    }

    /**
     * Loan (draw) bill, over seven scripts covering the header, the tabs, more fields,
     * underwriting, list pages, guarantees and the invest variant.
     */
    @Test
    void loanBill() throws Exception {
        // j5.txt: submitting before a contract is chosen is cancelled. After that the bill takes
        // source 130, a converted draw of 300000, loanrate and startloanrate both 3.5, and expiry
        // 2027-02-01 with isnofixedterm true and a 1y term. A YesNo confirm named
        // confirmLoanRateCallback shows, billstatus becomes B, and unsubmit succeeds.
        contains(run("j5.txt"), "[error] 请先选择合同单。", "submit: cancelled", "sourcebillid=130", "convertdrawamt=300000",
                "loanrate=3.5, startloanrate=3.5", "expiredate=2027-02-01", "isnofixedterm=true, term=1y", "save: ok", "contractbillno=HT-005",
                "[confirm YesNo confirmLoanRateCallback]", "billstatus=B", "unsubmit: ok");
        // j5tabs.txt: the expected principal repayments on the entry may not add up to more than
        // the draw amount, and row 3's amount must be above 0. Plan row 3 shows 100000 drawn, 0
        // repaid and 100000 outstanding. Interest dates must not fall after expiredate 2026-12-31
        // and may not repeat. A non-interest-bearing model refuses the action, the rate cap must
        // exceed the floor, and changing reset rows clears the spread points.
        contains(run("j5tabs.txt"), "pi_billno=PI-051", "id=380, billno=HK-380", "[show MainNewTabPage] cfm_repaymentbill_b_l ADDNEW pk=380", "basis=Actual_360", "benchmarkrate=3.6, benchmarkint=3120, totalint=3120",
                "[tip] 该分录的预计还本金之和不能大于提款金额。", "exdrawamount=250000", "第 3 行: 金额数据必须大于0", "repaymentdesc=导入",
                "schedulesave: ok", "exdrawamount=100000, erepayamount=0, enotrepayamount=100000, repaystate=0, seq=3",
                "interesdate=2026-12-31, interestcalamount=9369.86", "[tip] 预计付/收息日期必须小于等于expiredate:2026-12-31。",
                "interesdate=2026-06-30, interestcalamount=7101.37", "4: cfm_navigate_addnew",
                "[tip] 融资模型为不计息不允许执行该操作。", "bizdate=2026-03-31, amount=-100000, balance=300000",
                "e_underwritertype=lead, e_isbookrunner=true", "seq=3, e_underwritertype=joint", "[error] 预计付/收息日期不允许相等。",
                "instplansave: ok [356]", "calculaterateamount: 6480", "[tip] 利率上限需大于利率下限。",
                "[tip] 利率重置分录已变更，利率加点数分录的加点数将清空，请重新填写。");
        // j5more.txt: a guarantee of gratio 60 comes to 120000, which is 60 percent of a 200000
        // draw, and a full guarantee is 300000 at 100. The entity cfm_loanbill is refused for the
        // financial-leasing loan type, and the batch interest form opens in ADDNEW.
        contains(run("j5more.txt"), "ext_lrenewalexpiredate=2027-06-30", "benchmarkrate=5, benchmarkint=3200", "请先填写借款币种。",
                "[tip] 授信占比为0", "drawamount=150000, creditlimit=180(SX-053), creditamt=150000", "gratio=60, gamount=120000", "entry_gcontract: 0 rows", "gamount=300000, gratio=100, gcontract=172",
                "save: ok", "[error] 实体名称:cfm_loanbill与借款类型融资租赁不匹配。", "[tip] 融资模型为不计息不允许执行该操作。",
                "[show MainNewTabPage] cfm_intbill_batch_b ADDNEW");
        // j5uw.txt: underwriter ratios 60 and 40 give 300000 and 200000 of a 500000 issue. The
        // first row of the spread entry cannot be deleted, so condition_entry_er keeps one row.
        contains(run("j5uw.txt"), "save cfm_loanbill_bond: success, done for [410]", "save cfm_loancontract_bo: success, done for [420]", "e_underwriter=#51 (HT), e_underwriteratio=40",
                "e_isbookrunner=true, e_underwriter=50(ZS), e_underwriteratio=60, e_underwriteamount=300000",
                "e_underwritertype=joint, e_underwriter=51(HT), e_underwriteratio=40, e_underwriteamount=200000", "save: ok [411]",
                "condition_entry_b: 2 rows", "[tip] 利率加点数分录第一行不允许删除。", "condition_entry_er: 1 rows");
        // j5ip.txt: a one-row list of bond loan 601 opens that bill in VIEW.
        contains(run("j5ip.txt"), "1 rows\n    id=601, billno=ZQ-601", "[show MainNewTabPage] cfm_loanbill_bond VIEW pk=601");
        // j5g.txt: a single contract guarantee row at 100 percent.
        contains(run("j5g.txt"), "entry_gcontract: 1 rows", "gratio=100, gcontract=5000001720, gcomment=合同担保");
        // j5inv.txt: the invest variant opens the invest batch interest and pre-accrual forms,
        // prints interest 1810 on a principal of 100000, and leaves the loan waiting for
        // confirmation with drawtype drawed.
        contains(run("j5inv.txt"), "[show Modal] cfm_navigate_addnew ADDNEW {formid=cfm_intbill_batch_invest",
                "[show Modal] cfm_navigate_pre_addnew ADDNEW {formid=cfm_intbill_batch_pre_cim",
                "interestamt=1810, principle=100000, loannum=EC-201", "confirmstatus: waitconfirm\n    drawtype: drawed");
    }

    /**
     * Loan bill change application (j6.txt). An empty loanbillno cancels the save, and the value
     * date may not be before the contract start. Term 10m30d and interest 9853.15 are expected, a
     * hand plan confirm appears, the history fields carry version 1, and after unaudit the expiry
     * returns to 2026-12-31 with a term of exactly 1y, closed by "\n".
     */
    @Test
    void loanBillApply() throws Exception {
        contains(run("j6.txt"), "[tip] loanbillno不能为空。", "save: cancelled", "loanbillno=LB-006", "[tip] 起息日期必须大于等于合同开始日期",
                "term=10m30d", "interestcalamount=9853.15", "[confirm YesNo handInstPlan", "save: ok", "submit: ok",
                "h_version=1", "h_term=1y, h_loanbillno=LB-006", "creditor=1250(SC1)", "mainorg=10(ORG1)", "fc {id=#ED9121, loanrate=#ED9121}",
                "1 rows\n    billstatus=A, org=10(ORG1), currency=1(CNY), loancontractbill=100, drawamount=200000, bizdate=2026-01-01, loanbill=5000000363",
                "expiredate: 2027-06-30\n    term: 1y5m29d", "unaudit: ok", "expiredate: 2026-12-31\n    term: 1y\n");
    }

    /**
     * Repayment application (j7.txt). A row's expected repayment may not exceed the unpaid
     * principal of 50000, so 30000 is used. The audit gives id 375, which the repayapplyf7 picker
     * then shows. The printed filter ends by leaving out closeout loans and ids 370 and 371.
     */
    @Test
    void repayApply() throws Exception {
        // The filter fragment ends in "))", so it matches only the end of the printed condition,
        // not the full text.
        contains(run("j7.txt"), "e_notrepayamount=50000", "[tip] 该行的预计还款金额不能大于未还本金。", "amount=30000", "切换还款选择方式",
                "repayway=loanrepay", "save: ok", "submit: ok", "billno=HBSQ-007, billstatus=A", "audit: ok [375]",
                "sourcebilltype: cfm_loanbill_bond\n    loans: 1 row(s)", "repayapplyf7: #375 (HBSQ-007)",
                "(drawtype != 'closeout') AND (id not in [370, 371]))");
    }

    /**
     * Repayment bill, over four scripts covering the header, the tabs, contract plan rows and list
     * pages.
     */
    @Test
    void repaymentBill() throws Exception {
        // j8.txt: actual interest of 355.07 plus 20000 principal gives totalamt 20355.07. The
        // syndicate split 40000/720 and 20000/360 keeps interest in the same 2:1 ratio as
        // principal, and 720 + 360 = 1080 is the amount the interest detail form opens with.
        contains(run("j8.txt"), "e_loanbill=340", "[tip] 该行的还款金额不能大于未还本金。", "e_actintamt=355.07", "totalamt=20355.07",
                "save: ok", "submit: ok", "s_repayamount=40000, s_repayinst=720", "s_repayamount=20000, s_repayinst=360",
                "ifm_intbill_detail VIEW {currency=1, loanbillid=341, intdetail={\"amount\":1080.00");
        // j8tabs.txt: a row may not exceed its repayable amount, and amounts in different
        // currencies are refused for offset. The push to the payment bill carries 300 payable and
        // 300 paid, and the surety list opens filtered on debitbillid 100.
        contains(run("j8tabs.txt"), "[tip] 该行的还款金额不能大于可还款金额。", "s_repayamount=45000", "s_repayamount=15000",
                "s_repayamount=40000", "[error] 币种不一致，不能进行抵扣。", "pushandsave2pay: ok", "e_payableamt=300, e_actamt=300",
                "push2rec: ok", "viewsurety: ok", "[show MainNewTabPage] list fbd_suretybill [debitbillid in [100, 100]]");
        // j8c.txt: the 2026-06-30 plan row of 50000 is fully repaid and the 2026-12-31 row of
        // 250000 is untouched, which matches the bill's notrepayamount of 250000.
        contains(run("j8c.txt"), "notrepayamount: 250000", "creator: #1 (admin)",
                "exrepaymentdate=2026-06-30, exdrawamount=50000, erepayamount=50000, enotrepayamount=0", "exrepaymentdate=2026-12-31, exdrawamount=250000, erepayamount=0, enotrepayamount=250000");
        // j8i.txt: a two-row list whose first row is 5000001911.
        contains(run("j8i.txt"), "2 rows\n    id=5000001911, billno=HK-SCA", "id=5000001913, billno=IFM-HK");
    }

    /**
     * Interest bill, over eleven scripts covering the loan, syndicate, settlement centre, invest
     * and bond variants, write-off, and unaudit or unsubmit.
     */
    @Test
    void interestBill() throws Exception {
        // j9.txt: with no draw bill chosen, saving fails; that fragment ties the error to the ">
        // do save" echo. "referrate=3\n" stops at the line end so it cannot match the 3.1 of seq
        // 3. An error asks for the head company's CNY to USD rate to be maintained first.
        contains(run("j9.txt"), "[tip] 请先选择一个提款单编号。", "loanbillno=LB-009", "endinstdate=2026-06-20",
                "predictinstamt=6840", "convertintamt=5000", "save: ok", "submit: ok", "basis_tv=1.0111111111", "totalamt=3160",
                "> do save\n  [error] 请先选择一个提款单编号。\n  save: failed", "closed list bos_listf7 of cfm_loanbill",
                "calcoverint=true, id=", "[error] 请先维护总公司人民币兑美元汇率。",
                "ratelist: 5 rows", "seq=2, effectdate=2026-01-19, referrate=3\n", "seq=3, effectdate=2026-01-20, referrate=3.1");
        // j9b.txt: only audited, confirmed bills not yet written off may be written off, and the
        // write-off succeeds. The interest account may not be empty. A syndicate row's actual
        // interest may not exceed the interest of 6000.00. Settlement is refused when there is
        // nothing to settle, and for loans that are not lent, partly recovered or repaid.
        contains(run("j9b.txt"), "[tip] 已审核已确认且未冲销单据允许冲销。", "actualinstamt=2000, afterchargeinstamt=320", "[success] 冲销成功。",
                "interestaccount=21(6222000033334444), interestbank=建设银行", "[tip] 付息账号不能为空。", "instbankacct=21",
                "[tip] 该行的银团实付利息不能大于付息金额[6000.00]。", "s_loanamount=100000, s_repayinst=2000", "s_repayinst=3000", "[error] 没有可结息的数据。",
                "opened form ifm_intbillsofr_detail", "benchmarkint=3400", "lookup [currency.fbasedataid = 1, company = 10]", "loannum=LB-009C, id=", "billno=CFM_INTBILL_BATCH_LOAN-",
                "1 rows\n    billstatus=A, org=10(ORG1), bizdate=2026-06-20", "[error] 已放款或已部分收回或已还清的放款单可以操作结息。",
                "[show Modal] cfm_navigate_addnew ADDNEW {formid=cfm_intbill_batch_b");
        // j9c.txt: syndicate rows carry 3400 and 1000 of interest. The accountbank picker for row
        // 0 is filtered to company 10 and returns account 22. deleteentryloans empties the
        // syndicate loan entry and hides sl_entry.
        contains(run("j9c.txt"), "s_loanamount=200000, s_instcurrency=1(CNY), seq=1, s_repayinst=3400",
                "s_instcurrency=1(CNY), seq=2, s_repayinst=1000", "submit: ok", "s_loanbillno=#5000000365 (LB-SL), s_repayinst=5000",
                "cfm_navigate_addnew ADDNEW {formid=cfm_intbill_batch_invest", "company=11(ORG2), textdebtor=, currency=1(CNY), convertrate=1, accountbank=22(",
                "company = 10] {f7.field=accountbank, f7.row=0}", "1 rows\n    id=22, number=6222000055556666, name=投资户", "loaneracctbank: #22 (6222000055556666)",
                "deleteentryloans: ok", "loanbillno=LB-PL, loanbillid=5000000385", "slentryentity: 0 rows", "visible {sl_entry=false");
        // j9i.txt: after submit and unsubmit, printing ifm_interestbill shows nothing stored.
        contains(run("j9i.txt"), "submit: ok", "unsubmit: ok", "> print ifm_interestbill\n  (none stored)");
        // j9x.txt: after audit the bill pays 4400 of interest up to 2026-04-29.
        contains(run("j9x.txt"), "audit: ok", "payinterestamount: 4400\n    endinstdate: 2026-04-29");
        // j9y.txt: after a row is deleted, one entry row remains, and the list row is tied to
        // settlement centre 40.
        contains(run("j9y.txt"), "deleteentryloans: ok\n", "entry: 1 rows", "1 rows\n    billstatus=A, settlecenter=40, bizdate=2026-04-30, loantype=ifm");
        // j9v.txt: the invest interest bill's submit and unsubmit leave nothing stored.
        contains(run("j9v.txt"), "submit: ok", "unsubmit: ok", "> print cim_invest_interestbill\n  (none stored)");
        // j9u.txt: 9444.44 of interest before unaudit. The "0\n" fragment requires a
        // payinterestamount of exactly 0 afterwards.
        contains(run("j9u.txt"), "payinterestamount: 9444.44", "unaudit: ok", "> print cfm_interestbill\n  (none stored)",
                "payinterestamount: 0\n");
        // j9w.txt: after audit, the accrual of 600 is fully written off, with nothing left
        // unwritten-off.
        contains(run("j9w.txt"), "audit: ok", "nowriteoffamt: 0\n    operatetype: preint\n    writeoffstatus: writeoff\n    writeoffamt: 600");
        // j9d.txt: the bond batch interest form lists loan ZQFX-23 with 1760 of interest.
        contains(run("j9d.txt"), "opened form cfm_intbill_batch_bond", "loanbillno=ZQFX-23, loanbillid=5000002201", "entryinterestamt=1760");
        // j9inv.txt: the invest interest account form sets account 22. The write-off and then its
        // reversal are expected, after which writeoffstatus is no_writeoff, writeoffdate is null
        // and all 1500 is again unwritten-off.
        contains(run("j9inv.txt"), "[show Modal] cfm_interestaccount EDIT {pkId=5000005500, billFormId=cim_invest_interestbill}",
                "interestaccount=22(6222000055556666)", "loaneracctbank: #25 (6222000099990000)",
                "writeoffstatus: writeoff\n    loaneracctbank: #25", "nowriteoffamt: 0\n    writeoffstatus: writeoff\n    operatetype: preint",
                "[success] 反冲销成功。", "writeoffstatus: no_writeoff\n    loaneracctbank: #25 (6222000099990000)\n    writeoffdate: null",
                "nowriteoffamt: 1500\n    writeoffstatus: no_writeoff\n    operatetype: preint\n    writeoffamt: 0");
    }

    /**
     * Interest accrual (pre-interest), over eight scripts.
     */
    @Test
    void preInterestBill() throws Exception {
        // j10.txt: 181 interest days are 2026-01-01 to 2026-06-30 counted inclusively:
        // 31+28+31+30+31+30. The 7240 accrued is then charged in full through the correction
        // confirm.
        contains(run("j10.txt"), "[tip] 请先选择一个提款单编号。", "loanbillno=LB-010", "predictpreinstamt=0", "instdays=181",
                "actpreinstamt=7240", "save: ok", "submit: ok",
                "operatetype=preint, writeoffstatus=no_writeoff", "[show Modal] cfm_correct_confirm", "thischargeinstamt: 7240",
                "closed list bos_listf7 of cfm_loanbill", "billstatus=A, org=10(ORG1), bizdate=2026-01-01, currency=1(CNY), loantype=loan");
        // j10b.txt: row 1's writeoffamt may not exceed the accrual not yet written off, and
        // accrual is refused when there is no data. The batch gives 3620, half of j10's 7240, and
        // a supplementary row (supint) follows.
        contains(run("j10b.txt"), "visible {supintamt=true, writeoffamt=false}", "[tip] 分录第1行writeoffamt不能大于未冲销预提金额。",
                "[success] 操作成功。", "[error] 没有可预提的数据。", "entryinterestamt=3620", "preloannum=LB-010B, id=", "billno=CFM_INTBILL_BATCH_PRE-",
                "actpreinstamt=3620, nowriteoffamt=20, writeoffstatus=no_writeoff, operatetype=preint", "operatetype=supint");
        // The output is kept so it can be searched and also counted below.
        String layouts = run("j10d.txt");
        // The two layout forms, _b and _e, both open, and an actual accrual of 0 or less is
        // refused.
        contains(layouts, "form cfm_preinterestbill_b", "form cfm_preinterestbill_e", "[error] 实际预提利息必须大于0。");
        // The count of a pattern is the number of pieces after splitting, minus one. Two matches
        // inside the text give three pieces, so 3 - 1 = 2. The pattern is a regular expression,
        // hence "\\)". split drops trailing empty pieces, so a match at the very end of the output
        // would not be counted.
        assertEquals(2, layouts.split("\\)\n  1 rows\n    id=340, billno=LB-010").length - 1, layouts);
        // The accrual line for LB-010 must show twice, once for each layout.
        assertEquals(2, layouts.split("loanbillno=LB-010, predictpreinstamt=7240, actpreinstamt=7240").length - 1, layouts);
        // Exactly two submits fail in this run.
        assertEquals(2, layouts.split("submit: failed").length - 1, layouts);
        // Settlement centre (ifm) accrual and interest batches.
        String ifm = run("j10e.txt");
        contains(ifm, "[show Modal] cfm_navigate_addnew ADDNEW {formid=ifm_intbill_batch_loan", "accountbank=20(6222000011112222)",
                "company=10(ORG1), currency=1(CNY), startdate=2026-01-01", "audit: ok [5000000490]",
                "[show Modal] cfm_navigate_pre_addnew ADDNEW {formid=ifm_intbill_batch_pre", "opened form ifm_preintbill_batch_l");
        // Exactly three audits succeed, one of them bill 5000000490.
        assertEquals(3, ifm.split("audit: ok").length - 1, ifm);
        // j10c.txt: the bond accrual batch accrues 7500 for BD-001 and 3750 for BD-002, which has
        // a principal of 500000, with an accrual date of 2026-03-31.
        contains(run("j10c.txt"), "[show Modal] cfm_navigate_pre_addnew ADDNEW {formid=cfm_intbill_batch_pre_d", "opened form cfm_intbill_batch_pre_d",
                "audit: ok", "billstatus=C, sourcebillid=5000000395, sourcebilltype=cfm_loanbill_bond, loanbillno=BD-001, predictpreinstamt=7500",
                "[1] id=", "interestamt=3750, principle=500000, loannum=BD-002", "loanbillno=BD-002, predictpreinstamt=3750",
                "preintdate=2026-03-31, intnum=");
        // j10cc.txt: bar_cancelconfirm is visible.
        contains(run("j10cc.txt"), "visible {bar_cancelconfirm=true");
        // j10inv.txt: a three-row list from YT-601 to YT-604. Unauditing an accrual that is not
        // the last is refused, and bill 5000003605 unaudits.
        contains(run("j10inv.txt"), "3 rows\n    id=5000003601, billno=YT-601", "\n    id=5000003604, billno=YT-604",
                "visible {bar_cancelconfirm=false, bar_unaudit=true", "[error] 不是最后一笔利息预提单不允许反审核。", "unaudit: ok [5000003605]");
    }

    /**
     * A batch accrual opened by navigation with calcOverInt passed as true keeps it true in the
     * new bill, and the flag's field is disabled.
     */
    @Test
    void batchAccrualNavigationTakesPassedOverdueInterestFlag() throws Exception {
        contains(run("m35a1.txt"), "billstatus=A, settlecenterloan=false, calcOverInt=true, endintdate=2026-03-31",
                "enabled {settlecenterloan=false, calcOverInt=false", "calcoverint=true, startdate=2026-01-01, loanbillid=5000000398");
    }

    /**
     * Contract extension, over four scripts plus a stored-state check.
     */
    @Test
    void contractExtension() throws Exception {
        // j11.txt: a contract must be chosen first, the renewal number is 1, and 300000 is
        // extended. The extension signing date may not be before the contract start.
        contains(run("j11.txt"), "[tip] 请先选择合同单。", "renewalnum=1", "drawbillno=LB-011", "extendamount=300000",
                "展期签订日期必须大于等于合同开始日期", "save: ok", "submit: ok");
        // j11b.txt: the pre-extension due date of 2028-12-31 is shown and stored, and the new
        // expiry is 2029-06-30 against reference rate 50.
        contains(run("j11b.txt"), "e_loanbill=330", "展期前合同到期日期2028-12-31", "prevrenewalexpiredate=2028-12-31, renewalnum=1",
                "lrenewalexpiredate=2029-06-30", "cfm_loanbill_b_l EDIT pk=331", "save: ok", "drawbillno=BL-390", "lreferencerate=50(LPR1Y)");
        // j11c.txt: on the other layouts the post-extension due date may not be before the
        // pre-extension date of 2028-06-30.
        contains(run("j11c.txt"), "opened form cfm_contractextend_ic_l", "drawbillid=340, drawbillno=LB-EC1",
                "[tip] 展期后合同到期日期必须大于等于展期前合同到期日期2028-06-30。", "opened form cfm_contractextend_bo",
                "drawbillid=390, drawbillno=BL-390");
        // For contracts 120 and 190, the first stored extension bill with that sourcebillid must
        // have billstatus A. get(0) throws when none is stored, and only the first match is
        // checked.
        for (long contract : new long[]{120L, 190L}) {
            assertEquals("A", Store.load("cfm_contractextendbill", new QFilter[]{new QFilter("sourcebillid", "=", contract)}, null, -1)
                    .get(0).getString("billstatus"));
        }
        // j11i.txt: a two-row list from ZQ-SC1 to IFM-ZQ1.
        contains(run("j11i.txt"), "2 rows\n    id=5000001800, billno=ZQ-SC1", "id=5000001803, billno=IFM-ZQ1");
    }

    /**
     * Rate adjustment, over eight scripts plus a stored-state check.
     */
    @Test
    void rateAdjust() throws Exception {
        // j12.txt: a lookup for missing data shows the "does not exist" tip. After audit there are
        // two reset rows at 4.2, and the reference rate moves from 50 to 51. The last fragment is
        // the printed list row of contract 170.
        contains(run("j12.txt"), "ldrawbill=321", "afterlloanrate=4.2", "[tip] 您所查询的数据不存在，请检查后再进行操作。", "save: ok",
                "submit: ok", "audit: ok", "ra_rateadjust_entry: 2 rows", "ra_yearrate=4.2, ra_remark=, ra_modifier=1",
                "lrefrate=50(LPR1Y), afterlrefrate=51(LPR5Y)", "afteradjustrate=3.7",
                "loancontractbill=170, productfactory=0, org=10(ORG1), creditortype=, interestrate=0, refrate=51(LPR5Y), afterrefrate=51(LPR5Y)");
        // Reads loan 370 back from Store after the run. Its reference rate id must be 51, the
        // afterlrefrate printed above.
        assertEquals(51L, Store.loadSingle("cfm_loanbill", 370L).getDynamicObject("referencerate").getLong("id"));
        // j12b.txt: currency and contractbill are required, the first row cannot be deleted, and
        // rows entered by hand carry ra_datasource hand.
        contains(run("j12b.txt"), "[tip] 请先选择币种。", "[tip] 请填写“contractbill”。", "afterinterestrate=4.2", "只有浮动利率且利率重置方式",
                "[tip] 首行不允许删除。", "ra_datasource=hand", "israteadjustbyhand=true");
        // j12c.txt: audit sets loanrate 2.8 and interest 58711.11, and unaudit returns 3.2 and
        // 64800. "\n    loanrate: 3.2" pins that value to the start of a field line.
        contains(run("j12c.txt"), "ldrawbill=380", "audit: ok", "loanrate: 2.8", "ra_effectdate=2026-07-01, ra_yearrate=2.8",
                "rh_rateadjno=CFM_RATEADJUSTBILL_BOND-", "interestcalamount=58711.11", "unaudit: ok", "\n    loanrate: 3.2",
                "interestcalamount=64800", "datasource=cfm, billstatus=A, adjustele=adjustcontract, settleintmode=gdpljx, loancontractbill=190");
        // j12d.txt: invest rate adjustment. Audit leaves loanrate 4.2 against startloanrate 4.5,
        // and the second batch brings it back to 4.5.
        contains(run("j12d.txt"), "[show Modal] cim_rateadjust_batch ADDNEW {formid=cim_rateadjustbill", "list cim_invest_contract lookup",
                "billno=CIM_RATEADJUSTBILL-", "loanrate: 4.2\n    startloanrate: 4.5", "1 rows\n    billstatus=C, loancontractbill=185, adjusteffectdate=2026-07-01", "[show Modal] cim_rateadjust_batch ADDNEW {formid=cim_invest_contract", "contractbill=TZ-185",
                "loanrate: 4.5\n    startloanrate: 4.5");
        // j12e.txt: confirming a bond-sourced adjustment for contract 181 effective 2026-09-01.
        contains(run("j12e.txt"), "confirm: ok", "1 rows\n    datasource=bond, billstatus=A, loancontractbill=181, adjusteffectdate=2026-09-01", "afterrefrate=51(LPR1Y)");
        // j12f.txt: contract 172's adjustment keeps its settlement mode and interest plan 91.
        contains(run("j12f.txt"), "confirm: ok", "loancontractbill=172, adjusteffectdate=2026-07-01", "settleintmode=gdpljx, interestsettledplan=91(JX1)");
        // j12i.txt: the picker is filtered to settlement-centre creditors, and the draw row takes
        // 200000.
        contains(run("j12i.txt"), "(creditortype = 'settlecenter')", "loancontractbill=5000001200, productfactory=0, org=10(ORG1), creditortype=settlecenter",
                "ldrawbill=5000001300, ldrawamount=200000");
    }

    /**
     * Initial-balance bill, over seven scripts.
     */
    @Test
    void initBill() throws Exception {
        // j13.txt: the end date may not be before the start. After endinit, a second init is
        // refused because the bill is no longer in the initing state.
        contains(run("j13.txt"), "[tip] 合同结束日期不能小于合同开始日期。", "term=2y", "loanterm=1y", "save: ok", "initstatus=initing",
                "endinit: ok", "[error] 单据初始化状态不是初始化中,不允许初始化。");
        // j13b.txt: the financing variety and a guarantee ratio above 0 are required, and a rating
        // agency must come before a scale. A lead share of 60 percent at 3000000 means a 5000000
        // issue. The run ends on an error asking for row 1's repayment plan.
        contains(run("j13b.txt"), "feeamt=617.25", "lendernature=outgroup", "[tip] 融资品种不能为空。", "creditlimit=180(SX-013), discreditamount=100000", "lfeecurrency=1(CNY), lishandexcrate=false, lexcrate=1, lfeesource=linkgen, lfeerate=0.5, lfeeamt=500",
                "[tip] “担保比例(%)”必须大于0。", "guaranteeway like '%ensure%'", "gcontract=86, gcontractamount=800000", "gamount=100000, gratio=100",
                "e_underwritertype=lead, e_isbookrunner=true, e_underwriteratio=60, e_underwriteamount=3000000", "e_underwritertype=joint",
                "[tip] 请先选择评级机构。", "list tbd_ratingscale lookup [(ratingagency.id = 70", "selected [71 entry 73]",
                "loan_ratingagency=70(RA1), loan_ratingscale=AA+", "save: ok", "list bdim_bond_limit lookup", "1 rows\n    id=190, billno=ZC-013",
                "e_vrcreditlimit=180(SX-013)", "e_vrcreditamt=100000, e_vrcreditcurrency=1(CNY)",
                "e_bank=30(BK1), e_creditlimit=180(SX-013), e_shareamount=400000, e_creditamt=400000", "[error] 请填写“提款信息明细”第1行“还款计划”。");
        // j13e.txt: an entrusted contract of 600000 with 300000 not yet drawn ends init with
        // billstatus C.
        contains(run("j13e.txt"), "save: ok", "endinit: ok", "billstatus=C, org=10(ORG1), currency=1(CNY), amount=600000, notdrawamount=300000, startdate=2025-03-01, enddate=2027-02-28, loantype=entrust, datasource=cfm");
        // j13f.txt: one repayment row for the full 600000 on 2027-02-28.
        contains(run("j13f.txt"), "repaysubentry: 1 rows", "exrepaymentdate=2027-02-28, exdrawamount=600000", "save: ok");
        // j13g.txt: a YesNo confirm warns that row 1's guarantee exceeds the guaranteed amount,
        // and the bill stays initing with billstatus A.
        contains(run("j13g.txt"), "[confirm YesNo confirm_guarantee_amount] 担保信息第1行分录中的担保金额已经超出被担保金额", "initstatus=initing, billstatus=A", "billno=CFM_INITBILL-");
        // j13h.txt: a two-row list from QC-SL to QC-LOAN.
        contains(run("j13h.txt"), "2 rows\n    id=5000001301, billno=QC-SL", "billno=QC-LOAN");
        // j13i.txt: contract amounts of 400000 and 200000 get shares of 200000 and 100000, half of
        // each.
        contains(run("j13i.txt"), "endinit cfm_initbill_b: success", "e_contractamount=400000", "seq=1, e_shareamount=200000",
                "e_contractamount=200000", "seq=2, e_shareamount=100000");
    }

    /**
     * Bond issue plan, over six scripts.
     */
    @Test
    void bondPlan() throws Exception {
        // j14.txt: the plan syncs 5000000 over 3y, and an exercise date is required on each
        // exercise row.
        contains(run("j14.txt"), "syncdrawamount=5000000", "syncterm=3y", "[tip] 该行的行权日期不能为空。", "save: ok", "submit: ok");
        // j14b.txt: repayment selection and payee type come first. A put-back may not exceed the
        // investor's remaining amount, so 1000000 is put back out of 2000000 and becomes the
        // repayment. Buyback 341 is then expected, followed by the fields reset.
        contains(run("j14b.txt"), "e_investorid=0, e_investamount=1000000, e_avalinvestamt=1000000", "[tip] 请先进行还款选单。",
                "[tip] 收款人类型不能为空。", "selected [80 entry 82]", "payee=80(SP1), payeeaccttext=6222000033334444",
                "[tip] 回售金额必须小于等于投资人的剩余投资金额。", "e_avalinvestamt=2000000, e_buybackamt=1000000",
                "e_repayamount=1000000", "save: ok", "payeeaccttext=6222000055556666, payeebank=80(BE1), payee=85, payeetext=甲供应商",
                "e_creditlimit=180(SX-080)", "e_creditlimit_inv=180(SX-080)", "e_creditamt_inv=100000, e_creditcurrency_inv=1(CNY)",
                "[tip] 请先选择e_investortype。", "e_investamount=100000, e_avalinvestamt=100000, e_creditamt=100000, e_creditcurrency=1(CNY)",
                "payee=88(SP3), payeeaccttext=6222000077778888, payeebank=80(BE1)", "buyback: ok [341]", "isbuyback=true", "e_loanbill=341", "e_currency=1(CNY), e_drawamount=5000000, e_repayableamount=5000000, e_repayamount=0", "isbuyback=false, e_investorname[0]=false");
        // j14c.txt: adjusted coupon rows need the previous row filled and can only be deleted from
        // the end. 20 points gives a rate of 0.2, and the spread entry keeps its first row and
        // grows to three.
        contains(run("j14c.txt"), "newentryt: ok", "[tip] 上一行的调整后票面利率(%)值不能为空。", "[tip] 只能删除最后一行分录。", "deleteentryt: ok",
                "condition_entry_t: 1 rows", "seq=1, adjustpoint_et=20, afteradjustrate_et=0.2",
                "[tip] 利率加点数分录第一行不允许删除。", "condition_entry_er: 1 rows",
                "condition_entry_er: 3 rows", "pluspoint_er=60, effectdate_er=2028-01-01");
        // j14d.txt: the payee's account and bank are filled from payee 85.
        contains(run("j14d.txt"), "payee=85(SP0), payeeaccttext=6222000055556666, payeebank=80(BE1)");
        // j14e.txt: half the guarantee, 200000 at 50 percent, from credit limit 5000001800.
        contains(run("j14e.txt"), "gcontract=5000001720, gsrcbilltype=cfm_creditlimit, gsrcbillid=5000001800, gratio=50, gamount=200000");
        // j14f.txt expects the same guarantee row as j14e.txt.
        contains(run("j14f.txt"), "gcontract=5000001720, gsrcbilltype=cfm_creditlimit, gsrcbillid=5000001800, gratio=50, gamount=200000");
    }

    /**
     * Fee amortisation (j15.txt and j15adj.txt) plus a stored-state check.
     */
    @Test
    void feeShare() throws Exception {
        // A tip reports no amortisation adjustment made. A fee of 3600 gives a share of 874.68 and
        // an irr of 4.61804157, and after unaudit the loan shows loanirr 4.2.
        contains(run("j15.txt"), "feeshare: ok [300]", "opened form cfm_loanfeeshare", "[tip] 未进行摊销调整。", "feeamount=3600", "e_shareamount=874.68", "irr=4.61804157", "save: ok",
                "submit: ok", "audit: ok", "loanirr=4.2", "unaudit: ok");
        // stripTrailingZeros makes a stored 4.20 or 4.2000 compare as "4.2".
        assertEquals("4.2", Store.loadSingle("cfm_loanbill", 300L).getBigDecimal("irr").stripTrailingZeros().toPlainString());
        // The actual amount of 310.09 is the share of 300.09 plus the adjustment of 10.
        contains(run("j15adj.txt"), "e_shareamount=300.09, e_actualamount=310.09, seq=1, e_adjustmentamount=10");
    }

    /**
     * Unified loan return (j16.txt): a source type is required, 150000 is used at a new rate of
     * 3.8, and both loans 311 and 310 open in VIEW.
     */
    @Test
    void unifyLoanReturn() throws Exception {
        contains(run("j16.txt"), "[tip] 请先选择“来源类型”。", "e_useamt=150000", "e_newloanrate=3.8", "unifyloanreturn_save: ok",
                "submit: ok", "  1 rows\n    id=311, billno=LB-016A", "cfm_loanbill_b_l VIEW pk=311", "ifm_loanbill VIEW pk=310");
    }

    /**
     * Business confirmation, over two scripts.
     */
    @Test
    void businessConfirm() throws Exception {
        // j17.txt: the filter offers contract and loan types, the entry is empty before loading
        // and has two rows after. One confirmation fails on a missing draw bank account, the
        // others succeed, and a return sets confirmstatus yetreturn.
        contains(run("j17.txt"), "filter businesstype [contract=合同, loan=提款", "filter company.id \"贷款组织\"",
                "> form entryentity\n  entryentity: 0 rows",
                "entryentity: 2 rows", "loan=放款, repay=本金收回",
                "lender=远景投资, contractno=JK-2026-017", "确认失败1条。 (提款银行账号不能为空。", "[success] 操作成功。", "entryentity: 1 rows",
                "cfm_loanbill_layout ADDNEW {confirm=confirm} pk=321", "[success] 退回成功。", "confirmstatus: yetconfirm", "confirmstatus: yetreturn",
                "businesstype=extend, billno=EX-017", "cfm_loancontractbi_layout ADDNEW {confirm=confirm} pk=102",
                "billno: HT-017B\n    contractno: JK-2026-018\n    billstatus: C\n    confirmstatus: yetconfirm",
                "businessconfirm: ok [390]");
        // j17d.txt: the return gives the reason "rate wrong" and puts the bill back at A with
        // bizstatus 3, while contract HT-017C stays executing.
        contains(run("j17d.txt"), "[success] 退回成功。", "billstatus: A\n    confirmstatus: yetreturn\n    bizstatus: 3", "returnreason: 利率有误",
                "billno: HT-017C\n    billstatus: C\n    contractstatus: executing");
    }

    /**
     * Base data (j18.txt and j18pf.txt) plus stored-state checks.
     */
    @Test
    void baseData() throws Exception {
        // The output is kept for both the fragment checks and the absence check.
        String out = run("j18.txt");
        // Expected refusals include: duplicate names and model codes, fewer than four settlement
        // or repayment months, deleting the interest row, more than 9 bank categories, changing
        // the credit type of a variety in use, and a specified-currency rule without a currency.
        // e_costamt keeps ten decimal places.
        contains(out, "[message] 该名称已存在，请重新输入。", "name=流动资金贷款, enable=1", "delete: ok", "basis=Actual_365",
                "[error] 模型代码已存在，请修改。", "number=PF-02", "[message] 您必须选择四个结息月份。", "intereststmh=3,6,9,12",
                "[message] 您必须选择四个还款月份。", "[error] 预计结束日期必须大于预计开始日。", "[error] 利息行不允许删除。", "compcostrate=4.35", "e_interestrate=4.35",
                "[tip] 最多选择9种银行类别，请重新选择。", "save: ok", "list bd_bankcgsetting lookup [id in [52, 53]]",
                "2 rows\n    id=52, number=BC02, name=银行类别2\n    id=53, number=BC03",
                "parent=31(FIN), credittype=5(CT1)", "[error] 当前融资品种已被使用, 无法修改授信类别。",
                "interestrate=3.7, referrate=71(LPR1Y)", "e_costamt=29928.8888888889, e_interestrate=3.7",
                "> set name 按季还款\n  [message] 该名称已存在，请重新输入。", "[error] 币种规则为指定币种时，指定币种字段必填。",
                "> set currency 1\n> do save\n  save: ok", "1 rows\n    id=35, number=IFM01");
        // GUA01 must not appear anywhere in the run's output.
        assertTrue(!out.contains("GUA01"), "a guarantee variety in the financing varieties' tree list:\n" + out);
        // The first scheme row of loan application 901 must point at the stored scheme numbered
        // FA-018. assertEquals compares the two pk objects with equals.
        assertEquals(Store.load("cfm_financingscheme", new QFilter[] {new QFilter("number", "=", "FA-018")}, null, -1).get(0).getPkValue(),
                Store.loadSingle("cfm_loan_apply", 901L).getDynamicObjectCollection("entrys").get(0).getDynamicObject("e_scheme").getPkValue());
        // j18pf.txt: a duplicate model code error followed directly by a failed save.
        contains(run("j18pf.txt"), "1 rows\n    id=41, number=PF-B1", "1 rows\n    id=42, number=PF-L1",
                "[error] 模型代码已存在，请修改。\n  save: failed");
    }

    /**
     * Debt service warning (j19.txt): a business class is required, and two lines give warnstatus
     * 2 and 1 for their repayment and balance figures. The start date may not be after the end
     * date.
     */
    @Test
    void debtServiceWarn() throws Exception {
        contains(run("j19.txt"), "[tip] 请选择业务分类。", "repayamt=102500, actbalance=500000, warnstatus=2",
                "repayamt=80000, actbalance=50000, warnstatus=1", "[success] 刷新成功。", "[tip] 起始日期不能大于截止日期。", "opened list bos_list of cfm_loanbill", "billno=LB-020");
    }

    /**
     * Entry import (j20.txt): row 6 of the sheet misses a required field, two plan rows import
     * from drawplan.xlsx, and the auto-interest run succeeds for loan 5000000320.
     */
    @Test
    void entryImport() throws Exception {
        contains(run("j20.txt"), "cfm_entryimport ADDNEW", "第 6 行存在必录项未填写", "filename=drawplan.xlsx", "drawdownplan_entry: 2 rows",
                "e_plandrawamt=200000", "drawplansave: ok", "sourcebillid: 5000000120\n    loancontractbill: #5000000120 (HT-020)",
                "autointerest cfm_loanbill: success, done for [5000000320]");
    }

    /**
     * A cover import of a sheet whose bill number differs from the current bill is refused, and
     * the plan stays at its single row.
     */
    @Test
    void drawPlanCoverImportOfAnotherBillNumberKeepsThePlan() throws Exception {
        contains(run("m35d1.txt"), "[message] 存在导入的单据编号与当前单据编号不一致,不能导入。",
                "drawdownplan_entry: 1 rows", "e_plandrawdate=2024-03-01, e_plandrawamt=500");
    }

    /**
     * The same refusal on the loan bill's interest plan, which keeps its one row of 6480.
     */
    @Test
    void loanBillCoverImportOfAnotherBillNumberKeepsThePlan() throws Exception {
        contains(run("m35d2.txt"), "[message] 存在导入的编码字段与当前单据编号不一致,不能导入。",
                "interest_entry: 1 rows", "interesdate=2024-06-30, interestcalamount=6480");
    }

    /**
     * Syndicated rows without a share merge into one limit guarantee that keeps gratio 50 while
     * gamount is 0.
     */
    @Test
    void syndicatedRowsWithoutShareMergeOneLimitGuaranteeKeepingItsRatio() throws Exception {
        contains(run("m35d3.txt"), "entry_gcontract: 1 rows", "gcontract=5000001720, gsrcbilltype=cfm_creditlimit, gsrcbillid=5000001800, gratio=50, gamount=0");
    }

    /**
     * Drawing against a pending plan row leaves all 400000 not repaid.
     */
    @Test
    void contractDrawOfPendingPlanRowLeavesThatAmountNotRepaid() throws Exception {
        contains(run("m35d4.txt"), "drawamount=400000, contractcny=1(CNY), convertdrawamt=400000", "notrepayamount=400000");
    }

    /**
     * Conversions (j21.txt): a second acceptance bill from the same source is refused, and the
     * attachment 融资申请书.pdf is carried over.
     */
    @Test
    void conversions() throws Exception {
        contains(run("j21.txt"), "sourcebillid=900", "save: ok", "[error] 该单据已生成过贷款受理单不能重复生成。", "lenderapplyno=SQ-021, org=10(ORG1), repaymentway=bqhbdqhx",
                "debtortype=innerunit, debtor=10, textdebtor=总公司",
                "\"attachName\":\"融资申请书.pdf\"", "endinstdate=");
    }

    /**
     * j21b.txt: a draw application carries 800000 not yet drawn. A receivable of 1200 from loan
     * 340 is printed at rows [1] and [2], the later one with a null source entry id.
     */
    @Test
    void drawApplyRepaymentAndRepayApplyPushes() throws Exception {
        contains(run("j21b.txt"), "sourcebillid=120, sourcebilltype=cfm_draw_apply", "notdrawamount=800000, contractbillno=HT-120",
                "[1] seq=1, e_receivableamt=1200, e_sourcebillid=340, e_remark=收息", "prerepaydate=2026-09-01, amount=50000",
                "repayapplyf7=600, sourcebilltype=cfm_repayapplybill, bizdate=2026-09-01", "[0] e_loanbill=330, e_repayamount=50000",
                "mainorg: #10 (ORG1)", "prestartdate: 2026-03-01",
                "[2] seq=1, e_receivableamt=1200, e_sourcebillid=340, e_sourcebillentryid=null, e_remark=收息",
                "sourcebilltype=cfm_loancontract_bo, loancontractbill=120, prevrenewalexpiredate=2028-12-31, renewalnum=1");
    }

    /**
     * Entrusted contract draws, over three scripts.
     */
    @Test
    void entrustContractDraw() throws Exception {
        // The loan form takes contract 5000000121 as both source and contract, with loanrate 3.5.
        contains(run("j21c.txt"), "opened form cfm_loanbill_e_l", "sourcebillid=5000000121, loancontractbill=5000000121, sourcebilltype=cfm_loancontractbill, loanrate=3.5");
        // A surety row of 50000 from bill 5000000219.
        contains(run("j21d.txt"), "entry_surety: 1 rows\n    [0] suretybill=5000000219, suretycurrency=1, suretyamount=50000");
        // A surety row of 300000 from bill 5000007001.
        contains(run("j21e.txt"), "entry_surety: 1 rows\n    [0] suretybill=5000007001, suretycurrency=1, suretyamount=300000");
    }

    /**
     * Attachments (j22.txt) carried to the contract, repayment, extension and init bills.
     */
    @Test
    void attachments() throws Exception {
        String out = run("j22.txt");
        // Searching only after "> list cfm_contractextend_bo" requires 展期申请.pdf to show in that
        // list. indexOf returning -1 would make substring throw.
        contains(out.substring(out.indexOf("> list cfm_contractextend_bo")), "\"attachName\":\"展期申请.pdf\"");
        // A missing attachment gives an error. The bizBillNo fragments tie each file name to its
        // bill number.
        contains(out, "businessconfirm: ok", "\"attachName\":\"合同签字页.pdf\"", "[error] 无附件相关信息。", "合同扫描件.pdf",
                "FBillType: cim_invest_contract", "\"attachName\":\"合同签字页.pdf\",\"bizBillNo\":\"HTSQ-022\"",
                "\"attachName\":\"还款申请.pdf\",\"bizBillNo\":\"HKSQ-022\"",
                "\"attachName\":\"展期申请.pdf\",\"bizBillNo\":\"ZQSQ-022\"",
                "\"attachName\":\"期初登记.pdf\",\"bizBillNo\":\"QC-022\"");
    }

    /**
     * Bond buyback rows (haa.txt).
     */
    @Test
    void bondBuyBackRows() throws Exception {
        String out = run("haa.txt");
        // A put-back of 450000 reduces investor 1's 1200000 to 750000 at audit, investor 2 stays
        // at 800000, and unaudit restores 1200000.
        contains(out, "buyback_entry: 2 rows", "e_investorname=甲投资, e_investamount=1200000, e_avalinvestamt=1200000, e_investentryid=5000009003",
                "e_investorname=乙投资, e_investamount=800000, e_avalinvestamt=800000, e_investentryid=5000009004",
                "[tip] 回售金额必须小于等于投资人的剩余投资金额。", "e_repayamount=450000", "audit: ok",
                "e_avalinvestamt=750000, seq=1, e_buybackedamt=450000", "e_avalinvestamt=800000, seq=2, e_buybackedamt=0",
                "unaudit: ok", "e_avalinvestamt=1200000, seq=1, e_buybackedamt=0");
        // After the push to the repayment bill, the buyback flag is false and no buyback rows
        // remain.
        contains(out.substring(out.indexOf("> do pushtorepaymentbill")), "isbuyback=false", "buyback_entry: 0 rows");
    }

    /**
     * One contract repayment of 750000 pays 600000 in full on the first loan and 150000 of 400000
     * on the second, and the batch call is refused when several bills match.
     */
    @Test
    void contractRepaymentOfTwoLoansInOneBill() throws Exception {
        contains(run("hca.txt"), "opened form cfm_repaymentbill_b_l", "bizdate=2027-03-01,", "amount=750000, totalamt=750000",
                "loans: 2 rows", "e_loanbill=5000009011, e_currency=1(CNY), e_drawamount=600000, e_repayableamount=600000, e_repayamount=600000",
                "e_loanbill=5000009012, e_currency=1(CNY), e_drawamount=400000, e_repayableamount=400000, e_repayamount=150000",
                "[error] 符合条件的单据有多个,该还款/收回方式不支持该批量操作。");
    }

    /**
     * The form shows one reset row after the delete confirm, while the "row(s)" listing still
     * shows two.
     */
    @Test
    void deleteNamedFormButtonKeepsStoredBill() throws Exception {
        contains(run("hda.txt"), "[confirm YesNo CONFIRM_CALLBACK_DELETEALLER]", "condition_entry_er: 1 rows\n    [0] seq=1, effectdate_er=2026-01-01",
                "condition_entry_er: 2 row(s)");
    }

    /**
     * A repayment needs at least one loan row and a non-zero amount. New rows make two loans and
     * two trade finance rows.
     */
    @Test
    void entryButtonsWorkOnTheirRows() throws Exception {
        contains(run("hdb.txt"), "[tip] 最少有一条提款单分录，且本次还款金额不能为0。", "loans: 1 rows\n    [0] id=5000009011",
                "interest_entry: 1 rows", "tradefin_entry: 1 rows\n    [0] id=5000009312", "loans: 2 row(s)", "tradefin_entry: 2 row(s)");
    }

    /**
     * Draws from a contract: 700000 drawn and not repaid expires 2028-01-31 with a term of
     * 1y10m30d, and a 2000000 draw expires 2029-12-31.
     */
    @Test
    void contractDrawExpiryAndDrawAmount() throws Exception {
        contains(run("hba.txt"), "drawamount=700000, notrepayamount=700000", "expiredate=2028-01-31, contractcny=1(CNY), term=1y10m30d, convertdrawamt=700000",
                "drawamount=2000000, repayamount=0, notrepayamount=2000000", "expiredate=2029-12-31, term=3y9m30d",
                "expiredate=2028-01-31, contractcny=1(CNY), term=1y10m30d, convertdrawamt=420000, drawapplybill=5000009003");
    }

    /**
     * Submitting to the settlement centre is refused for unaudited bills, for
     * non-settlement-centre creditors, and for bills that already have an acceptance bill. The two
     * pushes record their source ids and types.
     */
    @Test
    void pushAndSaveToDealBill() throws Exception {
        contains(run("hfa.txt"), "[error] CA-902 非审核状态的单据不能提交结算中心。", "[error] CA-903 债权人类型非结算中心不能提交结算中心。",
                "pushandsave: ok [5000009001]", "[error] CA-901 已经有结算中心贷款受理单，不能再提交结算中心。",
                "pushbizdealbill: ok [5000009011]", "[error] ZQ-911 已经有结算中心贷款受理单，不能再提交结算中心。",
                "sourcebillid: 5000009001\n    sourcebilltype: cfm_contract_apply", "sourcebillid: 5000009011\n    sourcebilltype: cfm_contractextend_bo");
    }

    /**
     * The fragment runs up to the next "> select" echo, so the non-audited refusal is the only
     * output of that click. After selecting, the surety list opens.
     */
    @Test
    void suretyListOwnCheck() throws Exception {
        contains(run("hfb.txt"), "> item viewsurety toolbarap\n  [tip] 非审核状态的单据不允许执行该操作。\n> select",
                "[show MainNewTabPage] list fbd_suretybill [debitbillid in [5000009102]]");
    }

    /**
     * Each link opens the loan of its own row: #1 opens 5000009203 and #0 opens 5000009202.
     */
    @Test
    void listLinkOnEntryRow() throws Exception {
        contains(run("hfd.txt"), "> link e_loanbill #1\n  [show MainNewTabPage] cfm_loanbill_b_l VIEW pk=5000009203",
                "> link e_loanbill #0\n  [show MainNewTabPage] cfm_loanbill_b_l VIEW pk=5000009202");
    }

    /**
     * Both actions are refused while an interest bill of a combined repayment is unaudited or
     * unconfirmed, and later succeed for 5000009305.
     */
    @Test
    void repaymentWithUnauditedCombinedInterest() throws Exception {
        // The refusal text includes indentation and a newline, so adding the cancelled status pins
        // each refusal to its command.
        String refused = "  [error] 还款单【HK-9302】存在未审核/未确认的还本付息的付息单，请先处理后再操作。\n";
        contains(run("hfe.txt"), refused + "  generatevoucher: cancelled", refused + "  pushandsave2pay: cancelled",
                "generatevoucher: ok [5000009305]", "pushandsave2pay: ok [5000009305]");
    }

    /**
     * Clicking the control opens the credit limit lookup filtered on financial organisation 42 and
     * fills limit 182.
     */
    @Test
    void controlClickOpensLookup() throws Exception {
        contains(run("he27.txt"), "list cfm_creditlimit lookup [] {finorg=42", "opened list bos_listf7 of cfm_creditlimit",
                "creditlimit=182(SX-182), creditortype=bank, creditor=42", "seq=2, e_rate=0, e_creditlimit=182(SX-182), e_isselect=true");
    }

    /**
     * The interest calculation row opens its card with the entry id and loan id passed in.
     */
    @Test
    void contractInterestCalRow() throws Exception {
        contains(run("he3.txt"), "cfm_intcaldetailcard ADDNEW {interestEntryId=5000009311, loanBillId=5000009301}");
    }

    /**
     * The fee counterparty picker fills the supplier's text, account and bank, and endinit keeps
     * them, with feeoppunittype bd_supplier.
     */
    @Test
    void initBillFeeCounterparty() throws Exception {
        contains(run("he4.txt"), "[show Modal] list bd_supplier lookup [] {f7.field=feeoppunit, f7.row=0}",
                "feeoppunittext=乙供应商, feeoppacctbank=6222000077778888, feeoppbebank=5000009480(BB1), feeoppunit=5000009485(SP4)",
                "save: ok", "endinit: ok", "feeoppunittype=bd_supplier, feeoppunit=#5000009485 (SP4), feeoppunittext=乙供应商, feeoppacctbank=6222000077778888");
    }

    /**
     * The repayment push opens the payment form with 20000 payable and paid.
     */
    @Test
    void repaymentPushToPayBill() throws Exception {
        contains(run("e4a.txt"), "opened form cas_paybill", "e_sourcebillid=5000009401, e_payableamt=20000, e_actamt=20000");
    }

    /**
     * The lender account picker returns account 21.
     */
    @Test
    void repaymentLenderAccountPick() throws Exception {
        contains(run("e4b.txt"), "opened list bos_listf7 of bd_accountbanks", "id=21, number=6222000099990001",
                "loaneracctbank: #21 (6222000099990001)");
    }

    /**
     * After save, the contract picker lists no rows.
     */
    @Test
    void drawApplyHoldsContract() throws Exception {
        String out = run("e2a.txt");
        // The search starts at the first "save: ok", so the empty list must come after the save.
        contains(out.substring(out.indexOf("save: ok")), "of cfm_loancontractbill (page", ")\n  0 rows");
    }

    /**
     * After the loan is confirmed, the picker lists HT-E2A with 700000 not yet drawn.
     */
    @Test
    void drawApplyAfterConfirmedLoan() throws Exception {
        String out = run("e2b.txt");
        contains(out.substring(out.indexOf("confirm: ok")), ")\n  1 rows\n    id=5000009101, billno=HT-E2A", "notdrawamount=700000");
    }

    /**
     * After audit, the rate history row links to its adjustment bill.
     */
    @Test
    void contractRateHistoryLink() throws Exception {
        contains(run("e2c.txt"), "audit: ok", "rh_rateadjust_entry: 1 rows", "rh_effectdate=2026-07-01, rh_rateadjno=CFM_RATEADJUSTBILL-",
                "> link rh_rateadjno[0]\n  [show MainNewTabPage] cfm_rateadjustbill ADDNEW pk=");
    }

    /**
     * Clicking OK adds a second reset row at 4 from 2026-09-01 after the 3.6 row.
     */
    @Test
    void contractRateResetTabAdjust() throws Exception {
        contains(run("e2d.txt"), "> click btnok\n> form ra_rateadjust_entry\n  ra_rateadjust_entry: 2 rows",
                "ra_yearrate=3.6, ra_remark=, ra_modifier=1,", "ra_effectdate=2026-09-01, ra_yearrate=4, ra_remark=, ra_modifier=1,");
    }

    /**
     * A new plan row is first cancelled, then the plan saves a second row of 600000 with account
     * 20.
     */
    @Test
    void drawPlanNewEntry() throws Exception {
        contains(run("e2e.txt"), "drawplannewentry: cancelled", "drawdownplan_entry: 2 rows",
                "e_drawstate=0, seq=2, e_plandrawamt=600000, e_drawacctbank=20(6222000011112222)", "drawplansave: ok [5000009101]");
    }

    /**
     * The extension application picker lists HT-E2A, and the pre-extension due date comes from it.
     */
    @Test
    void extendApplyContractList() throws Exception {
        contains(run("e2f.txt"), ")\n  1 rows\n    id=5000009101, billno=HT-E2A",
                "org=10(ORG1), loancontractbill=5000009101", "currency=1, loantype=loan, amount=1000000", "prevrenewalexpiredate=2028-12-31");
    }

    /**
     * A return from the main toolbar opens cfm_confirm_back and records the reason "amount wrong".
     */
    @Test
    void preInterestReturnFromMainToolbar() throws Exception {
        contains(run("e5a.txt"), "[show NonModal] cfm_confirm_back ADDNEW {billid=5000009201, businesstype=cfm_preinterestbill}",
                "[success] 退回成功。", "confirmstatus: yetreturn", "returnreason: 金额有误");
    }

    /**
     * Earlier accruals add up to sumpreint 1800, which links to accrual bill 5000009301.
     */
    @Test
    void batchAccrualSumOfEarlierAccruals() throws Exception {
        contains(run("e5b.txt"), ", sumpreint=1800,", "list ifm_preinterestbill [id in [5000009301]] {isFromHyperLink=true}");
    }

    /**
     * The expected interest of 7240 is 400000 × 3.6% × 181 / 360: 14400 × 181 / 360 = 7240.
     */
    @Test
    void accrualCalculateInterest() throws Exception {
        contains(run("e5c.txt"), "calinterest: ok", "predictpreinstamt=7240, actpreinstamt=7240, prestenddate=2026-06-30",
                "inststartdate=2026-01-01, instenddate=2026-06-30, instdays=181, instprincipalamt=400000, rate=3.6");
    }

    /**
     * Without an issue amount the new underwriter row is cancelled. Once an amount is set, a lead
     * row and a joint row follow.
     */
    @Test
    void bondUnderwriterAddButton() throws Exception {
        contains(run("e3a.txt"), "[tip] 发行金额不能为空。\n  newentryw: cancelled", "underwriter_entry: 2 rows",
                "seq=1, e_underwritertype=lead, e_isbookrunner=true", "seq=2, e_underwritertype=joint");
    }

    /**
     * The draw fee counterparty picker fills the l-prefixed fee fields from supplier 5000009985.
     */
    @Test
    void initBillDrawFeeCounterparty() throws Exception {
        contains(run("e3b.txt"), "[show Modal] list bd_supplier lookup [] {f7.field=lfeeoppunit, f7.row=0}",
                "lfeeoppunittype=bd_supplier, lfeeoppunittext=丙供应商, lfeeoppacctbank=6222000099990000, lfeeoppbebank=5000009980(BE9), lfeeoppunit=5000009985(SP9)");
    }

    /**
     * The bond init issue row takes repayment way bqhblsbq. The trailing "\n" keeps 3000000 as the
     * line's last field.
     */
    @Test
    void bondInitIssueRowRepaymentWay() throws Exception {
        contains(run("e3c.txt"), "loan_settleintmode=lsbq, drawamount=5000000, loan_repaymentway=bqhblsbq",
                "e_underwriteratio=60, e_underwriteamount=3000000\n");
    }

    /**
     * The put condition row leaves 2000000 after recovering 1000000.
     */
    @Test
    void bondIssuePutConditionRow() throws Exception {
        contains(run("e3d.txt"), "seq=1, exercisedate_es=2027-03-01, recamt_es=1000000, remaitamt_es=2000000",
                "e_investamount=1000000, e_avalinvestamt=1000000\n");
    }

    /**
     * Of a 3000000 issue, self-subscription is first 1000000 and then synced to 2000000 on the
     * investor row.
     */
    @Test
    void bondSelfSubscribedInvestor() throws Exception {
        contains(run("e3e.txt"), "drawamount=3000000, selfsubscribeamt=1000000",
                "e_investamount=1000000, e_avalinvestamt=1000000, e_isselfsubscribe=true", "syncselfsubscribeamt=2000000",
                "e_investamount=2000000, e_avalinvestamt=2000000, e_isselfsubscribe=true");
    }

    /**
     * A history version opens read-only: its tab page, save and submit are hidden.
     */
    @Test
    void loanBillHistoryVersionOpens() throws Exception {
        contains(run("e1a.txt"), "[show MainNewTabPage] cfm_loanbill_b_l VIEW {billversion.hisid=",
                "id=5000009560 \"历史版本明细\"", "startintdate=2026-01-01, expiredate=2026-12-31, term=1y",
                "tabpage_history=false, bar_save=false, bar_submit=false", "fc {expiredate=#ED9121, term=#ED9121}");
    }

    /**
     * After submit, the second scheme card stays selected and the first does not.
     */
    @Test
    void secondSchemeCardStaysChosenAfterSubmit() throws Exception {
        contains(run("e1b.txt"), "submit: ok", "c_number=FA-E1A, c_compcostrate=3.6, selecttag=false",
                "c_number=FA-E1B, c_compcostrate=4, selecttag=true");
    }

    /**
     * A copy is new (billstatus A) and has a fixed rate, while the source bill stays C with an
     * agreed rate.
     */
    @Test
    void copiedApplicationIsNewAndFixedRate() throws Exception {
        contains(run("e1c.txt"), "copy: ok", "billstatus=A, org=10(ORG1), company=10(ORG1), currency=1(CNY), amount=2000, interesttype=fixed",
                "save: ok [10000", "billno: SQ-E1C\n    billstatus: C", "interesttype: agree");
    }

    /**
     * The chosen instalment plan reaches the audited contract along with the repayment way.
     */
    @Test
    void contractChangeTakesInstalmentPlan() throws Exception {
        contains(run("e1d.txt"), "[show Modal] list cfm_repayagingcheme lookup [] {f7.field=stageplan", "selected [5000009581]",
                "fc {repaymentway=#ED9121, stageplan=#ED9121", "audit: ok", "repaymentway: bqhblsbq\n", "stageplan: #5000009581 (RA-Q)");
    }

    /**
     * The settlement plan chosen on the application reaches the generated contract.
     */
    @Test
    void applicationSettlementPlanReachesContract() throws Exception {
        contains(run("e1e.txt"), "[show Modal] list cfm_inscheme lookup [] {f7.field=interestsettledplan", "selected [5000009591]",
                "generatecontract: ok", "finproduct: #5000009590 (LOAN-E1E)", "interestsettledplan: #5000009591 (IS-Q)");
    }

    /**
     * The scheme's settlement plan picked through F7 is saved on its row.
     */
    @Test
    void schemeSettlementPlanFromF7() throws Exception {
        contains(run("e1f.txt"), "[show Modal] list cfm_inscheme lookup [] {f7.field=settlescheme", "selected [5000009596]", "save: ok",
                "e_schemename=年结方案", "e_settlescheme=5000009596");
    }

    /**
     * The rate adjustment picker filters on billstatus C and fills the draw row of 300000.
     */
    @Test
    void rateAdjustContractPickerListsAuditedContract() throws Exception {
        contains(run("f5a.txt"), "(billstatus = 'C')", "selected [5000009170(HT-F5A)]", "ldrawbill=5000009370, ldrawamount=300000");
    }

    /**
     * The rating agency lookup filters on orgtype, and the scale lookup on the chosen agency.
     */
    @Test
    void bondIssueRatingAgencyAndScale() throws Exception {
        contains(run("f1a.txt"), "[show Modal] list tbd_ratingagency lookup [orgtype = 'ratingagency']", "selected [5000009971]",
                "list tbd_ratingscale lookup [(ratingagency.id = 5000009971", "ratingagency=5000009971(RA1), ratingscale=AA+");
    }

    /**
     * A loan bill push opens the receipt form. A loan without cash flow is refused.
     */
    @Test
    void loanBillPushToReceiptBill() throws Exception {
        String out = run("f1b.txt");
        contains(out, "[show MainNewTabPage] cas_recbill ADDNEW {botp_target=cas_recbill{", "loanbillpush2recbill: ok [5000009980]",
                "[error] 单据不产生现金流，不允许生成收款单。\n  loanbillpush2recbill: failed");
        // Nothing after opening cfm_loanbill_bond may mention cas_recbill.
        assertTrue(!out.substring(out.indexOf("> open cfm_loanbill_bond")).contains("cas_recbill"), out);
    }

    /**
     * Draw shares of 180000 and 120000 are 30 percent of 600000 and 400000, and the contract
     * guarantee row stays.
     */
    @Test
    void syndicatedDrawAmountKeepsContractGuaranteeRow() throws Exception {
        String out = run("f1c.txt");
        contains(out, "e_notdrawamount=600000, seq=1, e_bankcreditamt=0, e_shareamount=180000",
                "e_notdrawamount=400000, seq=2, e_bankcreditamt=0, e_shareamount=120000",
                "entry_gcontract: 1 rows\n    [0] id=99105, gcontract=5000009906");
    }

    /**
     * The lead underwriter gets 60 percent, 1200000, and the unrated joint underwriter gets 0.
     */
    @Test
    void bondIssueAmountWithUnratedUnderwriter() throws Exception {
        contains(run("f1d.txt"), "e_underwritertype=lead, e_isbookrunner=true, e_underwriteratio=60, e_underwriteamount=1200000",
                "e_underwritertype=joint, e_underwriteamount=0");
    }

    /**
     * The exercise date sits on its own rate condition row.
     */
    @Test
    void bondRateConditionExerciseDateStaysOnItsRow() throws Exception {
        String out = run("f1e.txt");
        contains(out, "beforeadjustrate_et=4, exercisedate_et=2028-01-10, afteradjustinterdate_et=2028-01-10, adjustpoint_et=50, afteradjustrate_et=4.5");
        // exercisedate_et must not show anywhere after the investor form is opened.
        assertTrue(!out.substring(out.indexOf("> form investor_entry")).contains("exercisedate_et"), out);
    }

    /**
     * Deleting a loan row in the batch interest form leaves row 5000009021, and the saved bill
     * shows that row at index [1].
     */
    @Test
    void batchInterestFormDeletesLoanRow() throws Exception {
        contains(run("f2a.txt"), "opened form cfm_intbill_batch_loan (page", ") id=5000009020", "deleteentryloans: ok\n",
                "entry: 1 rows\n    [0] id=5000009021", "billno: PL-F2A\n", "entry: 1 row(s)\n      [1] id=5000009021");
    }

    /**
     * The syndicated batch from the list gives bank A 200000 with 5000 of interest and bank B
     * 100000 with 100.
     */
    @Test
    void syndicatedBatchFromListRebalancesBanks() throws Exception {
        contains(run("f2b.txt"), ") id=5000009050", "s_bank=5000009041(BK-F2A), s_loancurrency=1(CNY), s_loanamount=200000, s_instcurrency=1(CNY), s_repayinst=5000,",
                "s_bank=5000009042(BK-F2B), s_loancurrency=1(CNY), s_loanamount=100000, s_instcurrency=1(CNY), s_repayinst=100,");
    }

    /**
     * The plan row account picked through F7 is saved as 5000009011.
     */
    @Test
    void drawPlanRowAccountFromF7() throws Exception {
        contains(run("f4a.txt"), "opened list bos_listf7 of bd_accountbanks", "selected [5000009011]", "drawplansave: ok [5000009101]",
                "e_drawacctbank=#5000009011 (6222000099990011)");
    }

    /**
     * The guarantee contract picked for the change reaches the audited bill at 100 percent.
     */
    @Test
    void contractChangeGuaranteeRowFromF7() throws Exception {
        contains(run("f4b.txt"), "opened list bos_listf7 of gm_guaranteecontract", "selected [5000009022(BZ-F4B)]", "audit: ok",
                "[1] gcontract=#5000009022 (BZ-F4B), gratio=100", "    gcontract: #5000009022 (BZ-F4B)\n    gratio: 100");
    }

    /**
     * The syndicate drawn-management row takes bank role MB. Submit fails without a borrower
     * account and without a participating bank.
     */
    @Test
    void syndicateContractDrawnManagementRow() throws Exception {
        contains(run("f4c.txt"), "selected [5000009060(SQ-F4F)]", "seq=1, e_bankrole=MB, e_bank=40(BOC)", "save: ok",
                "[error] 借款人银行账号不能为空。\n  [error] 银团信息至少需要录入一条参与行信息。\n  submit: failed");
    }

    /**
     * Saving fails unless the expected principal recovered adds up to the current loan amount.
     */
    @Test
    void investChangeApplicationSaveChecksPlan() throws Exception {
        contains(run("f4d.txt"), "selected [5000000363(TZ-363)]", "exdrawamount=150000",
                "[error] 预计收回本金金额合计必须等于当前放款的放款金额。\n  save: failed");
    }

    /**
     * A new plan row of 50000 on 2026-06-30 is entered by hand and saved.
     */
    @Test
    void investChangeApplicationNewPlanRow() throws Exception {
        contains(run("f4e.txt"), "newentryplan: ok\n", "repayplan_entry: 2 rows",
                "repaymentdesc=手工维护, exdrawamount=50000, exrepaymentdate=2026-06-30", "save: ok");
    }

    /**
     * Submit names row 2 when its repayment date is empty.
     */
    @Test
    void investChangeApplicationSubmitReportsPlanRowWithoutDate() throws Exception {
        contains(run("m35c1.txt"), "newentryplan: ok\n", "[error] 第【2】行，预计还款/本金收回日期不能为空。\n  submit: failed");
    }

    /**
     * Quick builder succeeds once, then is cancelled when the rate floor is above the fixed
     * coupon.
     */
    @Test
    void bondRateFloorMayNotExceedCouponRate() throws Exception {
        contains(run("m35c2.txt"), "[confirm YesNo CONFIRM_CALLBACK_QUICKBUILDER]", "quickbuilder: ok [390]",
                "[tip] 利率下限需小于等于固息票率。\n  quickbuilder: cancelled");
    }

    /**
     * The issue limit lookup filters on org 10 and syncs limit 5000009701.
     */
    @Test
    void bondPlanIssueLimitFromF7() throws Exception {
        contains(run("f3a.txt"), "[show Modal] list bdim_bond_limit lookup [(org = 10", "selected [5000009701(ZC-F3A)]",
                "syncoccupybondlimit=5000009701");
    }

    /**
     * An imported bond init keeps its 3y term and ends init.
     */
    @Test
    void importedBondInitTakesTermAndEndsInit() throws Exception {
        contains(run("f3d.txt"), "save cfm_initbill_bond: success", "    isimport: true\n    term: 3y\n", "> do endinit\n  endinit: ok [");
    }

    /**
     * After a fee row is deleted, one row remains, and the combined cost is 14480 with nothing
     * after it on the line.
     */
    @Test
    void schemeFeeRowDeletedLeavesCombinedCost() throws Exception {
        contains(run("g1a.txt"), "compcost=14480\n", "entry: 1 rows");
    }

    /**
     * The push is refused on the bill itself and again from the list, where the message names the
     * bill.
     */
    @Test
    void repaymentWithoutCashFlowNotPushedToPay() throws Exception {
        String out = run("g3b.txt");
        contains(out, "> do repaypush2paybill\n  [error] 该单据不产生实际现金流，不允许生成付款单，请检查。",
                "[error] 还款单:HK-G3B1 该单据不产生实际现金流，不允许生成付款单，请检查。\n  repaypush2paybill: cancelled");
    }

    /**
     * The interest plan saves, and after a delete the plan has no rows.
     */
    @Test
    void intPlanStateHeldAsTextRowDeleted() throws Exception {
        contains(run("i4a.txt"), "instplansave: ok [5000004401]", "> do instplandeleteentry\n  instplandeleteentry: ok\n> form interest_entry\n  interest_entry: 0 rows");
    }

    /**
     * An import row whose creditor has no matching base data is refused, and the other row saves
     * as a new bill.
     */
    @Test
    void importedContractIsNewBillAndCancelledRowRefused() throws Exception {
        String out = run("i1a.txt");
        contains(out, "  row refused: 找不到匹配textcreditor 不存在银行 的基础资料数据。\n  save cfm_loancontractbill: success, done for [",
                "    datasource: cfm\n    billstatus: A\n    billno: HT-I1A\n", "    creditor: 5000009901\n");
        // HT-I1B followed by a line end must never be printed.
        assertTrue(!out.contains("HT-I1B\n"), "the cancelled row saved:\n" + out);
    }

    /**
     * Buyback on its own bill: audit takes 300000 off 1200000, and unaudit restores it.
     */
    @Test
    void bondBuyBackOnOwnSubmitAuditUnaudit() throws Exception {
        String out = run("i2a.txt");
        contains(out, "> do audit\n  audit: ok [", "e_investorname=甲投资, e_investamount=1200000, e_avalinvestamt=900000, seq=1, e_buybackedamt=300000");
        // Searching from "> do unaudit" keeps the unaudit fragments from matching the audit output
        // above.
        contains(out.substring(out.indexOf("> do unaudit")), "unaudit: ok [", "e_investamount=1200000, e_avalinvestamt=1200000, seq=1, e_buybackedamt=0");
    }

    /**
     * The push is cancelled until the repayment is confirmed, then carries 300000.
     */
    @Test
    void bondRepaymentPushToPayBill() throws Exception {
        contains(run("i3a.txt"), "确认状态为“已确认”的还款处理，才能关联生成付款处理。\n  repaypush2paybill: cancelled",
                "opened form cas_paybill", "e_sourcebillid=2147490001, e_payableamt=300000, e_actamt=300000");
    }

    /**
     * A settlement-centre contract application keeps its contract out of the picker until it is
     * deleted.
     */
    @Test
    void ifmContractApplyHoldsContractUntilDeleted() throws Exception {
        String out = run("k1a.txt");
        contains(out, "> do save\n  save: ok [", "    repaymentway: bqhblsbq\n", "  contractstatus: E\n");
        // indexOf with a start position finds the first reopen after the first save.
        contains(out.substring(out.indexOf("> open ifm_contract_apply", out.indexOf("> do save"))), "> show\n  opened list bos_listf7 of cfm_loancontractbill (page", ")\n  0 rows\n");
        // After delete, contractstatus is back to C.
        contains(out.substring(out.indexOf("> do delete")), "delete: ok [", "    contractstatus: C\n");
    }

    /**
     * Plan rows with repaystate executed cannot be deleted, so both rows remain.
     */
    @Test
    void repaidPlanRowNotDeleted() throws Exception {
        contains(run("k2a.txt"), "> do deleteentryplan\n  [tip] repaystate为“已执行”的数据，不允许删除。", "repayplan_entry: 2 rows\n    [0] seq=1, exrepaymentdate=2026-06-30, exdrawamount=50000, erepayamount=50000");
    }

    /**
     * Guarantee ratio is the amount's share of the draw: 50000 of 200000 gives 25.
     */
    @Test
    void importedInitGuaranteeRatioIsAmountShareOfDraw() throws Exception {
        contains(run("r41.txt"), "gcontract=5000000087, gamount=50000, gratio=25,");
    }

    /**
     * The extension row offers the unpaid 300000 of a 400000 draw.
     */
    @Test
    void extensionApplicationOffersTheUnpaidAmount() throws Exception {
        contains(run("r42.txt"), "> do save\n  save: ok [", "e_drawamount=400000, e_extendamount=300000, seq=1");
    }

    /**
     * A put-back of 450000 repays 450000. An oversized put-back is refused.
     */
    @Test
    void refusedBuyBackAmountLeavesNoRepayAmount() throws Exception {
        String out = run("r43.txt");
        contains(out, "e_repayableamount=2000000, e_repayamount=450000,", "[tip] 回售金额必须小于等于投资人的剩余投资金额。");
        // After 1300000 is set, more than the investor's 1200000, the put-back is reset to 0 and
        // so is the repayment.
        contains(out.substring(out.indexOf("> set e_buybackamt[0,0] 1300000")), "e_investentryid=5000009003, e_buybackamt=0\n",
                "e_repayableamount=2000000, e_repayamount=0,");
    }

    /**
     * The head paid amount of 20300 is the 20000 row plus the 300 row.
     */
    @Test
    void combinedInterestPayBillHeadAmount() throws Exception {
        contains(run("r51.txt"), "e_sourcebillid=1801, e_payableamt=20000, e_actamt=20000",
                "e_payableamt=300, e_actamt=300", "    actpayamt: 20300\n");
    }

    /**
     * The loan row takes the entered effective date of 2026-07-01 and a new rate of 3.5.
     */
    @Test
    void rateAdjustLoanRowTakesEnteredEffectiveDate() throws Exception {
        contains(run("r52.txt"), "adjusteffectdate: 2026-07-01", "[1] ldrawbill=#372 (TK-372)", "ladjusteffectdate=2026-07-01, lloanrate=0, afterlloanrate=3.5",
                "afteradjustrate=3.5", "lrateadjustdate=2026-07-01");
    }

    /**
     * The interest push is cancelled while batch PL-396 is unaudited.
     */
    @Test
    void pushInterestRefusedWhileBatchInterestOpen() throws Exception {
        contains(run("r53.txt"), "[error] 还有在途的批量付息/收息单:PL-396,未审核,不能进行此操作。\n  push2instnobatch: cancelled");
    }

    /**
     * The application shows businessstatus 2 once it has a deal bill downstream.
     */
    @Test
    void applyStatusWithDealBillDownstream() throws Exception {
        contains(run("r31.txt"), "  cfm_loan_apply #900\n", "    businessstatus: 2\n");
    }

    /**
     * Each confirm date takes the rate of its float segment: 3.6 in March and 3.7 in August.
     */
    @Test
    void rateAdjustConfirmDateTakesRateOfItsFloatSegment() throws Exception {
        contains(run("m35e1.txt"), "ra_confirmdate=2026-03-01, ra_yearrate=3.6,", "ra_confirmdate=2026-08-01, ra_yearrate=3.7,");
    }

    /**
     * A confirm date set on a saved row with none shows up on that row with rate 3.7.
     */
    @Test
    void rateAdjustConfirmDateOnSavedRowWithoutOne() throws Exception {
        contains(run("m35e2.txt"), "> set ra_confirmdate[2] 2026-08-25\n> form entry",
                "ra_effectdate=2026-09-01, ra_confirmdate=2026-08-25, ra_yearrate=3.7, ra_remark=, ra_datasource=hand,");
    }
}
