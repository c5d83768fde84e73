/*
 * Fills unwriteoffamt from LoanBillHelper when a saved loan bill is shown, and drives the push to
 * a batch interest-adjustment bill. Before the pushtointerestbill operation, it checks bill
 * status, draw type, product interest setting and repayment way, and cancels when a check fails.
 * After a successful push, it opens cfm_navigate_addnew modally with the serialized bill. When
 * that dialog returns data, closedCallBack opens the matching batch form in a new tab in add-new
 * mode and passes the returned data as navparam.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Discription 批量编辑（新增）
 */
public class LoanBillBatchEdit extends AbstractFormPlugin {


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		loadUnWriteOffAmt();
	}


	private void loadUnWriteOffAmt() {
		OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
		String entityName = this.getModel().getDataEntityType().getName();
		// Bills whose entity name starts with fl_ skip the lookup and leave unwriteoffamt
		// untouched, and so do bills opened in add-new mode.
		if (entityName.startsWith("fl_") || operationStatus == OperationStatus.ADDNEW) {
			return;
		} else {
			BigDecimal noWriteOffPreInstAmt = LoanBillHelper.getNoWriteOffPreInstAmt(this.getModel().getDataEntity(), false);
			// The value is set without marking the model changed, so opening a saved bill does not
			// make it look edited.
			TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),"unwriteoffamt" , noWriteOffPreInstAmt);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		if (StringUtils.equals("pushtointerestbill", formOperate.getOperateKey())) {
			//单据校验（按业务）
			checkPushToInterestBill(args);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		// Only a successful push opens the navigation dialog.
		if (StringUtils.equals("pushtointerestbill", operateKey)) {
			if (args.getOperationResult().isSuccess()) {
				// 打开批量调息新增
				openIntBatchEdit();
			}
		}
	}

	/**
	 * 弹窗关闭回调处理
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		// Only the dialog opened by openIntBatchEdit uses this key. Closing it without return data
		// opens nothing.
		if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", event.getActionId()) && null != event.getReturnData()) {
			BillShowParameter parameter = new BillShowParameter();
			parameter.setStatus(OperationStatus.ADDNEW);
			initShowParameter(parameter);
			parameter.setCustomParam("navparam", event.getReturnData());
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// CLOSE_BAKE_KEY_EXIST has no branch in closedCallBack, so closing the new tab leads
			// to no further action here.
			parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_EXIST"));
			getView().showForm(parameter);
		}
	}

	/**
	 *  确定处理 form id
	 */
	private void initShowParameter(FormShowParameter parameter) {
		// The current form id is mapped through BatchIntViewInfoEnum, with the loan category, to
		// the batch interest form to open.
		String formId = CfmBillCommonHelper.getFormIdByShowParameter(getView());
		BatchIntViewInfoEnum batchIntViewInfo = BatchIntViewInfoEnum.getInfoEnum(formId, "loan");
		parameter.setFormId(batchIntViewInfo.getFormId());
	}


	protected void openIntBatchEdit() {
		FormShowParameter parameter = new FormShowParameter();

		parameter.setStatus(OperationStatus.ADDNEW);
		// 页面参数 （通用）
		parameter.setFormId("cfm_navigate_addnew");
		// The bill is reloaded as ifm_loanbill and serialized to JSON, so the dialog gets the bill
		// as a single string parameter.
		DynamicObject[] loanbills = TmcDataServiceHelper.load(new Object[]{this.getModel().getDataEntity().getPkValue()}, EntityMetadataCache.getDataEntityType("ifm_loanbill"));
		String dJson = DynamicObjectSerializeUtil.serialize(loanbills, EntityMetadataCache.getDataEntityType("ifm_loanbill"));
		parameter.setCustomParam("loanbill", dJson);
		parameter.setCustomParam("loanInt", true);
		parameter.setCustomParam("fromLoanBill", true);
		BatchIntViewInfoEnum batchIntViewInfo = BatchIntViewInfoEnum.getInfoEnum(CfmBillCommonHelper.getFormIdByShowParameter(getView()), "loan");
		parameter.setCustomParam("formid", batchIntViewInfo.getFormId());
		// This callback key ties the dialog's close to closedCallBack, which then opens the batch
		// form.
		parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_FILTER"));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss sc = new StyleCss();
		sc.setHeight("300px");
		parameter.getOpenStyle().setInlineStyleCss(sc);
		this.getView().showForm(parameter);
	}

	/**
	 * 推生利息单前的校验（按业务）
	 */
	private void checkPushToInterestBill(BeforeDoOperationEventArgs args) {
		DynamicObject bizBill = getModel().getDataEntity();
		//单据状态和放款方式判断
		DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(bizBill.getPkValue(), "cfm_loanbill", "id,billstatus,drawtype");
		String billstatus = loanBillDO.getString("billstatus");
		String billdrawtype = loanBillDO.getString("drawtype");
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
		// Audited bills with draw type CLOSEOUT or DRAWING are rejected, and bills in any other
		// status are always rejected. Cancelling does not return, so the later checks can still
		// add more notifications.
		if (StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
			if (StringUtils.equals(billdrawtype, DrawTypeEnum.CLOSEOUT.getValue()) || StringUtils.equals(billdrawtype, DrawTypeEnum.DRAWING.getValue())) {
				getView().showErrorNotification(bizResource.getLbLoanbillPushInterestBillError());
				args.setCancel(true);
			}
		} else {
			getView().showErrorNotification(bizResource.getLbPushInterestBillError());
			args.setCancel(true);
		}
		//（生息类型为不生息时不可以进入生息）
		DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
		// A product with iscallint false ends the checks here, so the repayment-way check is
		// skipped. An empty product factory passes this check.
		if (EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")){
			getView().showTipNotification(bizResource.getProductIsCallint());
			args.setCancel(true);
			return;
		}
		//等额本金、等额本息、等本等息的还款方式不纳入调息范围
		String repaymentWay = (String) this.getModel().getValue("repaymentway");
		List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.debj.getValue(),
				RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.dbdx.getValue());
		// The repayment way is compared as a string, so a null value matches none of the three
		// listed ways and passes.
		if (repayWays.contains(repaymentWay)) {
			getView().showErrorNotification(bizResource.getLbDedxPushInterestBillError());
			args.setCancel(true);
		}
	}

}
