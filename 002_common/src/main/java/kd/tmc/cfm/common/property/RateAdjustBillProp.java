/*
 * Declares the keys of the rate adjustment bill: header fields for the values before and after an
 * adjustment, and entry fields of the same kind. The names follow a scheme: "after" is prefixed to
 * the adjusted value, and most entry keys add an "l" in front, as in refrate, afterrefrate,
 * lrefrate and afterlrefrate. A new adjustable field that follows this scheme needs each of these
 * forms declared by hand.
 */
package kd.tmc.cfm.common.property;

/**
 * @description: 利率调整单
 */
public class RateAdjustBillProp {
    /* 实体字段 */
    public static final String BILLNO = "billno";
    public static final String BILLSTATUS = "billstatus";

    public static final String LOANCONTRACTBILL = "loancontractbill";
    public static final String ADJUSTELE = "adjustele";
    public static final String DESCRIPTION = "description";
    public static final String ORG = "org";
    public static final String CREDITORG = "creditorg";
    public static final String CREDITORTYPE = "creditortype";
    public static final String DATASOURCE = "datasource";
    public static final String CREATOR = "creator";
    /**
     * Unlike the lowercase field keys, this value is in mixed case, "contractBills". Any
     * case-sensitive comparison must use it exactly.
     */
    public static final String CONTRACTBILLS="contractBills";

    //字段名
    public static final String CURRENCY = "currency";

    public static final String AMOUNT = "amount";
    public static final String DRAWAMOUNT = "drawamount";
    public static final String NOTREPAYAMOUNT = "notrepayamount";

    public static final String INTERESTRATE = "interestrate";
    public static final String AFTERINTERESTRATE = "afterinterestrate";

    public static final String REFRATE = "refrate";
    public static final String AFTERREFRATE = "afterrefrate";
    /**
     * Dotted values such as "refrate.number" address the number property of the refrate field
     * rather than the field itself, for places that accept a property path. AFTERREFRATENUM and
     * the two entry variants take the same form.
     */
    public static final String REFRATENUM = "refrate.number";
    public static final String AFTERREFRATENUM = "afterrefrate.number";
    public static final String RATESIGN = "ratesign";
    public static final String RATEFLOATPOINT = "ratefloatpoint";
    public static final String AFTERRATESIGN = "afterratesign";
    public static final String AFTERRATEFLOATPOINT = "afterratefloatpoint";

    public static final String RATEADJUSTKEY = "rateadjustkey";
    public static final String RATEADJUSTVAL = "rateadjustval";
    public static final String AFTERRATEADJUSTKEY = "afterrateadjustkey";
    public static final String AFTERRATEADJUSTVAL = "afterrateadjustval";
    public static final String ADJUSTEFFECTDATE = "adjusteffectdate";
    public static final String PRODUCTFACTORY = "productfactory";


    //利率调整明细表
    public static final String ENTRY = "entry";
    /**
     * Holds the same value, "entry", as RateAdjustProp.ENTRY.
     */
    public static final String ENTRY_LDRAWBILL="ldrawbill";

    public static final String ENTRY_LLOANRATE = "lloanrate";
    public static final String ENTRY_AFTERLLOANRATE = "afterlloanrate";

    public static final String ENTRY_LRATESIGN = "lratesign";
    public static final String ENTRY_LRATEFLOATPOINT = "lratefloatpoint";

    public static final String ENTRY_AFTERLRATESIGN = "afterlratesign";
    public static final String ENTRY_AFTERLRATEFLOATPOINT = "afterlratefloatpoint";

    public static final String ENTRY_LISADJUST = "lisadjust";
    public static final String ENTRY_AFTERADJUSTRATE = "afteradjustrate";

    public static final String ISSOFRRATE = "issofrrate";

    /**
     * The entry flag "lissofrrate" mirrors the header flag "issofrrate" through the "l" prefix.
     */
    public static final String ENTRY_ISSOFRRATE = "lissofrrate";
    /**
     * 参考利率
     */
    public static final String ENTRY_LREFRATE = "lrefrate";
    public static final String ENTRY_LREFRATENUM = "lrefrate.number";
    public static final String ENTRY_AFTERLREFRATE = "afterlrefrate";
    public static final String ENTRY_AFTERLREFRATENUM = "afterlrefrate.number";

    public static final String ENTRY_LRATEADJUSTKEY = "lrateadjustkey";
    public static final String ENTRY_LRATEADJUSTVAL = "lrateadjustval";
    public static final String ENTRY_AFTERLRATEADJUSTKEY = "afterlrateadjustkey";
    public static final String ENTRY_AFTERLRATEADJUSTVAL = "afterlrateadjustval";
    public static final String ENTRY_LADJUSTEFFECTDATE = "ladjusteffectdate";
    public static final String ENTRY_LOANCURRENCY = "loancurrency";
    public static final String ENTRY_LDRAWAMOUNT = "ldrawamount";
    public static final String ENTRY_LNOTREPAYAMOUNT = "lnotrepayamount";


    //常量
    public static final String RATEADJUSTBILL_FORMID = "RATEADJUSTBILL_FORMID";
    public static final String ENDDATE = "enddate";
    public static final String ISADJUSTTOFLOAT = "isadjusttofloat";

    public static final String RATEADJUSTSTYLE = "rateadjuststyle";//利率调整方式
    /**
     * This entry counterpart of RATEADJUSTSTYLE puts "loan" in front of the header key, not the
     * single "l" used by the other entry keys.
     */
    public static final String ENTRY_LOANRATEADJUSTSTYLE="loanrateadjuststyle";
    /**
     * Declared final static rather than static final. Java gives both modifier orders the same
     * meaning.
     */
    public final static String RATEADJUSTDATE = "rateadjustdate";
    public static final String ENTRY_RATEADJUSTDATE = "lrateadjustdate";
    /**
     * Holds the same value, "rateresetdays", as ProductFactoryProp.HEAD_RATERESETDAYS.
     */
    public static final String HEAD_RATERESETDAYS = "rateresetdays";

    public static final String BEFOREINTERESTTYPE = "beforeinteresttype";

    /** 单据要素 */
    public static final String REPAYMENTWAY = "repaymentway";

    public static final String SETTLEINTMODE = "settleintmode";
    /**
     * The entry counterparts of the settlement mode and the settled plan follow the "l" scheme:
     * lsettleintmode and linterestsettledplan.
     */
    public static final String ENTRY_SETTLEINTMODE = "lsettleintmode";

    public static final String INTERESTSETTLEDPLAN = "interestsettledplan";
    public static final String ENTRY_INTERESTSETTLEDPLAN = "linterestsettledplan";
}
