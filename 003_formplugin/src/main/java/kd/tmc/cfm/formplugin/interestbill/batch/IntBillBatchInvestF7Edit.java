/*
 * Narrows the bank account picker of the "accountbank" field to accounts of the current row's
 * organization. The listener is registered on that field, and beforeF7Select routes it to
 * accountF7Filter. That method takes the row's creditorg under the invest batch form and the row's
 * company otherwise. The parent form id comes from navparam or from this form's own id.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量利息账单编辑引入F7过滤
 */
public class IntBillBatchInvestF7Edit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only accountbank gets this listener, so the switch below handles just that property.
        BasedataEdit accountBankF7 = this.getControl("accountbank");
        accountBankF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        switch (propName) {
            case "accountbank":
                accountF7Filter(formShowParameter, evt);
                break;
        }
    }

    /**
     * 获取父单据的formId
     */
    private String getParentFormId() {
        // Same lookup as the base edit plugin: this form's own id without navparam, otherwise
        // navparam's formid, or an empty string when it has none.
        Map<String, Object> param = getView().getFormShowParameter().getCustomParams();
        Object navParamObj = param.get("navparam");
        if (EmptyUtil.isEmpty(navParamObj)) {
            return getView().getFormShowParameter().getFormId();
        }
        Map<?, ?> navParam = SerializationUtils.fromJsonString(navParamObj.toString(), Map.class);
        return EmptyUtil.isNoEmpty(navParam.get("formid")) ? navParam.get("formid").toString() : "";
    }

    /**
     * 银行账户F7过滤
     */
    private void accountF7Filter(ListShowParameter formShowParameter, BeforeF7SelectEvent evt) {
        List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
        // The org comes from the row currently selected in "entry": its creditorg under
        // cfm_intbill_batch_invest, its company under any other parent form.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entry");
        Long orgId;
        String pageId = getParentFormId();
        if ("cfm_intbill_batch_invest".equals(pageId)) {
            DynamicObject creditorg = (DynamicObject) this.getModel().getValue("creditorg", rowIndex);
            orgId = EmptyUtil.isNoEmpty(creditorg) ? creditorg.getLong("id") : null;
        } else {
            DynamicObject company = (DynamicObject) this.getModel().getValue("company", rowIndex);
            orgId = EmptyUtil.isNoEmpty(company) ? company.getLong("id") : null;
        }
        // With an org, existing filters on a property containing useorg are dropped and replaced
        // by TmcAccountHelper's filter for that org. With no org, the picker keeps its filters
        // unchanged.
        if (EmptyUtil.isNoEmpty(orgId)) {
            qFilters.removeIf(e -> e.getProperty().contains("useorg"));
            qFilters.add(TmcAccountHelper.getAccountBankFilterByOrg(orgId));
        }
    }
}
