package kd.tmc.cfm.common.enums;

/**
 * 贸易融资关联类型: the letter of credit bill a trade financing row refers to.
 */
public enum RelationTypeEnum {
    // 进口信用证(到单)
    IL("il", "lc_arrival"),
    // 出口信用证(交单)
    EL("el", "lc_present");

    private final String value;
    private final String entity;

    RelationTypeEnum(String value, String entity) {
        this.value = value;
        this.entity = entity;
    }

    /**
     * The string stored in the row's relation type field.
     */
    public String getValue() {
        return value;
    }

    /**
     * The letter of credit entity loaded for rows of this relation type.
     */
    public String getEntiy() {
        return entity;
    }
}
