/*
 * Guards push operations that create pay bills from interest, repayment and invest loan bills,
 * cancelling the operation and showing the errors when a bill fails verification. Both entry
 * points first call isPush2PayOp and return at once unless the operation is a push whose
 * targetbill parameter is cas_paybill and whose key lacks the _nofrdcheck suffix. The form path
 * checks the bill already held in the view's model. The list path queries the selected primary
 * keys and collects one prefixed message per failing bill through push2PayForwardValid. Both paths
 * leave the business rules to PushPayBillVerifyHelper, passing TRUE for both of its flags.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.PushPayBillVerifyHelper;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款单、结息单、还款单的 id=push&name=生单&targetbill=cas_paybill 操作校验
 * @apiNote <font size="10" >  不带 _nofrdcheck 后缀 </font>
 */
public class CfmPush2PayFormOrListHelper {


    /**
     * 单据详情页支付申请单按钮生成上游单据前校验
     */
    public static void formPush2PayForwardValid(BeforeDoOperationEventArgs args, IFormView view) {

        if (!CfmPush2PayFormOrListHelper.isPush2PayOp(args)) {
            return;
        }
        // errorInfo stays null for any entity id not handled by the switch, so the check below
        // finds nothing and the operation goes ahead uncancelled.
        String errorInfo = null;
        // The form path verifies the in-memory data entity, so field values currently shown in the
        // view are what get checked.
        DynamicObject bill = view.getModel().getDataEntity();
        switch (view.getEntityId()) {
            case "cfm_interestbill":
                errorInfo = PushPayBillVerifyHelper.verifyInterestBill(bill, Boolean.TRUE, Boolean.TRUE);
                break;
            case "cfm_repaymentbill":
                errorInfo = PushPayBillVerifyHelper.verifyRepaymentBill(bill, Boolean.TRUE, Boolean.TRUE);
                break;
            case "cim_invest_loanbill":
                errorInfo = PushPayBillVerifyHelper.verifyCimInvestLoanBill(bill, Boolean.TRUE, Boolean.TRUE);
                break;

            default:
                break;
        }
        // Only a non-empty message cancels the operation; a null or empty result means the bill
        // passed.
        if (EmptyUtil.isNoEmpty(errorInfo)) {
            args.setCancel(true);
            view.showErrorNotification(errorInfo);
        }
    }


    /**
     * 单据列表页支付申请单按钮生成上游单据前校验
     */
    public static void listPush2PayForwardValid(BeforeDoOperationEventArgs args, IFormView view) {

        if (!CfmPush2PayFormOrListHelper.isPush2PayOp(args)) {
            return ;
        }
        // The selected rows are reduced to their primary keys, and push2PayForwardValid then
        // queries the bills again by those keys instead of reading values from the list.
        List<Object> selectEdPks = args.getListSelectedData().stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());

        FormOperate formOperate = (FormOperate) args.getSource();
        // The bill type comes from the operation's entity id, which selects the branch in
        // push2PayForwardValid.
        List<String> errorMessages = CfmPush2PayFormOrListHelper.push2PayForwardValid(selectEdPks,
                formOperate.getEntityId());
        if (EmptyUtil.isNoEmpty(errorMessages)) {
            // Messages are joined with newlines, so several failing bills appear in a single
            // notification.
            view.showErrorNotification(String.join("\n", errorMessages));
            args.setCancel(true);
        }

    }

    /**
     * 单据生成支付申请单按钮
     *
     * @return true 支付申请单按钮生成上游单据  || false 非生成上游单据按钮
     */
    public static boolean isPush2PayOp(BeforeDoOperationEventArgs args) {
        // The cast requires the event source to be a FormOperate.
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        String type = formOperate.getType();
        Map<String, Object> parameter = formOperate.getParameter();
        // The type is compared ignoring case, and an empty parameter map skips the check. For
        // example, type "push" with targetbill "CAS_PAYBILL" and key "pushpay" gives true, while
        // the key "pushpay_nofrdcheck" gives false.
        if( "push".equalsIgnoreCase(type) && EmptyUtil.isNoEmpty(parameter) &&
                !operateKey.endsWith("_nofrdcheck") ) {
                    String targetbill = (String) parameter.get("targetbill");
                    return "cas_paybill".equalsIgnoreCase(targetbill);
        }
        return false;
    }

    /**
     * 根据单据id和entityId校验是否满足支付申请的发出条件
     *
     * @return 校验不通过的错误信息
     */
    public static List<String> push2PayForwardValid(List<Object> ids, String billType) {

        // Each branch reads the selected bills with a plain query of the listed fields, so the
        // verifier is handed only those fields.
        switch (billType) {
            case "cfm_interestbill": {
                DynamicObjectCollection instBills = QueryServiceHelper.query(billType,
                        "id,billno,billstatus,confirmstatus,isrelcash,isinit,combineinst,eassrcid,instbillctg,actualinstamt",
                        new QFilter("id", "in", ids).toArray());
                List<String> errorInfos = new ArrayList<>(instBills.size());
                for (DynamicObject instBill : instBills) {
                    String billNo = instBill.getString("billno");
                    String errorInfo = PushPayBillVerifyHelper.verifyInterestBill(instBill, Boolean.TRUE,
                            Boolean.TRUE);
                    if (EmptyUtil.isNoEmpty(errorInfo)) {
                        // Each message has the form "<bill type label>:<billno> <error>". For
                        // instance, an interest bill LX001 becomes the loaded label, a colon,
                        // LX001, a space and the verifier's text.
                        errorInfos.add(String.format("%1$s:%2$s %3$s",
                                CfmCommonResourceEnum.CfmPush2PayFormOrListHelper_01.loadKDString(),
                                billNo,
                                errorInfo));
                    }
                }
                return errorInfos;
            }
            case "cfm_repaymentbill": {
                DynamicObjectCollection repayBills = QueryServiceHelper.query(billType,
                        "id,billno,billstatus,confirmstatus,isrelcash,isinit,eassrcid,issuretyrepay,needpayamt",
                        new QFilter("id", "in", ids).toArray());
                List<String> errorInfos = new ArrayList<>(repayBills.size());
                for (DynamicObject repayBill : repayBills) {
                    String billNo = repayBill.getString("billno");
                    String errorInfo = PushPayBillVerifyHelper.verifyRepaymentBill(repayBill, Boolean.TRUE,
                            Boolean.TRUE);
                    if (EmptyUtil.isNoEmpty(errorInfo)) {
                        errorInfos.add(String.format("%1$s:%2$s %3$s",
                                CfmCommonResourceEnum.CfmPush2PayFormOrListHelper_02.loadKDString(),
                                billNo,
                                errorInfo));
                    }
                }
                return errorInfos;
            }
            case "cim_invest_loanbill": {
                DynamicObjectCollection loanBills = QueryServiceHelper.query(billType,
                        "id,billno,billstatus,confirmstatus,isrelcash,isinit,eassrcid,drawtype,settleintmode,drawamount,payedintamount",
                        new QFilter("id", "in", ids).toArray());
                List<String> errorInfos = new ArrayList<>(loanBills.size());
                for (DynamicObject loanBill : loanBills) {
                    String billNo = loanBill.getString("billno");
                    String errorInfo = PushPayBillVerifyHelper.verifyCimInvestLoanBill(loanBill, Boolean.TRUE,
                            Boolean.TRUE);
                    if (EmptyUtil.isNoEmpty(errorInfo)) {
                        errorInfos.add(String.format("%1$s:%2$s %3$s",
                                CfmCommonResourceEnum.CfmPush2PayFormOrListHelper_03.loadKDString(),
                                billNo,
                                errorInfo));
                    }
                }
                return errorInfos;
            }
            default:
                break;
        }
        // Null is returned for any other bill type, whereas the supported types return an empty
        // list when every bill passes.
        return null;
    }
}
