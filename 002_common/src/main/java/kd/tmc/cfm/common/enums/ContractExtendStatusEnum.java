package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同展期状态
 */
public enum ContractExtendStatusEnum {
    // 未展期
    NOT("not"),
    // 展期暂存
    SAVE("save"),
    // 展期已提交
    SUBMIT("submit"),
    // 已展期
    AUDIT("audit");

    private final String value;

    ContractExtendStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "not":
                return ResManager.loadKDString("未展期", "ContractExtendStatusEnum_0", "tmc-cfm-common");
            case "save":
                return ResManager.loadKDString("展期暂存", "ContractExtendStatusEnum_1", "tmc-cfm-common");
            case "submit":
                return ResManager.loadKDString("展期已提交", "ContractExtendStatusEnum_2", "tmc-cfm-common");
            case "audit":
                return ResManager.loadKDString("已展期", "ContractExtendStatusEnum_3", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
