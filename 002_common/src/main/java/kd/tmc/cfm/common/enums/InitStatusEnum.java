/*
 * Initialisation in progress or finished, each constant giving its string code through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 初始化状态
 */
public enum InitStatusEnum {
    // 初始化中
    INITING("initing"),
    // 已结束初始化
    INITED("inited");

    private final String value;

    InitStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
