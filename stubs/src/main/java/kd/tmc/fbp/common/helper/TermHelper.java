/*
 * Stand-in for the treasury base library's term and day-count arithmetic. Terms are written "1y2m3d" (parts optional).
 * Day counts run from a start day up to, not including, an end day.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.util.DateUtils;

public class TermHelper {

    private static final Pattern TERM = Pattern.compile("(?i)^(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?$");

    /** Whether the term is written as years, months and days ("1y", "6m", "1y2m15d"); tells the user if not. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        boolean right = term != null && !term.trim().isEmpty() && TERM.matcher(term.trim()).matches();
        if (!right && view != null) {
            view.showTipNotification("期限格式不正确，请按年月日录入，如1y2m3d。");
        }
        return right;
    }

    /** The date the term after the base date; null for a term that is not well written. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        Matcher m = term == null || baseDate == null ? null : TERM.matcher(term.trim());
        if (m == null || term.trim().isEmpty() || !m.matches()) {
            return null;
        }
        LocalDate d = DateUtils.date2LocalDate(baseDate);
        d = d.plusYears(part(m, 1)).plusMonths(part(m, 2)).plusDays(part(m, 3));
        return DateUtils.localDate2Date(d);
    }

    public static Date getDateByTerm(String term, Date startDate) {
        return getDateByBaseDate4ymd(term, startDate);
    }

    public static String getTerm_ymd(Date startDate, Date endDate) {
        return DateUtils.getDiff_ymd(startDate, endDate);
    }

    private static int part(Matcher m, int group) {
        return m.group(group) == null ? 0 : Integer.parseInt(m.group(group));
    }

    /** Days of the basis year: 365, 360, 252, or for actual/actual the length of the start date's year. */
    public static int getBasis_YearDay(Date startDate, Date endDate, BasisEnum basis) {
        if (basis == null) {
            return 365;
        }
        switch (basis) {
            case Actual_360:
            case Thirty_360:
                return 360;
            case Actual_Actual:
                return DateUtils.date2LocalDate(startDate).lengthOfYear();
            case Bus_252:
                return 252;
            default:
                return 365;
        }
    }

    /** Interest days from the start day up to the end day as the basis counts them (30/360, working days, actual). */
    public static int getBasis_BetweenDay(Date startDate, Date endDate, BasisEnum basis, DynamicObject[] workCalendars) {
        LocalDate s = DateUtils.date2LocalDate(startDate);
        LocalDate e = DateUtils.date2LocalDate(endDate);
        if (basis == BasisEnum.Thirty_360) {
            int d1 = Math.min(s.getDayOfMonth(), 30);
            int d2 = d1 == 30 && e.getDayOfMonth() == 31 ? 30 : e.getDayOfMonth();
            return 360 * (e.getYear() - s.getYear()) + 30 * (e.getMonthValue() - s.getMonthValue()) + d2 - d1;
        }
        if (basis == BasisEnum.Bus_252) {
            Long[] ids = workCalendars == null ? null : WorkCalendarHelper.calendarIds(Arrays.asList(workCalendars));
            Map<Date, Boolean> map = WorkCalendarHelper.getDateTypeMap(ids, startDate, DateUtils.getLastDay(endDate, 1));
            int days = 0;
            for (LocalDate d = s; d.isBefore(e); d = d.plusDays(1)) {
                Boolean work = map.get(DateUtils.localDate2Date(d));
                if (work != null ? work : d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    days++;
                }
            }
            return days;
        }
        return (int) ChronoUnit.DAYS.between(s, e);
    }

    /** The year fraction of the period under the basis (days / basis year), 10 places. */
    public static BigDecimal getBaseBasis(Date beginDate, Date endDate, BasisEnum basis, DynamicObject[] workCalendars) {
        return BigDecimal.valueOf(getBasis_BetweenDay(beginDate, endDate, basis, workCalendars))
                .divide(BigDecimal.valueOf(getBasis_YearDay(beginDate, endDate, basis)), 10, RoundingMode.HALF_UP);
    }

    public static CalcBasisInfo getBaseBasisInfo(Date beginDate, Date endDate, BasisEnum basis, Date startIntDate,
                                                 DynamicObject[] workCalendars) {
        CalcBasisInfo info = new CalcBasisInfo();
        info.setBasisAmt(getBaseBasis(beginDate, endDate, basis, workCalendars));
        return info;
    }

    /** A map's verdict on a day; a day the map does not know counts as working. */
    public static boolean isWorkDay(Map<Date, Boolean> workCalendarMap, Date date) {
        Boolean work = workCalendarMap == null ? null : workCalendarMap.get(DateUtils.truncateDate(date));
        return work == null || work;
    }

    /** The date moved off a non-working day of the calendars: forward to the next or backward to the previous working day. */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendars, Date date, AdjustMethodEnum method) {
        if (date == null || method == null || method == AdjustMethodEnum.no_adjust) {
            return date;
        }
        Map<Date, Boolean> map = WorkCalendarHelper.getDateTypeMap(WorkCalendarHelper.calendarIds(workCalendars),
                DateUtils.getLastDay(date, 40), DateUtils.getNextDay(date, 40));
        return adjust(map, DateUtils.truncateDate(date), method);
    }

    /** Each day from begin to end (both included) mapped to its adjusted day. */
    public static Map<Date, Date> callAdjustSettleDate(Map<Date, Boolean> workCalendarMap, Date begin, Date end,
                                                       AdjustMethodEnum method) {
        Map<Date, Date> result = new TreeMap<>();
        for (Date d = DateUtils.truncateDate(begin); !d.after(end); d = DateUtils.getNextDay(d, 1)) {
            result.put(d, method == null || method == AdjustMethodEnum.no_adjust ? d : adjust(workCalendarMap, d, method));
        }
        return result;
    }

    private static Date adjust(Map<Date, Boolean> map, Date date, AdjustMethodEnum method) {
        int step = method == AdjustMethodEnum.ad_backward ? -1 : 1;
        while (!isWorkDay(map, date)) {
            date = DateUtils.getNextDay(date, step);
        }
        return date;
    }
}
