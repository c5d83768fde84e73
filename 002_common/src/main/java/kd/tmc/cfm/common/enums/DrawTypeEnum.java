/*
 * Maps drawdown status codes stored as strings to enum constants and localized labels, and offers
 * null-tolerant checks for each status. Lookups scan the constants in declaration order and
 * compare the stored code exactly and case-sensitively.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 提款状态
 */
public enum DrawTypeEnum {

    //进行中    
    DRAWING("drawing",new MultiLangEnumBridge("提款中","DrawTypeEnum_0","tmc-cfm-common")),
    //已提款
    DRAWED("drawed",new MultiLangEnumBridge("已提款","DrawTypeEnum_1","tmc-cfm-common")),
    //已部分还款
    PARTPAYMENT("partpayment",new MultiLangEnumBridge("已部分还款","DrawTypeEnum_2","tmc-cfm-common")),
    //已还清
    ALLPAYMENT("allpayment",new MultiLangEnumBridge("已还清","DrawTypeEnum_3","tmc-cfm-common")),
    //已结清
    CLOSEOUT("closeout",new MultiLangEnumBridge("已结清","DrawTypeEnum_4","tmc-cfm-common"));

    /**
     * Stored code compared by every lookup and is* check; each constant's code is distinct.
     */
    private String value;
    private MultiLangEnumBridge bridge;

    DrawTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }


    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * Returns the constant whose code equals value, or null when none matches; a null value
     * matches nothing because equals is called on the constant's code.
     */
    public static DrawTypeEnum getByValue(String value) {
        return Arrays.stream(DrawTypeEnum.values())
                .filter(e -> e.getValue().equals(value)).findFirst()
                .orElse(null);
    }

    public static String getName(String value){
        DrawTypeEnum typeEnum = getByValue(value);
        // Unknown or null codes yield an empty string, not null; known ones load the label through
        // the bridge, e.g. "drawed" gives the 已提款 resource text.
        return typeEnum != null ? typeEnum.getBridge().loadKDString() : "";
    }

    /**
     * Each is* check calls equals on the constant's code, so a null argument returns false instead
     * of throwing.
     */
    public static boolean isDrawing(String value){
        return DRAWING.value.equals(value);
    }

    public static boolean isDrawed(String value){
        return DRAWED.value.equals(value);
    }

    public static boolean isPartpayment(String value){
        return PARTPAYMENT.value.equals(value);
    }

    public static boolean isAllpayment(String value){
        return ALLPAYMENT.value.equals(value);
    }

    public static boolean isCloseout(String value){
        return CLOSEOUT.value.equals(value);
    }

}
