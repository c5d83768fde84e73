/*
 * Lists the field keys of the financing product factory base data. The keys cover product
 * switches, currency rules, interest rules carried over to drawdowns, repayment and financing
 * elements, and compound-interest settings. It extends TmcBaseDataProp, so that class's accessible
 * static constants can also be reached through this class name. Every key here is a compile-time
 * string constant, so it is copied into each class that uses it.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/*
 * 融资产品工厂基础资料，主要用来配置产品的各类参数，供贷款合同模块引用，简化录入
 *
 */
public class ProductFactoryProp extends TmcBaseDataProp {
    public static final String BIZTYPE = "biztype";
    public static final String CREDITORTYPE="creditortype";
    /**
     * The constant is spelled ISLOANCOMIT, but its value is "isloancommit". Anything that matches
     * on the key must use the value.
     */
    public static final String ISLOANCOMIT = "isloancommit";
    public static final String ISCYCLELOAN = "iscycleloan";
    public static final String CONTRACTBILLTYPE = "contractbilltype";
    public static final String LOANBILLTYPE = "loanbilltype";
    public static final String ISCANDEFER = "iscandefer"; // 是否可展期
    public static final String DEFERMAXCOUNT = "defermaxcount"; // 最多展期次数
    public static final String ISCANOVERTERM="iscanoverterm";
    public static final String ISGRACEPERIOD = "isgraceperiod";
    public static final String CAPITALGRACEDAYS = "capitalgracedays"; // 本金宽限期
    public static final String INTGRACEDAYS = "intgracedays"; // 利息宽限期
    public static final String GRACECALLINTMODE="gracecallintmode";
    public static final String GRACEADJUSTRULE = "graceadjustrule";
    public static final String ISLKBIZPROP = "islkbizprop";
    public static final String ISISSUEINFO = "isissueinfo";
    public static final String ISSLINFO = "isslinfo";
    public static final String ISTRADEFININFO = "istradefininfo";
    public static final String ISSCMINFO = "isscminfo";
    public static final String ISPROJECTINFO = "isprojectinfo";
    public static final String LOANRETURNINFO="loanreturninfo";

    // -----------获取币种相关信息
    public static final String CURRENCYRULE = "currencyrule"; // 币种区间规则
    public static final String CURRENCY = "currency"; // 币种

    /**
     * A button key placed among the field keys; its bar_ prefix sets it apart from them.
     */
    public static final String BAR_DISABLE = "bar_disable";
    // -----------还款计划
    public static final String ISREPAYPLAN = "isrepayplan";
    // -----------授信额度
    public static final String ISCREDITLIMIT = "iscreditlimit";

    /** 放款带出规则 */
    public static final String ISCALLINT = "iscallint";
    public static final String RATETYPE = "ratetype";
    public static final String BASIS = "basis";
    public static final String SETTLEINTMODE = "settleintmode";
    public static final String RATEADJUSTMETHOD = "rateadjustmethod"; // 利率调整方式
    public static final String INTCAPITALRULE = "intcapitalrule"; // 本付息规则
    /**
     * HTRULE resolves to "intheadtailrule" and ROUNDRULE to "introundrule". The values carry an
     * "int" prefix that the constant names leave out.
     */
    public static final String HTRULE = "intheadtailrule"; // 头尾规则
    public static final String ROUNDRULE = "introundrule"; // 舍入规则
    public static final String INTCALMETHOD = "intcalmethod"; // 计息口径
    public static final String INTDATEEFFECTRULE = "intdateeffectrule"; // 日期影响规则
    /**
     * HEAD_RATERESETDAYS and RATERESETDAYS, declared in the financing element group, both hold
     * "rateresetdays". Despite their different names they address one and the same field, so a
     * change to one value must be matched in the other.
     */
    public static final String HEAD_RATERESETDAYS = "rateresetdays"; // 利率重置偏移天数
    public static final String LOANEXPIREADJUSTRULE = "loanexpireadjustrule";

    /* -------------------------------------------------还款要素-------------------------------------------------- */
    /*
     * 还款要素由多个字段组成
     * 包括担保方式、还款方式
     * */
    // 担保方式 - 基础资料
    public static final String ASSUREWAY = "assureway";
    // 还款方式 - 基础资料
    public static final String REPAYMENTMODE = "repaymentmode";

    /* -------------------------------------------------融资要素-------------------------------------------------- */
    /*
       融资要素由多个字段组成
       包括融资产品、期限类型、利率重置周期、提款方式
     */
    // 融资产品 - 枚举
    public static final String FINPRODUCT = "finproduct";
    // 期限类型 - 枚举
    public static final String TERMTYPE = "termtype";
    // 利率重置周期 - 枚举
    public static final String RATERESETDAYS = "rateresetdays";
    // 提款方式 - 枚举
    public static final String DRAWWAY = "drawway";


    // 付息日期调整规则 - 枚举
    public static final String PAYINTADJUSTRULE="payintadjustrule";
    // 重置日期调整规则 - 枚举
    public static final String RATERESETADJUSTRULE="rateresetadjustrule";

    /** 复利产品 */
    // 是否计算复利
    public static final String ISCALLCOMPINT="iscallcompint";
    // 是否SOFR利率
    public static final String ISSOFRRATE = "issofrrate";
    // 计息方式
    public static final String CALCINTWAY = "calcintway";
    /**
     * These keys belong to the compound-interest group along with ISSOFRRATE and CALCINTWAY.
     * RATERESETCYCLE ("rateresetcycle") is a separate key from RATERESETDAYS ("rateresetdays").
     */
    public static final String LOOKBACKTYPE="lookbacktype";
    public static final String POSTPOSITIONTYPE="postpositiontype";
    public static final String RATERESETCYCLE="rateresetcycle";
    public static final String RATERESETCYCLEDAY="rateresetcycleday";
    public static final String RATECYCLEWAY = "ratecycleway";

}
