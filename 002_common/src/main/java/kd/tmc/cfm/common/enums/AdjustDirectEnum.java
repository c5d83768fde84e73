package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调整方向
 */
public enum AdjustDirectEnum {
    // 上调
    UP("up"),
    // 下调
    DOWN("down");

    private final String value;

    AdjustDirectEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "up":
                return ResManager.loadKDString("上调", "AdjustDirectEnum_0", "tmc-cfm-common");
            case "down":
                return ResManager.loadKDString("下调", "AdjustDirectEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
