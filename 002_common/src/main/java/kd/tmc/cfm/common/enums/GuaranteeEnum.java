/*
 * Holds guarantee-method codes as single-digit strings, tests multi-select values for which codes
 * they contain, and builds localized names per call through ResManager.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum GuaranteeEnum {
    ENSURE("2"),
    MORTGAGE("4"),
    PLEDGE("5"),
    OTHER("6"),
    NONE("7");

    private String value;

    GuaranteeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    // 选择担保方式（除无品担保）
    public static boolean isSelectWithoutNone(String selectValue){
        // Uses substring containment, so codes may appear in any order or with separators; true
        // only when all four of 2, 4, 5 and 6 are present, e.g. "2,4,5,6" is true, "2,4,5" is
        // false and null is false.
        return selectValue!=null &&
                ( selectValue.contains(ENSURE.value)
                    && selectValue.contains(MORTGAGE.value)
                    && selectValue.contains(PLEDGE.value)
                    && selectValue.contains(OTHER.value)
                );
    }

    // 选择所有
    public static boolean isSelectAll(String selectValue){
        // The null check inside isSelectWithoutNone runs first, so contains is never reached on
        // null.
        return isSelectWithoutNone(selectValue) && selectValue.contains(NONE.value);
    }

    public static String getName(String value) {
        // value must not be null, since switching on a null String throws NullPointerException;
        // codes other than 2, 4, 5, 6 and 7 give an empty string.
        switch (value) {
            case "2":
                return ResManager.loadKDString("保证", "GuaranteeEnum_1", "tmc-cfm-common");
            case "4":
                return ResManager.loadKDString("抵押", "GuaranteeEnum_3", "tmc-cfm-common");
            case "5":
                return ResManager.loadKDString("质押", "GuaranteeEnum_4", "tmc-cfm-common");
            case "6":
                return ResManager.loadKDString("其他", "GuaranteeEnum_5", "tmc-cfm-common");
            case "7":
                return ResManager.loadKDString("信用/无担保", "GuaranteeEnum_6", "tmc-cfm-common");
            default:
                return "";
        }
    }

}
