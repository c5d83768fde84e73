/* Stand-in for the treasury base library's helper that compares data objects field by field. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectCompareHelper {

    public static Map<String, Object> dynamicObj2Map(DynamicObject obj) {
        return dynamicObj2Map(obj, false);
    }

    /** Field values by name; a reference as its id; entries (as lists of such maps) only withEntries. */
    public static Map<String, Object> dynamicObj2Map(DynamicObject obj, boolean withEntries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.rawValues().entrySet()) {
            Object value = obj.get(e.getKey());
            if (value instanceof DynamicObjectCollection) {
                if (withEntries) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    ((DynamicObjectCollection) value).forEach(r -> rows.add(dynamicObj2Map(r, true)));
                    map.put(e.getKey(), rows);
                }
            } else {
                map.put(e.getKey(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return map;
    }

    /** The keys of both maps whose values differ, each with [left value, right value] (a key of one side only is no difference). */
    public static Map<String, List<Object>> entriesDiffering(Map<String, Object> left, Map<String, Object> right) {
        Map<String, List<Object>> diff = new HashMap<>();
        Set<String> keys = new LinkedHashSet<>(left.keySet());
        keys.retainAll(right.keySet());
        for (String key : keys) {
            Object l = left.get(key);
            Object r = right.get(key);
            if (!same(l, r)) {
                diff.put(key, Arrays.asList(l, r));
            }
        }
        return diff;
    }

    private static boolean same(Object l, Object r) {
        if (l instanceof DynamicObject) {
            l = ((DynamicObject) l).getPkValue();
        }
        if (r instanceof DynamicObject) {
            r = ((DynamicObject) r).getPkValue();
        }
        if (l instanceof BigDecimal && r instanceof BigDecimal) {
            return ((BigDecimal) l).compareTo((BigDecimal) r) == 0;
        }
        if ((l == null || "".equals(l)) && (r == null || "".equals(r))) {
            return true;
        }
        return Objects.equals(l, r);
    }
}
