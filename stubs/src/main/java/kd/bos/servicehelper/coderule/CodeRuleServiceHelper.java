/* Stand-in for the host platform's numbering rules: a number is PREFIX + a running number (6 digits)
   per entity. The prefix comes from a stored "bos_coderule" object (fields bizobject: entity key,
   prefix) when there is one, else it is the entity key and "-". */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    public static boolean isExist(String entityName, DynamicObject dataEntity, String orgId) {
        return rule(entityName) != null;
    }

    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        DynamicObject rule = rule(entityName);
        String prefix = rule != null ? rule.getString("prefix") : entityName + "-";
        int next = SEQUENCES.merge(entityName, 1, Integer::sum);
        return prefix + String.format("%06d", next);
    }

    /**
     * Unlike the platform, whose readNumber only previews a number, this stub takes it as
     * getNumber does.
     */
    public static String readNumber(String entityName, DynamicObject dataEntity, String orgId) {
        return getNumber(entityName, dataEntity, orgId);
    }

    private static DynamicObject rule(String entityName) {
        return Store.query("bos_coderule", "prefix", new QFilter[] {new QFilter("bizobject", "=", entityName)}, null, 1)
                .stream().findFirst().orElse(null);
    }
}
