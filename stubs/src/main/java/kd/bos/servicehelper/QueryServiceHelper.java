/* Stand-in for the host platform's query service: flat rows from the store, columns named as selected. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Store.query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return Store.query(entityName, selectFields, filters, orderBys, top);
    }

    /**
     * The algoKey argument is not used in this stub, here or in queryDataSet; the query runs as
     * the plain overloads do.
     */
    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Store.query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Store.exists(entityName, filters);
    }

    public static boolean exists(String entityName, Object pk) {
        return Store.existsId(entityName, pk);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    /** The query rows as a DataSet; select items may be expressions with aliases ("a+b x", "1 rate"). */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<QFilter> fs = new java.util.ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    fs.add(f);
                }
            }
        }
        return kd.bos.algo.DataSet.fromQuery(selectFields, paths -> Store.query(entityName, paths, fs.toArray(new QFilter[0]), null, -1),
                orderBys, top);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return Store.queryPrimaryKeys(entityName, filters, orderBys, top);
    }
}
