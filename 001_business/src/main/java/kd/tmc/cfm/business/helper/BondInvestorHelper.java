/*
 * Deletes credit-limit usage of a bill for the investor entries that have a limit object in the
 * named field, and returns those entry ids.
 */
package kd.tmc.cfm.business.helper;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondInvestorHelper {
    /**
     * With null or empty entries the id set stays empty, yet deleteCreditLimitUse is still called
     * with the bill id.
     */
    public static Set<Long> deleteCreditLimitUse(long billid, DynamicObjectCollection investEntrys, String limitFied){
        Set<Long> investLimitIds = new HashSet<>();
        if(EmptyUtil.isNoEmpty(investEntrys)){
            investLimitIds = investEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject(limitFied))).map(o -> o.getLong("id")).collect(Collectors.toSet());
        }
        CreditLimitServiceHelper.deleteCreditLimitUse(billid, investLimitIds);
        return investLimitIds;
    }

}
