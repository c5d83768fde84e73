/*
 * Fills in an empty rateresetdays on loan bills and saves only the bills it changed. For bills
 * that LoanBillHelper.isSofr accepts, the value is a working-day count between the first rate
 * adjust date and the interest start date, taken from the contract's work calendars. For other
 * bills it is copied from the linked product factory. getSelector adds the fields that process
 * reads, so the two must change together.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 初始化 rateresetdays 定息天数
 * 
 */

public class LoanBillUpdateRateResetDaysService extends AbstractTmcBizOppService {

	private static Log logger = LogFactory.getLog(LoanBillUpdateRateResetDaysService.class);

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("rateresetdays");// 定息日（天数）
		selector.add("productfactory");
		selector.add("startintdate");// 起息日期
		selector.add("rateadjustdate");// 首次定息日
		selector.add("productfactory");
		selector.add("loancontractbill");// 合同信息
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		List<DynamicObject> needUpdateLoanBill = new ArrayList<>(dataEntities.length);
		for (DynamicObject loanbill : dataEntities) {
			int rateResetDays = loanbill.getInt("rateresetdays");
			boolean isSofr = LoanBillHelper.isSofr(loanbill);
			DynamicObject productFactory = loanbill.getDynamicObject("productfactory");
			// A SOFR bill with an empty value but a missing date is left unchanged. It does not
			// fall through to the product factory branch, because the else-if is reached only when
			// this whole condition is false.
			if (isSofr && EmptyUtil.isEmpty(rateResetDays)) {
				Date actStartIntDate = loanbill.getDate("startintdate");
				Date rateAdjustDate = loanbill.getDate("rateadjustdate");
				if (EmptyUtil.isNoEmpty(rateAdjustDate) && EmptyUtil.isNoEmpty(actStartIntDate)) {
					DynamicObject contractBillF7 = loanbill.getDynamicObject("loancontractbill");
					DynamicObjectCollection workCalendar = contractBillF7.getDynamicObjectCollection("workcalendar");
					// 工作日历
					Long[] wcIds = workCalendar.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id"))
							.collect(Collectors.toList()).toArray(new Long[1]);
					// Counts working days from rateadjustdate to startintdate, using the calendar
					// ids of every workcalendar row on the linked contract.
					rateResetDays = CfmBillCommonHelper.getWorkDayCount(wcIds, rateAdjustDate, actStartIntDate) ;
					logger.info("LoanBillUpdateRateResetDaysService:sofr:diffDays"+rateResetDays);
					loanbill.set("rateresetdays", rateResetDays);
					needUpdateLoanBill.add(loanbill);
				}
			} else if (EmptyUtil.isEmpty(rateResetDays) && EmptyUtil.isNoEmpty(productFactory)) {
				rateResetDays = productFactory.getInt("rateresetdays");// 这里是天数
				logger.info("LoanBillUpdateRateResetDaysService:ProductFactoryProp.rateresetdays:diffDays"+rateResetDays);
				loanbill.set("rateresetdays", rateResetDays);
				needUpdateLoanBill.add(loanbill);
			}
		}
		// All changed bills are saved in one batch after the loop. Bills that already hold a value
		// are never added and so are not saved.
		SaveServiceHelper.save(needUpdateLoanBill.toArray(new DynamicObject[needUpdateLoanBill.size()]));
	}
}
