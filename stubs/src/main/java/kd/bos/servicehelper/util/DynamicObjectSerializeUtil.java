/* Stand-in for the host platform's object serialization: objects to text (Java serialization, Base64)
   and back as objects of the given type. */
package kd.bos.servicehelper.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.login.actions.SerializationUtils;

public class DynamicObjectSerializeUtil {

    public static String serialize(Object[] objects, DynamicObjectType type) {
        return SerializationUtils.serializeToBase64(objects);
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        Object[] read = (Object[]) SerializationUtils.deSerializeFromBase64(text);
        Object[] result = new Object[read.length];
        for (int i = 0; i < read.length; i++) {
            DynamicObject o = new DynamicObject(type);
            o.rawValues().putAll(((DynamicObject) read[i]).rawValues());
            result[i] = o;
        }
        return result;
    }
}
