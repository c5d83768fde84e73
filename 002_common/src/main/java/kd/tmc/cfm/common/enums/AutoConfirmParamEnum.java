/*
 * Names the business kinds for which automatic confirmation can be configured, each keyed by a
 * lowercase string, and getName turns a stored key back into a localized label.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 自动确认参数
 */
public enum AutoConfirmParamEnum {

    /**
     * 放款、提款
     */
    LOAN("loan"),
    /**
     * 本金收回、还款
     */
    REPAY("repay"),
    /**
     * 收息、付息
     */
    INTEREST("interest"),
    /**
     * 展期
     */
    EXTEND("extend"),
    /**
     * 利息预提
     */
    PREINTEREST("preinterest");

    private String value;

    AutoConfirmParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The cases repeat each constant's value literally, so a new constant needs a new case here;
     * an unknown key yields an empty string and a null key throws NullPointerException from the
     * String switch.
     */
    public static String getName(String value) {
        switch (value) {
            case "loan" :
                return ResManager.loadKDString("放款/提款", "AutoConfirmParamEnum_0", "tmc-cfm-common");
            case "repay" :
                return ResManager.loadKDString("本金收回/还款", "AutoConfirmParamEnum_1", "tmc-cfm-common");
            case "interest" :
                return ResManager.loadKDString("收息/付息", "AutoConfirmParamEnum_2", "tmc-cfm-common");
            case "extend" :
                return ResManager.loadKDString("展期", "AutoConfirmParamEnum_3", "tmc-cfm-common");
            case "preinterest" :
                return ResManager.loadKDString("利息预提", "AutoConfirmParamEnum_4", "tmc-cfm-common");
        }
        return "";
    }

}
