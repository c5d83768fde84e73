/*
 * Adjusts the bill list in two ways: the company (org.name) filter column starts with no default
 * value, and each list query gets an extra filter that CommonBillFormHelper builds from the
 * current view.
 */
package kd.tmc.cfm.formplugin.bill;

import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;

import org.apache.commons.lang3.StringUtils;

public class CfmBaseBillList extends AbstractListPlugin {
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 清空公司过滤列的默认值
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // The first column whose field name is org.name is taken. If there is none, the filter
        // defaults are left alone.
        CommonFilterColumn companyFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "org.name"))
                .findFirst().orElse(null);
        if (companyFilterCol == null) {
            return;
        }

        companyFilterCol.getDefaultValues().clear();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        List<QFilter> qFilters = e.getQFilters();
        if (qFilters == null) {
            return;
        }

        // The helper may return null, in which case the list query stays as the framework built
        // it.
        QFilter billListFilter = CommonBillFormHelper.getBillListFilter(this.getView());
        if (billListFilter != null) {
            qFilters.add(billListFilter);
        }
    }
}
