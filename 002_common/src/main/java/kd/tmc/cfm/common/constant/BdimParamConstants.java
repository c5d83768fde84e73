package kd.tmc.cfm.common.constant;

/**
 * description:还本计划系统参数常量统计的类
 */
public class BdimParamConstants {
    /**
     * 让本单据也可以分配到费用分摊
     */
    public static final String BDIM001= "bdim001";
}
