/*
 * Maps interest-calculation-basis codes to constants and localized names, loaded from the
 * tmc-ifm-common resource group rather than tmc-cfm-common.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 利息计算依据
 */
public enum IntSourceEnum {

    INNERACCT("inneracct", new MultiLangEnumBridge("外部计息对象","IntSourceEnum_0","tmc-ifm-common")),
    ACCOUNTVIEW("accountview", new MultiLangEnumBridge("内部计息对象","IntSourceEnum_1","tmc-ifm-common"));

    private String value;
    private MultiLangEnumBridge bridge = null;

    IntSourceEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Returns the first constant whose code equals value, or null for unknown or null input.
     */
    public static IntSourceEnum ofValue(String value) {
    	return Arrays.stream(IntSourceEnum.values()).filter(e -> e.getValue().equals(value))
				.findFirst().orElse(null);
    }

    public static String getName(String value){
        IntSourceEnum typeEnum = ofValue(value);
        // Returns null, not an empty string, for unknown codes, so the result must be guarded
        // before use as text.
        return typeEnum != null ? typeEnum.getName() : null;
    }

    public String getName(){
        return bridge.loadKDString();
    }
    
}
