/*
 * Sets toolbar visibility on product bill forms from the bill's status, data source and confirm
 * status. It also refreshes the form after workflow operations and validates the term field before
 * it is posted. beforeBindData decides which of bar_cancelconfirm, bar_unaudit, bar_unsubmit,
 * bar_confirm and bar_returnback are shown. afterDoOperation reloads the form or hides buttons
 * after a successful operation. beforeFieldPostBack passes each posted field to the overridable
 * verifyInput.
 */
package kd.tmc.cfm.formplugin.bill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;

/**
 * @Description 产品单据BillEdit基类，方法添加到此
 */
public class CfmBaseBillEdit extends AbstractBasePlugIn {
    private final static Log logger = LogFactory.getLog(CfmBaseBillEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The changed flag is saved first and restored at the end, so the steps in between leave
        // the model's changed state as it was on entry.
        boolean isDataChange = this.getModel().getDataChanged();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String status = dataEntity.getString("billstatus");
        String dataSource = dataEntity.getString("datasource");
        String confirmStatus = dataEntity.getString("confirmstatus");
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_cancelconfirm"});
        IFormView parentView = null;
        // A failure to get the parent view is logged and treated as having no parent, which keeps
        // bar_cancelconfirm hidden.
        try {
            parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        } catch (Exception e1) {
            CfmBaseBillEdit.logger.error(String.format("getViewNoPlugin() error:%s", e1.getMessage()));
        }
        String parentFormId;
        String entityName;
        if (parentView != null) {
            parentFormId = parentView.getEntityId();
            if ("bos_list".equals(parentFormId) && ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus) && BillStatusEnum.AUDIT.getValue().equals(status)) {
                entityName = this.getModel().getDataEntityType().getName();
                // && binds tighter than ||, so this reads as (INVEST data on a cfm entity) or (CFM
                // data on a cim entity). Cancel-confirm therefore shows only for a confirmed,
                // audited bill opened from bos_list whose data came from the other module.
                if (DataSourceEnum.INVEST.getValue().equals(dataSource) && entityName.startsWith("cfm") || DataSourceEnum.CFM.getValue().equals(dataSource) && entityName.startsWith("cim")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_cancelconfirm"});
                }
            }
        }

        // For audited bills, unaudit is hidden only when the data source is INVEST; CFM and every
        // other source show it. For bills that are not audited, bar_unaudit is left as it is here.
        if (BillStatusEnum.AUDIT.getValue().equals(status)) {
            if (DataSourceEnum.CFM.getValue().equals(dataSource)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
            } else if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unaudit"});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
            }
        }

        if (BillStatusEnum.SUBMIT.getValue().equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unsubmit"});
        }

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Confirm and return buttons appear only when the opener passed a "confirm" custom
        // parameter and the bill awaits confirmation. The parameter's value is never read.
        if (customParams.containsKey("confirm") && ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_confirm", "bar_returnback"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_confirm", "bar_returnback"});
        }

        CfmBillCommonHelper.setVisibleWhenBotpTrance(this.getView(), status);
        this.getModel().setDataChanged(isDataChange);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Nothing happens for failed operations or when no operation result is given.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String formId;
            switch(operateKey) {
            case "audit":
            case "unaudit":
            case "submit":
            case "unsubmit":
                this.getView().invokeOperation("refresh");
                return;
            case "cancelconfirm":
                // After a successful cancelconfirm, the workflow, voucher, print and refresh
                // buttons are hidden together with cancel-confirm itself.
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_cancelconfirm", "bar_audit", "bar_createvoucher", "bar_unaudit", "bar_check", "bar_print", "bar_refresh"});
                formId = this.getView().getFormShowParameter().getFormId();
                // An empty form id stops here, before the refresh and before the form-specific
                // hides below.
                if (formId.isEmpty()) {
                    return;
                }

                this.getView().invokeOperation("refresh");
                // Form ids are matched by substring: contract forms lose draw and extend, and loan
                // bill forms lose the repayment and interest buttons.
                if (formId.contains("_contract")) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_draw", "bar_extend"});
                }

                if (formId.contains("_loanbill")) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_repaymentsc", "bar_repayment", "bar_payinterest"});
                }
                break;
                default:
                    break;
            }
        }
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control)e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        verifyInput(key, value, e);
    }

    /**
     * Only the term key is checked, and subclasses can override this to validate more keys. A
     * badly formatted term cancels the post and redraws the field from the model, which discards
     * the rejected text.
     */
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        switch (key) {
            case "term":
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
                    e.setCancel(true);
                    this.getView().updateView(key);
                    return;
                }
                break;
            default:
                return;
        }
    }
}
