/*
 * Collects the field, entry, operation and button keys of the pre-interest bill, so code that
 * reads or writes the bill's data can name each one by constant. It extends TmcBillDataProp, so
 * that class's accessible static constants can also be reached through this class name. Keys
 * marked HEAD_ belong to the bill header and ENTRY_ keys to the rows of the ENTRYS collection. OP_
 * keys name operations and BAR_ keys name toolbar buttons. Some constants carry none of these
 * prefixes.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

public class PreInterestBillProp extends TmcBillDataProp {
    // 单据表头字段
    public static final String HEAD_SOURCEBILLID = "sourcebillid";
    /**
     * The HEAD_ prefix appears only in the Java name; the values are bare field keys, so
     * HEAD_BIZDATE resolves to "bizdate".
     */
    public static final String HEAD_BIZDATE = "bizdate";
    public static final String HEAD_LOANTYPE = "loantype";
    public static final String HEAD_RECORDSTATUS = "recordstatus";
    public static final String HEAD_LOANBILLNO = "loanbillno";
    public static final String HEAD_BATCHNOID = "batchnoid";
    public static final String HEAD_SUPINTAMT = "supintamt";
    public static final String HEAD_CONTRACTBILLNO = "contractbillno";
    public static final String HEAD_ORG = "org";
    public static final String HEAD_TEXTCREDITOR = "textcreditor";
    public static final String HEAD_FINORGINFO = "finorginfo";
    public static final String HEAD_CREDITORG = "creditorg";
    public static final String HEAD_LENDERNATURE = "lendernature";
    public static final String HEAD_NOTREPAYAMT = "notrepayamt";
    public static final String HEAD_DRAWAMOUNT = "drawamount";
    public static final String HEAD_LOANDATE = "loandate";
    public static final String HEAD_EXPIREDATE = "expiredate";
    public static final String HEAD_AFTEREXPIREDATE = "afterexpiredate";
    public static final String HEAD_INSTTYPE = "insttype";
    public static final String HEAD_INSTSCHEME = "instscheme";
    public static final String HEAD_PRESTARTDATE = "prestartdate";
    public static final String HEAD_PRESTENDDATE = "prestenddate";
    public static final String HEAD_PREDICTPREINSTAMT = "predictpreinstamt";
    /**
     * Here the name and the value differ: HEAD_ACTUALINSTAMT resolves to "actpreinstamt". A search
     * by field key must use the value, not a form derived from the constant name.
     */
    public static final String HEAD_ACTUALINSTAMT = "actpreinstamt";
    public static final String HEAD_OPERATETYPE = "operatetype";
    public static final String HEAD_CHARGEINSTID = "chargeinstid";
    /**
     * Seven of the unprefixed constants from here to INSTCTG share their values with ENTRY_
     * constants below. For example, INSTSTARTDATE and ENTRY_FINSTSTARTDATE are both
     * "inststartdate", and RATE and ENTRY_RATE are both "rate". Either name therefore addresses
     * the same key, and changing one value without the other splits the references.
     */
    public static final String INSTSTARTDATE = "inststartdate";
    public static final String INSTENDDATE = "instenddate";
    public static final String INTSTDAYS = "insttdays";
    public static final String INSTPRINCIPALAMT = "instprincipalamt";
    public static final String RATE = "rate";
    public static final String RATETRANDAYS = "ratetrandays";
    public static final String INSTAMT = "instamt";
    public static final String INSTCTG = "instctg";
    public static final String WRITEOFFAMT = "writeoffamt";
    public static final String NOWRITEOFFAMT = "nowriteoffamt";
    public static final String WRITEOFFSTATUS = "writeoffstatus";

    /**
     * Key of the entry collection; the ENTRY_ constants that follow are field keys inside its
     * rows.
     */
    public static final String ENTRYS = "entrys";
    public static final String ENTRY_SEQ = "seq";
    public static final String ENTRY_FINSTSTARTDATE = "inststartdate";
    public static final String ENTRY_FINSTENDDATE = "instenddate";
    public static final String ENTRY_INSTDAYS = "instdays";
    public static final String ENTRY_INSTPRINCIPALAMT = "instprincipalamt";
    public static final String ENTRY_RATE = "rate";
    public static final String ENTRY_RATETRANDAYS = "ratetrandays";
    public static final String ENTRY_INSTAMT = "instamt";
    public static final String ENTRY_INSTCTG = "instctg";
    /**
     * These HEAD_ confirmation keys are declared among the entry keys. Their position does not
     * change what they are; only the prefix marks them as header fields.
     */
    public static final String HEAD_CONFIRMSTATUS = "confirmstatus";
    public static final String HEAD_CONFIRMER = "confirmer";
    public static final String HEAD_CONFIRMTIME = "confirmtime";
    public static final String ENTRY_CONFIRMRATEDATE = "confirmratedate";
    //日期天数
    public static final String ENTRY_LOOKDAYS = "lookdays";
    public static final String ENTRY_FLOATRATE = "floatrate";
    public static final String ENTRY_FLOATINT= "floatint";
    public static final String ENTRY_TOTALINT= "totalint";
    public static final String ENTRY_LASTTOTALINT= "lasttotalint";
    public static final String ENTRY_CURTOTALINT= "curtotalint";
    public static final String HEAD_CALCOVERINT = "calcoverint";

    public static final String HEAD_EASSRCID = "eassrcid";
    /**
     * The keys from here to DEPOSITCALINTEREST carry no HEAD_ or ENTRY_ marker in their names.
     * Nothing in this class shows which part of the bill each one belongs to.
     */
    public static final String WRITEOFFPANELAP="writeoffpanelap";
    public static final String TMC_CFM_PREPERIOD="tmc_cfm_preperiod";
    public static final String TMC_CFM_PREINSTBILLSTATUS="tmc_cfm_preinstbillstatus";
    public static final String DRAWBANK="drawbank";
    public static final String DRAWORG="draworg";

    public static final String DRAWBOND="drawbond";
    public static final String CALINTEREST="calinterest";
    public static final String DEPOSITCALINTEREST="depositcalinterest";
    public static final String WRITEOFFPREINTBILLID = "writeoffpreintbillid";
    public static final String HEAD_CREDITORTYPE = "creditortype";

    public static final String HEAD_DATASOURCE = "datasource";
    public static final String HEAD_DEBTORTYPE = "debtortype";

    /* Operate */
    public static final String OP_REDWRITEOFF = "redwriteoff";
    /**
     * Red write-off and business confirmation each have an undo counterpart here: redwriteoff is
     * undone by unredwriteoff, and businessconfirm by cancelconfirm.
     */
    public static final String OP_UNREDWRITEOFF = "unredwriteoff";
    public static final String OP_BUSINESSCONFIRM = "businessconfirm";
    public static final String OP_CANCELCONFIRM = "cancelconfirm";

    //button
    public static final String BAR_CONFIRM = "bar_confirm";
    /**
     * These button keys match OP_BUSINESSCONFIRM and OP_CANCELCONFIRM by name only; nothing in
     * this class links a button to its operation.
     */
    public static final String BAR_CANCELCONFIRM = "bar_cancelconfirm";


    /**
     * BAR_RETURNBACK has no matching OP_ constant in this class.
     */
    public static final String BAR_RETURNBACK = "bar_returnback";

}
