/*
 * Four contract extension states, none, saved, submitted and audited, each giving its string code
 * through getValue.
 */
package kd.tmc.cfm.common.enums;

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
}
