/* Stand-in for the treasury base library's counterparty types. */
package kd.tmc.fbp.common.enums;

public enum OppUnitTypeEnum {
    CUSTOMER("bd_customer"), SUPPLIER("bd_supplier"), FINORGINFO("bd_finorginfo"), OTHER("other");

    private final String value;

    OppUnitTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
