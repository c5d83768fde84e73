/*
 * Serves a list of interest-rate adjustment bills: it narrows which rows are shown and sends
 * new-bill creation through a batch form. setFilter builds query conditions from the custom
 * parameters the list was opened with ("biztype", "creditortype") and from the list's bill form
 * id. The same "biztype" string limits financing-variety lookups and filter columns, and it is
 * passed on to any bill opened from the list. The "new" operation is cancelled and replaced by a
 * modal batch form chosen by form id. When that form returns data under the matching callback key,
 * bills are created from that data and the list refreshes.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class RateAdjustBillList extends AbstractTmcBillBaseList {

    public void setFilter(SetFilterEvent e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Both the loan-type condition and the form-specific condition apply only when "biztype"
        // was passed, so a list opened without it gets neither.
        if (parameter.getCustomParams().containsKey("biztype")) {
            String bizType = (String) parameter.getCustomParam("biztype");
            // 融资业务类型
            String[] bizTypes = bizType.split(",");
            if (EmptyUtil.isNoEmpty(bizTypes)) {
                e.getQFilters().add(new QFilter("loancontractbill.loantype", "in", bizTypes));
            }
            // 列表的form
            String billFormId = ((ListView) this.getView()).getBillFormId();
            // 各列表form的过滤器
            QFilter resFilter = addFilterByFormId(billFormId);
            e.getQFilters().add(resFilter);
        }
        if (parameter.getCustomParams().containsKey("creditortype")) {
            String creditorType = (String) parameter.getCustomParam("creditortype");
            if (EmptyUtil.isNoEmpty(creditorType)) {
                e.getQFilters().add(new QFilter("creditortype", "=", creditorType));
            }
        }
        // This check runs whether or not "biztype" was passed, and only the "cfm_rateadjustbill"
        // list is affected by it.
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        // 若当前用户没有资金结算应用集则列表只展示非结算中心的数据。
        if (Objects.equals(formId, "cfm_rateadjustbill")
            && !CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
            e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getFastFilterColumns();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            // When the list is opened with "contractBills", that value becomes the default of the
            // contract-number quick filter.
            if ("loancontractbill.number".equals(fieldName) && parameter.getCustomParams().containsKey("contractBills")) {
                filterColumn.setDefaultValue((String) parameter.getCustomParam("contractBills"));
            }
        }
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // With "contractBills" present, the org and creditor-org common filters lose their
        // defaults, so the contract number is the default these filter columns apply.
        if (parameter.getCustomParams().containsKey("contractBills")) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                if (!"org.name".equals(fieldName) && !"creditorg.name".equals(fieldName)) {
                    continue;
                }
                filterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter.getCustomParams().containsKey("biztype")) {
            String bizType = (String) parameter.getCustomParam("biztype");
            // Copies the raw "biztype" string into the opened bill's parameters, so the bill gets
            // the same business types as the list.
            e.getParameter().getCustomParams().put("biztype", bizType);
        }
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // If "bond" is among the business types, for example "loan,bond", only bond varieties are
        // offered. Otherwise varieties whose source is "bond" or a single space are excluded. In
        // both cases only leaf varieties can be picked.
        if ("cfm_financingvarieties".equals(args.getRefEntityId())) {
            List<String> bizTypes = getBizTypes();
            List<QFilter> qfilters = args.getQfilters();
            if (bizTypes.contains("bond")) {
                qfilters.add(new QFilter("finsource", "=", "bond"));
            } else {
                qfilters.add(new QFilter("finsource", "!=", "bond"));
                qfilters.add(new QFilter("finsource", "!=", " "));
            }
            qfilters.add(new QFilter("isleaf", "=", "1"));
        }
    }

    /**
     * Applies the same variety rule as filterContainerBeforeF7Select, but to the financing-product
     * filter column. For any other field it returns an empty list.
     */
    public List<QFilter> addCustomFilterForFilterCol(String field) {
        List<QFilter> qFilters = new ArrayList<>(5);
        if ("loancontractbill.finproduct.number".equals(field)) {
            List<String> bizTypes = getBizTypes();
            if (bizTypes.contains("bond")) {
                qFilters.add(new QFilter("finsource", "=", "bond"));
            } else {
                qFilters.add(new QFilter("finsource", "!=", "bond"));
                qFilters.add(new QFilter("finsource", "!=", " "));
            }
            qFilters.add(new QFilter("isleaf", "=", "1"));
        }
        return qFilters;
    }

    /**
     * Returns an empty list when "biztype" is absent, so contains("bond") is false and the
     * non-bond branch applies. Tokens are not trimmed, so " bond" would not match.
     */
    private List<String> getBizTypes() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        List<String> bizTypes = new ArrayList<>(3);
        if (parameter.getCustomParams().containsKey("biztype")) {
            String bizType = (String) parameter.getCustomParam("biztype");
            bizTypes = Arrays.asList(bizType.split(","));
        }
        return bizTypes;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // On unaudit, the list's form id is stored as an operation variable so the operation can
        // tell which adjustment form it is acting on.
        if (StringUtils.equals("unaudit", operateKey)) {
            formOperate.getOption().setVariableValue("RATEADJUSTBILL_FORMID", CfmRateAdjustHelper.getFormIdFromView(this.getView()));
        } else if (StringUtils.equals(operateKey, "new")) {
            // The standard new operation is cancelled and the batch navigation form is opened in
            // its place.
            args.setCancel(true);
            openAddNewNavigateForm();
        }
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
        // Only this list's callback key with non-null return data leads to bill creation, so
        // closing the batch form without data does nothing.
        if (StringUtils.equals("CLOSE_BAKE_KEY_RATE_ADJUST", evt.getActionId()) && null != evt.getReturnData()) {
            Map<String, Object> returnDataMap = (Map<String, Object>) evt.getReturnData();
            Map<String, String> paramMap = new HashMap<>(2);
            paramMap.put("dataSource", getDataSource());
            paramMap.put("formId", getFormId());
            paramMap.put("dataSrc", "rateAdjust");
            CreateRateAdjustBill.createRateAdjustBill(returnDataMap, paramMap);
            // Refreshing the list makes the bills just created show up.
            this.getView().invokeOperation("refresh");
        }
    }

    private void openAddNewNavigateForm() {
        FormShowParameter showParameter = new FormShowParameter();
        configShowParameter(showParameter);
        String dataSource = getDataSource();
        showParameter.getCustomParams().put("entity", getEntityId());
        showParameter.getCustomParams().put("formid", getFormId());
        showParameter.getCustomParams().put("dataSrc", "rateAdjust");
        // Unlike beforeShowBill, which passes the raw string, this passes "biztype" as the parsed
        // list.
        showParameter.getCustomParams().put("biztype", getBizTypes());
        showParameter.getCustomParams().put("dataSource", dataSource);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This key has to equal the one checked in closedCallBack, or the returned data is never
        // handled.
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_RATE_ADJUST"));
        this.getView().showForm(showParameter);
    }

    private void configShowParameter(FormShowParameter showParameter) {
        String formId = getFormId();
        // "cim_rateadjustbill" maps to "cim_rateadjust_batch" and "cfm_rateadjustbill_bond" maps
        // to "cfm_rateadjust_bond_batch". Every other form id, including "cfm_rateadjustbill",
        // falls back to "ifm_rateadjust_batch".
        if (StringUtils.equals("cim_rateadjustbill", formId)) {
            showParameter.setFormId("cim_rateadjust_batch");
        } else if (StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            showParameter.setFormId("cfm_rateadjust_bond_batch");
        } else {
            showParameter.setFormId("ifm_rateadjust_batch");
        }
    }

    private String getFormId() {
        // Reads the bill form id from the "billlistap" list control rather than from the show
        // parameter used in setFilter.
        BillList billList = this.getControl("billlistap");
        return billList.getBillFormId();
    }

    private String getEntityId() {
        BillList billList = this.getControl("billlistap");
        return billList.getEntityId();
    }

    private String getDataSource() {
        // The data source is looked up by the list's form id. openAddNewNavigateForm and
        // closedCallBack both use it, so the form and the bill creation get the same value.
        BatchRateAdjustViewInfoEnum viewInfoEnum = BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(getFormId());
        return viewInfoEnum.getDataSource();
    }

    /**
     * 根据list的formid获取对应rateadjustbill的过滤条件
     *
     * @param billFormId 列表formid
     * @return qfilter
     */
    private QFilter addFilterByFormId(String billFormId) {
        QFilter resFilter = QFilter.of("1=1");
        // Because this is a switch on a String, a null form id throws NullPointerException here.
        switch (billFormId) {
            case "cfm_rateadjustbill":
                resFilter = getBankRateAdjustFilter();
                break;
            case "cfm_rateadjustbill_e_l":
                resFilter = getEntBorrowRateAdjustFilter();
                break;
            case "cim_rateadjustbill":
                resFilter = getEntLoanRateAdjustFilter();
                break;
            default:
                break;
        }
        return resFilter;
    }

    /**
     * 银企调息的过滤条件
     */
    private QFilter getBankRateAdjustFilter() {
        QFilter settleCenterFilter = new QFilter("creditortype", "=", "settlecenter");
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter notSettleCenterFilter = new QFilter("creditortype", "!=", "settlecenter");
        settleCenterFilter = settleCenterFilter.and(statusFilter);
        // The result is (creditortype = settlecenter AND audited) OR creditortype != settlecenter.
        // Settlement-centre bills appear only once audited, while all others appear in any status.
        return settleCenterFilter.or(notSettleCenterFilter);
    }

    /**
     * 企企调息（借方）的过滤条件：本方数据，或已审核的投资方数据
     */
    private QFilter getEntBorrowRateAdjustFilter() {
        QFilter selfFilter = new QFilter("datasource", "=", "cfm");
        QFilter cimDataSourceFilter = new QFilter("datasource", "=", "invest");
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter cimFilter = cimDataSourceFilter.and(statusFilter);

        // Bills with data source "cfm" appear in any status and "invest" bills appear only when
        // audited. Any other data source is excluded.
        return selfFilter.or(cimFilter);
    }

    /**
     * 企企调息（贷方）的过滤条件：本方数据，或已审核的融资方数据
     */
    private QFilter getEntLoanRateAdjustFilter() {
        QFilter selfFilter = new QFilter("datasource", "=", "invest");
        QFilter cfmDataSourceFilter = new QFilter("datasource", "=", "cfm");
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter cfmFilter = cfmDataSourceFilter.and(statusFilter);

        // Mirrors getEntBorrowRateAdjustFilter: "invest" bills appear in any status and "cfm"
        // bills only when audited.
        return selfFilter.or(cfmFilter);
    }

}
