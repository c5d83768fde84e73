/*
 * Drives the initial bond bill form: header financing and rating fields are copied into each loan
 * entry row, the repayment way sets the interest settlement mode, and the bond-limit picker is
 * filtered and checked. New loan rows and edits to the listed header fields both go through
 * setDefaultLoanEntryInfoChgEvt, which fills only empty entry fields using
 * initHeadEntryRelationMap. Changing the repayment way sets the settlement mode and zeroes the
 * row's plan fields. Switching the settlement mode away from fixed frequency clears the interest
 * plan. The limit F7 requires issuer, product, currency and issue date, narrows its list through
 * BondLimitHelper, and closedCallBack accepts a chosen limit only when its available amount covers
 * drawamount.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBondBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The rating agency control is null-checked before registering. The two bond-limit
		// controls below are registered without a check, so both must exist on the form.
		BasedataEdit ratingAgencyEntry = this.getControl("loan_ratingagency");
		if(ratingAgencyEntry != null ){
			ratingAgencyEntry.addBeforeF7SelectListener(this);
		}
		
		 //注册前端控件事件
        BasedataEdit occupyBondLimit = this.getControl("occupybondlimit");
        occupyBondLimit.addBeforeF7SelectListener(this);
        //注册前端控件事件
        BasedataEdit occupyBondLimitAlt = this.getControl("occupybondlimit_a");
        occupyBondLimitAlt.addBeforeF7SelectListener(this);
	}
	
	 @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        // Both limit fields share one filter routine and one callback id.
        if("occupybondlimit".equals(name) || "occupybondlimit_a".equals(name)){
            filterOccupyBondLimit(event);
        }
        //评级机构
        if("loan_ratingagency".equals(name)){
        	// Limits the rating agency picker to records whose orgtype is ratingagency, added on
        	// top of the list's existing filters.
        	QFilter qFilter = new QFilter("orgtype", "=", "ratingagency");
            ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }
	
	/**
	 * 映射关系Map/head->entryOfLoan
	 */
	private static final Map<String, String> initHeadEntryRelationMap = new HashMap<>(16);
	static{
		// Keys are header fields and values are the loan entry fields they default. afterAddRow
		// passes all ten keys, while propertyChanged handles nine of them.
		initHeadEntryRelationMap.put("contractno", "loan_contractno");
		initHeadEntryRelationMap.put("contractname", "loan_contractname");
		initHeadEntryRelationMap.put("shortname", "loan_shortname");
		initHeadEntryRelationMap.put("term", "loanterm");
		initHeadEntryRelationMap.put("ratingagency", "loan_ratingagency");
		initHeadEntryRelationMap.put("ratingscale", "loan_ratingscale");
		initHeadEntryRelationMap.put("debtratingscale", "loan_debtratingscale");
		initHeadEntryRelationMap.put("custodianfinorg", "loan_custodianfinorg");
		initHeadEntryRelationMap.put("underwritemethod", "loan_underwritemethod");
		initHeadEntryRelationMap.put("loanuse", "loan_use");
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		// Only the first change-set entry is read. rowIndex is the loan entry row for entry fields
		// and is not used by the header cases.
		Object newValue = e.getChangeSet()[0].getNewValue();
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		int rows = this.getModel().getEntryRowCount("loanentry");
		switch (propertyName) {
		    case "loan_repaymentway":
		    	
		        // The settlement mode is derived first; then the row's principal and interest plan
		        // fields are set to 0 through the no-event setter.
		        loanRepaymentWayChgEvt((String) newValue, rowIndex);
		        clearRowPlanInfo(rowIndex);
		        break;
		    case "contractno":
		    case "contractname":
		    case "shortname":
		    case "term":
		    case "ratingagency":
		    case "ratingscale":
		    case "custodianfinorg":
		    case "underwritemethod":
		    case "loanuse":
		    	//融资信息、评级信息、增信方式如果已有值，不进行数据填充
		        for (int i = 0; i < rows; i++) {
		        	setDefaultLoanEntryInfoChgEvt(i, propertyName);
		        }
		        break;
		    case "currency":
		    case "finproduct":
		    case "org":	
		    	// The limit list is filtered by issuer, product and currency, so when any of them
		    	// changes, the chosen occupybondlimit is cleared on each loan row.
		    	if(rows > 0){
		    		for(int i = 0; i < rows; i++){
		    			this.getModel().setValue("occupybondlimit", null, i);
		    		}
		    	}				
		    	break;
		    case "loan_settleintmode":	
		    	settlementChangeEvent(rowIndex);
		    	break;
		default:
		        break;
		}
	}
	
	 //结息方式变化事件
    private void settlementChangeEvent(int rowIndex){
        String settleMode = (String)this.getModel().getValue("loan_settleintmode", rowIndex);
        //非固定频率结息时清空结息计划
        if(!SettleIntModeEnum.isGdpljx(settleMode)){
        	this.getModel().setValue("loan_interestsettledplan", null, rowIndex);
        }
        
    }
	
    /**
     * 清空计划信息
     */
    private void clearRowPlanInfo(int rowIndex){
    	//还本计划明细、还息计划明细
    	TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "stageplan", Integer.valueOf(0), rowIndex);
    	TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "interestsettledplan", Integer.valueOf(0), rowIndex);
		
	}

	private void loanRepaymentWayChgEvt(String repayWay, int rowIndex) {	
	    Set<String> repayWayLSBQ = new HashSet<>(5);
	    repayWayLSBQ.add(RepaymentWayEnum.bqhblsbq.getValue());
	    repayWayLSBQ.add(RepaymentWayEnum.dqhblsbq.getValue());
	    repayWayLSBQ.add(RepaymentWayEnum.debx.getValue());
	    repayWayLSBQ.add(RepaymentWayEnum.debj.getValue());
	    repayWayLSBQ.add(RepaymentWayEnum.dbdx.getValue());
	    Set<String> repayWayFIX = new HashSet<>(2);
	    repayWayFIX.add(RepaymentWayEnum.dqhbdqhx.getValue());
	    repayWayFIX.add(RepaymentWayEnum.bqhbdqhx.getValue());
		// Five repayment ways map to settlement mode lsbq and two map to gdpljx. Any other way
		// leaves loan_settleintmode as it is. Unlike the plan reset, this write uses
		// getModel().setValue.
		if(repayWayLSBQ.contains(repayWay)){
		    this.getModel().setValue("loan_settleintmode", SettleIntModeEnum.lsbq.getValue(), rowIndex);
		} else if(repayWayFIX.contains(repayWay)){
		    this.getModel().setValue("loan_settleintmode", SettleIntModeEnum.gdpljx.getValue(), rowIndex);
		}
	}
	
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		EntryProp entryProp = e.getEntryProp();
		String entryName = entryProp.getName();
		// 提款、计划、偿还信息分录
		if ("loanentry".equals(entryName)) {
		    // Every added loan row is handled, not just the first, and a negative row index is
		    // skipped.
		    for (RowDataEntity row : e.getRowDataEntities()) {
		        int index = row.getRowIndex();
		        if (index >= 0) {
		            // Fills the empty header-backed fields first. Then it applies the rule for
		            // bqhbdqhx, which is in the fixed set, so the new row gets settlement mode
		            // gdpljx.
		            setDefaultLoanEntryInfoChgEvt(index,
		                    "contractno", "contractname","shortname", "term",
		                    "ratingagency", "ratingscale","debtratingscale",
		                    "custodianfinorg","underwritemethod","loanuse");
		            loanRepaymentWayChgEvt(RepaymentWayEnum.bqhbdqhx.getValue(), index);
		        }
		    }
		}
	}
	
    private void setDefaultLoanEntryInfoChgEvt(int index,String... fields) {
        for(String field : fields){
            // The header value is read with no row index and is written to the entry row through
            // setValWithoutPropChgEvt only when that entry field is empty.
            if(EmptyUtil.isEmpty(this.getModel().getValue(initHeadEntryRelationMap.get(field), index))){           
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), 
                		initHeadEntryRelationMap.get(field),this.getModel().getValue(field), index);
                
        	   }
        }
        
    }
	
    /**
     * 过滤占用债券额度
     **/
    private void filterOccupyBondLimit(BeforeF7SelectEvent event){
        // All four inputs must be set before the list opens. The first empty one shows a tip,
        // cancels the F7 and returns. The issue date is read from the loan row being edited.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject finproduct = (DynamicObject) this.getModel().getValue("finproduct");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        Date bizdate = (Date)this.getModel().getValue("loaddate",event.getRow());
        if(EmptyUtil.isEmpty(org)){
            getView().showTipNotification(ResManager.loadKDString("发行人不能为空。","BondLoanBillEdit_11","tmc-cfm-formplugin",new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(finproduct)){
            getView().showTipNotification(ResManager.loadKDString("债券品种不能为空。","BondLoanBillEdit_13","tmc-cfm-formplugin",new Object[0]));
            event.setCancel(true);
            return ;
        }
        if(EmptyUtil.isEmpty(currency)){
            getView().showTipNotification(ResManager.loadKDString("发行币种不能为空。","BondLoanBillEdit_14","tmc-cfm-formplugin",new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(bizdate)){
            getView().showTipNotification(ResManager.loadKDString("发行日期不能为空。","BondLoanBillEdit_15","tmc-cfm-formplugin",new Object[0]));
            event.setCancel(true);
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        ListFilterParameter filterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = filterParameter.getQFilters();
        // Appends the limit filter built from the issuer, currency and product ids and the row's
        // issue date, passed in that order.
        qFilters.add(BondLimitHelper.getBondlimitFilter(Long.valueOf(org.getLong("id")),
        		Long.valueOf(currency.getLong("id")),
        		Long.valueOf(finproduct.getLong("id")),
        		bizdate));	
        //选择额度后回调校验可用额度
        event.getFormShowParameter().setCloseCallBack(new CloseCallBack(this,"occupybondlimit"));
    }
    
  //根据标示，设置选中的数据到指定界面
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String key = event.getActionId();
        if("occupybondlimit".equals(key)){
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) event.getReturnData();
            // Only the first selected row is checked. An empty selection leaves the field as it
            // was.
            if(EmptyUtil.isNoEmpty(selectedRows) && selectedRows.size() > 0){
            	//获取可用额度是否够用
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                // Loads only availamt of the chosen bdim_bond_limit record, to compare it with
                // drawamount read without a row index.
                DynamicObject limit = TmcDataServiceHelper.loadSingle(primaryKeyValue, "bdim_bond_limit", "availamt");
                BigDecimal drawAmount = (BigDecimal) this.getModel().getValue("drawamount");
                // A drawamount above availamt rejects the choice with a tip, while an equal amount
                // is accepted. For example, a drawamount of 800 against an availamt of 500 is
                // refused.
                if(drawAmount.compareTo(limit.getBigDecimal("availamt")) > 0){
                    this.getView().showTipNotification(ResManager.loadKDString("可用额度不足，请选择其它注册额度。","BondLoanBillEdit_30","tmc-cfm-formplugin",new Object[0]));
                    return;
                }
                // The selected key is written only after the amount check passes.
                this.getModel().setValue("occupybondlimit",primaryKeyValue);
            }
        }
    }
}
