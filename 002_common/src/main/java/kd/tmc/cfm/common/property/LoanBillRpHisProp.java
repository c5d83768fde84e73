/*
 * Holds the string keys for a loan bill's repayment history record, as public static final
 * constants.
 */
package kd.tmc.cfm.common.property;

/**
 * <p>贷款单还款历史数据</p>
 */
public class LoanBillRpHisProp extends CfmBaseBillProp {

    //贷款单
    public static final String HEAD_LOANBILL = "loanbill";
    /**
     * A dotted path to the id under the loanbill field.
     */
    public static final String HEAD_LOANBILL_ID = "loanbill.id";
    //还款单id
    public static final String HEAD_REPAYBILLID = "repaybillid";
    //还款计划信息
    public static final String HEAD_REPAYPLANINFO = "repayplaninfo";
    //还款计划信息
    public static final String HEAD_REPAYPLANINFO_TAG = "repayplaninfo_tag";

}
