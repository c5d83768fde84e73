/* Stand-in for the host platform's serialization: JSON via fastjson (DynamicObjects written as maps
   of their fields, references as ids, entries as lists) and Java serialization in Base64. */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    public static String serializeToBase64(Object value) {
        return kd.bos.login.actions.SerializationUtils.serializeToBase64(value);
    }

    public static Object deSerializeFromBase64(String text) {
        return kd.bos.login.actions.SerializationUtils.deSerializeFromBase64(text);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) v).rawValues().forEach((k, x) -> map.put(k,
                    x instanceof DynamicObject || x instanceof Store.Ref ? Values.plain(x) : plain(x)));
            return map;
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) v).forEach(x -> list.add(plain(x)));
            return list;
        }
        if (v instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> map.put(k, plain(x)));
            return map;
        }
        return v;
    }
}
