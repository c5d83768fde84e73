/*
 * Lists the accrual period choices and turns a stored code into its localized label through a
 * String switch.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * kd.tmc.cfm.common.enums
 * 利息预提期间
 *
 */
public enum PrePeriodParamEnum {
	THISMONTH("thismonth"),
	LASTMONTH("lastmonth"),
	THISSEASON("thisseason");

	private PrePeriodParamEnum(String value) {
		this.value = value;
	}

	private String value;

	public String getValue() {
		return value;
	}

	/**
	 * A null value throws NullPointerException, because a switch on a String dereferences it. Any
	 * other unknown code, for example "nextmonth", yields an empty string.
	 */
	public static String getName(String value) {
		switch (value) {
			case "thismonth":
				return ResManager.loadKDString("当月", "PrePeriodParamEnum_0", "tmc-cfm-common", new Object[0]);
			case "lastmonth":
				return ResManager.loadKDString("上月", "PrePeriodParamEnum_1", "tmc-cfm-common", new Object[0]);
			case "thisseason":
				return ResManager.loadKDString("当季", "PrePeriodParamEnum_2", "tmc-cfm-common", new Object[0]);
			default:
				return "";
		}
	}
}
