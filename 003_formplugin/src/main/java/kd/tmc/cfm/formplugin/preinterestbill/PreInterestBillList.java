/*
 * Drives the accrued-interest bill list: it narrows which bills are shown, checks red write-off
 * requests, and runs a two-step correction. The list filter combines an optional comma-separated
 * "biztype" parameter, a condition chosen by the list's bill form id, and an exclusion of bills
 * already held by open batch pre-interest bills. The same "biztype" value is forwarded to any bill
 * opened from the list. A successful "precorrect" opens a modal confirmation form; when it closes
 * with "reversal_action" and return data, closedCallBack runs "correct" on the returned ids and
 * refreshes the list.
 */
package kd.tmc.cfm.formplugin.preinterestbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

/**
 *@Description 计提利息单列表
 */
public class PreInterestBillList extends AbstractTmcListPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        CfmBillCommonHelper.PreOpenPageDeal(e, true);
    }
    @Override
    public void setFilter(SetFilterEvent e) {

        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The parameter is a comma-separated list of loan types; for example "a,b" splits into two
        // values and becomes loantype in (a, b).
        if(parameter.getCustomParams().containsKey("biztype"))
        {
            String bizType = (String) parameter.getCustomParams().get("biztype");
            String[] bizTypes = bizType.split(",");
            if(EmptyUtil.isNoEmpty(bizTypes)){
                e.getQFilters().add(new QFilter("loantype","in",bizTypes));
            }
        }
        addCreditorTypeFilter(e);
        // Bills tied to batch pre-interest bills in status A or B are hidden here; see
        // getPreIntIds for how the id set is built.
        e.getQFilters().add(new QFilter("id", QCP.not_in, getPreIntIds()));
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if(parameter.getCustomParams().containsKey("biztype"))
        {
            String bizType = (String) parameter.getCustomParams().get("biztype");
            // Copies the list's biztype into the opened bill's parameters so the bill form gets
            // the same loan-type scope as the list.
            e.getParameter().getCustomParams().put("biztype",bizType);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey){
            case "redwriteoff":
            case "unredwriteoff":
                    List<?> ids = getSelectedIdList();
                    QFilter filter = new QFilter("id",QCP.in,ids);
                    String preIntBillFormId = this.getDataEntityName();
                    // Loads only the fields the checks below read, for every selected row.
                    DynamicObject[] preIntBills = TmcDataServiceHelper.load(preIntBillFormId,"id, billno,datasource,org,creditorg,creditortype",filter.toArray());
                    for (DynamicObject preIntBill : preIntBills) {
                        String creditorType = preIntBill.getString("creditortype");
                        String dataSource = preIntBill.getString("datasource");
                        // The name of the field holding the main fund org depends on the bill's
                        // data source and creditor type, so it is resolved per bill.
                        String mainOrgFeild = CfmBillCommonHelper.getFundOrgFieldName(dataSource, true, creditorType);
                        // The first bill with no org in that field stops the loop, shows its bill
                        // number and cancels the operation for the whole selection.
                        if(EmptyUtil.isEmpty(preIntBill.getDynamicObject(mainOrgFeild))){
                            this.getView().showTipNotification(CfmFormResourceEnum.PreInterestBillList_1.loadKDString(preIntBill.getString("billno")));
                            args.setCancel(true);
                            return;
                        }
                        long orgId = preIntBill.getDynamicObject(mainOrgFeild).getLong("id");
                        boolean isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(orgId);
                        boolean isDeposit = BatchIntBillHelper.isDepostPreInt(preIntBillFormId);
                        // Either the org's red write-off parameter or a deposit pre-interest
                        // entity allows the operation; isDeposit depends only on the entity, so it
                        // is the same for every bill in the loop.
                        if(!isRedWriteOffParam && !isDeposit){
                            this.getView().showTipNotification(CfmFormResourceEnum.PreInterestBillList_0.loadKDString());
                            args.setCancel(true);
                            return;
                        }
                    }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        switch (operateKey){
            case "redwriteoff":
            case "unredwriteoff":
            case "uncorrect":
                // Refreshes only when a result exists and reports success, so a failed write-off
                // or uncorrect leaves the list as it was.
                if (operationResult != null && operationResult.isSuccess()) {
                    getView().invokeOperation("refresh");
                }
                break;
            case "precorrect":
                if (operationResult != null && operationResult.isSuccess()) {
                    // Only the ids that passed "precorrect" are offered for confirmation.
                    showCorrectConfirm(operationResult.getSuccessPkIds());
                }
                break;
        }

	}

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Reacts only to the callback set in showCorrectConfirm and only when the confirmation
        // form returned data.
        if (StringUtils.equals("reversal_action", event.getActionId()) && EmptyUtil.isNoEmpty(event.getReturnData())) {
            Map<String,Object> returnData = (Map<String, Object>) event.getReturnData();
            String confirmType = (String) returnData.get("confirmtype");
            // confirminfo maps each bill id to an amount; its keys are the bills "correct" runs
            // on, and the whole map goes to the operation as JSON.
            Map<Object, BigDecimal> confirmInfo = (Map<Object, BigDecimal>) returnData.get("confirminfo");
            Object[] preIntBillIds = confirmInfo.keySet().toArray();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("param_preintbillids", JSON.toJSONString(confirmInfo));
            operateOption.setVariableValue("confirmtype",confirmType);
            String entityId = ((BillList) getControl("billlistap")).getEntityId();
            // The entity comes from the list control, so the same code serves every bill form this
            // list is bound to.
            TmcOperateServiceHelper.execOperate("correct", entityId, preIntBillIds, operateOption);
            getView().invokeOperation("refresh");
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "PreInterestBillList_1", "tmc-cfm-formplugin", new Object[0]));
        }
    }
    /**
     * 增加基金来源过滤条件
     */
    private void addCreditorTypeFilter(SetFilterEvent e) {
        BillList billList = getControl("billlistap");
        String billFormId = billList.getBillFormId();
        // Each case adds one condition for a known bill form id; any other id gets no extra filter
        // here.
        switch (billFormId) {

            case "cfm_preinterestbill_e":
                // Shows every non-INVEST bill, plus INVEST bills only when the debtor is an inner
                // unit and the bill is confirmed, i.e. (INVEST and INNERUNIT and YETCONFIRM) or
                // not INVEST.
                QFilter filter = new QFilter("datasource", QCP.equals, DataSourceEnum.INVEST.getValue()).and(new QFilter("debtortype", QCP.equals, CreditorTypeEnum.INNERUNIT.getValue())
                        ).and(new QFilter("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue()));
                QFilter filter2 = new QFilter("datasource", QCP.not_equals, DataSourceEnum.INVEST.getValue());
                filter.or(filter2);
                e.getQFilters().add(filter);
                break;
            case "cim_depositpreint":
                e.getQFilters().add(new QFilter("datasource", QCP.equals, DataSourceEnum.CIM.getValue()));
                // Without the CIM related-app setting, clients whose finorgtype.type is "1" are
                // excluded; ifm_depositpreint below keeps only those clients.
                if (!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CIM.getValue())) {
                    e.getQFilters().add(new QFilter("clientorg.finorgtype.type", QCP.not_equals, "1"));
                }
                break;
            case "ifm_depositpreint":
                e.getQFilters().add(new QFilter("datasource", QCP.equals, DataSourceEnum.CIM.getValue()));
                // Enabled clients with finorgtype.type "1" only, limited to CIM-sourced bills.
                e.getQFilters().add(new QFilter("clientorg.enable", QCP.equals, true));
                e.getQFilters().add(new QFilter("clientorg.finorgtype.type", QCP.equals, "1"));
                break;
            case "cim_preinterestbill":
                // Mirror of the cfm_preinterestbill_e case: every INVEST bill, plus non-INVEST
                // bills whose creditor is an inner unit and which are confirmed.
                QFilter filter1 = new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()).and("creditortype", QCP.equals, CreditorTypeEnum.INNERUNIT.getValue()
                ).and(new QFilter("confirmstatus", QCP.equals, ConfirmStatusEnum.YETCONFIRM.getValue()));
                QFilter filter2_1 = new QFilter("datasource", QCP.equals, DataSourceEnum.INVEST.getValue());
                filter1.or(filter2_1);
                e.getQFilters().add(filter1);
                break;
            case "cfm_preinterestbill_b":
                // Without the CFM related-app setting, bills whose creditor is the settlement
                // center are hidden.
                if (!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
                    e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
                }
                break;
        }
    }

    @Override
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        List<QFilter> filters = new ArrayList<>(1);
        if (StringUtils.equals("clientorg.name", fieldName)) {
            QFilter intPreFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
            String entityName = this.getDataEntityName();
            DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName, "clientorg", intPreFilter.toArray(), null);
            // distinct drops repeated client orgs before they are collected, and the set removes
            // any that remain.
            Iterator<Row> iterator = dataSet.distinct().iterator();
            Set<Object> pkIdSet = new HashSet<>();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                pkIdSet.add(row.get("clientorg"));
            }
            filters.add(new QFilter("id", "in", pkIdSet));
        }
        return filters;
    }

    /**
     * Builds the ids to hide in two queries: first the bill ids in entries of batch pre-interest
     * bills in status A or B, then those of them in cfm_preinterestbill with status B. For
     * example, if the entries point to 101 and 102 and only 101 is in status B, the result is
     * {101}. The bill query always reads cfm_preinterestbill, whatever entity the list shows.
     */
    private Set<Long> getPreIntIds() {
        DynamicObjectCollection intbillentries = QueryServiceHelper.query("cfm_intbill_batch_pre", "entry.intbillid",
                new QFilter[]{
                        new QFilter("billstatus", QCP.in, new String[]{"A","B"}),
                        new QFilter("entry.intbillid",QCP.not_equals, 0L)
                }
        );
        DynamicObjectCollection intbills = QueryServiceHelper.query("cfm_preinterestbill", "id",
                new QFilter[]{
                        new QFilter("id", QCP.in, intbillentries.stream().map(o->o.get("entry.intbillid")).toArray()),
                        new QFilter("billstatus", "=", "B" ),
                });
        Set<Long> intIds = new HashSet<>();
        intbills.stream().forEach(item->intIds.add(item.getLong("id")));
        // A zero id would only stand for an empty reference, so it is dropped from the exclusion
        // set.
        intIds.remove(0L);
        return intIds;
    }
    /**
     * Opens the confirmation form modally in edit mode with the ids; the "reversal_action"
     * callback id is what closedCallBack matches on to carry on with "correct".
     */
    private void showCorrectConfirm(List<Object> preIntBillIds) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cfm_correct_confirm");
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("param_preintbillids",preIntBillIds);
        showParameter.setCloseCallBack(new CloseCallBack(this, "reversal_action"));
        getView().showForm(showParameter);
    }
}
