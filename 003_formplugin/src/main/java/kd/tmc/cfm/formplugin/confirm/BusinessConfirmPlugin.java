/*
 * Edit-form plugin for a credit ledger confirmation bill that returns the bill and refreshes the
 * view after confirmation. Clicking the bar_returnback toolbar item opens the cfm_confirm_back
 * form non-modally, passing the bill id and entity id. When that form closes with data,
 * closedCallBack reloads the bill, writes the returned reason into returnreason and runs the back
 * operation, then reports errors or success. The callback id set in backOp must match the action
 * id checked in closedCallBack, or the return is never carried out. A successful businessconfirm
 * operation also triggers a refresh.
 */
package kd.tmc.cfm.formplugin.confirm;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/** 
 * 信贷台账相关单据流水确认单编辑插件
 */
public class BusinessConfirmPlugin extends AbstractBillPlugIn {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration, itemClick would not receive bar_returnback clicks.
		this.addItemClickListeners(new String[]{"toolbarap"});
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if (StringUtils.equals("bar_returnback", itemKey)) {
			backOp();
		}
	}
	
	/**
	 * @Description 操作后事件
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// 业务确认按钮执行成功 刷新界面
		if ("businessconfirm".equals(operateKey) && !EmptyUtil.isEmpty(operationResult) && operationResult.isSuccess()) {
			this.getView().invokeOperation("refresh");
		}
	}

	private void backOp() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("cfm_confirm_back");
		showParameter.setCustomParam("billid", getModel().getValue("id"));
		// The current entity id is passed as businesstype, and closedCallBack later reloads the
		// bill through this same entity.
		showParameter.setCustomParam("businesstype", getView().getEntityId());
		showParameter.getOpenStyle().setShowType(ShowType.NonModal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "cfm_confirm_back"));
		getView().showForm(showParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if (StringUtils.equals(e.getActionId(), "cfm_confirm_back")) {
			Map<String, Object> data = (Map<String, Object>) e.getReturnData();
			// Only non-null return data goes on; otherwise the close is ignored.
			if (null != data) {
				String entityName = this.getView().getEntityId();
				// The bill is reloaded by the billid the return form hands back rather than taken
				// from the model. A bill deleted in the meantime yields an empty array, which the
				// next check handles.
				DynamicObject[] load = BusinessDataServiceHelper.load(new Object[] { data.get("billid") },
						MetadataServiceHelper.getDataEntityType(entityName));

				if (EmptyUtil.isEmpty(load)) {
					this.getView().showErrorNotification(ResManager.loadKDString("操作的数据已被删除，请检查。", "BusinessConfirmPlugin_0", "tmc-cfm-formplugin", new Object[0]));
					return;
				}

				for (DynamicObject dynamicObject : load) {
					// Each loaded bill gets the reason as a string. A missing reason key becomes
					// the text "null" through String.valueOf.
					dynamicObject.set("returnreason", String.valueOf(data.get("reason")));
				}

				// The back operation runs on the reloaded bills with default options, and its
				// error and validation infos are collected before success is checked.
				OperationResult result = OperationServiceHelper.executeOperate("back", entityName, load,
						OperateOption.create());
				List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
				if (!result.isSuccess()) {
					List<String> errorMessages = new ArrayList<>(errorInfos.size());
					for (IOperateInfo iOperateInfo : errorInfos) {
						errorMessages.add(iOperateInfo.getMessage());
					}
					// Per-item messages are joined one per line. If the operation failed without
					// any, the overall result message is shown instead.
					if (!errorMessages.isEmpty()) {
						this.getView().showErrorNotification(String.join("\n", errorMessages));
					} else {
						this.getView().showErrorNotification(result.getMessage());
					}
				} else {
					this.getView().showSuccessNotification(ResManager.loadKDString("退回成功。", "BusinessConfirmPlugin_1", "tmc-cfm-formplugin", new Object[0]));
					// The refresh brings the view in line with the data the back operation
					// changed.
					this.getView().invokeOperation("refresh");
				}
			}

		}
	}
	
}
