/*
 * Guards and follows up the single-bill "push2instnobatch" action on a loan-bill list. Before the
 * operation it requires exactly one selected bill and loads its confirm status, bill status and
 * draw type. It cancels with a message for each rule the bill breaks, including each unaudited
 * loan batch-interest bill that already references it. After a successful operation it passes the
 * selected bill id to LoanBillFormHelper.pushInterestBill.
 */
package kd.tmc.cfm.formplugin.loanbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 贷款单列表：结息不批量生成计息单
 */
public class LoanBillPush2InstNoBatchList extends AbstractTmcBillBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "push2instnobatch" is checked; other keys get only the base-class handling.
        switch (operateKey) {
            case "push2instnobatch":
                push2interestBill(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "push2instnobatch":
                // Runs only when a result exists and succeeded, so a cancellation in
                // beforeDoOperation means no interest bill is pushed.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    Long loanId = this.getSelectedId();
                    LoanBillFormHelper.pushInterestBill(this.getView(), loanId);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 结息不批量生成计息单
     * @param args before操作事件参数
     */
    private void push2interestBill(BeforeDoOperationEventArgs args){

        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // More than one selected row is rejected outright; the single-bill branch then reads row
        // 0.
        if (selectedRows.getPrimaryKeyValues().length > 1) {
            this.getView().showErrorNotification(new BizResourceFactory().getBizResource("").getLbBatcherror());
            args.setCancel(true);
        } else {
            // Loads only the four fields the rules below need.
            DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(selectedRows.get(0).getPrimaryKeyValue(), "cfm_loanbill","datasource,billstatus,drawtype,confirmstatus");
            // The datasource value picks the resource that supplies this bill's message texts.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));
            String billstatus = loanBillDO.getString("billstatus");
            String drawtype = loanBillDO.getString("drawtype");
            // 确认状态
            if (!CfmBillCommonHelper.pushOpConfirmStatusValid(loanBillDO)) {
                this.getView().showTipNotification(bizResource.getConfirmStatusError());
                args.setCancel(true);
                return;
            }
            // An audited bill is still rejected when its draw type is closeout or drawing; a bill
            // in any other status is rejected with a different message.
            if (StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
                if (StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue()) || StringUtils.equals(drawtype, DrawTypeEnum.DRAWING.getValue())){
                    this.getView().showErrorNotification(bizResource.getLbLoanbillPushInterestBillError());
                    args.setCancel(true);
                }
            } else {
                this.getView().showErrorNotification(bizResource.getLbPushInterestBillError());
                args.setCancel(true);
            }
            // Finds loan-type batch interest bills that list this loan in their entries and are
            // not yet audited.
            QFilter batchInstQFilter = new QFilter("entry.loanbillid", "=", loanBillDO.getLong("id"))
                    .and(new QFilter("biztype", "=", BillTypeEnum.LOAN.getValue()))
                    .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()));
            DynamicObject[] batchInstBills = TmcDataServiceHelper.load("cfm_intbill_batch_loan",
                    "id,billno,billstatus",
                    new QFilter[]{batchInstQFilter});
            // Each match shows an error and cancels the operation.
            for (DynamicObject batchInstBill : batchInstBills) {
                this.getView().showErrorNotification(String.format(bizResource.checkBatchInstBillsConfirmStatus(),
                        batchInstBill.getString("billno")));
                args.setCancel(true);
            }
        }
    }
}
