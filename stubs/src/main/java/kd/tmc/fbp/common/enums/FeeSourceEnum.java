/* Stand-in for the treasury base library's sources of a fee. */
package kd.tmc.fbp.common.enums;

public enum FeeSourceEnum {
    HAND("hand"), LINKGEN("linkgen"), BIZPATCH("bizpatch"), BATCHINPUT("batchinput");

    private final String value;

    FeeSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
