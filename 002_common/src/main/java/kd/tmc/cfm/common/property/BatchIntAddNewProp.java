/*
 * String keys used by a batch interest form. They cover header field names, an operation key, form
 * parameter names passed between views, permission item identifiers and view parameter values, so
 * that code reading the form shares one spelling of each key.
 */
package kd.tmc.cfm.common.property;

public class BatchIntAddNewProp {

    //字段

    public final static String HEAD_SETTLECENTER = "settlecenter";
    /**
     * Settlement-center fields sit next to the company and currency header fields.
     */
    public final static String HEAD_SETTLECENTERLOAN = "settlecenterloan";

    public final static String HEAD_COMPANY = "company";
    public final static String HEAD_CURRENCY = "currency";
    public final static String HEAD_INTSOURCE = "intsource";
    public final static String HEAD_INTOBJECT = "intobject";
    public final static String HEAD_ENDINTDATE = "endintdate";
    /**
     * Operation key, not a field, kept with the header keys.
     */
    public final static String OPKEY_NEXT = "next";
    public final static String HEAD_CONTRACTBILL = "contractbill";
    public final static String HEAD_LOANBILL = "loanbill";
    public final static String HEAD_CONTRACTNUM = "contractnum";
    public final static String HEAD_INTERESTTYPE = "interesttype";
    public final static String HEAD_OPERATETYPE = "operatetype";
    public final static String HEAD_DEPOSITTYPE = "deposittype";

    public final static String HEAD_LOANNUM = "loannum";
    public final static String HEAD_PAYPLAN = "payplan";

    //参数

    public final static String PARAM_CALCINTRESULT = "calcIntResult";
    public final static String PARAM_FORMID = "formid";
    public final static String PARAM_NAVPARAM = "navparam";
    public final static String PARAM_CALCOVERINT = "calcOverInt";

    /**
     * Permission item identifiers are opaque values and must be copied exactly as stored. One pair
     * is for loan and one for entrust, plus a single EC loan value.
     */
    public final static String PERMISSION_LOAN_LOAN = "2ATRAHETECVS";
    public final static String PERMISSION_LOAN_PREINT = "2ATRHPK5ZL2O";

    public final static String PERMISSION_ENTRUST_LOAN = "2ATRFN3QLV/T";
    public final static String PERMISSION_ENTRUST_PREINT="2ATRIP51WZ36";
    
    public final static String PERMISSION_EC_LOAN = "2ATRGL2DUW0L";
     
    /**
     * View parameter values of the form module#name.
     */
    public final static String VIEWPARAM_IFM_LOANPREINT = "ifm#loanpreint";
    public final static String VIEWPARAM_IFM_CURRPREINT = "ifm#currpreint";
}
