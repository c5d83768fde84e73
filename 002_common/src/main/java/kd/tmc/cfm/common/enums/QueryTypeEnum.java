/*
 * Holds two query-category codes and tests a raw value against each. Note that COMPVIEW is stored
 * as "orgview".
 */
package kd.tmc.cfm.common.enums;

/**
 * kd.tmc.cfm.common.enums
 * 查询类别枚举,选择不同查询类别，不同的查询条件
 *
 */
public enum QueryTypeEnum {

    COMPANY("company"),
    COMPVIEW("orgview"),;

    private QueryTypeEnum(String value) {
        this.value = value;
    }

    /**
     * This field is package-private with no getter, so code outside this package can only use the
     * two tests.
     */
    String value;

    public static boolean isCompany(String queryType) {
        return COMPANY.value.equals(queryType);
    }

    public static boolean isCompview(String queryType) {
        return COMPVIEW.value.equals(queryType);
    }
}
