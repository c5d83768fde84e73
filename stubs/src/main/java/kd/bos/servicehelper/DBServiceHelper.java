/* Stand-in for the host platform's id service: ids from the store's running sequence. */
package kd.bos.servicehelper;

import kd.bos.host.Store;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Store.newId();
    }
}
