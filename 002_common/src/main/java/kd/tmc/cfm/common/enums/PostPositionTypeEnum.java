/*
 * Names the two post-position modes, standard and rate look-back, by string code with localized
 * labels; ofValue resolves a code, and isStandard and isLookback test one.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum PostPositionTypeEnum {
	
	/**
	 * 标准后置
	 */
	STANDARD("standard", new MultiLangEnumBridge("标准后置", "PostPositionTypeEnum_0", "tmc-cfm-common")),
	
	/**
	 * 利率回溯
	 */
	LOOKBACK("lookback", new MultiLangEnumBridge("利率回溯", "PostPositionTypeEnum_1", "tmc-cfm-common")); ;

    private String value;
    private MultiLangEnumBridge bridge;

    PostPositionTypeEnum(String value, MultiLangEnumBridge bridge) {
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
     * Unknown or null codes return null, not an empty string.
     */
    public static String getName(String value){
        PostPositionTypeEnum intWayEnum = ofValue(value);
        return intWayEnum != null ? intWayEnum.getBridge().loadKDString() : null;
    }

    /**
     * Scans constants in declaration order and returns the first with an equal code.
     */
    public static PostPositionTypeEnum ofValue(String value) {
        return Arrays.stream(PostPositionTypeEnum.values()).filter(e -> e.getValue().equals(value))
                .findFirst().orElse(null);
    }
    
    /**
     * Calls equals on the constant's code, so a null argument returns false.
     */
    public static boolean isStandard(String value) {
    	return PostPositionTypeEnum.STANDARD.getValue().equals(value);
    }
    
    public static boolean isLookback(String value) {
    	return PostPositionTypeEnum.LOOKBACK.getValue().equals(value);
    }
    
}
