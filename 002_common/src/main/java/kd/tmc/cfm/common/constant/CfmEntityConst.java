/*
 * Holds only public string constants and no behaviour; each value is a lowercase key, usually the
 * constant's own name in lower case, grouped under the existing headings. Every field is a static
 * final String initialised from a literal, so each is a compile-time constant. Several keys appear
 * under two names with identical values, so equality checks treat each such pair as one key.
 * Referencing these fields instead of retyping literals keeps callers tied to the exact spelling,
 * which in places differs from the constant name.
 */
package kd.tmc.cfm.common.constant;

public class CfmEntityConst {

    /**
     * 基础数据
     * */
    public static final String CFM_PRODUCTFACTPRY     = "cfm_productfactory";        //产品厂家
    public static final String CFM_CREDITTYPE         = "cfm_credittype";        //信用类型
    public static final String CFM_CREDITLIMIT        = "cfm_creditlimit";       //额度
    public static final String CFM_FINANCINGVARIETIES = "cfm_financingvarieties";//融资品种
    public static final String CFM_INSCHEME           = "cfm_inscheme";          //计息方案
    /**
     * The value spells repayagingcheme, not the constant name in lower case, so any lookup must
     * use this constant or that exact string.
     */
    public static final String CFM_REPAYSCHEME        = "cfm_repayagingcheme";            //还款方案
    public static final String CFM_HOMESET            = "cfm_homeset";           //本方设置

    /**
     * 贷款合同
     * */
    public static final String CFM_LOANCONTRACTBILL       = "cfm_loancontractbill";      //国内合同
    /**
     * Each F7 key is a separate string from its base key, so a test for cfm_loancontractbill does
     * not match cfm_loancontractbill_f7; code that handles both forms must check both.
     */
    public static final String CFM_LOANCONTRACTBILLF7     = "cfm_loancontractbill_f7";   //合同F7视图
    public static final String CFM_LOANCONTRACT_BL_L      = "cfm_loancontract_bl_l";     //国内合同融资品种明细信息
    public static final String CFM_LOANCONTRACT_IC_L      = "cfm_loancontract_ic_l";     //国内合同内部账户明细
    /**
     *国外贷款合同
     */
    public static final String CFM_LOANCONTRACT_BO        = "cfm_loancontract_bo";     //进出口合同
    /**
     * The value is contractextend_bo with no bill part, unlike the domestic extension key
     * cfm_contractextendbill, so neither can be built from the other by adding or removing a
     * suffix.
     */
    public static final String CFM_CONTRACTEXTEND_BO      = "cfm_contractextend_bo";   //进出口单国内：借款合同展期

    public static final String CFM_LOANCONTRACT_BO_F7          = "cfm_loancontract_bo_f7";     //进出口合同F7视图

    /**
     * 投资合同
     */
    public static final String CIM_INVEST_CONTRACT = "cim_invest_contract";

    /**
     *借款合同展期单
     */
    public static final String CFM_CONTRACTEXTENDBILL    = "cfm_contractextendbill";    //国内合同展期
    /**
     * These keys reuse the _bl_l and _ic_l endings of the loan contract keys; only the middle
     * part, contractextend versus loancontract, tells the two groups apart.
     */
    public static final String CFM_CONTRACTEXTEND_BL_L   = "cfm_contractextend_bl_l";   //合同展期信用额度变更
    public static final String CFM_CONTRACTEXTEND_IC_L   = "cfm_contractextend_ic_l";   //国内：合同展期内部账户明细
    /**
     * 贷款单
     * */
    public static final String CFM_LOANBILL              = "cfm_loanbill";              //国内贷款单
    /**
     * Like the contract F7 key, the loan bill F7 key is distinct from cfm_loanbill and is not
     * matched by a comparison against it.
     */
    public static final String CFM_LOANBILL_F7           = "cfm_loanbill_f7";           //国内贷款单F7试图


    /**
     * 利率调整单
     * */
    public static final String CFM_RATEADJUST             = "cfm_rateadjust";        //利率调整
    /**
     * cfm_rateadjust and cfm_rateadjustbill differ only by the bill suffix, so a comparison
     * against one never matches the other.
     */
    public static final String CFM_RATEADJUSTBILL         = "cfm_rateadjustbill";        //国内利率调整单
    public static final String CFM_RATEADJUSTBILL_E_L     = "cfm_rateadjustbill_e_l";        //国内利率调整：内部账户信息
    public static final String CIM_RATEADJUSTBILL         = "cim_rateadjustbill";        //投资利率调整单
    public static final String CFM_RATEADJUSTBILL_BOND    = "cfm_rateadjustbill_bond";   //国际利率调整单
    public static final String IFM_RATEADJUSTBILL         = "ifm_rateadjustbill";        //内部利率调整单
    /**
     * The ifm and cim batch keys share the form prefix_rateadjust_batch, while the international
     * variant inserts bond before batch, so the three cannot be built from one pattern.
     */
    public static final String IFM_RATEADJUST_BATCH       = "ifm_rateadjust_batch";         //内部批量调息流水账
    public static final String CIM_RATEADJUST_BATCH       = "cim_rateadjust_batch";         //投资调整批量流水账
    public static final String CFM_RATEADJUST_BOND_BATCH       = "cfm_rateadjust_bond_batch";         //国际双币贷款批量调整流水账

    /**
     * 还款单
     * */
    public static final String CFM_INTERESTACCOUNT        = "cfm_interestaccount";      //利息账户表

    public static final String CFM_REPAYMENTBILL          = "cfm_repaymentbill";        //国内还款单
    public static final String CFM_REPAYMENTBILL_E_L      = "cfm_repaymentbill_e_l";        //国内还款单：内部账户信息
    public static final String CFM_REPAYMENTBILL_BOND     = "cfm_repaymentbill_bond"; //国际还款单
    /**
     * Carries the same trailing comment as the key above but a different value ending in _b_l, so
     * the two are separate keys and must not be used interchangeably.
     */
    public static final String CFM_REPAYMENTBILL_B_L      = "cfm_repaymentbill_b_l"; //国际还款单
    public static final String CIM_INVEST_REPAYBILL       = "cim_invest_repaybill"; //投资还款单


    /**
     * 用信
     */
    public static final String CFM_USE_CREDIT               = "cfm_use_credit";  //外币用信

    /**
     * 贷款单
     */
    public static final String CFM_LOANBILL_B_L             = "cfm_loanbill_b_l";  //国际贷款单
    public static final String CFM_LOANBILL_E_L             = "cfm_loanbill_e_l";  //国际贷款单：内部账户明细
    /**
     * The value spells loadbill rather than loanbill, so a match against cfm_loanbill or any
     * cfm_loanbill prefix does not find this key.
     */
    public static final String CFM_LOANBILL_VIEW            = "cfm_loadbill_view";  //国际贷款单电子资料视图
    public static final String CFM_LOANBILL_BOND            = "cfm_loanbill_bond";  //国际贷款单付款视图
    public static final String CFM_LOANBILL_BOND_P          = "cfm_loanbill_bond_p";  //国际贷款单.收款
    /**
     * 利息单
     * */
    public static final String CFM_INTERESTBILL           = "cfm_interestbill";           //国内利息单
    public static final String CFM_INTERESTBILL_B         = "cfm_interestbill_b";           //国际利息单
    public static final String CFM_INTERESTBILL_E         = "cfm_interestbill_e";           //国际利息单：内部账户信息
    /**
     * The bond interest bill key differs from the _b and _e keys only by its suffix.
     */
    public static final String CFM_INTERESTBILL_BOND      = "cfm_interestbill_bond";           //双币利息单
    public static final String CFM_INTCALDETAILCARD      = "cfm_intcaldetailcard";           //一般计息利息单明细卡片
    /**
     * The two detail card keys differ only by the sofr infix.
     */
    public static final String CFM_INTCALDETAILSOFRCARD      = "cfm_intcaldetailsofrcard";           //sofr计息利息单明细卡片

    /**
     * 预提利息单
     * */
    public static final String CFM_PREINTERESTBILL          = "cfm_preinterestbill";            //预提利息单
    public static final String CFM_PREINTERESTBILL_B        = "cfm_preinterestbill_b";            //国际预提利息单
    public static final String CFM_PREINTERESTBILL_E        = "cfm_preinterestbill_e";            //国际预提利息单：内部账户信息
    public static final String CFM_PREINTERESTBILL_BOND     = "cfm_preinterestbill_bond";            //双币预提利息单
    public static final String CIM_PREINTERESTBILL          = "cim_preinterestbill";            //投资预提利息单

    /**
     * 核销
     * */
    public static final String CFM_INTERESTBILL_WRITEOFF        = "cfm_interestbill_writeoff";          //利息单核销
    /**
     * The value is shortened to intbill, so it does not start with cfm_interestbill_writeoff; a
     * prefix check on that string misses this key.
     */
    public static final String CFM_INTERESTBILL_WRITEOFF_BOND   = "cfm_intbill_writeoff_bond";          //国际利息单核销
    public static final String CFM_INSTWRITEOFF_RELATION        = "cfm_instwriteoff_relation";          //利息预提单与利息单关系

    /**
     * 贷款余额	cfm_loanbillbal
     */
    public static final String CFM_LOANBILL_BAL = "cfm_loanbillbal";  //贷款余额
    /**
     * The domestic balance key is loanbillbal with no underscore, while the international one is
     * loanbill_bondbal, so one cannot be derived from the other by adding _bond.
     */
    public static final String CFM_LOANBILL_BONDBAL = "cfm_loanbill_bondbal";  //国际贷款余额
    public static final String CFM_LOANBILL_RP_HIS    = "cfm_loanbill_rp_his";  //还款计划（历史）
    public static final String CFM_DRAW_PLAN   = "cfm_draw_plan";  //提款计划

    public static final String CIM_INVEST_DRAW_PLAN       = "cim_invest_draw_plan";  //投资提款计划

    /**
     * Shares the trailing comment of CFM_DRAW_PLAN but uses the ifm prefix, so the two name
     * different keys.
     */
    public static final String IFM_DRAW_PLAN   = "ifm_draw_plan";  //提款计划

    /**
     * 内部单据引入
     */
    public static final String CFM_ENTRYIMPORT  = "cfm_entryimport";  //本金流水
    /**
     * The principal and interest flow keys differ only by the int before entryimport.
     */
    public static final String CFM_INTENTRYIMPORT  = "cfm_intentryimport";  //利息流水

    /**
     * 额度择选
     */
    public static final String CFM_CREDITCHOOSE  = "cfm_creditchoose";

    /**
     * 额度使用
     */
    public static final String CFM_CREDITUSE  = "cfm_credituse";

    /**
     * 信用退回
     */
    public static final String CFM_CREDITRETURN  = "cfm_creditreturn";


    /**
     * 额度使用记录
     */
    public static final String CFM_CREDITUSEDETAIL  = "cfm_creditusedetail";

    /**
     * 投资计息单
     */
    public static final String CIM_INVEST_INTERESTBILL = "cim_invest_interestbill";

    /**
     * 投资展期单
     */
    public static final String CIM_INVEST_EXTENDBILL = "cim_invest_extendbill";

    /**
     * 投资贷款还款计划
     */
    public static final String CIM_INVEST_LOANBIL_PLAN = "cim_invest_loanbil_plan";

    /**
     * 投资贷款单
     */
    public static final String CIM_INVEST_LOANBILL = "cim_invest_loanbill";

    /**
     * 投资贷款合同单F7
     */
    public static final String CIM_LOANCONTRACTBILL_F7 = "cim_loancontractbill_f7";

    /**
     * 融资方案
     */
    public static final String CFM_FINANCINGSCHEME = "cfm_financingscheme";

    /**
     * 融资申请单
     */
    public static final String CFM_LOAN_APPLY = "cfm_loan_apply";

    /**
     * 融资申请单布局
     */
    public static final String CFM_LOAN_APPLY_LAYOUT = "cfm_loan_apply_layout";

    /**
     * 费用单
     */
    public static final String CFM_FEEBILL = "cfm_feebill";
    /**
     * 费用批量录入
     */
    public static final String CFM_FEEBATHCINPUT = "cfm_feebathcinput";
    /**
     *  费用单
     */
    public static final String BDIM_FEEBILL = "bdim_feebill";
    /**
     * Sits among the fee bill keys, but its value contains no feebill part.
     */
    public static final String BDIM_BOND_LIMIT = "bdim_bond_limit";
    /**
     *  费用单
     */
    public static final String CDM_FEEBILL = "cdm_feebill";
    /**
     * These fee bill keys all end in _feebill, as do cfm_feebill and bdim_feebill above; only the
     * prefix tells them apart.
     */
    public static final String AM_FEEBILL = "am_feebill";
    public static final String LC_FEEBILL = "lc_feebill";
    public static final String GM_FEEBILL = "gm_feebill";
    public static final String SCF_FEEBILL = "scf_feebill";

    /**
     * 期初数据导入单
     */
    public static final String CFM_INITBILL   = "cfm_initbill";  //贷款期初导入单
    public static final String CFM_INITBILL_B = "cfm_initbill_b";  //贷款期初导入单(国际)
    public static final String CFM_INITBILL_E = "cfm_initbill_e";  //贷款期初导入单(国内)
    public static final String CIM_INVEST_INITBILL = "cim_invest_initbill";  //存拆期初导入单

    public static final String CFM_INITBILL_BOND = "cfm_initbill_bond";  //贷款期初导入单-双币
    public static final String CFM_CREDITLIMITAGREE = "cfm_creditlimitagree";//领用协议
    /**
     * Same trailing comment as CFM_INITBILL, but the ifm prefix makes it a distinct key.
     */
    public static final String IFM_INITBILL   = "ifm_initbill";  //贷款期初导入单
    public static final String IFM_BIZDEALBILL = "ifm_bizdealbill";
    /**
     * Holds the same value as ENTITY_IFM_LOANCONTRACTBILL further down; as both are identical
     * compile-time string constants, either name compares equal to the other with equals and with
     * ==.
     */
    public static final String IFM_LOANCONTRACTBILL = "ifm_loancontractbill";  //内部合同单



    public static final String IFM_CONTRACTEXTENDBILL = "ifm_contractextendbill";  //内部合同展期
    /**
     * Same value as ENTITY_IFM_LOANBILL further down, so both names refer to one key.
     */
    public static final String IFM_LOANBILL           = "ifm_loanbill";  //内部借款单
    /**
     * Named REPAYBILL but holds ifm_repaymentbill, the same value as IFM_REPAYMENTBILL further
     * down.
     */
    public static final String IFM_REPAYBILL      = "ifm_repaymentbill";  //内部借款还款单
    /**
     * Equal to ENTITY_IFM_INTERESTBILL below; editing one of the pair without the other would
     * split code that now compares equal.
     */
    public static final String IFM_INTERESTBILL           = "ifm_interestbill";           //内部利息单
    public static final String IFM_LOANBILL_REPAYPLAN_L           = "ifm_loanbill_repayplan_l";   //内部借款还款计划明细
    public static final String ENTITY_IFM_INTBILL_DETAIL    = "ifm_intbill_detail";  //计息明细
    /**
     * Both detail keys carry the same trailing comment; the sofr infix is the only difference
     * between their values.
     */
    public static final String ENTITY_IFM_INTBILLSOFR_DETAIL    = "ifm_intbillsofr_detail";  //计息明细


    public static final String ENTITY_CFM_NAVIGATE_ADDNEW   = "cfm_navigate_addnew";

    public static final String ENTITY_IFM_LOANBILL = "ifm_loanbill";  //内部借贷单
    /**
     * The batch execution keys share the cfm_intbill_batch_ prefix and differ by suffix; the ones
     * ending in pre_ plus a letter form a sub-group of their own.
     */
    public static final String ENTITY_CFM_INTBILL_BATCH_B = "cfm_intbill_batch_b";  //国际计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_E = "cfm_intbill_batch_e";  //国内计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_INVEST = "cfm_intbill_batch_invest";  //投资计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_BOND = "cfm_intbill_batch_bond";  //国际双币计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_PRE_B = "cfm_intbill_batch_pre_b";//国际预提计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_PRE_D = "cfm_intbill_batch_pre_d";//存款预提计息批量执行单
    public static final String ENTITY_CFM_INTBILL_BATCH_PRE_E = "cfm_intbill_batch_pre_e";//国内预提计息批量执行单


    public static final String ENTITY_IFM_INTBILL_BATCH_LOAN = "ifm_intbill_batch_loan";  //内部借贷计息批量执行单
    public static final String ENTITY_IFM_INTERESTBILL= "ifm_interestbill";  //内部利息单
    public static final String ENTITY_IFM_INTBILL_BATCH_CURRENT= "ifm_intbill_batch_current";  //内部活期往来计息批量执行单
    public static final String ENTITY_IFM_CURRENTINTBILL= "ifm_currentintbill";  //内部活期往来计息单
    public static final String ENTITY_IFM_PREINTBILL_BATCH_C = "ifm_preintbill_batch_c";  //内部活期往来预提计息批量执行单
    /**
     * The _p suffix is the only difference from ifm_currentintbill.
     */
    public static final String ENTITY_IFM_CURRENTINTBILL_P = "ifm_currentintbill_p";  //活期往来计息单(预提)


    public static final String ENTITY_IFM_PREINTBILL_BATCH_L = "ifm_preintbill_batch_l";
    public static final String ENTITY_IFM_PREINTERESTBILL = "ifm_preinterestbill";
    /**
     * Same value as IFM_LOANCONTRACTBILL above.
     */
    public static final String ENTITY_IFM_LOANCONTRACTBILL = "ifm_loancontractbill";



    public static final String ENTITY_IFM_INTBILL_BATCH_PRE = "ifm_intbill_batch_pre";
    public static final String ENTITY_IFM_NAVIGATE_ADDNEW = "ifm_navigate_addnew";

    public static final String ENTITY_IFM_INTOBJECT  = "ifm_intobject";  //利息账户
    public static final String ENTITY_IFM_EXTINTOBJECT  = "ifm_extintobject";  //利息账户(内部往来)
    public static final String ENTITY_IFM_NAVIGATE_PRE_ADDNEW = "ifm_navigate_pre_addnew";

    /**
     * Unlike most names here, the constant name has no ifm part although its value does.
     */
    public static final String ENTITY_INNERACCT  = "ifm_inneracct";  //内部账户
    public static final String ENTITY_CFM_NAVIGATE_PRE_ADDNEW = "cfm_navigate_pre_addnew";
    public static final String ENTITY_CFM_INTBILL_BATCH_LOAN = "cfm_intbill_batch_loan";
    public static final String ENTITY_CFM_INTBILL_BATCH_PRE = "cfm_intbill_batch_pre";
    public static final String ENTITY_CIM_DEPOSITPREBATCH = "cim_depositprebatch";

    /**
     * Word order differs from the cfm and ifm counterparts: the value is cim_pre_navigate_addnew,
     * not cim_navigate_pre_addnew.
     */
    public static final String ENTITY_CIM_NAVIGATE_PRE_ADDNEW = "cim_pre_navigate_addnew";

    public static final String ENTITY_CIM_DEPOSITPREINT = "cim_depositpreint";
    public static final String ENTITY_CIM_DEPOSIT = "cim_deposit"; ////投资存款
    public static final String ENTITY_CIM_NOTICEDEPOSIT = "cim_noticedeposit"; ////投资通知存款
    public static final String ENTITY_IFM_DEPOSITPREBATCH = "ifm_depositprebatch";
    /**
     * Named PREINTBAT_ADD, but its value is the value of ENTITY_IFM_DEPOSITPREBATCH followed by
     * _add.
     */
    public static final String ENTITY_IFM_DEPOSIT_PREINTBAT_ADD = "ifm_depositprebatch_add";
    public static final String ENTITY_IFM_DEPOSITPREINT = "ifm_depositpreint";


    public static final String CFM_LOANBILL_INTPLAN = "cfm_loanbill_intplan"; ////计息计划
    /**
     * final static and static final mean the same in Java; the modifier order has no effect on
     * these fields.
     */
    public final static String CFM_LOANBILL_BOND_INTPLAN = "cfm_loanbill_bond_intplan"; //利息计划
    public final static String IFM_LOANBILL_INTPLAN = "ifm_loanbill_intplan";
    public final static String CIM_INVEST_LOANB_INTPLAN = "cim_invest_loanb_intplan";


    /**
     * Its value is bdim_costshare, while the separate key CFM_LOANFEESHARE further down holds
     * cfm_loanfeeshare.
     */
    public static final String ENTITY_BDIM_COSTSHARE = "bdim_costshare"; ////费用分摊

    public static final String CFM_REPAYAPPLYBILL = "cfm_repayapplybill";  //还本申请单
    /**
     * Carries the same trailing comment as the key above; the _bond suffix makes it a separate
     * key.
     */
    public static final String CFM_REPAYAPPLYBILL_BOND = "cfm_repayapplybill_bond";  //还本申请单

    public static final String CFM_EXTENDAPPLYBILL = "cfm_extendapplybill";      //展期申请单



    public static final String ENTITY_IFM_INTBILL_BATCH_BANK = "ifm_intbill_batch_bank"; ////银行存款内部往来计提

    public static final String ENTITY_IFM_NAVIACCTBANK_ADDNEW = "ifm_naviacctbank_addnew"; ////银行存款内部往来计提
    public static final String ENTITY_IFM_ACCRUAL_BATCH_BANK = "ifm_accrual_batch_bank";   //银行存款计提(预提计息)
    /**
     * Shares a trailing comment with the other bank keys nearby, yet each value differs.
     */
    public static final String ENTITY_IFM_NAVIGATE_BANK_ADDNEW = "ifm_navigate_bank_addnew"; ////银行存款内部往来计提((预提计息))

    public static final String CFM_LOANFEESHARE = "cfm_loanfeeshare";    //融资费用分摊表

    public static final String ENTITY_BDIM_REPAYMENTWARNRPT = "bdim_repaymentwarnrpt"; // 两类账户偿还预警报表

    public static final String ENTITY_BDIM_REPAYMENTWARNSUMRPT = "bdim_repaymentwarnsumrpt";  // 两类账户偿还预警汇总
    /**
     * The fl keys repeat the bdim report keys above with only the prefix changed.
     */
    public static final String ENTITY_FL_REPAYMENTWARNRPT = "fl_repaymentwarnrpt"; // 融资租赁两类账户偿还预警报表

    public static final String ENTITY_FL_REPAYMENTWARNSUMRPT = "fl_repaymentwarnsumrpt";  // 融资租赁两类账户偿还预警汇总


    public static final String ENTITY_BDIM_LOANDYNDETAILRPT = "bdim_loandyndetailrpt";



    /**
     * The dynamic report keys differ only by detail versus sum before rpt.
     */
    public static final String ENTITY_BDIM_LOANDYNSUMRPT = "bdim_loandynsumrpt";


    /**
     * Contract apply keys exist for the cim, cfm, ifm and fl prefixes, all ending in
     * _contract_apply.
     */
    public static final String CIM_CONTRACT_APPLY = "cim_contract_apply";

    public static final String CFM_CONTRACT_APPLY = "cfm_contract_apply";

    public static final String IFM_CONTRACT_APPLY = "ifm_contract_apply";

    /**
     * The value is cim_busconfirm_list, with no underscore between bus and confirm, unlike the
     * constant name.
     */
    public static final String CIM_BUS_CONFIRM_LIST = "cim_busconfirm_list";

    public static final String FL_CONTRACT_APPLY = "fl_contract_apply";
    /**
     * Separate from CFM_PRODUCTFACTPRY near the top: that one holds cfm_productfactory, this one
     * bdim_productfactory.
     */
    public static final String BDIM_PRODUCTFACTORY = "bdim_productfactory";

    /**
     * The value spells preinterestbil with a single final l, unlike cfm_preinterestbill, so a
     * prefix check on cfm_preinterestbill does not match it.
     */
    public final static String CFM_PREINTERESTBIL_LAYOUT = "cfm_preinterestbil_layout";

    public final static String CFM_PREINTERESTBILL_E_LAY = "cfm_preinterestbill_e_lay";


    public static final String CAS_PAYBILL = "cas_paybill";
    public static final String CAS_RECBILL = "cas_recbill";
    public static final String IFM_TRANSHANDLEBILL = "ifm_transhandlebill";
    public static final String IFM_RECTRANSBILL = "ifm_rectransbill";

    public static final String CAS_BANKJOURNAL = "cas_bankjournal";

    /**
     * Equal to IFM_REPAYBILL above, so either name matches the same key.
     */
    public static final String IFM_REPAYMENTBILL = "ifm_repaymentbill";

    public static final String CFM_CORRECT_CONFIRM = "cfm_correct_confirm";


    public static final String FL_LEASECONTRACTBILL = "fl_leasecontractbill";

    /**
     * The _init suffix is the only difference from the lease contract key above.
     */
    public static final String FL_LEASECONTRACTBILL_INIT = "fl_leasecontractbill_init";

    public static final String FL_RECEIPTBILL = "fl_receiptbill";

    public static final String FL_RENTPAYBILL = "fl_rentpaybill";

    public static final String FL_FINANCELEASE_APPLY = "fl_financelease_apply";

    public static final String FL_RENTPAY_APPLY = "fl_rentpay_apply";

    public static final String CFM_APPLY_LOANBILL = "cfm_apply_loanbill";
    public static final String CIM_APPLY_LOANBILL = "cim_apply_loanbill";

    public static final String CFM_DRAW_APPLY = "cfm_draw_apply";
    /**
     * Belongs to the cfm_intbill_batch_pre_ family listed earlier although it is declared here;
     * its suffix is cim.
     */
    public static final String ENTITY_CFM_INTBILL_BATCH_PRE_CIM = "cfm_intbill_batch_pre_cim";


    public static final String IFM_TRANSDETAIL = "ifm_transdetail"; //融资余额变动明细表

    public static final String CFM_TRADEFINANCESUMRPT = "cfm_tradefinancesumrpt"; //贸融融资余额变动明细表

    /**
     * The value ends in _rpt after an underscore, while the trade finance report key above ends in
     * sumrpt with none.
     */
    public static final String CFM_EPELOANCOLLECT_RPT = "cfm_epeloancollect_rpt"; //电子凭据汇总表

}
