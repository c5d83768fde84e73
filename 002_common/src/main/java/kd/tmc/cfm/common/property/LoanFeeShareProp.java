/*
 * Holds the string keys for a loan fee share bill: header keys for amounts, rates, dates and share
 * settings, the entryentity key with its e_ and period columns, and the clearlab, isvoucher and
 * voucherno keys, on top of what TmcBillDataProp declares. Each is a compile-time String constant
 * that Java copies into every class reading it, so changing a value needs those classes
 * recompiled.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * 贷款费用维护分摊property
 *
 */
public class LoanFeeShareProp extends TmcBillDataProp {

    /**
     * 单据编号
     */
    public static final String BILLNO = "billno";
    /**
     * 币种
     */
    public static final String CURRENCY = "currency";
    /**
     * 金额精度
     */
    public static final String AMTPRECISION = "amtprecision";
    /**
     * 利率
     */
    public static final String LOANRATE = "loanrate";
    /**
     * 计息基准
     */
    public static final String BASIS = "basis";
    /**
     * 月内天数
     */
    public static final String DAY = "day";
    /**
     * 应计利息
     */
    public static final String ACCRUALINTEREST = "accrualinterest";
    /**
     * 付息
     */
    public static final String PAYINTEREST = "payinterest";
    /**
     * 分摊金额
     */
    public static final String SHAREAMOUNT = "shareamount";
    /**
     * 上期调整额
     */
    public static final String ADJUSTMENTAMOUNT = "adjustmentamount";
    /**
     * 实际分摊金额
     */
    public static final String ACTUALAMOUNT = "actualamount";

    /**
     * 关联贷款主表
     */
    public static final String LOANDID = "loandid";
    /**
     * 分摊频率
     */
    public static final String SHAREFREQUENCY = "sharefrequency";
    /**
     * HSHAREFREQUENCY is a key separate from SHAREFREQUENCY, so a value written under
     * sharefrequency is not read back through hsharefrequency, and the reverse holds too.
     */
    public static final String HSHAREFREQUENCY = "hsharefrequency";
    /**
     * 产品工厂
     */
    public static final String PRODUCTFACTORY = "productfactory";
    /**
     * 业务日期
     */
    public static final String BIZDATE = "bizdate";
    /**
     * 到期日
     */
    public static final String EXPIREDATE = "expiredate";
    /**
     * 分录实体
     */
    public static final String ENTRYENTITY = "entryentity";
    /**
     * 源单ID
     */
    public static final String SOURCEBILLID = "sourcebillid";
    /**
     * 分摊总金额
     */
    public static final String AMOUNT = "amount";
    /**
     * 收费总额
     */
    public static final String FEEAMOUNT = "feeamount";
    /**
     * HFEEAMOUNT likewise stands apart from FEEAMOUNT, just as HFREESHARETYPE below stands apart
     * from HEAD_FREESHARETYPE at the end of the class.
     */
    public static final String HFEEAMOUNT = "hfeeamount";
    /**
     * 免息周期
     */
    public static final String HFREESHARETYPE = "hfreesharetype";
    /**
     * IRR has the same value as LoanContractBillProp.HEAD_IRR, so either constant names the same
     * key.
     */
    public static final String IRR = "irr";
    /**
     * LOANIRR and HIRR are two more keys, each distinct from irr and from each other; nothing here
     * computes one from another.
     */
    public static final String LOANIRR = "loanirr";
    public static final String HIRR = "hirr";
    /**
     * 清收标识
     */
    public static final String CLEARLAB = "clearlab";

    /**
     * 是否传凭证
     */
    public static final String ISVOUCHER = "isvoucher";

    /**
     * 凭证号
     */
    public static final String VOUCHERNO = "voucherno";


    /**自然开始日*/
    public static final String E_STARTDATE = "e_startdate";
    /**自然结束日*/
    public static final String E_ENDDATE = "e_enddate";
    /**计息天数*/
    public static final String E_DAY = "e_day";
    /**期限*/
    public static final String E_PERIOD = "e_period";
    /**期间起始日*/
    public static final String PERIODSTARTDATE = "periodstartdate";
    /**期间结束日*/
    public static final String PERIODENDDATE = "periodenddate";
    /**应计利息*/
    public static final String E_ACCRUALINTEREST = "e_accrualinterest";
    /**付息*/
    public static final String E_PAYINTEREST = "e_payinterest";
    /**分摊金额*/
    public static final String E_SHAREAMOUNT = "e_shareamount";
    /**上期调整额*/
    public static final String E_ADJUSTMENTAMOUNT = "e_adjustmentamount";
    /**实际分摊金额*/
    public static final String E_ACTUALAMOUNT = "e_actualamount";
    /**免息方式**/
    public static final String HEAD_FREESHARETYPE = "freesharetype";
}
