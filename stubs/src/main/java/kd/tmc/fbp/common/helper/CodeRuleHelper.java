/* Stand-in for the treasury base library's numbering helper, over the host's numbering rules. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleHelper {

    /** The next number of the entity's rule; the given number when the rule yields none. */
    public static String generateNumber(String entityName, DynamicObject bill, String orgId, String defaultNumber) {
        String number = CodeRuleServiceHelper.getNumber(entityName, bill, orgId);
        return number == null || number.isEmpty() ? defaultNumber : number;
    }
}
