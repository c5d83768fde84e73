/*
 * Holds the string keys for a batch interest bill: header fields, the main entry list and its
 * columns, payee columns, parameter and operation names, business type codes, transfer status
 * values, and the columns of two nested interest lists, one of which has extra floating-rate
 * columns. Nothing is computed here. Callers pass these constants wherever a field, list,
 * parameter or operation must be named, so changing a value changes what every caller reads or
 * writes. Some values are shared by two constants in different scopes, such as the header and
 * entry "intobject", and the object the key is applied to decides which one is meant.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * Declares only public static final String fields, which are compile-time constants. Callers
 * compile the literal in, so after changing a value every user must be recompiled. These keys are
 * added to whatever TmcBillDataProp supplies.
 */
public class IntBillBatchProp extends TmcBillDataProp {

    /* 单据头 */
    public static final String HEAD_BILLNO = "billno";
    public static final String HEAD_BIZDEALNO = "bizdealno";
    public static final String HEAD_BIZDATE = "bizdate";
    public static final String HEAD_BUSINESSDATE = "businessdate";
    public static final String HEAD_PREINTDATE = "preintdate";
    public static final String HEAD_SETTLECENTER = "settlecenter";
    public static final String HEAD_BIZTYPE = "biztype";
    public static final String HEAD_PREINTTYPE = "preinttype";
    public static final String HEAD_ISINTSETTLEADD = "issettleadd";
    public static final String HEAD_INTSOURCE = "intsource";
    /**
     * Has the same value as ENTRY_INTOBJECT. The two differ only in whether the header or an entry
     * row is the target.
     */
    public static final String HEAD_INTOBJECT = "intobject";

    /* 单据体*/
    public static final String ENTRY = "entry";
    /**
     * Column keys for rows of the ENTRY list; they are read per row, not from the header.
     */
    public static final String ENTRY_INTDETAILNUM = "intdetailnum";
    public static final String ENTRY_INTTYPE = "inttype";

    public static final String ENTRY_COMPANY = "company";
    public static final String ENTRY_TEXTDEBTOR = "textdebtor";
    public static final String ENTRY_CREDITORG = "creditorg";
    public static final String ENTRY_TEXTCREDITOR = "textcreditor";


    public static final String ENTRY_INNERACCT = "inneracct";
    /**
     * The constant is named for a bill number, but its value is "loannum". ENTRY_LOANBILL_NO is
     * the constant whose value is "loanbillno". SOFRINTENTRY_LOANNUM also holds "loannum".
     */
    public static final String ENTRY_LOANBILLNO = "loannum";
    public static final String ENTRY_INTYEARRATE = "intyearrate";
    public static final String ENTRY_PREINTYEARRATE = "preintyearrate";
    public static final String ENTRY_LOANCONTRACTBILLNO = "loancontractbillno";
    public static final String ENTRY_CONTRACTNUM = "contractnum";
    /**
     * 利息种类
     */
    public static final String ENTRY_INTCATEGORY = "intcategory";
    /**
     * 计息起始日
     */
    public static final String ENTRY_STARTDATE = "startdate";
    /**
     * 计息截止日
     */
    public static final String ENTRY_ENDDATE = "enddate";
    /**
     * 计息天数
     */
    public static final String ENTRY_INTDAYS = "intdays";
    /**
     * 计息本金
     */
    public static final String ENTRY_PRINCIPLE = "principle";
    /**
     * 利率
     */
    public static final String ENTRY_RATE = "rate";
    /**
     * 借款单号/单据编号
     */
    public static final String ENTRY_LOANBILL_NO = "loanbillno";
    /**
     * 借款币种/币别
     */
    public static final String ENTRY_LOANCURRENCY = "loancurrency";
    /**
     * 计息币种/币别
     */
    public static final String ENTRY_CURRENCY = "currency";
    /**
     * 预计计息
     */
    public static final String ENTRY_INTERESTAMT = "interestamt";
    /**
     * 实际计息
     */
    public static final String ENTRY_ACTUALINSTAMT = "actualinstamt";
    /**
     * 汇率
     */
    public static final String ENTRY_CONVERTRATE = "convertrate";
    /**
     * 折算本位币
     */
    public static final String ENTRY_CONVERTINTAMT = "convertintamt";
    /**
     * 金融机构
     */
    public static final String ENTRY_FINORGINFO = "finorginfo";
    /**
     * 已预提利息
     */
    public static final String ENTRY_SUMPREINT = "sumpreint";
    /**
     * 累计预提未核算利息
     */
    public static final String ENTRY_NOTPREINT = "notpreint";
    /**
     * 待冲销预提利息
     */
    public static final String ENTRY_REVERSEINTAMT = "reverseintamt";
    /**
     * 结息
     */
    public static final String ENTRY_ISINTEREST = "isinterest";
    /**
     * 计息要素编号
     */
    public static final String ENTRY_INTSETNUM = "intsetnum";
    /**
     * 计息要素最小单位（任务ID）
     */
    public static final String ENTRY_INTSETTLEID = "intsettleid";
    /**
     * 日计息基准
     */
    public static final String ENTRY_BASIS = "basis";
    /**
     * 计息对象
     */
    public static final String ENTRY_INTOBJECT = "intobject";
    /**
     * 是否冲销
     */
    public static final String ENTRY_ISREVERSE = "isreverse";
    /**
     * 预提冲销号
     */
    public static final String ENTRY_REVERSENUM = "reversenum";
    /**
     * 计息日期
     */
    public static final String ENTRY_INTDATE = "intdate";
    public static final String ENTRY_INTCOMMENT = "intcomment";
    public static final String ENTRY_STATUS = "status";
    public static final String ENTRY_ACCOUNTBANK = "accountbank";

    /* 收款方 */
    public static final String ENTRY_PAYEETYPE = "payeetype";
    public static final String ENTRY_PAYEE = "payee";
    public static final String ENTRY_PAYEETEXT = "payeetext";
    public static final String ENTRY_PAYEEBANK = "payeebank";
    public static final String ENTRY_PAYEEACCTTEXT = "payeeaccttext";


    /**
     * The stored key keeps its "e_" prefix, so anything that writes this key as a literal must
     * include the prefix.
     */
    public static final String ENTRY_ISRELCASH = "e_isrelcash";

    /**
     * Although it is declared among entry keys, the HEAD_ prefix marks it as a header key. It has
     * the same value as InterestBillProp.HEAD_CALCOVERINT.
     */
    public static final String HEAD_CALCOVERINT = "calcoverint";


    /* 参数 */
    public static final String PARAM_INTDETAIL = "intdetail";
    /**
     * PARAM_INTDETAIL_TAG and INTDETAIL_TAG hold the same value, so either one names the same
     * parameter.
     */
    public static final String PARAM_INTDETAIL_TAG = "intdetail_tag";
    /**
     * Has the same value as ENTRY_CURRENCY. Which one is meant depends on whether it is looked up
     * among parameters or in an entry row.
     */
    public static final String PARAM_CURRENCY = "currency";

    public static final String LOANBILLID = "loanbillid";
    /**
     * Built from the ENTRY list name, a dot, and the LOANBILLID column, giving a path into entry
     * rows. If either of those values changes, this literal must be changed to match, because
     * nothing derives it automatically.
     */
    public static final String ENTRY_LOANBILLID = "entry.loanbillid";

    public static final String INTBILLID = "intbillid";

    public final static String INTEREST_TYPE = "interesttype";
    /**
     * The value is mixed case ("operateType"), unlike the lower-case keys around it, so
     * case-sensitive lookups must use it exactly as written.
     */
    public final static String OPERATE_TYPE = "operateType";
    public final static String DATASOURCE = "datasource";
    public static final String LOANTYPE = "loantype";
    public final static String INTDETAIL_TAG = "intdetail_tag";
    public final static String SOURCEENTRYID = "sourceentryid";
    
    /**
     * Operation names. OPERATE_SUBMIT has the same value as InterestBillProp.OP_SUBMIT.
     */
    public static final String OPERATE_SAVE = "save";
    public static final String OPERATE_SUBMIT = "submit";

    /**
     * Business type codes are camel case, for example "loanInt", and match only as exact strings.
     */
    public static final String BIZTYPE_LOANINT = "loanInt";
    public static final String BIZTYPE_CURRENTINT = "currentInt";
    public static final String BIZTYPE_PREINT ="preInt";

    public static final String PARAM_OPERATEBYCURRENT = "operatebycurrent";

    public static final String TRANSSTATUS_SUCCESS = "success";
    public static final String TRANSSTATUS_FAIL = "fail";

    /**
     * Paired operation names for removing and adding loans on the entry rows.
     */
    public static final String OP_DELETEENTRYLOANS = "deleteentryloans";
    public static final String OP_ADDENTRYLOANS = "addentryloans";
    public static final String CURBALANCE = "curbalance";


    /**
     * 计息分录
     */
    public static final String INTENTRY = "intentry";
    /* 计息起始日 */
    public static final String INTENTRY_STARTDATE = "intstartdate";
    /* 计息结束日 */
    public static final String INTENTRY_ENDDATE = "intenddate";
    /* 计息天数 */
    public static final String INTENTRY_INTDAYS = "intentrydays";
    /* 计息本金 */
    public static final String INTENTRY_PRINCIPLE = "intprinciple";
    /* 利率 */
    public static final String INTENTRY_RATE = "intrate";
    /* 计息日期 */
    public static final String INTENTRY_INTDATE = "intdate";
    /* 计息币种 */
    public static final String INTENTRY_CURRENCY = "intcurrency";
    /* 计息金额 */
    public static final String INTENTRY_INTERESTAMT = "entryinterestamt";
    /* 日计息基准 */
    public static final String INTENTRY_BASIS = "basis";
    /* 利息种类 */
    public static final String INTENTRY_INTCATEGORY = "intcategory";

    /**
     * SOFR浮动利率计息分录
     */
    public static final String SOFRINTENTRY = "sofrintentry";
    /* 计息起始日 */
    public static final String SOFRINTENTRY_STARTDATE = "sofrintstartdate";
    /* 计息结束日 */
    public static final String SOFRINTENTRY_ENDDATE = "sofrintenddate";
    /* 计息天数 */
    public static final String SOFRINTENTRY_INTDAYS = "sofrintentrydays";
    /* 计息本金 */
    public static final String SOFRINTENTRY_PRINCIPLE = "sofrintprinciple";
    /* 利率 */
    public static final String SOFRINTENTRY_RATE = "sofrintrate";
    /* 计息日期 */
    public static final String SOFRINTENTRY_INTDATE = "sofrintdate";
    /* 计息币种 */
    public static final String SOFRINTENTRY_CURRENCY = "sofrintcurrency";
    /* 计息金额 */
    public static final String SOFRINTENTRY_INTERESTAMT = "sofrinterestamt";
    /* 日计息基准 */
    public static final String SOFRINTENTRY_BASIS = "sofrbasis";
    /* 利息种类 */
    public static final String SOFRINTENTRY_INTCATEGORY = "sofrintcategory";
    /* 近期浮动利率 */
    public static final String SOFRENTRY_FLOATINT = "sofrfloatint";
    /**
     * The SOFR-prefixed list gains floating-rate and cumulative interest columns here.
     * SOFRENTRY_LOOKDAYS and SOFRENTRY_CONFIRMRATEDATE have no "sofr" in their values, unlike
     * their neighbours.
     */
    public static final String SOFRENTRY_FLOATRATE = "sofrfloatrate";
    public static final String SOFRENTRY_LASTTOTALINT  = "sofrlasttotalint";
    public static final String SOFRENTRY_CURTOTALINT  = "sofrcurtotalint";
    public static final String SOFRENTRY_LOOKDAYS  = "lookdays";
    public static final String SOFRENTRY_CONFIRMRATEDATE  = "confirmratedate";
    public static final String SOFRENTRY_TOTALINT  = "sofrtotalint";

    /**
     * Loan, interest and previous-loan number columns. SOFRINTENTRY_LOANNUM shares the value
     * "loannum" with ENTRY_LOANBILLNO.
     */
    public static final String SOFRINTENTRY_LOANNUM = "loannum";
    public static final String SOFRINTENTRY_INTNUM = "intnum";
    public static final String SOFRINTENTRY_PRELOANNUM = "preloannum";

    public static final String INVESTVARIETIES = "investvarieties";

    /**
     * Floating and benchmark columns on the main entry. ENTRY_FLOATINT and ENTRY_FLOATRATE match
     * SOFRENTRY_FLOATINT and SOFRENTRY_FLOATRATE without the prefix. InterestBillProp declares the
     * same four values.
     */
    public static final String ENTRY_FLOATINT = "floatint";
    public static final String ENTRY_FLOATRATE = "floatrate";
    public static final String ENTRY_BENCHMARKRATE = "benchmarkrate";
    public static final String ENTRY_BENCHMARKINT = "benchmarkint";
    
    /**
     * InterestBillProp.ENTRY_TOTALINT declares the same value.
     */
    public static final String ENTRY_TOTALINT = "totalint";
}
