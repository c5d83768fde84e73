package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 结息类型
 */
public enum SettleTypeEnum {
    // 结息
    JX("loanint");

    private final String value;

    SettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "loanint":
                return ResManager.loadKDString("结息", "SettleTypeEnum_0", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
