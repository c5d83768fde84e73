package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 *  融资方案属性类
 */
public class FinancingSchemeProp extends TmcBaseDataProp  {

    /* -----------------基本信息----------------------------*/
    // 融资申请单
    public static final String HEAD_LOANAPPLY = "loanapply";
    // 融资产品
    public static final String HEAD_FINPRODUCT = "finproduct";
    // 融资品种
    public static final String HEAD_FINTYPE = "fintype";
    // 起息日
    public static final String HEAD_STARTDATE = "startdate";
    // 期限
    public static final String HEAD_TERM = "term";
    // 申请日期
    public static final String HEAD_APPLYDATE = "applydate";
    // 到期日
    public static final String HEAD_ENDDATE = "enddate";
    // 资金方类型
    public static final String HEAD_CREDITORTYPE = "creditortype";
    // 资金方数据类型
    public static final String HEAD_CREDITORDATATYPE = "creditordatatype";
    // 资金方
    public static final String HEAD_CREDITOR = "creditor";
    // 文本型资金方名称
    public static final String HEAD_TEXTCREDITOR = "textcreditor";
    // 综合成本
    public static final String HEAD_COMPCOST = "compcost";
    // 综合成本率
    public static final String HEAD_COMPCOSTRATE = "compcostrate";
    // 币种
    public static final String HEAD_CURRENCY = "currency";
    // 持仓规模
    public static final String HEAD_AMOUNT = "amount";
    // 业务状态
    public static final String HEAD_BIZSTATUS = "bizstatus";
    // 还款方式
    public static final String HEAD_REPAYMENTWAY = "repaymentway";
    // 结算方式
    public static final String HEAD_SETTLESCHEME = "settlescheme";
    // 结算日
    public static final String HEAD_SETTLEDATE = "settledate";
    // 担保方式
    public static final String HEAD_GUARANTEEWAY = "guaranteeway";
    // 计息方式
    public static final String HEAD_INTERESTTYPE = "interesttype";
    // 利率（%）
    public static final String HEAD_INTERESTRATE = "interestrate";
    // 利率单位
    public static final String HEAD_RATECYCLESIGN = "ratecyclesign";
    // 固定周期(月)
    public static final String HEAD_RATECYCLE = "ratecycle";
    // 基准利率
    public static final String HEAD_REFERRATE = "referrate";
    // 浮动方向
    public static final String HEAD_RATESIGN = "ratesign";
    // 利率浮点
    public static final String HEAD_RATEFLOATPOINT = "ratefloatpoint";
    // 投标意见
    public static final String HEAD_OPINION = "opinion";
    // 样份成本
    public static final String HEAD_SAMPLECOST = "samplecost";
    // 审批人
    public static final String HEAD_AUDITOR = "auditor";
    // 浮动比例（%）
    public static final String HEAD_FLOATINGRATIO = "floatingratio";
    // 是否循环贷款
    public static final String HEAD_ISCYCLELOAN = "iscycleloan";
    /* -----------------各项成本/费用----------------------------*/
    // 分录
    public static final String ENTRY = "entry";
    // 成本项
    public static final String ENTRY_ECOST = "e_cost";
    // 文本型成本项
    public static final String ENTRY_E_TEXTCOST = "e_textcost";
    // 利率（%）
    public static final String ENTRY_EINTERESTRATE = "e_interestrate";
    // 成本金额（币种）
    public static final String ENTRY_ECOSTAMT = "e_costamt";
    // 备注
    public static final String ENTRY_ECOMMENT = "e_comment";
}
