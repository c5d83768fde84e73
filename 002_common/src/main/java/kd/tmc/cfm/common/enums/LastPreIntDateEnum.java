/*
 * The single accrual reversal option, red reversal up to the latest settlement date, with its
 * string code from getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 预提冲销方式（参数cfm002）
 */
public enum LastPreIntDateEnum {
    // 红字冲销至最近结息日
    lastredsettleintdate("lastredsettleintdate");

    private final String value;

    LastPreIntDateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
