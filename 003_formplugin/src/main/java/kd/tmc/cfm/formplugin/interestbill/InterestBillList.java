/*
 * List plugin for interest bills that narrows which bills the list shows, pre-fills its common
 * filters from caller parameters, and routes list actions to follow-up forms. setFilter stacks
 * restrictions by loan type, settlement status, batch-bill links, creditor type and leasing type.
 * Write-off runs in three steps: beforeDoOperation cancels the standard operation and opens a
 * modal form, closedCallBack then executes the real operation. Reverse write-off adds a confirm
 * dialog before that form, handled in confirmCallBack. Tracing and account edits react in
 * afterDoOperation once the server operation succeeds.
 */
package kd.tmc.cfm.formplugin.interestbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 利息单列表插件
 * */
public class InterestBillList extends AbstractTmcListPlugin {

	@Override
	public void initialize() {
		super.initialize();
		// Callers such as the repayment-tracking code below pass isshowtoolbarap = "no" to open a
		// read-only view, which hides both the filter panel and the toolbar.
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String isShowToolBarAp = (String) formShowParameter.getCustomParam("isshowtoolbarap");
		if (null != isShowToolBarAp && isShowToolBarAp.equals("no")) {
			this.getView().setVisible(false, new String[] { "filtercontainerap" });
			this.getView().setVisible(false, new String[] { "toolbarap" });
		}
		// The write-off toolbar item is registered for both item clicks and plain clicks.
		this.addItemClickListeners(new String[] { "tblwriteoff" });
		this.addClickListeners(new String[]{ "tblwriteoff" });
	}
	
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		CfmBillCommonHelper.PreOpenPageDeal(e, true);
	}
	
	@Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // The bizdate column acts as a gate: if the list has no such common filter, the method
        // returns before any caller filter is applied.
        CommonFilterColumn bizDateFilterCol = (CommonFilterColumn) filterColumnList.stream()
        		.filter(filterCol ->  StringUtils.equals(filterCol.getFieldName(), "bizdate")).findFirst().orElse(null);
        if (bizDateFilterCol == null) {
            return;
        } 
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String isShowToolBarAp = (String) formShowParameter.getCustomParam("isshowtoolbarap");
        if (null != isShowToolBarAp && isShowToolBarAp.equals("no")) {
        	// In the toolbar-less view the default business-date filter is cleared, so no default
        	// date range hides records the caller asked for.
        	bizDateFilterCol.setDefaultValue(null);
        }
        Object param = formShowParameter.getCustomParam("filter");
        if (null != param) {
			// The caller passes one serialized QFilter, and only its top-level property, operator
			// and value are read. Every other common filter column has its default cleared, so
			// only the passed condition is pre-set.
			QFilter qfilter = QFilter.fromSerializedString(param.toString());
			String property = qfilter.getProperty();
			Object value = qfilter.getValue();
			String cp = qfilter.getCP();
			for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
				CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
				if (commonFilter.getFieldName().equals(property)) {
					if (StringUtils.equals("in", cp) && value != null) {
						// With an "in" operator the value is expected to be a String array, and
						// each element becomes one selected default value. For example, ["A","B"]
						// pre-selects two options.
						List<Object> values = new ArrayList<Object>(Arrays.asList(((String[]) value)));
						commonFilter.setDefaultValues(values);
					} else {
						commonFilter.setDefaultValue(value == null ? "" : value.toString());
					}
				} else {
					commonFilter.setDefaultValue(null);
				}
			}
		}
    }
	
	@Override
	public void setFilter(SetFilterEvent e) {
    	//跟据业务类型过滤
     	FormShowParameter parameter = this.getView().getFormShowParameter();	
     	// A biztype such as "1,3" becomes a loantype in ["1","3"] condition. Without the
     	// parameter, all loan types pass this step.
     	if(parameter.getCustomParams().containsKey("biztype")){
     		String bizType = (String) parameter.getCustomParam("biztype");
         	String[] bizTypes = bizType.split(",");
         	if(EmptyUtil.isNoEmpty(bizTypes)){
         		e.getQFilters().add(new QFilter("loantype", "in", bizTypes));
         	}
     	}
     	//隐藏结算状态为hide的利息单
     	e.getQFilters().add(new QFilter("settlestatus", QCP.not_equals, "hide"));
     	//隐藏批量单据分录已关联的已提交利息单
     	e.getQFilters().add(new QFilter("id", QCP.not_in, getIntIds()));

     	// The settle-center exclusion applies only to the cfm_interestbill_b form, and only when
     	// the check on the CFM application returns false.
     	String formId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
    	if(Objects.equals(formId, "cfm_interestbill_b") && !CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
    		//隐藏债权人类型为结算中心的
    		e.getQFilters().add(new QFilter("creditortype", QCP.not_equals, CreditorTypeEnum.SETTLECENTER.getValue()));
    	}
    	//过滤掉融资租赁类型的利息单
    	e.getQFilters().add(new QFilter("loantype", QCP.not_equals, LoanTypeEnum.FINLEASE.getValue()));
    }
	
	/**
	 * @Title: beforeShowBill
	 * @Description 打开单据页面
	 */
	@Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();	
     	// The biztype restriction is forwarded to the opened bill page, so the bill applies the
     	// same business type as the list.
     	if(parameter.getCustomParams().containsKey("biztype")){
     		String bizType = (String) parameter.getCustomParam("biztype");
     		//利息单传递
     		e.getParameter().getCustomParams().put("biztype", bizType);
     	}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		// This push-to-pay check runs before the switch, so it runs for every operation key, not
		// only the cases below.
		CfmPush2PayFormOrListHelper.listPush2PayForwardValid(args, this.getView());
		switch (operateKey) {
		case "pushbizdealbill":
			validatePush2SettleCenter(args);
			break;
		case "writeoff":
			// Nothing runs when no rows are selected. Even when the write-off check passes, the
			// standard operation is cancelled, and the real write-off runs later in closedCallBack
			// with data returned from the modal form.
			List<Long> ids = this.getSelectedIdList();
			if(ids.size() > 0 && IntBillWriteOffHelper.verifyCanWriteOff(this.getView(), ids)) {
				FormShowParameter showParameter = new FormShowParameter();
				String appid = this.getView().getFormShowParameter().getAppId();
				showParameter.setFormId("cfm_interestbill_writeoff");
				// In the bdim application the bond-specific write-off form replaces the default
				// one.
				if("bdim".equals(appid)){
					showParameter.setFormId("cfm_intbill_writeoff_bond");
				}
				showParameter.getOpenStyle().setShowType(ShowType.Modal);
				showParameter.setStatus(OperationStatus.ADDNEW);
				showParameter.setCustomParam(CfmBizConstant.INTBILLIDS, ids);
				showParameter.setCustomParam(CfmBizConstant.BIZ_WRITEOFF, "writeoff");
				showParameter.setCloseCallBack(new CloseCallBack(this, "writeoff"));
				this.getView().showForm(showParameter);
			}
			args.setCancel(true);
			break;
		case "unwriteoff":
			List<Long> unWriteBillIds = this.getSelectedIdList();
			// After the checks pass, only a confirm dialog is shown here. The message warns that
			// reversal covers the whole write-off batch, and confirmCallBack continues the flow
			// under callback id "unwriteoff".
			if(unWriteBillIds.size() > 0 && IntBillWriteOffHelper.verifyCanUnWriteOff(this.getView(), unWriteBillIds)) {
				this.getView().showConfirm(ResManager.loadKDString("反冲销将对该冲销批次的利息单全部进行反冲销操作，是否继续？", "InterestBillList_0", "tmc-cfm-formplugin", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener("unwriteoff"));
			}
			args.setCancel(true);
			break;
		case "modifyinterestaccount":
			validInterestAccountOp(args);
			break;
		}
	}

	
	/**
	 * Batch selections get an error notification and are cancelled. A single bill may proceed only
	 * if it is audited and has no payment bill number yet; otherwise a tip is shown and the
	 * operation is cancelled.
	 */
	private void validInterestAccountOp(BeforeDoOperationEventArgs args) {
		IListView listview = (IListView)this.getView();
		ListSelectedRowCollection selectedRows = listview.getSelectedRows();
		if(selectedRows.getPrimaryKeyValues().length > 1) {
			this.getView().showErrorNotification(new BizResourceFactory().getBizResource("").getLbBatcherror());
			args.setCancel(true);
		} else { 
			// Only billstatus, instbillctg and the linked payment bill number are loaded, which is
			// enough for the status check.
			DynamicObject interestBillDO = TmcDataServiceHelper.loadSingle(selectedRows.get(0).getPrimaryKeyValue(), "cfm_interestbill", "billstatus,instbillctg,paybill.number");
			String billStatus = interestBillDO.getString("billstatus");
			String payBillNumber = interestBillDO.getString("paybill.number");
			if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) || !EmptyUtil.isEmpty(payBillNumber)) {
				this.getView().showTipNotification(ResManager.loadKDString("已经审核、且未生成付款单的付息单，可以使用此功能，对付息账号进行更新。",
						"InterestBillList_3", "tmc-cfm-formplugin", new Object[0]));
				args.setCancel(true);
			}
		}
	}
	
	@Override	
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		switch (operateKey) {
			case "trackrepayment":
				// Each follow-up step runs only when the server operation result is present and
				// successful.
				if(operationResult != null && operationResult.isSuccess()) {
					this.track2RepaymentBill();
				}
				break;
			case "modifyinterestaccount":
				if(operationResult != null && operationResult.isSuccess()) {
					modifyInterestAccountShowForm();
				}
				break;
			case "pushandsave2pay":
				if(operationResult != null && operationResult.isSuccess()) {
					getView().invokeOperation("refresh");
				}
				break;
		}
	}
	
	/**
	 * Opens the interest-account form as a modal over the single row that validInterestAccountOp
	 * let through. The form receives the bill id and the list's bill form id so it can load the
	 * right bill.
	 */
	private void modifyInterestAccountShowForm() {
		IListView listview = (IListView)this.getView();
		ListSelectedRowCollection selectedRows = listview.getSelectedRows();
		BillShowParameter param = new BillShowParameter();
		param.setCustomParam("pkId", selectedRows.get(0).getPrimaryKeyValue());
		ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
		param.setCustomParam("billFormId", listShowParameter.getBillFormId());
		param.setFormId("cfm_interestaccount");
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setBillStatus(BillOperationStatus.VIEW);
		param.setStatus(OperationStatus.EDIT);
		this.getView().showForm(param);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// The write-off form's return map carries the bill ids as JSON, the previous bill ids, and
		// the write-off amounts. These are passed as operation variables to the server-side
		// writeoff operation on this list's entity.
		if("writeoff".equals(evt.getActionId()) && EmptyUtil.isNoEmpty(evt.getReturnData())){
			@SuppressWarnings("unchecked")
			Map<String, Object> returnVal = (Map<String, Object>) evt.getReturnData();
			OperateOption operate = OperateOption.create();
			List<Long> intBillIds = JSON.parseObject(returnVal.get(CfmBizConstant.INTBILLIDS).toString(), List.class);
			operate.setVariableValue(CfmBizConstant.PREINTBILLIDS, returnVal.get(CfmBizConstant.PREINTBILLIDS).toString());
			operate.setVariableValue("writeoffamt", JSON.toJSONString(returnVal.get("writeoffamt")));
			OperationResult result = TmcOperateServiceHelper.execOperate("writeoff", this.getDataEntityName(), intBillIds.toArray(), operate);
			if(result != null && result.isSuccess()){
				this.getView().invokeOperation("refresh");
				this.getView().showSuccessNotification(ResManager.loadKDString("冲销成功。", "InterestBillList_1", "tmc-cfm-formplugin", new Object[0]));
			}
		} else if("unwriteoff".equals(evt.getActionId()) && EmptyUtil.isNoEmpty(evt.getReturnData())) {
			// For reversal, the ids come from the list's current selection, not from the returned
			// data. Only a non-empty return value is required to proceed.
			List<Long> ids = this.getSelectedIdList();
			OperationResult result = TmcOperateServiceHelper.execOperate("unwriteoff", this.getDataEntityName(), ids.toArray(), OperateOption.create());
			if(result != null && result.isSuccess()){
				this.getView().invokeOperation("refresh");
				this.getView().showSuccessNotification(ResManager.loadKDString("反冲销成功。", "InterestBillList_2", "tmc-cfm-formplugin", new Object[0]));
			}
		}
	}
	
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		List<Long> ids = this.getSelectedIdList();
		// Only a Yes answer on the "unwriteoff" callback, with rows still selected, opens the
		// shared write-off form. The form runs in reversal mode through the BIZ_WRITEOFF
		// parameter.
		if(ids.size() > 0 && "unwriteoff".equals(evt.getCallBackId()) && evt.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("cfm_interestbill_writeoff");
			String appid = this.getView().getFormShowParameter().getAppId();
			if("bdim".equals(appid)){
				showParameter.setFormId("cfm_intbill_writeoff_bond");
			}
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCustomParam(CfmBizConstant.INTBILLIDS, ids);
			showParameter.setCustomParam(CfmBizConstant.BIZ_WRITEOFF, "unwriteoff");
			showParameter.setCloseCallBack(new CloseCallBack(this, "unwriteoff"));
			this.getView().showForm(showParameter);
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getFieldName();
		// Only the payment-bill number link is handled; clicks on other hyperlink fields do
		// nothing.
		switch(fieldName) {
			case "paybill_number":
				CfmFormHelper.showPayBillList(args, this.getView());
				break;
		}
	}
	
	/**
	 * 列表单据核心追踪表体分录跳转对应还本单..
	 */
	private void track2RepaymentBill() {
		// Opens the repayment bills behind the selected interest bills. It gives up with a tip if
		// the bills come from more than one data source or none has a repayment id.
		BillList billList = (BillList) getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows == null || selectedRows.size() == 0) {
			return;
		}
		List<Long> billIds = new ArrayList<>();
		for (ListSelectedRow row : selectedRows) {
			billIds.add((Long) row.getPrimaryKeyValue());
		}
		String selectFields = "id,repaymentid,datasource";
		DynamicObject[] interestBills = TmcDataServiceHelper.load("cfm_interestbill",
				selectFields, new QFilter[] { new QFilter("id", QCP.in, billIds) });
		Set<Object> pks = new HashSet<>(10);
		Set<String> datasourceKings = new HashSet<>(10);

		if (interestBills.length > 0) {
			for (DynamicObject interestBill : interestBills) {
				String datasource = interestBill.getString("datasource");
				datasourceKings.add(datasource);
				long repaymentId = interestBill.getLong("repaymentid");
				// A repayment id of 0 means no linked repayment, so it is skipped. For example,
				// three bills with repayment ids 5, 5 and 0 give pks = {5}.
				if(repaymentId != 0) {
					pks.add(repaymentId);
				}
			}
		}
		// Bills from different data sources cannot share one resource set for their messages, so
		// mixed selections stop here.
		if (datasourceKings.size() > 1) {
			getView().showTipNotification(new BizResourceFactory().getBizResource("").getIbDatasourcediff());
			return;
		}
		// All loaded bills share one data source at this point, so the first bill's source picks
		// the message resources.
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestBills[0].getString("datasource"));// 资源工厂
		if (pks.size() == 0) {
			getView().showTipNotification(bizResource.getIbThoesnotrepaymentStyle());
			return;
		}
		Long pkId = Long.parseLong(String.valueOf(pks.iterator().next()));

		// The repayment form id is resolved from the first repayment id only, and then used for
		// every id in pks.
		String repaymentFormId = CommonBillFormHelper.getRepaymentFormId(this.getView(), pkId);

		// 单条单据打开详情页，多条打开列表
		if (pks.size() == 1) {
			BillShowParameter showParameter = new BillShowParameter();
			showParameter.setFormId(repaymentFormId);
			showParameter.setPkId(pkId);
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.VIEW);
			showParameter.setCustomParam("isshowtoolbarap", "no");
			this.getView().showForm(showParameter);
		} else {
			// Several repayment bills open as a read-only list filtered to exactly those ids, with
			// no org isolation and with both filter panels hidden.
			ListShowParameter showParameter = new ListShowParameter();
			showParameter.setIsolationOrg(false);
			showParameter.setBillFormId(repaymentFormId);
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.add(new QFilter("id", QCP.in, pks));
			showParameter.getListFilterParameter().setQFilters(qFilters);
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.VIEW);
			showParameter.setCustomParam("isshowtoolbarap", "no");
			showParameter.setShowFilter(false);
			showParameter.setShowQuickFilter(false);
			this.getView().showForm(showParameter);
		}
	}

	/**
	 * 校验利息单推送结算中心业务交易单
	 * */
	private void validatePush2SettleCenter(BeforeDoOperationEventArgs args) {
		// With nothing selected this returns without validating, and the operation is not
		// cancelled here.
		List<Long> intIds= this.getSelectedIdList();
		if(EmptyUtil.isEmpty(intIds)) {
			return;
		}
		// The shared helper runs the settle-center checks and can cancel the operation through
		// args.
		IfmBizDealHelper.validatePush2SettleCenter(this.getView(), "cfm_interestbill", intIds, args);
	}

	/**
	 * 获取批量单据分录关联且处于已提交状态的利息单id
	 */
	private Set<Long> getIntIds() {
		// 获取单据状态为暂存(A)或已提交(B)的批量单据分录关联的利息单id(非空)
		DynamicObjectCollection intbillentries = QueryServiceHelper.query("cfm_intbill_batch_loan",
				"entry.intbillid", new QFilter[]{
				new QFilter("billstatus", QCP.in, new String[]{"A", "B"}),
				new QFilter("entry.intbillid", QCP.not_equals, 0L)});
		// 过滤出已提交状态的利息单id
		DynamicObjectCollection intbills = QueryServiceHelper.query("cfm_interestbill", "id", new QFilter[] {
				new QFilter("id", QCP.in, intbillentries.stream().map(o -> o.get("entry.intbillid")).toArray()),
				new QFilter("billstatus", QCP.equals, "B")
		});
		// Returns the ids of submitted interest bills referenced by entries of batch loan interest
		// bills in status A or B. setFilter uses the result in a not_in condition to keep them off
		// the list. For example, if batch entries reference bills 11 and 12 and only 12 has status
		// B, the result is {12}.
		Set<Long> intIds = new HashSet<>();
		intbills.stream().forEach(item -> intIds.add(item.getLong("id")));
		// Any 0 id is removed from the result, since 0 is not a real bill id.
		intIds.remove(0L);
		return intIds;
	}

}
