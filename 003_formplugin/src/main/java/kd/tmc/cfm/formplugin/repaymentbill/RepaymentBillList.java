/*
 * Repayment bill list behaviour: it narrows the rows shown, fills filter panel defaults, runs
 * checks around operations and opens the interest bills linked to repayments. The view's custom
 * params drive much of it. "biztype" limits loan types in setFilter and is passed on to bill forms
 * opened from the list. "filter" carries a serialized QFilter whose value becomes the default of
 * the matching common filter column. "isshowtoolbarap" set to "no" hides the filter container and
 * toolbar and clears the bizdate default. traceInterestBill sets that flag on every form it opens,
 * so trace results show without those panels.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 * @description:还款单列表插件
 */
public class RepaymentBillList extends AbstractTmcListPlugin {
    private static final Log logger = LogFactory.getLog(RepaymentBillList.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();//获取返回的参数
        String isshowtoolbarap = (String) formShowParameter.getCustomParam("isshowtoolbarap");
        // Only the exact string "no" hides the panels; a missing param or any other value leaves
        // both visible.
        if (null != isshowtoolbarap && isshowtoolbarap.equals("no")) {
            this.getView().setVisible(false, "filtercontainerap");//引入界面隐藏过滤方案
            this.getView().setVisible(false, "toolbarap");//引入界面隐藏操作列表
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The parent's handling runs first, then the shared helper runs with its flag set to true.
        CfmBillCommonHelper.PreOpenPageDeal(e,true);
    }
    
    public void setFilter(SetFilterEvent e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String bizType = (String) parameter.getCustomParam("biztype");
        // A comma-separated value such as "a,b" becomes the filter loantype in [a, b]; an empty or
        // missing param adds no loan type restriction.
        if (EmptyUtil.isNoEmpty(bizType)) {
            String[] bizTypes = bizType.split(",");
            e.getQFilters().add(new QFilter("loantype", "in",  bizTypes));
        }
        // The form id is read from the list parameter, so this assumes the view was opened as a
        // list; the prefix of the id picks which settlement rules apply.
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        // Lists with the "ifm_" prefix show only bills whose creditor is the settlement center and
        // whose settle status is "addnew" or "accept".
        if (formId.startsWith("ifm_")){
            QFilter qFilter = new QFilter("settlestatus", "in", Arrays.asList("addnew", "accept"));
            qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
            e.getQFilters().add(qFilter);
        } else if (formId.startsWith("cfm_") || formId.startsWith("cim_")){
            e.getQFilters().add(new QFilter("settlestatus", "!=", "addnew"));
            if (!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
                e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
            }
        }

        // This filter is added for every form. "fl_rentpaybill" keeps only bills whose contract
        // loan type is finance lease, and every other form excludes them.
        String compareStr = StringUtils.equals(formId, "fl_rentpaybill") ? "=" : "!=";
        e.getQFilters().add(new QFilter("loancontractbill.loantype", compareStr, LoanTypeEnum.FINLEASE.getValue()));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        FilterContainerInitEvent filterContainerInitEvent = args.getFilterContainerInitEvent();
        //根据字段名获取过滤面板中的common Filter
        List<FilterColumn> filterColumnList = filterContainerInitEvent.getCommonFilterColumns();
        CommonFilterColumn bizDateFilterCol = (CommonFilterColumn)filterColumnList.stream()
            .filter(filterCol -> org.apache.commons.lang3.StringUtils.equals(filterCol.getFieldName(),
                "bizdate")).findFirst().orElse(null);

        // Without a bizdate common column the method stops here, so a "filter" param is also
        // ignored in that case.
        if (bizDateFilterCol == null) {
            return;
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();//获取返回的参数
        String isshowtoolbarap = (String) formShowParameter.getCustomParam("isshowtoolbarap");
        if (null != isshowtoolbarap && isshowtoolbarap.equals("no")) {
            //清空默认值
            bizDateFilterCol.setDefaultValue(null);
        }

        // Only the top-level property, compare operator and value of the deserialized QFilter are
        // used; any nested conditions joined to it are not read.
        Object param=formShowParameter.getCustomParam("filter");
        if(null!=param){
            //由源单过滤条件反序列化为QFilter
            QFilter qfilter = QFilter.fromSerializedString(param.toString());
            String property = qfilter.getProperty();
            Object value = qfilter.getValue();
            String cp = qfilter.getCP();
            // Every common column is visited. The one named by the filter's property gets the
            // passed value as its default, and every other column, bizdate included, has its
            // default cleared.
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilter = (CommonFilterColumn)filterColumn;
                if (commonFilter.getFieldName().equals(property)) {
                    // For "in" the value must be a String array. For example, property "loantype",
                    // compare "in" and value {"a","b"} give that column the defaults [a, b]. Any
                    // other operator uses the value's text, or "" when it is null.
                    if(org.apache.commons.lang3.StringUtils.equals("in", cp) && value != null){
                        List<Object> values = new ArrayList<>(Arrays.asList((String[])value));
                        commonFilter.setDefaultValues(values);
                    }else{
                        commonFilter.setDefaultValue(value == null ? "" : value.toString());
                    }
                }else{
                    commonFilter.setDefaultValue(null);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 下推付款前校验
        CfmPush2PayFormOrListHelper.listPush2PayForwardValid(args, this.getView());

        // "pushbizdealbill" gets the settlement-center push check. "pushandsave2pay" and
        // "generatevoucher" get the unaudited interest bill check. Other keys get no extra check
        // here.
        switch (operateKey) {
            case "pushbizdealbill":
                validatePush2SettleCenter(args);
                break;
            case "pushandsave2pay":
            case "generatevoucher":
                CfmBillCommonHelper.checkUnAuditIntBill(args, this.getView());
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();

        switch (opKey) {
            case "trackinterest"://追踪利息
                traceInterestBill(args);
                break;
            case "audit":
            case "pushandsave2pay":
                // The list is refreshed only when a result exists and reports success, so a failed
                // audit or push leaves the rows as they were.
                if (operationResult != null && operationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
        }
    }

    private void traceInterestBill(AfterDoOperationEventArgs args) {
        // The ids come from the operation's successful primary keys, not from the list selection;
        // each is cast to Long, so keys of another type would fail the cast.
        List<Object> selectedRows = args.getOperationResult().getSuccessPkIds();
        if (EmptyUtil.isEmpty(selectedRows)) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getRbTrackNotselectrow());
            return;
        }
        List<Long> billIds = new ArrayList<>(selectedRows.size());
        for (Object row : selectedRows) {
            billIds.add((Long) row);
        }
        /**
         * 以下情况不允许追踪：
         * 1.选中的还款单中包含不同来源；
         * 2.没有关联的利息单
         */
        DynamicObjectCollection repaymentbills = QueryServiceHelper.query("cfm_repaymentbill",
                "id,datasource",
                new QFilter[] {new QFilter("id", "in", billIds)});

        // Distinct data source values are gathered in a set. More than one means the chosen
        // repayments come from different sources, and tracing stops with a tip. A null data source
        // counts as one value too.
        Set<String> datasourceKings = new HashSet<>();
        if (!repaymentbills.isEmpty()) {
            for (DynamicObject repaymentbill : repaymentbills) {
                String datasource = repaymentbill.getString("datasource");
                datasourceKings.add(datasource);
            }
        }
        if (datasourceKings.size() > 1) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getIbDatasourcediff());
            return;
        }

        // Linked interest bills are found by their repaymentid field; when none exist, a tip is
        // shown and nothing opens.
        DynamicObjectCollection targetBills = QueryServiceHelper.query("cfm_interestbill",
                "id",
                new QFilter[]{new QFilter("repaymentid", "in", billIds)});
        if (EmptyUtil.isEmpty(targetBills)) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getRbNotTrackdata());
            return;
        }
        // Exactly one interest bill opens directly as a bill in a new main tab. Two or more open
        // as an interest bill list in a new tab, limited by an id filter to just those bills, with
        // both filter panels hidden.
        if (targetBills.size() == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(targetBills.get(0).get("id"));
            showParameter.setFormId(CommonBillFormHelper.getInterestFormId(this.getView()));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            //因子追踪，去除追加隐藏过滤方案和操作列表
            showParameter.setCustomParam("isshowtoolbarap", "no");
            this.getView().showForm(showParameter);
        } else {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setIsolationOrg(false);
            showParameter.setBillFormId(CommonBillFormHelper.getInterestFormId(this.getView()));
            List<QFilter> qFilters = new ArrayList<>(16);
            Set<Object> pks = new HashSet<>(targetBills.size());
            for (DynamicObject targetBill : targetBills) {
                pks.add(targetBill.get("id"));
            }
            qFilters.add(new QFilter("id", "in", pks));
            showParameter.getListFilterParameter().setQFilters(qFilters);

            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            //因子追踪，去除追加隐藏过滤方案和操作列表
            showParameter.setCustomParam("isshowtoolbarap", "no");
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The check is on the key, so a key with a null value is still copied; the opened bill
        // then sees the same loan type scope as the list.
        if (parameter.getCustomParams().containsKey("biztype")) {
            String bizType = (String) parameter.getCustomParam("biztype");
            e.getParameter().getCustomParams().put("biztype", bizType);
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only the "paybill_number" field has a handler; clicks on other hyperlink fields do
        // nothing here.
        switch (fieldName) {
            case "paybill_number":
                CfmFormHelper.showPayBillList(args, this.getView());
                break;
        }
    }

    private void validatePush2SettleCenter(BeforeDoOperationEventArgs args) {
        // With nothing selected the check is skipped and the operation goes on. Otherwise the
        // repayment ids and the event args go to the settlement-center helper together with the
        // "cfm_repaymentbill" entity name.
        List<Long> repayIds = getSelectedIdList();
        if (EmptyUtil.isEmpty(repayIds)) {
            return;
        }
        IfmBizDealHelper.validatePush2SettleCenter(this.getView(),
                "cfm_repaymentbill",
                repayIds, args);
    }
    
}
