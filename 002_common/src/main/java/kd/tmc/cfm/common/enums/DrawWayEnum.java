package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 放款方式
 */
public enum DrawWayEnum {
    // 一次性放款
    ONCE("once"),
    // 分次放款
    STAGE("stage");

    private final String value;

    DrawWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "once":
                return ResManager.loadKDString("一次性放款", "DrawWayEnum_0", "tmc-cfm-common");
            case "stage":
                return ResManager.loadKDString("分次放款", "DrawWayEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
