/*
 * Adds behaviour to a loan bill's interest-plan tab. It limits the intaccount picker to
 * normal-status bank accounts of the bill's org and currency. It shows bar_adjustinterest only
 * when CfmRateAdjustHelper allows a rate adjustment on the current bill. After a successful
 * rateadjust operation it opens cfm_rateadjust modally. When the chosen settlement plan is custom,
 * it ticks handinstplan and locks it.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.InschemeEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestPlanTabPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit intAccount = this.getControl("intaccount");
		// Registering here sends intaccount's F7 events to beforeF7Select; without it the account
		// filter is never applied.
		intAccount.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		boolean isDataChange = this.getModel().getDataChanged();
		this.getView().setVisible(CfmRateAdjustHelper.isCanRateAdjustOp(this.getModel().getDataEntity()), "bar_adjustinterest");
		// The changed flag is saved before the visibility check and restored after it, so this
		// step leaves the form's modified state as binding left it.
		this.getModel().setDataChanged(isDataChange);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Only intaccount is handled; pickers for other fields open without an added filter.
		String fieldName = evt.getProperty().getName();
		switch (fieldName) {
			case "intaccount":
				setIntAccountFilter(evt);
				break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
			case "rateadjust":
				// The rate-adjust form opens only when a result exists and reports success. It
				// receives this bill's primary key and form id, so the cast below expects the form
				// to have been opened as a bill.
				if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
					// 利率调整成功后，弹出调整界面
					Map<String, Object> param = new HashMap<>();
					param.put("formId", "cfm_rateadjust");
					param.put("formPrimId", this.getModel().getDataEntity().getPkValue());
					param.put("fromEntityBill", ((BillShowParameter) this.getView().getFormShowParameter()).getFormId());
					FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
					showParameter.setCloseCallBack(new CloseCallBack(this, "cfm_rateadjust_callback"));
					showParameter.getOpenStyle().setShowType(ShowType.Modal);
					this.getView().showForm(showParameter);
				}
				break;
		}
	}

	private void setIntAccountFilter(BeforeF7SelectEvent evt) {
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
		// Without an org or a currency no filter is added, so the picker lists accounts without
		// these conditions.
		if (EmptyUtil.isAnyoneEmpty(org, currency)) {
			return;
		}
		QFilter qFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
		QFilter acctFilter = TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id"));
		// The return values of and are not kept, so these conditions rely on QFilter.and adding to
		// qFilter in place.
		qFilter.and(acctFilter);
		qFilter.and("currency.fbasedataid", "=", currency.getPkValue()); // 过滤账户币别
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		showParameter.getListFilterParameter().getQFilters().add(qFilter);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		switch (e.getProperty().getName()) {
			case "interestsettledplan":
				customSettleSchemeHandle();
				break;
			default:
				break;
		}
	}

	/**
	 * 结息方案为自定义时，勾选handinstplan并设为不可编辑；否则取消勾选并可编辑
	 */
	private void customSettleSchemeHandle() {
	    DynamicObject settlePlan = (DynamicObject) this.getModel().getValue("interestsettledplan");
	    // A null plan counts as not custom, so clearing the plan re-enables handinstplan and sets
	    // it to false.
	    boolean isCustom = settlePlan != null && InschemeEnum.isCustom(settlePlan.getString("intereststpd"));
	    this.getView().setEnable(!isCustom, "handinstplan");
	    this.getModel().setValue("handinstplan", isCustom);
	}

}
