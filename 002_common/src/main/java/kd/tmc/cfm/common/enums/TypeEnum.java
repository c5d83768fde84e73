/*
 * Ties each variety kind to the field name that holds it and to the application id it belongs to.
 * The static getValue(String) goes from an application id to the matching field name.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;

public enum TypeEnum {
    FINVARIETY(new MultiLangEnumBridge("融资品种", "TypeEnum_0", "tmc-cfm-common"), "finvariety", "cfm"),
    GUAVARIETY(new MultiLangEnumBridge("保函品种", "TypeEnum_1", "tmc-cfm-common"), "guavariety", "gm"),
    FINLEASEVARIETY(new MultiLangEnumBridge("融资租赁品种", "TypeEnum_2", "tmc-cfm-common"), "finleasevariety", "fl");

    /**
     * The static lookup below does not read appId. It hard-codes the same ids in its switch, so
     * changing an appId here also needs that switch changed.
     */
    private TypeEnum(MultiLangEnumBridge name, String value, String appId) {
        this.name = name;
        this.value = value;
        this.appId = appId;
    }

    private MultiLangEnumBridge name;
    private String value;
    private String appId;

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 根据appId ，获取品种的字段
     * @param appId
     * @return
     */
    public static String getValue(String appId) {
        // Only "gm" and "fl" have their own case. A null, empty or any other id, "cfm" included,
        // falls through to the finance variety field. For example, "gm" gives "guavariety", while
        // "xyz" gives "finvariety".
        if(EmptyUtil.isNoEmpty(appId)) {
            switch (appId){
                case "gm": return GUAVARIETY.getValue();
                case "fl": return FINLEASEVARIETY.getValue();
            }
        }
        return TypeEnum.FINVARIETY.value;
    }

}
