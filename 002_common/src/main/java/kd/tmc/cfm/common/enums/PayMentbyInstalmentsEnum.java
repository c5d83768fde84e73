/*
 * Defines repayment period types keyed by digit codes and follows InschemeEnum's split into
 * calendar cycles and to* cycles, with month lists for the calendar cycles. The codes do not
 * follow declaration order: YEAR is "1", HALFYEAR "2", SEASON "3", MONTH "4", and the to* types
 * run from "5" to "8".
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 还款方式的期次类型
 */
public enum PayMentbyInstalmentsEnum {

    SEASON("3", new MultiLangEnumBridge("季", "PayMentbyInstalmentsEnum_0", "tmc-cfm-common")),

    MONTH("4", new MultiLangEnumBridge("月", "PayMentbyInstalmentsEnum_1", "tmc-cfm-common")),

    YEAR("1", new MultiLangEnumBridge("年", "PayMentbyInstalmentsEnum_2", "tmc-cfm-common")),

    HALFYEAR("2", new MultiLangEnumBridge("半年", "PayMentbyInstalmentsEnum_3", "tmc-cfm-common")),

    TOYEAR("5", new MultiLangEnumBridge("对年", "PayMentbyInstalmentsEnum_4", "tmc-cfm-common")),

    TOQUARTER("7", new MultiLangEnumBridge("对季", "PayMentbyInstalmentsEnum_6", "tmc-cfm-common")),

    TOMONTH("6", new MultiLangEnumBridge("对月", "PayMentbyInstalmentsEnum_5", "tmc-cfm-common")),

    TOHALFYEAR("8", new MultiLangEnumBridge("对半年", "PayMentbyInstalmentsEnum_7", "tmc-cfm-common"));

    /**
     * Digit code as a string; distinct per constant and compared exactly, so "03" matches nothing.
     */
    private String value;
    private MultiLangEnumBridge bridge;

    PayMentbyInstalmentsEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }


    public String getValue() {
        return value;
    }

    /**
     * Loads the localized label on each call.
     */
    public String getName(){
        return bridge.loadKDString();
    }

    /**
     * Plain loop returning the first match, else null; null input yields null since equals is
     * called on each code. Example: "7" gives TOQUARTER.
     */
    public static PayMentbyInstalmentsEnum getByValue(String value) {
        for (PayMentbyInstalmentsEnum inschemeEnum : PayMentbyInstalmentsEnum.values()) {
            if (inschemeEnum.getValue().equals(value)) {
                return inschemeEnum;
            }
        }
        return null;
    }

    public static String getName(String value){
        PayMentbyInstalmentsEnum inschemeEnum = getByValue(value);
        // Unknown or null codes give an empty string.
        return inschemeEnum != null ? inschemeEnum.getName() : "";
    }

    /**
     * True for codes 1 to 4; isToCycle covers 5 to 8, so every constant falls in exactly one
     * group.
     */
    public static boolean isCycle(String value){
        return isYear(value)||isHalfYear(value)||isSeason(value)||isMonth(value);
    }

    public static boolean isToCycle(String value){
        return isToYear(value)||isToQuarter(value)||isToMonth(value)||isToHalfYear(value);
    }

    public static String getMonths(PayMentbyInstalmentsEnum inschemeEnum){
        // Argument must not be null, as switching on a null enum throws NullPointerException.
        // SEASON gives "3,6,9,12" and YEAR gives "12"; any to* type returns null.
        switch (inschemeEnum){
            case YEAR:
                return "12";
            case HALFYEAR:
                return "6,12";
            case SEASON:
                return "3,6,9,12";
            case MONTH:
                return "1,2,3,4,5,6,7,8,9,10,11,12";
            default:
                return null;
        }
    }

    public static boolean isYear(String value){
        return YEAR.getValue().equals(value);
    }

    public static boolean isHalfYear(String value){
        return HALFYEAR.getValue().equals(value);
    }

    public static boolean isSeason(String value){
        return SEASON.getValue().equals(value);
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
}
