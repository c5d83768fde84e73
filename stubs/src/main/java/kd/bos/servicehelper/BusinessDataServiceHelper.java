/* Stand-in for the host platform's business data service: new objects and loading from the store.
   Loading always gives whole objects, whatever fields are named. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** A new object with the bill template's default values (registry lines "default ENTITY FIELD=VALUE ..."). */
    public static DynamicObject newDynamicObject(String entityName) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        for (String fv : kd.bos.host.PluginRegistry.classes("default", entityName)) {
            if (fv.indexOf('.') < 0 || fv.indexOf('.') > fv.indexOf('=')) { // ENTRY.FIELD: a new entry row's default
                o.set(fv.substring(0, fv.indexOf('=')), fv.substring(fv.indexOf('=') + 1));
            }
        }
        return o;
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Store.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Store.loadIds(type.getName(), pks).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.loadSingle(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.loadSingle(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.loadSingle(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> list = Store.load(entityName, filters, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /**
     * No cache is read in this stub: each of the FromCache loads queries the store directly, as
     * the plain loads do.
     */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.loadSingle(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return Store.loadSingle(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return byId(Store.loadIds(entityName, pks));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byId(Store.load(entityName, filters, null, -1));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    /**
     * The type argument is not used in this stub; only the objects are handed to the store.
     */
    public static void save(DynamicObjectType type, DynamicObject[] dataEntities) {
        Store.save(dataEntities);
    }

    private static Map<Object, DynamicObject> byId(List<DynamicObject> list) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        list.forEach(o -> map.put(o.getPkValue(), o));
        return map;
    }
}
