/*
 * Maps message type keys to constants. getEnum does a linear, exact and case-sensitive match and
 * returns null for an unknown or null key, which the consumer treats as a message to ignore.
 */
package kd.tmc.cfm.business.mq;

import java.util.Arrays;

public enum MQTypeEnum {
    REPAY_WRITE_BACK("repayWriteBack");
    private String type;

    public String getType() {
        return type;
    }

    MQTypeEnum(String type) {
        this.type = type;
    }


    public static MQTypeEnum getEnum(String type){
        return Arrays.stream(MQTypeEnum.values())
                .filter(e -> e.type.equals(type))
                .findFirst()
                .orElse(null);
    }
}
