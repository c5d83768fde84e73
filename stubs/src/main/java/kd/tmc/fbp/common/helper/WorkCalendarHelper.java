/*
 * Stand-in for the treasury base library's work calendars. A calendar (bd_workcalendar) treats Monday to Friday as
 * working days; its entry "days" lists exceptions (date, workday). With several calendars a day works only if it
 * works in all of them.
 */
package kd.tmc.fbp.common.helper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class WorkCalendarHelper {

    /** Every day from start to end (both included) mapped to whether it is a working day; empty without calendars. */
    public static Map<Date, Boolean> getDateTypeMap(Long[] wcIds, Date start, Date end) {
        Map<Date, Boolean> map = new TreeMap<>();
        List<Map<LocalDate, Boolean>> calendars = loadExceptions(wcIds);
        if (calendars.isEmpty() || start == null || end == null) {
            return map;
        }
        LocalDate last = DateUtils.date2LocalDate(end);
        for (LocalDate d = DateUtils.date2LocalDate(start); !d.isAfter(last); d = d.plusDays(1)) {
            boolean work = true;
            for (Map<LocalDate, Boolean> exceptions : calendars) {
                Boolean w = exceptions.get(d);
                work &= w != null ? w : d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
            }
            map.put(DateUtils.localDate2Date(d), work);
        }
        return map;
    }

    /** Whether the date works in the calendars of the multi-select rows; true without calendars. */
    public static boolean isWorkDay(DynamicObjectCollection workCalendars, Date date) {
        Map<Date, Boolean> map = getDateTypeMap(calendarIds(workCalendars), date, date);
        return map.getOrDefault(DateUtils.truncateDate(date), true);
    }

    /** The calendar ids of multi-select rows (fbasedataid) or of calendars themselves; null when there are none. */
    public static Long[] calendarIds(List<DynamicObject> workCalendars) {
        if (workCalendars == null || workCalendars.isEmpty()) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : workCalendars) {
            Object cal = row.get("fbasedataid");
            if (cal instanceof DynamicObject) {
                ids.add(((DynamicObject) cal).getLong("id"));
            } else if (cal != null) {
                ids.add(Long.valueOf(cal.toString()));
            } else {
                ids.add(row.getLong("id"));
            }
        }
        return ids.toArray(new Long[0]);
    }

    private static List<Map<LocalDate, Boolean>> loadExceptions(Long[] wcIds) {
        List<Map<LocalDate, Boolean>> calendars = new ArrayList<>();
        if (wcIds == null) {
            return calendars;
        }
        for (Long id : wcIds) {
            DynamicObject cal = id == null ? null : BusinessDataServiceHelper.loadSingleFromCache(id, "bd_workcalendar");
            if (cal == null) {
                continue;
            }
            Map<LocalDate, Boolean> exceptions = new HashMap<>();
            for (DynamicObject day : cal.getDynamicObjectCollection("days")) {
                exceptions.put(DateUtils.date2LocalDate(day.getDate("date")), day.getBoolean("workday"));
            }
            calendars.add(exceptions);
        }
        return calendars;
    }
}
