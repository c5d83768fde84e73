/*
 * Settlement centre states, new, submitted or accepted, each constant giving its string code
 * through getValue.
 */
package kd.tmc.cfm.common.enums;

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
}
