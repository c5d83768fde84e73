package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 预提利息种类
 */
public enum PreintTypeEnum {
    // 贷款利息
    LOANINT("loanint"),
    // 存款利息
    CURRENTINT("currentint");

    private final String value;

    PreintTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "loanint":
                return ResManager.loadKDString("贷款利息", "PreintTypeEnum_0", "tmc-cfm-common");
            case "currentint":
                return ResManager.loadKDString("存款利息", "PreintTypeEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
