/*
 * Fills the history tab of a loan or lease contract with one row per saved change record.
 * initModifyInfo loads the records for the bill id and entity type and hides the tab for a new
 * bill or when there are no records. Otherwise it rebuilds history_entry in one batch, reading
 * "h_" columns from the change record and all other columns from the bill snapshot deserialized
 * from that record.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit;

/**
 * 贷款合同-历史版本页面
 */
public class LoanContractHistoryPlugin extends AbstractBillVersionTabEdit {

	/**
	 * 值为变更历史单头字段，查询结果直接获取
	 * 其余从反序列化的单据取值
	 */
	private final List<String> hisHeadFields = Arrays.asList(
			"h_id",
			"h_reason",
			"h_version",
			"h_applyid",
			"h_applycreate",
			"h_applybillno",
			"h_creator",
			"h_createtime");
	/**
	 * 键为单据分录实体id，值为单据分录字段id
	 */
	@Override
	protected Map<String, String> getEntryNameAndEntryKey() {
		// Maps each bill entry to the field that identifies its rows: gsrcbillid for
		// entry_gcontract and e_project for project_entry.
		Map<String, String> map = new HashMap<>(8);
		map.put("entry_gcontract","gsrcbillid");
		map.put("project_entry","e_project");
		return map;
	}

	private void setModifyTabHide(boolean hiden) {
		// The flag goes straight to setVisible, so true shows the tab and false hides it.
		this.getView().setVisible(hiden, this.getModifyTabName());
	}

	private String getBillEntityType() {
	    // Any entity other than fl_leasecontractbill is treated as a loan contract.
	    if(getModel().getDataEntityType().getName().equals("fl_leasecontractbill")){
	        return "fl_leasecontractbill";
        }else {
            return "cfm_loancontractbill";
        }

	}

	@Override
	protected void initModifyInfo() {
		// A new bill has no saved history yet, so the tab is hidden.
		if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
			setModifyTabHide(false);
			return;
		}
		Long bizId = (Long) this.getModel().getValue("id");
		// 获取该单据的所有修改历史记录
		DynamicObject[] historys = BillChangeHistoryHelper.getChangeHistoryByBizId(bizId, this.getBillEntityType());
		// 若记录为空,修改历史页签隐藏
		if (EmptyUtil.isEmpty(historys)) {
			setModifyTabHide(false);
			return;
		}

		setModifyTabHide(true);
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Existing history rows are cleared first, so each call rebuilds the entry instead of
		// appending to it.
		model.deleteEntryData(this.getModifyEntryName());
		TableValueSetter vs = new TableValueSetter();
		model.beginInit();

		List<String> showProps = this.getShowFieldProp();// 展示字段列表
		// 键为历史单据字段，值为分录显示字段
		LinkedHashMap<String, String> maps = new LinkedHashMap<>(16);
		for (String showProp : showProps) {
			// A dotted property such as "a_org.id" registers the field "a_org" on the setter,
			// while the map keeps the full name.
			vs.addField(showProp.contains(".") ? showProp.substring(0, showProp.indexOf(".")) : showProp);
			String[] split = showProp.split("_");
			// The key is the text between the first and second underscore, so "a_textcreditor"
			// gives "textcreditor" and "h_version" gives "version". Keys must be distinct so that
			// the map's order and size match the fields added above.
			maps.put(split[1], showProp);
		}
		// 取历史记录值
		for (DynamicObject history : historys) {

			List<Object> addRow = new ArrayList<>(16);
			DynamicObject applyBill = BillChangeHistoryHelper.deserializeBillInfo(history);

			for (Map.Entry<String, String> map : maps.entrySet()) {
				String key = map.getKey();
				String value = map.getValue();
				try {

					// A hisHeadFields column such as h_version reads "version" from the change
					// record, while a_amount reads "amount" from the snapshot. A read that throws
					// leaves the cell empty instead of dropping the row.
					addRow.add(hisHeadFields.contains(value) ? history.get(key) : applyBill.get(key));
				} catch (Exception e) {
					addRow.add(null);
				}

			}

			vs.addRow(addRow.toArray());
		}

		// Rows are created in one batch between beginInit and endInit. The view is then refreshed,
		// and the model is marked unchanged so the generated rows do not count as edits.
		model.batchCreateNewEntryRow(getModifyEntryName(), vs);
		model.endInit();
		this.getView().updateView(this.getModifyEntryName());
		this.getModel().setDataChanged(false);
	}

	/**
	 * 历史版本tab页签标识
	 */
	@Override
	protected String getModifyTabName() {
		return "tabpage_history";
	}

	/**
	 * 历史版本分录标识
	 */

	@Override
	protected String getModifyEntryName() {
		return "history_entry";
	}

	/**
	 * 历史版本分录字段与业务单据单头字段映射关系
	 */
	@Override
	protected List<String> getShowFieldProp() {

		String prefix = "a_";
		String suffix = ".id";
		List<String> show = new ArrayList<>(30);
		show.add("h_version");
		show.add("h_id");
		show.add("h_applyid");
		show.add(prefix + "org" + suffix);
		show.add(prefix + "textcreditor" );
		show.add(prefix +  "currency"  + suffix);
		show.add(prefix +  "amount" );
		show.add(prefix +  "startdate" );
		show.add(prefix +  "enddate" );
		show.add(prefix +  "creator"  + suffix);
		show.add(prefix +  "modifier"  + suffix);
		show.add(prefix +  "modifytime" );
		
		show.add(getClickApplyNo());
		return show;
	}

	/**
	 * 历史分录点击字段
	 */
	@Override
	protected String getClickVersion() {
		return "h_version";
	}

	@Override
	protected String getClickApplyNo() {
		return "h_applybillno";
	}

	@Override
	protected List<String> getHiddenButton() {
		return Arrays.asList("bar_save", "bar_submit", "bar_submitandnew", "bar_del", "bar_audit", "bar_track",
				"bar_print", "bar_modify");
	}

	@Override
	protected LocaleString getFormTitle() {
		return new LocaleString(
				ResManager.loadKDString("合同历史版本明细", "LoanContractHistoryPlugin_0", "tmc-cfm-formplugin", new Object[0]));
	}

	@Override
	protected String getBizBillInfo() {

		// A lease contract is loaded directly and a loan contract comes from ContractApplyHelper;
		// either one is serialized to Base64.
		if("fl_leasecontractbill".equals(getBillEntityType())) {
			DynamicObject flLeaseContractBill = BusinessDataServiceHelper.loadSingle(this.getModel().getValue("id"), "fl_leasecontractbill");
			return SerializationUtils.serializeToBase64(flLeaseContractBill);
		}else{
			return SerializationUtils.serializeToBase64(ContractApplyHelper.queryLoanContractBill(this.getModel().getValue("id")));
		}

	}

	@Override
	protected String getApplyBillEntity() {
		// Loads only the applyentity field of the fcs_changehistory record named by h_id and
		// returns its id.
		DynamicObject historyObject = TmcDataServiceHelper.loadSingle(this.getModel().getValue("h_id"), "fcs_changehistory", "applyentity");
		return historyObject.getString("applyentity_id");
	}
}
