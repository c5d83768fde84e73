/*
 * Holds the string keys for a confirmation form: its confirmtype field, the entrys entry and its
 * columns, an OK button, two parameter names and one action id.
 */
package kd.tmc.cfm.common.property;

public class PreIntCorrectConfirmProp {

    /**
     * The constant is spelled COMFIRMTYPE; the key it holds is confirmtype.
     */
    public static final String HEAD_COMFIRMTYPE = "confirmtype";

    public static final String ENTRYS = "entrys";
    public static final String ENTRYS_PREINTID = "preintid";
    public static final String ENTRYS_BILLNO = "billno";
    public static final String ENTRYS_CURRENCY = "currency";
    public static final String ENTRYS_SUPINTAMT = "supintamt";
    public static final String ENTRYS_WRITEOFFAMT = "writeoffamt";
    public static final String ENTRYS_NOWRITEOFFAMT = "nowriteoffamt";

    public static final String BTN_OK = "btnok";

    public static final String PARAM_PREINTBILLIDS = "param_preintbillids";
    /**
     * 传递输入信息
     */
    public static final String PARAM_CONFIRMINFO = "confirminfo";

    public static final String CLOSECONFIRM_ACTIONID = "reversal_action";

}
