package kd.tmc.cfm.common.enums;

/**
 * 提款单反写类型: what changed on the loan bill, so that LoanWriteBackHelper runs the matching
 * write-back services.
 */
public enum LoanWBTypeEnum {
    // 还款计划
    REPAYPLAN,
    // 付息计划
    INSTPLAN,
    // 还款
    REPAYMENT,
    // 付息
    INTEREST,
    // 利息预提
    PREINTEREST,
    // 展期
    EXTEND
}
