/*
 * Distinguishes the two rate look-back modes, with or without an observation-period conversion, by
 * string code; getName and ofValue resolve codes, and isNoobserve and isObserve test them.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum LookBackTypeEnum {
	
	/**
	 * 无观察期转换
	 */
	NOOBSERVE("noobserve", new MultiLangEnumBridge("无观察期转换", "LookBackTypeEnum_0", "tmc-cfm-common")),
	
	/**
	 * 观察期转换
	 */
	OBSERVE("observe", new MultiLangEnumBridge("观察期转换", "LookBackTypeEnum_1", "tmc-cfm-common")); ;

    private String value;
    private MultiLangEnumBridge bridge;

    LookBackTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

	public String getValue() {
		return value;
	}

	public MultiLangEnumBridge getBridge() {
		return bridge;
	}

    /**
     * Returns null for unknown codes, unlike the empty string DrawTypeEnum.getName gives, so the
     * result must be guarded.
     */
    public static String getName(String value){
        LookBackTypeEnum intWayEnum = ofValue(value);
        return intWayEnum != null ? intWayEnum.getBridge().loadKDString() : null;
    }

    /**
     * Scans constants in declaration order; null input matches nothing and yields null.
     */
    public static LookBackTypeEnum ofValue(String value) {
        return Arrays.stream(LookBackTypeEnum.values()).filter(e -> e.getValue().equals(value))
                .findFirst().orElse(null);
    }
    
    /**
     * Null-safe: equals is called on the constant's code, so null returns false.
     */
    public static boolean isNoobserve(String value) {
    	return LookBackTypeEnum.NOOBSERVE.getValue().equals(value);
    }
    
    public static boolean isObserve(String value) {
    	return LookBackTypeEnum.OBSERVE.getValue().equals(value);
    }
    
}
