/*
 * Defines five contract states, each pairing a one-letter code with a label bridge. getName loads
 * the localized label on each call, and getValue gives the stored code.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 合同状态
 */
public enum  ContractStatusEnum {

    /**
     * Codes run as single letters in declaration order, from A for 登记中 to E for 变更中.
     */
    REGISTRATION(new MultiLangEnumBridge("登记中", "ContractStatusEnum_0", "tmc-cfm-common"), "A"),
    REGISTERED(new MultiLangEnumBridge("已登记", "ContractStatusEnum_1", "tmc-cfm-common"), "B"),
    EXECUTING(new MultiLangEnumBridge("执行中", "ContractStatusEnum_2", "tmc-cfm-common"), "C"),
    DONE(new MultiLangEnumBridge("已结清", "ContractStatusEnum_3", "tmc-cfm-common"), "D"),
    UPDATING(new MultiLangEnumBridge("变更中", "ContractStatusEnum_4", "tmc-cfm-common"), "E");

    private MultiLangEnumBridge name;
    private String value;


    ContractStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

}
