/*
 * Six business types keyed by lowercase strings, with a check for each type and a grouping of
 * types treated as one kind: loan with sl and entrust with ec, while bond and finlease stand
 * alone.
 */
package kd.tmc.cfm.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @description 业务类型
 */
public enum BizTypeEnum{

    LOAN("loan"), ENTRUST("entrust"), SL("sl"), EC("ec"), FINLEASE("finlease"), BOND("bond");

    private String value;

    BizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    /**
     * Builds a new list on each call: "sl" gives ["loan", "sl"], "ec" gives ["entrust", "ec"],
     * "bond" gives ["bond"], an unknown type gives an empty list, and null throws
     * NullPointerException from the String switch.
     */
    public static List<String> getSameTypeComb(String bizType) {
        List<String> result = new ArrayList<>(2);
        switch (bizType) {
            case "loan":
            case "sl":
                result.add(LOAN.getValue());
                result.add(SL.getValue());
                break;
            case "entrust":
            case "ec":
                result.add(ENTRUST.getValue());
                result.add(EC.getValue());
                break;
            case "bond":
                result.add(BOND.getValue());
                break;
            case "finlease":
                result.add(FINLEASE.getValue());
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Linear scan over values(); returns null for an unknown or null value.
     */
    public static BizTypeEnum getByValue(String value) {
        for (BizTypeEnum bizTypeEnum : BizTypeEnum.values()) {
            if (bizTypeEnum.getValue().equals(value)) {
                return bizTypeEnum;
            }
        }
        return null;
    }

    /**
     * These checks call equals on the constant's own value, so a null argument gives false rather
     * than an exception.
     */
    public static boolean isLoan(String value) {
        return LOAN.value.equals(value);
    }

    public static boolean isEntrust(String value) {
        return ENTRUST.value.equals(value);
    }

    public static boolean isSL(String value) {
        return SL.value.equals(value);
    }

    public static boolean isEC(String value) {
        return EC.value.equals(value);
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }

    public static boolean isFinLease(String value) {
        return StringUtils.equals(FINLEASE.value, value);
    }
}
