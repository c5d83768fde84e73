/*
 * Lets a user pick an existing loan bill and maintain its interest plan rows (interest_entry),
 * either by hand or by automatic recalculation. The loanbill text field opens a filtered bill list
 * (openLoanBill), and closedCallBack loads the chosen bill into the model. Switching off manual
 * mode and running calinstplan both go through a Yes/No confirm. Its callback id sends
 * confirmCallBack back into calinstplan with the ispassVoid flag, which lets beforeDoOperation
 * pass. afterDoOperation then rewrites the rows through reCalInstPlanAndSetVal and reapplies the
 * locks. Row hooks fill defaults into new rows and refuse to delete settled rows.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.LoanBillApplyFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Serves several interest-plan forms; formId and entity id checks pick the form-specific rules.
 */
public class LoanInstPlanModifyPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {


    /**
     * Used only to log the list filter built in openLoanBill.
     */
    private static final Log logger = LogFactory.getLog(LoanInstPlanModifyPlugin.class);

    /**
     * The loanbill field is a text box whose click opens the bill list rather than a lookup, so it
     * needs a click listener. Each control is checked first, so a form without one of them is
     * tolerated.
     */
    @Override
    public void registerListener(EventObject e) {
        TextEdit loanBillNumber = this.getControl("loanbill");
        if (EmptyUtil.isNoEmpty(loanBillNumber)) {
            loanBillNumber.addClickListener(this);
        }
        BasedataEdit intAccount = this.getControl("intaccount");
        if (EmptyUtil.isNoEmpty(intAccount)) {
            intAccount.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Starts a new form with no bill chosen and without firing data-changed handling.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loanbill", null);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 控制还款计划维护的按钮
        CfmBillCommonHelper.setRepayIntPlanBotnVisable(this.getView());
        // The form id decides which fields are marked required, because the plugin is shared
        // across forms.
        String formId = this.getView().getFormShowParameter().getFormId();
        // 计息日期及本期计息金额设置为必填项
        if ("ifm_loanbill_repayplan_l".equals(formId)) {
            CfmBillCommonHelper.setSignMustInput(this.getView(), Boolean.TRUE, new String[]{"interesdate", "interestcalamount"});
        }
        if ("ifm_loanbill_intplan".equals(formId)) {
            CfmBillCommonHelper.setSignMustInput(this.getView(), Boolean.TRUE, new String[]{"loanbill"});
        }



        // Once a bill is loaded, the model is that bill, so the display-only loanbill field is
        // filled from its own billno.
        if (OperationStatus.ADDNEW != getView().getFormShowParameter().getStatus()) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loanbill", this.getModel().getValue("billno"));
        }

        // 根据收息状态控制分录是否可编辑
        setCanEditByIntState();

        // 编辑的情况下，借款单不允许编辑
        if (OperationStatus.EDIT == this.getView().getFormShowParameter().getStatus()) {
            // In edit mode the bill is fixed; picking another would reload the whole model in
            // closedCallBack.
            this.getView().setEnable(Boolean.FALSE, "loanbill");
        }

        // 如果满足按参数计息计划，不可维护计息计划
        if (LoanBillApplyFormHelper.validateCfmPlanParam(this.getModel().getDataEntity())) {
            this.getView().setEnable(Boolean.FALSE, "bar_instplansave");
        }
    }

    /**
     * Limits the interest-account picker by account class. It uses "I" when the creditor type
     * equals the settlement-centre value, otherwise "B", including when creditortype is null.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        if ("intaccount".equals(propName)) {
            String creditorType = (String) this.getModel().getValue("creditortype");
            String acctClassify = StringUtils.equals(creditorType, CreditorTypeEnum.SETTLECENTER.getValue()) ? "I" : "B";
            ListShowParameter showParameter = (ListShowParameter) args.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("acctclassify", "=", acctClassify));
        }
    }

    /**
     * 提示确认框
     */
    private void showConfirmTip(String flag) {
        // The callback id carries the flag, e.g. "handinstplan" becomes
        // "handInstPlan_callBackId_handinstplan", which is the literal that confirmCallBack
        // switches on.
        this.getView().showConfirm(CfmFormResourceEnum.LoanInstPlanModifyPlugin_01.loadKDString(),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(String.format("handInstPlan_callBackId_%s", flag), this));
    }

    /**
     * 根据收息状态控制分录是否可编辑
     */
    private void setCanEditByIntState() {
        // Runs on bind and again after calinstplan rewrites the rows, so the locks always match
        // the current intstate values.
        DynamicObject loanBill = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = loanBill.getDynamicObjectCollection("interest_entry");
        for (int i = 0, size = entrys.size(); i < size; i++) {
            DynamicObject repayPlan = entrys.get(i);
            // Rows with intstate 1 (settled) lose edit rights on all their plan fields.
            if (repayPlan.getInt("intstate") == 1) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"interesdate",
                        "interestcalamount", "instdescription", "intaccount", "intstartdate",
                        "intenddate", "intstate", "intway"});
            }
            // For a bill that LoanBillHelper.isYkx accepts, a first row whose intway is prepaid
            // interest keeps only its interest date locked.
            if (LoanBillHelper.isYkx(loanBill) && i == 0 && LoanBillHelper.isPrePayint(repayPlan.getString("intway"))) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"interesdate"});
            }
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Validates user input before it reaches the model. Only the manual-plan checkbox and the
        // interest date are checked here.
        String key = ((Control) e.getSource()).getKey();
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        switch (key) {
            case "handinstplan":
                handinstPlanBeforePost(e, rowIndex, (boolean) value);
                break;
            case "interesdate":
                interestBeforePost(e, rowIndex, value);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and the first failure cancels the postback: the general repayment-date
     * check, then the settled-row limit, then the Ykx-specific check. A null value skips all
     * checks.
     */
    private void interestBeforePost(BeforeFieldPostBackEvent e, int rowIndex, Object value) {
        if (value == null) {
            return;
        }
        String dateFormat = ((DateEdit) this.getControl("interesdate")).getFormatString();
        // Parses with the control's own display format so the string from the client converts
        // reliably.
        Date repaymentDate = DateUtils.stringToDate(value.toString(), dateFormat);
        String volidRepayDateResult = LoanBillFormHelper.getVolidRepayDateResult(this.getModel(), repaymentDate);
        if (EmptyUtil.isNoEmpty(volidRepayDateResult)) {
            showInterestDateNotification(e, rowIndex, volidRepayDateResult);
            return;
        }
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("interest_entry");
        // Takes the latest date among settled rows. With no settled rows the result is null and
        // the limit check is skipped.
        Date maxInterestDate = entrys.stream().filter(b -> b.getInt("intstate") == 1)
                .map(b -> b.getDate("interesdate")).max(Date::compareTo).orElse(null);
        // The comparison includes equality: if the settled rows hold dates D1 < D2, entering D2
        // itself is rejected, and only a date after D2 passes.
        if (maxInterestDate != null && repaymentDate.compareTo(maxInterestDate) <= 0) {
            showInterestDateNotification(e, rowIndex, CfmFormResourceEnum.LoanInstPlanModifyPlugin_06.loadKDString(DateUtils.formatString(maxInterestDate, dateFormat)));
            return;
        }
        String error = LoanBillFormHelper.checkForYkx(this.getModel(), repaymentDate);
        if (EmptyUtil.isNoEmpty(error)) {
            showInterestDateNotification(e, rowIndex, error);
        }
    }

    /**
     * Cancelling keeps the old model value; updateView then redraws that cell so the client drops
     * the rejected input.
     */
    private void showInterestDateNotification(BeforeFieldPostBackEvent e, int rowIndex, String error) {
        e.setCancel(true);
        this.getView().showTipNotification(error);
        this.getView().updateView("interesdate", rowIndex);
    }

    /**
     * Turning manual mode on requires a chosen bill, otherwise the checkbox is reverted. Turning
     * it off is not cancelled. When rows exist, the user is asked whether to regenerate, and
     * confirmCallBack handles the answer.
     */
    private void handinstPlanBeforePost(BeforeFieldPostBackEvent e, int rowIndex, boolean isHandin) {
        if (isHandin) {
            String error = checkLoanBillNotEmpty();
            if (EmptyUtil.isNoEmpty(error)) {
                e.setCancel(true);
                this.getView().showTipNotification(error);
                this.getView().updateView("handinstplan", rowIndex);
            }
        } else if (!this.getModel().getEntryEntity("interest_entry").isEmpty()) {
            showConfirmTip("handinstplan");
        }
    }

    /**
     * 借款单号不能为空
     */
    private String checkLoanBillNotEmpty() {
        if (EmptyUtil.isEmpty(this.getModel().getValue("loanbill"))) {
            LocaleString loanBillno = CfmBillCommonHelper.getDisPlayPropName(this.getModel(), "loanbill");
            if (this.getView().getEntityId().equals("cim_invest_loanbill")) {
                return CfmFormResourceEnum.RepaymentPlanModifyPlugin_3.loadKDString();
            }
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_03.loadKDString(loanBillno);
        }
        return null;
    }

    /**
     * Both Yes paths rerun calinstplan with ispassVoid "true". Without that flag,
     * beforeDoOperation would show the same confirm again. Answering No after clearing manual mode
     * sets the checkbox back to true. No on calinstplan leaves that operation cancelled.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "handInstPlan_callBackId_handinstplan":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("ispassVoid", "true");
                    this.getView().invokeOperation("calinstplan", option);
                } else {
                    this.getModel().setValue("handinstplan", Boolean.TRUE);
                }
                break;
            case "handInstPlan_callBackId_calinstplan":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("ispassVoid", "true");
                    this.getView().invokeOperation("calinstplan", option);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Negative row indexes are skipped; every real new interest row gets its defaults.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if ("interest_entry".equals(entryName)) {
            for (RowDataEntity row : e.getRowDataEntities()) {
                int index = row.getRowIndex();
                if (index >= 0) {
                    newScheduleEntry(index);
                }
            }
        }
    }

    /**
     * Any protected row among the selected ones cancels the whole delete. The loop keeps going, so
     * each blocked row can show its own tip.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        if ("interest_entry".equals(entryName)) {
            for (int index : e.getRowIndexs()) {
                // intstate is read as a String here and compared with "1", the same settled state
                // that setCanEditByIntState reads as an int.
                String repayState = (String) this.getModel().getValue("intstate", index);
                if ("1".equals(repayState)) {
                    String ispayIntStatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "intstate");
                    this.getView().showTipNotification(CfmFormResourceEnum.LoanInstPlanModifyPlugin_05.loadKDString(ispayIntStatePropName));
                    e.setCancel(true);
                }
                DynamicObject loanBill = this.getModel().getDataEntity(false);
                String intWay = (String) this.getModel().getValue("intway", index);
                // Mirrors the lock in setCanEditByIntState: a Ykx bill's first prepaid-interest
                // row cannot be removed.
                if (LoanBillHelper.isYkx(loanBill) && index == 0 && LoanBillHelper.isPrePayint(intWay)) {
                    this.getView().showTipNotification(CfmFormResourceEnum.LoanInstPlanModifyPlugin_07.loadKDString());
                    e.setCancel(true);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // Only the loanbill text field opens anything; other clickable controls fall through.
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "loanbill":
                    //选择借款单
                    openLoanBill();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The bill check runs before the operation key is read, so any operation that reaches this
        // hook is blocked while no bill is chosen.
        String error = checkLoanBillNotEmpty();
        if (EmptyUtil.isNoEmpty(error)) {
            args.setCancel(true);
            this.getView().showTipNotification(error);
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "calinstplan":
                Boolean isHandinstPlan = (Boolean) this.getModel().getValue("handinstplan");
                // In automatic mode a first calinstplan call is stopped and replaced by a confirm.
                // The rerun from confirmCallBack carries ispassVoid "true" and passes. In manual
                // mode no confirm is shown.
                if (!"true".equals(formOperate.getOption().getVariableValue("ispassVoid", ""))
                        && !isHandinstPlan) {
                    showConfirmTip(operateKey);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        switch (operateKey) {
            // A successful save reloads the form, so the grid shows stored values.
            case "instplansave":
                if (operationResult != null && operationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "calinstplan":
                if (operationResult != null && operationResult.isSuccess()) {
                    // Recalculation happens client-side after the operation succeeds, in whichever
                    // mode the checkbox now shows, and the row locks are then refreshed.
                    reCalInstPlanAndSetVal((Boolean) this.getModel().getValue("handinstplan"));
                    setCanEditByIntState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            // Clearing the settlement plan is undone by writing back the previous value without
            // data-changed events. Any non-null change regenerates the interest rows.
            case "interestsettledplan":
                if (this.getModel().getValue("interestsettledplan") == null) {
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "interestsettledplan", e.getChangeSet()[0].getOldValue());
                } else {
                    // 结息参数变化后重新计算计息计划
                    reCalInstPlanAndSetVal((Boolean) this.getModel().getValue("handinstplan"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Manual mode builds one PlanCallResult per row. Prepaid-interest rows use the bill's
     * expiredate, and other rows use their own interest date. Those dates go to callIntPlanByHand.
     * Automatic mode lets callIntPlan derive the plan from the bill alone. Either result is
     * written back into the model's data entity, and the grid is redrawn.
     */
    private void reCalInstPlanAndSetVal(boolean isHand) {
        DynamicObject loanBill = this.getModel().getDataEntity(true);
        Pair<BigDecimal, List<IntBillExtInfo>> intBills = null;
        if (isHand) {
            // 校验
            DynamicObjectCollection entrys = (DynamicObjectCollection) this.getModel().getValue("interest_entry");
            // A row without an interest date aborts before any calculation, leaving the current
            // rows untouched.
            if (!checkEntrys(loanBill, entrys)) {
                return;
            }
            List<PlanCallResult> intPlanList = new ArrayList<>(entrys.size());
            // 手工维护的收息
            for (DynamicObject entry : entrys) {
                PlanCallResult callResult = new PlanCallResult();
                if (LoanBillHelper.isPrePayint(entry.getString("intway"))) {
                    callResult.setBizDate(loanBill.getDate("expiredate"));
                } else {
                    callResult.setBizDate(entry.getDate("interesdate"));
                }
                intPlanList.add(callResult);
            }
            // 按手工维护的计息日计算利息
            intBills = InterestCalcHelper.callIntPlanByHand(loanBill, intPlanList);
        } else {
            intBills = InterestCalcHelper.callIntPlan(loanBill);
        }
        LoanWriteBackHelper.loanBillWriteBack(intBills, this.getModel().getDataEntity(), false);
        this.getView().updateView("interest_entry");
    }

    private boolean checkEntrys(DynamicObject loanBill, DynamicObjectCollection instPlans) {
        // The message template comes from a resource chosen by the bill's datasource, so the
        // wording matches the bill's source.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
        for (int i = 0, size = instPlans.size(); i < size; i++) {
            DynamicObject rowLoanBill = instPlans.get(i);
            Date interesDate = rowLoanBill.getDate("interesdate");
            if (EmptyUtil.isEmpty(interesDate)) {
                // Stops at the first empty date and reports a 1-based row number; a blank third
                // row gives 3.
                this.getView().showErrorNotification(String.format(bizResource.getLbPreInstDateIsNotnull(), (i + 1)));
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化新增分录数据（收息状态为：未收息）
     */
    private void newScheduleEntry(int index) {
        // New rows take the header's accountbank as their interest account and start with intstate
        // "0". Both are set through the helper that skips property-change handling.
        DynamicObject accountBank = (DynamicObject) this.getModel().getValue("accountbank");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "intaccount", accountBank, index);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "intstate", "0", index);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // The action id matches the CloseCallBack set in openLoanBill; an empty return means the
        // list was closed without a choice.
        if ("loanbill".equals(e.getActionId()) && EmptyUtil.isNoEmpty(returnData)) {
            Object id = ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            ((IBillModel) this.getModel()).load(id);
            // The display field is set after load, because load replaces the data that held it.
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loanbill", ((ListSelectedRowCollection) returnData).get(0).getBillNo());
            this.getView().updateView();
        }
    }

    /**
     * Builds the bill-list filter in layers: bills whose drawtype is not CLOSEOUT, matching loan
     * types, the form's datasource with authorized orgs, excluded repayment ways, and a common
     * interest-plan filter. The list then opens with a callback tagged "loanbill".
     */
    private void openLoanBill() {
        Long userPK = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue());
        String loanType = (String) this.getModel().getValue("loantype");
        // A biztype custom parameter takes priority. It is split on commas, so "a,b" allows two
        // loan types. Without it, the current loantype is widened to its same-type group, and with
        // neither no loan-type filter is added.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("biztype")) {
            String bizType = (String) this.getView().getFormShowParameter().getCustomParam("biztype");
            String[] bizTypes = bizType.split(",");
            if (EmptyUtil.isNoEmpty(bizTypes)) {
                qFilter.and(new QFilter("loantype", "in", bizTypes));
            }
        } else if (EmptyUtil.isNoEmpty(loanType)) {
            qFilter.and(new QFilter("loantype", "in", BizTypeEnum.getSameTypeComb(loanType)));
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        // Org ids the current user may access for this app and entity under a fixed permission
        // item; they restrict the list below.
        List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK, appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        String billFormId = this.getView().getFormShowParameter().getFormId();
        // The investment form filters on creditorg, the others on org. A form id outside these
        // four gets neither a datasource nor an org filter.
        if ("cim_invest_loanb_intplan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.INVEST.getValue());
            qFilter.and(new QFilter("creditorg.id", "in", orgIdSet));
        } else if ("cfm_loanbill_bond_intplan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.BOND.getValue());
            qFilter.and(new QFilter("org.id", "in", orgIdSet));
        } else if ("ifm_loanbill_intplan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.IFM.getValue());
            qFilter.and(new QFilter("org.id", "in", orgIdSet));
        } else if ("cfm_loanbill_intplan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.CFM.getValue());
            qFilter.and(new QFilter("org.id", "in", orgIdSet));
        }
        List<String> repayWays = Arrays.asList(RepaymentWayEnum.debx.getValue(),
                RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue());
        // Bills using any of these three repayment ways never appear in the list.
        qFilter.and(new QFilter("repaymentway", "not in", repayWays));
        qFilter.and(CfmBillCommonHelper.getIntPlanFilter());
        ListShowParameter paramter = ShowFormHelper.createShowListForm(billFormId, false, 0, true);
        paramter.getListFilterParameter().setFilter(qFilter);
        logger.info("LoanInstPlanModifyPlugin filter:" + qFilter);
        CloseCallBack closeCallBack = new CloseCallBack(this, "loanbill");
        paramter.setCloseCallBack(closeCallBack);
        getView().showForm(paramter);
    }
}
