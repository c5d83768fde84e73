/*
 * Holds the keys of the rate adjustment navigation. They cover company, contract, interest type,
 * currency, rate, reference rate, float point and sign, adjustment style, cycle and date, and the
 * settlement mode and plan, plus one operation key.
 */
package kd.tmc.cfm.common.property;

/**
 * desc: 利率调整导航
 */
public class RateAdjustBatchNavProp {
    public static final String COMPANY = "company";
    public static final String CONTRACTBILL = "contractbill";
    public static final String INTERESTTYPE = "interesttype";
    public static final String CURRENCY = "currency";
    public static final String INTERESTRATE = "interestrate";
    public static final String REFERENCERATE = "referencerate";
    public static final String RATEFLOATPOINT = "ratefloatpoint";
    public static final String RATESIGN = "ratesign";
    public static final String INTDATE = "intdate";
    /**
     * This is the only constant here with an OPKEY_ prefix. Its value "confirm" names an operation
     * and sits among the field keys.
     */
    public static final String OPKEY_CONFIRM = "confirm";
    public static final String RATEADJUSTSTYLE = "rateadjuststyle";
    public static final String RATEADJUSTCYCLETYPE = "rateadjustcycletype";
    public static final String RATEADJUSTCYCLE = "rateadjustcycle";
    public static final String RATEADJUSTDATE = "rateadjustdate";
    public static final String SETTLEINTMODE = "settleintmode";
    public static final String INTERESTSETTLEDPLAN = "interestsettledplan";
}
