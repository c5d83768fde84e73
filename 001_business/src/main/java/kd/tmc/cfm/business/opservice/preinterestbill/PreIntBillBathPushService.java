/*
 * Pushes batch pre-interest bills downstream entry by entry. process picks an application id from
 * the operation variables, then for each bill collects the entries that have no status or a status
 * of "fail" and hands the bill with that subset to the batch botp helper. Unlike the submit and
 * audit services, it does not check the operation or interest type, and its field list has neither
 * the interest type nor the overdue flag.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.BatchIntBillBotpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 批量下推 业务服务类
 */
public class PreIntBillBathPushService extends AbstractTmcBizOppService {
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
		//以什么人的身份进行操作
		selector.add("creator");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = getOperationVariable();
		//优先取appnumber，取不到时取currbizappid作为应用标识
		String appId = Optional.ofNullable(opMap.get("appnumber")).orElseGet(() -> opMap.get("currbizappid"));
		for (DynamicObject batchPreIntBill : dataEntities) {
			DynamicObjectCollection entrys = batchPreIntBill.getDynamicObjectCollection("entry");
			List<DynamicObject> canPushEntrys = new ArrayList<>(entrys.size());
			for (DynamicObject entry : entrys) {
				String status = entry.getString("status");
				//如果是空或者是fail，则允许下推
				if(status == null || "fail".equals(status)){
					canPushEntrys.add(entry);
				}
			}
			// Called for every bill even when no entry qualifies, in which case the list passed is
			// empty.
			BatchIntBillBotpHelper.doPushByPreIntEntry(appId, batchPreIntBill, canPushEntrys);
		}
	}
}
