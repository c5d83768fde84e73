package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 结算中心状态
 */
public enum SettleCenterStatusEnum {
    // 新增
    ADDNEW("addnew"),
    // 已提交
    SUBMIT("submit"),
    // 已受理
    ACCEPT("accept");

    private final String value;

    SettleCenterStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "addnew":
                return ResManager.loadKDString("新增", "SettleCenterStatusEnum_0", "tmc-cfm-common");
            case "submit":
                return ResManager.loadKDString("已提交", "SettleCenterStatusEnum_1", "tmc-cfm-common");
            case "accept":
                return ResManager.loadKDString("已受理", "SettleCenterStatusEnum_2", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
