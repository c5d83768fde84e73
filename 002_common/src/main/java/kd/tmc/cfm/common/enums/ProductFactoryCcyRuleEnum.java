/*
 * Defines four currency rule codes with one boolean test per code. Each test calls equals on the
 * constant's own code, so a null or unknown argument simply yields false.
 */
package kd.tmc.cfm.common.enums;

/**
 * kd.tmc.cfm.common.enums
 *
 */
public enum ProductFactoryCcyRuleEnum {

    NOCURRENCY("nocurrency"),
    FOREGINCURRENCY("foreigncurrency"),
    BASECURRENCY("basecurrency"),
    ASSIGNCURRENCY("assigncurrency"),;

    private ProductFactoryCcyRuleEnum(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public static boolean isNoCurrency(String value) {
        return NOCURRENCY.value.equals(value);
    }

    /**
     * Compares against the FOREGINCURRENCY constant, whose stored code is "foreigncurrency".
     */
    public static boolean isForeignCurrency(String value) {
        return FOREGINCURRENCY.value.equals(value);
    }

    public static boolean isBaseCurrency(String value) {
        return BASECURRENCY.value.equals(value);
    }

    public static boolean isAssignCurrency(String value) {
        return ASSIGNCURRENCY.value.equals(value);
    }
}
