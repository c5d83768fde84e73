package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 初始化状态
 */
public enum InitStatusEnum {
    // 初始化中
    INITING("initing"),
    // 已结束初始化
    INITED("inited");

    private final String value;

    InitStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "initing":
                return ResManager.loadKDString("初始化中", "InitStatusEnum_0", "tmc-cfm-common");
            case "inited":
                return ResManager.loadKDString("已结束初始化", "InitStatusEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
