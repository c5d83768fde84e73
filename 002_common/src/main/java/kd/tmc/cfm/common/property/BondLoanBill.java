/*
 * String keys for a bond loan bill. Extending LoanBillProp lets bond code reach the general loan
 * bill keys through the same class. The constants are grouped by form area: bond header fields,
 * underwriter and investor entries, floating-rate rules, operation keys and confirm callback ids.
 * They also include the three optional condition tabs for redemption, put-back and rate
 * adjustment.
 */
package kd.tmc.cfm.common.property;

public class BondLoanBill extends LoanBillProp{

	// 债券基础字段
	public static final String BILLNO = "billno";
	public static final String SHORTNAME = "shortname";//债券简称
	public static final String BONDTYPE = "bondtype";//债券类型
	public static final String RATINGAGENCY = "ratingagency";//评级机构
	public static final String RATINGSCALE = "ratingscale";//债券评级
	public static final String DEBTRATINGSCALE = "debtratingscale";//主体评级
	public static final String CUSTODIANFINORG = "custodianfinorg";//托管机构
	public static final String UNDERWRITEMETHOD = "underwritemethod";//承销方式
	public static final String LOANUSE = "loanuse";//发行用途
	public static final String PUBLISHSEQ = "publishseq";//发行期数
	public static final String PUBLISHPRICE = "publishprice";//发行价格
	public static final String TICKETAMT = "ticketamt";//票面总额
	public static final String INTERESTSTD = "intereststd";//利息标准
	public static final String INTERESTSETTLEWAY = "interestsettleway";//付息要求
	public static final String OCCUPYBONDLIMIT = "occupybondlimit";//占用债转股额度
	public static final String OCCUPYBONDLIMIT_A = "occupybondlimit_a";//占用债转股额度
	public static final String SELFSUBSCRIBEAMT = "selfsubscribeamt";//自主认购份数
	public static final String FIRST_REDEEM_TERM = "firstredeemterm";//首次赎回年限
	public static final String FIRST_REDEEM_DATE = "firstredeemdate";//首次赎回日期
	// 承销商信息
	public static final String UNDERWRITER_ENTRY = "underwriter_entry";//承销商信息--分录单据标识
	public static final String E_UNDERWRITERTYPE = "e_underwritertype";//承销商类别
	public static final String E_ISBOOKRUNNER = "e_isbookrunner";//主承销商标志
	public static final String E_UNDERWRITERATIO = "e_underwriteratio";//承销比例
	public static final String E_UNDERWRITEAMOUNT = "e_underwriteamount";//承销份额
	public static final String E_UNDERWRITER = "e_underwriter";//承销商
	
	// 附加条件-赎回条款
	public static final String ISSETCOND_S = "issetcond_s";
	public static final String ISSPARK_S = "isspark_s";
	public static final String RECAMTCOND_S = "recamtcond_s";
	public static final String CONDITION_ENTRY_S = "condition_entry_s";
	
	/**
	 * Columns of the redemption entry condition_entry_s.
	 */
	public static final String EXERCISEDATE_ES = "exercisedate_es";
	public static final String EXERCISEPRICE_ES = "exerciseprice_es";
	public static final String RECAMT_ES = "recamt_es";
	public static final String REMAITAMT_ES = "remaitamt_es";
	
	/**
	 * Add and delete operation keys for the redemption entry. They use the plural-style suffix s,
	 * unlike the b and t variants below.
	 */
	public static final String NEWENTRYS = "newentrys";
	public static final String DELETEENTRYS = "deleteentrys";
	
	// 附加条件-回售条款
	public static final String ISSETCOND_B = "issetcond_b";
	public static final String ISSPARK_B = "isspark_b";
	public static final String RECAMTCOND_B = "recamtcond_b";
	public static final String CONDITION_ENTRY_B = "condition_entry_b";

	public static final String EXERCISEDATE_EB = "exercisedate_eb";
	public static final String EXERCISEPRICE_EB = "exerciseprice_eb";
	public static final String RECAMT_EB = "recamt_eb";
	public static final String REMAITAMT_EB = "remaitamt_eb";

	public static final String NEWENTRYB = "newentryb";
	public static final String DELETEENTRYB = "deleteentryb";
	
	// 附加条件-修正条款
	public static final String ISSETCOND_T = "issetcond_t";
	public static final String ISSPARK_T = "isspark_t";
	public static final String ADJUSTCOND_T = "adjustcond_t";
	public static final String CONDITION_ENTRY_T = "condition_entry_t";
	
	public static final String EXERCISEDATE_ET = "exercisedate_et";
	public static final String ADJUSTDIR_ET = "adjustdir_et";
	public static final String ADJUSTPOINT_ET = "adjustpoint_et";
	public static final String BEFOREADJUSTRATE_ET = "beforeadjustrate_et";
	public static final String AFTERADJUSTRATE_ET = "afteradjustrate_et";
	public static final String AFTERADJUSTINTERDATE_ET = "afteradjustinterdate_et";
	
	public static final String NEWENTRYT = "newentryt";
	public static final String DELETEENTRYT = "deleteentryt";

	// 投资人信息
	public static final String INVESTOR_ENTRY = "investor_entry";//投资人信息--分录单据标识
	public static final String E_INVESTORTYPE = "e_investortype";//投资人类别
	public static final String E_INVESTORNAME = "e_investorname";//投资人名称
	public static final String E_INVESTORID = "e_investorid";//投资人
	public static final String E_INVESTAMOUNT = "e_investamount";//投资金额
	public static final String E_CREDITLIMIT = "e_creditlimit";//授信信息-分录字段
	public static final String E_CREDITCURRENCY = "e_creditcurrency";
	public static final String E_CREDITAMT = "e_creditamt";
	public static final String E_ISSELFSUBSCRIBE = "e_isselfsubscribe";//是否自主承销

	public static final String INTCALMETHOD = "intcalmethod";//计息方式(目标利率 ==》利差模式)
	public static final String E_BUYBACKEDAMT = "e_buybackedamt";//已回购份额
	public static final String E_AVALINVESTAMT = "e_avalinvestamt";//可投资份额
	
	//浮动规则
	public static final String RATECEIL = "rateceil";//利率上限
	public static final String RATEFLOOR = "ratefloor";//利率下限
	public static final String ISSETPLUSPOINT = "issetpluspoint";//是否设置加点
	public static final String RATEJUMPCYCLEKEY = "ratejumpcyclekey";//跳级周期标准-主字段编号
	public static final String RATEJUMPCYCLEVAL = "ratejumpcycleval";//跳级周期-主字段名称
	public static final String RATEJUMPPERPOINT = "ratejumpperpoint";//每跳级几次加点-主字段
	/* 加点基准日对应的加点比例
	 * 加点基准日 effectdate_er
	 * 加点比例 pluspoint_er
	 */
	public static final String ENTRY_CONDITION_ENTRY_ER = "condition_entry_er";
	public static final String ENTRY_EFFECTDATE_ER = "effectdate_er";
	public static final String ENTRY_PLUSPOINT_ER = "pluspoint_er";
	
	/**
	 * Operation keys for clearing or quick-building the plus-point entry, deleting one of its
	 * rows, and buying back from the buyback table.
	 */
	public static final String OP_DELETEALLER = "deletealler";
	public static final String OP_QUICKBUILDER = "quickbuilder";
	public static final String OP_DELETEENTRYER = "deleteentryer";
	public static final String OP_BUYBACK = "buyback";
	public static final String TBL_BUYBACK = "tblbuyback";
	
	// 确认框之确认事件
	public static final String CONFIRM_CALLBACK_DELETEALLER = "CONFIRM_CALLBACK_DELETEALLER";
	public static final String CONFIRM_CALLBACK_QUICKBUILDER = "CONFIRM_CALLBACK_QUICKBUILDER";
	
	/**
	 * Key of a flag marking an update operation. IS_UPDATE_OPERATE_Y holds the value "Y" that this
	 * flag is compared against.
	 */
	public static final String IS_UPDATE_OPERATE = "IS_UPDATE_OPERATE";//是否是修改操作
	public static final String IS_UPDATE_OPERATE_Y = "Y";
	public static final String DESCRIBE = "describe";//描述
}
