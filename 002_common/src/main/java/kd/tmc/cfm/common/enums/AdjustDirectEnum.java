/*
 * Two rate adjustment directions; getValue gives each constant's string code, up or down.
 */
package kd.tmc.cfm.common.enums;

/**
 * 调整方向
 */
public enum AdjustDirectEnum {
    // 上调
    UP("up"),
    // 下调
    DOWN("down");

    private final String value;

    AdjustDirectEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
