/*
 * Acts as the card plugin for the pre-interest bill and is shared by several form ids. The form id
 * decides which draw operation runs, the default loan type, the data source used for messages and
 * whether unaudit shows. Clicking loanbillno invokes a draw operation with a repayment-way filter.
 * Binding syncs recordstatus with the voucher tracker, saving when they differ, and sets toolbar,
 * panel caption and SOFR column visibility. calinterest is blocked until the loan bill and period
 * dates are filled. The bar_returnback button opens a reason form whose close callback runs the
 * "back" operation on the reloaded bill.
 */
package kd.tmc.cfm.formplugin.preinterestbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.RecordStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 预提单卡片插件
 */

public class PreInterestBillEdit extends AbstractBillPlugIn {

    /**
     * The logger records only a failure to obtain the parent view in beforeBindData.
     */
    private static final Log logger = LogFactory.getLog(PreInterestBillEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit loanBillNo = (TextEdit) this.getControl("loanbillno");
        // A click listener on the text field makes clicking loanbillno open the draw flow in
        // click() instead of only editing text.
        loanBillNo.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "loanbillno":
                    drawLoanBill();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawLoanBill() {
        OperateOption option = OperateOption.create();
        // Loans with any of the three listed repayment ways are excluded. The filter travels as a
        // serialized string under the option variable instBillfilter, so the draw operation must
        // read it by that name.
        QFilter instBillfilter = new QFilter("repaymentway", QCP.not_in, new String[]{RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue()});
        option.setVariableValue("instBillfilter", instBillfilter.toSerializedString());
        String formId = getView().getFormShowParameter().getFormId();
        // The enterprise-loan and investment forms draw through draworg and the bond form through
        // drawbond. Any other form id falls back to drawbank.
        if ("cfm_preinterestbill_e".equals(formId) || "cim_preinterestbill".equals(formId)) {
            getView().invokeOperation("draworg", option);
        } else if ("cfm_preinterestbill_bond".equals(formId)) {
            getView().invokeOperation("drawbond", option);
        } else {
            getView().invokeOperation("drawbank", option);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill starts with no organization and today's business date. The date is later
        // replaced when prestenddate is set.
        this.getModel().setValue("org", null);
        this.getModel().setValue("bizdate", DateUtils.getCurrentDate());
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("cfm_preinterestbill_bond".equals(formId)) {
            // Only the bond form presets the loan type; other forms leave it as the model default.
            this.getModel().setValue("loantype", LoanTypeEnum.BOND.getValue());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long preInstId = (Long) this.getModel().getValue("id");
        if (EmptyUtil.isNoEmpty(preInstId)) {
            // An ai_daptracker record whose sourcebillid equals this bill's id is taken as
            // evidence that a voucher exists.
            QFilter sourcebillFilter = new QFilter("sourcebillid", QCP.equals, preInstId);
            String recordStatus = (String) getModel().getValue("recordstatus");
            boolean isHasVoucher = TmcDataServiceHelper.exists("ai_daptracker", new QFilter[]{sourcebillFilter});
            // The status is corrected in both directions and saved at once. For example, a tracker
            // record with status NORECORD becomes ALRECORD. When status and tracker already agree,
            // nothing is saved.
            if (isHasVoucher && RecordStatusEnum.NORECORD.getValue().equals(recordStatus)) {
                this.getModel().setValue("recordstatus", RecordStatusEnum.ALRECORD.getValue());
                SaveServiceHelper.save(new DynamicObject[]{getModel().getDataEntity()});
            } else if (!isHasVoucher && RecordStatusEnum.ALRECORD.getValue().equals(recordStatus)) {
                this.getModel().setValue("recordstatus", RecordStatusEnum.NORECORD.getValue());
                SaveServiceHelper.save(new DynamicObject[]{getModel().getDataEntity()});
            }
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        String confirmStatus = dataEntity.getString("confirmstatus");
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // The buttons show only when the form was opened with a "confirm" parameter and the bill
        // is still waiting for confirmation. This repeats the same rule from beforeBindData.
        boolean showWaitConfirm = customParams.containsKey("confirm") && ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus);
        this.getView().setVisible(showWaitConfirm, new String[]{"bar_confirm", "bar_returnback"});
        updateCorrectControl();
        setEntryColumnVisibleForSofr();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("calinterest".equals(operateKey)) {
            String formId = this.getView().getFormShowParameter().getFormId();
            // The data source only selects which resource set supplies the messages. The bond form
            // uses BOND, and every other form uses CFM.
            String dataSource = DataSourceEnum.CFM.getValue();
            if ("cfm_preinterestbill_bond".equals(formId)) {
                dataSource = DataSourceEnum.BOND.getValue();
            }
            // The checks run in a fixed order: loan bill, start date, end date. Only the first
            // missing field is reported, and the operation is cancelled.
            if (EmptyUtil.isEmpty(getModel().getValue("loanbillno"))) {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource(dataSource).getIbMustChooseloanno());
                args.setCancel(true);
                return;
            }
            if (EmptyUtil.isEmpty(getModel().getValue("prestartdate"))) {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource(dataSource).getIbMustChoosePreDate());
                args.setCancel(true);
                return;
            }
            if (EmptyUtil.isEmpty(getModel().getValue("prestenddate"))) {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource(dataSource).getIbMustChoosePreEndDate());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        if ("calinterest".equals(operateKey) && opResult.isSuccess()) {
            // updateView reloads the form so the values produced by calinterest appear.
            this.getView().updateView();
        }
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // These status-changing operations refresh the bill so fields and toolbar visibility
            // reflect the new status.
            switch (operateKey) {
                case "submit":
                case "unsubmit":
                case "audit":
                case "unaudit":
                    getView().invokeOperation("refresh");
                    break;
                case "businessconfirm":
                case "cancelconfirm":
                    // The confirm operations also show an explicit success message before
                    // refreshing.
                    getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BusinessConfirmInitPlugin_5", "tmc-cfm-formplugin"));
                    getView().invokeOperation("refresh");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Only the first change in the set is used for both cases below.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (fieldKey) {
            case "prestenddate":
                Date prestenddate = (Date) getModel().getValue("prestenddate");
                // Clearing the end date does nothing. Only a non-empty date resets the data.
                if (EmptyUtil.isNoEmpty(prestenddate)) {
                    // bizdate is derived from the new end date through DateUtils.getLastDay with
                    // offset 1. Any earlier interest result no longer matches the period, so the
                    // entry rows and both amounts are cleared and calinterest must run again.
                    this.getModel().setValue("bizdate", DateUtils.getLastDay((Date) newValue, 1));
                    this.getModel().deleteEntryData("entrys");
                    this.getModel().setValue("predictpreinstamt", 0);
                    this.getModel().setValue("actpreinstamt", 0);
                }
                break;
            case "actpreinstamt":
                // The remaining write-off amount mirrors the actual amount. For example, setting
                // actpreinstamt to 1,000 sets nowriteoffamt to 1,000.
                this.getModel().setValue("nowriteoffamt", e.getChangeSet()[0].getNewValue());
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (StringUtils.equals("bar_returnback", itemKey)) {// 退回
            backOp();// 执行退回操作
        }
    }

    // 退回
    private void backOp() {
        // The reason is collected in a separate non-modal form. Its callback id "cfm_confirm_back"
        // is what closedCallBack matches on.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cfm_confirm_back");// 退回原因页面
        // closedCallBack later loads the bill by the billid found in the returned data.
        showParameter.setCustomParam("billid", this.getModel().getValue("id"));
        showParameter.setCustomParam("businesstype", this.getView().getEntityId());
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "cfm_confirm_back"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // 退回回调
        if (StringUtils.equals(e.getActionId(), "cfm_confirm_back")) {
            Map<String, Object> data = (Map<String, Object>) e.getReturnData();
            // Null return data means the reason form closed without returning anything, so nothing
            // happens.
            if (null != data) {
                String entityName = this.getView().getEntityId();
                // The bill is reloaded from the database by the view's entity type, so "back" runs
                // on the stored state rather than the form's copy.
                DynamicObject[] load = BusinessDataServiceHelper.load(new Object[]{data.get("billid")},
                        MetadataServiceHelper.getDataEntityType(entityName));
                if (EmptyUtil.isEmpty(load)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("操作的数据已被删除，请检查。", "BusinessConfirmPlugin_0", "tmc-cfm-formplugin"));
                    return;
                }

                for (DynamicObject dynamicObject : load) {
                    dynamicObject.set("returnreason", String.valueOf(data.get("reason")));
                }
                OperationResult result = OperationServiceHelper.executeOperate("back", entityName, load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                // Each error or validation message is joined with line breaks. When none exists,
                // the result's own message is shown instead.
                if (!result.isSuccess()) {
                    List<String> errorMessages = new ArrayList<>(errorInfos.size());
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        errorMessages.add(iOperateInfo.getMessage());
                    }
                    if (!errorMessages.isEmpty()) {
                        this.getView().showErrorNotification(String.join("\n", errorMessages));
                    } else {
                        this.getView().showErrorNotification(result.getMessage());
                    }
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("退回成功。", "BusinessConfirmPlugin_1", "tmc-cfm-formplugin"));
                    getView().invokeOperation("refresh");
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = getModel().getDataEntity();
        String status = dataEntity.getString("billstatus");
        String dataSource = dataEntity.getString("datasource");
        String confirmStatus = dataEntity.getString("confirmstatus");
        // Cancel-confirm is hidden by default and shown only when every condition below holds.
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_cancelconfirm"});

        // 取父页面失败时只记录日志
        IFormView parentView = null;
        // A failure here is only logged. parentView stays null, so cancel-confirm stays hidden.
        try {
            parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        } catch (Exception e1) {
            logger.error(String.format("getViewNoPlugin() error:%s", e1.getMessage()));
        }
        if (parentView != null) {
            String parentFormId = parentView.getEntityId();
            if ("bos_list".equals(parentFormId) && ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)
                    && BillStatusEnum.AUDIT.getValue().equals(status)) {
                String entityName = getModel().getDataEntityType().getName();// 当前实体
                // The button shows only across modules. For example, an INVEST-sourced bill opened
                // in a cfm entity qualifies, and so does a CFM-sourced bill opened in a cim
                // entity.
                if ((DataSourceEnum.INVEST.getValue().equals(dataSource) && entityName.startsWith("cfm")) ||
                        (DataSourceEnum.CFM.getValue().equals(dataSource) && entityName.startsWith("cim"))) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_cancelconfirm"});
                }
            }
        }
        String formId = getView().getFormShowParameter().getFormId();
        if (BillStatusEnum.AUDIT.getValue().equals(status)) {// 已审核
            // For an audited bill, CFM-sourced bills can be unaudited only from the
            // enterprise-loan form, and INVEST-sourced bills only from the investment form.
            if (DataSourceEnum.CFM.getValue().equals(dataSource)) {// 数据来源贷款 只有企业放款单的预提单才可以反审核
                if ("cfm_preinterestbill_e".equals(formId)) {// 企业放款单预提单 可以反审核
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
                } else {// 其他页面打开 不可以反审核
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unaudit"});
                }
            } else if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {// 数据来源融通资金只有证券化预提单才可以反审核
                if ("cim_preinterestbill".equals(formId)) {// 证券化预提单 可以反审核
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
                } else {// 其他页面打开 不可以反审核
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unaudit"});
                }
            } else {
                // Audited bills from any other data source always show unaudit.
                this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
            }
        }
        if (BillStatusEnum.SUBMIT.getValue().equals(status)) {// 已提交
            // Unsubmit is only ever made visible here; this method never hides it.
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unsubmit"});
        }

        // 待确认
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        boolean showWaitConfirm = customParams.containsKey("confirm") && ConfirmStatusEnum.WAITCONFIRM.getValue().equals(confirmStatus);
        this.getView().setVisible(showWaitConfirm, new String[]{"bar_confirm", "bar_returnback"});
    }

    private void updateCorrectControl() {
        String operateType = (String) getModel().getValue("operatetype");
        // Only the supplement type relabels the write-off panel caption. Other types keep the
        // caption from the form metadata.
        if (PreIntOperateTypeEnum.isSupInt(operateType)) {
            Map<String, Object> controlMap = new HashMap<>(4);
            controlMap.put("text", ResManager.getLocaleString("冲正", "PreInterestBillEdit_0", "tmc-cfm-formplugin"));
            this.getView().updateControlMetadata("writeoffpanelap", controlMap);
        }
    }

    /**
     * 按来源贷款是否SOFR利率设置分录列可见性
     */
    private void setEntryColumnVisibleForSofr() {
        Long loanId = (Long) getModel().getValue("sourcebillid");
        boolean isSofrRate = false;
        if (EmptyUtil.isNoEmpty(loanId)) {
            // Only the issofrrate flag is loaded. A missing loan bill counts as not SOFR.
            DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle("cfm_loanbill", "issofrrate", new QFilter[]{new QFilter("id", QCP.equals, loanId)});
            isSofrRate = null != loanBillDO && loanBillDO.getBoolean("issofrrate");
        }
        // The seven SOFR columns are shown only for SOFR loans. They are hidden otherwise,
        // including when the bill has no source loan.
        this.getView().setVisible(isSofrRate,
                new String[]{"confirmratedate", "lookdays", "floatrate", "floatint", "totalint", "lasttotalint", "curtotalint"
                });
    }

}
