/*
 * Lists five interest-rate reset styles, with a switch-based label lookup and one boolean test per
 * style. Each test calls equals on the constant's code, so null input gives false.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * kd.tmc.cfm.common.enums
 * 利率重置方式
 *
 */
public enum RateAdjustStyleEnum {
	DEADLINE("deadline"),
	CYCLE("cycle"),
	HAND("hand"),
	/**
	 * The constant NOAJUST carries the code "noadjust", which is what isNoadjust compares against.
	 */
	NOAJUST("noadjust"),
	AFTERINT("afterint");

	private RateAdjustStyleEnum(String value) {
		this.value = value;
	}

	private String value;

	public String getValue() {
		return value;
	}

	/**
	 * The case labels repeat each constant's code as a literal, so adding a style or changing a
	 * code means keeping both places in step. A null value throws NullPointerException from the
	 * String switch, while any other unknown code yields "".
	 */
	public static String getName(String value) {
		switch (value) {
			case "deadline":
				return ResManager.loadKDString("即期重置", "RateAdjustStyleEnum_0", "tmc-cfm-common", new Object[0]);
			case "cycle":
				return ResManager.loadKDString("周期性重置", "RateAdjustStyleEnum_1", "tmc-cfm-common", new Object[0]);
			case "hand":
				return ResManager.loadKDString("手工重置", "RateAdjustStyleEnum_2", "tmc-cfm-common", new Object[0]);
			case "noadjust":
				return ResManager.loadKDString("不重置", "RateAdjustStyleEnum_3", "tmc-cfm-common", new Object[0]);
			case "afterint":
				return ResManager.loadKDString("结息后重置", "RateAdjustStyleEnum_4", "tmc-cfm-common", new Object[0]);
			default:
				return "";
		}
	}

	public static boolean isDeadline(String value){
		return DEADLINE.value.equals(value);
	}

	public static boolean isCycle(String value){
		return CYCLE.value.equals(value);
	}

	public static boolean isHand(String value){
		return HAND.value.equals(value);
	}

	public static boolean isNoadjust(String value){
		return NOAJUST.value.equals(value);
	}

	public static boolean isAfterint(String value){
		return AFTERINT.value.equals(value);
	}
}
