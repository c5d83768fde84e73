/*
 * Names the two bank roles in a syndicated loan, with a test for each role code.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * kd.tmc.cfm.common.enums
 * 银团贷款银行角色
 */
public enum SlBankRoleEnum {
    MB(new MultiLangEnumBridge("管理行","SlBankRoleEnum_0","tmc-cfm-common"), "MB"),

    PB(new MultiLangEnumBridge("参与行","SlBankRoleEnum_1","tmc-cfm-common"), "PB");

    private MultiLangEnumBridge name;
    private String value;

    SlBankRoleEnum(MultiLangEnumBridge name, String value){
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the bridge object itself rather than loaded text, so callers must call loadKDString
     * to get the label.
     */
    public MultiLangEnumBridge getName(){
        return this.name;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Calls equals on the constant's code, so a null argument gives false.
     */
    public static boolean isMb(String value) {
        return MB.getValue().equals(value);
    }

    public static boolean isPb(String value) {
        return PB.getValue().equals(value);
    }
}
