/*
 * List plugin for init bills. It limits rows to the loan types given by the "biztype" custom
 * parameter, or to a default derived from the bill form id, and passes that same biztype to each
 * bill opened from the list. It narrows financing-variety filters by financing source for those
 * types, opens the linked contract for trace, and refreshes the view after ending or undoing init.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

import org.apache.commons.lang3.StringUtils;

public class InitBillList extends AbstractTmcBillBaseList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn companyFilterCol = (CommonFilterColumn) filterColumnList.stream().filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "creditorg.name")).findFirst().orElse(null);
        if (companyFilterCol == null) {
            return;
        }
        // Removes the preset company values, so the list does not open filtered by creditorg. If
        // there is no such column, nothing changes.
        companyFilterCol.getDefaultValues().clear();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Opens the contract only when the operation returned a result whose validation succeeded.
        if ("tracecontract".equals(opKey) && result != null && result.getValidateResult().isSuccess()) {
            this.openContractEditPage();
        }
        // Refreshes the list so the changed init status is shown.
        if ("endinit".equals(opKey) || "disendinit".equals(opKey)) {
            this.getView().updateView();
        }
    }

    public void setFilter(SetFilterEvent e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String bizType;
        if(parameter.getCustomParams().containsKey("biztype")){
            bizType = (String)parameter.getCustomParam("biztype");
        }else{
            bizType = getDefaultBizType();
        }
        // The parameter is comma-separated. For example, the cfm_initbill_b default "loan,sl"
        // gives loantype in (loan, sl).
        String[] bizTypes = bizType.split(",");
        e.getQFilters().add(new QFilter("loantype", "in", bizTypes));
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if(parameter.getCustomParams().containsKey("biztype")){
            String bizType = (String)parameter.getCustomParam("biztype");
            // The bill opened from the list receives the same business types that filter the list.
            e.getParameter().getCustomParams().put("biztype", bizType);
        }else{
            e.getParameter().getCustomParams().put("biztype", getDefaultBizType());
        }
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        if ("cfm_financingvarieties".equals(args.getRefEntityId())) {
            // ifm_initbill gets no restriction at all, not even the leaf filter.
            if ("ifm_initbill".equals(this.getFormId())) return;
            List<String> bizTypes = this.getBizTypes();
            // For example, "loan,sl" gives finsource = bank and "bond" gives bond. "entrust,ec"
            // gets no finsource filter, but the leaf filter is still added.
            if (bizTypes.contains("loan") || bizTypes.contains("sl")) {
                args.getQfilters().add(new QFilter("finsource", "=", "bank"));
            } else if (bizTypes.contains("bond")) {
                args.getQfilters().add(new QFilter("finsource", "=", "bond"));
            }
            args.getQfilters().add(new QFilter("isleaf", "=", "1"));
        }
    }

    /**
     * Applies the same rules as filterContainerBeforeF7Select to the finproduct.name filter
     * column. Any other field gets an empty list.
     */
    public List<QFilter> addCustomFilterForFilterCol(String field) {
        List<QFilter> qFilters = new ArrayList(5);
        if ("finproduct.name".equals(field)) {
            if ("ifm_initbill".equals(this.getFormId())) return qFilters;
            List<String> bizTypes = this.getBizTypes();
            if (bizTypes.contains("loan") || bizTypes.contains("sl")) {
                qFilters.add(new QFilter("finsource", "=", "bank"));
            } else if (bizTypes.contains("bond")) {
                qFilters.add(new QFilter("finsource", "=", "bond"));
            }
            qFilters.add(new QFilter("isleaf", "=", "1"));
        }
        return qFilters;
    }

    private void openContractEditPage() {
        Long selectedId = getSelectedId();
        if (EmptyUtil.isEmpty(selectedId)) return;
        DynamicObject initBill = TmcDataServiceHelper.loadSingle(selectedId, "cfm_initbill", "loantype,initstatus");
        if (EmptyUtil.isEmpty(initBill)) return;
        // The contract is refused only while the status is INITING, and any other status proceeds.
        // Bond bills use the issue-plan wording in the tip.
        if (InitStatusEnum.INITING.getValue().equals(initBill.getString("initstatus"))) {
            String tipStr = ResManager.loadKDString("联查合同", "InitBillList_0", "tmc-cfm-formplugin");
            if (BizTypeEnum.BOND.getValue().equals(initBill.getString("loantype"))) {
                tipStr = ResManager.loadKDString("联查发行计划", "InitBillList_1", "tmc-cfm-formplugin");
            }
            this.getView().showTipNotification(String.format(ResManager.loadKDString("初始化状态为完成才能点击“%s”。", "InitBillList_2", "tmc-cfm-formplugin"), tipStr));
            return;
        }

        // The contract is the one whose initid equals this init bill's id. It opens read-only in a
        // new main tab, in the form the helper picks for the bill's business type.
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill",
                "id",
                new QFilter("initid", "=", initBill.getPkValue()).toArray());

        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId(FormParameterHelper.getContractFormIdByBizType(initBill, this.getView()));
        parameter.setPkId(contractBill.getPkValue());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * 获取处理的业务类型
     */
    private List<String> getBizTypes() {
        List<String> bizTypes;
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if(parameter.getCustomParams().containsKey("biztype")){
            String bizType = (String)parameter.getCustomParam("biztype");
            bizTypes = Arrays.asList(bizType.split(","));
        }else{
            bizTypes = Arrays.asList(getDefaultBizType().split(","));
        }
        return bizTypes;
    }

    /**
     * 获取默认的业务类型
     */
    private String getDefaultBizType(){
        // Maps bond, b and ifm forms to their own types. Every other bill form id falls back to
        // "entrust,ec".
        String billFormId = getFormId();
        if ("cfm_initbill_bond".equals(billFormId)) {
            return "bond";
        } else if ("cfm_initbill_b".equals(billFormId)) {
            return "loan,sl";
        }else if ("ifm_initbill".equals(billFormId)) {
            return "loan";
        } else {
            return "entrust,ec";
        }
    }

    private String getFormId() {
        // Uses the bill form id of the list parameter, not the list's own form id.
        return ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
    }
}
