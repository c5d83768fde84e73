/*
 * List plugin for loan-bill change and extension applications that serves two list forms, one per
 * data source. setFilter restricts rows by datasource according to the list's bill form id, the
 * push-to-settlement operation is checked before it runs, and the trace2loan operation opens the
 * audited application's loan bill read-only in a new tab through trace2Loan.
 */
package kd.tmc.cfm.formplugin.loanbillapply;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * @Description： 借款合同变更/展期申请单-列表类.
 */
public class LoanBillApplyList extends AbstractTmcBillBaseList {

    /**
     * 根据不同列表显示具体单据类型区分数据
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // cfm_apply_loanbill lists show only CFM-sourced rows and cim_apply_loanbill lists only
        // INVEST-sourced ones; any other form id adds no filter.
        String formId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if ("cfm_apply_loanbill".equals(formId)) {
            qFilters.add(new QFilter("datasource", "=", DataSourceEnum.CFM.getValue()));
        } else if ("cim_apply_loanbill".equals(formId)) {
            qFilters.add(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("pushbizdealbill".equals(operateKey)) {
            // The entity passed is cfm_apply_loanbill whichever list is open, together with every
            // selected id and the event args.
            IfmBizDealHelper.validatePush2SettleCenter(getView(), "cfm_apply_loanbill", this.getSelectedIdList(), args);
        }
    }

    /**
     * 单据列表操作后事件处理
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        if ("trace2loan".equals(opKey)) {
            Long selectedId = this.getSelectedId();
            // An empty selected id ends the handler without a message.
            if (EmptyUtil.isNoEmpty(selectedId)) {
                BillList billList = (BillList) getControl("billlistap");
                if (EmptyUtil.isEmpty(billList.getEntityType())) {
                    return;
                }
                // The entity name comes from the list control, so the query hits the same entity
                // the list shows, and only the three fields trace2Loan reads are fetched.
                String dataEntity = billList.getEntityType().getName();
                DynamicObject applyBill = QueryServiceHelper.queryOne(dataEntity, "id, billstatus, loanbill", new QFilter[]{
                                new QFilter("id", "=", selectedId)
                        }
                );
                trace2Loan(applyBill, this.getView(), dataEntity);
            }
        }
    }

    /**
     * 联查借款合同单据.
     */
    public static void trace2Loan(DynamicObject applyBill, IFormView view, String dataEntity) {
        // Only audited applications can be traced; any other status gets a tip and stops here.
        if (!BillStatusEnum.AUDIT.getValue().equals(applyBill.getString("billstatus"))) {
            view.showTipNotification(ResManager.loadKDString("已审核的单据才能进行联查单据。", "LoanBillApplyList_0", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        String entity = "cfm_loanbill";
        // Applications from cim_apply_loanbill point to cim_invest_loanbill; every other entity is
        // looked up in cfm_loanbill.
        if ("cim_apply_loanbill".equals(dataEntity)) {
            entity = "cim_invest_loanbill";
        }

        // The loanbill reference is checked against the target entity before opening, so a missing
        // loan bill produces a tip instead of an empty form.
        DynamicObject tagBill = QueryServiceHelper.queryOne(entity, "id", new QFilter[]{
                new QFilter("id", "=", applyBill.get("loanbill"))
        });

        if (EmptyUtil.isEmpty(tagBill)) {
            view.showTipNotification(ResManager.loadKDString("该变更申请单未找到提款单或放款单,不能进行此操作。", "LoanBillApplyList_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }

        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(tagBill.get("id"));
        showParameter.setFormId(entity);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The loan bill opens in view status on a new main tab, so tracing cannot edit it.
        showParameter.setStatus(OperationStatus.VIEW);
        view.showForm(showParameter);
    }
}
