/*
 * Lets the user pick an issuer rating and a debt rating for the focused loan entry row from the
 * rating scales of that row's rating agency. beforeClick checks the button on either text field
 * and cancels when the row has no agency. click then opens a tbd_ratingscale list filtered to that
 * agency and to enabled records, using the field name as the callback id. closedCallBack passes
 * the chosen scale entry to setRatingScaleByEntryId, which writes that entry's grade into the
 * field. Changing the agency clears both ratings on its row.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 债券评级
 */
public class InitBondCreditRatingEdit extends AbstractBasePlugIn {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		initRatingScale();
	}
	
	private void initRatingScale() {
		// Each field gets this plugin as its button-click listener only if the control is present
		// on the form.
		TextEdit ratingEntryText = (TextEdit)this.getControl("loan_ratingscale");
		if(ratingEntryText != null) {
			ratingEntryText.addButtonClickListener(this);
		}
		
		TextEdit debtRatingEntryText = (TextEdit)this.getControl("loan_debtratingscale");
		if(debtRatingEntryText != null) {
			debtRatingEntryText.addButtonClickListener(this);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control src = (Control)evt.getSource();
		String key = src.getKey();
		switch (key) {
		case "loan_ratingscale":
			showRatingSelectForm("loan_ratingscale");
			break;
		case "loan_debtratingscale":
			showRatingSelectForm("loan_debtratingscale");
			break;
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent e) {
		super.click(e);
		Control src = (Control)e.getSource();
		String key = src.getKey();
		switch (key) {
		case "loan_ratingscale":
		case "loan_debtratingscale":
			// The check runs on the loan row that has focus, which is the same row that click and
			// the callback later write to.
			DynamicObject currRowInfo = getCurrRowInfo();
			DynamicObject ratingAgency = currRowInfo.getDynamicObject("loan_ratingagency");
			if(EmptyUtil.isEmpty(ratingAgency)) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择评级机构。", "BondCreditRatingEdit_0",
						"tmc-cfm-formplugin",new Object[0]));
				e.setCancel(true);
				return;
			}
			break;
		}
	}
	
	private void showRatingSelectForm(String actionId) {
		// Repeats the agency check from beforeClick, so without an agency the tip is shown and no
		// list opens.
		DynamicObject currRowInfo = getCurrRowInfo();
		DynamicObject ratingAgency = currRowInfo.getDynamicObject("loan_ratingagency");
		if(EmptyUtil.isEmpty(ratingAgency)) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择评级机构。", "BondCreditRatingEdit_0",
					"tmc-cfm-formplugin",new Object[0]));
			return;
		}
		// The callback id is the field name, which closedCallBack uses to decide which field to
		// fill.
		ListShowParameter showParameter = ShowFormHelper.createShowListForm("tbd_ratingscale", Boolean.FALSE);
		showParameter.setCustomParam("ismergerows", Boolean.FALSE);
		showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
		// Shows only scales of the row's rating agency whose enable value is "1". setFilter sets
		// this filter on the list.
		QFilter qFilter = new QFilter("ratingagency.id", "=", ratingAgency.getPkValue());
        QFilter enableFilter = new QFilter("enable", "=", "1");
        showParameter.getListFilterParameter().setFilter(qFilter.and(enableFilter));
		this.getView().showForm(showParameter);
	}

	private DynamicObject getCurrRowInfo() {
		return this.getModel().getEntryRowEntity("loanentry", this.getModel().getEntryCurrentRowIndex("loanentry"));
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		String actionId = event.getActionId();
	    switch (actionId) {
	        case "loan_ratingscale":
	        case "loan_debtratingscale":
	            setRatingScale(event, actionId);
	            break;
	        default:
	    }
	}
	
	/**
	 * 评级机构变化，清空下面评级、主体评级字段
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		switch (key) {
		case "loan_ratingagency":
			// Grades belong to an agency's scale, so both ratings on that row are cleared whenever
			// the agency changes.
			this.getModel().setValue("loan_ratingscale", null,rowIndex);
			this.getModel().setValue("loan_debtratingscale", null,rowIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * 评级选择回调，回填选中的评级
	 */
	private void setRatingScale(ClosedCallBackEvent event, String field) {
		ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection) event.getReturnData();
        if(EmptyUtil.isNoEmpty(selectedRowCol)){
        	//取分录id
        	ListSelectedRow selectedRow = selectedRowCol.get(0);
        	// The entry key, not the header key, identifies the chosen grade row within the rating
        	// scale.
        	Object entryId = selectedRow.getEntryPrimaryKeyValue();
        	setRatingScaleByEntryId(entryId, field);
        	
        }
	}
	
	protected void setRatingScaleByEntryId(Object entryId, String field) {
        if(EmptyUtil.isEmpty(entryId)){
        	return;
        }
        // Uses the cached loader to fetch the scale whose entrys contain this id, along with the
        // grade and desc of its entries.
        QFilter qFilter = new QFilter("entrys.id", "=", entryId);	
        DynamicObject data = TmcDataServiceHelper.loadSingleFromCache("tbd_ratingscale",
        		"entrys.grade,entrys.desc", qFilter.toArray());
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
        //行号
        int row = this.getModel().getEntryCurrentRowIndex("loanentry");
        // Keys are compared as strings because the list returns an untyped key. The first match's
        // grade goes to the focused loan row, and nothing is written when no entry matches.
        for (int i = 0; i < entrys.size(); i++) {
        	DynamicObject entry = entrys.get(i);
        	if(entry.getPkValue().toString().equals(entryId.toString())){
        		this.getModel().setValue(field, entry.get("grade"),row);
        		break;
        	}
        }
	}
}
