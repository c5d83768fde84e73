/*
 * Enumerates interest settlement cycles by string code, resolves codes to constants and localized
 * names, and sorts them into calendar cycles and to* cycles. getMonths turns a calendar cycle into
 * a comma-separated list of month numbers; the other kinds, including endinterest and custom, have
 * no month list.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 结息周期
 */
public enum InschemeEnum {

    YEAR("year", new MultiLangEnumBridge("年", "InschemeEnum_0", "tmc-cfm-common")),

    HALFYEAR("halfyear", new MultiLangEnumBridge("半年", "InschemeEnum_1", "tmc-cfm-common")),

    QUARTER("quarter", new MultiLangEnumBridge("季度", "InschemeEnum_2", "tmc-cfm-common")),

    MONTH("month", new MultiLangEnumBridge("月", "InschemeEnum_3", "tmc-cfm-common")),

    TOYEAR("toyear", new MultiLangEnumBridge("对年", "InschemeEnum_4", "tmc-cfm-common")),

    TOQUARTER("toquarter", new MultiLangEnumBridge("对季", "InschemeEnum_7", "tmc-cfm-common")),

    TOMONTH("tomonth", new MultiLangEnumBridge("对月", "InschemeEnum_5", "tmc-cfm-common")),

    TOHALFYEAR("tohalfyear", new MultiLangEnumBridge("对半年", "InschemeEnum_9", "tmc-cfm-common")),

    ENDINTEREST("endinterest", new MultiLangEnumBridge("到期一次结息", "InschemeEnum_6", "tmc-cfm-common")),

    CUSTOM("custom",new MultiLangEnumBridge("自定义结息日","InschemeEnum_8","tmc-cfm-common"));

    /**
     * Codes are distinct lowercase strings; lookups compare them exactly and case-sensitively.
     */
    private String value;
    private MultiLangEnumBridge bridge;

    InschemeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Loads the localized text on every call instead of caching it.
     */
    public String getName(){
        return bridge.loadKDString();
    }

    /**
     * Returns the first constant whose code equals value, else null; null input yields null.
     */
    public static InschemeEnum getByValue(String value) {
        return Arrays.stream(InschemeEnum.values())
                .filter(e -> e.getValue().equals(value)).findFirst()
                .orElse(null);
    }

    public static String getName(String value){
        InschemeEnum inschemeEnum = getByValue(value);
        // Unknown or null codes give an empty string rather than null.
        return inschemeEnum != null ? inschemeEnum.getName() : "";
    }

    /**
     * True only for year, halfyear, quarter and month; isToCycle covers the four to* codes, so the
     * two groups are disjoint and endinterest and custom belong to neither.
     */
    public static boolean isCycle(String value){
        return isYear(value)||isHalfYear(value)||isQuarter(value)||isMonth(value);
    }

    public static boolean isToCycle(String value){
        return isToYear(value)||isToQuarter(value)||isToMonth(value)||isToHalfYear(value);
    }

    public static String getMonths(InschemeEnum inschemeEnum){
        // inschemeEnum must not be null, since switching on a null enum throws
        // NullPointerException. The four calendar cycles return month numbers, e.g. QUARTER gives
        // "3,6,9,12"; every other constant returns null, so the result must be checked before
        // splitting.
        switch (inschemeEnum){
            case YEAR:
                return "12";
            case HALFYEAR:
                return "6,12";
            case QUARTER:
                return "3,6,9,12";
            case MONTH:
                return "1,2,3,4,5,6,7,8,9,10,11,12";
            default:
                return null;
        }
    }

    /**
     * Each is* check is null-safe because equals is called on the constant's code.
     */
    public static boolean isYear(String value){
        return YEAR.getValue().equals(value);
    }

    public static boolean isHalfYear(String value){
        return HALFYEAR.getValue().equals(value);
    }

    public static boolean isQuarter(String value){
        return QUARTER.getValue().equals(value);
    }

    public static boolean isMonth(String value){
        return MONTH.getValue().equals(value);
    }

    public static boolean isToYear(String value){
        return TOYEAR.getValue().equals(value);
    }

    public static boolean isToQuarter(String value){
        return TOQUARTER.getValue().equals(value);
    }

    public static boolean isToMonth(String value){
        return TOMONTH.getValue().equals(value);
    }

    public static boolean isToHalfYear(String value){
        return TOHALFYEAR.getValue().equals(value);
    }

    public static boolean isEndinterest(String value){
        return ENDINTEREST.getValue().equals(value);
    }

    public static boolean isCustom(String value){
        return CUSTOM.getValue().equals(value);
    }
}
