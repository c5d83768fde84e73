/*
 * Five application statuses coded "1" to "5", with a static lookup from a stored code to its
 * localized label and a test for the not-handled state. The codes do not line up with
 * ApplyBizStatusEnum: HANDING is "2" here but "4" there.
 */
package kd.tmc.cfm.common.enums;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description 申请业务流程状态
 */
public enum ApplyBusinessStatusEnum {

    APPLY("1"),
    HANDING("2"),
    NOTHAND("3"),
    HANDED("4"),
    CHARGEBACK("5");

    private String value;

    ApplyBusinessStatusEnum(String code) {
        this.value = code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Works on the raw code, not on a constant; an unknown code gives an empty string, and a null
     * code throws NullPointerException because a String switch calls hashCode on it.
     */
    public static String getName(String value) {
        switch (value){
            case "1":
                return ResManager.loadKDString("申请中","ApplyBusinessStatusEnum_0","tmc-cfm-common");
            case "2":
                return ResManager.loadKDString("办理中","ApplyBusinessStatusEnum_1","tmc-cfm-common");
            case "3":
                return ResManager.loadKDString("未办理","ApplyBusinessStatusEnum_2","tmc-cfm-common");
            case"4":
                return ResManager.loadKDString("已办理","ApplyBusinessStatusEnum_3","tmc-cfm-common");
            case"5":
                return ResManager.loadKDString("已退单","ApplyBusinessStatusEnum_4","tmc-cfm-common");
        }
        return "";
    }
    /**
     * Objects.equals makes a null code simply false.
     */
    public static boolean isNotHand(String value){
        return Objects.equals(value,NOTHAND.getValue());
    }

}
