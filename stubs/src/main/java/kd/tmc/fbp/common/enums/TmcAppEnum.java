/* Stand-in for the treasury base library's applications: number and id (the id is the number here). */
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    TMC("tmc"), CFM("cfm"), CIM("cim"), IFM("ifm"), GM("gm"), FCS("fcs"), BOND("bdim");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return value;
    }
}
