/*
 * Names the header fields, the drawplan entry and the operations of the draw application bill, on
 * top of the keys inherited from TmcBillDataProp. Header keys use HEAD_, entry keys E_ and
 * operations OP_. Each entry key also has a DRAWPLAN_ twin made of the entry name, a dot and the
 * field key.
 */
package kd.tmc.cfm.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 *  提款申请单字段定义类
 */
public class DrawApplyBillProp extends TmcBillDataProp {

    /* -----------------提款申请单表头 --------------*/
    // 贷款合同
    public final static String HEAD_LOANCONTRACTBILL = "loancontractbill";

    // 可用余额
    public final static String HEAD_NOTDRAWAMOUNT = "notdrawamount";

    // 预计提款日
    public final static String HEAD_PREDRAWDATE = "predrawdate";

    // 预计提款金额
    public final static String HEAD_PREDRAWAMOUNT = "predrawamount";

    // 备注
    public final static String HEAD_DESCRIPTION = "description";

    // 业务状态
    public final static String HEAD_BUSINESSSTATUS = "businessstatus";


    /* 分录-提款计划 */
    public final static String DRAWPLAN = "drawplan";

    // 计划提款日
    public final static String E_PLANDRAWDATE = "e_plandrawdate";
    /**
     * The dotted twin, drawplan.e_plandrawdate, joins the entry name to the field key. If the
     * entry or a field is renamed, both constants must change together.
     */
    public final static String DRAWPLAN_E_PLANDRAWDATE = "drawplan.e_plandrawdate";

    // 计划提款金额
    public final static String E_PLANDRAWAMT = "e_plandrawamt";
    public final static String DRAWPLAN_E_PLANDRAWAMT = "drawplan.e_plandrawamt";

    // 提款状态
    public final static String E_DRAWSTATE = "e_drawstate";
    public final static String DRAWPLAN_E_DRAWSTATE = "drawplan.e_drawstate";

    // 备注
    public final static String E_DRAWDESCRIPTION = "e_drawdescription";
    public final static String DRAWPLAN_E_DRAWDESCRIPTION = "drawplan.e_drawdescription";

    // 收款银行
    public final static String E_DRAWACCTBANK = "e_drawacctbank";
    public final static String DRAWPLAN_E_DRAWACCTBANK = "drawplan.e_drawacctbank";

    // 修改人
    public final static String E_DRAWMODIFIER = "e_drawmodifier";
    public final static String DRAWPLAN_E_DRAWMODIFIER = "drawplan.e_drawmodifier";

    // 修改时间
    public final static String E_DRAWMODIFYTIME = "e_drawmodifytime";
    public final static String DRAWPLAN_E_DRAWMODIFYTIME = "drawplan.e_drawmodifytime";


    /* 操作属性 */
    public final static String OP_SAVE = "save"; // 保存
    /**
     * Operation values carry no prefix, unlike the bar_ ids in CfmBaseBillProp.
     */
    public final static String OP_SUBMIT = "submit"; // 提交
    public final static String OP_UNSUBMIT = "unsubmit"; // 撤销
    public final static String OP_AUDIT = "audit"; // 审核
    public final static String OP_UNAUDIT = "unaudit"; // 反审核
    public final static String OP_DELETE = "delete"; // 删除
    public final static String OP_LOANDRAW = "loandraw"; // 提款
    /**
     * push2loanbill turns the application into a loan bill, and queryloanbill opens the loan
     * contract.
     */
    public final static String OP_PUSH2LOANBILL = "push2loanbill"; //转贷款单
    public final static String OP_QUERYLOANBILL = "queryloanbill"; //查看贷款合同
}
