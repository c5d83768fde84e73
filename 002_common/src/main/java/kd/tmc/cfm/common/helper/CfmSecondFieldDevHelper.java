/*
 * Copies extra field values, passed as a JSON object in the SecondDevFieldVal operation variable,
 * onto a bill: each key names a property and each value is set on it. For a basedata property, the
 * value is used as the primary key of a record in the referenced entity, and the loaded record is
 * set instead. Any exception while setting a key is replaced by a business error naming that key.
 */
package kd.tmc.cfm.common.helper;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class CfmSecondFieldDevHelper {
    public static void dealTarBillSecondDev(DynamicObject info, Map<String, String> operationVariable) {
        String secondDevFieldVal = operationVariable.get("SecondDevFieldVal");
        // An absent or empty variable leaves the bill unchanged.
        if (EmptyUtil.isNoEmpty(secondDevFieldVal)) {
            Map<String, Object> map = (Map<String, Object>) JSON.parseObject(secondDevFieldVal, Map.class);
            for (Map.Entry<String, Object> propVal : map.entrySet()) {
                String keyProp = propVal.getKey();
                Object value = propVal.getValue();
                DynamicProperty property = info.getDynamicObjectType().getProperty(keyProp);
                try {
                    if (property instanceof BasedataProp) {
                        String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                        // For example, a value of 100 for a basedata field loads record 100 of its
                        // base entity and stores that object, not the number.
                        DynamicObject ActVal = TmcDataServiceHelper.loadSingle(value, baseEntityId);
                        info.set(keyProp, ActVal);
                    } else {
                        info.set(keyProp, value);
                    }
                } catch (Exception e) {
                    throw new KDBizException(String.format(ResManager.loadKDString("该单据中没有%s属性。","CfmSecondFieldDevHelper_0","tmc-cfm-common",new Object[0]),keyProp));
                }
            }
        }
    }
}
