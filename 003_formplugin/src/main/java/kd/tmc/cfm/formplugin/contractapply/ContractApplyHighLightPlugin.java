/*
 * Highlights the fields of a financing apply form that differ from the loan contract it points to.
 * The check runs only when the form is shown in submit or audit status, or is opened from the
 * cim_busconfirm_list list. afterBindData loads the contract and compares the header fields
 * through ContractApplyHelper. It then walks each configured entry, matching rows by a key field:
 * rows with no match get a coloured background, and rows that do match get their differing cells
 * coloured. Each entry with any difference puts a "(有修改)" marker on its mapped tab page, and
 * subclasses can change the entries, the tab mapping and the per-entry comparisons.
 */
package kd.tmc.cfm.formplugin.contractapply;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;

/**
 * @Description 融资申请单修改字段高亮 通用基类
 */
public class ContractApplyHighLightPlugin extends AbstractBasePlugIn {

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
	}

	/**
	 * 1、提交 2、审核 3、列表变更确认
	 */
	protected boolean isValidate() {
		// Both status checks cast the show parameter to BillShowParameter, so the form must be
		// opened as a bill for the check to work.
		return BillOperationStatus.SUBMIT.getValue() == ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus().getValue()
				|| BillOperationStatus.AUDIT.getValue() == ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus().getValue()
				|| "cim_busconfirm_list".equals(this.getView().getFormShowParameter().getParentFormId());
	}

	/**
	 * 获取上笔履行的借款合同
	 */
	protected DynamicObject getContractBill() {
		// Assumes loancontractbill is already filled on the apply.
		Object loanContractId = this.getModel().getDataEntity().getDynamicObject("loancontractbill").get("id");
		DynamicObject loanContractBill = BusinessDataServiceHelper.loadSingle(loanContractId, "cfm_loancontractbill");
		// The contract goes through assembleGuaranteeEntry before it is returned, so the
		// comparisons see the helper's result rather than the raw loaded bill.
		ContractApplyHelper.assembleGuaranteeEntry(loanContractBill);
		return loanContractBill;
	}

	/**
	 * 获取当前的融资申请单
	 */
	protected DynamicObject getApplyBill() {
		final DynamicObject apply = this.getModel().getDataEntity();

		Object loanContractId = this.getModel().getDataEntity().getDynamicObject("loancontractbill").get("id");
		// This writes into the form's own data entity, so every guarantee row's gsrcbillid on the
		// open apply is set to the contract id before the comparison.
		apply.getDynamicObjectCollection("entry_gcontract").forEach(row -> row.set("gsrcbillid", loanContractId));

		return apply;
	}

	@Override
	public void afterBindData(EventObject e) {
		if (isValidate()) {
			// Despite the names, nextBill is the loan contract and lastBill is the current apply.
			DynamicObject nextBill = getContractBill();
			DynamicObject lastBill = getApplyBill();
			ContractApplyHelper.showChangePropForFormView(lastBill, nextBill, this.getView());

			Map<String, String> bizEntryMap = getEntryNameAndEntryKey();
			for (Map.Entry<String, String> entry : bizEntryMap.entrySet()) {
				// The map key is the entry name and the value is the field used to match rows
				// between the two bills.
				boolean isModify = showChangePropForEntryGrid(lastBill, nextBill, entry.getKey(), entry.getValue(), this.getView());
				if (isModify) {
					showTabMessage(entry.getKey());
				}
			}
		}
	}

	/**
	 * 参与高亮的分录
	 */
	protected Map<String, String> getEntryNameAndEntryKey() {
		Map<String, String> map = new HashMap<>(8);
		// For ifm_bizdealbill only entry_gcontract is compared; other entities also compare
		// project_entry, matched on e_project.
		if(!"ifm_bizdealbill".equals(this.getView().getEntityId())) {
			map.put("project_entry", "e_project");
		}
		map.put("entry_gcontract", "gcontract_id");
		return map;
	}

	/**
	 * 根据修改明细，给tabPage设置(有修改)标志
	 * @param entryName 分录名
	 */
	protected void showTabMessage(String entryName) {
		// An entry with no tab page in this map gets no marker.
		Map<String, String> map = getEntryPropAndTabPage();
		if (map != null) {
			String tabPageName = map.get(entryName);
			if (tabPageName != null) {
				TabPage tabPage = this.getControl(tabPageName);
				tabPage.setMessage(ResManager.loadKDString("(有修改)", "ContractApplyHighLightPlugin_1", "tmc-cfm-formplugin", new Object[0]));
			}
		}
	}

	protected Map<String, String> getEntryPropAndTabPage() {
		Map<String, String> entryMap = new HashMap<>(8);
		entryMap.put("entry_gcontract", "tabpage_guarantee");
		entryMap.put("project_entry", "tabpage_bizinfo");
		return entryMap;
	}

	/**
	 * 台账数据与该单据值比较，不相同分录队字段高亮
	 * @param lastBill 当前申请单
	 * @param nextBill 借款合同
	 * @param entryName 分录名
	 * @param entryKey 分录行匹配字段
	 * @param formView 当前界面
	 */
	public boolean showChangePropForEntryGrid(DynamicObject lastBill, DynamicObject nextBill, String entryName, String entryKey, IFormView formView) {
		boolean isModify = false;
		EntryGrid entryGrid = formView.getControl(entryName);
		DynamicObjectCollection lastEntities = lastBill.getDynamicObjectCollection(entryName);
		DynamicObjectCollection nextEntities = nextBill.getDynamicObjectCollection(entryName);
		// Contract rows are indexed by their key value. Rows that share a key overwrite each
		// other, so only the last one is kept. The index is built only when the apply has rows to
		// look up.
		Map<Object, Map<String, Object>> nextRecord = new HashMap<>(nextEntities.size());
		if (lastEntities.size() > 0) {
			for (DynamicObject nextEntity : nextEntities) {
				Map<String, Object> nextMap = DynamicObjectCompareHelper.dynamicObj2Map(nextEntity, true);
				nextRecord.put(nextMap.get(entryKey), nextMap);
			}
		}
		int size = lastEntities.size();
		for (int i = 0; i < size; i++) {
			DynamicObject entry = lastEntities.get(i);
			Map<String, Object> lastObjMap = DynamicObjectCompareHelper.dynamicObj2Map(entry, true);
			Map<String, Object> nextObjMap = nextRecord.get(lastObjMap.get(entryKey));
			// An apply row whose key matches no contract row counts as added, and its whole row is
			// coloured. Contract rows that have no apply row are never flagged.
			if (null == nextObjMap) {
				ContractApplyHelper.setGridBackgroundColor(entryGrid, i);
				isModify = true;
			} else {
				// The collection index i is used as the grid row index, which assumes the grid
				// shows the rows in entity order.
				Map<String, List<Object>> entriesDiffering = entriesDiffering(entryName, lastObjMap, nextObjMap);
				if (!CollectionUtils.isEmpty(entriesDiffering)) {
					List<CellStyle> cellStyles = new ArrayList<>(16);
					for (Map.Entry<String, List<Object>> diffEntry : entriesDiffering.entrySet()) {
						cellStyles.add(ContractApplyHelper.buildCellStyle(diffEntry.getKey(), i));
						isModify = true;
					}
					entryGrid.setCellStyle(cellStyles);
				}
			}
		}
		return isModify;
	}

	/**
	 * 分录中的具体字段的高亮
	 * @param entryName 分录名
	 * @param lastObjMap 处理后的单据分录数据
	 * @param nextObjMap 处理后的台账分录数据
	 */
	protected Map<String, List<Object>> entriesDiffering(String entryName, Map<String, Object> lastObjMap, Map<String, Object> nextObjMap) {
		// Entry names other than the two cases yield null.
		Map<String, List<Object>> entriesDiffering = null;
		switch (entryName) {
			case "entry_gcontract":
				entriesDiffering = guaranteeEntriesDiffering(lastObjMap, nextObjMap);
				break;
			case "project_entry":
				entriesDiffering = projectEntriesDiffering(lastObjMap, nextObjMap);
			break;
			default:
				break;
		}
		return entriesDiffering;
	}

	/**
	 * Subclasses override this method to change which guarantee fields count as different.
	 */
	protected Map<String, List<Object>> guaranteeEntriesDiffering(Map<String, Object> lastObjMap, Map<String, Object> nextObjMap) {
		return ContractApplyHelper.guaranteeEntriesDiffering(lastObjMap, nextObjMap);
	}

	protected Map<String, List<Object>> projectEntriesDiffering(Map<String, Object> lastObjMap, Map<String, Object> nextObjMap) {
		return ContractApplyHelper.projectEntriesDiffering(lastObjMap, nextObjMap);
	}
}
