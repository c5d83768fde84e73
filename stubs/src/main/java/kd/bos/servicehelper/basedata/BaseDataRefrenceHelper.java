/* Stand-in for the host platform's reference check: whether any stored object refers to the object. */
package kd.bos.servicehelper.basedata;

import kd.bos.host.Store;

public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(String entityName, Object pk) {
        return Store.isReferenced(entityName, pk);
    }
}
