/*
 * Accrued interest kinds, loan interest or deposit interest, each constant giving its string code
 * through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 预提利息种类
 */
public enum PreintTypeEnum {
    // 贷款利息
    LOANINT("loanint"),
    // 存款利息
    CURRENTINT("currentint");

    private final String value;

    PreintTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
