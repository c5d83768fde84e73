package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率调整要素
 */
public enum AdjustEleEnum {
    // 调整合同
    ADJUSTCONTRACT("adjustcontract"),
    // 调整提款
    ADJUSTLOAN("adjustloan");

    private final String value;

    AdjustEleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "adjustcontract":
                return ResManager.loadKDString("调整合同", "AdjustEleEnum_0", "tmc-cfm-common");
            case "adjustloan":
                return ResManager.loadKDString("调整提款", "AdjustEleEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
