package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 还款日期范围
 */
public enum RepayDateRangesEnum {
    // 本周
    THISWEEK("thisweek"),
    // 本月
    THISMONTH("thismonth"),
    // 下周
    NEXTWEEK("nextweek"),
    // 下月
    NEXTMONTH("nextmonth");

    private final String value;

    RepayDateRangesEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "thisweek":
                return ResManager.loadKDString("本周", "RepayDateRangesEnum_0", "tmc-cfm-common");
            case "thismonth":
                return ResManager.loadKDString("本月", "RepayDateRangesEnum_1", "tmc-cfm-common");
            case "nextweek":
                return ResManager.loadKDString("下周", "RepayDateRangesEnum_2", "tmc-cfm-common");
            case "nextmonth":
                return ResManager.loadKDString("下月", "RepayDateRangesEnum_3", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
