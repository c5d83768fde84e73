/*
 * Lists financing source markets, each pairing a localized label with a lowercase string code; the
 * label comes first in the constructor, and the enum offers no lookup from code to constant.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum FinSourceEnum {

    BANK(new MultiLangEnumBridge("银行市场", "FinSourceEnum_0", "tmc-cfm-common"), "bank"),
    BOND(new MultiLangEnumBridge("债券市场", "FinSourceEnum_1", "tmc-cfm-common"), "bond"),
    CAPITAL(new MultiLangEnumBridge("资本市场", "FinSourceEnum_2", "tmc-cfm-common"), "capital"),
    PEER(new MultiLangEnumBridge("同业市场", "FinSourceEnum_3", "tmc-cfm-common"), "peer"),
    COMMERCIAL(new MultiLangEnumBridge("商业融资", "FinSourceEnum_4", "tmc-cfm-common"), "commercial"),
    OTHER(new MultiLangEnumBridge("其它", "FinSourceEnum_5", "tmc-cfm-common"), "other");

    /**
     * getName returns this bridge itself, not loaded text; loadKDString must be called on it to
     * get the label.
     */
    private MultiLangEnumBridge name;
    private  String value;

    FinSourceEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }
}
