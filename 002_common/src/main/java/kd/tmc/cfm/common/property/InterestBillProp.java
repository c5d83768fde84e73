/*
 * Holds the string keys for a single interest bill: header fields for parties, dates, amounts,
 * rates and accounting subjects, the ENTRYS list and its columns, an overseas-matters list with
 * "s_"-prefixed columns, and operation names. Many values appear twice, once as a bare constant
 * and once with an ENTRY_ prefix. For example, INSTSTARTDATE and ENTRY_FINSTSTARTDATE are both
 * "inststartdate", so either constant reaches the same column. Several values also match keys in
 * IntBillBatchProp, such as "totalint", "calcoverint" and "loanbillid". Like that class, these are
 * compile-time constants, so callers carry the literal and must be recompiled after a change.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * A constant declared here with the same name as an inherited one would hide the TmcBillDataProp
 * field for callers that go through this class.
 */
public class InterestBillProp extends TmcBillDataProp {

	public static final String HEAD_ORG = "org";
	public static final String HEAD_LOANTYPE = "loantype";
	/**
	 * Each party has three keys: a type, the party itself, and a text form. The creditor follows
	 * the same layout below, with HEAD_CREDITORG alongside it.
	 */
	public static final String HEAD_DEBTORTYPE = "debtortype";
	public static final String HEAD_DEBTOR = "debtor";
	public static final String HEAD_TEXTDEBTOR = "textdebtor";
	public static final String HEAD_CREDITORG = "creditorg";
	public static final String HEAD_CREDITORTYPE = "creditortype";
	public static final String HEAD_CREDITOR = "creditor";
	public static final String HEAD_TEXTCREDITOR = "textcreditor";

	public static final String HEAD_SOURCEBILLID = "sourcebillid";
	// 单据账期
	public static final String HEAD_INSTBILLCTG = "instbillctg";
	//组合利息
	public static final String HEAD_COMBINEINST = "combineinst";
	//借款单号
	public static final String HEAD_LOANBILLNO = "loanbillno";
	//已关联资金
	public static final String HEAD_ISRELCASH = "isrelcash";
	// 还款单据ID
	public static final String HEAD_REPAYMENTID = "repaymentid";
	//应付单号
    public static final String HEAD_PAYEEBILLNO = "payeebillno";
    // 应付单
    public static final String HEAD_PAYBILL = "paybill";
    /**
     * The value is the HEAD_PAYBILL value followed by "_number". It is a separate literal, so it
     * does not follow if HEAD_PAYBILL changes.
     */
    public static final String PAYBILL_NUMBER = "paybill_number";
    //应收单号
    public static final String HEAD_RECBILLNO = "recbillno";


	/**
	 * 单据头
	 */
	// 金融机构
	public static final String HEAD_FINORGINFO = "finorginfo";
	// 贷款人性质
	public static final String HEAD_LENDERNATURE = "lendernature";
	// 未还款金额
	public static final String HEAD_NOTREPAYAMT = "notrepayamt";
	// 放款金额
	public static final String HEAD_DRAWAMOUNT = "drawamt";
	// 放贷日期
	public static final String HEAD_LOANDATE = "loandate";
	// 到期日期
	public static final String HEAD_EXPIREDATE = "expiredate";
	// 逾期日期
	public static final String HEAD_AFTEREXPIREDATE = "afterexpiredate";
	// 利息类型
	public static final String HEAD_INSTTYPE = "insttype";
	//利息方案
	public static final String HEAD_intscheme = "instscheme";
	// 利息金额承载日期
	public static final String HEAD_BIZDATE = "bizdate";
	// 计息起始日
	public static final String HEAD_STARTINSTDATE = "startinstdate";
	// 计息截至日
	public static final String HEAD_ENDINSTDATE = "endinstdate";
	// 应计利息金额
	public static final String HEAD_PREDICTINSTAMT = "predictinstamt";
	public static final String HEAD_FIELDGROUPPANELAP = "fieldgrouppanelap";
	// 实际利息金额
	public static final String HEAD_ACTUALINSTAMT = "actualinstamt";
	// 汇率
	public static final String HEAD_CONVERTRATE = "convertrate";
	// 折算本位币
	public static final String HEAD_CONVERTINTAMT = "convertintamt";
	//扣款银行账户
	public static final String HEAD_INSTBANKACCT = "instbankacct";
	// 合同
	public static final String HEAD_CONTRACTNO = "contractno";
	// 合同
	public static final String HEAD_CONTRACTBILLNO = "contractbillno";
	// 计息起始日
	public static final String INSTSTARTDATE = "inststartdate";
	// 计息结束日
	public static final String INSTENDDATE = "instenddate";
	// 实际计息天数
	public static final String INTSTDAYS = "instdays";
	// 实际计息本金
	public static final String INSTPRINCIPALAMT = "instprincipalamt";

	// 利率
	public static final String RATE = "rate";

	/**
	 * RATETRANDAYS and ENTRY_RATETRANDAYS share the value "ratetrandays". RATE, INSTAMT and
	 * INSTCTG are paired with their ENTRY_ forms in the same way.
	 */
	public static final String RATETRANDAYS = "ratetrandays";

	//实际利息金额
	public static final String INSTAMT = "instamt";
	//利息种类
	public static final String INSTCTG = "instctg";

	//是否首次计息
	public static final String ISFIRST = "isfirst";

	//上月累计关联正常应收单金额
	public static final String BECHARGEINSTAMT = "bechargeinstamt";
	// 本次关联应收单金额
	public static final String THISCHARGEINSTAMT = "thischargeinstamt";
	// 结转下月利息
	public static final String AFTERCHARGEINSTAMT = "afterchargeinstamt";
	// 年利率
	public static final String HEAD_INTYEARRATE = "intyearrate";
	// 预提利率
	public static final String HEAD_PREINTYEARRATE = "preintyearrate";
	
	public static final String TRANSDETL = "transdetl";

	/**
	 * 单据体
	 */
	public static final String ENTRYS = "entrys";
	// 实际计息起始日
	public static final String ENTRY_FINSTSTARTDATE = "inststartdate";
	// 实际计息结束日
	public static final String ENTRY_FINSTENDDATE = "instenddate";
	// 实际计息天数
	public static final String ENTRY_INSTDAYS = "instdays";
	// 实际计息本金
	public static final String ENTRY_INSTPRINCIPALAMT = "instprincipalamt";

	/**
	 * Same value as RATE. The two constants name the same column key.
	 */
	public static final String ENTRY_RATE = "rate";

	public static final String ENTRY_RATETRANDAYS = "ratetrandays";

	public static final String ENTRY_INSTAMT = "instamt";

	public static final String HEAD_EASSRCID = "eassrcid";
	/**
	 * 利息种类
	 */
	public static final String ENTRY_INSTCTG = "instctg";
	/**
	 * 近期浮动利率
	 */
	public static final String ENTRY_FLOATINT = "floatint";
	/**
	 * ENTRY_FLOATRATE through ENTRY_TOTALINT match the SOFR list in IntBillBatchProp without the
	 * "sofr" prefix. The exceptions are lookdays and confirmratedate, which are identical in both
	 * classes.
	 */
	public static final String ENTRY_FLOATRATE = "floatrate";

	public static final String ENTRY_LASTTOTALINT = "lasttotalint";

	public static final String ENTRY_CURTOTALINT = "curtotalint";

	public static final String ENTRY_CONFIRMRATEDATE = "confirmratedate";

	public static final String ENTRY_LOOKDAYS = "lookdays";

	public static final String ENTRY_TOTALINT = "totalint";

	/**
	 * Same value as IntBillBatchProp.DATASOURCE.
	 */
	public static final String HEAD_DATASOURCE = "datasource";

	public static final String HEAD_LOANERACCTBANK = "loaneracctbank";
	/**
	 * Field keys for write-off status and date. They are distinct from the WRITEOFF and UNWRITEOFF
	 * operation names further down.
	 */
	public static final String WRITEOFFSTATUS = "writeoffstatus";
	public static final String WRITEOFFDATE = "writeoffdate";
	public static final String BATCHNOID = "batchnoid";
	
	//确认状态
	public static final String HEAD_CONFIRMSTATUS = "confirmstatus";
	/**
	 * Same value as IntBillBatchProp.HEAD_CALCOVERINT.
	 */
	public static final String HEAD_CALCOVERINT = "calcoverint";
	// 是否期初录入
	public static final String HEAD_ISINIT = "isinit";
	// 银行对账
	public static final String HEAD_BANKCHECKFLAG = "bankcheckflag";

	/**
	 * Operation names begin here. OP_SUBMIT matches the "submit" value of
	 * IntBillBatchProp.OPERATE_SUBMIT.
	 */
	public static final String OP_SUBMIT = "submit";
	
	public static final String CALINTEREST = "calinterest";
	
	public static final String CALINTERESTINIT = "calinterestinit";
	
	public static final String TRACKREPAYMENT = "trackrepayment";

	public static final String PUSH2PAY = "push2pay";
	
	/**
	 * Four draw keys that differ only in their suffix: bank, org, bond and invest.
	 */
	public static final String DRAWBANK = "drawbank";
	public static final String DRAWORG = "draworg";
	public static final String DRAWBOND = "drawbond";
	public static final String DRAWINVEST = "drawinvest";
	public static final String HEAD_PRODUCTFACTORY = "productfactory";
	public static final String SETTLE_STATUS = "settlestatus";
	
	public static final String OPER_PUSH_BIZDEAL = "pushbizdealbill";

	public static final String WRITEOFF = "writeoff";
	public static final String UNWRITEOFF = "unwriteoff";

	/**
	 * 贷款借方科目
	 */
	public static final String HEAD_LENDDRACCOUNT = "lenddraccount";
	/**
	 * 贷款贷方科目
	 */
	public static final String HEAD_LENDCRACCOUNT = "lendcraccount";

	/**
	 * 利息借方科目
	 */
	public static final String HEAD_LOANDRACCOUNT = "loandraccount";
	/**
	 * 利息贷方科目
	 */
	public static final String HEAD_LOANCRACCOUNT = "loancraccount";

	/**
	 * 同步修改利息生成的付款单利息科目
	 */
	public static final String MODIFY_INTEREST_ACCOUNT = "modifyinterestaccount";
	/**
	 * 利息科目
	 */
	public static final String INTEREST_ACCOUNT = "interestaccount";
	/**
	 * 利息银行科目
	 */
	public static final String INTEREST_BANK = "interestbank";

    /**
     * Differs from PUSH2PAY by the inserted "andsave", so the two name different operations.
     */
    public static final String OP_PUSHANDSAVE2PAY = "pushandsave2pay";
    
    public static final String HEAD_OVERSEA_ENT_FILL = "isoverseaentfill";
	/**
	 * 境外事项
	 */
	public static final String SL_ENTRY = "sl_entry";
	/**
	 * SL_ENTRY and SLENTRYENTITY are different keys; only the first has an underscore. The S_
	 * constants that follow carry an "s_" prefix in their values as well.
	 */
	public static final String SLENTRYENTITY = "slentryentity";
    /**
     * Same value as IntBillBatchProp.LOANBILLID.
     */
    public static final String LOANBILLID = "loanbillid";
    public static final String S_LOANBILLNO = "s_loanbillno";
    public static final String S_BANKROLE = "s_bankrole";
    public static final String S_BANK = "s_bank";
    /**
     * Declared among the S_ keys but has no prefix in its value. S_LOANCURRENCY is the prefixed
     * counterpart.
     */
    public static final String HEAD_LOANCURRENCY = "loancurrency";
    public static final String S_LOANCURRENCY = "s_loancurrency";
    public static final String S_INSTCURRENCY = "s_instcurrency";
    public static final String S_LOANAMOUNT = "s_loanamount";
    public static final String S_REPAYINST = "s_repayinst";
    public static final String S_CONVERTINTAMT = "s_convertintamt";
    
    /**
     * Same values as IntBillBatchProp.ENTRY_BENCHMARKRATE and ENTRY_BENCHMARKINT.
     */
    public static final String ENTRY_BENCHMARKRATE = "benchmarkrate";
    public static final String ENTRY_BENCHMARKINT = "benchmarkint";

    /**
     * Locked and unlocked pay amounts are kept under two separate keys.
     */
    public static final String HEAD_LOCKPAYAMT = "lockpayamt";
    public static final String HEAD_UNLOCKPAYAMT = "unlockpayamt";
}
