/*
 * Each constant wraps a LangBridge that holds a default Chinese text and its resource ID under the
 * tmc-cfm-common system type. loadKDString returns the text the bridge loads. The varargs form
 * passes that text and the arguments to String.format, which fills in the placeholders.
 */
package kd.tmc.cfm.common.resource;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * Texts of the common part, each with its resource ID. Texts with %s or %1$s placeholders are
 * meant for loadKDString(Object...), the others for loadKDString().
 */
public enum CfmCommonResourceEnum {
    CfmBillCommonHelper_19(new LangBridge("提款", "CfmBillCommonHelper_19")),
    CfmBillCommonHelper_20(new LangBridge("放款", "CfmBillCommonHelper_20")),
    CfmBillCommonHelper_21(new LangBridge("发行", "CfmBillCommonHelper_21")),
    CfmBillCommonHelper_22(new LangBridge("合同", "CfmBillCommonHelper_22")),
    CfmBillCommonHelper_23(new LangBridge("发行计划", "CfmBillCommonHelper_23")),
    CfmPush2PayFormOrListHelper_01(new LangBridge("付息单", "CfmPush2PayFormOrListHelper_01")),
    CfmPush2PayFormOrListHelper_02(new LangBridge("还款单", "CfmPush2PayFormOrListHelper_02")),
    CfmPush2PayFormOrListHelper_03(new LangBridge("放款单", "CfmPush2PayFormOrListHelper_03")),
    InterestBillPush2PayValidator_1(new LangBridge("付息单类别为预扣息，不能生成付款单。", "InterestBillPush2PayValidator_1")),
    InterestBillPush2PayValidator_2(new LangBridge("付息单已经与还款单合并生成一张付款单，不允许再次生成。", "InterestBillPush2PayValidator_2")),
    LoanApplyCardEdit_0(new LangBridge("已选方案：%s", "LoanApplyCardEdit_0")),
    LoanPush2PayValidator_1(new LangBridge("只有已提款的放款单才能生成付款单。", "LoanPush2PayValidator_1")),
    Push2PayValidator_0(new LangBridge("该单据不产生实际现金流，不允许生成付款单，请检查。", "Push2PayValidator_0")),
    Push2PayValidator_1(new LangBridge("初始化单据不允许生成付款单。", "Push2PayValidator_1")),
    Push2PayValidator_2(new LangBridge("只有已审核的单据才能生成付款单。", "Push2PayValidator_2")),
    Push2PayValidator_3(new LangBridge("只有已确认的单据才能生成付款单。", "Push2PayValidator_3")),
    Push2PayValidator_5(new LangBridge("迁移的历史单据不允许生成付款单。", "Push2PayValidator_5")),
    Push2PayValidator_6(new LangBridge("单据%s为担保代偿还款，没有需付款金额，不允许生成付款单。", "Push2PayValidator_6")),
    Push2PayValidator_7(new LangBridge("单据%s的可付款金额为0，不允许生成付款单。", "Push2PayValidator_7")),
    Push2PayValidator_11(new LangBridge("还款单%s的组织、债权人、申请银行、币种不一致，不能合并生成一张付款单。", "Push2PayValidator_11")),
    Push2PayValidator_12(new LangBridge("还款单%s的组织、申请银行、币种不一致，不能合并生成一张付款单。", "Push2PayValidator_12"));

    private final LangBridge bridge;

    CfmCommonResourceEnum(LangBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Returns the text without formatting, so any %s placeholder stays literal.
     */
    public String loadKDString() {
        return bridge.loadKDString();
    }

    /**
     * Follows String.format rules: a %s with no argument throws MissingFormatArgumentException,
     * and extra arguments are ignored. For example, LoanApplyCardEdit_0 with "A" gives 已选方案：A.
     */
    public String loadKDString(Object... args) {
        return String.format(bridge.loadKDString(), args);
    }

    private static class LangBridge extends MultiLangEnumBridge {
        /**
         * Every constant of this enum is registered under this one system type.
         */
        private static final String SYSTEMTYPE = "tmc-cfm-common";

        /**
         * Passes the default text, the resource ID and the system type to the bridge in that
         * order.
         */
        LangBridge(String description, String resourceID) {
            super(description, resourceID, SYSTEMTYPE);
        }
    }
}
