/*
 * String keys for a bond distribution plan form that can also run a synchronous drawdown. The
 * constants cover plan fields, the drawdown and its rate settings, the repayment plan and
 * repayment info fields, bond type, the investor entry and the three condition tab entries. Many
 * SYNC_ constants map to keys without a sync prefix.
 */
package kd.tmc.cfm.common.property;

public class BondPlanBillProp {

	// 主页面字段
	public static final String HEAD_ID = "id";
	//债券分销计划字段部分
	public static final String IS_SYNC_DRAW = "issyncdraw";//是否同步提款
	/**
	 * One key carries two meanings: it is the bond limit flag before saving and holds the credit
	 * subject afterwards, so readers must know which stage the bill is in.
	 */
	public static final String SYNC_OCCUPY_BOND_LIMIT = "syncoccupybondlimit";//是否占用债转股额度，同步提款保存单据后，该字段为主体授信。
	public static final String AMOUNT = "amount";//总分销金额
	//债券同步提款相关字段
	public static final String SYNC_DRAW_WAY = "syncdrawway";//提款方式
	public static final String SYNC_DRAW_CURRENCY = "syncdrawcurrency";//币种
	public static final String SYNC_AMOUNT = "syncamount";//本次提款金额
	public static final String SYNC_DRAW_AMOUNT = "syncdrawamount";//原币提款金额
	public static final String SYNC_NOT_DRAW_AMOUNT = "syncnotdrawamount";//原币未提款金额
	public static final String SYNC_CONVERT_DRAW_AMT = "syncconvertdrawamt";//折本位币提款金额
	public static final String SYNC_BIZ_DATE = "syncbizdate";//提款申请日期
	/**
	 * The key has no sync prefix. The same holds for the expiry date, interest type, reference
	 * rate and rate reset keys below, so a search for "sync" keys will miss them.
	 */
	public static final String SYNC_START_INT_DATE = "startintdate";//起息日
	public static final String SYNC_TERM = "syncterm";//期限
	public static final String SYNC_EXPIRE_DATE = "expiredate";//到期时间
	public static final String SYNC_PUBLISH_PRICE = "syncpublishprice";//发行价格
	public static final String SYNC_TICKET_AMT ="syncticketamt"; // 票面总额
	public static final String SYNC_INTEREST_TYPE = "interesttype";//结息方式
	public static final String SYNC_START_LOAN_RATE = "syncstartloanrate";//同步起息利率
	public static final String SYNC_REFERENCE_RATE = "referencerate";//参考利率
	public static final String SYNC_RATE_SIGN = "ratesign";//利率浮动符号
	public static final String SYNC_RATE_FLOAT_POINT = "ratefloatpoint";//利率浮动值
	public static final String SYNC_RATE_ADJUST_STYLE = "rateadjuststyle";//利率重置日规则
	public static final String SYNC_RATE_ADJUST_DATE = "rateadjustdate";//利率重置频率
	public static final String SYNC_RATE_ADJUST_CYCLE_TYPE = "rateadjustcycletype";//周期类型
	public static final String SYNC_RATE_ADJUST_CYCLE = "rateadjustcycle";//重置频率周期
	public static final String SYNC_BASIS = "basis";//计息基准
	public static final String SYNC_SELF_SUBSCRIBE_AMT = "syncselfsubscribeamt";
	
	//还款计划相关字段
	public static final String SYNC_REPAYMENT_WAY = "repaymentway";//还款方式
	public static final String SYNC_INTEREST_SETTLED_PLAN = "interestsettledplan";//付息计划
	public static final String SYNC_STAGE_PLAN = "stageplan";//本金分期计划
	public static final String SYNC_SETTLE_INT_MODE = "settleintmode";//同步结息方式
	//还款信息相关字段
	public static final String SYNC_ACCOUNT_BANK = "accountbank";//默认还款银行账号
	public static final String SYNC_FIXED_REPAY_AMOUNT = "fixedrepayamount";
	public static final String SYNC_IRR = "irr";// irr

	// 债券基础字段
	public static final String BONDTYPE = "bondtype";//债券类型

	// 投资人信息
	public static final String INVESTOR_ENTRY = "investor_entry";//投资人信息--分录单据标识
	public static final String E_INVESTORTYPE = "e_investortype";//投资人类别
	public static final String E_INVESTORNAME = "e_investorname";//投资人名称
	public static final String E_INVESTORID = "e_investorid";//投资人
	public static final String E_INVESTAMOUNT = "e_investamount";//投资金额
	/**
	 * Credit columns carry an _inv suffix, so they differ from the e_creditlimit keys in
	 * BondLoanBill. The other investor keys match BondLoanBill's.
	 */
	public static final String E_CREDITLIMIT_INV = "e_creditlimit_inv";//授信信息-分录字段
	public static final String E_CREDITCURRENCY_INV = "e_creditcurrency_inv";
	public static final String E_CREDITAMT_INV = "e_creditamt_inv";
	public static final String E_ISSELFSUBSCRIBE = "e_isselfsubscribe";//是否自主承销
	//附加条款页签单据标识
	public static final String CONDITION_ENTRY_S = "condition_entry_s";//赎回条款页签单据标识
	public static final String CONDITION_ENTRY_B= "condition_entry_b";//回售条款页签单据标识
	public static final String CONDITION_ENTRY_T= "condition_entry_t";//修正条款页签单据标识
}
