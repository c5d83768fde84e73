package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 记账状态
 */
public enum RecordStatusEnum {
    // 未记账
    NORECORD("norecord"),
    // 已记账
    ALRECORD("alrecord");

    private final String value;

    RecordStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "norecord":
                return ResManager.loadKDString("未记账", "RecordStatusEnum_0", "tmc-cfm-common");
            case "alrecord":
                return ResManager.loadKDString("已记账", "RecordStatusEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
