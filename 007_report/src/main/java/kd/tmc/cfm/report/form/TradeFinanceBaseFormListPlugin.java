/*
 * Base filter logic shared by trade-finance report forms: it keeps creditor nature, creditor type,
 * creditor text and creditor id consistent as the user edits them, and lets creditors be picked
 * from a list form. A change of nature shows or hides the creditor fields and resets the type
 * options. A change of type clears the creditor. A click on the creditor field opens a
 * multi-select list filtered by type, whose close callback writes the chosen names and ids back as
 * ';'-separated text. Changing the statistic dimension resets the display mode and searches again,
 * and verifyQuery requires a cut-off date, creditor nature and statistic currency.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TradeFinanceBaseFormListPlugin extends AbstractReportFormPlugin {
    /**
     * Action id that links the picker opened in showF7 to closedCallBack; showF7 passes the same
     * literal, so both must stay equal.
     */
    private static final String CLOSECALLBACK_ACTION_ID = "REPORT_BD_F7ACTIONID";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers filter_creditor for clicks, which click turns into opening the creditor
        // picker.
        this.addClickListeners(new String[]{"filter_creditor"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        switch (propName) {
            case "filter_statdim":
                // 切换统计类型后查询结果默认平铺
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "filter_showttype", "tile");
                reSearch();
                break;
            case "filter_lendernature":
                setValuesWhenCreditorNatureChanged(valSet);
                // Creditor type is cleared after its options are reset for the new nature, so a
                // type chosen under the old nature cannot remain.
                this.getModel().setValue("filter_creditortype", null);
                break;
            case "filter_creditortype":
                //选择债权人类型后清空债权人以及债权人id
                this.getModel().setValue("filter_creditor", null);
                this.getModel().setValue("filter_creditorid", null);
                break;
            case "filter_creditor":
                // Editing the creditor text drops the id from the last picker choice, so an old id
                // is not kept with changed text.
                this.getModel().setValue("filter_creditorid", null);
                break;
            case "filter_settlecenter":
                setCreditor();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the selected settlement centers into the creditor fields: names and ids are joined
     * with ';' in selection order, so centers X (id 5) and Y (id 7) give "X;Y" and "5;7". An empty
     * selection writes empty strings to both.
     */
    protected void setCreditor() {
        DynamicObjectCollection value = (DynamicObjectCollection)this.getModel().getValue("filter_settlecenter");
        List<String> settId = new ArrayList<>(value.size());
        List<String> settName = new ArrayList<>(value.size());
        for (DynamicObject dynamicObject : value) {
            DynamicObject object = dynamicObject.getDynamicObject("fbasedataid");
            settId.add(String.valueOf(object.getLong("id")));
            settName.add(object.getString("name"));
        }
        if (settId.size() > 0 && settName.size() > 0) {
            // The name is written before the id because the filter_creditor branch of
            // propertyChanged clears filter_creditorid; in this order the id stays in place.
            this.getModel().setValue("filter_creditor", String.join(";", settName));
            this.getModel().setValue("filter_creditorid", String.join(";", settId));
        } else {
            this.getModel().setValue("filter_creditor", "");
            this.getModel().setValue("filter_creditorid", "");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String creditorNature = (String)this.getModel().getValue("filter_lendernature");
        // Multi-select nature values are held with surrounding commas, so ",ingroup," means only
        // in-group is chosen; any other value, including both options or none, gets the non-group
        // type list.
        this.setCreditorTypeComboItem(",ingroup,".equals(creditorNature));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String fieldName = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(fieldName, "filter_creditor")) {
            String creditorType = (String) this.getModel().getValue("filter_creditortype");
            // Without a creditor type there is no list form to open, so a tip is shown instead: a
            // form id starting with "fl" selects the FL resource text, and two loan report forms
            // show their own message.
            if (EmptyUtil.isEmpty(creditorType)) {
                String formId = this.getView().getFormShowParameter().getFormId();
                String dataSource =  formId.startsWith("fl")? DataSourceEnum.FL.getValue(): DataSourceEnum.CFM.getValue();
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
                if (formId.equals("cfm_epeloandetail_rpt") || formId.equals("cfm_epeloancollect_rpt")) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择借款人类型。", "TradeFinanceFromListPlugin_4", "tmc-cfm-report"));
                } else {
                    this.getView().showTipNotification(bizResource.getOrgType());
                }
                return;
            }
            // 债权人类型为其它，不弹出动态F7界面
            if (!getTypeOtherValue().equals(creditorType)) {
                this.showF7(creditorType);
            }
        }
    }
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The base result is not used; this class runs its own checks in order, and the first
        // missing field shows a tip and blocks the query.
        super.verifyQuery(queryParam);
        Date cutoffDate = (Date)this.getModel().getValue("filter_cutoffdate");
        if (EmptyUtil.isEmpty(cutoffDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择截止日期。", "TradeFinanceFromListPlugin_0", "tmc-cfm-report"));
            return false;
        }else if (EmptyUtil.isEmpty(this.getModel().getValue("filter_lendernature"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择债权人性质。", "TradeFinanceFromListPlugin_3", "tmc-cfm-report"));
            return false;
        } else if (EmptyUtil.isEmpty(this.getModel().getValue("filter_statcurrency"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择统计币种。", "TradeFinanceFromListPlugin_1", "tmc-cfm-report"));
            return false;
        }
        return true;
    }

    /**
     * 重刷查询条件
     */
    protected void reSearch() {
        // The filter panel may be absent, so search runs only when the control exists; a business
        // exception from the search is shown as an error notification instead of propagating.
        ReportFilter rptFilter = (ReportFilter)this.getControl("reportfilterap");
        if (!EmptyUtil.isEmpty(rptFilter)) {
            try {
                rptFilter.search();
            } catch (KDBizException bizEx) {
                this.getView().showErrorNotification(bizEx.getMessage());
            }
        }
    }

    /**
     * 债权人性质触发改变后，调整债权人类型内容
     * @param valSet
     */
    protected void setValuesWhenCreditorNatureChanged(ChangeData[] valSet) {
        String newValue = (String) valSet[0].getNewValue();
        creditorNatureChanged(newValue);
    }

    /**
     * Expects the comma-wrapped multi-select form. Splitting ",ingroup," gives ["", "ingroup"],
     * two parts, so the creditor fields stay visible and values[1] selects the in-group options;
     * ",ingroup,outgroup," gives three parts, counts as all selected and hides the creditor
     * fields. An empty value changes nothing.
     */
    protected void creditorNatureChanged(String newValue) {
        if (EmptyUtil.isEmpty(newValue)) {
            return;
        }
        String[] values = newValue.split(",");
        boolean notCheckAll = !isCheckAll(values);
        this.getView().setVisible(notCheckAll, "filter_creditortype","filter_creditor");
        // 全选时隐藏债权人类型和债权人
        if (notCheckAll) {
            String creditorNature = values[1];
            //是否为关联方
            this.setCreditorTypeComboItem("ingroup".equals(creditorNature));
        }
    }

    /**
     * 设置债权人类型下拉项
     * @param inGroup  是否为关联方
     */
    protected void setCreditorTypeComboItem(boolean inGroup) {
        // In-group natures offer inner unit and settlement center; otherwise bank, financial
        // organization, custom and other are offered, and the combo is rebuilt from this list.
        List<String> comboItemValues = new ArrayList<>(10);
        if (inGroup) {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.SETTLECENTER.getValue(), CreditorTypeEnum.SETTLECENTER.getValue()));
        } else {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.CUSTOM.getValue(),
                    CreditorTypeEnum.OTHER.getValue()));
        }
        TmcViewInputHelper.resetComboItems(comboItemValues, "filter_creditortype", this.getView());
    }

    protected void showF7(String creditorType) {
        // The list form is chosen by creditor type, then given type-specific filters and custom
        // params before it opens with the shared close callback.
        String f7FormId = getF7FormId(creditorType);
        ListShowParameter lsp = ShowFormHelper.createShowListForm(f7FormId, true, 3, true);
        this.addCustomFilter(creditorType, lsp);
        this.addCustomParam(creditorType, lsp);
        CloseCallBack closeCallBack = new CloseCallBack(this, "REPORT_BD_F7ACTIONID");
        lsp.setCloseCallBack(closeCallBack);
        this.getView().showForm(lsp);
    }

    protected String getF7FormId(String type) {
        // The type is lower-cased before the enum lookup.
        return CreditorTypeEnum.getFormIdByValue(type.toLowerCase());
    }

    protected String getTypeOtherValue() {
        return CreditorTypeEnum.OTHER.getValue();
    }

    protected void addCustomParam(String type, ListShowParameter lsp) {
        // Only inner-unit pickers receive the "orgFuncId" parameter.
        if(CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
            lsp.setCustomParam("orgFuncId", "08");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (CLOSECALLBACK_ACTION_ID.equals(e.getActionId())) {
            // An empty or null selection leaves the creditor fields unchanged.
            ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection)e.getReturnData();
            if (EmptyUtil.isEmpty(selectedRowCol)) {
                return;
            }
            StringBuilder creditorName = new StringBuilder();
            StringBuilder creditorId = new StringBuilder();
            // Every name and id is followed by ';', so rows A (id 1) and B (id 2) give "A;B;" and
            // "1;2;", a trailing separator unlike the joined text from setCreditor.
            for (ListSelectedRow row : selectedRowCol) {
                creditorName.append(row.getName()).append(';');
                creditorId.append(row.getPrimaryKeyValue()).append(';');
            }
            // Name before id, as in setCreditor, since a filter_creditor change clears the id.
            this.getModel().setValue("filter_creditor", creditorName.toString());
            this.getModel().setValue("filter_creditorid", creditorId.toString());
        }
    }

    protected void addCustomFilter(String type, ListShowParameter lsp) {
        // Filters are appended to the list form's own filter list, narrowing finorgtype.type by
        // creditor type: "0" for bank, "1" for settlement center, neither of these for financial
        // organization, and no type filter for other types. Every type is also limited to enable =
        // "1".
        List<QFilter> lspQFilter = lsp.getListFilterParameter().getQFilters();
        String finOrgType = "finorgtype.type";
        if(CreditorTypeEnum.BANK.getValue().equals(type)) {
            // 银行
            lspQFilter.add(new QFilter(finOrgType, "=", "0"));
        } else if(CreditorTypeEnum.SETTLECENTER.getValue().equals(type)) {
            //资金结算中心
            lspQFilter.add(new QFilter(finOrgType, "=", "1"));
        }else if(CreditorTypeEnum.FINORG.getValue().equals(type)) {
            //非银非结算组织
            lspQFilter.add(new QFilter(finOrgType, "not in", Arrays.asList("0","1")));
        }
        // 使用状态为启用
        lspQFilter.add(new QFilter("enable", "=", "1"));
    }

    /**
     * 判断债权人属性是否全选
     * @param values 债权人属性
     * @return true:全选 false:未全选
     */
    private boolean isCheckAll(String[] values) {
        // Relies on the leading comma: a comma-wrapped value with both options splits into three
        // parts, one empty and two options.
        return values.length == 3;
    }
}
