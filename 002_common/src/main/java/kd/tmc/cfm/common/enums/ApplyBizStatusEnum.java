/*
 * Four application business statuses, each pairing a stored code from "1" to "4" with a localized
 * label; callers store getValue and show getName.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @description 申请业务流程状态
 */
public enum ApplyBizStatusEnum {

    APPLYING(new MultiLangEnumBridge("申请中", "ApplyBizStatusEnum_0", "tmc-cfm-common"), "1"),
    DONE(new MultiLangEnumBridge("已办理", "ApplyBizStatusEnum_1", "tmc-cfm-common"), "2"),
    RETURNED(new MultiLangEnumBridge("已退回", "ApplyBizStatusEnum_2", "tmc-cfm-common"), "3"),
    HANDING(new MultiLangEnumBridge("办理中", "ApplyBizStatusEnum_3", "tmc-cfm-common"), "4");

    private MultiLangEnumBridge name;

    private String value;

    ApplyBizStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The label is resolved through the bridge on every call, so it follows the current language.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
