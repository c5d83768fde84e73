/*
 * Pushes a single contract into its extension bill. pushExtend reads the contract's loantype and
 * the view's entity, then maps that source entity to a target extension entity; for
 * cfm_loancontractbill it also picks a layout. doPush runs the conversion on that one contract and
 * then opens the single target bill, warns when several are produced, or shows the conversion
 * report.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class ContractPushHelper {

    public static void pushExtend(IFormView view, Long contractId) {
        // Only loantype is loaded, because it is needed solely to choose the layout.
        DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill", "loantype");
        String biztype = contract.getString("loantype");
        String srcEntityNumber = "";
        String targetLayoutFormId = "";
        String targetEntityNumber = "";
        // A list view exposes its entity through its list model; any other view reports it
        // directly.
        if (view instanceof IListView) {
            srcEntityNumber = ((IListView) view).getListModel().getEntityId();
        } else {
            srcEntityNumber = view.getEntityId();
        }
        if ("cfm_loancontractbill".equals(srcEntityNumber)) {
            targetEntityNumber = "cfm_contractextendbill";
            // The loan and sl types use the _bl_l layout, and any other type uses _ic_l. Other
            // source entities keep an empty layout, and an unmatched source also leaves the target
            // empty.
            if ("loan".equals(biztype) || "sl".equals(biztype)) {
                targetLayoutFormId = "cfm_contractextend_bl_l";
            } else {
                targetLayoutFormId = "cfm_contractextend_ic_l";
            }
        } else if ("cim_invest_contract".equals(srcEntityNumber)) {
            targetEntityNumber = "cim_invest_extendbill";
        } else if ("ifm_loancontractbill".equals(srcEntityNumber)) {
            targetEntityNumber = "ifm_contractextendbill";
        } else if ("cfm_loancontract_bo".equals(srcEntityNumber)) {
            targetEntityNumber = "cfm_contractextend_bo";
        }
        doPush(view, contractId, srcEntityNumber, targetEntityNumber, targetLayoutFormId);
    }

    /**
     * 执行下推单据操作
     * @param view 当前操作界面
     * @param contractId 合同id
     * @param srcEntityNumber 下推源单据编号
     * @param targetEntityNumber 目标单据编号
     * @param targetLayoutFormId 目标单据LayoutFormId
     */
    private static void doPush(IFormView view, Long contractId, String srcEntityNumber, String targetEntityNumber, String targetLayoutFormId) {
        // The selection holds exactly one row, keyed by the contract id.
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(contractId);
        selectedRows.add(row);
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntityNumber);
        pushArgs.setTargetEntityNumber(targetEntityNumber);
        pushArgs.setSelectedRows(selectedRows);
        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // A target is shown only when the conversion succeeds and produces at least one cached
        // page.
        if (convertResult.isSuccess() && convertResult.getCachePageIds().size() != 0) {
            if (convertResult.getCachePageIds().size() == 1) {
                // The chosen layout is set on the result before the target bill is opened.
                convertResult.setTargetBillFormId(targetLayoutFormId);
                TmcBotpHelper.showTargetBill(view, pushArgs, convertResult, false);
            } else {
                view.showTipNotification(ResManager.loadKDString("不支持一次下推生成多张目标单。","ContractPushHelper_0","tmc-cfm-common", new Object[0]));
            }
        } else {
            // A failed conversion, or one that produces no target page, shows the conversion
            // report instead.
            TmcBotpHelper.showReport(view, pushArgs, convertResult);
        }
    }

}
