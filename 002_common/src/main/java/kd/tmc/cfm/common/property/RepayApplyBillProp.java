/*
 * Names the keys of the repayment application bill. They cover header fields, the LOANS entry with
 * its e_ row fields, operation and button keys, and parameter keys for an interest detail query.
 * It extends CfmBaseBillProp, whose accessible static constants can also be reached through this
 * class name.
 */
package kd.tmc.cfm.common.property;

/**
 * @description: 还款申请单
 */
public class RepayApplyBillProp extends CfmBaseBillProp{
    // 还款方式
    public static final String HEAD_REPAYWAY = "repayway";
    // 业务状态
    public static final String HEAD_BUSINESSSTATUS = "businessstatus";
    // 预计还款日期
    public static final String HEAD_PREREPAYDATE = "prerepaydate";
    // 业务日期
    public static final String HEAD_BIZDATE = "bizdate";
    // 还款金额
    public static final String HEAD_AMOUNT = "amount";
    // 融资合同
    public static final String HEAD_LOANCONTRACTBILL = "loancontractbill";
    // 未还款本金
    public static final String HEAD_NOTREPAYAMT = "notrepayamt";
    // 是否全额
    public static final String HEAD_ISRATIO = "isratio";
    // 是否第二资金
    public static final String HEAD_ISRELCASH = "isrelcash";
    // 合同使用额度
    public static final String HEAD_CONTRACTDRAWAMT = "contractdrawamt";
    // 利息金额
    public static final String HEAD_INSTAMT = "instamt";
    // 总额
    public static final String HEAD_TOTALAMT = "totalamt";
    // 说明
    public static final String HEAD_DESCRIPTION = "description";
    // 来源产品要素方案
    public static final String HEAD_PRODUCTFACTORY = "productfactory";
    // 融资币种
    public static final String HEAD_LOANCURRENCY = "loancurrency";
    // 关联借款单
    public static final String LOANS = "loans";
    /**
     * Entry keys under LOANS share the e_ prefix. ENTRY_NOREPAYAMOUNT resolves to
     * "e_notrepayamount", a value containing "not" where the constant name has only "NO".
     */
    public static final String ENTRY_LOANBILL = "e_loanbill";
    public static final String ENTRY_DRAWAMOUNT = "e_drawamount";
    public static final String ENTRY_NOREPAYAMOUNT = "e_notrepayamount";
    public static final String ENTRY_REPAYAMOUNT = "e_repayamount";
    public static final String ENTRY_ISPAYINST = "e_ispayinst";
    public static final String ENTRY_COMBINEINST = "e_combineinst";
    public static final String ENTRY_PREINTAMT = "e_preintamt";

    /** 操作 */
    public static final String OP_REPAYDRAW = "repaydraw"; //关联借款单

    public static final String OP_TRACE2REPAY="trace2repay";
    public static final String OP_PUSH2REPAY="push2repay";
    /** 按钮 */
    // 查询利息明细
    public static final String BT_CALINTEREST = "calint";
    /**
     * An e_ entry key declared among the button keys; its place here does not make it a button.
     */
    public static final String ENTRY_CALINTAMT = "e_calintamt";
    /** 查询利息明细标识参数 */
    public static final String INTDETAIL_TAG = "intdetail_tag";
    /**
     * PARAM_CURRENCY holds "currency", the same value as RateAdjustBillProp.CURRENCY and
     * ProductFactoryProp.CURRENCY, although here it names a parameter.
     */
    public static final String PARAM_INTDETAIL = "intdetail";
    public static final String PARAM_CURRENCY = "currency";
    /** 债权相关 */
    // 合同金额
    public static final String HEAD_CONTRACTAMT="contractamt";
    // 租赁物
    public static final String HEAD_LEASEHOLD="leasehold";
    // 合同开始日期
    public static final String HEAD_STARTDATE = "startdate";
    // 合同结束日期
    public static final String HEAD_ENDDATE = "enddate";
    // 收款方类型
    public static final String HEAD_PAYEETYPE="payeetype";
    // 收款人(主数据)
    public static final String HEAD_PAYEE = "payee";
    // 收款人(文字)
    public static final String HEAD_PAYEETEXT="payeetext";
    // 收款账号
    public static final String HEAD_PAYEEACCTTEXT = "payeeaccttext";
    // 收款银行
    public static final String HEAD_PAYEEBANK = "payeebank";
    // 是否回购
    public static final String HEAD_ISBUYBACK = "isbuyback";

}
