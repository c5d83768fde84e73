/*
 * Gathers the identifiers of the debt reminder page: a refresh button, an operation for viewing
 * loan bills, the repayment date query fields and the columns of the list entry. Only constants
 * are declared.
 */
package kd.tmc.cfm.common.property;

/**
 * @Description: 债务提醒
 */
public class DebtWarnProp {

    // 控件
    public static final String BTN_REFRESH = "refresh_btn"; // 刷新
    /**
     * The OP_ prefix marks an operation key, while BTN_ names a button control.
     */
    public static final String OP_VIEWLOANBILL = "opviewloanbill"; // 查看借款单


    //查询条件
    public static final String Q_REPAYDATERANGES = "repaydateranges"; //还款日期范围
    /**
     * The start and end keys below are this key with _startdate and _enddate appended, giving the
     * two bounds of the expected repayment date range.
     */
    public static final String Q_CUSTREPAYDATE = "custrepaydate"; //预计还款日期
    public static final String Q_CUSTREPAYDATE_SD = "custrepaydate_startdate"; //预计还款日期-开始
    public static final String Q_CUSTREPAYDATE_ED = "custrepaydate_enddate"; //预计还款日期-结束

    //列表属性
    public static final String ENTRY_NAME = "entryentity";

    public static final String ACCOUNTBANK = "accountbank"; // 资金账户
    public static final String BIZTYPE = "biztype"; // 业务类型
    public static final String ORG = "org"; // 融资主体
    public static final String REPAYAMT = "repayamt"; // 剩余偿还本金
    public static final String ACTBALANCE = "actbalance"; // 实时可用余额(币种)
    public static final String WARNSTATUS = "warnstatus"; // 预警状态
    public static final String CURRENCY = "currency"; // 币种
    public static final String COMPANY = "company"; // 来源公司
    public static final String ACCOUNT = "account"; // 账户
    public static final String AMOUNT = "amount"; // 融资金额
    public static final String LOANTYPE = "loantype"; // 融资类型
    public static final String LOANCONTRACTBILL = "loancontractbill";

}
