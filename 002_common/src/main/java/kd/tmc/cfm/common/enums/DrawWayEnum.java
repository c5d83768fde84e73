/*
 * Lending in one payment or in stages, each constant giving its string code through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 放款方式
 */
public enum DrawWayEnum {
    // 一次性放款
    ONCE("once"),
    // 分次放款
    STAGE("stage");

    private final String value;

    DrawWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
