package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 融资品种 (cfm_financingvarieties) look-ups.
 */
public class CfmFinVarietyHelper {

    /**
     * Bills whose finproduct references a financing variety; credit use follows the variety's
     * credit type on each of them.
     */
    private static final String[] USING_ENTITIES = {"cfm_loan_apply", "cfm_loancontractbill", "cfm_loanbill", "cfm_initbill"};

    /**
     * The id of the variety's credit type, or null when the variety has none or does not exist.
     */
    public static Long getCreditTypeByFinVarietyId(Long finVarietyId) {
        DynamicObject variety = QueryServiceHelper.queryOne("cfm_financingvarieties", "credittype",
                new QFilter[]{new QFilter("id", "=", finVarietyId)});
        // An unknown variety gives null.
        if (variety == null) {
            return null;
        }
        long creditTypeId = variety.getLong("credittype");
        // An empty credit type reference reads as 0, and 0 is returned as null.
        return creditTypeId == 0L ? null : creditTypeId;
    }

    /**
     * Whether any bill has this variety as its financing variety.
     */
    public static boolean isFinVarietyUsed(Long finVarietyId) {
        QFilter[] filters = new QFilter[]{new QFilter("finproduct", "=", finVarietyId)};
        // Stops at the first entity with a match. A variety used only by a bill type not listed
        // here counts as unused.
        for (String entity : USING_ENTITIES) {
            if (QueryServiceHelper.exists(entity, filters)) {
                return true;
            }
        }
        return false;
    }
}
