/*
 * Identifies how an overdue rate is expressed, as a percent or a fixed rate, by string code, with
 * no localized name.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

/**
 * @description: 逾期利率类型
 */
public enum OverRateTypeEnum {
    PERCENT("percent"),
    FIXRATE("fixrate");

    private String value;

    OverRateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant with an equal code, or null for unknown or null input; the is* checks
     * return false for null.
     */
    public static OverRateTypeEnum getByValue(String value) {
        return Arrays.stream(OverRateTypeEnum.values())
                .filter(e -> e.getValue().equals(value)).findFirst()
                .orElse(null);
    }

    public static boolean isPercent(String value){
        return PERCENT.value.equals(value);
    }

    public static boolean isFixrate(String value){
        return FIXRATE.value.equals(value);
    }
}
