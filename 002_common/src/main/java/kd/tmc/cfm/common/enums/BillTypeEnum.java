/*
 * Three interest bill types keyed by a stored string, with lookups from that string to the
 * constant and to its localized label, which is loaded from the tmc-ifm-common resource group.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @description 利息单据类型
 */
public enum BillTypeEnum{
    PREINT("preint", new MultiLangEnumBridge("预提利息", "BillTypeEnum_0", "tmc-ifm-common")),
    LOAN("loan",new MultiLangEnumBridge("贷款利息","BillTypeEnum_1", "tmc-ifm-common")),
    CURRENTINT("currentint",new MultiLangEnumBridge("存款结息","BillTypeEnum_2", "tmc-ifm-common"));

    private String value;
    private MultiLangEnumBridge bridge = null;

    BillTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for an unknown or null value, since a constant's value never equals null;
     * getName(String) turns that null into an empty string.
     */
    public static BillTypeEnum getByValue(String value) {
        return Arrays.stream(BillTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    public static String getName(String value) {
        BillTypeEnum byValue = getByValue(value);
        return byValue != null ? byValue.getName() : "";
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
