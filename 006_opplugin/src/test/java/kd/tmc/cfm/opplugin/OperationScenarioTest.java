/*
 * Runs bill-operation scenario scripts from the test classpath and checks the results two ways: by
 * searching the text each script prints and by reading saved bills back from Store. Each test
 * passes a script name to run, which returns everything the Launcher printed. It then hands that
 * text to contains together with the operation results and error messages it expects. Finally it
 * loads specific bill ids from Store and asserts field values such as billstatus, confirmstatus or
 * amounts. Some tests run a second script after their first assertions and check its output and
 * the store again.
 */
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

    /**
     * Returns the complete printed output of one script, so a single call's text holds every
     * operation result and error that the script produced, in print order.
     */
    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The PrintStream has autoflush on and wraps an in-memory buffer, so everything the
        // Launcher writes ends up in the bytes read back below; encoding and decoding both use
        // UTF-8 so the Chinese messages survive the round trip.
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // The script is looked up as a classpath resource under /scenarios/. An unknown name makes
        // getResource return null and toURI then throws NullPointerException. Paths.get on the URI
        // needs a file-system URI, so this works when test resources sit on disk rather than
        // inside a jar.
        launcher.runScript(Paths.get(OperationScenarioTest.class.getResource("/scenarios/" + script).toURI()));
        // Decoding with the same charset used for printing keeps multibyte characters intact;
        // decoding with the platform default could garble them and make substring checks fail.
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads billstatus from the single stored bill of the given entity and id. A deleted or absent
     * bill loads as null (as the assertion on bill 900 expects), so calling this for one throws
     * NullPointerException instead of returning a status; use Store.loadSingle directly to check
     * for absence.
     */
    private static String status(String entity, long id) {
        return Store.loadSingle(entity, id).getString("billstatus");
    }

    /**
     * Checks each expected fragment independently as a plain substring, so order between fragments
     * is not enforced and a fragment may match anywhere in the output. Fragments containing a
     * newline followed by four spaces require consecutive printed lines, for example "gratio: 40\n
     * gamount: 200000" only matches when gamount is printed on the line right after gratio.
     */
    private static void contains(String out, String... parts) {
        for (String part : parts) {
            // The failure message embeds the whole script output, so a missing fragment can be
            // diagnosed by reading what was actually printed.
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void loanApplyLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j1.txt"), "audit cfm_loan_apply: success", "textcreditor: 某银行", "opinion: 成本最低",
                "lenderapplyno: SQ-001", "已关联此融资借款申请单，不能反审核。", "sourcetype: cfm_loan_apply\n    sourcebillentryid: 900", "unaudit cfm_loan_apply: success", "delete cfm_loan_apply: success", "Error [901]: 请填写“债权人”。");
        // The deleted apply bill 900 must no longer load, while the refused bill 901 is asserted
        // to keep status A.
        assertTrue(Store.loadSingle("cfm_loan_apply", 900L) == null);
        assertEquals("A", status("cfm_loan_apply", 901));
    }

    @Test
    void drawApplyPushToLoanBillAndRefusal() throws Exception {
        contains(run("j4.txt"), "Error [201]: 申请提款金额必须小于等于剩余未提款金额。", "audit cfm_draw_apply: success",
                "drawapplybill: #200", "unaudit cfm_draw_apply: success");
        assertEquals("A", status("cfm_draw_apply", 200));
        assertEquals("A", status("cfm_draw_apply", 201));
    }

    @Test
    void loanBillLifecycleAndRefusedSave() throws Exception {
        contains(run("j5.txt"), "unsubmit cfm_loanbill: success", "unaudit cfm_loanbill: success", "audit cfm_loanbill: success",
                "interestcalamount=10645.83", "notdrawamount: 500000", "back cfm_loanbill: success", "confirmstatus: yetreturn",
                "businessconfirm cfm_loanbill: success", "Error [302]: 合同下所有提款的金额合计不能超过合同的借款金额。");
        // After j5 the loan bills end in different states: 301 is at status C, 303 has
        // confirmstatus yetconfirm after businessconfirm, and 302, whose save was refused for
        // exceeding the contract amount, is asserted at status A.
        assertEquals("C", status("cfm_loanbill", 301));
        assertEquals("yetconfirm", Store.loadSingle("cfm_loanbill", 303L).getString("confirmstatus"));
        assertEquals("A", status("cfm_loanbill", 302));
    }

    @Test
    void repayApplyPushToRepaymentAndRefusedSubmit() throws Exception {
        contains(run("j7.txt"), "audit cfm_repayapplybill: success", "repayapplyf7: #600", "unaudit cfm_repayapplybill: success",
                "accountbank: #20 (6222000011112222)\n    bizdate: 2026-09-01",
                "Error [601]: 还本金金额不能大于提款单未还本金,请修改还本金金额。",
                "s_canrepayamount=400000, s_repayamount=40000", "s_canrepayamount=200000, s_repayamount=20000");
        assertEquals("A", status("cfm_repayapplybill", 600));
        assertEquals("A", status("cfm_repayapplybill", 601));
    }

    @Test
    void rateAdjustLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j12.txt"), "audit cfm_rateadjustbill: success", "rh_rateadjno=TL-001", "unaudit cfm_rateadjustbill: success",
                "Error [701]: 提款单TK-711 调整生效日期不能为空。");
        // BigDecimal.compareTo is used instead of equals because equals also compares scale: new
        // BigDecimal("4") and 4.00 are not equal, yet compareTo returns 0, so the stored rate may
        // carry any scale.
        assertEquals(0, Store.loadSingle("cfm_loanbill", 711L).getBigDecimal("loanrate").compareTo(new java.math.BigDecimal("4")));
        assertEquals("A", status("cfm_rateadjustbill", 701));
    }

    @Test
    void initBillEndInitImportAndRefusedSave() throws Exception {
        contains(run("j13.txt"), "genrepayplan cfm_initbill: success", "endinit cfm_initbill: success", "loanrate: 4.2",
                "save cfm_initbill: success, done for [1300]",
                "disendinit cfm_initbill: success", "delete cfm_initbill: success",
                "row refused: 找不到匹配债权人不存在的银行的基础资料数据。", "Error [1301]: 合同开始日期不能为空。", "save cfm_initbill: success, done for [1304]",
                "endinit cfm_initbill_bond: success", "availamt: 2000000", "usedamt: 3000000", "disendinit cfm_initbill_bond: success", "usedamt: 0",
                "save cfm_initbill: FAILED, done for [1302]", "Error [1303]: 供应链融资核心企业必须为同一家。", "Error [1305]: 银团信息中存在重复的银行，请检查。",
                "save cfm_initbill_bond: success, done for [1352]");
        // After j13 the init bill 1300 is expected to be gone, matching the "delete cfm_initbill:
        // success" fragment.
        assertEquals(null, Store.loadSingle("cfm_initbill", 1300L));
        contains(run("j13ops.txt"), "gsrcbillno: QC-010", "cancelguaranteeuse cfm_initbill: success", "(none stored)",
                "Error [1361]: 第1行发行信息的主要投资人的合计金额不能大于发行金额，请修改。", "投资人重复",
                "save cfm_initbill: success, done for [1311]", "gratio: 40\n    gamount: 200000", "gratio: 40\n    gamount: 80000");
        // Bond init bill 1360 must keep exactly two investor rows under its first loanentry row;
        // get(0) throws if loanentry is empty, which fails the test instead of passing silently.
        assertEquals(2, Store.loadSingle("cfm_initbill_bond", 1360L).getDynamicObjectCollection("loanentry").get(0)
                .getDynamicObjectCollection("investor_entry").size());
        assertEquals("", Store.loadSingle("cfm_initbill_bond", 1361L).getString("billstatus"));
    }

    @Test
    void bondPlanIssueAndRefusedLimitOccupy() throws Exception {
        // Only the prefix of the generated limit bill number is matched, because contains tests
        // substrings and the rest of the number is not fixed by the script.
        contains(run("j14.txt"), "save cfm_loancontract_bo: success", "availamt: 2000000", "limitbillid=1410, limitbillno=CFM_LOANBILL_BOND-", "submit cfm_loanbill_bond: success",
                "unsubmit cfm_loanbill_bond: success", "delete cfm_loanbill_bond: success",
                "Error [1411]: 发行日期不在发行额度有效期内，请修改占用注册额度。",
                "Error [1412]: 主要投资人的合计金额不能大于发行金额，请修改。", "Error [1412]: 第2行投资人重复，请修改。");
        assertEquals("A", status("cfm_loanbill_bond", 1411));
    }

    @Test
    void feeShareCalculateLifecycleAndRefusedSave() throws Exception {
        contains(run("j15.txt"), "calculation cfm_loanfeeshare: success", "e_shareamount=2905.66", "audit cfm_loanfeeshare: success",
                "unaudit cfm_loanfeeshare: success", "Error [801]: 摊销明细数据为空，不允许提交。");
        assertEquals("A", status("cfm_loanfeeshare", 800));
    }

    @Test
    void baseDataSavesAndRefusedSchemeSave() throws Exception {
        contains(run("j18.txt"), "audit cfm_financingscheme: success", "save cfm_financingvarieties: success",
                "save cfm_productfactory: success", "Error [401]: 请录入融资成本。");
        assertEquals("C", Store.loadSingle("cfm_financingscheme", 400L).getString("status"));
    }
    @Test
    void contractApplyLifecycleAndRefusedUnaudit() throws Exception {
        contains(run("j2.txt"), "audit cfm_contract_apply: success", "contractstatus: C", "unaudit cfm_contract_apply: success",
                "delete cfm_contract_apply: success", "存在“申请中”或“办理中”的合同变更申请单，不能反审核。",
                "businessconfirm cfm_contract_apply: success", "datasource=ifm, contractno=HT-001-IFM",
                "audit ifm_contract_apply: success", "contractno: HT-001-IFM",
                "billno: HT-101\n    billstatus: C\n    contractstatus: C", "repaymentway: dqhbdqhx\n    contractno: HT-101-A",
                "unaudit ifm_contract_apply: success", "datasource: ifm\n    creditortype: settlecenter\n    repaymentway: bqhblsbq");
        assertEquals("yetconfirm", Store.loadSingle("cfm_contract_apply", 501L).getString("confirmstatus"));
    }

    @Test
    void loanBillApplyAuditAndRefusedSave() throws Exception {
        contains(run("j6.txt"), "audit cfm_apply_loanbill: success", "expiredate: 2027-06-01", "term: 1y3m",
                "unaudit cfm_apply_loanbill: success", "Error [1201]: 合同单据编号为空，请重新选单。",
                "pushbizdealbill cfm_apply_loanbill: success", "Error [1200]: 已存在下游贷款业务受理单据:IFM_BIZDEALBILL-");
        assertEquals("1y", Store.loadSingle("cfm_loanbill", 330L).getString("term"));
        assertEquals("A", status("cfm_apply_loanbill", 1201));
    }

    @Test
    void repaymentLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j8.txt"), "unsubmit cfm_repaymentbill: success", "audit cfm_repaymentbill: success", "notrepayamount: 150000",
                "payinterestamount: 3000", "repaymentid: 1700", "instprincipalamt=50000, rate=3.5",
                "unaudit cfm_repaymentbill: success", "Error [1701]: 最少有一条提款单分录。");
        assertEquals("A", status("cfm_repaymentbill", 1701));
        // After j8 the loan bill 330 must show notrepayamount 200000; the later j8ops assertion
        // expects 150000 for the same bill.
        assertEquals(0, Store.loadSingle("cfm_loanbill", 330L).getBigDecimal("notrepayamount").compareTo(new java.math.BigDecimal(200000)));
        contains(run("j8ops.txt"), "Error [1710]: 集团外数据不允许取消确认。", "e_sourcebillid=1710", "opened form cas_recbill",
                "已存在下游单据。cas_paybill", "notrepayamount: 120000", "cancelconfirm cfm_repaymentbill: success", "back cfm_repaymentbill: success",
                "Error [1712]: 保证金抵扣金额必须小于等于保证金剩余金额。", "cancelsuretyrepay cfm_repaymentbill: success", "e_buybackedamt=100000",
                "s_bank=#4100000000042 (CCB), s_loanamount=400000", "s_repayinst=600, s_convertintamt=600",
                "s_bank=#4100000000043 (BOC), s_loanamount=200000", "s_repayinst=300, s_convertintamt=300");
        assertEquals("yetreturn", Store.loadSingle("cfm_repaymentbill", 1711L).getString("confirmstatus"));
        // Same bill 330 re-checked after j8ops; compareTo keeps the check independent of the
        // stored scale.
        assertEquals(0, Store.loadSingle("cfm_loanbill", 330L).getBigDecimal("notrepayamount").compareTo(new java.math.BigDecimal(150000)));
        // signum returns 0 only for a zero value at any scale, so this asserts that the first
        // investor's e_buybackedamt on bond 1730 is zero without building a BigDecimal to compare
        // against.
        assertEquals(0, Store.loadSingle("cfm_loanbill_bond", 1730L).getDynamicObjectCollection("investor_entry").get(0)
                .getBigDecimal("e_buybackedamt").signum());
    }

    @Test
    void interestBillAndBatchAndRefusedSave() throws Exception {
        contains(run("j9.txt"), "audit cfm_interestbill: success", "lastpayinstdate: 2026-06-21", "delete cfm_interestbill: success",
                "Error [1601]: 请先选择一个提款单编号。", "submit cfm_intbill_batch_loan: success", "status=success",
                "audit cfm_intbill_batch_loan: success");
        assertEquals("A", status("cfm_interestbill", 1601));
        assertEquals("C", status("cfm_intbill_batch_loan", 1650));
        contains(run("j9ops.txt"), "unsubmit cfm_intbill_batch_loan: success", "intbillid=null", "predictinstamt=2177.78",
                "Error [1610]: 集团外数据不允许取消确认。", "writeoff cfm_interestbill: success", "writeoffamt: 600",
                "unwriteoff cfm_interestbill: success", "pushandsave2pay cfm_interestbill: success",
                "Error [1610]: 单据LX-010的可付款金额为0，不允许生成付款单。", "opened form cas_recbill",
                "opened form ifm_bizdealbill", "已存在下游单据。cas_paybill");
        assertEquals("C", status("cfm_interestbill", 1610));
        assertEquals("no_writeoff", Store.loadSingle("cfm_preinterestbill", 1620L).getString("writeoffstatus"));
    }

    @Test
    void extensionLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j11.txt"), "audit cfm_contractextendbill: success", "renewalexpiredate: 2027-06-30",
                "Error [1801]: 展期后到期日必须大于等于展期前到期日。", "unaudit cfm_contractextendbill: success",
                "push2extend cfm_extendapplybill: success");
        assertEquals("", status("cfm_contractextendbill", 1801));
        assertEquals(null, Store.loadSingle("cfm_loancontractbill", 1810L).getDate("renewalexpiredate"));
        // Store.load with null filters and -1 is asserted to return three extension bills after
        // j11.
        assertEquals(3, Store.load("cfm_contractextendbill", null, null, -1).size());
        contains(run("j11ops.txt"), "businessconfirm cfm_contractextendbill: success", "renewalexpiredate: 2027-09-30",
                "cancelconfirm cfm_contractextendbill: success", "由内部金融创建的贷款合同展期单，不允许反审核。",
                "back cfm_contractextendbill: success", "Error [1800]: 同源数据不允许取消确认。",
                "save cfm_extendapplybill: success, done for [1851]", "push2extend cfm_extendapplybill: success, done for [1851]");
        assertEquals(null, Store.loadSingle("cfm_loanbill", 1841L).getDate("renewalexpiredate"));
        assertEquals("yetreturn", Store.loadSingle("cfm_contractextendbill", 1803L).getString("confirmstatus"));
        // Finds the extension bill whose extendapplyf7 equals 1851 and requires that the first
        // match references rate id 1850; get(0) throws if no bill links to 1851, so the push in
        // j11ops must have created one.
        assertEquals(1850L, Store.load("cfm_contractextendbill", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("extendapplyf7", "=", 1851L)},
                null, -1).get(0).getDynamicObject("referencerate").getLong("id"));
    }

    @Test
    void rateAdjustingExtensionSubmitsWithRowWithoutPreviousExpiry() throws Exception {
        contains(run("m35c3.txt"), "submit cfm_contractextendbill: success, done for [1806]");
        // The extension bill 1806 must be at status B after its submit succeeds.
        assertEquals("B", status("cfm_contractextendbill", 1806));
    }

    @Test
    void unifyReturnLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j16.txt"), "unifyloanreturn_save cfm_loanbill: success", "u_loanbillid=#310", "e_generalrate=4",
                "audit cfm_loanbill: success", "unaudit cfm_loanbill: success", "Error [312]: 请维护统借统还信息。");
        assertEquals("A", status("cfm_loanbill", 312));
    }

    @Test
    void bizDealAuditSyncDrawAndRefusal() throws Exception {
        contains(run("j17.txt"), "audit ifm_bizdealbill: success", "sourcebilltype: ifm_loancontractbill",
                "Error [1901]: Status A: 审核 needs a bill in status B.");
        assertEquals("C", status("ifm_bizdealbill", 1900));
        // Takes the first ifm_loanbill record in the store and requires status C; an empty result
        // throws IndexOutOfBoundsException.
        assertEquals("C", Store.load("ifm_loanbill", null, null, -1).get(0).getString("billstatus"));
    }
    @Test
    void loanContractLifecycleAndRefusedSubmit() throws Exception {
        contains(run("j3.txt"), "unsubmit cfm_loancontractbill: success", "unaudit cfm_loancontractbill: success",
                "endcontract cfm_loancontractbill: success", "contractstatus: D", "Error [111]: 债权人不能为空。",
                "submit cfm_loancontractbill: success, done for [112]");
        assertEquals("C", status("cfm_loancontractbill", 110));
        assertEquals("A", status("cfm_loancontractbill", 111));
        contains(run("j3sync.txt"), "save cfm_loancontractbill: success", "Error [740]: 授信单关联的额度担保信息已被清空，请重新选择授信单。");
    }

    @Test
    void preInterestLifecycleWriteOffAndRefusedSubmit() throws Exception {
        contains(run("j10.txt"), "audit cfm_preinterestbill: success", "businessconfirm cfm_preinterestbill: success",
                "precorrect cfm_preinterestbill: success", "writeoffstatus: red_writeoff", "unaudit cfm_preinterestbill: success",
                "delete cfm_preinterestbill: success", "Error [1501]: 实际预提利息必须大于0。", "submit cfm_intbill_batch_pre: success",
                "audit cfm_intbill_batch_pre: success", "sourcebilltype: cfm_loanbill", "unaudit cfm_intbill_batch_pre: success");
        // Exactly one pre-interest bill must remain after j10 deletes one; j10ops later raises the
        // count to two.
        assertEquals(1, Store.load("cfm_preinterestbill", null, null, -1).size());
        assertEquals("A", status("cfm_preinterestbill", 1501));
        contains(run("j10ops.txt"), "correct cfm_preinterestbill: success", "nowriteoffamt: 330", "operatetype=supint",
                "操作类别为补提预提利息或冲销预提利息才允许进行撤销冲正操作。", "uncorrect: ok", "confirmstatus: yetreturn",
                "status=success", "Error [1560]: 所有的内部存款预提处理单已成功下推或未提交审核",
                "push cfm_intbill_batch_pre: success", "actpreinstamt: 280");
        // Bill 3000001530 must end with nowriteoffamt 310 after j10ops; compareTo ignores scale.
        assertEquals(0, Store.loadSingle("cfm_preinterestbill", 3000001530L).getBigDecimal("nowriteoffamt").compareTo(new java.math.BigDecimal(310)));
        assertEquals(2, Store.load("cfm_preinterestbill", null, null, -1).size());
    }

    @Test
    void iscPreInterestSaveLinksItsLoanBill() throws Exception {
        contains(run("j21isc.txt"), "save cfm_preinterestbill: success", "billhead_lk_sbillid=1510", "billhead_lk_sbillid=5000008400",
                "billhead_lk_sbillid=5000008401");
    }

    @Test
    void buyBackOverInvestorRefusesTheBillThatBuysBack() throws Exception {
        // The ids exceed Integer.MAX_VALUE (2147483901 > 2147483647), so the assertions below need
        // long literals with the L suffix; an int literal would not compile.
        contains(run("r2buyback.txt"), "submit cfm_repaymentbill_bond: FAILED, done for [2147483901]",
                "Error [2147483911]: 回售金额必须小于等于投资人的剩余可投资金额。");
        // The other bill in the submit, 2147483901, reaches status B while the refused 2147483911
        // is asserted at A.
        assertEquals("B", status("cfm_repaymentbill_bond", 2147483901L));
        assertEquals("A", status("cfm_repaymentbill_bond", 2147483911L));
    }

    @Test
    void preInterestDeleteChecksEveryBillOfTheBatch() throws Exception {
        // The "done for []" fragment expects an empty list of processed ids, and bill 1701 is
        // asserted to stay at status A.
        contains(run("r2preintdelete.txt"), "delete cfm_preinterestbill: FAILED, done for []",
                "Error [1701]: 只能从该提款/债券发行的最后一个暂存的利息预提单开始删除。");
        assertEquals("A", status("cfm_preinterestbill", 1701));
    }

    @Test
    void bondRepaymentsUnauditedTogetherShareTheLimit() throws Exception {
        // The unaudit reports FAILED, with bill 2147483921 asserted to remain at C while
        // 2147483931 is at A.
        contains(run("r2bondlimit.txt"), "unaudit cfm_repaymentbill_bond: FAILED, done for [2147483931]",
                "Error [2147483921]: 反审核失败，发行额度XE-R2可用额度不足，重新占用失败。");
        assertEquals("C", status("cfm_repaymentbill_bond", 2147483921L));
        assertEquals("A", status("cfm_repaymentbill_bond", 2147483931L));
    }

    @Test
    void feeShareUnAuditKeepsStraightShareLoanRate() throws Exception {
        // Both fee-share bills 1940 and 1941 appear in one unaudit run; their loan bills' irr
        // values are checked separately below.
        contains(run("r1feeshare.txt"), "unaudit cfm_loanfeeshare: success, done for [1940, 1941]");
        // Loan bills 1930 and 1931 must keep irr 4.6 and 5.1 after the unaudit, each compared with
        // compareTo so the stored scale does not matter.
        assertEquals(0, Store.loadSingle("cfm_loanbill", 1930L).getBigDecimal("irr").compareTo(new java.math.BigDecimal("4.6")));
        assertEquals(0, Store.loadSingle("cfm_loanbill", 1931L).getBigDecimal("irr").compareTo(new java.math.BigDecimal("5.1")));
    }

    @Test
    void extApplyRefusesLoanExtendedBeyondItsTerm() throws Exception {
        contains(run("r1extapply.txt"), "save cfm_extendapplybill: FAILED, done for []",
                "Error [1953]: 合同所选融资模型不允许展期期限超过借款期限, 提款单TK-952展期期限超过借款期限，请修改展期后到期日期。");
    }

    @Test
    void initBillOfInnerUnitWithoutCreditorNameSavesWithTheOthers() throws Exception {
        // Both bills 1300 and 13590 are listed as processed in one save, and 13590 is asserted at
        // status A.
        contains(run("m35b1.txt"), "save cfm_initbill: success, done for [1300, 13590]");
        assertEquals("A", status("cfm_initbill", 13590));
    }

    @Test
    void repaymentsConfirmedTogetherWriteOffEachInterestBillOnce() throws Exception {
        // The multi-line fragment requires nowriteoffamt, operatetype, writeoffstatus and
        // writeoffamt to be printed on consecutive indented lines, pinning a part write-off of
        // 2000 with 4000 left unwritten.
        contains(run("m35b2.txt"), "businessconfirm cfm_repaymentbill: success, done for [1791, 1792]",
                "nowriteoffamt: 4000\n    operatetype: preint\n    writeoffstatus: part_writeoff\n    writeoffamt: 2000");
    }
}
