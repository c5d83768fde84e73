/*
 * Adjusts the financing variety list and its filter panel by app id and lookup mode.
 * filterContainerInit reduces the common "finsource" filter to the bond option for non-lookup
 * lists opened from "bdim". setFilter adds a bond condition for "bdim" and a biztype plus type
 * condition for every non-lookup list. Last, when the caller passes a "containDefault" custom
 * parameter, it widens the final filter to also admit one fixed id.
 */
package kd.tmc.cfm.formplugin.financingvarieties;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.FinSourceEnum;
import kd.tmc.cfm.common.enums.TypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingVarietiesList extends StandardTreeListPlugin {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for(FilterColumn filterColumn : commonFilterColumns) {
			// The cast assumes every common filter column is a CommonFilterColumn.
			CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
			String fieldName = commonFilter.getFieldName();
			if ("finsource".equals(fieldName)) {
				ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
				boolean lookUp = listShowParameter.isLookUp();
				// Lookup lists and lists from other apps keep every finance source option.
				if(!lookUp && "bdim".equals(listShowParameter.getAppId())) {
					List<ComboItem> items = commonFilter.getComboItems();
					items.clear();
					items.add(new ComboItem(new LocaleString(FinSourceEnum.BOND.getName()
							.getDescription()), FinSourceEnum.BOND.getValue()));
				}
			}
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		
		ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
		boolean lookUp = listShowParameter.isLookUp();
		// 非查找界面时按融资来源、业务类型及品种类型过滤
		if(!lookUp) {
			if ("bdim".equals(listShowParameter.getAppId())) {
				e.getQFilters().add(new QFilter("finsource", "=", FinSourceEnum.BOND.getValue()));
			}
			// 业务类型及品种类型过滤条件
			QFilter filter = new QFilter("biztype", "=", "cfm");
			String appId = this.getView().getFormShowParameter().getAppId();
			// The type comes from the app id through TypeEnum and is ANDed with biztype "cfm" into
			// a single condition.
			String type = TypeEnum.getValue(appId);
			filter.and("type", "=",type);
			e.getQFilters().add(filter);
		}
		// Runs last so it sees every condition added above.
		setDefaultFilter(e);
	}
	
	/**
	 * 设置默认过滤条件：传入containDefault参数时，额外包含默认品种
	 * @param e 单据列表过滤条件事件对象
	 */
	private void setDefaultFilter(SetFilterEvent e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object containDefault = formShowParameter.getCustomParams().get("containDefault");
		// Any non-empty value of containDefault switches this on.
		if (EmptyUtil.isNoEmpty(containDefault)) {
			// Example: conditions A and B become (A and B) or id equal to the fixed value,
			// replacing the list with that single filter, so that record shows even when it fails
			// A or B.
			QFilter qFilter = e.joinAllQFiltersToAnd();
			long id = 1312902938536014848L;
			qFilter.or(new QFilter("id", "=", id));
			e.getQFilters().clear();
			e.getQFilters().add(qFilter);
		}
	}

}
