/*
 * Drives the creditor filters of a report query form. The lender nature decides which creditor
 * types are offered and whether the type and creditor fields are shown, and the creditor type
 * decides which list opens when the creditor field is clicked. Rows picked there return through
 * closedCallBack and are written as semicolon-joined names and ids. Each change clears the fields
 * that depend on it, while picking settlement centers fills the creditor fields directly. Forms
 * whose id starts with "fl" skip the nature handling and use the FL data source for the
 * missing-type tip.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class CfmCreditorFormPlugin extends AbstractReportFormPlugin {

	/**
	 * Matched in closedCallBack so that only returns from the list opened by showF7 are handled.
	 */
	private static final String CLOSECALLBACK_ACTION_ID = "REPORT_BD_F7ACTIONID";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Lets click open the creditor list when this field is clicked.
		this.addClickListeners("filter_creditor");
		
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String formId = this.getView().getFormShowParameter().getFormId();
		// Applies the saved nature after binding so visibility and type choices match the loaded
		// value.
		if(!formId.startsWith("fl")) {
			String creditorNature = (String) this.getModel().getValue("filter_lendernature");
			creditorNatureChanged(creditorNature);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String property = e.getProperty().getName();
		ChangeData[] valSet = e.getChangeSet();
		switch (property) {
		case "filter_lendernature":
			String formId = this.getView().getFormShowParameter().getFormId();
			if(!formId.startsWith("fl")) {
				this.setValuesWhenCreditorNatureChanged(valSet);
				// Reset after the combo items change, so that a type no longer offered cannot stay
				// selected.
				this.getModel().setValue("filter_creditortype", null);
			}
			break;
		case "filter_creditortype":
			this.getModel().setValue("filter_creditor", null);
			this.getModel().setValue("filter_creditorid", null);
			break;
		case "filter_creditor":
			this.getModel().setValue("filter_creditorid", null);
			break;
		case "filter_settlecenter":
			this.setCreditor();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// 识别点击的按钮
		String fieldName = ((Control) evt.getSource()).getKey();
		if (StringUtils.equals(fieldName, "filter_creditor")) {
			String creditorType = (String) this.getModel().getValue("filter_creditortype");
			// Without a type there is no list to open, so a tip from the data-source resource is
			// shown instead.
			if(EmptyUtil.isEmpty(creditorType)) {
				String formId = getView().getFormShowParameter().getFormId();
				String dataSource = formId.startsWith("fl")?DataSourceEnum.FL.getValue():DataSourceEnum.CFM.getValue();
				AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
				this.getView().showTipNotification(bizResource.getOrgType());
				return;
			}
			// The 'other' type has no list form, so no list opens.
			if (!getTypeOtherValue().equals(creditorType)) 
				showF7(creditorType);			
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if(CLOSECALLBACK_ACTION_ID.equals(e.getActionId())) {
			ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection) e.getReturnData();
			// A cancelled or empty pick leaves the current values untouched.
			if(EmptyUtil.isEmpty(selectedRowCol)) {
				return;
			}
			StringBuilder creditorName = new StringBuilder();
			StringBuilder creditorId = new StringBuilder();
			// For rows A (id 1) and B (id 2) this builds "A;B;" and "1;2;", with a trailing ';'
			// after each entry.
			for(ListSelectedRow row : selectedRowCol) {
				creditorName.append(row.getName()).append(';');
				creditorId.append(row.getPrimaryKeyValue()).append(';');
			}
			// The name is written before the id because a change to filter_creditor clears
			// filter_creditorid in propertyChanged.
			this.getModel().setValue("filter_creditor", creditorName.toString());
			this.getModel().setValue("filter_creditorid", creditorId.toString());
		}
	}


	
	/**
	 * 根据出资方分组设置下拉框选项
	 * @param isIngroup
	 */
	protected void setCreditorTypeComboItem(boolean isIngroup) {
		List<String> comboItemValues = new ArrayList<>(10);
		// In-group natures offer inner unit and settlement center, and the others offer bank,
		// financial org, custom and other.
		if (isIngroup) {
			comboItemValues.addAll(Arrays.asList(new String[] { CreditorTypeEnum.INNERUNIT.getValue(),
					CreditorTypeEnum.SETTLECENTER.getValue() }));
		} else {
			comboItemValues.addAll(Arrays.asList(new String[] { CreditorTypeEnum.BANK.getValue(),
					CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.CUSTOM.getValue(),
					CreditorTypeEnum.OTHER.getValue() }));
		}
		TmcViewInputHelper.resetComboItems(comboItemValues, "filter_creditortype", this.getView());
	}

	/**
	 * 出资方分组变更后对其它字段的联动处理
	 * @param valSet
	 */
	protected void setValuesWhenCreditorNatureChanged(ChangeData[] valSet) {	
		String newValue = (String) valSet[0].getNewValue();
		creditorNatureChanged(newValue);
	}

	protected void creditorNatureChanged(String newValue) {
		if(EmptyUtil.isEmpty(newValue)) {
			return;
		}
		// Java drops trailing empty parts, so ",ingroup," splits to ["", "ingroup"]. That is two
		// parts, not all selected, and values[1] is "ingroup".
		String[] values = newValue.split(",");
		boolean notCheckAll = !isCheckAll(values);
		//全选隐藏下面两个字段
		this.getView().setVisible(notCheckAll, "filter_creditortype","filter_creditor");
		if(notCheckAll) {	
			String creditorNature = values[1];
			setCreditorTypeComboItem("ingroup".equals(creditorNature));
		}
	}

	private boolean isCheckAll(String[] values) {
		// Three parts after splitting are treated as every nature being chosen.
		return values.length == 3;
	}


	/**
	 * 清算中心值联动出资方
	 */
	protected void setCreditor() {
		// Each entry holds its base data under fbasedataid. Ids and names are added in the same
		// order so that their positions match after joining.
		DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("filter_settlecenter");
		List<String> settId = new ArrayList<>(value.size());
		List<String> settName = new ArrayList<>(value.size());
		for (DynamicObject dynamicObject : value) {
			DynamicObject object = dynamicObject.getDynamicObject("fbasedataid");
			settId.add(String.valueOf(object.getLong("id")));
			settName.add(object.getString("name"));
		}
		// With no centers the fields get empty strings, not null. The name is set first because a
		// change to it clears the id.
		if(settId.size()>0 && settName.size()>0) {
			this.getModel().setValue("filter_creditor", String.join(";", settName));
			this.getModel().setValue("filter_creditorid", String.join(";", settId));
		}else {
			this.getModel().setValue("filter_creditor", "");
			this.getModel().setValue("filter_creditorid", "");
		}
	}
	
	

	/**
	 * 获取‘其它’类型的值
	 * @return
	 */
	protected String getTypeOtherValue() {
		return CreditorTypeEnum.OTHER.getValue();
	}

	protected void showF7(String creditorType) {
		String f7FormId = getF7FormId(creditorType);
		ListShowParameter lsp = ShowFormHelper.createShowListForm(f7FormId, true, 3, true);
		this.addCustomFilter(creditorType, lsp);
		this.addCustomParam(creditorType, lsp);
		CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLBACK_ACTION_ID);
		lsp.setCloseCallBack(closeCallBack);
		this.getView().showForm(lsp);
	}

	/**
	 * 根据现金管理出资方类型获取对应F7
	 * @param type 出资方类型
	 * @return
	 */
	protected String getF7FormId(String type) {
		// The type is lowercased before the form id lookup.
		return CreditorTypeEnum.getFormIdByValue(type.toLowerCase());
	}

	/**
	 * 为出资方选择信息出添加自定义过滤条件
	 * @param type 出资方类型
	 */
	protected void addCustomFilter(String type, ListShowParameter lsp) {
		List<QFilter> lspQFilter = lsp.getListFilterParameter().getQFilters();
		String finOrgType = "finorgtype.type";
		// Bank, settlement center and financial org are told apart by finorgtype.type, and the
		// other types get no type filter.
		if (CreditorTypeEnum.BANK.getValue().equals(type)) {
			lspQFilter.add(new QFilter(finOrgType,"=","0"));
		}else if(CreditorTypeEnum.SETTLECENTER.getValue().equals(type)){
			lspQFilter.add(new QFilter(finOrgType, "=", "1"));
		}else if(CreditorTypeEnum.FINORG.getValue().equals(type)) {
			lspQFilter.add(new QFilter(finOrgType, "not in", Arrays.asList("0", "1")));
		}
		// Every type's list shows only enabled records.
		lspQFilter.add(new QFilter("enable", "=", "1"));
	}

	protected void addCustomParam(String type, ListShowParameter lsp) {
		if (CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
			// Only the inner unit list gets the orgFuncId parameter.
			lsp.setCustomParam("orgFuncId", "08");
		}
	}
}
