package kd.tmc.cfm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.Launcher;

/**
 * The reports run from the launcher on the scripts and data in src/test/resources/reports: each report
 * once refused by its form plugin, then run on loan bills of several kinds (bank loans in two
 * currencies at 7.1, a syndicated loan, an entrusted loan, an internal loan) with their repayment,
 * interest and accrual bills. Table lines are compared with runs of spaces made single.
 */
public class ReportJobsTest {

    private static String run(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher launcher = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        launcher.runScript(Paths.get(ReportJobsTest.class.getResource("/reports/" + script).toURI()));
        String out = bytes.toString(StandardCharsets.UTF_8).replaceAll("(?m)^  +", "\u0000").replaceAll(" +", " ")
                .replaceAll(" +$|(?m) +$", "").replace("\u0000", "  ");
        assertEquals(0, launcher.errors(), out);
        return out;
    }

    private static void contains(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains("\n  " + line + "\n"), "missing \"" + line + "\" in:\n" + out);
        }
    }

    @Test
    public void averageInterestRate() throws Exception {
        String out = run("j30-avgrate.txt");
        contains(out, "[tip] 请选择折算币种。",
                // 200,000 USD at 7.1 for 306 of 366 days at 5%; Sub Co A: 3.5% on 1,000,000 then 600,000, 4% on the
                // syndicated 500,000, split 300,000 / 200,000 over its banks though it has no repayment
                "Head Co | | | | | | | | 1420000 | | 1187213.1148 | 59360.6557 | 5 | 1",
                "Sub Co A | | | | | | | | 2100000 | | 1081967.2131 | 39480.8743 | 3.649 | 1",
                "Sub Co A | LB-003 | Bank of B | Renminbi | 2024-05-10 | 2025-01-01 | 4 | 200000 | 200000 | 236 | 128961.7486 | 5158.4699 | 4 | 0",
                "Sub Co A | LB-001 | Bank of A | Renminbi | 2024-06-30 | 2025-01-01 | 3.5 | 600000 | 600000 | 185 | 303278.6885 | 10614.7541 | 3.5 | 0");
        // by an organisation view: the US dollar loan converted at 7.1, as by organisation
        contains(out.substring(out.indexOf("filter_orgview=16"), out.lastIndexOf("> report")),
                "Head Co | LB-002 | US Dollar | 7.1 | 1420000 | 1187213.1148");
        // filtered by currency: the US dollar loan alone
        String dollars = out.substring(out.lastIndexOf("> report"));
        contains(dollars, "Head Co | LB-002 | US Dollar | 1420000 | 1187213.1148", "(2 row(s))");
    }

    @Test
    public void loanBillInterestCalculation() throws Exception {
        String out = run("j31-intcalc.txt");
        contains(out, "[tip] 计息结束日期条件不能为空。",
                "LB-002 | Head Co | Bank of B | US Dollar | 5 | 2024-03-01 | 2024-12-31 | 306 | 200000 | 8500 | 60350 | 0",
                "| Sub Co A | | | | | | | | | 40138.89 | 1",
                "| | 合计 | | | | | | | | 100488.89 | 2");
        assertTrue(out.contains("[show Modal] ifm_intbill_detail VIEW {currency=2, loanbillid=1002, intdetail="), out);
        // data source finance lease: the lease alone
        contains(out.substring(out.lastIndexOf("> report")), "FL-001 | Sub Co A | 360000 | 9200", "(1 row(s))");
    }

    @Test
    public void enterpriseFinance() throws Exception {
        String out = run("j32-enterprisefinance.txt");
        contains(out, "[tip] 请选择数据来源。",
                "Sub Co A | EL-001 | Head Co | entrust | 300000 | 300000 | 4000 | 4000 | 300000 | 1.3115 | 0 | 1y",
                "Sub Co A | Renminbi | 300000 | 300000 | 300000 | 300000 | 查看详情",
                // by creditor as a tree: the lender's node named after the organisation
                "Head Co | 300000 | 300000 | 1");
        // the summary's track-detail button: the detail on the summary's filter
        int detail = out.indexOf("> report-open show=fincompanyname,loanbillno,fincreditorname,unpaidamt");
        contains(out.substring(detail, out.indexOf("> report ", detail)), "Sub Co A | EL-001 | Head Co | 300000");
        // the lender's node, the tree's last, opens the detail on the loan it lent
        contains(out.substring(out.lastIndexOf("> report-open")), "Sub Co A | EL-001 | Head Co | 300000", "(1 row(s))");
    }

    @Test
    public void internalFinance() throws Exception {
        String out = run("j33-internalfinance.txt");
        contains(out, "[tip] 请选择数据来源。",
                "Sub Co A | IL-001 | Group Settlement Center | Renminbi | 150000 | 150000 | 2500 | 150000 | 150000 | 0 | 1y",
                "Sub Co A | Renminbi | 150000 | 150000 | 150000 | 150000 | 查看详情",
                // no settlement center chosen after the lender nature was set
                "IL-001 | Group Settlement Center | 150000",
                // the settlement-center creditor picker lists the financial institutions of type 1
                "[show Modal] list bd_finorginfo lookup [finorgtype.type = '1', enable = '1'] {}",
                "id=402, number=SC, name=Group Settlement Center, finorgtype=451(SC), enable=1");
    }

    @Test
    public void loanDetail() throws Exception {
        String out = run("j34-loandetail.txt");
        contains(out, "[tip] 请选择统计维度",
                "100 | 2024 | 1 | 3 | 2024-03-01 | 1 | 0 | 1420000 | 0 | 0 | 1420000 | N | 1 | 0 | 1",
                "101 | 2024 | 2 | 99 | 2024年2季度小计 | 1 | 500000 | 0 | 150000 | 0 | 650000 | Y | 1 | 0 | 1",
                "101 | 2024 | 9 | 99 | 2024年合计 | 1 | 1500000 | 0 | 150000 | 0 | 1650000 | Y | 1 | 0 | 1",
                // the US dollar picked as the one loan currency: counted in dollars
                "100 | 2024-03-01 | 2 | 200000 | N", "100 | 2024年合计 | 2 | 200000 | Y");
    }

    @Test
    public void loanSummary() throws Exception {
        String out = run("j35-loansum.txt");
        contains(out, "[tip] 请选择统计币种",
                "Short-term loan | Sub Co A | 0 | 0 | 1500000 | 150000 | 1650000 | 0 | 1",
                "Short-term loan | Head Co | 300000 | 1420000 | 0 | 0 | 1720000 | 0 | 1");
    }

    @Test
    public void preInterest() throws Exception {
        String out = run("j36-preinterest.txt");
        contains(out, "[tip] 请选择预提截止日期。",
                "Sub Co A | EL-001 | ECT-001 | Head Co | 2024-07-01 | 2024-12-31 | 3000 | 1000 | 2000 | 300000 | 4.2 | 1");
    }

    @Test
    public void repayment() throws Exception {
        String out = run("j37-repayment.txt");
        contains(out, "[tip] 请选择统计币种",
                "2026年1季度小计 | 2026年小计 | 2026年03月小计 | Head Co | Bank of B | LB-002 | US Dollar | 2026-03-01 | 偿还本金 | 200000 | 1420000 | 0 | 0",
                "| | | | | | | | 合计 | | 2420000 | 0 |",
                "Sub Co A | Renminbi | Bank of A | 1000000 | 1000000 | 0 | 查看详情",
                "| | 合计 | | 2420000 | 2 |",
                "Head Co | Bank of B | US Dollar | 200000 | 1420000",
                // the detail report opened from Sub Co A's row shows only its plan rows
                "2024年2季度小计 | Sub Co A | LB-001 | 2024-06-30 | 400000 | 0",
                "2025年1季度小计 | Sub Co A | LB-001 | 2025-01-15 | 600000 | 0", "(2 row(s))",
                // the summary's query-detail button: the detail on the summary's filter, both companies
                "Head Co | LB-002 | 2026-03-01 | 1420000", "Sub Co A | LB-001 | 2025-01-15 | 600000");
    }

    @Test
    public void repaymentSummaryAsTree() throws Exception {
        String out = run("j37-tree.txt");
        // without the total row, the last node (Sub Co A) opens the detail on its plan rows
        contains(out.substring(out.indexOf("examount,isgroupnode\n"), out.indexOf("> load bankcate.json")),
                "Sub Co A | LB-001 | Renminbi | 2024-06-30 | 400000", "Sub Co A | LB-005 | US Dollar | 2026-07-01 | 50000");
        // Head Co's root node sums both companies; its own node, then Sub Co A's node (LB-005: 50,000 USD at 7.1)
        contains(out, "Head Co | | | 2988000 | 1", "Head Co | | | 1633000 | 1", "Head Co | US Dollar | Bank of A | 213000 | 0",
                "Sub Co A | | | 1355000 | 1", "Sub Co A | US Dollar | Bank of A | 355000 | 0",
                // Sub Co A's node opens the detail report on its plan rows alone
                "Sub Co A | LB-001 | Renminbi | 2024-06-30 | 400000", "Sub Co A | LB-005 | US Dollar | 2026-07-01 | 50000", "(3 row(s))",
                // by bank category: the drill-down from Sub Co A's Renminbi row of bank group A
                "Sub Co A | Renminbi | Bank group A | 1000000", "Sub Co A | LB-001 | Bank of A | Renminbi | 2025-01-15 | 600000", "(2 row(s))");
    }

    @Test
    public void tradeFinance() throws Exception {
        String out = run("j38-tradefinance.txt");
        contains(out, "[tip] 请选择数据来源。",
                "Head Co | LB-002 | Bank of B | US Dollar | 200000 | 0 | 200000 | 6000 | 0 | 5 | 1420000 | 1420000 | 0 | 2y",
                "Sub Co A | LB-001 | Bank of A | Renminbi | 1000000 | 400000 | 600000 | 25000 | 17500 | 3.5 | 1000000 | 600000 | 0 | 1y",
                "Sub Co A | LB-003 | Bank of B | Renminbi | 200000 | 0 | 200000 | 4000 | 4000 | 4 | 200000 | 200000 | 0 | 3y",
                "Sub Co A | IL-001 | Group Settlement Center | Renminbi | 150000 | 0 | 150000 | 2500 | 0 | | 150000 | 150000 | 0 | 1y",
                "Sub Co A | | | | | | | | | | 1650000 | 1250000 | 1 | 小计",
                "| | | | | | | | | | 3070000 | 2670000 | 2 | 合计",
                "Head Co | US Dollar | 200000 | 200000 | 1420000 | 1420000 | 查看详情");
        // filtered by currency: the US dollar loan alone
        contains(out.substring(out.lastIndexOf("> report")), "Head Co | LB-002 | US Dollar | 200000", "(1 row(s))");
    }

    @Test
    public void drillDownToTheRowsCompanyAndCurrency() throws Exception {
        String out = run("drill-rows.txt");
        // from Sub Co A's US dollar rows: not its Renminbi loans, nor Head Co's US dollar loan from Bank of A
        contains(out, "Sub Co A | LB-005 | US Dollar | 2026-07-01 | 50000", "Sub Co A | LB-005 | US Dollar | 50000");
        assertTrue(!out.contains("LB-001 |") && !out.contains("LB-006 |") && !out.contains("(2 row(s))"), out);
    }

    @Test
    public void creditorFilter() throws Exception {
        String out = run("j39-creditor.txt");
        contains(out, "[tip] 请先选择债权人类型。", "(5 row(s))", "(3 row(s))");
        // the repayment detail's picker: Bank of A picked, its plan rows alone
        int picked = out.indexOf("> report-search show=finorginfo");
        String repay = out.substring(picked, out.indexOf("> report ", picked));
        contains(repay, "Bank of A | LB-003 | 2027-05-10 | 300000", "(3 row(s))");
        assertTrue(!repay.contains("Bank of B"), repay);
        // Bank of A picked in the creditor picker: the search again lists just its loans
        contains(out.substring(out.lastIndexOf("> report-search")), "LB-003 | Bank of A", "(3 row(s))");
        assertTrue(!out.substring(out.lastIndexOf("> report")).contains("Bank of B"), out);
    }

    @Test
    public void averageRateSummaryAddsShortAndLongTerms() throws Exception {
        String out = run("r61-avgsum.txt");
        // Sub Co A's weight amounts add its short LB-001's to its long LB-003's, and the total counts both
        contains(out, "Sub Co A | 1600000 | 0.7652", "合计 | 1800000 | 0.7733",
                // Head Co has no short-term loan: its short columns are 0 and its total rate is still worked out
                "Head Co | 0 | 0 | 5");
    }

    @Test
    public void interestCalculationSyndicatedWithoutBeginDate() throws Exception {
        String out = run("r62-intcalc.txt");
        // LB-003's 13,111.11 interest shared 3:2 by its banks, each on its own share
        contains(out, "LB-003 | Bank of A | 300000 | 7866.666", "LB-003 | Bank of B | 200000 | 5244.444");
    }

    @Test
    public void tradeFinanceWithNoDataSourceQueried() throws Exception {
        String out = run("r63-tradefin.txt");
        contains(out, "fincompanyname | loanbillno | drawamount", "(0 row(s))");
    }
}
