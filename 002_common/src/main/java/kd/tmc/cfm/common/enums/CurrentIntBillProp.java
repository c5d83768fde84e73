/*
 * Collects the string keys used for the interest settlement bill: header field names, the entry
 * grid and its columns, page parameter names, operation keys, page cache keys, a dynamic reverse
 * flag and the confirmation fields. Every member is a public static final String, and the class
 * extends TmcBillDataProp while adding no state of its own.
 */
package kd.tmc.cfm.common.enums;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * 利息结息属性
 */
public class CurrentIntBillProp extends TmcBillDataProp {

    /**
     * Has an empty body; instances carry no data, so the keys are read statically.
     */
    public CurrentIntBillProp() {
    }

    /**
     * 主界面 - Head
     */
    public static final String HEAD_SETTLECENTER = "settlecenter";
    /**
     * Each header key equals the lower-case field name that follows the HEAD_ prefix, for example
     * HEAD_ACTUALINSTAMT is actualinstamt.
     */
    public static final String HEAD_BATCHNO = "batchno";
    public static final String HEAD_INTERESTDAY = "interestday";
    public static final String HEAD_INNERACCT = "inneracct";
    public static final String HEAD_CURRENCY = "currency";
    public static final String HEAD_BEGINDATE = "begindate";
    public static final String HEAD_ENDDATE = "enddate";
    public static final String HEAD_INTDAYS = "intdays";
    public static final String HEAD_AMOUNT = "amount";
    public static final String HEAD_DEPOSIT = "deposit";
    public static final String HEAD_INTAMOUNT = "intamount";
    public static final String HEAD_ACTUALINSTAMT = "actualinstamt";
    public static final String HEAD_OVERDRAFT = "overdraft";
    public static final String HEAD_OVERINTAMT = "overintamt";
    public static final String HEAD_DATASOURCE = "datasource";
    public static final String HEAD_INTCOMMENT = "intcomment";
    public static final String HEAD_BIZTYPE = "biztype";
    public static final String HEAD_ISWOINT = "iswoint";


    /**
     * 主界面 - Entry
     */
    public static final String ENTRY = "entry";
    /**
     * Column keys of the grid whose key is held in ENTRY.
     */
    public static final String ENTRY_INSTSTARTDATE = "inststartdate";
    public static final String ENTRY_INSTENDDATE = "instenddate";
    public static final String ENTRY_INSTDAYS = "instdays";
    public static final String ENTRY_INSTPRINCIPAL = "instprincipal";
    public static final String ENTRY_INTRATE = "intrate";
    public static final String ENTRY_INSTCTG = "instctg";
    public static final String ENTRY_INSTAMOUNT = "instamount";
    /**
     * Spelled with a capital T, unlike the other keys, so any string comparison against it must
     * use that exact case.
     */
    public static final String ENTRY_INTTYPE = "intType";



    /**
     *界面-参数变量
     */

    public static final String HEAD_INTSOURCE = "intsource";
    public static final String HEAD_INTOBJECT = "intobject";


    /**
     *操作
     */

    public static final String OPKEY_BATCHADDNEW = "batchaddnew";
    public static final String OPKEY_SUBMIT = "submit";
    public static final String OPKEY_UNSUBMIT = "unsubmit";
    public static final String OPKEY_AUDIT = "audit";
    public static final String OPKEY_UNAUDIT = "unaudit";

    /**
     * 关闭缓存-Key
     */
    public static final String CLOSE_BAKE_KEY_FILTER = "CLOSE_BAKE_KEY_FILTER";
    /**
     * The text of each cache key equals its constant name.
     */
    public static final String CLOSE_BAKE_KEY_EXIST = "CLOSE_BAKE_KEY_EXIST";
    public static final String CLOSE_BAKE_KEY_RATE_ADJUST = "CLOSE_BAKE_KEY_RATE_ADJUST";

    /**
     * 动态属性
     */
    public static final String HEAD_ISREVERSE= "isreverse";

    /*
     * 核算信息
     *
     * */
    public static final String HEAD_CONFIRMSTATUS = "confirmstatus";
    public static final String HEAD_CONFIRMER = "confirmer";
    public static final String HEAD_CONFIRMTIME = "confirmtime";

}
