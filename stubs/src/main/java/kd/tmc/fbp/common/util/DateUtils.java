/* Stand-in for the treasury base library's date arithmetic (days, months, periods, formats). Dates are local days at 00:00. */
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateUtils {

    public static LocalDate date2LocalDate(Date date) {
        // via getTime(): java.sql dates refuse toInstant()
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date for "no end": 2999-12-31. */
    public static Date getCommonMaxDate() {
        return localDate2Date(LocalDate.of(2999, 12, 31));
    }

    public static Date getCurrentDate() {
        return localDate2Date(today());
    }

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The day of the date at its first moment (isBegin) or at 23:59:59. */
    public static Date getDataFormat(Date date, boolean isBegin) {
        if (date == null) {
            return null;
        }
        LocalDate day = date2LocalDate(date);
        return isBegin ? localDate2Date(day)
                : Date.from(day.atTime(LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Days from begin to end counting both ends: the same day gives 1, the next day 2. */
    public static int getDiffDays(Date begin, Date end) {
        return (int) ChronoUnit.DAYS.between(date2LocalDate(begin), date2LocalDate(end)) + 1;
    }

    /** The term between two dates as whole years, months and days, e.g. "1y2m3d"; see TermHelper. */
    public static String getDiff_ymd(Date begin, Date end) {
        if (begin == null || end == null) {
            return null;
        }
        LocalDate b = date2LocalDate(begin);
        LocalDate e = date2LocalDate(end);
        long months = ChronoUnit.MONTHS.between(b, e);
        long days = ChronoUnit.DAYS.between(b.plusMonths(months), e);
        StringBuilder term = new StringBuilder();
        if (months / 12 != 0) {
            term.append(months / 12).append('y');
        }
        if (months % 12 != 0) {
            term.append(months % 12).append('m');
        }
        if (days != 0 || term.length() == 0) {
            term.append(days).append('d');
        }
        return term.toString();
    }

    public static Date getFirstDateOfNextMonth(Date date) {
        return localDate2Date(date2LocalDate(date).plusMonths(1).withDayOfMonth(1));
    }

    public static Date getFirstDayOfCurMonth() {
        return localDate2Date(today().withDayOfMonth(1));
    }

    public static Date getFirstDayOfCurYear() {
        return localDate2Date(today().withDayOfYear(1));
    }

    public static Date getFirstDayOfMonth(Date date) {
        return localDate2Date(date2LocalDate(date).withDayOfMonth(1));
    }

    /** Monday of the date's week. */
    public static Date getFirstDayOfWeek(Date date) {
        return localDate2Date(date2LocalDate(date).with(DayOfWeek.MONDAY));
    }

    public static Date getFirstSeasonDate(Date date) {
        LocalDate d = date2LocalDate(date);
        return localDate2Date(LocalDate.of(d.getYear(), (d.getMonthValue() - 1) / 3 * 3 + 1, 1));
    }

    public static Date getFirstYearDate(Date date) {
        return localDate2Date(date2LocalDate(date).withDayOfYear(1));
    }

    /** Last day of the month that lies the given number of months from the date's month. */
    public static Date getLastDateOfAnyMonth(Date date, int months) {
        LocalDate d = date2LocalDate(date).plusMonths(months);
        return localDate2Date(d.withDayOfMonth(d.lengthOfMonth()));
    }

    public static Date getLastDateOfNextMonth(Date date) {
        return getLastDateOfAnyMonth(date, 1);
    }

    /** The date the given number of days before. */
    public static Date getLastDay(Date date, int days) {
        return getNextDay(date, -days);
    }

    public static Date getLastDayOfCurMonth() {
        return getLastDayOfMonth(getCurrentDate());
    }

    public static Date getLastDayOfCurYear() {
        return localDate2Date(LocalDate.of(today().getYear(), 12, 31));
    }

    public static Date getLastDayOfMonth(Date date) {
        return getLastDateOfAnyMonth(date, 0);
    }

    /** The date the given number of months before. */
    public static Date getLastMonth(Date date, int months) {
        return getNextMonth(date, -months);
    }

    public static Date getLastSeasonDate(Date date) {
        LocalDate first = date2LocalDate(getFirstSeasonDate(date)).plusMonths(2);
        return localDate2Date(first.withDayOfMonth(first.lengthOfMonth()));
    }

    /** The date the given number of years before. */
    public static Date getLastYear(Date date, int years) {
        return getNextYear(date, -years);
    }

    /** Last day of the date's year. */
    public static Date getLastYearDate(Date date) {
        return localDate2Date(LocalDate.of(date2LocalDate(date).getYear(), 12, 31));
    }

    /** Last moment of the date's month. */
    public static Date getMaxMonthDate(Date date) {
        return getDataFormat(getLastDayOfMonth(date), false);
    }

    /** Last moment of the date's week (Sunday). */
    public static Date getMaxWeekDate(Date date) {
        return getDataFormat(localDate2Date(date2LocalDate(date).with(DayOfWeek.SUNDAY)), false);
    }

    public static Date getMinMonthDate(Date date) {
        return getFirstDayOfMonth(date);
    }

    /** The date the given number of days later, at 00:00. */
    public static Date getNextDay(Date date, int days) {
        return date == null ? null : localDate2Date(date2LocalDate(date).plusDays(days));
    }

    /** The same day the given number of months later (the month end when the month is shorter). */
    public static Date getNextMonth(Date date, int months) {
        return localDate2Date(date2LocalDate(date).plusMonths(months));
    }

    public static Date getNextWeekMonday(Date date) {
        return localDate2Date(date2LocalDate(date).with(DayOfWeek.MONDAY).plusWeeks(1));
    }

    public static Date getNextYear(Date date, int years) {
        return localDate2Date(date2LocalDate(date).plusYears(years));
    }

    public static Date getQuarterEnd(Date date) {
        return getLastSeasonDate(date);
    }

    /** Monday and Sunday of the current week, as "beginDate" and "endDate". */
    public static Map<String, Object> getWeekDate() {
        Map<String, Object> week = new HashMap<>(2);
        week.put("beginDate", getFirstDayOfWeek(getCurrentDate()));
        week.put("endDate", localDate2Date(today().with(DayOfWeek.SUNDAY)));
        return week;
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && date2LocalDate(a).equals(date2LocalDate(b));
    }

    /** The parsed date, or null for empty or unparsable text. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : localDate2Date(date2LocalDate(date));
    }
}
