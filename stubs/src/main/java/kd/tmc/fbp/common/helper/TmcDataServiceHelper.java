/* Stand-in for the treasury base library's data access helper: hands on to the host's data services. */
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy, top);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(pks, type);
    }

    /** All properties of the bills the filters select. */
    public static DynamicObject[] loadByFilter(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, null, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectProperties);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return BusinessDataServiceHelper.loadSingle(pk, type);
    }

    /** The first bill the filters select, all properties; null when none. */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, null, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName, selectProperties);
    }

    /** The first bill the filters select (all properties), or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingleFromCache(entityName, null, filters);
    }

    /** The first bill the filters select, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> found = BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
        return found.isEmpty() ? null : found.values().iterator().next();
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return BusinessDataServiceHelper.loadFromCache(pks, entityName);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public static boolean exists(Object pk, String entityName) {
        return QueryServiceHelper.exists(entityName, pk);
    }

    public static int count(String entityName, QFilter[] filters) {
        return QueryServiceHelper.queryPrimaryKeys(entityName, filters, null, -1).size();
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        return SaveServiceHelper.save(dataEntities);
    }

    public static Object[] save(DynamicObject dataEntity) {
        return SaveServiceHelper.save(new DynamicObject[]{dataEntity});
    }

    /** A deep copy without primary keys, so that saving it makes a new bill. */
    public static DynamicObject clone(DynamicObject source) {
        return (DynamicObject) OrmUtils.clone(source, source.getDynamicObjectType(), false, true);
    }

    /** Fills a multi-select base data field of the bill with the given objects. */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject bill, String field, DynamicObject[] values) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(field);
        rows.clear();
        for (DynamicObject value : values) {
            rows.addNew().set("fbasedataid", value);
        }
        return rows;
    }

    public static boolean isFromDatabase(DynamicObject bill) {
        Object pk = bill.getPkValue();
        return pk != null && !Long.valueOf(0L).equals(pk) && !"".equals(pk)
                && QueryServiceHelper.exists(bill.getDataEntityType().getName(), pk);
    }

    public static boolean isFromDatabase(ExtendedDataEntity dataEntity) {
        return isFromDatabase(dataEntity.getDataEntity());
    }
}
