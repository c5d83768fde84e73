package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 融资方案业务状态
 */
public enum BizStatusEnum {
    // 待定
    UNDETERMINED("undetermined"),
    // 采纳
    ACCEPT("accept"),
    // 放弃
    ABANDONED("abandoned");

    private final String value;

    BizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "undetermined":
                return ResManager.loadKDString("待定", "BizStatusEnum_0", "tmc-cfm-common");
            case "accept":
                return ResManager.loadKDString("采纳", "BizStatusEnum_1", "tmc-cfm-common");
            case "abandoned":
                return ResManager.loadKDString("放弃", "BizStatusEnum_2", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
