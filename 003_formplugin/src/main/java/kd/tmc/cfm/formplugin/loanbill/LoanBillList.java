/*
 * Drives the loan bill list. Show-parameter custom values such as biztype, loanbills, filter and
 * isquerydefault narrow the list query and seed the defaults of the filter panel. Before an
 * operation runs, beforeDoOperation dispatches on the operation key to validators, and each
 * validator cancels the operation through the event args when a check fails. After an operation
 * succeeds, afterDoOperation opens the follow-up form, pushes a bill or refreshes the list. Most
 * steps act on the single row returned by getSelectedId. The push to repayment and buyback path
 * also records the operation key in the page cache.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.cfm.formplugin.common.LoanBillApplyFormHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * @Description 放款单列表插件
 */
public class LoanBillList extends AbstractTmcBillBaseList {

    /**
     * Narrows the financing-variety picker in the filter panel. The view's business types decide
     * the finance source: loan or sl gives bank, and otherwise bond gives bond. Loan wins when
     * both are present because it is tested first. When neither applies, no source filter is
     * added. The leaf-only filter is added whenever the referenced entity matches, whatever the
     * business types are.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        if("cfm_financingvarieties".equals(args.getRefEntityId())){
            //叶子节点
            List<String> bizTypes = CommonBillFormHelper.getBizTypes(getView());
            if(bizTypes.contains("loan")||bizTypes.contains("sl")) {
                args.getQfilters().add(new QFilter("finsource", "=", "bank"));
            }else if(bizTypes.contains("bond")){
                args.getQfilters().add(new QFilter("finsource", "=", "bond"));
            }
            args.getQfilters().add(new QFilter("isleaf", "=", "1"));
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        //弹层与页签调整
        CfmBillCommonHelper.PreOpenPageDeal(e, true);
        // Runs after the parent handler and the page and tab adjustment, so the selected entity
        // set here is the last value applied before the form opens.
        dealDefaultSelectEntryView(e);
    }

    /**
     * @Description: 单据列表打开表单，默认打开信息录入界面
     */
    private void dealDefaultSelectEntryView(PreOpenFormEventArgs e){
        ListShowParameter fsp = (ListShowParameter) e.getFormShowParameter();
        if(EmptyUtil.isNoEmpty(fsp)) {
            String billFormId = fsp.getBillFormId();
            // The two list variants share the base bill entity, so cfm_loanbill_e_l becomes
            // cfm_loanbill. Any other bill form id is kept unchanged as the selected entity.
            if("cfm_loanbill_b_l".equals(billFormId) || "cfm_loanbill_e_l".equals(billFormId)) {
                billFormId = "cfm_loanbill";
            }
            fsp.setSelectedEntity(billFormId);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //过滤条件信息关联
        List<FilterColumn> filterFastList = args.getFilterContainerInitEvent().getFastFilterColumns();
        // loanbills is a comma-separated list of bill numbers. For example, "B1,B2" becomes two
        // default values on the billno fast filter. A blank or missing value leaves the fast
        // filters untouched.
        String loanbills = (String)formShowParameter.getCustomParam("loanbills");
        if (StringUtils.isNotBlank(loanbills)) {
            //快速过滤搜索框
            Object[] fastValues = loanbills.split(",");
            for (FilterColumn filterColumn : filterFastList) {
                if (filterColumn.getFieldName().equals("billno")) {
                    filterColumn.setDefaultValues(fastValues);
                }
            }
        }

        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        Object param = formShowParameter.getCustomParam("filter");
        if (null != param) {
            // Only the top-level property and value of the serialized filter are read. The
            // matching common column gets that value, with null turned into an empty string. Every
            // other common column has its default cleared, so the passed condition is the only
            // preset one.
            QFilter qfilter = QFilter.fromSerializedString(param.toString());
            String property = qfilter.getProperty();
            Object value = qfilter.getValue();
            for (FilterColumn filterColumn : filterColumnList) {
                CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
                if (commonFilter.getFieldName().equals(property)) {
                    commonFilter.setDefaultValue(value == null ? "" : value.toString());
                } else {
                    commonFilter.setDefaultValue(null);
                }
            }
        }
        // 业务日期按参数置空
        CommonFilterColumn bizDateFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "bizdate"))
                .findFirst()
                .orElse(null);
        // The bizdate column keeps its default unless isquerydefault is exactly "no". A missing
        // parameter or any other value leaves the default in place.
        if(bizDateFilterCol != null){
            String isquerydefault = (String)formShowParameter.getCustomParam("isquerydefault");
            if(null != isquerydefault && isquerydefault.equals("no")){
                bizDateFilterCol.setDefaultValue("");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 还款/计息计划按钮可见性
        CfmBillCommonHelper.setRepayIntPlanBotnVisable(this.getView());
        // 回购按钮是否显示
        setVisible();
    }

    public void setVisible() {
        //贷款与发行共用一个列表，发行才显示
        String billFormId = this.getBillFormId();
        // The loan and bond lists share this view, so the buyback button stays visible only when
        // the bill form id is cfm_loanbill_bond and is hidden for every other id.
        if (!"cfm_loanbill_bond".equals(billFormId)) {
            this.getView().setVisible(false, new String[]{"tblbuyback"});
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        String formId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        // The fl_receiptbill list receives none of the filters below.
        if (!StringUtils.equals(formId, "fl_receiptbill")) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            if(parameter.getCustomParams().containsKey("biztype")){
                String bizType = (String)parameter.getCustomParam("biztype");
                // For example, biztype "loan,bond" becomes the filter loantype in [loan, bond].
                // The filter is added only when the biztype key is present in the custom
                // parameters.
                String[] bizTypes = bizType.split(",");
                if(EmptyUtil.isNoEmpty(bizTypes)) {
                    e.getQFilters().add(new QFilter("loantype", "in", bizTypes));
                }
            }
            // ifm_ lists show only settle-center bills whose settle status is addnew or accept.
            // cfm_ and cim_ lists hide addnew. They also hide settle-center creditors unless the
            // CFM related-app setting is on. A form id with any other prefix gets only the biztype
            // and finance-lease filters.
            if (formId.startsWith("ifm_")) {
                QFilter qFilter = new QFilter("settlestatus", "in", Arrays.asList("addnew", "accept"));
                qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
                e.getQFilters().add(qFilter);
            } else if (formId.startsWith("cfm_") || formId.startsWith("cim_")) {
                e.getQFilters().add(new QFilter("settlestatus", "!=", "addnew"));
                if (!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
                    e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
                }
            }
            // 排除融资租赁合同
            e.getQFilters().add(new QFilter("loancontractbill.loantype", "!=", LoanTypeEnum.FINLEASE.getValue()));
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Forwards biztype to the bill form opened from a row, so that form receives the same
        // business types as the list.
        if(parameter.getCustomParams().containsKey("biztype")){
            String bizType = (String)parameter.getCustomParam("biztype");
            e.getParameter().getCustomParams().put("biztype", bizType);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 下推付款单校验
        CfmPush2PayFormOrListHelper.listPush2PayForwardValid(args, this.getView());
        switch (operateKey) {
            case "pushtorepaymentbill":
                checkPush2repaymentBill(args);
                break;
            case "buyback":
                checkBuyback(args);
                break;
            // Both plan operations need one selected bill. With no selection the operation is
            // cancelled before any load, because the steps below read fields from the loaded bill.
            case "repaymentsc"://生成计息计划和生成还款计划 校验一样
            case "updateinstplan":
                // 只校验列表勾选一条放款单单据，不用校验选中记录条数
                Long loanBillId = this.getSelectedId();
                if(EmptyUtil.isEmpty(loanBillId)){
                    args.setCancel(true);
                    return;
                }
                DynamicObject loanBill = LoanBillDAOHelper.getLoanBillBySelectId(loanBillId);
                volidRepayInstPlanOp(args, operateKey, loanBill);
                // 分层强制维护的参数信息
                String dataSource = loanBill.getString("datasource");
                // Bond and fl data sources return here, so they skip the plan-parameter validation
                // that every other data source goes through.
                if(DataSourceEnum.isBond(dataSource) || DataSourceEnum.isFl(dataSource)) return;
                LoanBillApplyFormHelper.validateCfmPlanParam(args, this.getView(), loanBill);
                break;
            case "pushbizdealbill":
                validatePush2SettleCenter(args);
                break;
            // 能取到放款单ID就放行
            case "rateadjustop":
            case "feeshare":
                // These two operations only need a selected id. The real work happens after a
                // successful run in afterDoOperation.
                loanBillId = this.getSelectedId();
                if (EmptyUtil.isEmpty(loanBillId)) {
                    args.setCancel(true);
                    return;
                }
                break;
            case "change":
                // 校验能否打开变更申请
                if(!LoanBillApplyFormHelper.isOpenApplyForm(this.getView(), this.getSelectedId() ) ){
                    args.setCancel(true);
                    return;
                }
                break;
            // Unlike the repayment-plan check, this one covers every selected row and does not
            // look at the repayment way.
            case "pushtointerestbill": //生成计息计划
                isOnWayApply(args);
                break;
            default:
                break;
        }
    }

    private void checkBuyback(BeforeDoOperationEventArgs args){
        // The investor-entry check runs first. The shared push-to-repayment checks run only when
        // it passes.
        if(!checkBuyBack(args)){
            return;
        }
        checkPush2repaymentBill(args);
    }

    /** 校验债券发行单是否存在投资人分录
     */
    private boolean checkBuyBack(BeforeDoOperationEventArgs args){
        // Returns false and cancels when nothing is selected, or when the bond query finds no
        // investor entry for the id. Returns true otherwise. The error text comes from the
        // resource built for an empty data-source key.
        Long selectedId = this.getSelectedId();
        if(EmptyUtil.isEmpty(selectedId)){
            args.setCancel(true);
            return false;
        }
        String bondalias = "cfm_loanbill_bond";
        boolean exists = QueryServiceHelper.exists(bondalias,
                new QFilter[]{new QFilter("id", "=", selectedId)
                        .and("investor_entry", "is not null", null)});

        if(!exists){
            getView().showErrorNotification(new BizResourceFactory().getBizResource("").getInvestIsnullForbidBuyBack());
            args.setCancel(true);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // The branches run only when the operation result reports success. rateadjustop and
        // feeshare read that result without a null check.
        switch (operateKey) {
            //生成还款计划、计息计划
            case "repaymentsc":
            case "updateinstplan":
                if (operationResult != null && operationResult.isSuccess()) {
                    // repaymentsc passes true, which opens the repayment-plan view. updateinstplan
                    // passes false, which opens the interest-plan view.
                    repayInstPlanShowForm("repaymentsc".equals(operateKey));
                }
                break;
            case "rateadjust":
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    Map<String, Object> param = new HashMap<>();
                    Long selectedId = this.getSelectedId();
                    if(selectedId == null){
                        return;
                    }
                    DynamicObject loanBillDo = TmcDataServiceHelper.loadSingle(selectedId, MetadataServiceHelper.getDataEntityType("cfm_loanbill"));
                    // An empty error list opens cfm_rateadjust as a modal form, passing the
                    // selected id, the target form id and the list's bill form id. Otherwise all
                    // messages are shown together through showErrorMsg.
                    List<String> errorList = CfmRateAdjustHelper.validCanRateAdjustOp(loanBillDo);
                    if(EmptyUtil.isEmpty(errorList)){
                        param.put("formPrimId", selectedId);
                        param.put("formId", "cfm_rateadjust");
                        param.put("fromEntityBill",((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId());
                        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
                        showParameter.getOpenStyle().setShowType(ShowType.Modal);
                        this.getView().showForm(showParameter);
                    } else {
                        showErrorMsg(errorList);
                    }
                }
                break;
            case "pushtorepaymentbill":
            case "buyback":
                 if(args.getOperationResult() != null && args.getOperationResult().isSuccess()){
                     Long loanId = this.getSelectedId();//要注意多选
                     // The key is stored under operationKey only when a page cache exists. In
                     // either case the repayment bill is then pushed for the selected id.
                     if(EmptyUtil.isNoEmpty(getPageCache())){
                         getPageCache().put("operationKey", operateKey);
                     }
                     LoanBillFormHelper.pushRepaymentbill(this.getView(), loanId);
                }
                break;
            case "rateadjustop":
                if (args.getOperationResult().isSuccess()) {
                    rateAdjust();
                }
                break;
            case "feeshare":
                if (args.getOperationResult().isSuccess()) {
                    // A successful feeshare chains straight into the pushfeeshare operation on the
                    // same view.
                    this.getView().invokeOperation("pushfeeshare");
                }
                break;
            case "change":// 打开变更申请单
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    String formId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
                    LoanBillApplyFormHelper.openApplyForm(this.getView(), formId, this.getSelectedId());
                }
                break;
            case "pushandsave2pay": //生成付款单，直接保存，有回写金额，需要刷新下
                if(operationResult != null && operationResult.isSuccess()){
                    this.getView().invokeOperation("refresh");
                }
                break;
            default:
                break;
        }
    }

    private void showErrorMsg(List<String> errMsgList) {
        // All messages go into a single notification joined by commas. For example, ["a","b"]
        // shows as "a,b".
        this.getView().showErrorNotification(String.join(",", errMsgList));
    }

    /**
     * The checks run in order, and the first one that fails shows its tip, cancels and returns.
     * The resource used for messages is chosen by the bill's data source. A bill with an hbfx
     * repayment way fails first, then one whose draw type is closeout.
     */
    private void volidRepayInstPlanOp(BeforeDoOperationEventArgs args, String operateKey, DynamicObject loanBill) {
        BizResourceFactory bizResourceFactory = new BizResourceFactory();
        AbstractBizResource bizResource = bizResourceFactory.getBizResource(loanBill.getString("datasource"));
        if (RepaymentWayEnum.isHbfx(loanBill.getString("repaymentway"))) {
            this.getView().showTipNotification(bizResource.getLbRepaymentplan_OpError());
            args.setCancel(true);
            return;
        }
        if(DrawTypeEnum.CLOSEOUT.getValue().equals(loanBill.getString("drawtype"))){
            this.getView().showTipNotification(CfmFormResourceEnum.LoanBillList_01.loadKDString());
            args.setCancel(true);
            return;
        }
        // The remaining checks apply only to the interest-plan operation. A product factory with
        // iscallint off is rejected. A non-float interest type with an empty loan rate is also
        // rejected, and bond loans get their own message for that case.
        if("updateinstplan".equals(operateKey)){
            DynamicObject productDO = loanBill.getDynamicObject("productfactory");
            if (EmptyUtil.isNoEmpty(productDO) && !productDO.getBoolean("iscallint")) {
                this.getView().showTipNotification(CfmFormResourceEnum.RepaymentPlanTabPlugin_04 .loadKDString());
                args.setCancel(true);
                return;
            }
            if(!InterestTypeEnum.FLOAT.getValue().equals(loanBill.getString("interesttype")) &&
                    EmptyUtil.isEmpty(loanBill.get("loanrate"))){
                String tips = CfmFormResourceEnum.RepaymentPlanTabPlugin_03 .loadKDString();
                if(LoanTypeEnum.BOND.getValue().equals(loanBill.getString("loantype"))){
                    tips = CfmFormResourceEnum.RepaymentPlanTabPlugin_05 .loadKDString();
                }
                this.getView().showTipNotification(tips);
                args.setCancel(true);
                return;
            }
        }
    }

    //校验下推还款单
    private void checkPush2repaymentBill(BeforeDoOperationEventArgs args){
        // Uses a single selected id. The checks run in order: audited status, then confirm status,
        // then a non-empty unpaid principal, then the draw type.
        Long loanBillId = this.getSelectedId();//要注意多选
        if(EmptyUtil.isEmpty(loanBillId)){
            args.setCancel(true);
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        //判断放款单状态是否为已审核
        DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(loanBillId,"cfm_loanbill");
        String billstatus = loanBillDO.getString("billstatus");
        String drawtype = loanBillDO.getString("drawtype");
        AbstractBizResource bizResource = new BizResourceFactory()
                .getBizResource(loanBillDO.getString("datasource"));
        if(!StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
            this.getView().showErrorNotification(bizResource.getLbLoanbillPushRepaymentbillError());
            args.setCancel(true);
            return;
        }
        // 确认状态校验
        if(!CfmBillCommonHelper.pushOpConfirmStatusValid(loanBillDO)){
            getView().showTipNotification(bizResource.getConfirmStatusError());
            args.setCancel(true);
            return;
        }
        // 未还本金为空时提示
        if(EmptyUtil.isEmpty(loanBillDO.getBigDecimal("notrepayamount"))){
            getView().showTipNotification(bizResource.getUnRepayAmtIsNotNull());
            args.setCancel(true);
            return;
        }
        //已结清、提款中 直接提示
        if(!StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue())&&
                !StringUtils.equals(drawtype, DrawTypeEnum.DRAWING.getValue())){
            //判断是否存在未审核或者非已办理的变更单
            DynamicObject onWayApply = LoanBillApplyHelper.queryOnWayApply(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayApply)) {
                this.getView().showTipNotification(ResManager.loadKDString("单据存在未审核或非已办理的变更单据%s，请先处理。", "LoanBillList_2", "tmc-cfm-formplugin", new Object[]{onWayApply.getString("billno")}));
                args.setCancel(true);
            }
            return;
        }
        // Reached only for closeout or drawing bills, which are always cancelled. Buyback gets the
        // bond-specific tip, and every other operation gets the repayment error.
        if("buyback".equals(operateKey)){//回售单独提示
            getView().showTipNotification(ResManager.loadKDString("发行业务状态为发行中/已结清的债券发行单不能进行回售。"
                    , "LoanBillList_15", "tmc-cfm-formplugin", new Object[0]));
        } else {
            this.getView().showErrorNotification(bizResource.getLbPushrepaymentbillError());
        }
        args.setCancel(true);
    }

    //生成计息计划操作，增加只校验有没有变更在途单据,这里和生成还款计划不一样的点是：支持多选单据，此处不校验还款方式
    private void isOnWayApply(BeforeDoOperationEventArgs args){
        // Queries in-progress change bills for every selected id, but names only the first one
        // found.
        DynamicObjectCollection onWayApplys = LoanBillApplyHelper.queryOnWayApplyByIds(this.getSelectedIdList());
        if(EmptyUtil.isNoEmpty(onWayApplys)){// 提示一个就可以了
            this.getView().showTipNotification(ResManager.loadKDString("单据存在未审核或非已办理的变更单据%s，请先处理。", "LoanBillList_2", "tmc-cfm-formplugin", new Object[]{onWayApplys.get(0).getString("billno")}));
            args.setCancel(true);
        }
    }

    //生成还款计划和生成计息计划分层
    private void repayInstPlanShowForm(boolean isRepay) {
        IListView listview = (IListView)getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        BillShowParameter param = new BillShowParameter();
        // Only the first selected row is opened. It opens in a new main tab with view bill status
        // and edit operation status. The form id is chosen by the helper from isRepay.
        param.setPkId(selectedRows.get(0).getPrimaryKeyValue());
        param.setFormId(CfmBillCommonHelper.getRePayInstPlanView(this.getView(), isRepay));//分层强制
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setBillStatus(BillOperationStatus.VIEW);
        param.setStatus(OperationStatus.EDIT);
        getView().showForm(param);
    }


    private void validatePush2SettleCenter(BeforeDoOperationEventArgs args){
        Long loanId = this.getSelectedId();
        // With no selection this returns without cancelling, so the operation continues. Otherwise
        // validation of the single id is handed to the settle-center helper together with the
        // event args.
        if (EmptyUtil.isEmpty(loanId)){
            return;
        }
        IfmBizDealHelper.validatePush2SettleCenter(this.getView(), "cfm_loanbill", Collections.singletonList(loanId), args);
    }

    private void rateAdjust(){
        Long loanBillId = this.getSelectedId();
        // Reads the loan contract id of the selected bill from the bond entity. When no row is
        // found, nothing further happens.
        DynamicObject loancontractBill = QueryServiceHelper.queryOne("cfm_loanbill_bond", "loancontractbill", new QFilter[]{new QFilter("id", "=", loanBillId)});
        if (Objects.isNull(loancontractBill)) {
            return;
        }
        Long loancontractId = loancontractBill.getLong("loancontractbill");
        // Looks for rate-adjust bills on the same contract that are not yet audited.
        QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", loancontractId));
        DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill",
                new QFilter[]{adjustFilter});
        if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
            // When such bills exist, the first one's id and the contract id are packed as JSON.
            // That JSON goes with the confirm dialog whose callback id is
            // CONFIRM_RATEADJUST_CALLBACK. When none exist, the rate-adjust form opens directly
            // for the contract, with null passed as the existing bill.
            Long rateAdjustId = rateAdjustBills[0].getLong("id");
            Map<String, Long> paramMap = new HashMap<>();
            paramMap.put("selectedId", loancontractId);
            paramMap.put("rateAdjustId", rateAdjustId);
            this.getView().showConfirm(CfmFormResourceEnum.ContractBaseList_01.loadKDString(), "",
                    MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK"), new HashMap(), JSON.toJSONString(paramMap));
        } else {
            CfmRateAdjustHelper.showRateAdjustForm(null, loancontractId, this.getView());
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only the paybill_number link is handled, by opening the payment bill list. Links on any
        // other field do nothing.
        switch (fieldName) {
            case "paybill_number":
                CfmFormHelper.showPayBillList(args, this.getView());
                break;
            default:
                break;
        }
    }

}
