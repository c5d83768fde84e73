/*
 * Names the string keys that the report with entity id cfm_preint_rpt uses for its query filter
 * fields, its result columns and its helper columns, so other code can refer to each field through
 * one shared constant. The class holds only public static final String fields. As compile-time
 * constants, their values are copied into the classes that read them, so a changed value reaches
 * those classes only after they are recompiled.
 */
package kd.tmc.cfm.common.property;

public class PreIntRptProp {
    /**
     * Identifier of the report entity itself; every other constant names a field inside it.
     */
    public static final String ENTITYID = "cfm_preint_rpt";

    /* Filter Field */
    public static final String FILTER_PRECUTOFFDATE="filter_precutoffdate";
    /**
     * Every filter value carries the "filter_" prefix. This keeps a filter field apart from a
     * result column with the same base name, as with filter_statcurrency here and statcurrency
     * further down.
     */
    public static final String FILTER_QUERYWAY="filter_queryway";
    public static final String FILTER_ORG = "filter_org";
    public static final String FILTER_ORGVIEW = "filter_orgview";
    public static final String FITLER_LENDER_NATURE = "filter_lendernature";
    public static final String FITLER_CREDITOR_TYPE = "filter_creditortype";
    public static final String FITLER_CREDITOR = "filter_creditor";
    public static final String FITLER_CREDITORID="filter_creditorid";
    public static final String FILTER_CURRENCIES="filter_currencies";
    public static final String FILTER_INCLUDECLOSEOUT="filter_includecloseout";

    public static final String FILTER_STATDIM="filter_statdim";
    public static final String FILTER_STATCURRENCY="filter_statcurrency";
    public static final String FILTER_CURRENCYUNIT="filter_currencyunit";

    /* Basic Field */
    public static final String FINCOMPANYNAME="fincompanyname";
    /**
     * Result columns start here. Six of the amount columns come in pairs: a base key and a twin
     * with the "_statccy" suffix, for example contractamt and contractamt_statccy, or unpaidintamt
     * and unpaidintamt_statccy. RETURNAMT has no such twin, so a new paired column has to add both
     * keys by hand.
     */
    public static final String FINCREDITORNAME="fincreditorname";
    public static final String CONTRACTID="contractid";
    public static final String CONTRACTNO="contractno";
    public static final String CONTRACTNAME="contractname";
    public static final String CONTRACTTERM="contractterm";
    public static final String LOANCURRENCY="loancurrency";
    public static final String CONTRACTAMT="contractamt";
    public static final String CONTRACTAMT_STATCCY="contractamt_statccy";
    public static final String UNPAIDAMT="unpaidamt";
    public static final String UNPAIDAMT_STATCCY="unpaidamt_statccy";
    public static final String INTRATE="intrate";
    public static final String LOANBILLNO="loanbillno";
    public static final String LOANBILLID="loanbillid";
    public static final String DRAWAMOUNT="drawamount";
    public static final String DRAWAMOUNT_STATCCY="drawamount_statccy";
    public static final String DRAWDATE="drawdate";
    public static final String EXPIREDATE="expiredate";
    public static final String RENEWALEXPIREDATE="renewalexpiredate";
    public static final String RETURNAMT="returnamt";
    public static final String PRESTARTDATE="prestartdate";
    public static final String PREENDDATE="preenddate";
    public static final String ESTINTERESTAMT="estinterestamt";
    public static final String ESTINTERESTAMT_STATCCY="estinterestamt_statccy";
    public static final String PAIDINTAMT="paidintamt";
    public static final String PAIDINTAMT_STATCCY="paidintamt_statccy";
    public static final String UNPAIDINTAMT="unpaidintamt";
    public static final String UNPAIDINTAMT_STATCCY="unpaidintamt_statccy";
    public static final String STATCURRENCY="statcurrency";

    // 辅助列
    public static final String SUMLEVEL = "sumlevel";
    public static final String FINDEBTSLEVEL="findebtslevel";

}
