/*
 * Tests interest calculation, repayment plan generation, work calendar adjustment and reference
 * rate lookup by calling InterestCalcHelper, LoanBillRepayPlanHelper, CfmBillCommonHelper and
 * CfmRateAdjustHelper on DynamicObjects built in memory. loanBill makes the standard loan. product
 * attaches interest rules to it. january runs callInt over January 2024 with a given repay list.
 * Schemes, calendars and reference rates go to the Store through SaveServiceHelper, so the helpers
 * can load them by reference. The Store is cleared before each test. Most expected values are
 * worked out from 1,000,000 × 3.65% / 365, which is 100 a day.
 */
package kd.tmc.cfm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;

/** The interest, repayment plan, calendar, rate and term rules of the base library, through the project's callers. */
public class InterestCalcHelperTest {

    /**
     * Runs before every test, so schemes, calendars and rates saved by one test are gone before
     * the next test loads by reference.
     */
    @BeforeEach
    public void clearStore() {
        Store.clear();
    }

    private static Date d(String day) {
        return DateUtils.stringToDate(day, "yyyy-MM-dd");
    }

    /**
     * A BigDecimal built from a string keeps its written scale, so n("3000.00") and n("3000") are
     * not equal under assertEquals; tests that only care about the value use compareTo instead.
     */
    private static BigDecimal n(String value) {
        return new BigDecimal(value);
    }

    /** A 1,000,000 loan from 2024-01-01 to 2024-12-31, rates as (effective day, rate) pairs. */
    private static DynamicObject loanBill(String... rates) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("id", 7001L);
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("id", 1L);
        // Two decimal places for the currency; every interest amount asserted in this file carries
        // two decimals, such as 3000.00.
        currency.set("amtprecision", 2);
        bill.set("currency", currency);
        bill.set("drawamount", n("1000000"));
        bill.set("notrepayamount", n("1000000"));
        bill.set("bizdate", d("2024-01-01"));
        bill.set("startintdate", d("2024-01-01"));
        bill.set("expiredate", d("2024-12-31"));
        bill.set("repaymentway", "dqhbdqhx");
        bill.set("settleintmode", "gdpljx");
        bill.set("basis", "Actual_365");
        bill.set("ratesign", "+");
        // Reads the varargs as (day, rate) pairs, adding one rateadjust_entry row per pair; an odd
        // count makes rates[i + 1] throw, and no arguments leaves the bill without any rate rows.
        for (int i = 0; i < rates.length; i += 2) {
            DynamicObject row = bill.getDynamicObjectCollection("rateadjust_entry").addNew();
            row.set("ra_effectdate", d(rates[i]));
            row.set("ra_yearrate", n(rates[i + 1]));
        }
        return bill;
    }

    /**
     * Attaches a product factory carrying the interest head/tail rule, the principal rule and the
     * rounding rule, which the interest calculation reads from the bill.
     */
    private static void product(DynamicObject bill, String htRule, String principleRule, String roundRule) {
        DynamicObject factory = BusinessDataServiceHelper.newDynamicObject("cfm_productfactory");
        factory.set("intheadtailrule", htRule);
        factory.set("intcapitalrule", principleRule);
        factory.set("introundrule", roundRule);
        bill.set("productfactory", factory);
    }

    /**
     * Builds a request for 2024-01-01 to 2024-01-31 from the bill and replaces its repay list with
     * the given repayments before calculating; preInt is passed straight through.
     */
    private static IntBillExtInfo january(DynamicObject bill, boolean preInt, PlanCallResult... repays) {
        InterestCalcRequest request = InterestCalcRequest.build(bill, d("2024-01-01"), d("2024-01-31"), preInt);
        request.setRepayList(new ArrayList<>(Arrays.asList(repays)));
        return InterestCalcHelper.callInt(request);
    }

    /**
     * A PlanCallResult with only day, principal and payInt set; the calendar test reuses it as a
     * plain dated entry.
     */
    private static PlanCallResult repay(String day, String amount, boolean payInt) {
        PlanCallResult r = new PlanCallResult();
        r.setBizDate(d(day));
        r.setPrinciple(n(amount));
        r.setPayInt(payInt);
        return r;
    }

    /**
     * Interest amounts of the detail rows, kept in the order callInt returned them.
     */
    private static List<BigDecimal> amounts(IntBillExtInfo bill) {
        List<BigDecimal> list = new ArrayList<>();
        for (IntBillDetailInfo row : bill.getDetails()) {
            list.add(row.getAmount());
        }
        return list;
    }

    @Test
    public void oneRowIsPrincipalTimesRateTimesDaysOverBasis() {
        // 1,000,000 × 3.65% × 30 / 365 = 3000.00, and the single row runs 30 days ending
        // 2024-01-30. Turning the amount back into a yearly rate gives 3.650000 again.
        IntBillExtInfo bill = january(loanBill("2023-12-01", "3.65"), false);
        assertEquals(n("3000.00"), bill.getAmount());
        IntBillDetailInfo row = bill.getDetails().get(0);
        assertEquals(30, row.getDays());
        assertEquals(365, row.getBasisDay());
        assertEquals(d("2024-01-30"), row.getEndDate());
        assertEquals(n("3.650000"), bill.calcIntYearRate(bill.getAmount()));
    }

    @Test
    public void aRateChangeStartsANewRow() {
        // The new rate splits the month at 16 January: 15 days × 100 = 1500.00 at 3.65%, then 15
        // days at 7.30% = 3000.00, 4500.00 in all.
        IntBillExtInfo bill = january(loanBill("2023-12-01", "3.65", "2024-01-16", "7.30"), false);
        assertEquals(Arrays.asList(n("1500.00"), n("3000.00")), amounts(bill));
        assertEquals(d("2024-01-16"), bill.getDetails().get(1).getBeginDate());
        assertEquals(n("4500.00"), bill.getAmount());
    }

    @Test
    public void repaymentsLowerThePrincipal() {
        // from the repayment day on; when its interest was settled with it, for the whole period
        IntBillExtInfo bill = january(loanBill("2023-12-01", "3.65"), false, repay("2024-01-11", "400000", false));
        // 10 days on 1,000,000 = 1000.00, then 20 days on 600,000 at 60 a day = 1200.00, with the
        // second row showing the reduced principal.
        assertEquals(Arrays.asList(n("1000.00"), n("1200.00")), amounts(bill));
        assertEquals(n("600000"), bill.getDetails().get(1).getPrinciple());
        bill = january(loanBill("2023-12-01", "3.65"), false, repay("2024-01-11", "400000", true));
        // With payInt set, all 30 days are charged on 600,000: 30 × 60 = 1800.00 in one row.
        assertEquals(Collections.singletonList(n("1800.00")), amounts(bill));
        DynamicObject begin = loanBill("2023-12-01", "3.65");
        // With the "beginbalance" principal rule, the whole month is charged on the opening
        // 1,000,000 despite the repayment, giving 3000.00.
        product(begin, "headnotail", "beginbalance", "round");
        assertEquals(n("3000.00"), january(begin, false, repay("2024-01-11", "400000", false)).getAmount());
    }

    @Test
    public void repaymentPlanSplitsTheBalanceOverTheSchemeDates() {
        // The scheme is saved so the plan generator can load it through the bill's stageplan
        // reference.
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("cfm_repayagingcheme");
        scheme.set("period", "6");
        scheme.set("offetday", "1");
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        DynamicObject bill = loanBill("2023-12-01", "6");
        bill.set("drawamount", n("100000"));
        bill.set("expiredate", d("2024-04-01"));
        bill.set("repaymentway", "debj");
        bill.set("stageplan", scheme);
        // For a 100,000 loan ending 2024-04-01, three instalments are produced. The first is due
        // 2024-02-01, 100,000 / 3 rounds to 33333.33 and the last takes the remaining cent,
        // 33333.34.
        LoanBillRepayPlanHelper.autoGenRepayPlan(bill);
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("repayplan_entry");
        assertEquals(3, plan.size());
        assertEquals(d("2024-02-01"), plan.get(0).getDate("exrepaymentdate"));
        assertEquals(n("33333.33"), plan.get(0).getBigDecimal("exdrawamount"));
        assertEquals(n("33333.34"), plan.get(2).getBigDecimal("exdrawamount"));
        // With a fixed repayment of 40,000 the earlier instalments take 40,000 each and the last
        // gets the rest, 20,000. plan is not fetched again, so the check reads the collection
        // object fetched before regeneration.
        bill.set("fixedRepayAmount", n("40000"));
        LoanBillRepayPlanHelper.autoGenRepayPlan(bill);
        assertEquals(n("20000"), plan.get(2).getBigDecimal("exdrawamount"));
    }

    @Test
    public void interestPlanFollowsTheSettlementScheme() {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("cfm_inscheme");
        // Settling on the 20th of March, June, September and December gives four dates in 2024,
        // plus the expiry day, 2024-12-31: five periods.
        scheme.set("intereststpd", "quarter");
        scheme.set("intereststmh", "3,6,9,12");
        scheme.set("intereststday", "20");
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        DynamicObject bill = loanBill("2023-12-01", "3.65");
        bill.set("interestsettledplan", scheme);
        Pair<BigDecimal, List<IntBillExtInfo>> plan = InterestCalcHelper.callIntPlan(bill);
        List<IntBillExtInfo> periods = plan.getRight();
        assertEquals(5, periods.size());
        assertEquals(d("2024-03-20"), periods.get(0).getBizDate());
        // First period 1 January to 20 March 2024: 31 + 29 + 19 = 79 days × 100 = 7900.00. The
        // year total covers 365 days × 100 = 36500.00.
        assertEquals(n("7900.00"), periods.get(0).getAmount());
        assertEquals(d("2024-12-31"), periods.get(4).getBizDate());
        assertEquals(n("36500.00"), plan.getLeft());
    }

    @Test
    public void equalInstalmentsAmortiseTheLoan() {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("cfm_repayagingcheme");
        scheme.set("period", "6");
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        // 120,000 at 6% over twelve monthly periods. The first interest is 120,000 × 0.5% =
        // 600.00. The level payment 120,000 × 0.005 / (1 − 1.005^−12) ≈ 10327.97 leaves 9727.97 of
        // principal. The principal rows must add up to exactly 120,000.00, and interest totals
        // 3935.66.
        DynamicObject bill = loanBill("2023-12-01", "6");
        bill.set("drawamount", n("120000"));
        bill.set("repaymentway", "debx");
        bill.set("stageplan", scheme);
        bill.set("bizdate", d("2024-01-15"));
        bill.set("startintdate", d("2024-01-15"));
        bill.set("expiredate", d("2025-01-15"));
        LoanBillRepayPlanHelper.autoGenRepayPlan(bill);
        Pair<BigDecimal, List<IntBillExtInfo>> plan = InterestCalcHelper.callIntPlan(bill);
        List<IntBillExtInfo> periods = plan.getRight();
        assertEquals(12, periods.size());
        assertEquals(n("600.00"), periods.get(0).getAmount());
        assertEquals(n("9727.97"), periods.get(0).getDetails().get(0).getPrinciple());
        BigDecimal principal = BigDecimal.ZERO;
        for (IntBillExtInfo period : periods) {
            principal = principal.add(period.getDetails().get(0).getPrinciple());
        }
        assertEquals(n("120000.00"), principal);
        assertEquals(n("3935.66"), plan.getLeft());
    }

    @Test
    public void workCalendarsMoveDatesOffHolidays() {
        // Only 17 June 2024, a Monday, is marked as a non-working day in this calendar.
        DynamicObject calendar = BusinessDataServiceHelper.newDynamicObject("bd_workcalendar");
        DynamicObject holiday = calendar.getDynamicObjectCollection("days").addNew();
        holiday.set("date", d("2024-06-17"));
        holiday.set("workday", false);
        SaveServiceHelper.save(new DynamicObject[]{calendar});
        // The calendar is wrapped in a row under fbasedataid, which is the collection shape
        // WorkCalendarAdjustParam.build receives.
        DynamicObjectCollection calendars = new DynamicObjectCollection();
        DynamicObject row = new DynamicObject();
        row.set("fbasedataid", calendar);
        calendars.add(row);
        List<PlanCallResult> dates = new ArrayList<>(Arrays.asList(repay("2024-06-15", "1", false), repay("2024-06-16", "2", false)));
        List<PlanCallResult> forward = InterestCalcHelper.updatePlanListByAdjustRule(dates,
                WorkCalendarAdjustParam.build(calendars, AdjustMethodEnum.ad_forward));
        // Saturday 15 and Sunday 16 June both move forward past the Monday holiday to Tuesday 18
        // June, and the two entries end up as one.
        assertEquals(1, forward.size());
        assertEquals(d("2024-06-18"), forward.get(0).getBizDate());
        // two working days before Tuesday 18 June: Monday 17 is a holiday, so Thursday 13 June
        assertEquals(d("2024-06-13"), CfmBillCommonHelper.getLastDayByWorkCalendar(calendars, 2, d("2024-06-18"), 1));
    }

    @Test
    public void referenceRatesComeFromStoredMarketData() {
        // Reference rate rows: 3.45 from 2024-01-01 and 3.95 from 2024-02-20. The loan has no rate
        // rows of its own and floats +50 basis points (ratesign "+" comes from loanBill).
        DynamicObject refer = BusinessDataServiceHelper.newDynamicObject("tbd_referrate");
        refer.set("number", "LPR1Y");
        DynamicObjectCollection rates = refer.getDynamicObjectCollection("rates");
        DynamicObject r1 = rates.addNew();
        r1.set("ratedate", d("2024-01-01"));
        r1.set("rate", n("3.45"));
        DynamicObject r2 = rates.addNew();
        r2.set("ratedate", d("2024-02-20"));
        r2.set("rate", n("3.95"));
        SaveServiceHelper.save(new DynamicObject[]{refer});
        DynamicObject bill = loanBill();
        bill.set("referencerate", refer);
        bill.set("ratefloatpoint", n("50"));
        // 3.45 + 0.50 = 3.95 on 19 February, 3.95 + 0.50 = 4.45 on 1 March, and 0 before the first
        // rate row; compareTo ignores scale.
        assertEquals(0, n("3.95").compareTo(CfmRateAdjustHelper.getLoanDateYearRate(bill, d("2024-02-19"))));
        assertEquals(0, n("4.45").compareTo(CfmRateAdjustHelper.getLoanDateYearRate(bill, d("2024-03-01"))));
        assertEquals(0, BigDecimal.ZERO.compareTo(CfmRateAdjustHelper.getLoanDateYearRate(bill, d("2023-12-31"))));
    }
}
