/*
 * Makes the bar_unaudit button visible before data binding when the bill's billstatus equals the
 * audit value; in any other status the button's visibility is left unchanged.
 */
package kd.tmc.cfm.formplugin.contractapply;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @Description 本单据编辑界面插件
 */
public class ContractApplyIfmBillEditPlugin extends AbstractBasePlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String status = dataEntity.getString("billstatus");
		if(BillStatusEnum.AUDIT.getValue().equals(status)){
			this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unaudit"});
		}
	}
}
