/*
 * Form plugin for the repayment plan tab of a loan bill. It checks operations before they run,
 * opens follow-up forms after they succeed, and keeps required-field rules in step with the chosen
 * repayment way. beforeDoOperation sends submit, plan maintenance and change to checks that cancel
 * the operation and show a tip when they fail. afterDoOperation opens the plan form or the apply
 * form only when the operation result reports success. The plan form is opened with a close
 * callback, and closedCallBack uses that callback to refresh the bill. The repay account picker is
 * filtered by the bill's org and currency through the listener registered in registerListener.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.LoanBillApplyFormHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 还款计划页签插件
 */
public class RepaymentPlanTabPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control key must be "repayaccount"; registering this plugin here is what routes that
        // picker's events to beforeF7Select below.
        BasedataEdit repayAccount = this.getControl("repayaccount");
        repayAccount.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // An operation whose option variable stop_beforeDoOperation holds the string "true" skips
        // every check in this plugin.
        if (Boolean.TRUE.toString().equals(formOperate.getOption().getVariables().get("stop_beforeDoOperation")))
            return;

        // If an earlier handler already cancelled the operation, no further checks or tips are
        // added.
        if (args.isCancel())
            return;
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "submit":
                // Submit checks apply only to the bond loan form; see validateWhenPepertual.
                validateWhenPepertual(args);
                break;
            case "repaymentsc":
            case "updateinstplan":
                // 维护还款/付息计划前的业务校验
                volidRepayInstPlanOp(args, operateKey);
                DynamicObject loanBill = this.getModel().getDataEntity();
                // 债券及 Fl 来源的单据不做计划参数校验
                String dataSource = loanBill.getString("datasource");
                if (DataSourceEnum.isBond(dataSource) || DataSourceEnum.isFl(dataSource))
                    return;

                // The helper receives args so it can cancel the operation itself.
                LoanBillApplyFormHelper.validateCfmPlanParam(args, this.getView(), loanBill);

                break;
            case "change":
                // Change proceeds only when the helper reports that an apply form can be opened
                // for this bill id; otherwise it is cancelled here.
                if (!LoanBillApplyFormHelper.isOpenApplyForm(this.getView(), this.getModel().getDataEntity().getLong("id"))) {
                    args.setCancel(true);
                }
                break;
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Running after binding makes the must-input rules match the repayment way that was
        // loaded.
        this.validateRepaymentWay();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldName = evt.getProperty().getName();
        switch (fieldName) {
            case "repayaccount":
                // Only the repay account field gets a filter; pickers for other fields are left
                // unchanged.
                this.setRepayAccountFilter(evt);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "repaymentway":
                // This method only registers must-input fields for the new value and does not
                // clear fields registered earlier.
                this.validateRepaymentWay();
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "repaymentsc":
            case "updateinstplan":
                // The plan form opens only when an operation result exists and reports success.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    // repaymentsc passes true and updateinstplan passes false, and the helper uses
                    // that flag to pick which plan view to open.
                    this.repayInstPlanShowForm("repaymentsc".equals(operateKey));
                }
                break;
            case "checkinterest":
                // The interest detail card opens without checking the operation result.
                this.checkinterestShowForm();
                break;
            case "change":
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    // Opens the apply form for the current form id and the bill's primary key once
                    // change succeeds.
                    LoanBillApplyFormHelper.openApplyForm(this.getView(), this.getView().getFormShowParameter().getFormId(), this.getModel().getDataEntity().getPkValue());
                }
                break;
        }

    }

    /**
     * 还款方式为等额本息,等额本金,定本等息时不可维护计划;
     * 维护付/收息计划时还校验结清状态、计息模型及利率
     */
    private void volidRepayInstPlanOp(BeforeDoOperationEventArgs e, String operateKey) {
        String repaymentWay = (String) this.getModel().getValue("repaymentway");
        // Any of these three ways blocks both plan operations, before the operation-specific
        // checks below.
        List<String> noOpPlanWays = Lists.newArrayList(RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue());
        if (noOpPlanWays.contains(repaymentWay)) {
            String dataSource = (String) this.getModel().getValue("datasource");
            // The tip text comes from a resource chosen by the bill's datasource, so the wording
            // can differ by source.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            this.getView().showTipNotification(bizResource.getLbRepaymentplan_OpError());
            e.setCancel(true);
            return;
        }
        // The remaining checks apply only to interest plan maintenance, and each one stops at the
        // first failure.
        if ("updateinstplan".equals(operateKey)) {
            // 已结清的不可进行付/收息计划
            if (DrawTypeEnum.CLOSEOUT.getValue().equals(this.getModel().getValue("drawtype"))) {
                this.getView().showTipNotification(ResManager.loadKDString("该条数据业务状态为已结清,不能进行该操作。", "LoanBillList_01", "tmc-cfm-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // 模型为不计息的，不能维护付/收息计划
            DynamicObject productDO = (DynamicObject) this.getModel().getValue("productfactory");
            // An empty productfactory skips this check; only a model whose iscallint is false
            // blocks the operation.
            if (EmptyUtil.isNoEmpty(productDO) && !productDO.getBoolean("iscallint")) {
                this.getView().showTipNotification(ResManager.loadKDString("模型为不计息,不能维护付/收息计划。", "RepaymentPlanTabPlugin_04", "tmc-cfm-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // 非浮息，利率为空的，不能维护付/收息计划
            if (!InterestTypeEnum.FLOAT.getValue().equals(this.getModel().getValue("interesttype"))
                    && EmptyUtil.isEmpty(this.getModel().getValue("loanrate"))) {
                String tips = ResManager.loadKDString("利率为0,不能维护付/收息计划。", "RepaymentPlanTabPlugin_03", "tmc-cfm-formplugin", new Object[0]);
                // Bond loans get their own message in place of the general one.
                if (LoanTypeEnum.BOND.getValue().equals(this.getModel().getValue("loantype")))
                    tips = ResManager.loadKDString("固定息票率为0,不能维护付息计划。", "RepaymentPlanTabPlugin_05", "tmc-cfm-formplugin", new Object[0]);
                this.getView().showTipNotification(tips);
                e.setCancel(true);
                return;
            }
        }
    }

    private void validateRepaymentWay() {

        DynamicObject loanBill = this.getModel().getDataEntity();
        String repaymentWay = loanBill.getString("repaymentway");
        // 以下还款方式时，分期计划必录
        List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue());
        // Any of these five ways makes stageplan required.
        if (repayWays.contains(repaymentWay)) {
            TmcViewInputHelper.registerMustInput(this.getView(), new String[]{"stageplan"});
        }
        // 非等额本息时，展期提款金额必录
        if (!RepaymentWayEnum.debx.getValue().equals(repaymentWay)) {
            TmcViewInputHelper.registerMustInput(this.getView(), new String[]{"exdrawamount"});
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        // This action id is the one set in repayInstPlanShowForm, so closing either plan form
        // refreshes the bill.
        if (StringUtils.equals("repaymentsc", actionId)) {
            this.getView().invokeOperation("refresh");
        } else if ("cfm_rateadjust_callback".equals(e.getActionId())) {
            if (EmptyUtil.isNoEmpty(returnData)) {
                this.getView().invokeOperation("refresh");
            }
        }
    }

    private void checkinterestShowForm() {

        IDataModel model = this.getModel();
        // Uses the row that currently has focus in interest_entry.
        DynamicObject interest_entry = model.getEntryEntity("interest_entry")
                .get(model.getEntryCurrentRowIndex("interest_entry"));
        Map<String, Object> param = new HashMap<>();
        // The issofrrate flag chooses between the two interest detail cards.
        if (this.getModel().getDataEntity().getBoolean("issofrrate")) {
            param.put("formId", "cfm_intcaldetailsofrcard");
        } else {
            param.put("formId", "cfm_intcaldetailcard");
        }

        // The card gets the bill id and the selected interest row id through its custom
        // parameters.
        param.put("loanBillId", this.getModel().getDataEntity().getPkValue());
        param.put("interestEntryId", interest_entry.getPkValue());
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);

    }

    private void repayInstPlanShowForm(boolean isRepay) {

        // The same action id is used for both plan kinds, so closedCallBack handles them the same
        // way.
        CloseCallBack closeCallBack = new CloseCallBack(this, "repaymentsc");
        BillShowParameter param = new BillShowParameter();
        param.setPkId(this.getModel().getDataEntity().getPkValue());
        param.setFormId(CfmBillCommonHelper.getRePayInstPlanView(this.getView(), isRepay));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The bill is opened in view bill status while the form status is edit.
        param.setBillStatus(BillOperationStatus.VIEW);
        param.setStatus(OperationStatus.EDIT);
        param.setCloseCallBack(closeCallBack);
        this.getView().showForm(param);

    }

    /**
     * 过滤还款账户
     */
    private void setRepayAccountFilter(BeforeF7SelectEvent evt) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Without both org and currency, no filter is added and the picker keeps its default list.
        if (EmptyUtil.isAnyoneEmpty(org, currency)) {
            return;
        }
        // Starts from the org's bank account filter, then narrows it to normal accounts in the
        // bill currency.
        QFilter qFilter = TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id"));
        qFilter.and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        // Currency is compared through fbasedataid, the id of the currency base data on the
        // account.
        qFilter.and("currency.fbasedataid", "=", currency.getPkValue());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // The filter is added to the list's existing filters rather than replacing them.
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 债券借款单提交时校验利率范围，以及设置加点时利率加点数分录的加点数
     */
    private void validateWhenPepertual(BeforeDoOperationEventArgs args) {
        // Any form other than cfm_loanbill_bond skips these submit checks.
        if (!StringUtils.equals("cfm_loanbill_bond", this.getView().getFormShowParameter().getFormId()))
            return;

        LoanBillFormHelper.validateRateRangeLimit(args, this.getView(), this.getModel());
        // A failed rate range check ends here, so the plus-point checks below do not add a second
        // tip.
        if (args.isCancel())
            return;

        // The value is cast and unboxed to a primitive boolean, so issetpluspoint must hold a
        // value.
        boolean isPerpetual = (boolean) this.getModel().getValue("issetpluspoint");
        if (isPerpetual) {
            DynamicObjectCollection plusPointEntry = this.getModel().getEntryEntity("condition_entry_er");
            long notNullNum = plusPointEntry.stream().filter(r -> EmptyUtil.isNoEmpty(r.getBigDecimal("pluspoint_er"))).count();
            // Submit is blocked only when the entry has more than one row and none of them has a
            // plus point: three empty rows cancel, a single empty row passes.
            if (EmptyUtil.isNoEmpty(plusPointEntry) && plusPointEntry.size() > 1 && notNullNum == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("利率加点数分录的加点数未录入，请重新填写。", "BondLoanBillEdit_24",
                        "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Runs only after the plus-point check above has passed.
            this.setVariForSubmitOp(args);
        }
    }

    /**
     * 利率重置分录将变更时，提示先保存再录入加点数，并取消提交
     */
    private void setVariForSubmitOp(BeforeDoOperationEventArgs args) {
        boolean isPerpetual = (boolean) this.getModel().getValue("issetpluspoint");
        // When the helper reports that the data has changed, submit is cancelled so the user saves
        // first and then re-enters the plus points.
        if (isPerpetual && LoanBillFormHelper.judgeDataIsChanged(this.getModel())) {
            this.getView().showTipNotification(ResManager.loadKDString("利率重置分录将变更，利率加点数分录的加点数也将清空，请先保存后重新录入加点数。",
                    "BondLoanBillEdit_29", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }

    }
}
