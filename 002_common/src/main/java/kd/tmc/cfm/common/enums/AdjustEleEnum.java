/*
 * Adjusts either the contract or a drawdown, each constant giving its string code through
 * getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整要素
 */
public enum AdjustEleEnum {
    // 调整合同
    ADJUSTCONTRACT("adjustcontract"),
    // 调整提款
    ADJUSTLOAN("adjustloan");

    private final String value;

    AdjustEleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
