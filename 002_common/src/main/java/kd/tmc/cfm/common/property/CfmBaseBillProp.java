/*
 * Holds string constants for the financing bill base: toolbar button ids, header field keys, entry
 * field keys and two entity names. Other code can then use one name instead of repeating a
 * literal. The class has no state or methods, and only public static final Strings are declared. A
 * constant's name does not always match its value, so trace a field by its value.
 */
package kd.tmc.cfm.common.property;

/**
 *  融资单据-基类-字段定义类
 */
public class CfmBaseBillProp {

    /* ID属性 */
    public static final String BAR_NEW = "bar_new"; //新增
    /**
     * Each toolbar id carries the bar_ prefix and equals the constant name lower-cased; for
     * example, BAR_SUBMITANDNEW holds bar_submitandnew.
     */
    public static final String BAR_DEL = "bar_del"; //删除
    public static final String BAR_SAVE = "bar_save"; //保存
    public static final String BAR_SUBMIT = "bar_submit"; //提交
    public static final String BAR_UNSUBMIT = "bar_unsubmit"; //撤销提交
    public static final String BAR_SUBMITANDNEW = "bar_submitandnew"; //提交并新增
    public static final String BAR_AUDIT = "bar_audit"; //审核
    public static final String BAR_UNAUDIT = "bar_unaudit"; //反审核
    /**
     * bar_confirm and bar_cancelconfirm form a pair: matching against the financing plan and
     * cancelling that match.
     */
    public static final String BAR_CONFIRM = "bar_confirm"; //融资计划匹配
    public static final String BAR_CANCELCONFIRM = "bar_cancelconfirm"; //取消融资计划匹配
    /**
     * Per its comment, this one button id covers both directions of the return-back: giving it up
     * and carrying it out.
     */
    public static final String BAR_RETURNBACK = "bar_returnback"; //清退(放弃清退/清退)
    public static final String BAR_CHECK = "bar_check"; //验证
    public static final String BAR_REFRESH = "bar_refresh"; //刷新
    public static final String BAR_PRINT = "bar_print"; //打印
    public static final String BAR_OPERLOG = "bar_operlog"; //操作日志

    /**
     * These two are field keys with no HEAD_ prefix, placed among the button ids.
     */
    public static final String SETTLE_STATUS = "settlestatus";//结息状态
    public static final String BITBACKINFO = "bitbackinfo"; //参与清退


    /* 表头-融资信息 */
    public static final String HEAD_SETTLECENTER = "settlecenter";//资金中心--结息中心
    /**
     * The name says financing type, but the value is finproduct, the financing product field.
     */
    public static final String HEAD_FINANCINGTYPE = "finproduct"; //融资产品
    public static final String HEAD_LENDERNATURE = "lendernature"; //放款性质
    public static final String HEAD_ORG = "org"; //融资主体
    public static final String HEAD_ORGBACK = "orgback"; //清退主体
    /**
     * Debtor and creditor each have a type key, a reference key and a text key (textdebtor,
     * textcreditor).
     */
    public static final String HEAD_DEBTORTYPE = "debtortype"; //债务人类型
    public static final String HEAD_DEBTOR = "debtor"; //债务人
    public static final String HEAD_TEXTDEBTOR = "textdebtor"; //文本型债务人
    public static final String HEAD_CREDITORG = "creditorg"; //授信主体
    public static final String HEAD_CREDITORTYPE = "creditortype"; //资金方类型
    public static final String HEAD_CREDITOR = "creditor"; //资金方
    public static final String HEAD_TEXTCREDITOR = "textcreditor"; //文本型资金方
    public static final String HEAD_CLIENTORG = "clientorg"; //申请主体/放款申请方
    public static final String HEAD_CONTRACTNO = "contractno"; //外部合同号
    /**
     * HEAD_CONTRACTBILL below holds loancontractbill, not contractbill. contractbillno is a
     * separate key for the internal contract number.
     */
    public static final String HEAD_CONTRACTBILLNO = "contractbillno"; //内部合同单号
    public static final String HEAD_CONTRACTBILL = "loancontractbill"; //融资合同
    public static final String HEAD_PRODUCTFACTORY = "productfactory"; //金融机构
    /**
     * HEAD_SOURCEBILLID and HEAD_EASSRCID share a comment but hold different keys, sourcebillid
     * and eassrcid.
     */
    public static final String HEAD_SOURCEBILLID = "sourcebillid"; //来源单据id
    public static final String HEAD_EASSRCID = "eassrcid"; //来源单据id
    public static final String HEAD_SOURCEBILLTYPE = "sourcebilltype"; //来源单据类型
    public static final String HEAD_TERM = "term"; //期限
    public static final String HEAD_ACCOUNTBANK = "accountbank"; //开户行 （收款）
    public static final String HEAD_LOANERACCTBANK = "loaneracctbank"; //放款收款账户
    public static final String HEAD_ISINIT = "isinit"; //是否初始化
    public static final String HEAD_INITID = "initid"; //初始化的单据id
    public static final String HEAD_CONFIRMSTATUS = "confirmstatus"; //是否融资计划匹配
    public static final String HEAD_DATASOURCE = "datasource"; //数据来源
    public static final String HEAD_LOANTYPE = "loantype"; //融资类型
    public static final String HEAD_REGISTORG = "registorg"; //授信登记主体
    public static final String HEAD_COMPANYER = "companyer"; //对公对私
    public static final String HEAD_CONFIRMER = "confirmer"; //融资计划提交人
    public static final String HEAD_CONFIRMTIME = "confirmtime"; //融资计划提交人时间
    public static final String HEAD_CONFIRMDESCRIPTION = "confirmdescription"; //融资计划匹配说明
    public static final String HEAD_RETURNREASON = "returnreason"; //清退原因

    /**
     * Both are described as flags. BAR_MODIFY still follows the bar_ naming of the toolbar ids.
     */
    public static final String CANCELCONFIRM = "cancelconfirm"; //匹配取消标志
    public static final String BAR_MODIFY = "bar_modify"; //修改标志

    public static final String HEAD_REFERENCERATE = "referencerate";//基准利率

    public static final String HEAD_ID = "id"; //标准单据属性
    public static final String HEAD_BIZDATE = "bizdate"; //业务日期
    public static final String HEAD_STARTINTDATE = "startintdate";//起息日期
    /**
     * Several standard property names differ from their values: HEAD_NUMBER is billno, HEAD_STATUS
     * is billstatus and HEAD_AUDITTIME is auditdate.
     */
    public static final String HEAD_NUMBER = "billno"; //编码
    public static final String HEAD_NAME = "name"; //名称
    public static final String HEAD_STATUS = "billstatus"; //单据状态
    public static final String HEAD_CREATETIME = "createtime"; //制单日期
    public static final String HEAD_CREATOR = "creator";  //制单人
    public static final String HEAD_MODIFYTIME = "modifytime"; //修改日期
    public static final String HEAD_MODIFIER = "modifier"; //修改人
    public static final String HEAD_AUDITTIME = "auditdate"; //审核日期
    public static final String HEAD_AUDITOR = "auditor"; //审核人

    public static final String HEAD_CURRENCY = "currency"; //币种
    public static final String HEAD_AMOUNT = "amount"; //融资金额
    public static final String HEAD_PUBLISHPRICE = "publishprice";//发行价格（%）

    /**
     * This holds confirmdescription, the same value as HEAD_CONFIRMDESCRIPTION, so both constants
     * name one field.
     */
    public static final String CONFIRMDESCRIPTION = "confirmdescription"; //匹配说明

    public static final String DESCRIPTION = "description"; //备注

    public static final String GENRECBILL = "genrecbill";

    public static final String BIZTYPE = "biztype";

    public static final String HEAD_AUTO = "auto";//是否自动生成 贷款合同单时使用，随单据下推时选择是否自动生成

    public static final String HEAD_ISCYCLELOAN = "iscycleloan";//是否循环贷款


    /**
     * The lend and loan pairs share comments but are four distinct keys: lenddraccount,
     * lendcraccount, loandraccount and loancraccount.
     */
    public static final String HEAD_LENDDRACCOUNT = "lenddraccount";//贷款账户

    public static final String HEAD_LENDCRACCOUNT = "lendcraccount";//收款账户

    public static final String HEAD_LOANDRACCOUNT = "loandraccount";//贷款账户

    public static final String HEAD_LOANCRACCOUNT = "loancraccount";//收款账户

    public static final String HEAD_CREDITAMT= "creditamt";//额度占用金额

    public static final String HEAD_CREDITCURRENCY = "creditcurrency";//额度占用币种


    public static final String FIRST_REDEEM_TERM = "firstredeemterm";//首次返售期限

    public static final String FIRST_REDEEM_DATE = "firstredeemdate";//首次赎回日起息日

    /**
     * The e_ prefix, as on e_payableamt below, marks entry fields. These two sit beside the header
     * keys creditamt and creditcurrency.
     */
    public static final String E_CREDITAMT = "e_creditamt";//额度占用，币别 平台支持，用于融资额度校验

    public static final String E_CREDITCURRENCY = "e_creditcurrency";

    public static final String HEAD_SOURCETYPE = "sourcetype"; //来源类型

    public static final String HEAD_PAYEEFORMID = "payeeformid"; //放款对应付对象的收款单id

    /**
     * This value names an entity, bos_org, not a field on the bill.
     */
    public static final String ENTITY_ORG = "bos_org";

    // 分录
    public static final String ENTITY = "entry";

    public static final String HEAD_TOTALAMT = "totalamt"; //主承销金额合计

    /**
     * From here on, the e_ keys belong to the entry named by ENTITY, not to the header.
     */
    public static final String E_PAYABLEAMT = "e_payableamt"; //利息对常规成分分录-应付金额

    public static final String E_RECEIVABLEAMT = "e_receivableamt"; //利息对常规成分分录-应收金额

    public static final String E_REMARK = "e_remark"; //利息对常规成分分录-备注

    public static final String HEAD_CONTRACTCNY = "contractcny";

    // 折算汇率
    public static final String HEAD_CONVERTRATE = "convertrate";

    // 本次转贷款（币种）
    public static final String HEAD_CONVERTDRAWAMT = "convertdrawamt";
}
