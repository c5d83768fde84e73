/*
 * Stores the repayment-plan execution state as the text codes "1" for executed and "0" for not
 * executed, each with a localized label.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * kd.tmc.cfm.common.enums
 * 还款计划执行状态
 *
 */
public enum RepayStateEnum {
	PAYED("1", new MultiLangEnumBridge("已执行","RepayStateEnum_1","tmc-cfm-common")),
	UNPAY("0", new MultiLangEnumBridge("未执行","RepayStateEnum_0","tmc-cfm-common"));

	private RepayStateEnum(String value, MultiLangEnumBridge name) {
		this.value = value;
		this.name = name;
	}
	
	private String value;
	private MultiLangEnumBridge name;

	public String getValue() {
		return value;
	}

	public String getName() {
		return this.name.loadKDString();
	}
	
	/**
	 * The comparison is on text, so "1" matches but "01" or " 1" do not, and null gives false.
	 */
	public static boolean isPayed(String value) {
		return PAYED.value.equals(value);
	}
	
	public static boolean isUnpay(String value) {
		return UNPAY.value.equals(value);
	}
}
