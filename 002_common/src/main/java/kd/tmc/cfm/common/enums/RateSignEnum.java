/*
 * Gives the sign applied to a rate, add or subtract, with a localized label lookup and a test for
 * each sign.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * kd.tmc.cfm.common.enums
 *
 */
public enum RateSignEnum {
	ADD("add"), 
	SUBTRACT("subtract");
	
	private RateSignEnum(String value) {
		this.value = value;
	}
	
	private String value;

	public String getValue() {
		return value;
	}
	
	/**
	 * A null value throws NullPointerException from the String switch. An unknown code such as
	 * "multiply" gives "".
	 */
	public static String getName(String value) {
		switch(value) {
			case "add": return ResManager.loadKDString("加", "RateSignEnum_0",  "tmc-cfm-common", new Object[0]);
			case "subtract": return ResManager.loadKDString("减", "RateSignEnum_1", "tmc-cfm-common", new Object[0]);
			default: return "";
		}
	}
	
	public static boolean isAdd(String value) {
		return ADD.value.equals(value);
	}
	
	public static boolean isSubtract(String value) {
		return SUBTRACT.value.equals(value);
	}
}
