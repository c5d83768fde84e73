/*
 * Form helpers for changing a loan bill through an apply bill. showChangePropForFormView colours
 * each field that differs between two snapshots of a bill. The two validateCfmPlanParam overloads
 * decide, from the data source and a contract parameter, whether a change goes through the apply
 * form; one of them also cancels the current operation and invokes "change". isOpenApplyForm
 * checks the selected bill's status and its in-progress related bills, and at the first obstacle
 * shows a tip and returns false. openApplyForm opens the matching apply form for the supported
 * form ids.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillApplyFormHelper {

    /**
     * 提款单变更计划让字段值变颜色
     * @param lastBill 变更前的单据
     * @param nextBill 最新值
     * @param formView 视图
     */
    public static void showChangePropForFormView(DynamicObject lastBill, DynamicObject nextBill, IFormView formView){
        // Both bills are flattened to maps; entriesDiffering returns the keys whose values differ,
        // and each key is used directly as a control key.
        Map<String, Object> lastDataMap = DynamicObjectCompareHelper.dynamicObj2Map(lastBill);
        Map<String, Object> nextDataMap = DynamicObjectCompareHelper.dynamicObj2Map(nextBill);
        Map<String, List<Object>> entriesDiffering = DynamicObjectCompareHelper.entriesDiffering(lastDataMap, nextDataMap);
        if (CollectionUtils.isEmpty(entriesDiffering)) {
            return;
        }
        for (Map.Entry<String, List<Object>> entry : entriesDiffering.entrySet()) {
            // These three keys are never coloured, even when they differ.
            if (entry.getKey().equals("billno") || entry.getKey().equals("workcalendar") || entry.getKey().equals("confirmdescription")) {
                continue;
            }
            HashMap<String, Object> fieldMap = new HashMap<>();
            // 设置字段字颜色
            fieldMap.put("fc", "#ED9121");
            formView.updateControlMetadata(entry.getKey(), fieldMap);
        }
    }

    /**
     * 校验提款单变更，判断是否需要进入提款申请单变更
     * @param args 操作事件
     * @param formView 视图
     * @param loanBill 提款单
     */
    public static void validateCfmPlanParam(BeforeDoOperationEventArgs args, IFormView formView, DynamicObject loanBill) {
        // Bills with a bond, ifm or fl data source never go through the apply form, so the current
        // operation goes ahead unchanged.
        String dataSource = loanBill.getString("datasource");
        if(DataSourceEnum.isBond(dataSource) || DataSourceEnum.isIfm(dataSource) || DataSourceEnum.isFl(dataSource)){
            return;
        }
        // CFM通过变更计划参数控制是否走变更申请单
        if (CfmContractBillHelper.isChangePlanByApply(loanBill)) {
            // Cancels the operation in progress and runs the "change" operation on the same view
            // in its place.
            args.setCancel(true);
            formView.invokeOperation("change", OperateOption.create());
        }
    }

    /**
     * 参数控制提款单变更是否走提款申请单
     * @param loanBill 提款单
     * @return 是否走提款申请单
     */
    public static boolean validateCfmPlanParam(DynamicObject loanBill) {
        // Same rule as the overload above, but it only reports the result and leaves the operation
        // and view untouched.
        String dataSource = loanBill.getString("datasource");
        if(DataSourceEnum.isBond(dataSource) || DataSourceEnum.isIfm(dataSource) || DataSourceEnum.isFl(dataSource)){
            return false;
        }
        // CFM通过变更计划参数控制是否走变更申请单
        return CfmContractBillHelper.isChangePlanByApply(loanBill);
    }

    /**
     * 打开提款申请单变更计划表单页
     * @param formView 表单
     * @param formId 单据表单标识
     */
    public static void openApplyForm(IFormView formView, String formId, Object loanBillId) {
        // The form opens in a new main tab.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Both cfm_loanbill_b_l and cfm_loanbill_e_l map to cfm_apply_loanbill, and
        // cim_invest_loanbill maps to cim_apply_loanbill; any other id shows a tip and opens
        // nothing.
        switch (formId) {
            case "cfm_loanbill_b_l":
            case "cfm_loanbill_e_l":
                showParameter.setFormId("cfm_apply_loanbill");
                break;
            case "cim_invest_loanbill":
                showParameter.setFormId("cim_apply_loanbill");
                break;
            default:
                formView.showTipNotification(ResManager.loadKDString(
                        "单据暂不支持变更。", "ContractBaseList_04", "tmc-cfm-formplugin"));
                return;
        }
        // The apply form gets the change marker and the loan bill id as custom parameters and
        // opens in edit status.
        showParameter.setCustomParam("change", "change");
        showParameter.setCustomParam("loanbill", loanBillId);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setBillStatus(BillOperationStatus.EDIT);
        formView.showForm(showParameter);
    }

    /**
     * Returns true only when every check passes, in this order: id present, confirmed and audited,
     * drawn or partly drawn, then eight lookups for in-progress related bills.
     */
    public static boolean isOpenApplyForm(IFormView formView, Long selectedId) {
        // 判断是否打开变更页面
        if (EmptyUtil.isEmpty(selectedId)) {
            return false;
        }
        // 提款变更只允许已审核且已确认的单据变更
        DynamicObject loanBill = LoanBillDAOHelper.getLoanBillById(selectedId);
        // Both a confirmed status and an audited status are required; failing either one stops the
        // check.
        if (!ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus")) || !BillStatusEnum.isAudit(loanBill.getString("billstatus"))) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据未审核或未确认，不允许变更。", "LoanBillList_1", "tmc-cfm-formplugin"));
            return false;
        }
        // 只有已提款、部分提款状态的借款单可走变更申请单
        if (!DrawTypeEnum.isDrawed(loanBill.getString("drawtype")) && !DrawTypeEnum.isPartpayment(loanBill.getString("drawtype"))) {
            // The tip text comes from a resource chosen by the bill's data source.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
            formView.showTipNotification(bizResource.getLoanStatusByApply());
            return false;
        }

        Long loanBillId = loanBill.getLong("id");
        // 查询在途的变更记录
        DynamicObject onWayApply = LoanBillApplyHelper.queryOnWayApply(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayApply)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核或非已办理的变更单据%s，请先处理。", "LoanBillList_2", "tmc-cfm-formplugin", onWayApply.getString("billno")));
            return false;
        }

        // 查询在途的批量付息单据
        DynamicObject onWayPayIntBatch = LoanBillApplyHelper.queryOnWayPayIntBatch(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayPayIntBatch)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核的批量付息/收息单%s，请先处理。", "LoanBillList_3", "tmc-cfm-formplugin", onWayPayIntBatch.getString("billno")));
            return false;
        }

        // 查询在途的付息单据
        DynamicObject onWayPayInt = LoanBillApplyHelper.queryOnWayPayInt(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayPayInt)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核或未确认的付息/收息单%s，请先处理。", "LoanBillList_4", "tmc-cfm-formplugin", onWayPayInt.getString("billno")));
            return false;
        }

        // 查询在途的批量预提单据
        DynamicObject onWayPreIntBatch = LoanBillApplyHelper.queryOnWayPreIntBatch(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayPreIntBatch)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核的批量付息/收息预提单%s，请先处理。", "LoanBillList_5", "tmc-cfm-formplugin", onWayPreIntBatch.getString("billno")));
            return false;
        }

        // 查询在途预提单据
        DynamicObject onWayPreInt = LoanBillApplyHelper.queryOnWayPreInt(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayPreInt)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核或未确认的付息/收息预提单%s，请先处理。", "LoanBillList_6", "tmc-cfm-formplugin", onWayPreInt.getString("billno")));
            return false;
        }

        // 查询在途的还款本金收回单据
        DynamicObject onWayRepay = LoanBillApplyHelper.queryOnWayRepay(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayRepay)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核或未确认的还款/本金收回单%s，请先处理。", "LoanBillList_7", "tmc-cfm-formplugin", onWayRepay.getString("billno")));
            return false;
        }

        // 查询在途的利率调整单据
        DynamicObject onWayAdjust = LoanBillApplyHelper.queryOnWayAdjust(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayAdjust)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核的利率调整单%s，请先处理。", "LoanBillList_8", "tmc-cfm-formplugin", onWayAdjust.getString("billno")));
            return false;
        }

        // 查询在途的展期单据
        DynamicObject onWayExtend = LoanBillApplyHelper.queryOnWayExtend(loanBillId);
        if (EmptyUtil.isNoEmpty(onWayExtend)) {
            formView.showTipNotification(ResManager.loadKDString(
                    "单据存在未审核或未确认的展期单%s，请先处理。", "LoanBillList_9", "tmc-cfm-formplugin", onWayExtend.getString("billno")));
            return false;
        }

        // Reached only when no in-progress bill of any of the eight kinds was found.
        return true;
    }
}
