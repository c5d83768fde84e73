package kd.tmc.cfm.common.property;

/**
 *  融资租赁合同申请单字段定义类
 */
public class ContractApplyProp {

    /* -----------------合同申请单基本信息（融资租赁合同申请单表头）---------------*/
    // 融资租赁合同
    public final static String LOANCONTRACTBILL = "loancontractbill";
    // 单据编号
    public final static String BILLNO = "billno";
    // 业务状态
    public final static String BIZSTATUS = "bizstatus";
    // 修改时间
    public final static String MODIFYTIME = "modifytime";
    // 租赁期限（不含宽限期，单位：月）
    public final static String TERM = "term";
    // 到期日
    public final static String ENDDATE = "enddate";
    // 租赁标的物类型
    public final static String LEASEHOLDTYPE = "leaseholdtype";
    // 租赁物类型Id
    public final static String LEASEHOLDTYPEID = "leaseholdtypeid";
    // 租赁物
    public final static String LEASEHOLD = "leasehold";
    // 租赁物Id
    public final static String LEASEHOLDID = "leaseholdid";
    // 租赁物数量
    public final static String ASSETCOUNT = "assetcount";
    // 计量单位
    public final static String UNIT = "unit";
    // 回购价格
    public final static String REPURCHASEAMT = "repurchaseamt";
    // 是否回购
    public final static String REPURCHASE = "repurchase";
    // 租赁物存放地址
    public final static String ADDRESS = "address";
    // 基准利率
    public final static String REFERENCERATE = "referencerate";
    // 浮动方向
    public final static String RATESIGN = "ratesign";
    // 利率浮点
    public final static String RATEFLOATPOINT = "ratefloatpoint";
    // 起租利率
    public final static String STARTINTERESTRATE = "startinterestrate";
    // 利率（%）
    public final static String INTERESTRATE = "interestrate";



    /* -----------------租金计划信息（融资租赁合同申请单分录–还款计划）---------------*/
    // 支付日列表（还款计划列表）
    public final static String ENTRY_RENTPLAN = "entry_rentplan";
    // 租金支付日
    public final static String PAYDATE = "paydate";
    // 起租日
    public final static String STARTREVDATE = "startrevdate";
    // 支付日
    public final static String ENDREVDATE = "endrevdate";
    // 租金
    public final static String RENTAMT = "rentamt";
    // 本金
    public final static String PRINCIPAL = "principal";
    // 租息
    public final static String INTAMT = "intamt";
    // 税率
    public final static String TAXRATE = "taxrate";
    // 税款
    public final static String TAXAMT = "taxamt";
    // 不含税租金（不含税本金+不含税租息）
    public final static String EXCLUDETAXAMT = "excludetaxamt";
    // 租赁剩余本金
    public final static String RESIDUEAMT = "residueamt";
    // 租金支付账户
    public final static String PAYACCT = "payacct";
    // 是否执行
    public final static String EXECUTESTATUS = "executestatus";
    // 备注
    public final static String NOTES = "notes";
}
