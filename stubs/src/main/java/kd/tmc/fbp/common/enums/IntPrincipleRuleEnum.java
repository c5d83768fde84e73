/* Stand-in for the treasury base library's rules for the principal that bears interest. */
package kd.tmc.fbp.common.enums;

public enum IntPrincipleRuleEnum {
    /** The outstanding balance of each day: a repayment lowers the principal from its date on. */
    balance,
    /** The balance at the start of the period bears interest for the whole period. */
    beginbalance
}
