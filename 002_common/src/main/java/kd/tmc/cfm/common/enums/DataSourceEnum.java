/*
 * Lists the six data-source codes and offers lookups on the code string: getName returns a
 * localized label, ofValue returns the matching constant, and each isX helper tests for one code.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据来源
 */
public enum DataSourceEnum {

    CFM("cfm"),
    BOND("bond"),
    INVEST("invest"),
    IFM("ifm"),
    CIM("cim"),
    FL("fl");


    private String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A string switch covers all six codes, with each label loaded through ResManager under a
     * DataSourceEnum key. A null value throws NullPointerException from the switch, and any other
     * unknown code returns an empty string.
     */
    public static String getName(String value) {
        switch (value) {
            case "cfm":
                return ResManager.loadKDString("融资管理", "DataSourceEnum_0", "tmc-cfm-common");
            case "bond":
                return ResManager.loadKDString("债券", "DataSourceEnum_1", "tmc-cfm-common");
            case "invest":
                return ResManager.loadKDString("投资管理", "DataSourceEnum_2", "tmc-cfm-common");
            case "ifm":
                return ResManager.loadKDString("内部金融管理", "DataSourceEnum_3", "tmc-cfm-common");
            case "cim":
                return ResManager.loadKDString("投资理财", "DataSourceEnum_4", "tmc-cfm-common");
            case "fl":
                return ResManager.loadKDString("融资租赁", "DataSourceEnum_5", "tmc-cfm-common");
            default:
                return "";
        }
    }

    /**
     * Equality runs on the constant's code, so null gives false here and in the other isX helpers.
     */
    public static boolean isCfm(String value) {
        return CFM.value.equals(value);
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }

    public static boolean isInvest(String value) {
        return INVEST.value.equals(value);
    }

    public static boolean isIfm(String value) {
        return IFM.value.equals(value);
    }

    public static boolean isCim(String value) {
        return CIM.value.equals(value);
    }

    public static boolean isFl(String value) {
        return FL.value.equals(value);
    }

    /**
     * Returns the first constant whose code equals the argument, or null when none does, including
     * for a null argument.
     */
    public static DataSourceEnum ofValue(String value) {
        return Arrays.stream(DataSourceEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

}
