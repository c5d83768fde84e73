/*
 * Holds the string keys that loan contract code uses to name header fields, entry rows and
 * columns, tabs, list panels, toolbar items and operations of the contract bill, on top of what
 * CfmBaseBillProp declares. Nothing here executes: every member is a public static final String
 * literal, so Java treats each as a compile-time constant and copies its value into every class
 * that reads it. A changed value therefore reaches those classes only after they are recompiled.
 * Related keys share a value prefix such as rpl_, icl_, ra_, rh_, pi_, ext_, e_tf_ or e_sc_, and
 * lookups match these exact, case-sensitive strings.
 */
package kd.tmc.cfm.common.property;

/**
 * Because it extends CfmBaseBillProp, both the inherited keys and these are reachable through this
 * class name; a constant declared here with an inherited name would hide the inherited one.
 */
public class LoanContractBillProp extends CfmBaseBillProp {

    public static final String TBL_DRAW = "tbldraw";
    public static final String TBL_EXTEND = "tblextend";
    /**
     * RATEADJUSTOP holds rateadjustop, a different string from OP_RATEADJUST (rateadjust), so an
     * equals check against one never matches the other.
     */
    public static final String RATEADJUSTOP = "rateadjustop";

    public static final String BAR_DRAW = "bar_draw";
    public static final String BAR_EXTEND = "bar_extend";

    public static final String HEAD_LOANAPPLY = "loanapply";
    public static final String HEAD_ISCLIENTLOAN = "isclientloan";
    public static final String HEAD_STARTDATE = "startdate";
    public static final String HEAD_ENDDATE = "enddate";
    public static final String HEAD_DRAWWAY = "drawway";
    public static final String HEAD_ISSYNCDRAW = "issyncdraw";
    public static final String HEAD_LOANUSE = "loanuse";
    public static final String HEAD_GUARANTEE = "guarantee";
    public static final String HEAD_CREDITLIMIT = "creditlimit";
    public static final String HEAD_INTERESTTYPE = "interesttype";
    /**是否无固定借款期限**/
    public static final String HEAD_ISNOFIXEDTERM = "isnofixedterm";
    @Deprecated
    public static final String HEAD_RATETYPE = "ratetype";
    @Deprecated
    public static final String HEAD_RATEDEADLINE = "ratedeadline";
    public static final String HEAD_RATESIGN = "ratesign";
    public static final String HEAD_RATEFLOATPOINT = "ratefloatpoint";

    /**利率调整方式**/
    public static final String HEAD_RATEADJUSTSTYLE = "rateadjuststyle";
    /**利率调整日期**/
    public static final String HEAD_RATEADJUSTDATE = "rateadjustdate";
    /**利率调整周期**/
    public static final String HEAD_RATEADJUSTCYCLE = "rateadjustcycle";

    /**
     * Three separate keys, interestrate, startinterestrate and latestrate; nothing in this class
     * links or copies one into another.
     */
    public static final String HEAD_INTERESTRATE = "interestrate";
    public static final String HEAD_STARTINTERESTRATE = "startinterestrate";
    public static final String HEAD_LATESTRATE = "latestrate";

    public static final String HEAD_CONVERSIONDAYS = "conversiondays";
    public static final String HEAD_BASIS = "basis";
    public static final String HEAD_INTERESTSETTLEDPLAN = "interestsettledplan";
    public static final String HEAD_RATERESETDAYS = "rateresetdays";
    public static final String HEAD_FLOATINGRATIO = "floatingratio";

    public static final String HEAD_OVERRATETYPE = "overratetype";
    public static final String HEAD_OVERRATE = "overrate";

    public static final String HEAD_REPAYMENTWAY = "repaymentway";
    public static final String HEAD_STAGEPLAN = "stageplan";

    public static final String HEAD_ISLIMITCLAUSE = "islimitclause";
    public static final String HEAD_LIMITCLAUSEEXPLAIN = "limitclauseexplain";
    public static final String HEAD_OTHEREXPLAIN = "otherexplain";
    public static final String HEAD_CONTRACTSTATUS = "contractstatus";
    public static final String HEAD_ISHANDEND = "ishandend";
    /**
     * These amount keys are plain labels; this class enforces no sum or balance between the drawn,
     * loan, not-drawn, repaid and interest amounts they name.
     */
    public static final String HEAD_DRAWAMOUNT = "drawamount";
    public static final String HEAD_LOANAMOUNT = "loanamount";
    public static final String HEAD_NOTDRAWAMOUNT = "notdrawamount";
    public static final String HEAD_REPAYAMOUNT = "repayamount";
    public static final String HEAD_NOTREPAYAMOUNT = "notrepayamount";
    public static final String HEAD_PAYINTERESTAMOUNT = "payinterestamount";
    public static final String HEAD_NOTPAYINTERESTAMOUNT = "notpayinterestamount";
    public static final String HEAD_ISOVERDUE = "isoverdue";
    public static final String HEAD_ISEXTEND = "isextend";
    public static final String HEAD_RENEWALBILLNO = "renewalbillno";
    public static final String HEAD_RENEWALDATE = "renewaldate";
    public static final String HEAD_RENEWALEXPIREDATE = "renewalexpiredate";
    public static final String HEAD_RENEWALINTERESTTYPE = "renewalinteresttype";
    public static final String HEAD_RENEWALINTERESTRATE = "renewalinterestrate";

    /* 贷款展期块 */
    public static final String HEAD_EXTENDSTATUS = "extendstatus";
    public static final String HEAD_EXRATETYPE = "exratetype";

    public static final String HEAD_EXRATEDEADLINE = "exratedeadline";

    public static final String HEAD_EXRATESIGN = "exratesign";
    public static final String HEAD_EXRATEFLOATPOINT = "exratefloatpoint";

    public static final String HEAD_EXRATEADJUSTSTYLE = "exrateadjuststyle";
    public static final String HEAD_EXRATEADJUSTCYCLE = "exrateadjustcycle";

    public static final String HEAD_BILLTYPE = "billtype";
    public static final String HEAD_PRODUCTFACTORY = "productfactory";
    /**
     * Dotted path to the id under the productfactory field, written as a literal rather than built
     * from HEAD_PRODUCTFACTORY, so renaming that key means editing this string as well.
     */
    public static final String HEAD_PRODUCTFACTORYID = "productfactory.id";
    public static final String HEAD_ISCANDEFER = "iscandefer";
    /**
     * The constant name reads ISCALINT while the stored key is iscallint; callers only see the
     * value, so lookups use iscallint.
     */
    public static final String HEAD_ISCALINT = "iscallint";
    public static final String HEAD_ISSOFRRATE = "issofrrate";
    public static final String HEAD_ISCALLCOMPINT = "iscallcompint";
    public static final String HEAD_REFERENCERATE = "referencerate";
    /**
     * Same dotted form as HEAD_PRODUCTFACTORYID, reaching the id under referencerate; it must be
     * kept in step with HEAD_REFERENCERATE by hand.
     */
    public static final String HEAD_REFERENCERATEID = "referencerate.id";
    public static final String HEAD_RATEADJUSTCYCLETYPE = "rateadjustcycletype";
    public static final String HEAD_SETTELINTMODE = "settleintmode";
    public static final String HEAD_ISLKBIZPROP = "islkbizprop";
    public static final String HEAD_WORKCALENDAR = "workcalendar";
    public static final String HEAD_REGION = "region";

    /* 付息调整 */
    public static final String PAYINTADJUSTRULE = "payintadjustrule";
    /**
     * PAYINTADJUSTRULE and this key carry no HEAD_ or ENTRY_ prefix, so their names alone do not
     * show where the field sits; only the value is matched.
     */
    public static final String RATERESETADJUSTRULE = "rateresetadjustrule";

    public static final String ENTRY_DRAWDOWNPLAN = "drawdownplan_entry";
    public static final String INTCALMETHOD="intcalmethod";
    public static final String HEAD_CLOSEOFFDATE="closeoffdate";
    //续借
    public static final String FS_RENEWAL = "fs_renewal";

    /**
     * 贷款合同
     */
    public static final String TAB_CONTRACTINFO = "tab_contractinfo";
    /**
     * TAB_CONTRACTINFO starts with tab_ while these tab keys end in tab, so code that picks tabs
     * by a shared prefix would not catch both forms; use the exact strings.
     */
    public static final String TAB_L_REPAYPLAN = "repayplantab";
    public static final String TAB_L_INTERESTCAL = "interestcaltab";
    public static final String TAB_L_RATEADJUSTTAB="rateadjusttab";
    public static final String TAB_L_RATEADJUSTHISTORYTAB="rateadjusthistorytab";

    public static final String FS_DRAWBILLLISTAP = "drawbilllistap";
    public static final String FS_REPAYMENTBILLLISTAP = "repaymentbilllistap";
    public static final String FS_INTERESTBILLLISTAP = "interestbilllistap";


    /**
     * 还款计划entry
     */
    public static final String FS_RP_LOANBILLLISTAP = "rp_loanbilllistap";
    /**
     * ENTRY_RP_BILLNO takes the rp_ prefix of FS_RP_LOANBILLLISTAP, while the repayment plan
     * columns from ENTRY_RP_SEQ on use rpl_; the two prefixes are not interchangeable.
     */
    public static final String ENTRY_RP_BILLNO = "rp_billno";

    /**
     * FS_RP_REPAYPLANENTRY is rp_repayplanentry; the column keys that follow all use rpl_, whether
     * the constant name says RP or RPL, as ENTRY_RPL_LOANCURRENCY does.
     */
    public static final String FS_RP_REPAYPLANENTRY = "rp_repayplanentry";
    public static final String ENTRY_RP_SEQ = "rpl_seq";
    public static final String ENTRY_RP_EXPECTREDATE = "rpl_expectredate";
    public static final String ENTRY_RPL_LOANCURRENCY = "rpl_loancurrency";
    public static final String ENTRY_RP_EXPECTREAMOUNT = "rpl_expectreamount";
    public static final String ENTRY_RP_DESC = "rpl_desc";
    public static final String ENTRY_RP_MODIFIER = "rpl_modifier";
    public static final String ENTRY_RP_MODIFYTIME = "rpl_modifytime";
    public static final String ENTRY_RP_REPAYAMOUNT = "rpl_repayamount";
    public static final String ENTRY_RP_NOTREPAYAMOUNT = "rpl_notrepayamount";
    public static final String ENTRY_RP_REPAYSTATE = "rpl_repaystate";


    /**
     * 利息测算entry
     */
    public static final String FS_IC_LOANBILLLISTAP = "ic_loanbilllistap";
    /**
     * The FS_RA_ and FS_RH_ panel keys sit under the interest calculation heading but carry ra_
     * and rh_ values, matching RA_BILLNO, RH_BILLNO and the ra_ and rh_ column keys below.
     */
    public static final String FS_RA_LOANBILLLISTAP = "ra_loanbilllistap";
    public static final String FS_RH_LOANBILLLISTAP = "rh_loanbilllistap";
    public static final String IC_BILLNO = "ic_billno";
    public static final String RA_BILLNO = "ra_billno";
    public static final String RH_BILLNO = "rh_billno";

    public static final String FS_IC_INTERESTCAL = "ic_interestcal";
    /**
     * RA_RATEADJUST_ENTRY is declared here, apart from the RA_ columns, while RH_RATEADJUST_ENTRY
     * comes later just above those columns, so group these keys by value prefix, not by where they
     * appear.
     */
    public static final String RA_RATEADJUST_ENTRY = "ra_rateadjust_entry";
    /**
     * Interest calculation column keys all use icl_, whether the constant is named ENTRY_IC_,
     * ENTRY_ICL_ or ICL_.
     */
    public static final String ENTRY_IC_SEQ = "icl_seq";
    public static final String ENTRY_IC_CALDATE = "icl_caldate";
    public static final String ENTRY_ICL_LOANCURRENCY = "icl_loancurrency";
    public static final String ENTRY_IC_CALAMOUNT = "icl_calamount";
    public static final String ENTRY_ICL_INSTDESCRIPTION = "icl_instdescription";
    public static final String ENTRY_ICL_HANDINT = "icl_handint";
    public static final String ENTRY_IC_ENTRYID = "icl_entryid";
    /**
     * ICL_OPVIEWDETAIL (icl_opviewdetail) and OP_VIEWINTERESTCAL (viewinterestcal) are different
     * strings, so an equals test for one never matches the other.
     */
    public static final String ICL_OPVIEWDETAIL = "icl_opviewdetail";
    public static final String ENTRY_IC_LOANBILLID = "icl_loanbillid";
    public static final String ENTRY_IC_INTSTARTDATE = "icl_intstartdate";
    public static final String ENTRY_IC_INTENDDATE = "icl_intenddate";
    public static final String ENTRY_IC_INTSTATE = "icl_intstate";
    public static final String ENTRY_IC_INTWAY = "icl_intway";

    public static final String OP_VIEWINTERESTCAL = "viewinterestcal";


    /**
     * 利率调整entry
     */
    public static final String RH_RATEADJUST_ENTRY = "rh_rateadjust_entry";
    /**
     * These ra_ keys share a prefix with RA_RATEADJUST_ENTRY and RA_BILLNO; RA_EFFECTDATE and
     * RH_EFFECTDATE below hold different values, so adjustment dates and history dates are
     * separate fields.
     */
    public static final String RA_EFFECTDATE = "ra_effectdate";
    public static final String RA_CONFIRMDATE = "ra_confirmdate";
    public static final String RA_YEARRATE = "ra_yearrate";
    public static final String RA_REMARK = "ra_remark";
    public static final String RA_MODIFIER = "ra_modifier";
    public static final String RA_MODIFYDATE = "ra_modifydate";

    /**
     * 利率调整历史entry
     */
    public static final String RH_EFFECTDATE = "rh_effectdate";
    /**
     * The rh_ history keys mirror the ra_ ones, but add rh_rateadjno and have no confirm date or
     * year rate key.
     */
    public static final String RH_RATEADJNO = "rh_rateadjno";
    public static final String RH_REMARK = "rh_remark";
    public static final String RH_MODIFIER = "rh_modifier";
    public static final String RH_MODIFYDATE = "rh_modifydate";

    /**
     * 操作
     */
    public static final String OP_PUSHLOAN = "pushloan";
    public static final String OP_PUSHEXTEND = "pushextend";
    public static final String OP_RATEADJUST = "rateadjust";
    public static final String HEAD_LENDERAPPLYNO = "lenderapplyno";
    //融资类字段
    /**简单属性*/
    public static final String UNDERWRITER_ENTRY="underwriter_entry";
    /**
     * Underwriter columns all use e_; E_UNDERWRITERATIO holds e_underwriteratio, so code must use
     * that exact spelling.
     */
    public static final String E_UNDERWRITERTYPE="e_underwritertype";
    public static final String E_ISBOOKRUNNER="e_isbookrunner";
    public static final String E_UNDERWRITERATIO="e_underwriteratio";
    public static final String E_UNDERWRITEAMOUNT="e_underwriteamount";
    public static final String E_UNDERWRITER="e_underwriter";

    public static final String HEAD_BONDTYPE="bondtype";
    public static final String HEAD_SHORTNAME="shortname";
    public static final String HEAD_ISSUANCEMETHOD="issuancemethod";
    public static final String HEAD_ISSUEMARKET="issuemarket";
    public static final String HEAD_RATINGAGENCY="ratingagency";
    public static final String HEAD_RATINGSCALE="ratingscale";
    public static final String HEAD_DEBTRATINGSCALE="debtratingscale";
    public static final String HEAD_CUSTODIANFINORG="custodianfinorg";
    public static final String HEAD_UNDERWRITEMETHOD="underwritemethod";

    public static final String HEAD_ISCYCLELOAN = "iscycleloan";
    public static final String HEAD_TERM = "term";
    public static final String HEAD_CONTRACTNAME="contractname";

    /**entry属性*/
    public static final String ENTRY_BANKSYNDICATE= "banksyndicate_entry";
    /**
     * Bank syndicate columns share the bare e_ prefix with the underwriter and project columns, so
     * an e_ prefix alone does not say which entry a key belongs to.
     */
    public static final String ENTRY_E_BANKROLE="e_bankrole";
    public static final String ENTRY_E_BANK="e_bank";
    public static final String ENTRY_E_SHAREAMOUNT="e_shareamount";
    public static final String ENTRY_E_CONTRACTAMOUNT="e_contractamount";
    public static final String ENTRY_E_LOANAMOUNT="e_loanamount";
    public static final String ENTRY_E_CSHAREAMOUNT="e_cshareamount";
    public static final String ENTRY_E_CREDITLIMIT="e_creditlimit";
    public static final String ENTRY_E_BANKDESCRIPTION="e_bankdescription";
    /**
     * ENTRY_E_ID is the bare string id, with no e_ prefix, so it equals any other id key rather
     * than naming a column unique to the bank syndicate entry.
     */
    public static final String ENTRY_E_ID="id";
    public static final String ENTRY_PROJECT_ENTRY = "project_entry";
    public static final String ENTRY_E_PROJECT = "e_project";
    public static final String ENTRY_E_PROJECT_NAME = "e_projectname";
    public static final String ENTRY_E_PROJDESCRIPTION = "e_projdescription";
    public static final String ENTRY_TRADEFIN_ENTRY="tradefin_entry";
    /**
     * Trade finance columns use e_tf_; ENTRY_TF_RELATEBILLNO and ENTRY_TF_RELATEBILLID are
     * separate keys, one ending in billno and the other in billid.
     */
    public static final String ENTRY_TF_RELATIONTYPE="e_tf_relationtype";
    public static final String ENTRY_TF_RELATEBILLNO="e_tf_relatebillno";
    public static final String ENTRY_TF_BENEFICIARY="e_tf_beneficiary";
    public static final String ENTRY_TF_LETTER="e_tf_letter";
    public static final String ENTRY_TF_EXPIREDATE="e_tf_expiredate";
    public static final String ENTRY_TF_DESCRIPTION="e_tf_description";
    public static final String ENTRY_TF_UNPAIDAMOUNT="e_tf_unpaidamount";
    public static final String ENTRY_TF_CURRENCY="e_tf_currency";
    public static final String ENTRY_TF_RELATEBILLID="e_tf_relatebillid";

    public static final String ENTRY_SUPPLYCHAIN_ENTRY="supplychainfin_entry";
    /**
     * Supply chain columns use e_sc_ and so cannot equal the e_tf_ trade finance keys, even where
     * the suffix matches, as relationtype and description do.
     */
    public static final String ENTRY_SC_COREENTERPRISE="e_sc_coreenterprise";
    public static final String ENTRY_SC_RELATIONTYPE="e_sc_relationtype";
    public static final String ENTRY_SC_ORDERNO="e_sc_orderno";
    public static final String ENTRY_SC_EXECUTEDATE="e_sc_executedate";
    public static final String ENTRY_SC_DESCRIPTION="e_sc_description";

    /**
     * 抱团协议
     */
    public static final String CONTRACTBILL_FORMID = "CONTRACTBILL_FORMID";

    /**
     * 修订历史tab
     */
    public static final String TABPAGE_HISTORY="tabpage_history";
    public static final String HISTORY_ENTRY="history_entry";

    /**
     * 费用分摊tab页
     */
    public static final String FEESHARE="feeshare";

    public static final String PREINTEREST_ENTRY = "preinterest_entry";
    /**
     * Named EXTEND_PI_ yet valued pi_, these keys follow PREINTEREST_ENTRY and share no prefix
     * with the ext_ keys listed under EXTEND_ENTRY below.
     */
    public static final String EXTEND_PI_BILLNO = "pi_billno";
    public static final String EXTEND_PI_BILLSTATUS = "pi_billstatus";
    public static final String EXTEND_PI_OPERATETYPE = "pi_operatetype";
    public static final String EXTEND_PI_WRITEOFFSTATUS = "pi_writeoffstatus";
    public static final String EXTEND_PI_PRESTARTDATE = "pi_prestartdate";
    public static final String EXTEND_PI_BIZDATE = "pi_bizdate";
    public static final String EXTEND_PI_PRESTENDDATE = "pi_prestenddate";
    public static final String EXTEND_PI_CURRENCY = "pi_currency";
    public static final String EXTEND_PI_PREDICTPREINSTAMT = "pi_predictpreinstamt";
    public static final String EXTEND_PI_ACTPREINSTAMT = "pi_actpreinstamt";
    public static final String EXTEND_PI_MODIFIER = "pi_modifier";
    public static final String EXTEND_PI_MODIFYTIME = "pi_modifytime";

    // 延期entry
    public static final String EXTEND_ENTRY = "extend_entry";
    /**
     * Extension columns use ext_; ENTRY_EXT_RENEWALEXPIREDATE and ENTRY_EXT_RENEWALINTERESTRATE
     * differ from HEAD_RENEWALEXPIREDATE and HEAD_RENEWALINTERESTRATE by that prefix alone.
     */
    public static final String ENTRY_EXT_BILLNO = "ext_billno";
    public static final String ENTRY_EXT_BILLSTATUS = "ext_billstatus";
    public static final String ENTRY_EXT_STARTDATE = "ext_startdate";
    public static final String ENTRY_EXT_ENDDATE = "ext_enddate";
    public static final String ENTRY_EXT_BIZDATE = "ext_bizdate";
    public static final String ENTRY_EXT_RENEWALEXPIREDATE = "ext_renewalexpiredate";
    public static final String ENTRY_EXT_ISADJUSTINTERESTRATE = "ext_isadjustinterestrate";
    public static final String ENTRY_EXT_RENEWALINTERESTRATE = "ext_renewalinterestrate";
    public static final String ENTRY_EXT_MODIFIER = "ext_modifier";
    public static final String ENTRY_EXT_MODIFYTIME = "ext_modifytime";

    /**
     * The sync keys have underscores in their constant names but none in their values, so the
     * strings are syncdrawcurrency, syncdrawamount and syncdrawdate.
     */
    public static final String HEAD_SYNC_DRAW_CURRENCY = "syncdrawcurrency";
    public static final String HEAD_SYNC_DRAW_AMOUNT = "syncdrawamount";
    public static final String HEAD_SYNC_DRAW_DATE = "syncdrawdate";

    public static final String HEAD_SYNC_CONVERT_DRAW_AMT = "syncconvertdrawamt";

    public static final String HEAD_START_INT_DATE = "startintdate";
    /**
     * expiredate is the same string as LoanFeeShareProp.EXPIREDATE, so the two constants are
     * interchangeable wherever only the value counts.
     */
    public static final String HEAD_EXPIRE_DATE = "expiredate";
    public static final String HEAD_SYNC_CREDIT_LIMIT = "synccreditlimit";

    /**
     * irr equals LoanFeeShareProp.IRR as a string; equals on either constant gives the same
     * result.
     */
    public static final String HEAD_IRR = "irr";


    public static final String HEAD_FIXED_REPAY_AMOUNT = "fixedrepayamount";

    public static final String HEAD_SYNC_TERM = "syncterm";
    public static final String HEAD_OVERSEA_ENT_FILL = "isoverseaentfill";

    public static final String HEAD_UNWRITEOFFAMT = "unwriteoffamt";

    /**
     * 提款计划
     */
    public static final String ENTRY_SEQ = "seq";
    /**
     * Plan columns use e_ plus a draw-related suffix, while ENTRY_SEQ just above is the bare seq,
     * the one key in this group without e_.
     */
    public static final String ENTRY_PLANDRAWDATE = "e_plandrawdate";
    public static final String ENTRY_PLANDRAWAMT = "e_plandrawamt";
    public static final String ENTRY_DRAWSTATE = "e_drawstate";
    public static final String ENTRY_DRAWDESCRIPTION = "e_drawdescription";
    public static final String ENTRY_DRAWACCTBANK = "e_drawacctbank";
    public static final String ENTRY_DRAWMODIFIER = "e_drawmodifier";
    public static final String ENTRY_DRAWMODIFYTIME = "e_drawmodifytime";
    /**
     * ENTRY_UPDATEDRAWPLAN is e_updatedrawplan and OP_UPDATEDRAWPLAN below is updatedrawplan; the
     * e_ prefix keeps the column key from equalling the operation key.
     */
    public static final String ENTRY_UPDATEDRAWPLAN = "e_updatedrawplan";

    public static final String OP_DRAWPLANSAVE="drawplansave";
    public static final String OP_UPDATEDRAWPLAN="updatedrawplan";
    /**
     * 提款计划新增按钮
     */
    public static final String DRAWPLANNEWENTRY = "drawplannewentry";
    /**
     * Same value as DRAWPLANNEWENTRY, so code comparing a key with equals cannot tell whether the
     * button or the operation constant was meant; either one matches.
     */
    public static final String OP_DRAWPLANNEWENTRY = "drawplannewentry";
    /**
     * 提款计划删除行按钮
     */
    public static final String DRAWPLANDELETEENTRY = "drawplandeleteentry";
    /**
     * Again equal to its non-OP twin, drawplandeleteentry, and DRAWPLANENTRYIMPORT shares
     * drawplanentryimport with OP_DRAWPLANENTRYIMPORT in the same way.
     */
    public static final String OP_DRAWPLANDELETEENTRY = "drawplandeleteentry";
    /**
     * 提款计划导入
     */
    public static final String DRAWPLANENTRYIMPORT = "drawplanentryimport";
    public static final String OP_DRAWPLANENTRYIMPORT = "drawplanentryimport";
    /**
     * 贷款协议抱团
     */
    public static final String HEAD_CONTRACTBILL = "contractbill";
    /**
     * OP_PUSHREPAYMENT holds pushrepayment; HEAD_CONTRACTBILL above is lowercase contractbill
     * while CONTRACTBILL_FORMID holds its own upper-case name, and since equals is case-sensitive
     * those two never match.
     */
    public static final String OP_PUSHREPAYMENT="pushrepayment";

}
