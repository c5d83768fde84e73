/*
 * Submits batch pre-interest bills by pushing each whole bill downstream. process picks an
 * application id from the operation variables and passes each bill whose operation type and
 * interest type are both "preint" to the batch botp helper. Unlike the batch push service, it does
 * not filter entries by status; the entire bill is handed over. The field list matches the one
 * used by the batch audit service.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.BatchIntBillBotpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class PreIntBillBathSubmitService extends AbstractTmcBizOppService {
	@Override
	public List<String> getSelector() {
		//表单使用的字段
		List<String> selector = super.getSelector();
		//承贷单据 明细信息选项卡
		selector.add("intdetail_tag");
		//分录
		selector.add("entry");
		//利息类型
		selector.add("inttype");
		//业务日期
		selector.add("bizdate");
		//内部账号
		selector.add("inneracct");
		//币别
		selector.add("currency");
		//利率
		selector.add("rate");
		//结算中心
		selector.add("settlecenter");
		//来源分录id
		selector.add("sourceentryid");
		//操作类型
		selector.add("operateType");
		//起始日期
		selector.add("startdate");
		//利息单ID
		selector.add("intbillid");
		//利息明细编号
		selector.add("intdetailnum");
		//实际利息金额
		selector.add("actualinstamt");
		//结束日期
		selector.add("enddate");
		//贷款单ID
		selector.add("loanbillid");
		//结算中心
		selector.add("settlecenter");
		//备注
		selector.add("intcomment");
		//借款编号
		selector.add("loannum");
		//利息金额
		selector.add("interestamt");
		//预提利息日期
		selector.add("preintdate");
		//状态
		selector.add("status");
		//数据来源
		selector.add("datasource");
		//贷款类别
		selector.add("loantype");
		//计息对象
		selector.add("intobject");
		//业务日期
		selector.add("businessdate");
		//以什么人的身份进行操作
		selector.add("creator");
		//是否计算逾期利息
		selector.add("calcoverint");
		//利息种类
		selector.add("interesttype");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = getOperationVariable();
		//优先取appnumber，取不到时取currbizappid作为应用标识
		String appId = Optional.ofNullable(opMap.get("appnumber")).orElseGet(() -> opMap.get("currbizappid"));
		for (DynamicObject batchPreIntBill : dataEntities) {
			//获取操作类型
			String operateType = batchPreIntBill.getString("operateType");
			//获取利息种类
			String interestType = batchPreIntBill.getString("interesttype");
			//仅操作类型与利息种类均为预提利息时下推
			if (StringUtils.equals(operateType, "preint")&&StringUtils.equals(interestType, "preint")) {
				BatchIntBillBotpHelper.doPush(appId, batchPreIntBill);
			}
		}
	}
}
