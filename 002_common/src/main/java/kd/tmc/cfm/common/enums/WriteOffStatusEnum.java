/*
 * Tracks the write-off status of a record: full, none, partial or red-ink. Each status has a label
 * loaded from the tmc-cfm-business resource group, not tmc-cfm-common. Codes resolve to labels,
 * and one test groups the completed statuses.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * kd.tmc.cfm.common.enums
 */
public enum WriteOffStatusEnum {
    WRITEOFF(new MultiLangEnumBridge("已冲销", "WriteOffStatusEnum_0", "tmc-cfm-business"), "writeoff"),
    NO_WRITEOFF(new MultiLangEnumBridge("未冲销", "WriteOffStatusEnum_1", "tmc-cfm-business"), "no_writeoff"),
    PART_WRITEOFF(new MultiLangEnumBridge("部分冲销", "WriteOffStatusEnum_2", "tmc-cfm-business"), "part_writeoff"),
    RED_WRITEOFF(new MultiLangEnumBridge("红字冲销", "WriteOffStatusEnum_3", "tmc-cfm-business"), "red_writeoff");

    private MultiLangEnumBridge bridge;
    private String value;

    WriteOffStatusEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据value获取name
     * @param value  value 枚举值
     * @return name
     */
    public static String getName(String value){
        // The loop stops at the first match. A null or unknown code leaves name as null, so
        // callers must handle a null result.
        String name = null;
        for (WriteOffStatusEnum writeOffStatusEnum : values()) {
            if (writeOffStatusEnum.getValue().equals(value)) {
                name = writeOffStatusEnum.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Treats both full write-off and red-ink write-off as complete. Partial, none and null all
     * return false.
     */
    public static boolean isCompleteWriteOff(String value) {
        return WRITEOFF.value.equals(value) || RED_WRITEOFF.value.equals(value);
    }
}
