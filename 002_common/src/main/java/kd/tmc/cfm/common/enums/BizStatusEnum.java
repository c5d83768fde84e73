/*
 * Three business states of a financing scheme, pending, accepted or abandoned, each giving its
 * string code through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 融资方案业务状态
 */
public enum BizStatusEnum {
    // 待定
    UNDETERMINED("undetermined"),
    // 采纳
    ACCEPT("accept"),
    // 放弃
    ABANDONED("abandoned");

    private final String value;

    BizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
