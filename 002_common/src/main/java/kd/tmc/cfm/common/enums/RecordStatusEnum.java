/*
 * Bookkeeping state, not yet recorded or already recorded, each constant giving its string code
 * through getValue.
 */
package kd.tmc.cfm.common.enums;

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
}
