/*
 * List plugin for draw apply bills. It clears the default of the organization common filter. After
 * a successful queryloanbill operation, it loads the selected bill and checks that it is audited.
 * It then looks up the loan bill that references it and opens that loan bill read-only in a new
 * main tab. The loan bill's form is picked by its loan type. After a successful audit or
 * push2loanbill operation, the list is refreshed.
 */
package kd.tmc.cfm.formplugin.drawapply;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 * @描述： 放款申请单列表插件
 */
public class DrawApplyBillList extends AbstractTmcListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            // The org.name filter gets an empty default, so the list opens without a preselected
            // organization.
            if ("org.name".equals(fieldName)) {
                commonFilter.setDefaultValue("");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        if ("queryloanbill".equals(opKey) && args.getOperationResult().isSuccess()) {
            Long selectedId = getSelectedId();
            // Nothing happens unless a selected id is present; only id and billstatus are loaded,
            // as that is all queryLoanBill reads.
            if (EmptyUtil.isNoEmpty(selectedId)) {
                DynamicObject applyBill = TmcDataServiceHelper.loadSingle(selectedId, "cfm_draw_apply", "id, billstatus");
                queryLoanBill(applyBill);
            }
        } else if (("audit".equals(opKey) || "push2loanbill".equals(opKey)) && args.getOperationResult().isSuccess()) {
            // Refresh so rows show the status or links changed by the operation.
            getView().invokeOperation("refresh");
        }
    }


    private void queryLoanBill(DynamicObject applyBill){
        // A bill that is not audited stops here with a tip, before any loan bill query is run.
        if(!BillStatusEnum.AUDIT.getValue().equals(applyBill.getString("billstatus"))){
            getView().showTipNotification(CfmFormResourceEnum.DrawApplyBillList_1.loadKDString());
            return;
        }
        QFilter applyFilter = new QFilter("drawapplybill","=",applyBill.getPkValue());
        // queryOne yields at most one row, so a single linked loan bill is opened even if several
        // reference this apply bill.
        DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill","id, loantype",applyFilter.toArray());
        if(EmptyUtil.isEmpty(loanBill)){
            getView().showTipNotification(CfmFormResourceEnum.DrawApplyBillList_2.loadKDString());
            return;
        }
        openLoanBill(loanBill);
    }

    /**
     * 在新页签中以查看状态打开贷款单
     */
    private void openLoanBill(DynamicObject loanBill) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(loanBill.getLong("id"));
        showParameter.setFormId(getFormId(loanBill));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("isshowtoolbarap", "no");
        getView().showForm(showParameter);
    }

    private String getFormId(DynamicObject loanBill){
        String loanType = loanBill.getString("loantype");
        // For example, an entrust loan or link lend type gives cfm_loanbill_e_l; any other type,
        // including an empty one, keeps cfm_loanbill_b_l.
        String formId = "cfm_loanbill_b_l";
        if(LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType)){
            formId = "cfm_loanbill_e_l";
        }
        return formId;
    }
}
