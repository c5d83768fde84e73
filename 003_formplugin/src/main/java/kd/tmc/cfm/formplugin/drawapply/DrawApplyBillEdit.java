/*
 * Edit-form plugin for draw applications. On bind it reloads the draw-plan grid from the linked
 * loan contract. Save and submit are blocked while no contract is chosen. The loandraw operation
 * builds a filter of eligible contracts and opens a contract list whose close callback fills the
 * header and plan grid from the picked contract. Edits to predrawdate are checked against the
 * contract's start date and its end or renewal date.
 */
package kd.tmc.cfm.formplugin.drawapply;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 提款申请编辑界面插件
 */
public class DrawApplyBillEdit extends AbstractBasePlugIn {
	
	private static Log logger = LogFactory.getLog(DrawApplyBillEdit.class);
	/**
	 * Action id that ties the list opened in showBillF7 to the branch in closedCallBack.
	 */
	private static final String DRAW_CLOSECALLBACK = "draw_closecallback";
	/**
	 * Fields loaded for the contract, covering everything drawCloseCallback and loadDrawPlans
	 * read, including every draw-plan entry column copied into the grid.
	 */
	private static final String FIELDS_CONTRACTBILL = 
			"id, org, currency, amount, notdrawamount, drawdownplan_entry, drawdownplan_entry.e_plandrawdate, drawdownplan_entry.e_plandrawamt, "
			+ " drawdownplan_entry.e_drawstate, drawdownplan_entry.e_drawdescription, drawdownplan_entry.e_drawacctbank, drawdownplan_entry.e_drawmodifier, drawdownplan_entry.e_drawmodifytime";
	/**
	 * Background color for the one plan row matching the predicted draw date and amount.
	 */
	private static final String COLOR = "#fcf0c7";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // queryDrawPlans returns null when no contract is linked, and loadDrawPlans then does
        // nothing.
        loadDrawPlans(queryDrawPlans());
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		case "save":
		case "submit":
			// Save and submit share this check, so neither can go through without a loan contract.
			if (EmptyUtil.isEmpty(this.getModel().getValue("loancontractbill"))){
				this.getView().showErrorNotification(CfmFormResourceEnum.DrawApplyBillEdit_1.loadKDString());
				args.setCancel(true);
			}
			break;
		default:break;
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		AbstractOperate op = (AbstractOperate)args.getSource();
		String opKey = op.getOperateKey();
		switch (opKey) {
		case "loandraw": loanDrawOp(); break;
		default: break;
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A list closed without a selection returns empty data and is ignored.
		if (EmptyUtil.isEmpty(returnData)) {
			return;
		}
		if (DRAW_CLOSECALLBACK.equals(actionId)) {
			ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
			// Only the first selected row is used, even if more rows come back.
			drawCloseCallback(selectedRows.get(0));
		}
	}
	
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Object value = e.getValue();
		// Clearing a field is not validated; only non-empty values are checked.
		if (EmptyUtil.isEmpty(value))return;
		Control source = (Control) e.getSource();
		String key = source.getKey();
		if ("predrawdate".equals(key)){
			// The date check reads the contract's start and end dates, so a contract must be
			// chosen first.
			if (EmptyUtil.isEmpty(this.getModel().getValue("loancontractbill"))){
				this.getView().showErrorNotification(CfmFormResourceEnum.DrawApplyBillEdit_1.loadKDString());
				e.setCancel(true);
				return;
			}
			preDrawDateBeforePost(e, value);
		}
	}

	/**
	 * 
	* @Description:提款操作 
	* @return void   
	 */
	private void loanDrawOp() {
		// A contract is offered only if audited, confirmed, registered or executing, not bond or
		// finance-lease, and with notdrawamount above zero; the org permission and exclusion
		// filters are added below.
		QFilter comFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
				.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
				.and("contractstatus", "in",Arrays.asList(LoanContractStatusEnum.REGISTERED.getValue(), LoanContractStatusEnum.EXECUTING.getValue()))
				.and("loantype", "not in", Arrays.asList(BizTypeEnum.BOND.getValue(),BizTypeEnum.FINLEASE.getValue()))
				.and("notdrawamount", ">", 0);
		
		String appId = this.getView().getFormShowParameter().getAppId();
		// Contract orgs the current user may access in this app; both the contract list and the
		// draw-apply query are limited to them.
		List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),appId,
						"cfm_loancontractbill","47150e89000000ac");
		
		QFilter permQfilter = new QFilter("org.id", "in", comIdList);
		comFilter.and(permQfilter);
		
		// Draw applies still in APPLY, HANDING or NOTHAND status lock their contract, so a
		// contract cannot get a second open draw apply.
		QFilter ingApplyFilter = new QFilter("businessstatus", "in",Arrays.asList(ApplyBusinessStatusEnum.APPLY.getValue(), ApplyBusinessStatusEnum.HANDING.getValue(),ApplyBusinessStatusEnum.NOTHAND.getValue()));
        
		ingApplyFilter.and(permQfilter);
		
		DynamicObjectCollection drawApplyBills = QueryServiceHelper.query("cfm_draw_apply", "id, loancontractbill", ingApplyFilter.toArray());
		
		Set<Long> contractIdSet = getContractIds(permQfilter);
		for (DynamicObject drawApplyBill : drawApplyBills) {
			contractIdSet.add(drawApplyBill.getLong("loancontractbill"));
		}
		// The not-in condition is added only when something is excluded; with an empty set the
		// filter stays as built.
		if (EmptyUtil.isNoEmpty(contractIdSet)) {
			comFilter.and("id", "not in",contractIdSet);
		}
		
		showBillF7(comFilter);
	}

	/** 
	 * @param permQfilter
	 * @return Set<Long>
	 */
	private Set<Long> getContractIds(QFilter permQfilter) {		
		
		// Loan bills are read under the same org permission filter, and each one can add its
		// contract id to the exclusion set.
		DynamicObjectCollection loadBills = QueryServiceHelper.query("cfm_loanbill", "id, confirmstatus, currency, contractcny, loancontractbill",
				permQfilter.toArray());
		Set<Long> ids = new HashSet<>(16);
		if (EmptyUtil.isEmpty(loadBills)) {
			return ids;
		}
	
		for(DynamicObject loanBill : loadBills) {
			//除币别与合同币别一致且已确认的借款单外，其余借款单关联的合同都被排除
			if(!(loanBill.getLong("currency") == loanBill.getLong("contractcny") && ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus")))) {
				// One disqualifying loan bill is enough: if a contract has a confirmed
				// same-currency loan bill and another in a different currency, the second still
				// adds the id.
				ids.add(loanBill.getLong("loancontractbill"));
			}
		}
		
		return ids;
	}

	/**
	 * 
	* @Description:显示合同F7 
	* @param filter
	* @return void   
	 */
	private void showBillF7(QFilter filter){
		final ListShowParameter lsp = ShowFormHelper.createShowListForm("cfm_loancontractbill", false, 2);
		// Passes ismergerows as false to the contract list.
		lsp.setCustomParam("ismergerows", Boolean.FALSE);
		lsp.getListFilterParameter().getQFilters().add(filter);
		logger.info("show cfm_loancontractbill filter: " + lsp.getListFilterParameter().getQFilters());
		CloseCallBack closeCallBack = new CloseCallBack(this, DRAW_CLOSECALLBACK);
		lsp.setCloseCallBack(closeCallBack);
		this.getView().showForm(lsp);
	}
	
	/**
	 * 
	* @Description:提款返回动作
	* @param listSelectedRow
	* @return void   
	 */
	private void drawCloseCallback(ListSelectedRow listSelectedRow) {
		
		// The contract is read from cache with FIELDS_CONTRACTBILL, so only those fields are
		// available below.
		DynamicObject contractBill = TmcDataServiceHelper.loadSingleFromCache(listSelectedRow.getPrimaryKeyValue(), "cfm_loancontractbill", FIELDS_CONTRACTBILL);
		this.getModel().setValue("loancontractbill", contractBill.getPkValue());
		
		//带出组织、币别及金额
		this.getModel().setValue("org", contractBill.getDynamicObject("org").getPkValue());
		this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
		this.getModel().setValue("amount", contractBill.getBigDecimal("amount"));
		this.getModel().setValue("notdrawamount", contractBill.getBigDecimal("notdrawamount"));
		// Today and zero are placeholders; they are overwritten when a plan row with e_drawstate
		// "0" exists.
		this.getModel().setValue("predrawdate", new Date());
		this.getModel().setValue("predrawamount", BigDecimal.ZERO);
		
		// Predicted date and amount become editable once a contract is chosen.
		this.getView().setEnable(Boolean.TRUE,"predrawdate", "predrawamount");
		
		//再带出提款计划.
		this.getModel().deleteEntryData("drawplan");
		DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
		boolean drawPlansNotEmpty = EmptyUtil.isNoEmpty(drawPlans);
		// The plan grid is hidden when the contract has no draw plans.
		this.getView().setVisible(drawPlansNotEmpty, "drawplan");
		//预计提款时间
		Optional<DynamicObject> firstPlan = drawPlans.stream().filter(v -> "0".equals(v.getString("e_drawstate"))).findFirst();
		if(firstPlan.isPresent()){
			DynamicObject plan = firstPlan.get();
			this.getModel().setValue("predrawdate", plan.getDate("e_plandrawdate"));
			this.getModel().setValue("predrawamount", plan.getBigDecimal("e_plandrawamt"));
		}
		
		// Must run after predrawdate and predrawamount are set, since loadDrawPlans reads them to
		// pick the highlighted row.
		loadDrawPlans(drawPlans);
	}
	
	/** 
	 * @param drawPlans
	 * @return void
	 */
	private void loadDrawPlans(DynamicObjectCollection drawPlans) {
		if(null == drawPlans) {
			return ;
		}
		// Values come from the model as set by drawCloseCallback or as saved on the bill.
		Date preDrawDate = (Date)this.getModel().getValue("predrawdate");
		BigDecimal preDrawAmount = (BigDecimal)this.getModel().getValue("predrawamount");
		EntryGrid entryGrid = this.getView().getControl("drawplan");
		// Ensures at most one highlight: with two plan rows both matching the predicted date and
		// amount, only the earlier row is colored.
		boolean isSetColor = Boolean.FALSE;
		for(DynamicObject drawPlan : drawPlans){
			// Each plan becomes a new row appended to drawplan.
			int rowIndex = this.getModel().createNewEntryRow("drawplan");
			this.getModel().setValue("e_plandrawdate", drawPlan.getDate("e_plandrawdate"), rowIndex);
			this.getModel().setValue("e_plandrawamt", drawPlan.getBigDecimal("e_plandrawamt"), rowIndex);
			this.getModel().setValue("e_drawstate", drawPlan.getString("e_drawstate"), rowIndex);
			this.getModel().setValue("e_drawdescription", drawPlan.getString("e_drawdescription"), rowIndex);
			this.getModel().setValue("e_drawacctbank", drawPlan.get("e_drawacctbank"), rowIndex);
			this.getModel().setValue("e_drawmodifier", drawPlan.get("e_drawmodifier"), rowIndex);
			this.getModel().setValue("e_drawmodifytime", drawPlan.getDate("e_drawmodifytime"), rowIndex);
			if(!isSetColor && EmptyUtil.isNoEmpty(preDrawDate) && preDrawDate.compareTo(drawPlan.getDate("e_plandrawdate")) == 0
				&& EmptyUtil.isNoEmpty(preDrawAmount) && preDrawAmount.compareTo(drawPlan.getBigDecimal("e_plandrawamt")) == 0 ) {
				entryGrid.setRowBackcolor(COLOR, rowIndex);
				isSetColor = Boolean.TRUE;
			}		
		}
		// Refreshes the grid so the new rows and the highlight appear.
		this.getView().updateView("drawplan");
	}

	/** 
	 * @return DynamicObjectCollection
	 */
	private DynamicObjectCollection queryDrawPlans() {
		
		DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
		if(null == contractBill) {
			return null;
		}
		// Reloads the contract with FIELDS_CONTRACTBILL so its draw-plan entries can be read from
		// the result.
		contractBill = TmcDataServiceHelper.loadSingleFromCache(contractBill.getPkValue(),"cfm_loancontractbill", FIELDS_CONTRACTBILL);
		
		DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
		
		return drawPlans;
	}

	/**
	 * <p/>预计提款日期回传前校验<p/>
	 * <p>/预计提款日期必须在合同的开始日期和结束日期（有展期到期日时取展期到期日）之内</p>
	 * @param e
	 * @param value
	 */
	private void preDrawDateBeforePost(BeforeFieldPostBackEvent e, Object value) {
		
		// The posted value arrives as text, so it is parsed with the date control's own format
		// string.
		String fmtStr = ((DateEdit)getControl("predrawdate")).getFormatString();
        Date preExecuteDate = DateUtils.stringToDate(value.toString(), fmtStr);
        
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
    	
        Date contractStartDate = contractBill.getDate("startdate");
        Date contractEndDate = contractBill.getDate("enddate");
        Date renewalExpiredate = contractBill.getDate("renewalexpiredate");
        // A renewal expiry date replaces the end date: if a contract ends at year end but was
        // renewed six months further, dates up to the renewal are accepted.
        if (EmptyUtil.isNoEmpty(renewalExpiredate)) {
            contractEndDate = renewalExpiredate;
        }
        String drawDatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "predrawdate");
        // Both range checks run in turn; either one cancels the post, shows a tip naming the field
        // and the limit date, and redraws the field.
        if(EmptyUtil.isNoEmpty(preExecuteDate) && preExecuteDate.before(contractStartDate)){
            e.setCancel(true);
            this.getView().showTipNotification(
                CfmFormResourceEnum.DrawPlanModifyPlugin_1.loadKDString(drawDatePropName,DateUtils.formatString(contractStartDate,"yyyy-MM-dd")));
            this.getView().updateView("predrawdate");
        }
        if (EmptyUtil.isNoEmpty(contractEndDate) && preExecuteDate.after(contractEndDate)) {
            e.setCancel(true);
            this.getView().showTipNotification(
                CfmFormResourceEnum.DrawPlanModifyPlugin_2.loadKDString(drawDatePropName,DateUtils.formatString(contractEndDate,"yyyy-MM-dd")));
            this.getView().updateView("predrawdate");
        }
	}

}
