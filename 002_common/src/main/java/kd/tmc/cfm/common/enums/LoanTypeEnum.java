/*
 * Names the loan business types by short string codes, with lookup by code, null-tolerant type
 * checks, and localized names built per call through ResManager.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

public enum LoanTypeEnum {
    // 委托贷款
    ENTRUSTLOAN("entrust"),
    // 企业往来
    LINKLEND("ec"),
    // 银行贷款
    BANKLOAN("loan"),
    // 银团贷款
    BANKSLOAN("sl"),
    // 债券发行
    BOND("bond"),
    // 融资租赁
    FINLEASE("finlease"),
    /**
     * Carries no localized name: getName falls through to its default for "ifm", and there is no
     * is* check for it.
     */
    IFM("ifm"),
    // 存款
    DEPOSIT("deposit");

    private String value;

    LoanTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * value must not be null, because a switch on a null String throws NullPointerException;
     * unlisted codes, including "ifm", return an empty string.
     */
    public static String getName(String value){
        switch (value){
            case "entrust":
                return ResManager.loadKDString("委托贷款", "LoanTypeEnum_0", "tmc-cfm-common");
            case "ec":
                return ResManager.loadKDString("企业往来", "LoanTypeEnum_1", "tmc-cfm-common");
            case "loan":
                return ResManager.loadKDString("普通贷款", "LoanTypeEnum_2", "tmc-cfm-common");
            case "sl":
                return ResManager.loadKDString("银团贷款", "LoanTypeEnum_3", "tmc-cfm-common");
            case "bond":
                return ResManager.loadKDString("债券发行", "LoanTypeEnum_4", "tmc-cfm-common");
            case "deposit":
                return ResManager.loadKDString("存款", "LoanTypeEnum_5", "tmc-cfm-common");
            case "finlease":
                return ResManager.loadKDString("融资租赁", "LoanTypeEnum_6", "tmc-cfm-common");
            default:
                return "";
        }
    }

    /**
     * Returns the first constant with an equal code, or null for unknown or null input, so unlike
     * getName it tolerates null.
     */
    public static LoanTypeEnum ofValue(String value) {
        return Arrays.stream(LoanTypeEnum.values())
                .filter(e -> e.getValue().equals(value)).findFirst()
                .orElse(null);
    }

    /**
     * Each is* check calls equals on the constant's code and returns false for null.
     */
    public static boolean isEntrustLoan(String value) {
        return ENTRUSTLOAN.value.equals(value);
    }

    public static boolean isLinklend(String value) {
        return LINKLEND.value.equals(value);
    }

    public static boolean isBankLoan(String value) {
        return BANKLOAN.value.equals(value);
    }

    public static boolean isBanksLoan(String value) {
        return BANKSLOAN.value.equals(value);
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }

    public static boolean isDeposit(String value) {
        return DEPOSIT.value.equals(value);
    }

    public static boolean isFinLease(String value) {
        return FINLEASE.value.equals(value);
    }
}
