/*
 * Holds string keys as plain literals: two bill ID list keys, a write-off key and three parameter
 * keys, all public static fields.
 */
package kd.tmc.cfm.common.constant;

/**
 * 业务常量
 */
public class CfmBizConstant {

    public static String PREINTBILLIDS = "preIntBillIds";//预提单ID
    public static String INTBILLIDS = "intBillIds";//利息单ID


    public static String BIZ_WRITEOFF = "biz_writeoff";//核销

    public static String PARAM_AUTOWRITEOFF = "autowriteoff";//自动核销
    public static String PARAM_AUTOREDWRITEOFF = "autoredwriteoff";//生单红蓝自动核销
    public static String PARAM_REDWRITEOFFBATCH = "redwriteoffbatch";
}
