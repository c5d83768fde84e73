/* Stand-in for the treasury base library's list utilities. */
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /** Cuts a list into consecutive pieces of at most size elements. */
    public static <T> List<List<T>> splitList(List<T> list, long size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null) {
            return parts;
        }
        int step = (int) Math.max(1, size);
        for (int i = 0; i < list.size(); i += step) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + step))));
        }
        return parts;
    }

    /** "1,3,12" (blank parts skipped) as integers, sorted ascending. */
    public static List<Integer> strToIntList(String text) {
        List<Integer> result = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    result.add(Integer.valueOf(part.trim()));
                }
            }
        }
        result.sort(null);
        return result;
    }
}
