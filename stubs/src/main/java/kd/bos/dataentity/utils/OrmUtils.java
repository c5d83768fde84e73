/* Stand-in for the host platform's object helpers: a deep copy of a DynamicObject. */
package kd.bos.dataentity.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {

    /** Copies the object with its entries; onlyDbProperty is not told apart; clearPrimaryKey drops ids. */
    public static Object clone(DynamicObject source, DynamicObjectType type, boolean onlyDbProperty, boolean clearPrimaryKey) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : source.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection target = copy.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : rows) {
                    target.add((DynamicObject) clone(row, row.getDataEntityType(), onlyDbProperty, clearPrimaryKey));
                }
            } else if (!(clearPrimaryKey && "id".equals(e.getKey()))) {
                copy.rawValues().put(e.getKey(), v);
            }
        }
        return copy;
    }
}
