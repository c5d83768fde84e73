/* Stand-in for the treasury base library's bill states. */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSave(String value) {
        return SAVE.value.equals(value);
    }

    public static boolean isSubmit(String value) {
        return SUBMIT.value.equals(value);
    }

    public static boolean isAudit(String value) {
        return AUDIT.value.equals(value);
    }
}
