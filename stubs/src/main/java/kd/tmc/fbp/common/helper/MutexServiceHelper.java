/* Stand-in for the treasury base library's mutex service: in-process locks of bills per entity and operation. */
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MutexServiceHelper {
    private static final Set<String> LOCKS = new HashSet<>();

    /** Locks each id that is free; answers per id whether this call got its lock. */
    public static synchronized Map<String, Boolean> batchRequest(List<String> ids, String entityName, String operationKey) {
        Map<String, Boolean> result = new HashMap<>();
        for (String id : ids) {
            result.put(id, LOCKS.add(entityName + "/" + operationKey + "/" + id));
        }
        return result;
    }

    public static synchronized void batchRelease(List<String> ids, String entityName, String operationKey) {
        for (String id : ids) {
            LOCKS.remove(entityName + "/" + operationKey + "/" + id);
        }
    }
}
