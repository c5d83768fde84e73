/*
 * Holds string keys for a loan bill form: header fields, the fee, syndicate, project, trade
 * finance, supply chain, drawdown, repayment, underwriter, contract and investor entries with
 * their columns, operation keys, collapsible panels with their summary labels, a cache key prefix
 * and two method names. Nothing here executes logic; every member is a public static final String
 * set to a literal, so other code reads each one by class name. Under Java rules these are
 * constant variables, and their literals are copied into the classes that refer to them when those
 * classes are built, so changing a value means rebuilding those classes too. Two names,
 * ENTRY_BANKSYNDICATE and BANKSYNDICATE_ENTRY, share the value banksyndicate_entry, so either one
 * refers to the same entry.
 */
package kd.tmc.cfm.common.property;

public class InitBillProp extends CfmBaseBillProp {
    //region 借款单单头 
    //合同ID
    public static final String HEAD_LOANCONTRACTID = "loancontractid";
    //放款方类型
    public static final String HEAD_CREDITORTYPE = "creditortype";
    //借款方类型
    public static final String HEAD_DEBTORTYPE = "debtortype";
    //我方内部机构
    public static final String HEAD_CLIENTORG = "clientorg";
    //是否我方内部贷款
    public static final String HEAD_ISCLIENTLOAN = "isclientloan";
    //签订日期
    public static final String HEAD_STARTDATE = "startdate";
    //结束日期
    public static final String HEAD_ENDDATE = "enddate";
    //提款方式
    public static final String HEAD_DRAWWAY = "drawway";
    //贷款用途
    public static final String HEAD_LOANUSE = "loanuse";
    //担保方式
    public static final String HEAD_GUARANTEE = "guarantee";
    //利率种类
    public static final String HEAD_INTERESTTYPE = "interesttype";
    //利率符号
    public static final String HEAD_RATESIGN = "ratesign";
    //利率浮动点数
    public static final String HEAD_RATEFLOATPOINT = "ratefloatpoint";
    //利率调整方式
    public static final String HEAD_RATEADJUSTSTYLE = "rateadjuststyle";
    //利率调整时间--具体日
    public static final String HEAD_RATEADJUSTDATE = "rateadjustdate";
    //利率调整周期类型
    public static final String HEAD_RATEADJUSTCYCLETYPE = "rateadjustcycletype";
    //利率调整周期
    public static final String HEAD_RATEADJUSTCYCLE = "rateadjustcycle";
    //固定年利率
    public static final String HEAD_INTERESTRATE = "interestrate";
    //扣息天数
    public static final String HEAD_CONVERSIONDAYS = "conversiondays";
    //结息计划
    public static final String HEAD_INTERESTSETTLEDPLAN = "interestsettledplan";
    //浮息比例
    public static final String HEAD_FLOATINGRATIO = "floatingratio";
    //还款方式
    public static final String HEAD_REPAYMENTWAY = "repaymentway";
    //分期计划
    public static final String HEAD_STAGEPLAN = "stageplan";
    //是否含限制条款
    public static final String HEAD_ISLIMITCLAUSE = "islimitclause";
    //限制条款描述
    public static final String HEAD_LIMITCLAUSEEXPLAIN = "limitclauseexplain";
    //其他描述
    public static final String HEAD_OTHEREXPLAIN = "otherexplain";
    //初始化状态
    public static final String HEAD_INITSTATUS = "initstatus";
    //期限
    public static final String HEAD_TERM = "term";
    //结息方式
    public static final String HEAD_SETTLEINTMODE = "settleintmode";
    //计息基础
    public static final String HEAD_BASIS = "basis";
    //合同名称
    public static final String HEAD_CONTRACTNAME = "contractname";
    //开户行
    public static final String HEAD_ACCOUNTBANK = "accountbank";
    //放款方账号银行
    public static final String HEAD_LOANERACCTBANK = "loaneracctbank";
    //参考利率
    public static final String HEAD_REFERENCERATE = "referencerate";
    //票据券种
    public static final String HEAD_INSTBILLCTG = "instbillctg";
    //债券特征
    public static final String HEAD_BONDTYPE = "bondtype";
    //债券简称
    public static final String HEAD_SHORTNAME = "shortname";
    //发行方式
    public static final String HEAD_ISSUANCEMETHOD = "issuancemethod";
    //发行市场
    public static final String HEAD_ISSUEMARKET = "issuemarket";
    //评级机构
    public static final String HEAD_RATINGAGENCY = "ratingagency";
    //信用评级
    public static final String HEAD_RATINGSCALE = "ratingscale";
    //债项评级
    public static final String HEAD_DEBTRATINGSCALE = "debtratingscale";
    //托管机构
    public static final String HEAD_CUSTODIANFINORG = "custodianfinorg";
    //承销方式
    public static final String HEAD_UNDERWRITEMETHOD = "underwritemethod";
    //地区
    public static final String HEAD_REGION = "region";
    
    //费用分录 
    public static final String FEEDETAIL = "feedetail";
    //费用分录-费用方案
    public static final String FEESCHEME = "feescheme";
    //费用分录-费用类型
    public static final String FEETYPE = "feetype";
    //费用分录-币种
    public static final String FEECURRENCY = "feecurrency";
    //费用分录-金额
    public static final String FEEAMT= "feeamt";
    //费用分录-支付日
    public static final String FEEPAYDATE= "feepaydate";
    //费用分录-费率
    public static final String FEERATE= "feerate";
    //费用分录-结算方式
    public static final String FEESETTLETYPE= "feesettletype";
    //费用分录-收款方银行账户
    public static final String FEEACCTBANK= "feeacctbank";
    //费用分录-对方单位类型
    public static final String FEEOPPUNITTYPE= "feeoppunittype";
    //费用分录-对方单位
    public static final String FEEOPPUNIT= "feeoppunit";
    //费用分录-对方单位名称
    public static final String FEEOPPUNITTEXT= "feeoppunittext";
    //费用分录-对方银行账户
    public static final String FEEOPPACCTBANK= "feeoppacctbank";
    //费用分录-对方银行
    public static final String FEEOPPBEBANK= "feeoppbebank";
    //费用分录-费用来源
    public static final String FEESOURCE= "feesource";
    //费用分录-是否结清
    public static final String FEEISSETTLE= "feeissettle";
    //费用分录-备注
    public static final String FEEREMARK= "feeremark";
    //费用分录-汇率
    public static final String EXCRATE= "excrate";
    //费用分录-是否手动修改汇率
    public static final String ISHANDEXCRATE= "ishandexcrate";
    //费用新增行
    public static final String OP_NEWENTRYFEE= "newentryfee";
    //费用删除选中行
    public static final String OP_DELETEENTRYFEE= "deleteentryfee";
    
    //单据分录-银团贷款参考行
    public static final String ENTRY_BANKSYNDICATE = "banksyndicate_entry";
    //	银团分录-银团成员角色
    public static final String ENTRY_E_BANKROLE = "e_bankrole";
    //银团分录-银团成员
    public static final String ENTRY_E_BANK = "e_bank";
    //银团分录-份额
    public static final String ENTRY_E_SHAREAMOUNT = "e_shareamount";
    //银团分录-授信额度
    public static final String ENTRY_E_CREDITLIMIT = "e_creditlimit";
    //银团分录-描述
    public static final String ENTRY_E_BANKDESCRIPTION = "e_bankdescription";	
    //银团分录-银团成员行ID
    public static final String ENTRY_E_BANKENTRYID = "bankentryid";	
    //单据分录-项目贷款参考行
    public static final String ENTRY_PROJECT_ENTRY = "project_entry";
    //	项目贷款分录-	项目
    public static final String ENTRY_E_PROJECT = "e_project";
    //项目贷款分录-	描述
    public static final String ENTRY_E_PROJDESCRIPTION = "e_projdescription";
    //单据分录-贸易融资（开证/福费廷）参考行
    public static final String ENTRY_TRADEFIN_ENTRY = "tradefin_entry";
    //	贸开证/福费廷分录-关联类型
    public static final String ENTRY_TF_RELATIONTYPE = "e_tf_relationtype";
    //	贸开证/福费廷分录-关联单据号码
    public static final String ENTRY_TF_RELATEBILLNO = "e_tf_relatebillno";
    //贸开证/福费廷分录-信用证号码
    public static final String ENTRY_TF_LETTER = "e_tf_letter";	
    //	贸开证/福费廷分录-受益人名称
    public static final String ENTRY_TF_BENEFICIARY = "e_tf_beneficiary";	
    //	贸开证/福费廷分录-到期日/预计还款日
    public static final String ENTRY_TF_EXPIREDATE = "e_tf_expiredate";
    //	贸开证/福费廷分录-信用证描述/汇票/债券描述
    public static final String ENTRY_TF_DESCRIPTION = "e_tf_description";
    //	贸开证/福费廷分录-未偿付金额
    public static final String ENTRY_TF_UNPAIDAMOUNT = "e_tf_unpaidamount";
    //	贸开证/福费廷分录-币种
    public static final String ENTRY_TF_CURRENCY = "e_tf_currency";
    //贸开证/福费廷分录-关联单据id
    public static final String ENTRY_TF_RELATEBILLID = "e_tf_relatebillid";
    
    //单据分录-供应链参考行
    public static final String ENTRY_SUPPLYCHAIN_ENTRY = "supplychainfin_entry";
    //	供应链分录-核心企业
    public static final String ENTRY_SC_COREENTERPRISE = "e_sc_coreenterprise";
    //	供应链分录-	关联类型编号
    public static final String ENTRY_SC_RELATIONTYPE = "e_sc_relationtype";
    //	供应链分录-	债券/订单编号
    public static final String ENTRY_SC_ORDERNO = "e_sc_orderno";
    //供应链分录-	合同执行日
    public static final String ENTRY_SC_EXECUTEDATE = "e_sc_executedate";
    //供应链分录-	描述
    public static final String ENTRY_SC_DESCRIPTION = "e_sc_description";
    
    //展期（银企联）
    //是否展期
    public static final String HEAD_ISEXTEND = "isextend";
    //	展期客户申请书编号
    public static final String HEAD_PROTOCOLNO = "protocolno";
    //建议展期日期
    public static final String HEAD_RENEWALDATE = "renewaldate";
    //建议到期日期
    public static final String HEAD_RENEWALEXPIREDATE = "renewalexpiredate";
    //展期年利率类型
    public static final String HEAD_RENEWALINTERESTTYPE = "renewalinteresttype";
    //展期年利率
    public static final String HEAD_RENEWALINTERESTRATE = "renewalinterestrate";
    //参考利率
    public static final String HEAD_EXREFERENCERATE = "exreferencerate";
    //利率符号
    public static final String HEAD_EXRATESIGN = "exratesign";
    //利率浮动点数
    public static final String HEAD_EXRATEFLOATPOINT = "exratefloatpoint";
    //利率调整方式
    public static final String HEAD_EXRATEADJUSTSTYLE = "exrateadjuststyle";
    //利率调整周期类型
    public static final String HEAD_EXRATEADJUSTCYCLETYPE = "exrateadjustcycletype";
    //利率调整周期
    public static final String HEAD_EXRATEADJUSTCYCLE = "exrateadjustcycle";
    //提款通知（分录）
    public static final String HEAD_LOANENTRY = "loanentry";
    //	放款申请编号(借款编号)
    public static final String ENTRY_LOANBILLID = "loanbillid";
    //	提款编号
    public static final String ENTRY_LOANBILLNO = "loanbillno";
    //	提款金额
    public static final String ENTRY_DRAWAMOUNT = "drawamount";
    //	提款日期
    public static final String ENTRY_LOADDATE = "loaddate";
    //	起息日期
    public static final String ENTRY_STARTINSTDATE = "startinstdate";
    //	提款期限
    public static final String ENTRY_LOANTERM = "loanterm";
    //	到账日期
    public static final String ENTRY_RECEIVEDATE = "receivedate";
    //	到期日期
    public static final String ENTRY_EXPIREDATE = "expiredate";
    //	提款利率
    public static final String ENTRY_LOANRATE = "loanrate";
    //	提款利率符号
    public static final String ENTRY_LOANRATESIGN = "loanratesign";
    //	提款利率浮动点数
    public static final String ENTRY_LOANRATEFLOATPOINT = "loanratefloatpoint";
    //	提款利率调整方式
    public static final String ENTRY_LOANRATEADJUSTSTYLE = "loanrateadjuststyle";
    //	提款利率调整日
    public static final String ENTRY_LOANRATEADJUSTDATE = "loanrateadjustdate";
    //	提款利率调整周期类型
    public static final String ENTRY_LOANRATEADJUSTTYPE = "loanrateadjusttype";
    //	提款利率调整周期
    public static final String ENTRY_LOANRATEADJUSTCYCLE = "loanrateadjustcycle";
    //放款账号
    public static final String ENTRY_LOADACCTBANK = "loadacctbank";
    //	授信金额
    public static final String ENTRY_CREDITAMOUNT = "creditamount";
    //	可用授信
    public static final String ENTRY_CREDITLIMIT = "creditlimit";
    //	平盘可用金额
    public static final String ENTRY_CREDITLIMITFLAT = "creditlimitflat";
    //	归还金额
    public static final String ENTRY_REPAYAMOUNT = "repayamount";
    //	还款日期
    public static final String ENTRY_REPAYDATE = "repaydate";
    //	支付利息金额
    public static final String ENTRY_PAYINTERESTAMOUNT = "payinterestamount";
    //	下一结息日
    public static final String ENTRY_ENDINSTDATE = "endinstdate";
    //	上一结息日
    public static final String ENTRY_ENDPREINSTDATE = "endpreinstdate";
    //	提款是否展期
    public static final String ENTRY_ISLOANEXTEND = "isloanextend";
    //	提款到期日
    public static final String ENTRY_LOANEXPIREDATE = "loanexpiredate";
    //	提款利率变更日期
    public static final String ENTRY_EXTRATEAJUSTDATE = "extrateajustdate";
    //是否占用债券额度
    public static final String ENTRY_OCCUPYBONDLIMIT = "occupybondlimit";
    //是否统一还款
    public static final String ENTRY_ISUNIFYLOANRETURN = "isunifyloanreturn";
    //合同编号
    public static final String ENTRY_LOAN_CONTRACTNO = "loan_contractno";
    //合同名称
    public static final String ENTRY_LOAN_CONTRACTNAME = "loan_contractname";
    //债券简称
    public static final String ENTRY_LOAN_SHORTNAME = "loan_shortname";
    //参考利率
    public static final String ENTRY_LOAN_REFERENCERATE = "loan_referencerate";
    //发行价格
    public static final String ENTRY_PUBLISHPRICE = "publishprice";
    //债券面额
    public static final String ENTRY_TICKETAMT = "ticketamt";
    //利率种类
    public static final String ENTRY_LOAN_INTERESTTYPE = "loan_interesttype";
    //还款方式
    public static final String ENTRY_LOAN_REPAYMENTWAY = "loan_repaymentway";
    //结息方式
    public static final String ENTRY_LOAN_SETTLEINTMODE = "loan_settleintmode";
    //计息基础
    public static final String ENTRY_LOAN_BASIS = "loan_basis";
    //分期计划
    public static final String ENTRY_LOAN_STAGEPLAN = "loan_stageplan";
    //结息计划
    public static final String ENTRY_LOAN_INTERESTSETTLEDPLAN = "loan_interestsettledplan";
    //评级机构
    public static final String ENTRY_LOAN_RATINGAGENCY = "loan_ratingagency";
    //信用评级
    public static final String ENTRY_LOAN_RATINGSCALE = "loan_ratingscale";
    //债项评级
    public static final String ENTRY_LOAN_DEBTRATINGSCALE = "loan_debtratingscale";
    //托管机构
    public static final String ENTRY_LOAN_CUSTODIANFINORG = "loan_custodianfinorg";
    //承销方式
    public static final String ENTRY_LOAN_UNDERWRITEMETHOD = "loan_underwritemethod";
    //贷款用途
    public static final String ENTRY_LOAN_USE = "loan_use";

    //提款还款明细分录
    public static final String HEAD_REPAYSUBENTRY = "repaysubentry";
    //	还款序号
    public static final String SUBENTRY_REPAYMENTSCSEQ = "repaymentscseq";
    //	还款日期
    public static final String SUBENTRY_EXREPAYMENTDATE = "exrepaymentdate";
    //	还款金额
    public static final String SUBENTRY_EXDRAWAMOUNT = "exdrawamount";
    //	还款说明备注
    public static final String SUBENTRY_REPAYMENTDESC = "repaymentdesc";
    //	还款状态
    public static final String SUBENTRY_REPAYSTATE = "repaystate";

    //折叠面板
    public static final String FS_RP = "fs_rp";
    /**
     * The panel keys in this group follow one shape: the prefix fs_ plus a short code, as in
     * fs_rp, fs_gc and fs_uw. Each of these three has a summary key further down built from the
     * same code. If a panel code is renamed, its summary key keeps the old code unless both are
     * changed together.
     */
    public static final String FS_GC = "fs_gc";
    /**
     * This key sits among the panel keys but does not share their shape, since it has no fs_
     * prefix and ends in ap. It also differs from LOAN_FEEDETAIL (loan_feedetail) only by those
     * two trailing letters, so the two values name different things, and using one in place of the
     * other looks up the wrong one.
     */
    public static final String LOAN_FEEDETAILAP="loan_feedetailap";//费用明细
    /**
     * This is the third fs_ key, with code uw, and its summary counterpart is FS_UW_SUMMARY. The
     * fee key sits between it and FS_GC, so the fs_ keys are not contiguous, and a search of this
     * class by the fs_ prefix finds three keys, not four.
     */
    public static final String FS_UW = "fs_uw";
    //折叠面板摘要
    public static final String FS_RP_SUMMARY = "rp_summary";
    /**
     * Each summary value drops the fs_ prefix of its panel key and appends _summary. For example,
     * fs_gc becomes gc and then gc_summary, and in the same way fs_rp above gives rp_summary.
     */
    public static final String FS_GC_SUMMARY = "gc_summary";
    /**
     * This value follows the same _summary suffix, but its code, fee, has no matching fs_fee key
     * in this class. The only fee key placed among the panels is LOAN_FEEDETAILAP, so the panel
     * this summary belongs to cannot be worked out from the values alone.
     */
    public static final String FS_FEE_SUMMARY = "fee_summary";
    /**
     * Tracing fs_uw the same way: stripping fs_ gives uw, and appending _summary gives uw_summary.
     * All four summary values end in _summary and none begins with fs_, so no summary value equals
     * a panel value.
     */
    public static final String FS_UW_SUMMARY = "uw_summary";


    //----------银团---------------------------
    public static final String OP_NEWENTRY = "newentry";
    //	银团新增选中行下方行
    public static final String OP_NEWSENTRY = "newsentry";
    //	银团删除选中行
    public static final String OP_DELSENTRY = "delsentry";
    //-----------承销商-----------------------------
    //承销商分录
    public static final String UNDERWRITER_ENTRY = "underwriter_entry";
    //	承销商类型
    public static final String E_UNDERWRITERTYPE = "e_underwritertype";
    //	是否簿记人
    public static final String E_ISBOOKRUNNER = "e_isbookrunner";
    //	承销比例
    public static final String E_UNDERWRITERATIO = "e_underwriteratio";
    //	认购金额
    public static final String E_UNDERWRITEAMOUNT = "e_underwriteamount";
    //承销商
    public static final String E_UNDERWRITER = "e_underwriter";

    //------------------放款单字段Start-----------------------------
    //放款单费用信息Start
    //放款单费用信息
    public static final String LOAN_FEEDETAIL = "loan_feedetail";
    //LFEESCHEME -费用方案
    public static final String LFEESCHEME = "lfeescheme";
    //费用分录-费用类型
    public static final String LFEETYPE = "lfeetype";
    //费用分录-币种
    public static final String LFEECURRENCY = "lfeecurrency";
    //费用分录-金额
    public static final String LFEEAMT= "lfeeamt";
    //费用分录-支付日
    public static final String LFEEPAYDATE= "lfeepaydate";
    //费用分录-费率
    public static final String LFEERATE= "lfeerate";
    //费用分录-结算方式
    public static final String LFEESETTLETYPE= "lfeesettletype";
    //费用分录-收款方银行账户
    public static final String LFEEACCTBANK= "lfeeacctbank";
    //费用分录-对方单位类型
    public static final String LFEEOPPUNITTYPE= "lfeeoppunittype";
    //费用分录-对方单位
    public static final String LFEEOPPUNIT= "lfeeoppunit";
    //费用分录-对方单位名称
    public static final String LFEEOPPUNITTEXT= "lfeeoppunittext";
    //费用分录-对方银行账户
    public static final String LFEEOPPACCTBANK= "lfeeoppacctbank";
    //费用分录-对方银行
    public static final String LFEEOPPBEBANK= "lfeeoppbebank";
    //费用分录-费用来源
    public static final String LFEESOURCE= "lfeesource";
    //费用分录-是否结清
    public static final String LFEEISSETTLE= "lfeeissettle";
    //费用分录-备注
    public static final String LFEEREMARK= "lfeeremark";
    //费用分录-汇率
    public static final String LEXCRATE= "lexcrate";
    //费用分录-是否手动修改汇率
    public static final String LISHANDEXCRATE= "lishandexcrate";
    //费用新增行
    public static final String OP_NEWENTRYLOANFEE= "newentryloanfee";
    //费用删除选中行
    public static final String OP_DELETEENTRYLOANFEE= "deleteentryloanfee";
    //放款单费用信息End
    //------------------放款单字段End-----------------------------


    // region 缓存使用
    public static final String CACHE_KEY_INITLOANBILL = "tmc_cfm_init_loanbill:";
    // end region


    // region 字段迁移
    //是否导入
    public final static String HEAD_ISIMPORT="isimport";

    //结算中心
    public static final String HEAD_SETTLECENTER="settlecenter";
    //是否循环贷
    public static final String HEAD_ISCYCLELOAN = "iscycleloan";
    //项目名称
    @Deprecated
    public static final String HEAD_PROJECT = "project";
    //授信利率（%）
    @Deprecated
    public static final String ENTRY_CREDITRATE = "creditrate";
    //授信金额-折算金额
    public static final String ENTRY_DISCREDITAMOUNT = "discreditamount";
    //授信金额-授信币种
    public static final String ENTRY_CREDITCURRENCY = "creditcurrency";
    // endregion

    /**
     *银团分录
     */
    public static final String BANKSYNDICATE_ENTRY = "banksyndicate_entry";
    /**
     *国际票据-贸易融资合同维度的关联信息
     */
    public static final String GMSUBENTRY = "gmsubentry";
    //	合同号码
    public static final String ENTRY_GCONTRACT = "gcontract";
    //授信担保（放款编号）
    public static final String ENTRY_GCREDITGUARANTEE = "gcreditguarantee";
    //准备金金额
    public static final String ENTRY_GAMOUNT = "gamount";
    //准备金比例
    public static final String ENTRY_GRATIO = "gratio";
    //贸易融资合同币种
    public static final String ENTRY_GCONTRACTCURRENCY = "gcontractcurrency";
    //贸易融资合同金额
    public static final String ENTRY_GCONTRACTAMOUNT = "gcontractamount";
    //贸易融资合同汇率
    public static final String ENTRY_GEXCHRATE = "gexchrate";
    //备注
    public static final String ENTRY_GCOMMENT = "gcomment";
    //	自动显示
    public static final String ENTRY_GAUTOSHOW = "gautoshow";
    //删除合同分录行
    public static final String OP_DELETEGCENTRY = "deletegcentry";


    //投资人分录
    public static final String INVESTOR_ENTRY="investor_entry";
    //授信额度
    public static final String E_VRCREDITLIMIT="e_vrcreditlimit";
    //授信币种
    public static final String E_VRCREDITCURRENCY="e_vrcreditcurrency";
    //授信金额
    public static final String E_VRCREDITAMT="e_vrcreditamt";
    //投资人类型
    public static final String E_INVESTORTYPE="e_investortype";
    //投资人名称
    public static final String E_INVESTORNAME="e_investorname";
    //本次投资金额
    public static final String E_INVESTAMOUNT="e_investamount";
    //可占用投资金额
    public static final String E_AVALINVESTAMT="e_avalinvestamt";
    //投资人分录行ID
    public static final String E_INVESTORENTRYID="e_investorentryid";
    //投资人Id
    public static final String E_INVESTORID="e_investorid";
    //是否自行认购
    public static final String E_ISSELFSUBSCRIBE="e_isselfsubscribe";
    //已回购金额
    public static final String E_BUYBACKEDAMT="e_buybackedamt";
    //描述
    public static final String DESCRIBE="describe";

    /**
     * 公共方法
     */
    public static final String SETITEMBYNUMBER = "setItemByNumber";
    /**
     * Unlike the lowercase field and operation keys, this value and SETITEMBYNUMBER keep mixed
     * case (getLookUpList and setItemByNumber). String.equals and switch on strings are both
     * case-sensitive, so a comparison against getlookuplist would not match. This class defines no
     * methods of its own, so it contains nothing that calls either name.
     */
    public static final String GETLOOKUPLIST = "getLookUpList";
}
