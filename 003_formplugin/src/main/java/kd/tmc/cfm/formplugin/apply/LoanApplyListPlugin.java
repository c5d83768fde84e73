/*
 * Drives the loan application list: it picks which form opens a bill, filters rows by loan type,
 * drops the company filter's default, and checks two list operations before they run. The
 * selectscheme operation is limited to one selected row before it runs, and after it succeeds that
 * row opens in edit mode. Submitting to the settlement center loads the selected bills and cancels
 * on the first failing rule, naming the bill numbers that fail it. The list's data provider is
 * replaced so that each page of rows gets two extra decimal columns, cost amount and cost rate.
 * Both are computed by CompCostService from the row ids: cost amounts first, then rates derived
 * from those amounts.
 */
package kd.tmc.cfm.formplugin.apply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.mservice.api.CompCostService;
import kd.tmc.cfm.mservice.compcost.CompCostServiceImpl;
import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * @Description: 借款申请列表界面
 */
public class LoanApplyListPlugin extends AbstractTmcBillBaseList {
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // The SCENE value comes from the list's own show parameter. When it is "AUDITFLOW", the
        // opened bill uses the layout form instead of the form the parent chose.
        String scene = (String)this.getView().getFormShowParameter().getCustomParams().get("SCENE");
        if (StringUtils.equals(scene, "AUDITFLOW")) {
            e.getParameter().setFormId("cfm_loan_apply_layout");
        }
    }

    /**
     * Adds a loantype condition only when the list was opened with a non-empty billFormId. For
     * example, "fl_financelease_apply" keeps only finlease rows, while any other value keeps every
     * row except finlease ones.
     */
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilter = e.getQFilters();
        String formName = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
        if (EmptyUtil.isNoEmpty(formName)){
            //申请单列表区分直接借款和融资租赁借款申请单
            String qcp = this.getView().getFormShowParameter().getCustomParam("billFormId").equals("fl_financelease_apply") ? "=":"!=";
            qFilter.add(new QFilter("loantype",qcp,"finlease"));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            // Every common filter column is cast, so this loop assumes each one is a
            // CommonFilterColumn.
            CommonFilterColumn commonFilter = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilter.getFieldName();
            // Setting the default to an empty string on the company name filter means the list
            // opens with no company preselected.
            if ("company.name".equals(fieldName)) {
                commonFilter.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("selectscheme".equals(operateKey)) {
            List<Long> selectedIdList = getSelectedIdList();
            // Only more than one selected row is rejected here. A single selection, or none at
            // all, passes on to the operation.
            if(selectedIdList.size() > 1){
                getView().showErrorNotification(ResManager.loadKDString("不支持批量操作。","LoanApplyListPlugin_0", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
             }
        }

        // Three rules are checked in a fixed order, and each failure cancels and returns at once.
        // For example, if bill A is not audited and bill B is audited but has a different creditor
        // type, only A is reported; B's problem shows up on the next try.
        if ("pushbizdealbill".equals(operateKey)) {
            List<Long> selectedIdList = getSelectedIdList();
            // An empty selection cancels the operation without any message.
            if (EmptyUtil.isEmpty(selectedIdList)) {
                args.setCancel(true);
                return;
            }
            QFilter idQF = new QFilter("id", "in", selectedIdList);
            // Only the fields the three rules and the message need are loaded, for the selected
            // ids.
            DynamicObject[] applyDOs =
                    TmcDataServiceHelper.load("cfm_loan_apply", "id,billno, billstatus,creditortype, businessstatus", idQF.toArray());
            //非审核状态的单据不能提交结算中心
            List<DynamicObject> invalidStatusDOs = Arrays.stream(applyDOs)
                    .filter(o -> !BillStatusEnum.AUDIT.getValue().equals(o.getString("billstatus")))
                    .collect(Collectors.toList());
            // The bill numbers of every bill that fails are joined with commas into the %s slot of
            // the localized message.
            if (EmptyUtil.isNoEmpty(invalidStatusDOs)) {
                args.setCancel(true);
                List<String> billNos = new ArrayList<>(invalidStatusDOs.size());
                invalidStatusDOs.forEach(d -> billNos.add(d.getString("billno")));
                String billNoStr = String.join(",", billNos);
                getView().showErrorNotification(String.format(
                        ResManager.loadKDString("%s 非审核状态的单据不能提交结算中心。",
                                "LoanApplyListPlugin_1",
                                "tmc-cfm-formplugin",
                                new Object[0]),
                        billNoStr));
                return;
            }
            //非结算中心债权人类型的单据不能提交结算中心
            List<DynamicObject> notSettleCenterDOs = Arrays.stream(applyDOs)
                    .filter(o -> !CreditorTypeEnum.SETTLECENTER.getValue().equals(o.getString("creditortype")))
                    .collect(Collectors.toList());
            // Only bills whose creditor type equals the settlement center value pass this rule.
            if (EmptyUtil.isNoEmpty(notSettleCenterDOs)) {
                args.setCancel(true);
                List<String> billNos = new ArrayList<>(notSettleCenterDOs.size());
                notSettleCenterDOs.forEach(d -> billNos.add(d.getString("billno")));
                String billNoStr = String.join(",", billNos);
                getView().showErrorNotification(String.format(
                        ResManager.loadKDString("%s债权人类型非结算中心不能提交结算中心。",
                                "LoanApplyListPlugin_2",
                                "tmc-cfm-formplugin",
                                new Object[0]),
                        billNoStr));
                return;
            }

            //非办理中和已退回状态的单据不能提交结算中心
            List<DynamicObject> bizStatusDOs = Arrays.stream(applyDOs)
                    .filter(o -> !ApplyBusinessStatusEnum.HANDING.getValue().equals(o.getString("businessstatus"))
                            && !ApplyBusinessStatusEnum.CHARGEBACK.getValue().equals(o.getString("businessstatus")))
                    .collect(Collectors.toList());
            // A bill is rejected when its businessstatus is neither HANDING nor CHARGEBACK.
            if (EmptyUtil.isNoEmpty(bizStatusDOs)) {
                args.setCancel(true);
                List<String> billNos = new ArrayList<>(bizStatusDOs.size());
                bizStatusDOs.forEach(d -> billNos.add(d.getString("billno")));
                String billNoStr = String.join(",", billNos);
                getView().showErrorNotification(String.format(
                        ResManager.loadKDString("%s业务状态非办理中和已退回状态不能提交结算中心。",
                                "LoanApplyListPlugin_3",
                                "tmc-cfm-formplugin",
                                new Object[0]),
                        billNoStr));
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Runs only when the operation succeeded, after beforeDoOperation has blocked multi-row
        // selections. The selected bill opens in a new main tab in edit mode, and the
        // selectscheme=true custom parameter is set so the opened form can read it.
        if ("selectscheme".equals(operateKey) && args.getOperationResult().isSuccess()) {
            Long selectedId = getSelectedId();
            BillShowParameter parameter = new BillShowParameter();
            parameter.setStatus(OperationStatus.EDIT);
            parameter.setFormId("cfm_loan_apply_layout");
            parameter.setPkId(selectedId);
            parameter.setCustomParam("selectscheme", "true");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(parameter);
        }else if("generatecontract".equals(operateKey) && args.getOperationResult().isSuccess()){
            //生成合同成功
            getView().showSuccessNotification(ResManager.loadKDString("生成合同成功。","LoanApplyListPlugin_3","fi-cas-formplugin",new Object[0]));
        }
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The anonymous provider wraps the default query, so paging and filtering still come from
        // super.getData.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {

                //获取数据
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page, or a row type with no id column, comes back unchanged because the
                // cost lookup is keyed by bill id.
                if (EmptyUtil.isEmpty(rows))
                    return rows;
                //判断是否有id字段
                DataEntityPropertyCollection properties = rows.getDynamicObjectType().getProperties();
                if (!properties.containsKey("id"))
                    return rows;
                //统计准备数据
                List<Object> applyIds = rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
                // A new service instance is created for each page load. The ids passed to it are
                // the ones on the current page only.
                CompCostService compCostService = new CompCostServiceImpl();
                //计算各申请单的成本金额
                List<CompCostBean> costBeans = compCostService.calcCompCostForApply(applyIds);
                // When no cost results come back, the page is returned without the two extra
                // columns.
                if (EmptyUtil.isEmpty(costBeans))
                    return rows;
                // If a bill id appears more than once, the first bean's value is kept.
                Map<Long, BigDecimal> compMap =
                        costBeans.stream().collect(Collectors.toMap(r -> r.getBillId(), r -> r.getCostAmt(), (r1, r2) -> r1));
                //计算各申请单的成本率
                List<CompCostRateBean> rateBeans = compCostService.calCompCostRateForApply(costBeans);
                // Rates are calculated from the cost beans just computed, not from the ids, so
                // this call depends on the call above it.
                Map<Long, BigDecimal> rateMap =
                        rateBeans.stream().collect(Collectors.toMap(r -> r.getBillId(), r -> r.getRateAmt(), (r1, r2) -> r1));
                //追加动态属性，填入数据
                addDynamicProp(rows);
                // Rows whose id is missing from a map get null in that column.
                rows.forEach(row -> {
                    calcCompCost(row, compMap);
                    calcCompCostRate(row, rateMap);
                });
                return rows;
            }

            /**
             * 填入成本金额
             * @param row
             * @param compMap
             */
            private void calcCompCost(DynamicObject row, Map<Long, BigDecimal> compMap) {
                DataEntityPropertyCollection properties = row.getDynamicObjectType().getProperties();
                // Rows whose type lacks the column are skipped instead of failing on set.
                if (!properties.containsKey("factcompcost"))
                    return;
                row.set("factcompcost", compMap.get(row.getLong("id")));
            }
            /**
             * 填入成本率
             * @param row
             * @param rateMap
             */
            private void calcCompCostRate(DynamicObject row, Map<Long, BigDecimal> rateMap) {
                DataEntityPropertyCollection properties = row.getDynamicObjectType().getProperties();
                if (!properties.containsKey("factcompcostrate"))
                    return;
                row.set("factcompcostrate", rateMap.get(row.getLong("id")));
            }

            /**
             * 向动态对象集合插入动态属性
             * @param rows
             */
            private void addDynamicProp(DynamicObjectCollection rows) {
                // Both columns are added to the type shared by the rows on every getData call.
                // Each one's identifier is also its display name.
                DataEntityPropertyCollection properties = rows.getDynamicObjectType().getProperties();
                DecimalProp addProp = new DecimalProp();
                addProp.setName("factcompcost");// 设置标识：通过标识取值
                addProp.setDisplayName(new LocaleString("factcompcost")); // 设置名称
                properties.add(addProp);
                DecimalProp rateProp = new DecimalProp();
                rateProp.setName("factcompcostrate");
                rateProp.setDisplayName(new LocaleString("factcompcostrate")); // 设置名称
                properties.add(rateProp);
            }
        });
    }
}
