/*
 * Maps the stored codes of the four interest-accrual bill kinds to localized display names. A
 * stored code can be looked up to get back its constant or its name. Two checks test a code for
 * the supplementary kind and the write-off kind.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.utils.StringUtils;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * kd.tmc.cfm.common.enums
 * 利息预提单据类型
 *
 */
public enum PreIntOperateTypeEnum {
	PREINT("preint", new MultiLangEnumBridge("预提利息","PreIntOperateTypeEnum_0","tmc-cfm-common")),
	REVERSEINT("reverseint", new MultiLangEnumBridge("红字冲销预提利息","PreIntOperateTypeEnum_1","tmc-cfm-common")),
	SUPINT("supint", new MultiLangEnumBridge("补提预提利息","PreIntOperateTypeEnum_2","tmc-cfm-common")),
	WRITEOFFINT("writeoffint", new MultiLangEnumBridge("冲销预提利息","PreIntOperateTypeEnum_3","tmc-cfm-common"));

	private PreIntOperateTypeEnum(String value, MultiLangEnumBridge name) {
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
	 * Scans all constants and returns the first one whose code equals the argument. It returns
	 * null when nothing matches, including for a null argument, because equals is called on the
	 * constant's code.
	 */
	public static PreIntOperateTypeEnum ofValue(String value) {
		return Arrays.stream(PreIntOperateTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
	}

	/**
	 * An unknown code yields null here, not an empty string, so callers must check for null before
	 * using the label.
	 */
	public static String getName(String value) {
		PreIntOperateTypeEnum typeEnum = ofValue(value);
		return typeEnum != null ? typeEnum.getName() : null;
	}

	/**
	 * StringUtils.equals makes a null value give false instead of throwing.
	 */
	public static boolean isSupInt(String value){
		return StringUtils.equals(value, SUPINT.getValue());
	}

	public static boolean isWriteOffInt(String value){
		return StringUtils.equals(value, WRITEOFFINT.getValue());
	}
}
