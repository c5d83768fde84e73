package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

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

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "contractrepay":
                return ResManager.loadKDString("按合同还款", "RepaySelectWayEnum_0", "tmc-cfm-common");
            case "loanrepay":
                return ResManager.loadKDString("按提款还款", "RepaySelectWayEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
