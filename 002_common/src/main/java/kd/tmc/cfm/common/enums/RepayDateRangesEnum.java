/*
 * Four repayment date ranges, this or next week and this or next month, each constant giving its
 * string code through getValue.
 */
package kd.tmc.cfm.common.enums;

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
}
