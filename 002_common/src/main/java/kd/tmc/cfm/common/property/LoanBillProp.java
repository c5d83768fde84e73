/*
 * Holds the string keys that other code uses instead of literals for a loan bill: header field
 * names, entry names with their column names, operation codes and toolbar, tab and list keys.
 * Every member is a public static final String, so Java copies each value into the callers that
 * use it when they compile; a changed value reaches them only after they are recompiled too.
 * Because the class extends CfmBaseBillProp, the keys declared there can also be reached through
 * this class name. Only the values reach other code, so different names that share one value
 * always read the same key.
 */
package kd.tmc.cfm.common.property;

/**
 * 贷款单，固定值类属性
 */
public class LoanBillProp extends CfmBaseBillProp {

    /**
     * Same value as HEAD_LOANBILL in LoanBillRpHisProp, but each class declares its own copy, so
     * changing one value does not change the other.
     */
    public static final String HEAD_LOANBILL = "loanbill";//单据编号
    public static final String HEAD_DRAWAMOUNT = "drawamount";//放款金额
    public static final String HEAD_CONTRACTNAME = "contractname";//申请单合同名称
    public static final String HEAD_NOTDRAWAMOUNT = "notdrawamount";//待放款金额
    public static final String HEAD_LOANCONTRACTBILL = "loancontractbill";//借款合同
    public static final String HEAD_DRAWAPPLYBILL = "drawapplybill";//申请借款单
    public static final String HEAD_REPAYAMOUNT = "repayamount";//已还款金额
    public static final String HEAD_NOTREPAYAMOUNT = "notrepayamount";//待还款金额
    public static final String HEAD_CALCULATERATEAMOUNT = "calculaterateamount";//本期总计息金额
    public static final String HEAD_DRAWWAY = "drawway";//放款方式
    public static final String HEAD_EXPIREDATE = "expiredate";//到期日
    /**
     * Unlike the keys around it this name has no HEAD_ prefix, but its value sits beside them as a
     * header key; ENTRY_EXT_STARTINTDATE later repeats the value with ext_ in front.
     */
    public static final String STARTINTDATE = "startintdate";//起息日
    public static final String HEAD_CREDITLIMIT = "creditlimit";//申请单授信额度
    public static final String HEAD_CREDITAMOUNT = "creditamount";//授信额度
    public static final String HEAD_DISCREDITAMOUNT = "discreditamount";//短期授信额度
    public static final String HEAD_CREDITLIMITCURRENCY = "creditlimitcurrency";//申请单币种
    public static final String HEAD_CREDITRATE = "creditrate";//申请单利率
    public static final String HEAD_DESCRIPTION = "description";//申请单描述
    public static final String HEAD_ISRELCASH = "isrelcash";//申请单是否生成资金预测表
    public static final String FIRST_REDEEM_DATE = "firstredeemdate";//首次赎回日
    public static final String FIRST_REDEEM_TERM = "firstredeemterm";//首次赎回条件
    public static final String HEAD_PAYBILLNO = "paybillno";//申请借款单单据编号
    /**
     * Same value as PAYBILL at the end of the class, so both names read the one "paybill" key.
     */
    public static final String HEAD_PAYBILL = "paybill";//申请借款单
    public static final String HEAD_RATERESETDAYS = "rateresetdays";//流贷逾期罚息利率

    /**
     * Key of the entry whose column keys follow; their values all start with e_ except ENTRY_E_ID.
     */
    public static final String ENTRY_BANKSYNDICATE = "banksyndicate_entry";//银团借款分行信息
    public static final String ENTRY_E_BANKROLE = "e_bankrole";//角色
    public static final String ENTRY_E_BANK = "e_bank";//银行
    public static final String ENTRY_E_CONTRACTAMOUNT = "e_contractamount";//贷款合同金额
    public static final String ENTRY_E_SHAREAMOUNT = "e_shareamount";//分享金额
    public static final String ENTRY_E_NOTDRAWAMOUNT = "e_notdrawamount";//剩余可放款金额
    public static final String ENTRY_E_BANKCREDITLIMIT = "e_bankcreditlimit";//利率
    public static final String ENTRY_E_BANKDESCRIPTION = "e_bankdescription";//描述
    public static final String ENTRY_E_BANKCREDITCURRENCY = "e_bankcreditcurrency";//币种
    public static final String ENTRY_E_BANKCREDITAMT = "e_bankcreditamt";//授信额度
    /**
     * The value carries no e_ prefix, so this column key is the bare "id" rather than one named
     * for this entry.
     */
    public static final String ENTRY_E_ID = "id";//id

    /**
     * These rate keys have no comments; seven of them reappear below with ex in front of the
     * value, and referencerate, rateadjustcycletype and the keys from issofrrate on have no ex
     * form.
     */
    public static final String HEAD_RATETYPE = "ratetype";
    public static final String HEAD_REFERENCERATE = "referencerate";
    public static final String HEAD_RATEDEADLINE = "ratedeadline";
    public static final String HEAD_RATESIGN = "ratesign";
    public static final String HEAD_RATEFLOATPOINT = "ratefloatpoint";
    public static final String HEAD_RATEADJUSTSTYLE = "rateadjuststyle";
    public static final String HEAD_RATEADJUSTDATE = "rateadjustdate";
    public static final String HEAD_RATEADJUSTCYCLETYPE = "rateadjustcycletype";
    public static final String HEAD_RATEADJUSTCYCLE = "rateadjustcycle";
    public static final String HEAD_ISSOFRRATE = "issofrrate";
    public static final String HEAD_ISCALLCOMPINT = "iscallcompint";
    public static final String HEAD_INTCALMETHOD = "intcalmethod";
    public static final String HEAD_WORKCALENDAR = "workcalendar";
    public static final String HEAD_RATERESETADJUSTRULE = "rateresetadjustrule";
    public static final String HEAD_PAYINTERESTAMOUNT = "payinterestamount";//已还利息
    public static final String HEAD_OVERDUEDATE = "overduedate";//首期逾期日期

    public static final String HEAD_ISNOFIXEDTERM = "isnofixedterm";//是否无固定期限

    /**
     * The renewal keys here, together with HEAD_RENEWALINTERESTTYPE further down, are separate
     * values from the plain expiredate, interesttype and rate keys.
     */
    public static final String HEAD_RENEWALEXPIREDATE = "renewalexpiredate";
    public static final String HEAD_RENEWALINTERESTRATE = "renewalinterestrate";
    //正常期利率方案
    public static final String HEAD_EXRATETYPE = "exratetype";
    /**
     * Each ex key is its plain rate key with ex in front of the value, for example "ratedeadline"
     * becomes "exratedeadline", and this holds for all six keys here and for the one declared just
     * above.
     */
    public static final String HEAD_EXRATEDEADLINE = "exratedeadline";
    public static final String HEAD_EXRATESIGN = "exratesign";
    public static final String HEAD_EXRATEFLOATPOINT = "exratefloatpoint";
    public static final String HEAD_EXRATEADJUSTSTYLE = "exrateadjuststyle";
    public static final String HEAD_EXRATEADJUSTDATE = "exrateadjustdate";
    public static final String HEAD_EXRATEADJUSTCYCLE = "exrateadjustcycle";

    public static final String HEAD_STAGEPLAN = "stageplan";//海外投资方案
    public static final String HEAD_PRODUCTFACTORY = "productfactory";//产品名称
    public static final String HEAD_DRAWTYPE = "drawtype";//放款类型
    public static final String HEAD_ISHANDEND = "ishandend";
    public static final String HEAD_RECEIVEDATE = "receivedate";//银行实际收款日
    public static final String HEAD_SETTLEINTMODE = "settleintmode";
    public static final String HEAD_BASIS = "basis";
    public static final String HEAD_INTERESTTYPE = "interesttype";
    public static final String HEAD_RENEWALINTERESTTYPE = "renewalinteresttype";
    public static final String HEAD_INTERESTSETTLEDPLAN = "interestsettledplan";
    public static final String HEAD_REPAYMENTWAY = "repaymentway";
    public static final String HEAD_LOANRATE = "loanrate";//当前利率
    public static final String HEAD_STARTLOANRATE = "startloanrate";//初始利率
    public static final String HEAD_LATESTRATE = "latestrate";//最新利率日期
    public static final String HEAD_LASTPAYINSTDATE = "lastpayinstdate";//付息/应还息日
    public static final String HEAD_ENDINSTDATE = "endinstdate";//下一付息/应还息日
    public static final String HEAD_ENDPREINSTDATE = "endpreinstdate";//结束预提日期
    public static final String HEAD_INITENDPREINSTDATE = "initendpreinstdate";//初始结束预提日期
    public static final String HEAD_LASTREPAYDATE = "lastrepaydate";//最后还款日
    public static final String HEAD_CLEARDATE = "cleardate";//清贷日期
    public static final String HEAD_CLOSEOFFDATE = "closeoffdate";//销户日期
    /**
     * The value keeps upper-case letters ("fixedRepayAmount") while nearly every other value here
     * is lower case, so any code that matches it has to use this exact spelling.
     */
    public static final String HEAD_FIXEDREPAYAMOUNT = "fixedRepayAmount";//定额还款金额
    public static final String HEAD_PAYEDINTAMOUNT = "payedintamount";//已付利息
    public static final String HEAD_IRR = "irr";//内部收益率
    public static final String HEAD_CONTRACTCNY = "contractcny";//合同折本位币
    public static final String HEAD_TICKETAMT = "ticketamt";//使用票据额度
    public static final String HEAD_OCCUPY_BOND_LIMIT = "occupybondlimit";

    public static final String PREINSTBILLSTATUS = "preinstbillstatus";//预提单状态

    public static final String INTERESTBILLSTATUS = "interestbillstatus";//计息单状态

    public static final String OP_NEWENTRYPLAN = "newentryplan";//生成分录
    public static final String OP_ENTRYIMPORT = "entryimport";//套打导入
    public static final String OP_INTENTRYIMPORT = "intentryimport";//利息套打导入

    public static final String PREPERIOD = "preperiod";//预提期间

    /**
     * REPAYPLAN_ENTRY and ENTRY_CFM_LOANBILL further down both hold "repayplan_entry", and the
     * columns listed after this line belong with that value.
     */
    public static final String REPAYPLAN_ENTRY = "repayplan_entry";//计划还款信息
    public static final String ENTRY_EXREPAYMENTDATE = "exrepaymentdate";//计划还款日
    public static final String ENTRY_EXDRAWAMOUNT = "exdrawamount";//应还款金额
    public static final String ENTRY_REPAYMENTMODIFIER = "repaymentmodifier";//还款计划修改人
    public static final String ENTRY_REPAYMENTMODIFYTIME = "repaymentmodifytime";//还款计划修改时间
    public static final String ENTRY_REPAYMENTDESC = "repaymentdesc";//还款计划备注
    public static final String ENTRY_EREPAYAMOUNT = "erepayamount";//还款计划已还金额
    public static final String ENTRY_ENOTREPAYAMOUNT = "enotrepayamount";//未还金额
    public static final String ENTRY_REPAYACCOUNT = "repayaccount";//还款账号
    public static final String ENTRY_REPAYSTATE = "repaystate";//还款状态

    /**
     * Operation codes; what each one does is decided by the code that receives the key, not here.
     */
    public static final String OP_NEW = "new";//创建
    public static final String OP_SAVE = "save";//保存
    public static final String OP_DELETE = "delete";//删除
    public static final String OP_SUBMIT = "submit";//提交
    public static final String OP_REFRESH = "refresh";
    public static final String OP_UNSUBMIT = "unsubmit";//撤销
    public static final String OP_AUDIT = "audit";//审核
    public static final String OP_UNAUDIT = "unaudit";//反审核
    public static final String OP_REPAYMENTSC = "repaymentsc";//生成还款调度计划
    public static final String OP_PUSHTOREPAYMENTBILL = "pushtorepaymentbill";//下推还款单
    public static final String OP_PUSHTOINTERESTBILL = "pushtointerestbill";//下推计息单
    public static final String OP_PUSH2INSTNOBATCH = "push2instnobatch";//下推预提批量单
    public static final String OP_PUSH2INVERSTREPAYMENT = "push2inverstrepayment";//下推境外投资还款单
    /**
     * Like HEAD_FIXEDREPAYAMOUNT, this value keeps an upper-case letter ("push2investInterest"),
     * so it must be matched with this exact spelling.
     */
    public static final String OP_PUSH2INVESTINTEREST = "push2investInterest";//下推境外投资收息登记单
    public static final String OP_GENERATEVOUCHER = "generatevoucher";//生成凭证
    public static final String OP_DELETEVOUCHER = "deletevoucher";//删除凭证

    public static final String OP_CONTRACT = "contract";//合同
    public static final String OP_RECEIPT = "receipt";//回单
    public static final String OP_VOUCHER = "voucher";//凭证
    public static final String OP_NEWENTRY = "newentry";//新增分录

    public static final String OP_CHECKINTEREST = "checkinterest";//清算重算利息
    public static final String OP_LOANBILLPUSHANDSAVERECBILL = "loanbillpushandsaverecbill";
    public static final String OP_LOANBILLPUSH2RECBILL = "loanbillpush2recbill";//下推业务收款单
    public static final String OP_MODIFYMUTEX = "modifymutex";
    public static final String OP_SCHEDULESAVE = "schedulesave";//生成还款调度计划保存
    public static final String OP_RATEADJUST = "rateadjust";//利率批量调整

    public static final String OP_PREINTEREST = "preinterest";//预提利息

    /**
     * Second name for the value of REPAYPLAN_ENTRY; either name reads the same entry.
     */
    public static final String ENTRY_CFM_LOANBILL = "repayplan_entry";//计划还款信息
    public static final String RATEADJUST_ENTRY = "rateadjust_entry";
    /**
     * ENTRY_RA_SEQ, ENTRY_RH_SEQ and ENTRY_SEQ all hold "seq"; which entry it is read from depends
     * on the entry key passed with it. The other columns of this entry start with ra_.
     */
    public static final String ENTRY_RA_SEQ = "seq";//序号
    public static final String ENTRY_RA_CONFIRMDATE = "ra_confirmdate";//确认日期
    public static final String ENTRY_RA_EFFECTDATE = "ra_effectdate";//生效日
    public static final String ENTRY_RA_YEARRATE = "ra_yearrate";//年利率(%)
    public static final String ENTRY_RA_REMARK = "ra_remark";//说明
    public static final String ENTRY_RA_DATASOURCE = "ra_datasource";//数据来源
    public static final String ENTRY_RA_MODIFIER = "ra_modifier";//修改人
    public static final String ENTRY_RA_MODIFYDATE = "ra_modifydate";//修改时间

    /**
     * Header key placed next to the rate adjustment entry, with a value that has no ra_ prefix.
     */
    public static final String HEAD_ISRATEADJUSTBYHAND = "israteadjustbyhand";

    /**
     * Key of the rate history entry; apart from the shared "seq", its column keys below start with
     * rh_.
     */
    public static final String RATEHISTORY_ENTRY = "ratehistory_entry";
    public static final String ENTRY_RH_SEQ = "seq";//序号
    public static final String ENTRY_RH_EFFECTDATE = "rh_effectdate";//生效日期
    public static final String ENTRY_RH_RATEADJNO = "rh_rateadjno";//利率日志调整编号
    public static final String ENTRY_RH_REMARK = "rh_remark";//调整说明
    public static final String ENTRY_RH_MODIFIER = "rh_modifier";//调整人
    public static final String ENTRY_RH_MODIFYDATE = "rh_modifydate";//调整时间

    /**
     * Key used for the marker that the repayment plan was saved by hand; it is not a header or
     * entry key.
     */
    public static final String CACHE_REPAYMENTFLAG = "cache_repaymentflag";//是否是手动保存的还款计划

    public static final String DRAWBILLLISTAP = "drawbilllistap";

    public static final String INTERESTBILLLISTAP = "interestbilllistap";
    //额度校验使用
    public static final String KEY_CREDITLIMIT = "KEY_CREDITLIMIT";

    public static final String HEAD_LENDERAPPLYNO = "lenderapplyno";

    public static final String HEAD_LOANTYPE = "loantype";//贷款种类
    public static final String HEAD_REGISTORG = "registorg";//开户银行
    public static final String HEAD_LOANERACCTBANK = "loaneracctbank";//银行账号

    public static final String OP_INVESTLOANPUSH2PAY = "investloanpush2pay";//下推境外投资放款单

    /**
     * BAR_REPAYMENTSC, BAR_UPDATEINSTPLAN and BAR_INSTPLANSAVE are bar_ plus the values of
     * OP_REPAYMENTSC, OP_UPDATEINSTPLAN and OP_INSTPLANSAVE. BAR_SCSAVE is not bar_ plus the value
     * of OP_SCHEDULESAVE ("schedulesave").
     */
    public static final String BAR_SCSAVE = "bar_scsave";
    public static final String BAR_INSTPLANSAVE = "bar_instplansave";
    public static final String BAR_REPAYMENTSC = "bar_repaymentsc";
    public static final String BAR_UPDATEINSTPLAN = "bar_updateinstplan";
    public static final String BAR_REPAYMENT = "bar_repayment";
    public static final String BAR_PAYINTEREST = "bar_payinterest";
    public static final String BAR_ADJUSTINTEREST = "bar_adjustinterest";
    /**
     * These five keys have no comments and all begin with draw; nothing in this class shows where
     * they are read.
     */
    public static final String DRAWBANK = "drawbank";
    public static final String DRAWORG = "draworg";
    public static final String DRAWBOND = "drawbond";
    public static final String DRAWINVEST = "drawinvest";
    public static final String DRAWRECEIPT = "drawreceipt";

    public static final String CHANGE = "change";

    public static final String OP_PUSH2BANKINSTBILL = "push2bankinstbill";//下推银行预提利息单
    public static final String OP_PUSH2ORGINSTBILL = "push2orginstbill";//下推机构预提利息单
    public static final String OP_PUSH2BONDINSTBILL = "push2bondinstbill";//下推债券预提利息单
    /**
     * The name contains 2 but the value is "pushbizdealbill", with no 2, so the value has to be
     * searched for as written.
     */
    public static final String OP_PUSH2BIZDEALBILL = "pushbizdealbill";//下推成交单
    public static final String SETTLE_CENTER = "settlecenter";
    /**
     * A separate value from OP_RATEADJUST ("rateadjust"), so the two keys never match each other.
     */
    public static final String RATEADJUSTOP = "rateadjustop";
    /**
     * 应付/收息明细
     */
    public static final String ENTRY_SEQ = "seq";
    /**
     * "interestseq" is a separate key from the plain "seq" just above, so the two columns hold
     * different values.
     */
    public static final String ENTRY_INTERESTSEQ = "interestseq";
    public static final String ENTRY_INTERESDATE = "interesdate";//计息日
    public static final String ENTRY_INTERESTCALAMOUNT = "interestcalamount";//有效计息本金
    public static final String ENTRY_INSTDESCRIPTION = "instdescription";//备注
    public static final String ENTRY_INTACCOUNT = "intaccount";//还款账号
    public static final String ENTRY_INTSTARTDATE = "intstartdate";//计息起始日期
    public static final String ENTRY_INTENDDATE = "intenddate";//计息结束日期
    public static final String ENTRY_INTSTATE = "intstate";//计息状态
    public static final String ENTRY_INTWAY = "intway";//还款方式

    /**
     * The keys from here to ENTRY_TOTALINT use unprefixed interest values, apart from floatint,
     * floatrate, benchmarkrate, benchmarkint and the other extra columns, and are kept apart from
     * the int-prefixed keys above.
     */
    public static final String ENTRY_INTERESTSTARTDATE = "intereststartdate";//拆借起始日
    public static final String ENTRY_INTERESTENDDATE = "interestenddate";//拆借结束日
    /**
     * "interestdate" differs by one letter from ENTRY_INTERESDATE ("interesdate"); both comments
     * say 计息日, but they are two separate keys and cannot stand in for each other.
     */
    public static final String ENTRY_INTERESTDATE = "interestdate";//计息日
    public static final String ENTRY_INTERESTBALANCE = "interestbalance";//计息余额
    public static final String ENTRY_INTERESTRATE = "interestrate";//计息利率
    public static final String ENTRY_INTERESTDAYS = "interestdays";//计息天数
    public static final String ENTRY_INTERESTAMOUNT = "interestamount";//计息金额
    public static final String ENTRY_INTERESTWAY = "interestway";//还款方式
    public static final String ENTRY_FLOATINT = "floatint";//浮动利差
    public static final String ENTRY_FLOATRATE = "floatrate";//执行利率
    public static final String ENTRY_BENCHMARKRATE = "benchmarkrate";//基准利率
    public static final String ENTRY_BENCHMARKINT = "benchmarkint";//基准利差
    public static final String ENTRY_LASTTOTALINT = "lasttotalint";//上期累计利息
    public static final String ENTRY_CURTOTALINT = "curtotalint";//本期累计利息
    public static final String ENTRY_CONFIRMRATEDATE = "confirmratedate";//利率修订日
    public static final String ENTRY_LOOKDAYS = "lookdays";//前推天数
    public static final String ENTRY_TOTALINT = "totalint";//合计利息
    /**
     * 应付/收息明细
     */
    public static final String ENTRY_INTEREST = "interest_entry";
    /**
     * 流水子分录
     */
    public static final String ENTRY_INTEREST_SUBENTRYENTITY = "interest_subentry";

    /**
     * Key with no comment; its value is separate from every OP_INSTPLAN code below.
     */
    public static final String HANDINSTPLAN = "handinstplan";

    /**
     * 计息
     */
    public static final String OP_INSTPLANSAVE = "instplansave";
    /**
     * Codes for editing the interest plan; OP_INSTPLANSAVE and OP_UPDATEINSTPLAN are also reused,
     * with a bar_ or tbl prefix, in the BAR_ and TBL keys.
     */
    public static final String OP_INSTPLANNEWENTRY = "instplannewentry";
    public static final String OP_INSTPLANDELETEENTRY = "instplandeleteentry";
    public static final String OP_CALINSTPLAN = "calinstplan";
    public static final String OP_UPDATEINSTPLAN = "updateinstplan";

    public static final String OP_CHECK_LOAN = "check_loan";

    /**
     * Each value is tbl plus an operation value, for example "tbl" + "repaymentsc" gives
     * "tblrepaymentsc".
     */
    public static final String TBLREPAYMENTSC = "tblrepaymentsc";
    public static final String TBLUPDATEINSTPLAN = "tblupdateinstplan";

    public static final String FEEACCOUNT = "feeaccount";
    public static final String CREDITORG = "creditorg";

    public static final String OP_FEESHARE = "feeshare";

    /**
     * Key of the accrued interest entry; all of its column keys below start with pi_.
     */
    public static final String PREINTEREST_ENTRY = "preinterest_entry";
    public static final String ENTRY_PI_PRESTENDDATE = "pi_prestenddate";//预提止日
    public static final String ENTRY_PI_PREDICTPREINSTAMT = "pi_predictpreinstamt";//预提利息
    public static final String ENTRY_PI_ACTPREINSTAMT = "pi_actpreinstamt";//正式预提利息
    public static final String ENTRY_PI_WRITEOFFSTATUS = "pi_writeoffstatus";//冲销状态
    public static final String ENTRY_PI_MODIFIER = "pi_modifier";//修改人
    public static final String ENTRY_PI_MODIFYTIME = "pi_modifytime";//修改时间
    public static final String ENTRY_PI_BILLSTATUS = "pi_billstatus";//账户状态
    public static final String ENTRY_PI_OPERATETYPE = "pi_operatetype";//交易类型
    public static final String ENTRY_PI_PRESTARTDATE = "pi_prestartdate";//预提开始日
    public static final String ENTRY_PI_BIZDATE = "pi_bizdate";//日期：业务触发日期
    public static final String ENTRY_PI_CURRENCY = "pi_currency";//币种
    public static final String ENTRY_PI_BILLNO = "pi_billno";//预提单号

    /**
     * Key of the extension entry; its column keys start with ext_, and ext_startintdate and
     * ext_expiredate are the header values of STARTINTDATE and HEAD_EXPIREDATE with ext_ in front.
     */
    public static final String EXTEND_ENTRY = "extend_entry";
    public static final String ENTRY_EXT_BILLNO = "ext_billno";
    public static final String ENTRY_EXT_BILLSTATUS = "ext_billstatus";
    public static final String ENTRY_EXT_STARTINTDATE = "ext_startintdate";
    public static final String ENTRY_EXT_EXPIREDATE = "ext_expiredate";
    public static final String ENTRY_EXT_LRENEWALEXPIREDATE = "ext_lrenewalexpiredate";
    public static final String ENTRY_EXT_MODIFIER = "ext_modifier";
    public static final String ENTRY_EXT_MODIFYTIME = "ext_modifytime";
    public static final String ENTRY_EXT_BIZDATE = "ext_bizdate";
    public static final String ENTRY_EXT_ISADJUSTINTERESTRATE = "ext_isadjustinterestrate";
    public static final String ENTRY_EXT_RENEWALINTERESTRATE = "ext_renewalinterestrate";

    /*****综合授信引入*****/
    public static final String HEAD_OVERSEA_ENT_FILL = "isoverseaentfill";//境外企业填报

    public static final String HEAD_LOCKPAYAMT = "lockpayamt";//保证金

    //拟放款金额
    public static final String HEAD_UNWRITEOFFAMT = "unwriteoffamt";

    /*****申请放款历史tab页********/
    public static final String TABPAGE_HISTORY = "tabpage_history";

    /**
     * Key of the history entry on the tab above; its column key starts with h_.
     */
    public static final String HISTORY_ENTRY = "history_entry";
    public static final String H_APPLYBILLNO= "h_applybillno";

    /**
     * Key with no comment; the value is separate from the OP_VOUCHER, OP_GENERATEVOUCHER and
     * OP_DELETEVOUCHER codes.
     */
    public static final String ISVOUCHER = "isvoucher";
    //收款方（单据）
    public static final String RECVBILL = "recvbill";
    //付款方（单据）
    public static final String PAYBILL = "paybill";
}
