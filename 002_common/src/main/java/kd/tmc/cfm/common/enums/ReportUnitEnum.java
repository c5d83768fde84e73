/*
 * Pairs report unit keys with numeric strings running from "1" up to "100000000", and looks up a
 * string by its key.
 */
package kd.tmc.cfm.common.enums;

/**
 * kd.tmc.cfm.common.enums
 *
 */
public enum ReportUnitEnum {
    ORIGINAL("Original", "1"),
    THOUSAND("Thousand", "1000"),
    TENTHOUSAND("TenThousand", "10000"),
    MILLION("Million", "1000000"),
    TENMILLION("TenMillion", "10000000"),
    BILLION("Billion", "100000000");

    private String unitKey;
    private String value;


    ReportUnitEnum(String unitKey, String value) {
        this.unitKey = unitKey;
        this.value = value;
    }

    public String getUnitKey() {
        return unitKey;
    }

    public String getValue() {
        return value;
    }


    /**
     * Keys match case-sensitively, so "Thousand" gives "1000" but "thousand" gives "". An empty
     * string, not null, signals that no key matched, so callers that parse the result as a number
     * must handle "".
     */
    public static String getValueByUnitKey(String unitKey) {
        ReportUnitEnum[] units = values();
        int count = units.length;

        for(int i = 0; i < count; ++i) {
            ReportUnitEnum unitEnum = units[i];
            if (unitEnum.getUnitKey().equals(unitKey)) {
                return unitEnum.getValue();
            }
        }

        return "";
    }
}
