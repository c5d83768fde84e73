/* Stand-in for the treasury base library's rate types of a loan: fixed, floating, agreed. */
package kd.tmc.fbp.common.enums;

public enum InterestTypeEnum {
    FIXED("fixed", "固定利率"), FLOAT("float", "浮动利率"), AGREE("agree", "协议利率");

    private final String value;
    private final String name;

    InterestTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        for (InterestTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return "";
    }

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }

    public static boolean isFloat(String value) {
        return FLOAT.value.equals(value);
    }

    public static boolean isAgree(String value) {
        return AGREE.value.equals(value);
    }

    /** The stored value, so that the constant itself can stand as a filter value. */
    @Override
    public String toString() {
        return value;
    }
}
