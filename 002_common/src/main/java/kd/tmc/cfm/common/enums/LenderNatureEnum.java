package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 放款人性质
 */
public enum LenderNatureEnum {
    // 集团内
    INGROUP("ingroup"),
    // 集团外
    OUTGROUP("outgroup");

    private final String value;

    LenderNatureEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        switch (String.valueOf(value)) {
            case "ingroup":
                return ResManager.loadKDString("集团内", "LenderNatureEnum_0", "tmc-cfm-common");
            case "outgroup":
                return ResManager.loadKDString("集团外", "LenderNatureEnum_1", "tmc-cfm-common");
            default:
                return "";
        }
    }
}
