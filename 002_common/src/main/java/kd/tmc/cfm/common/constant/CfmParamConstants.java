package kd.tmc.cfm.common.constant;

/**
 * 融资系统参数
 */
public class CfmParamConstants {

    /**
     * 展期放款是否指定类型的还款方案
     */
    public static final String CFM001 = "cfm001";
    /**
     * 展期默认申请时间
     */
    public static final String CFM002 = "cfm002";
    /**
     * 展期提前还款2产品类型
     */
    public static final String CFM003 = "cfm003";
    /**
     * 展期默认提前还款2申请时间
     */
    public static final String CFM004 = "cfm004";
    /**
     * 投资展期默认申请时间
     */
    public static final String CIM001 = "cim001";
    /**
     * 展期两类借款类型
     */
    public static final String CFM005 = "cfm005";

    /**
     * 是否支持据实调整
     */
    public static final String CFM006 = "cfm006";

    // 融资品种是否启用校验
    public static final String CFM007 = "cfm007";
    // 需要更新变更申请表融资方案/品种的融资性质列表
    public static final String CFM008 = "cfm008";
    //是否展期后创建计划
    public static final String CFM009 = "cfm009";

    /**
     * 展期归属类型
     */
    public static final String CFM010 = "cfm010";
    /**
     * 展期自动执行
     */
    public static final String CFM011 = "cfm011";
}
