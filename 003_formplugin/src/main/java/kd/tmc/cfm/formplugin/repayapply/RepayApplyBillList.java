/*
 * Drives the repayment-application list. It clears the default organization filter and narrows the
 * listed bills by loan type, depending on which form hosts the list. It also reacts to three
 * operations after they run. setFilter picks the loan-type condition from the bill form id, so one
 * plugin serves the finance-lease, bond and general lists. After trace2repay, the selected bill is
 * loaded with only id, status and loan type and handed to the shared trace helper. After audit or
 * push2repay, the list refreshes only when validation succeeded.
 */
package kd.tmc.cfm.formplugin.repayapply;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 * <p> 还款申请单</p>
 */
public class RepayApplyBillList extends AbstractTmcListPlugin {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for(FilterColumn filterColumn: commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            // Only the column whose field is org.name loses its default; other common filter
            // columns keep theirs.
            if("org.name".equals(fieldName)) {
                //清空组织过滤的默认值
                commonFilter.setDefaultValue("");
            }
        }
    }

    public void setFilter(SetFilterEvent e){
        List<QFilter> qFilter = e.getQFilters();
        String  formId = this.getBillFormId();
        if ( "fl_rentpay_apply".equals(formId)) {
            qFilter.add(new QFilter("loantype", "=",LoanTypeEnum.FINLEASE.getValue()));
        }else if ( "cfm_repayapplybill_bond".equals(formId)) {
            qFilter.add(new QFilter("loantype", "=",LoanTypeEnum.BOND.getValue()));
        } else {
            // Any form id other than the two above gets the general list: bond and finance-lease
            // bills are excluded, so each appears only in its own list.
            qFilter.add(new QFilter("loantype", "not in", Arrays.asList(LoanTypeEnum.BOND.getValue(),LoanTypeEnum.FINLEASE.getValue())));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        if ("trace2repay".equals(opKey)) {
            Long selectedId = getSelectedId();
            if (EmptyUtil.isNoEmpty(selectedId))  {
                DynamicObject applyBill = TmcDataServiceHelper.loadSingle(selectedId, "cfm_repayapplybill", "id,billstatus,loantype");
                CfmBillCommonHelper.trace2RepayExtendBill(applyBill, this.getView(), "repay");
            }
        }
        else if("audit".equals(opKey) || "push2repay".equals(opKey)) {
            if(args.getOperationResult().getValidateResult().isSuccess()) {
                getView().invokeOperation("refresh");
            }
        }
    }
}
