/*
 * Two bond rate forms, floating and fixed, keyed by stored strings; ofValue finds the constant and
 * getName(String) returns its localized label.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @description 债券形式
 */
public enum BondTypeEnum {
    FLOATRATEBOND("floatratebond", new MultiLangEnumBridge("浮动利率债券", "BondTypeEnum_0", "tmc-cfm-common")),
    FIXEDRATEBOND("fixedratebond", new MultiLangEnumBridge("固定利率债券", "BondTypeEnum_1", "tmc-cfm-common"));

    private String value;
    private MultiLangEnumBridge bridge = null;

    BondTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public static BondTypeEnum ofValue(String value) {
        return Arrays.stream(BondTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * Unlike BillTypeEnum.getName, an unknown or null value yields null rather than an empty
     * string, so callers must handle null.
     */
    public static String getName(String value) {
        BondTypeEnum typeEnum = ofValue(value);
        return typeEnum != null ? typeEnum.getName() : null;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
