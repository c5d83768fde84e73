/* Stand-in for the treasury base library's pay-bill operations that write back to the source bill. */
package kd.tmc.fbp.service.paywriteback;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum PayBillWriteBackOperateEnum {
    SAVE("save", new MultiLangEnumBridge("保存", "PayBillWriteBackOperateEnum_0", "tmc-fbp-common")),
    SUBMIT("submit", new MultiLangEnumBridge("提交", "PayBillWriteBackOperateEnum_1", "tmc-fbp-common")),
    PAY("pay", new MultiLangEnumBridge("付款", "PayBillWriteBackOperateEnum_2", "tmc-fbp-common")),
    CHARGEBACK("chargeback", new MultiLangEnumBridge("退票", "PayBillWriteBackOperateEnum_3", "tmc-fbp-common")),
    DELETE("delete", new MultiLangEnumBridge("删除", "PayBillWriteBackOperateEnum_4", "tmc-fbp-common")),
    RENOTE("renote", new MultiLangEnumBridge("重新登记", "PayBillWriteBackOperateEnum_5", "tmc-fbp-common"));

    private final String value;
    private final MultiLangEnumBridge bridge;

    PayBillWriteBackOperateEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public static PayBillWriteBackOperateEnum getByValue(String value) {
        for (PayBillWriteBackOperateEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static boolean isDelete(String value) {
        return DELETE.value.equals(value);
    }

    /** Save, submit and pay check the source bill before writing back; the reverse operations do not. */
    public static boolean isValidate(String value) {
        return SAVE.value.equals(value) || SUBMIT.value.equals(value) || PAY.value.equals(value);
    }
}
