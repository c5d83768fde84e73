/*
 * Repayment chosen by contract or by drawdown, each constant giving its string code through
 * getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 还款选择方式
 */
public enum RepaySelectWayEnum {
    // 按合同还款
    CONTRACTREPAY("contractrepay"),
    // 按提款还款
    LOANREPAY("loanrepay");

    private final String value;

    RepaySelectWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
