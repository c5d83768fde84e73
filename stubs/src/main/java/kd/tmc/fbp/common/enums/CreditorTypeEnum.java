/* Stand-in for the treasury base library's creditor/debtor types and the base data each one picks from. */
package kd.tmc.fbp.common.enums;

public enum CreditorTypeEnum {
    BANK("bank", "bd_finorginfo"),
    FINORG("finorg", "bd_finorginfo"),
    SETTLECENTER("settlecenter", "bd_finorginfo"),
    INNERUNIT("innerunit", "bos_org"),
    CUSTOM("custom", "bd_customer"),
    OTHER("other", null);

    private final String value;
    private final String formId;

    CreditorTypeEnum(String value, String formId) {
        this.value = value;
        this.formId = formId;
    }

    public String getValue() {
        return value;
    }

    public String getFormId() {
        return formId;
    }

    public static String getFormIdByValue(String value) {
        for (CreditorTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e.formId;
            }
        }
        return null;
    }

    public static boolean isInnerUnit(String value) {
        return INNERUNIT.value.equals(value);
    }
}
